package com.ixnetix.lib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for one activity. Each check asks for what is missing and returns true while
 * anything is missing; the activity hears the answer in onRequestPermissionsResult.
 */
public class PermissionManager {

	private static final int REQUEST_CODE = 0x140;

	private final Activity activity;

	public PermissionManager(Activity activity) {
		this.activity = activity;
	}

	public boolean lacksPermissions(String... permissions) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
		return true;
	}

	public boolean lacksPermission(String permission) {
		return lacksPermissions(permission);
	}

	public boolean requestPermissions(String[] permissions) {
		return lacksPermissions(permissions);
	}
}
