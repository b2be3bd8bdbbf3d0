package com.hyphenate.chatuidemo.runtimepermissions;

/**
 * Hears the runtime permission answers the screens report; nothing in the chat part reads them,
 * so none is kept.
 */
public class PermissionsManager {

    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
    }
}
