/*
 * Full-screen player for the app's bundled intro video. It starts playback on every resume and
 * stops it on stop. When the video ends, it runs the back handling, which uses a fade transition.
 */
package com.garrotix.wifi.bounce.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

public class VideoViewAty extends BaseActivity{
	
	private VideoView mVideoView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		setContentView(R.layout.activity_video_view);
		widget_init();
	}

	private void widget_init() {
		mVideoView = (VideoView)this.findViewById(R.id.videoViewPlay);
	}
	
	private void loadFromRaw(){
		
		// The resource URI is built from the package name and the video's resource id.
		String videoFile = "android.resource://" + getPackageName() + "/" + R.raw.intro;
		// The URI points at the raw resource through the package name and resource id, so no file
		// on storage is needed.
		mVideoView.setVideoPath(videoFile);
		mVideoView.requestFocus();
		mVideoView.canPause();
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer player) {
				// On completion the player behaves as if back were pressed.
				VideoViewAty.this.onBackPressed();				
			}
			
		});		
		mVideoView.start();
	}

	@Override
	protected void onResume(){
		super.onResume();	
		
		// Loading in onResume restarts the video from the beginning each time the screen returns,
		// since onStop has stopped playback.
		loadFromRaw();	
		Log.e(VideoViewAty.class.getSimpleName(), "OnResume!");
	}

	@Override
	protected void onStop() {
		super.onStop();
		mVideoView.stopPlayback();		
		Log.e(VideoViewAty.class.getSimpleName(), "onStop!");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		overridePendingTransition(android.R.anim.fade_in,
								  android.R.anim.fade_out);
	}

}
