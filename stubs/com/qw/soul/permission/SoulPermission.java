// Stand-in for SoulPermission (com.qw.soul.permission runtime permission library): reports the
// permission's current state to the listener and never shows a request dialog.
package com.qw.soul.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

public class SoulPermission {
	private static SoulPermission instance;

	public static SoulPermission getInstance() {
		if (instance == null) {
			instance = new SoulPermission();
		}
		return instance;
	}

	/**
	 * Calls onPermissionOk when the current application holds the permission, otherwise (also when
	 * the application cannot be found) onPermissionDenied. The application comes from the hidden
	 * ActivityThread.currentApplication(), reached by reflection since callers pass no context.
	 */
	public void checkAndRequestPermission(String permission, CheckRequestPermissionListener listener) {
		boolean granted = false;
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
					.invoke(null);
			granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
		}
		Permission p = new Permission(permission, granted);
		if (granted) {
			listener.onPermissionOk(p);
		} else {
			listener.onPermissionDenied(p);
		}
	}
}
