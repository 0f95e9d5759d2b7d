// Stand-in for SoulPermission's CheckRequestPermissionListener (com.qw.soul.permission.callbcak):
// callback for the result of one permission check.
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionListener {
	void onPermissionOk(Permission permission);

	void onPermissionDenied(Permission permission);
}
