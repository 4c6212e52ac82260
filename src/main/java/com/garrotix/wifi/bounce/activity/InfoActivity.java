/*
 * Info screen with left, right and return buttons laid out in proportion to the screen, using the
 * same layout maths as the help screen. onCreate reads the display metrics before widget_init so
 * the sizes are not computed from zero. Arrow clicks step pageIndex within 0 to 2, and
 * onPageSelected sets which arrows are visible for pages 0, 1 and 2. The return button and the
 * back key close the screen with a slide transition.
 */
package com.garrotix.wifi.bounce.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.fragment.PagerOneFrag;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;

public class InfoActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener,PagerOneFrag.ILanguageSel{

	private ImageView btnLeft = null;
	private ImageView btnRight = null;
	private int screenWidth = 0;
	private int screenHeight =  0;
	private ImageView btnReturn = null;
	private int pageIndex = 0;
	private int languageIndex = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		
		/**获取屏幕宽度**/
		DisplayMetrics displayMetrics = DisplayUtils.getMetrics(this);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		widget_init();
		// Read after widget_init, which does not use it.
		languageIndex = getApp().languageIndex;
	}

	public WifiApp getApp(){
		return (WifiApp) this.getApplication();
	}
	
	private void widget_init(){
		btnLeft = (ImageView) findViewById(R.id.btnLeftInfo);
		btnRight = (ImageView) findViewById(R.id.btnRightInfo);
		btnReturn = (ImageView) findViewById(R.id.btnReturnInfo);
		
		/**设置左边的布局**/
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// On a screen exactly defaultWidth wide this gives 85 by 71 px. Both dimensions scale with
		// the width, and the margins below centre the button on design point 90 across, 80 down.
		lParams.width = screenWidth*85/DisplayUtils.defaultWidth;
		lParams.height = screenWidth*71/DisplayUtils.defaultWidth;
		lParams.leftMargin = screenWidth*90/DisplayUtils.defaultWidth-lParams.width/2;
		lParams.topMargin = screenHeight*80/DisplayUtils.defaultHeight-lParams.height/2;
		btnLeft.setLayoutParams(lParams);
		btnLeft.setOnClickListener(this);
		/**设置右边的布局**/
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.width = screenWidth*85/DisplayUtils.defaultWidth;
		rParams.height = screenWidth*71/DisplayUtils.defaultWidth;
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rParams.rightMargin = screenWidth*90/DisplayUtils.defaultWidth-rParams.width/2;
		rParams.topMargin = screenHeight*80/DisplayUtils.defaultHeight-rParams.height/2;
		btnRight.setLayoutParams(rParams);
		btnRight.setOnClickListener(this);
		
		/**设置返回图标的布局**/
		RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		reParams.width = screenWidth*144/DisplayUtils.defaultWidth;
		reParams.height = screenWidth*144/DisplayUtils.defaultWidth;
		reParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		reParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		reParams.rightMargin = screenWidth*100/DisplayUtils.defaultWidth - reParams.width/2;
		// Centres the return button 100 design units from the right and bottom edges.
		reParams.bottomMargin = screenHeight*100/DisplayUtils.defaultHeight - reParams.height/2;
		btnReturn.setLayoutParams(reParams);
		btnReturn.setOnClickListener(this);
		
		// Hidden at first because pageIndex starts at 0.
		btnLeft.setVisibility(View.GONE);
		
	}
	

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case R.id.btnLeftInfo:
			// Keeps pageIndex within 0 to 2. A click at either end leaves it unchanged.
			if(pageIndex > 0){
				pageIndex--;
			}
			break;
		case R.id.btnRightInfo:
			if(pageIndex < 2) pageIndex++;
			break;
		case R.id.btnReturnInfo:
			// The transition is overridden right after finish so the screen slides out.
			finish();
			this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		if(arg0 == 0){
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.VISIBLE);
		}else if(arg0 == 2){
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
		}else if(arg0 == 1){
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void setClickEng(boolean isEng) {
		
	}
	
	
	
	

}
