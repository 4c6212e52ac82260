/*
 * Entry screen with two large buttons, one opening PhotoListActivity and one opening
 * VideoListActivity, plus a return button that closes it. onCreate reads the screen size and
 * widget_init places the three buttons from it. Both choices launch through the
 * startActivity(Class) helper, so they share the slide transition.
 */
package com.garrotix.wifi.bounce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrotix.wifi.bounce.jutils.DisplayUtils;

/**
 * 回放图片和视频界面. 
 * @ClassName: PlayBackActivity
 */
public class PlayBackActivity extends Activity implements View.OnClickListener{
	
	//图片和视频主页面的相关控件
	private ImageView ivPhoto = null;
	private ImageView ivVideo = null;
	private ImageView ivReturn = null;
	//当前设备的屏幕宽度和高度
	private int screenWidth = 0;
	private int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback);
		//获取当前设备的显示屏尺寸
		DisplayMetrics dm = DisplayUtils.getMetrics(this);
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	    widget_init();
	}
	
	/**
	 * 各个控件初始化.
	 */
	private void widget_init() {
		ivPhoto = (ImageView)findViewById(R.id.btnPhotoPlayBack);
		ivVideo = (ImageView)findViewById(R.id.btnVideoPlayBack);
		ivReturn = (ImageView)findViewById(R.id.btnReturnPlayBack);
		ivPhoto.setOnClickListener(this);
		ivVideo.setOnClickListener(this);
		ivReturn.setOnClickListener(this);
		RelativeLayout.LayoutParams paramPhoto = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each large button is a square whose side scales from the screen width.
		paramPhoto.width = (screenWidth) * 400/DisplayUtils.defaultWidth;
		paramPhoto.height = (screenWidth) * 400/DisplayUtils.defaultWidth;
		// The photo button ends w/4 left of the screen centre and the video button starts w/4
		// right of it, leaving a gap of w/2. On a 1080-pixel-wide screen with a computed side of
		// 300, the photo button spans 165 to 465 and the video button starts at 615.
		paramPhoto.leftMargin = (screenWidth) / 2 - 5 * paramPhoto.width / 4;
		// Subtracting half the height centres both buttons vertically on the screen.
		paramPhoto.topMargin = (screenHeight) / 2 - paramPhoto.height / 2;
		ivPhoto.setLayoutParams(paramPhoto);
		
		RelativeLayout.LayoutParams paramVideo = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramVideo.width = (screenWidth) * 400/DisplayUtils.defaultWidth;
		paramVideo.height = (screenWidth) * 400/DisplayUtils.defaultWidth;
		paramVideo.leftMargin = (screenWidth)/2 + paramVideo.width / 4;
	    paramVideo.topMargin = (screenHeight) / 2 - paramVideo.height / 2;
	    ivVideo.setLayoutParams(paramVideo);
		
		RelativeLayout.LayoutParams paramReturn=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sized like the return buttons on the photo screens: square from the screen width, with a
		// small top-left margin.
		paramReturn.width = screenWidth * 120 / DisplayUtils.defaultWidth;
		paramReturn.height = (screenWidth) * 120 / DisplayUtils.defaultWidth;
		paramReturn.leftMargin = (screenWidth) * 10 / DisplayUtils.defaultWidth;
		paramReturn.topMargin = (screenHeight) * 10 / DisplayUtils.defaultHeight;
		ivReturn.setLayoutParams(paramReturn);
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnPhotoPlayBack:
				startActivity(PhotoListActivity.class);
				break;
			case R.id.btnVideoPlayBack:
				startActivity(VideoListActivity.class);
				break;
			case R.id.btnReturnPlayBack:
				finish();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 启动界面<p>
	 * 用于启动新界面.<p>
	 * @param cls : 需要启动的Activity类<p>
	 */
    protected void startActivity(Class<?> cls){
        // Overloads the Intent form of startActivity with an explicit intent for cls; calling
        // overridePendingTransition right after the launch swaps the default animation for a
        // slide.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, 
				android.R.anim.slide_out_right);
    }
	
	
}
