package com.melvevel.ihawk.Controler.jgremoter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import p2p.tran.network.CameraManager;

/**
 * Info page: app version, local IP and NAT type as plain text.
 */
public class InfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		TextView text = new TextView(this);
		text.setText("Version: " + version + "\nLocal IP: " + CameraManager.GetLocalIP() + "\nNAT type: "
				+ CameraManager.GetNATType());
		setContentView(text);
	}
}
