// Stand-in for the outside video player library (com.zh_weir.videoplayer): an Activity that
// plays the file whose path is in the intent extra "CHOOSE".
package com.zh_weir.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoPath(getIntent().getStringExtra("CHOOSE"));
		videoView.start();
	}
}
