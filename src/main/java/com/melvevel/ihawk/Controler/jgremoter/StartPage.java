/*
 * Shows a full-screen splash background, starts the camera SDK and registers one camera. It then
 * moves on to SelectTonPage after three seconds in the foreground, or at once when a touch is
 * released. The Timer closeTask carries the delayed start: onResume schedules openTask on it and
 * onPause cancels that task, while a touch or onDestroy cancels the whole Timer and sets it to
 * null. The back key removes all cameras, shuts the SDK down and ends the process.
 */
package com.melvevel.ihawk.Controler.jgremoter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import p2p.tran.network.CameraManager;

public class StartPage extends AppCompatActivity {
	private final int WC = -1;
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	@SuppressLint("HandlerLeak")
	Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set to null after each cancel, because a cancelled Timer throws IllegalStateException on
	 * schedule. onResume's null check relies on that, so after a touch or destroy no delayed start
	 * is queued.
	 */
	Timer closeTask = new Timer();
	TimerTask openTask;

	private static final String TAG = "BluetoothCar";
	private static final boolean D = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundResource(R.drawable.fly_bg_main_p);
		setContentView(linearLayout);

		if (!isInit)// 第一次打开软件
		{
			isInit = true;
			InitSDK();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}


	@Override
	public synchronized void onResume() {
		super.onResume();
		if (closeTask != null) {
			// A new three-second task is scheduled on every resume; onPause cancels it, so only
			// one is pending and none fires in the background.
			closeTask.schedule(openTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the main thread.
					Intent intent = new Intent(StartPage.this, SelectTonPage.class);
					startActivity(intent);

				}
			}, 1000 * 3);
		}
	}


	@Override
	public synchronized void onPause() {

		if (openTask != null) {
			openTask.cancel();
		}
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		if (closeTask != null) {
			closeTask.cancel();
		}
		closeTask = null;
	}



	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only the release acts.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {

		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {

		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (closeTask != null) {
				closeTask.cancel();
			}
			closeTask = null;
			Intent intent = new Intent(StartPage.this, SelectTonPage.class);
			startActivity(intent);

		}
		// Every touch event is reported as consumed, so the release reaches this method after the
		// press.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Cameras are removed before DeInit, and System.exit then ends the whole process
			// rather than only this screen.
			CameraManager.DeleteAllCamera();
			CameraManager.DeInit();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isInit = false;

	private void InitSDK() {
		CameraManager.Init(msgHandler, this);// 初始化SDK

		// Registers a single camera in slot 0 with fixed connection values.
		CameraManager.AddCamera(0, "8888888888888888", "111", "admin", "172.16.10.1-6800");
	}

}
