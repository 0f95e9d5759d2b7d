package com.melvevel.ihawk.Controler.jgremoter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvevel.ihawk.Controler.common.AircraftControlView;
import com.melvevel.ihawk.Controler.common.CommonHelper;
import com.melvevel.ihawk.Singleton;

import java.io.File;
import java.io.FileOutputStream;

import p2p.tran.network.CameraManager;
import p2p.tran.network.StreamMonitor;

/**
 * P2P drone remote: the live picture of the camera added at start-up, with the control panel on
 * top of it.
 */
public class DemoActivity extends Activity implements StreamMonitor.IStreamNotify {
	public static String cameraID = "8888888888888888";
	public boolean isPlayVideo = false;

	private AircraftControlView controlSurface;
	private ImageView videoView;
	private Bitmap curFrame = null;
	private SoundPool soundPool;
	private SensorManager sensorMgr = null;
	private SensorEventListener lsn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout layout = new FrameLayout(this);
		videoView = new ImageView(this);
		videoView.setScaleType(ImageView.ScaleType.FIT_XY);
		controlSurface = new AircraftControlView(this);
		controlSurface.setZOrderOnTop(true);
		controlSurface.setProductID(getIntent().getStringExtra("productid"));
		layout.addView(videoView);
		layout.addView(controlSurface);
		setContentView(layout);

		// 与RTSPDemoActivity相同的加载顺序: 1 photo, 2 plus, 3 center, 4 sub
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.photo, 1);
		soundPool.load(this, R.raw.plus, 1);
		soundPool.load(this, R.raw.center, 1);
		soundPool.load(this, R.raw.sub, 1);

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		lsn = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				controlSurface.controlByGSensor(e.values[0], e.values[1], e.values[2]);
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sensorMgr.registerListener(lsn, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

		CameraManager.setNotify(this);
		CameraManager.StartLive(cameraID, 0, 0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controlSurface.sendCMDTask != null) {
			controlSurface.sendCMDTask.cancel();
		}
		// 打开回放界面时保持实时视频
		if (!Singleton.isOpeningReviewActivity) {
			stopLive();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
		controlSurface.recycleBitmap();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopLive();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopLive() {
		sensorMgr.unregisterListener(lsn);
		CameraManager.StopLive(cameraID, 0, 0);// 停止播放实时视频流
		isPlayVideo = false;
		finish();
	}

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

	public void photo() {
		String msg = getResources().getString(R.string.control_panel_alert_save_photo_fail);
		Bitmap frame = curFrame;
		if (frame != null) {
			try {
				File dir = new File(Singleton.SAVE_ROOT_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String path = Singleton.SAVE_ROOT_PATH + CommonHelper.getPhotoName();
				FileOutputStream out = new FileOutputStream(path);
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				soundPool.play(1, 1, 1, 0, 0, 1);
				msg = getResources().getString(R.string.control_panel_alert_save_photo_success) + path;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void openReview() {
		Singleton.isOpeningReviewActivity = true;
		Singleton.controlSignBak = controlSurface.isEnableControl;
		controlSurface.isEnableControl = false;
		Singleton.gsensorSignBak = controlSurface.isEnabelGsensor;
		controlSurface.isEnabelGsensor = false;
		startActivityForResult(new Intent(this, ReviewActivity.class), 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			Singleton.isOpeningReviewActivity = false;
			controlSurface.isEnableControl = Singleton.controlSignBak;
			controlSurface.isEnabelGsensor = Singleton.gsensorSignBak;
		}
	}

	@Override
	public int OnRGBData(int[] argb, int nWidth, int nHeight, int nUserID) {
		return 0;
	}

	// I420: 全尺寸Y平面, 然后1/4尺寸的U和V平面
	@Override
	public int OnYUVData(byte[] yuv, int nWidth, int nHeight, int nUserID) {
		int[] argb = new int[nWidth * nHeight];
		int uBase = nWidth * nHeight;
		int vBase = uBase + uBase / 4;
		for (int j = 0; j < nHeight; j++) {
			for (int i = 0; i < nWidth; i++) {
				int c = (j / 2) * (nWidth / 2) + i / 2;
				int y = yuv[j * nWidth + i] & 0xff;
				int u = (yuv[uBase + c] & 0xff) - 128;
				int v = (yuv[vBase + c] & 0xff) - 128;
				int r = Math.max(0, Math.min(255, (int) (y + 1.402f * v)));
				int g = Math.max(0, Math.min(255, (int) (y - 0.344f * u - 0.714f * v)));
				int b = Math.max(0, Math.min(255, (int) (y + 1.772f * u)));
				argb[j * nWidth + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		final Bitmap bmp = Bitmap.createBitmap(argb, nWidth, nHeight, Bitmap.Config.ARGB_8888);
		curFrame = bmp;
		isPlayVideo = true;
		runOnUiThread(new Runnable() {
			public void run() {
				videoView.setImageBitmap(bmp);
			}
		});
		return 0;
	}

	@Override
	public int OnAudioData(byte[] data, int nLength, int nUserID) {
		return 0;
	}
}
