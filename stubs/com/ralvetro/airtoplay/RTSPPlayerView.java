// Stand-in for the drone's RTSP video engine view (native RTSP player: connects to the camera's
// stream, decodes it onto this surface, takes screenshots, records video and sends RTCP control
// commands). This plain version has no network and no decoding: it only keeps the player state,
// reports status codes to the callbacks, writes a blank JPEG for screenshots and an empty file for
// recordings, and keeps the last RTCP command in a public field.
package com.ralvetro.airtoplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RTSPPlayerView extends SurfaceView {

	public interface Callback {
		void rtspPlayerStatusChanged(int newStatus);

		void onReceiveData(byte[] bytes);
	}

	public static class RTSPPlayerStatus {
		public static final int IDLE = 0;
		public static final int DECODING = 1;
		public static final int RECORDING = 2;
	}

	public int status = RTSPPlayerStatus.IDLE;

	/** Last command given to sendRTCPCommand (a copy), null until one is sent. */
	public int[] lastRTCPCommand;

	/** Flag given to set3DView. */
	public boolean is3DView;

	private final List<Callback> callbacks = new ArrayList<Callback>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RTSPPlayerView(Context context) {
		super(context);
	}

	public RTSPPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public void initPlaying() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				reportStatus(1);
			}
		});
	}

	public void startPlaying() {
		status = RTSPPlayerStatus.DECODING;
	}

	public void stopPlaying() {
		status = RTSPPlayerStatus.IDLE;
	}

	public boolean isPlaying() {
		return status == RTSPPlayerStatus.DECODING
				|| status == RTSPPlayerStatus.RECORDING;
	}

	public int saveScreenshot(String path) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()),
				Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return -1;
		} finally {
			bitmap.recycle();
		}
		return 0;
	}

	public int startRecordingVideo(String path) {
		try {
			new File(path).createNewFile();
		} catch (IOException e) {
			return -1;
		}
		status = RTSPPlayerStatus.RECORDING;
		return 0;
	}

	public void stopRecodingVideo() {
		status = RTSPPlayerStatus.DECODING;
		reportStatus(4);
	}

	public void set3DView(boolean is3DView) {
		this.is3DView = is3DView;
	}

	public void sendRTCPCommand(int[] cmd) {
		lastRTCPCommand = cmd.clone();
	}

	private void reportStatus(int newStatus) {
		for (Callback callback : new ArrayList<Callback>(callbacks)) {
			callback.rtspPlayerStatusChanged(newStatus);
		}
	}
}
