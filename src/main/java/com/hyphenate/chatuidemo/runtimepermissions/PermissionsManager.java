package com.hyphenate.chatuidemo.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chat part's view of the runtime permissions, as the screens report their answers.
 */
public class PermissionsManager {

    private static PermissionsManager instance;

    private final Map<String, Boolean> granted = new HashMap<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            granted.put(permissions[i], results[i] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
