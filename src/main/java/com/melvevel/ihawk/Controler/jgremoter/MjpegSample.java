package com.melvevel.ihawk.Controler.jgremoter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.melvevel.ihawk.communicate.MjpegInputStream;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a recorded .mjpg file (intent extra "file") frame by frame, about 20 frames a second.
 */
public class MjpegSample extends Activity {

	private ImageView imageView;
	private volatile boolean isPlay = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		setContentView(imageView);
		final String path = getIntent().getStringExtra("file");
		new Thread() {
			public void run() {
				MjpegInputStream in = null;
				try {
					in = new MjpegInputStream(new FileInputStream(path));
					while (isPlay) {
						final Bitmap bm = in.readMjpegFrame();
						if (bm == null) {
							break;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bm);
							}
						});
						Thread.sleep(50);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		isPlay = false;
		super.onDestroy();
	}
}
