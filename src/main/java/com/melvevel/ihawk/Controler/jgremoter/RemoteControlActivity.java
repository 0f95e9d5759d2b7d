package com.melvevel.ihawk.Controler.jgremoter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.melvevel.ihawk.Controler.common.RCCarView;

/**
 * Car remote over Wi-Fi. The link's reader thread posts what 3 (power reading) to the handler,
 * the video reader posts what 1 (a message to show).
 */
public class RemoteControlActivity extends Activity {
	RCCarView rcView = null;
	private SensorManager sensorMgr = null;
	private SensorEventListener lsn = null;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(RemoteControlActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				rcView.setPower((String) msg.obj);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rcView = new RCCarView(this);
		rcView.contextHandler = handler;
		// 在加载图片前连接, doAfterLoadImage 会读取连接状态
		rcView.doConnectRc(null);
		setContentView(rcView);

		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		lsn = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				rcView.controlByGSensor(e.values[0], e.values[1], e.values[2]);
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sensorMgr.registerListener(lsn, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rcView.resumeRemoteControl();
		rcView.resumeChecing();
	}

	@Override
	protected void onPause() {
		super.onPause();
		rcView.pauseChecking();
		rcView.pauseRemoteControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sensorMgr.unregisterListener(lsn);
		rcView.releaseRc();
	}
}
