/*
 * Plays a list of video files through native decoder functions and draws each decoded frame on a
 * surface view, with transport, time and volume controls. onCreate opens the file chosen by the
 * launching intent. A timer then posts MSG_VIDEO_UPDATE_TIME to mHandler, which steps one frame
 * and refreshes the time display, or opens the next file when stepping returns 0. Decoded image
 * bytes reach the surface through onReceiveVideoData. The path list, index, playback flags and
 * most views are static so that the static handler and helpers can reach them.
 */
package com.VelreRel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotix.wifi.bounce.activity.R;
import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.dev.SurfaceViews;
import com.garrotix.wifi.bounce.device.Volume;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.jutils.TimeUtils;
import com.garrotix.wifi.bounce.jutils.TimerUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends Activity implements View.OnClickListener{
	private static final int MSG_VIDEO_PLAY_PAUSE  = 0;
	private static final int MSG_VIDEO_PLAY_NEXT   = 1;
	private static final int MSG_VIDEO_PLAY_PRE    = 2;
	private static final int MSG_VIDEO_GET_FRAME   = 3;
	private static final int MSG_VIDEO_UPDATE_TIME = 4;
	private static TextView   tv_cur_time = null;
	private static TextView   tv_left_time = null;
	private static SeekBar    sb_time = null;
	private ImageView    iv_prev = null;
	private ImageView    iv_stop = null;
	private ImageView    iv_next = null;
	private static ImageView    iv_pause = null;
	private SeekBar    sb_voice = null;
	private RelativeLayout    ly_status = null;
	private RelativeLayout    ly_time = null;
	private ImageView          btnReturn = null;
	/**
	 * Paths from the intent; vIndex picks the open one and wraps at both ends in getNextVideo and
	 * getPrevVideo.
	 */
	private static List<String> mPathList = new ArrayList<String>();
	private static int         vIndex = 0;
	private ImageView          iv_bg = null;
	private static SurfaceViews    mSurface = null;
	private int                screenWidth = 0;
	private int                screenHeight = 0;
	/**
	 * True while the control panel is invisible; curHideTime counts mHideRunnable's one-second
	 * ticks and is reset by every control click.
	 */
	private boolean isHide=false;
	private RelativeLayout vpScreenLayout=null;
	private int 	   curHideTime=0;
	private LinearLayout surfaceLayout=null;
	static ByteArrayInputStream inputStream;
	/**
	 * Cleared when decodeinit returns -1. The stop button checks it, and onResume restarts the
	 * timer only when both this and isPlay are true.
	 */
	static boolean isUsable = true;
	private static LogEx logEx = LogEx.setLogger(VideoActivity.class);
	private static boolean isPlay = false;
	private static int getFrameResult = 0;
	/**
	 * Truncated duration, also the seek bar maximum, so progress shares units with duration() and
	 * currentTime(); 12.9 becomes 12.
	 */
	private static int videodur = 0;
	private Volume mVolume;
	/**
	 * Built with mHandler, 40L and MSG_VIDEO_UPDATE_TIME, the only code the handler acts on, so
	 * start and cancel on it run and pause playback.
	 */
	private static TimerUtils mTimeUtils = null;
	private static Bitmap bitmap = null;
	private static boolean isSplite = false;
	static {
		// The link error is caught and printed so the class still loads, but the native methods
		// would then throw when called.
		try{
			System.loadLibrary("SonixLive");
		}catch(UnsatisfiedLinkError e){
			System.out.println("loadLibrary(SonixLive)," + e.getMessage());
		}
	}
	public native static int decodeinit(String filename);
	public native static int decodeClose();
	public native static void seekTime(int sec);
	public native static double duration();
	public native static int stepFrame();
	public native static int currentTime();
	public native static int getWidth();
	public native static int getHeigth();
	public static void onReceiveAudioData(byte[] data){
	}
	/**
	 * BitmapFactory returns null for bytes it can't decode, so such frames are dropped and only
	 * decoded bitmaps reach mSurface.
	 */
	public static void onReceiveVideoData(byte[] data){
			inputStream = new ByteArrayInputStream(data);
			bitmap = BitmapFactory.decodeStream(inputStream);
			if(bitmap != null){
				mSurface.SetBitmap(bitmap);
				bitmap = null;
			}
	}
	/**
	 * super.dispatchMessage runs first; after that, each MSG_VIDEO_UPDATE_TIME advances exactly
	 * one frame, and other codes fall through the switch.
	 */
	static Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int curTime = 0;
			switch(msg.what){
			case MSG_VIDEO_UPDATE_TIME: 
				// a frame result of 0 ends the current file, so move on to the next one
				getFrameResult = stepFrame();
				if(getFrameResult == 0){
					iv_pause.setImageResource(R.mipmap.alarm_pause_btn);
					playNext();
				}else{
					curTime = currentTime();
					Log.e("VideoActivity", "  "+curTime);
					updateTime(curTime);
				}
				break;
			}
		}
	};
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mVolume must exist before widget_init, which reads its maximum and current volume for
		// the voice bar.
		mVolume = new Volume(this);
		setContentView(R.layout.videoplayer);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Intent intent = getIntent();
		// The index defaults to 0, and the list is indexed at once, so the intent must supply at
		// least vIndex+1 paths.
		vIndex = intent.getIntExtra("m_filelist_cur",0);
		mPathList = intent.getStringArrayListExtra("m_filelist_videolist");
		String mPath = mPathList.get(vIndex);
		// Created before the first open, so it exists for playNext, the click handlers and onStop
		// even when onCreate returns early.
		mTimeUtils = new TimerUtils(mHandler,40L,MSG_VIDEO_UPDATE_TIME);
		isSplite = false;
		widget_init();
		// On failure it shows a short toast and clears isUsable, then returns before the timer
		// starts.
		if( decodeinit(mPath) == -1){
			Toast.makeText(this, "\u89c6\u9891\u89e3\u6790\u5931\u8d25!", Toast.LENGTH_SHORT).show();
			isUsable = false;
			return;
		}else{
			isUsable = true;
		}
		videodur = (int) duration();
		// Only logged; a duration of 10 logs 150.
		int playsize = videodur * 15;
        logEx.e("total time" + videodur + "  playsize" + playsize);
		seekTime(0);
		isPlay = true;
		initParam();
		mTimeUtils.start();
	}
	/**
	 * With three paths, index 2 wraps to 0.
	 */
	private static String getNextVideo(){
		if(vIndex < mPathList.size() -1 ){
			vIndex += 1;
		}else{
			vIndex = 0;
		}
		return mPathList.get(vIndex);
	}
	/**
	 * With three paths, index 0 wraps to 2.
	 */
	private String getPrevVideo(){
		if(vIndex > 0 ){
			vIndex -= 1;
		}else{
			vIndex = mPathList.size()-1;
		}
		return mPathList.get(vIndex);
	}
	/**
	 * Static so the static handler can call it at end of file. The timer is cancelled before
	 * decodeClose so no tick steps a closed decoder. A failed open leaves the timer stopped and
	 * isUsable false, and shows no message.
	 */
	private static  void playNext(){
		mTimeUtils.cancel();
		decodeClose();
		if( decodeinit(getNextVideo()) == -1){
			isUsable = false;
			return;
		}else{
			isUsable = true;
		}
		videodur = (int) duration();
		int playsize = videodur * 15;
        logEx.e("total time" + videodur + "  playsize" + playsize);
		seekTime(0);
		isPlay = true;
		initParam();
		mTimeUtils.start();
	}
	/**
	 * Same sequence as playNext, moving backward and showing a toast on failure.
	 */
	private void playPrev(){
		mTimeUtils.cancel();
		decodeClose();
		if( decodeinit(getPrevVideo()) == -1){
			Toast.makeText(this, "\u89c6\u9891\u89e3\u6790\u5931\u8d25!", Toast.LENGTH_SHORT).show();
			isUsable = false;
			return;
		}else{
			isUsable = true;
		}
		videodur = (int) duration();
		seekTime(0);
		isPlay = true;
		initParam();
		mTimeUtils.start();
	}
	/**
	 * Resets the display for a freshly opened or stopped file. The right-hand label shows the
	 * total duration, not the time remaining.
	 */
	private static void initParam(){
		tv_cur_time.setText("00:00:00");
		sb_time.setMax(videodur);
		sb_time.setProgress(0);
		TimeUtils timeTotal = new TimeUtils(videodur);
		tv_left_time.setText(timeTotal.getTime());
	}
	private void widget_init(){
		mSurface=(SurfaceViews)this.findViewById(R.id.videoPlaySurface);
		surfaceLayout = (LinearLayout)findViewById(R.id.surfaceLayout);
		vpScreenLayout=(RelativeLayout)findViewById(R.id.vpscreenLayout);
		tv_cur_time = (TextView) findViewById(R.id.tv_cur_time_videoplayer);
		tv_left_time = (TextView) findViewById(R.id.tv_left_time_videoplayer);
		iv_stop = (ImageView) findViewById(R.id.iv_stop_videoplayer);
		iv_prev = (ImageView) findViewById(R.id.iv_prev_videoplayer);
		iv_next = (ImageView) findViewById(R.id.iv_next_videoplayer);
		btnReturn = (ImageView) findViewById(R.id.iv_back_icon_videoplayer);
		iv_pause = (ImageView) findViewById(R.id.iv_pause_videoplayer);
		iv_bg = (ImageView) findViewById(R.id.iv_bg_videoplayer);
		sb_time = (SeekBar) findViewById(R.id.sb_timebar_videoplayer);
		sb_voice = (SeekBar) findViewById(R.id.sb_voice_control_videoplayer);
		iv_stop.setOnClickListener(new ClickListener());
		iv_pause.setOnClickListener(new ClickListener());
		iv_prev.setOnClickListener(new ClickListener());
		iv_next.setOnClickListener(new ClickListener());
		btnReturn.setOnClickListener(new ClickListener());
		sb_time.setOnSeekBarChangeListener(new TimeChange());
		sb_voice.setOnSeekBarChangeListener(new VoiceChange());
		sb_voice.setMax(mVolume.getMaxVol());
		sb_voice.setProgress(mVolume.getCurVol());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The return button scales from reference sizes. If screenWidth is twice
		// DisplayUtils.defaultWidth, it becomes 240 px square with a 20 px left margin. Its height
		// uses the width ratio so it stays square.
		params.width = screenWidth*120/DisplayUtils.defaultWidth;
		params.height = screenWidth*120/DisplayUtils.defaultWidth;
		params.leftMargin = screenWidth * 10/DisplayUtils.defaultWidth;
		params.topMargin = screenHeight*10/DisplayUtils.defaultHeight;
		btnReturn.setLayoutParams(params);
		surfaceLayout.setOnClickListener(this);
	}
	public class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Pausing cancels the timer so no frames are stepped. The play image shows while
			// playing and the pause image while paused.
			case R.id.iv_pause_videoplayer:
				if(isPlay){
					isPlay = false;
					iv_pause.setImageResource(R.mipmap.alarm_pause_btn);
					mTimeUtils.cancel();
				}else{
					isPlay = true;
					iv_pause.setImageResource(R.mipmap.alarm_play_btn);
					mTimeUtils.start();
				}
				break;
			// Rewinds and resets the labels but keeps the file open, so pressing the pause button
			// next plays from the start.
			case R.id.iv_stop_videoplayer:
				if(isUsable){
					iv_pause.setImageResource(R.mipmap.alarm_pause_btn);
					isPlay = false;
					initParam();
					mTimeUtils.cancel();
					seekTime(0);
				}
				break;
			case R.id.iv_next_videoplayer:
				playNext();
				break;
			case R.id.iv_prev_videoplayer:
				playPrev(); 
				break;
			// The decoder itself is closed later, in onDestroy.
			case R.id.iv_back_icon_videoplayer:
				mTimeUtils.cancel();
				finish();
				bitmap = null;
				ICameraOperation.iCameraStart();
				break;
			case R.id.btnRotate180:
				break;
			}
			// Every click through this listener restarts the auto-hide countdown.
			curHideTime = 0;
		}
	}
	
	/**
	 * Seeks only when the drag is released; progress already uses duration() units, so it goes to
	 * seekTime unchanged.
	 */
	private class TimeChange implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			int pos = sb.getProgress();
			seekTime(pos);
			TimeUtils timeCur = new TimeUtils(pos);
			tv_cur_time.setText(timeCur.getTime());
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
	}
	/**
	 * Called on each stepped frame to keep the bar and the elapsed label at the decoder's
	 * position.
	 */
	private static void updateTime(int posInSec){
		sb_time.setProgress(posInSec);
		TimeUtils timeCur = new TimeUtils(posInSec);
		tv_cur_time.setText(timeCur.getTime());
	}
	private class VoiceChange implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			int   current=sb.getProgress();
			mVolume.setCurVol(current);
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
	}
	/**
	 * Showing the panel posts mHideRunnable at once with a zeroed count. Hiding removes the
	 * pending run so the countdown stops while hidden.
	 */
	@Override
	public void onClick(View v) {
		if(isHide){
			isHide=false;
			vpScreenLayout.setVisibility(View.VISIBLE);
			curHideTime=0;
			mHandler.post(mHideRunnable);
		}
		else{
			isHide=true;
			mHandler.removeCallbacks(mHideRunnable);
			vpScreenLayout.setVisibility(View.INVISIBLE);

		}
	}
	// hides the control panel after VIDEOPLAYER_HIDE_TIME seconds without interaction
	Runnable mHideRunnable=new Runnable(){
		@Override
		public void run() {
			// Because showing posts the first run with no delay, it counts 1 at once. With a limit
			// of N, the count reaches N after N−1 one-second delays.
			curHideTime++;
			if((curHideTime>=ComUtils.VIDEOPLAYER_HIDE_TIME)&!isHide){
				vpScreenLayout.setVisibility(View.INVISIBLE);
				isHide=true;
				curHideTime=0;
			}
			else
				mHandler.postDelayed(mHideRunnable, 1000);
		}
	};	

	@Override
	protected void onResume() {
		super.onResume();
		if(!isHide)
			mHandler.post(mHideRunnable);
		// Frames resume only if playback wasn't paused or stopped and a file is open.
		if(isPlay && isUsable)
			mTimeUtils.start();
	}

	/**
	 * Stops both the countdown and the frame timer while the activity isn't visible.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		mHandler.removeCallbacks(mHideRunnable);
		mTimeUtils.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		decodeClose();

	}

	/**
	 * Volume keys only resync the voice bar; every key still goes on to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			int current = mVolume.getCurVol();
			sb_voice.setProgress(current);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			int current = mVolume.getCurVol();
			sb_voice.setProgress(current);
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Runs the return button's handler, which cancels the timer and finishes the activity.
			btnReturn.performClick();
		}return super.onKeyDown(keyCode, event);
	}
	
	
}
