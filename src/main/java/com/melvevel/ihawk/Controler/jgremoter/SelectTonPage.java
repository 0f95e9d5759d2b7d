/*
 * Hosts a full-screen SelectPageImageView and, on creation, asks for external-storage write
 * permission with callbacks that do nothing either way. openModule reads the view's result code
 * and acts on it. The two resolution codes open a socket connection to Singleton.DEVICE_IP and
 * show its error text in a dialog, and "info" opens InfoActivity. Other codes first run
 * CommonHelper.isConnectDevice, then pick a DemoActivity or RTSPDemoActivity screen by product id.
 * onDestroy tears down the view's surface and bitmap and drops the reference.
 */
package com.melvevel.ihawk.Controler.jgremoter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralvetro.airtoplay.RTSPDemoActivity;
import com.melvevel.ihawk.Controler.common.CommonHelper;
import com.melvevel.ihawk.Controler.common.SelectPageImageView;
import com.melvevel.ihawk.Singleton;
import com.melvevel.ihawk.communicate.DeviceInfo;
import com.melvevel.ihawk.communicate.SockToolkit;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;

@SuppressLint("InlinedApi")
public class SelectTonPage extends Activity {
	SelectPageImageView baseImageView =null;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		baseImageView = new SelectPageImageView(this);
		setContentView(baseImageView);
		SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				new CheckRequestPermissionListener() {
					@Override
					public void onPermissionOk(Permission permission) {

					}

					@Override
					public void onPermissionDenied(Permission permission) {

					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (baseImageView!=null) {
			// Calls the view's surfaceDestroyed by hand with its own holder, then recycles its
			// bitmap; the field is cleared so this runs at most once.
			baseImageView.surfaceDestroyed(baseImageView.getHolder());
			baseImageView.recycleBitmap();
			baseImageView=null;
		}
	}
	/**
	 * Holds the error text of the most recent SockToolkit connect, which is the text the dialog
	 * shows.
	 */
	String message;//串口UDP TCP异常信息
	public void openModule() {
		// Both resolution choices run the same socket connect to the same device address and
		// then show its error text.
		if ("320x240".equals(baseImageView.getResultCode())) {
			SockToolkit tool = new SockToolkit(this); // 串口 UDP TCP
			tool.connect(new DeviceInfo(Singleton.DEVICE_IP, "8150", "8196", "7070"));
			message = tool.errorMessage;
			new CustomDialog(this).ShowOK("Prompt", message);
		} else if ("640x480".equals(baseImageView.getResultCode())) {
			SockToolkit tool = new SockToolkit(this);
			tool.connect(new DeviceInfo(Singleton.DEVICE_IP, "8150", "8196", "7070")); // 串口
																				// UDP
																				// TCP
			message = tool.errorMessage;
			new CustomDialog(this).ShowOK("Prompt", message);
		} else if (baseImageView.getResultCode().equals("info")) {
			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
		} else {
			// This check runs for every code that is not a resolution or "info", including codes
			// that none of the branches below match.
			CommonHelper.isConnectDevice(this); // 串口 UDP TCP
			if (baseImageView.getResultCode().equals("372")) {
				Intent intent = new Intent(this, DemoActivity.class);
				intent.putExtra("productid", "372");
				startActivity(intent);
			} else if (baseImageView.getResultCode().equals("379")) {
				Intent intent = new Intent(this, DemoActivity.class);
				intent.putExtra("productid", "379");
				startActivity(intent);
			} else if (baseImageView.getResultCode().equals("380")) {
				// Product 380 opens the RTSP player only when a device answers at this address;
				// otherwise it falls back to DemoActivity with the same product id, as 372 and 379
				// do.
				boolean isRtspSucess = CommonHelper.isConnectDevice(this, "192.168.1.1");
				if (isRtspSucess) {
					Intent intent = new Intent(this, RTSPDemoActivity.class);
					intent.putExtra("productid", "380");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, DemoActivity.class);
					intent.putExtra("productid", "380");
					startActivity(intent);
				}
			}

		}

	}


	
}
