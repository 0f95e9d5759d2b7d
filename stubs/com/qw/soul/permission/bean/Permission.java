// Stand-in for the Permission bean of SoulPermission (com.qw.soul.permission): a name and whether
// it is granted.
package com.qw.soul.permission.bean;

public class Permission {
	public String permissionName;
	public boolean granted;

	public Permission(String permissionName, boolean granted) {
		this.permissionName = permissionName;
		this.granted = granted;
	}

	public boolean isGranted() {
		return granted;
	}
}
