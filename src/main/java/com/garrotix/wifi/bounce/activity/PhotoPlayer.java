/*
 * Shows one image file full screen, with a return button and a button that flips the image by 180
 * degrees. onCreate takes the path from the showjpg extra, decodes the file and applies the flip
 * state read through ConfigUtils. onClick toggles bRotate with an animation and writes the new
 * value back through ConfigUtils, so the next photo opened starts in the same orientation.
 */
package com.garrotix.wifi.bounce.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrotix.wifi.bounce.jutils.ConfigUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;

public class PhotoPlayer extends Activity implements View.OnClickListener{
	//播放相册设置
	private ImageView btnReturn;
	private ImageView btnRotate;	//旋转图片
	private ImageView showjpg;
	//当前需要播放的文件的路径
    private String path = null;
    private int screenWidth = 0;
    private int screenHeight = 0;   
	//当前图片是否被旋转了180度,1表示旋转了180度,0表示正常显示.
    private int bRotate = 0;
	
	private Bundle bundle;	
	Matrix matrix = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoplayer);
		DisplayMetrics dm = DisplayUtils.getMetrics(this);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		showjpg=(ImageView)findViewById(R.id.imgPhotoPlayer);		
		//获得Bundle
		bundle = getIntent().getExtras();
		// The key must match the one the photo list puts into the launching intent.
		path = bundle.getString("showjpg");	
		//播放相册设置
		
		btnReturn = (ImageView)findViewById(R.id.btnReturnPlayer);
		btnRotate = (ImageView)findViewById(R.id.btnRotatePhoto);
		btnReturn.setOnClickListener(this);
		btnRotate.setOnClickListener(this);
		
		
		//显示图片信息
		Bitmap photoBmp = BitmapFactory.decodeFile(path);
		// decodeFile returns null when the file is missing or not a decodable image; the ImageView
		// is then left as the layout defines it.
		if (photoBmp != null){
			showjpg.setImageBitmap(photoBmp);
		}
		
		RelativeLayout.LayoutParams paramReturn = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both sides derive from the screen width, giving a square button with a small top-left
		// margin like the other screens' return buttons.
		paramReturn.width = screenWidth * 120 / DisplayUtils.defaultWidth;
		paramReturn.height = (screenWidth) * 120 / DisplayUtils.defaultWidth;
		paramReturn.leftMargin = (screenWidth) * 10 / DisplayUtils.defaultWidth;
		paramReturn.topMargin = (screenHeight) * 10 / DisplayUtils.defaultHeight;
		btnReturn.setLayoutParams(paramReturn);
		
		RelativeLayout.LayoutParams paramRotate = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramRotate.width = screenWidth * 120 / DisplayUtils.defaultWidth;
		paramRotate.height = (screenWidth) * 120 / DisplayUtils.defaultWidth;
		// Centred horizontally and sharing the return button's top margin, so the two buttons sit
		// on one row.
		paramRotate.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramRotate.topMargin = (screenHeight) * 10 / DisplayUtils.defaultHeight;
		btnRotate.setLayoutParams(paramRotate);
		
		//先获取ImageView上的图片的属性值  
        matrix = showjpg.getImageMatrix(); 
        
        /*读取外部参数*/
        bRotate = ConfigUtils.getPlayBackRotateCfg(this);
        // A saved 1 is applied directly as the view's rotation property with no animation, and the
        // icon is switched to match; any other value is treated as upright.
        if(bRotate==1){
			showjpg.setRotation(180.0f);
			btnRotate.setImageResource(R.mipmap.zone_rotate_180_down);
		}else{
			showjpg.setRotation(0.0f);
			btnRotate.setImageResource(R.mipmap.zone_rotate_180);
		}
    }
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnReturnPlayer:
				finish();
				//设置一个退出的动画
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.btnRotatePhoto:
		        // Each tap swaps between 0° and 180° with a 500 ms linear turn. fillAfter keeps
		        // the image at its end angle once the animation stops. The saved angle set at open is
		        // cleared first, so the turn alone sets where the image ends.
		        showjpg.setRotation(0.0f);
		        // bRotate is flipped before the animation in this branch and after it in the else
		        // branch; either way it holds the new orientation by the time it is written below.
		        if(bRotate==0){
			        bRotate = 1;
			        //顺时针旋转
			        Animation a = new RotateAnimation(0.0f,180.0f,
			        		Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			        a.setFillAfter(true);
			        a.setDuration(500);
			        a.setRepeatCount(0); 
			        LinearInterpolator lir = new LinearInterpolator();  
			        a.setInterpolator(lir);
			        showjpg.startAnimation(a);
		        	btnRotate.setImageResource(R.mipmap.zone_rotate_180_down);
		        }else{
		        	//逆时针旋转
			        Animation a = new RotateAnimation(180.0f,0.0f,
			        		Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
			        a.setFillAfter(true);
			        a.setDuration(500);
			        a.setRepeatCount(0); 
			        LinearInterpolator lir = new LinearInterpolator();  
			        a.setInterpolator(lir);
			        showjpg.startAnimation(a);
		        	bRotate = 0;
		        	btnRotate.setImageResource(R.mipmap.zone_rotate_180);
		        }
		        
		        /*写入外部数据.*/
		        ConfigUtils.writePlayBackRotateCfg(this, bRotate);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; the fade then replaces the default exit
		// animation.
		super.onBackPressed();
		//设置一个退出的动画
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
