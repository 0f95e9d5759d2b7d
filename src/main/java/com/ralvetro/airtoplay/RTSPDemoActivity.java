/*
 * A full-screen activity that shows a live RTSP video stream in an RTSPPlayerView and layers an
 * AircraftControlView on top of it. Control commands from the overlay go back out through the
 * player. The video surface's lifecycle drives the player: once the surface exists, initialization
 * starts, and status callbacks then begin decoding or retry. Accelerometer readings go to the
 * control view. Opening the review screen sets a shared flag so that onPause keeps the stream
 * alive, and the control and g-sensor flags are saved in Singleton and restored when the review
 * screen returns.
 */
package com.ralvetro.airtoplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvevel.ihawk.Controler.jgremoter.R;
import com.melvevel.ihawk.Controler.jgremoter.ReviewActivity;
import com.melvevel.ihawk.Singleton;

import java.io.File;
import java.util.Arrays;

import p2p.tran.network.CameraManager;

@SuppressLint("NewApi")
public class RTSPDemoActivity extends Activity {
	protected static final String TAG = "RTSPDemoActivity";

	private RTSPPlayerView mRTSPPlayerView;
	private ProgressBar mProgressBar;
	/**
	 * Static, so the status-4 callback can show and scan the path chosen by the most recent
	 * record() call.
	 */
	private static String videoFilePath;

	private AircraftControlView controlSurface;

	String productid = "383";
	/**
	 * Passed to CameraManager.StopLive whenever the activity tears down the live stream.
	 */
	public static String cameraID = "8888888888888888";

	private SoundPool soundPool;

	private SensorManager sensorMgr = null;

	private SensorEventListener lsn = null;

	private Sensor sensor = null;

	private float x, y, z;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Config some requirements
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set layout
		setContentView(R.layout.rtsp_demo_main);
		hideBottomUIMenu();

		// getStringExtra returns null when the extra is absent, which replaces the "383" default.
		productid = getIntent().getStringExtra("productid");

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		controlSurface = (AircraftControlView) findViewById(R.id.controlSurface);
		// Draws the control surface above the video surface, which would otherwise cover it.
		controlSurface.setZOrderOnTop(true);
		controlSurface.setProductID(productid);

		// init sound pool
		@SuppressWarnings("deprecation")
		SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		this.soundPool = soundPool;
		// playAlertSound and playTrimSound play sound IDs 1 to 4, which line up with these four
		// loads in this order.
		soundPool.load(this, R.raw.photo, 1);
		soundPool.load(this, R.raw.plus, 1);
		soundPool.load(this, R.raw.center, 1);
		soundPool.load(this, R.raw.sub, 1);

		// enable g sensor
		enableGSensor();

		// set RTSP view
		mRTSPPlayerView = (RTSPPlayerView) findViewById(R.id.rtspPlayerView);
		mRTSPPlayerView.addCallback(new RTSPPlayerView.Callback() {
			@Override
			public void rtspPlayerStatusChanged(int newStatus) {
				// Status arrives as a plain int: 1 means init succeeded, 3 means init failed, 4
				// reports a recorded video, and 2 is ignored.
				switch (newStatus) {
				case 1:
					// init success, start decoding.
					mProgressBar.setVisibility(View.INVISIBLE);
					// Decoding starts only while the view is visible; otherwise playback is
					// stopped.
					if (mRTSPPlayerView.isShown()) {
						mRTSPPlayerView.startPlaying();
					} else {
						mRTSPPlayerView.stopPlaying();
					}
					break;
				case 2:
					break;
				case 3:
					// cannot init, retry.
					mProgressBar.setVisibility(View.VISIBLE);
					// The retry reports its result through this same callback, so it repeats until
					// init succeeds.
					mRTSPPlayerView.initPlaying();
					break;
				case 4:
					Toast.makeText(
							RTSPDemoActivity.this,
							getResources()
									.getString(
											R.string.control_panel_alert_record_video_success)
									+ videoFilePath, Toast.LENGTH_SHORT).show();

					mediaScan(videoFilePath);
					break;
				default:
					Log.i(TAG,
							"RTSPPlayerView Callback: Why run into here?");
				}
			}

			@Override
			public void onReceiveData(byte[] bytes) {
				// Logs the payload both as text and as raw byte values.
				Log.d(TAG, new String(bytes) + Arrays.toString(bytes));
			}
		});
		// Try to initialize playing (connect to server via RTSP stream) when
		// surface created.
		mRTSPPlayerView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder elem) {
				Log.i(TAG, "surfaceCreated");
				mProgressBar.setVisibility(View.VISIBLE);
				// Init starts only once a surface exists, and its outcome comes back through
				// rtspPlayerStatusChanged.
				mRTSPPlayerView.initPlaying();
			}

			@Override
			public void surfaceChanged(SurfaceHolder elem, int format, int w,
					int h) {
				Log.i(TAG, "surfaceChanged:(" + format + ": " + w + "," + h
						+ ")");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder elem) {
				Log.i(TAG, "surfaceDestroyed");
				mProgressBar.setVisibility(View.VISIBLE);
				// The progress bar stays visible until a new surface triggers init again.
				mRTSPPlayerView.stopPlaying();
			}
		});
	}

	public boolean isPlaying() {
		if (mRTSPPlayerView != null) {
			return mRTSPPlayerView.isPlaying();
		}

		return false;
	}

	private void mediaScan(String videoFilePath) {
		File file = new File(videoFilePath);
		// Registers the file with the media scanner so other apps can see it; the callback only
		// logs.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { file.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.v("MediaScanWork", "file " + path
								+ " was scanned seccessfully: " + uri);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The periodic command task is cancelled on every pause, even when the review screen is
		// opening.
		if(controlSurface.sendCMDTask != null){
			controlSurface.sendCMDTask.cancel();
		}
		
		// Without the review flag, a pause is treated as leaving: the sensor stops, the live
		// stream stops, and the activity finishes.
		if (!Singleton.isOpeningReviewActivity) {
			sensorMgr.unregisterListener(lsn);
			CameraManager.StopLive(cameraID, 0, 0);// 停止播放实时视频流
			this.finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
		if (controlSurface != null) {
			controlSurface.recycleBitmap();
			System.gc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same teardown as onPause and returns true so the default handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sensorMgr.unregisterListener(lsn);
			CameraManager.StopLive(cameraID, 0, 0);// 停止播放实时视频流
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public void playAlertSound() {
		soundPool.play(1, 1, 1, 0, 0, 1);
	}

	/**
	 * The sign of i chooses the sound: for example, 5 plays ID 2, -3 plays ID 4, and 0 plays ID 3.
	 */
	public void playTrimSound(int i) {
		if (i > 0) {
			soundPool.play(2, 1, 1, 0, 0, 1);// 升高中立位置
		}
		if (i < 0) {
			soundPool.play(4, 1, 1, 0, 0, 1);// 降低中立位置
		}
		if (i == 0) {
			soundPool.play(3, 1, 1, 0, 0, 1);
		}
	}

	public void sendToFly(int[] commands) {
		mRTSPPlayerView.sendRTCPCommand(commands);
	}

	private void enableGSensor() {

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Each reading copies the three axis values into fields and hands them to the control
		// view.
		lsn = new SensorEventListener() {

			public void onSensorChanged(SensorEvent e) {
				x = e.values[0];
				y = e.values[1];
				z = e.values[2];
				if (null != controlSurface) {
					controlSurface.controlByGSensor(x, y, z);
				}
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};

		// Unregistered in onPause and on the back key, both of which also finish the activity.
		sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_NORMAL);

	}

	public void photo() {
		// When the player is not decoding, nothing happens and no toast is shown.
		if (mRTSPPlayerView.status == RTSPPlayerView.RTSPPlayerStatus.DECODING) {
			String photoFilePath = Utilities.getRandomPhotoFilePath();
			// -10 marks a photo not attempted, and msg defaults to failure, so a null path shows
			// the failure toast.
			int res = -10;
			String msg = getResources().getString(
					R.string.control_panel_alert_save_photo_fail);
			if (photoFilePath != null) {
				res = mRTSPPlayerView.saveScreenshot(photoFilePath);

				// The sound and media scan run whenever res >= 0, but the success text appears
				// only if the file exists.
				if (res >= 0) {
					File f = new File(photoFilePath);
					if (f.exists()) {
						msg = getResources()
								.getString(
										R.string.control_panel_alert_save_photo_success)
								+ photoFilePath;
					}
					playAlertSound();
					mediaScan(photoFilePath);
				}
			}

			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void record() {
		// Decoding starts a recording and recording stops it; any other status does nothing.
		if (mRTSPPlayerView.status == RTSPPlayerView.RTSPPlayerStatus.DECODING) {
			String msg = getResources().getString(
					R.string.control_panel_alert_record_video_fail);
			// Kept in the static field so the later status-4 callback can name the file.
			videoFilePath = Utilities.getRandomVideoFilePath();
			int res = -10;
			if (videoFilePath != null) {
				res = mRTSPPlayerView.startRecordingVideo(videoFilePath);
				if (res >= 0) {
					msg = this.getResources().getString(
							R.string.control_panel_alert_start_record_video);
				}

			}

			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else if (mRTSPPlayerView.status == RTSPPlayerView.RTSPPlayerStatus.RECORDING) {
			mRTSPPlayerView.stopRecodingVideo();
		}
	}

	public void openReview() {
		// Set before the review activity starts, because the pause it causes checks this flag in
		// onPause.
		Singleton.isOpeningReviewActivity = true;
		// Saves the touch and g-sensor flags, then turns both off while the review screen is open.
		Singleton.controlSignBak = controlSurface.isEnableControl;
		controlSurface.isEnableControl = false;
		Singleton.gsensorSignBak = controlSurface.isEnabelGsensor;
		controlSurface.isEnabelGsensor = false;
		Intent intent = new Intent(this, ReviewActivity.class);
		startActivityForResult(intent, 100);
	}

	public void setVR(boolean isVR) {
		mRTSPPlayerView.set3DView(isVR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the code passed in openReview, so only the review screen's
		// return restores the saved flags.
		if (requestCode == 100) {
			Singleton.isOpeningReviewActivity = false;
			controlSurface.isEnableControl = Singleton.controlSignBak;
			controlSurface.isEnabelGsensor = Singleton.gsensorSignBak;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Hides the navigation bar again whenever focus returns, since it can reappear while focus
		// is away.
		if (hasFocus) {
			hideBottomUIMenu();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	protected void hideBottomUIMenu() {
		// 隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower
																		// api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

}
