/*
 * Help screen that shows two pages in a pager and lets the user move between them with arrow
 * buttons or by swiping. onCreate reads the screen size and the application's language index
 * first, because widget_init uses both to size the buttons and to create the fragments. Button
 * clicks move the pager, and onPageSelected keeps pageIndex and the arrows' visibility in step
 * with the page shown. The first fragment reports a language choice through setClickEng, which
 * stores it on the application and switches the second fragment.
 */
package com.garrotix.wifi.bounce.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.fragment.FragmentAdapters;
import com.garrotix.wifi.bounce.fragment.PagerOneFrag;
import com.garrotix.wifi.bounce.fragment.PagerTwoFrag;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.view.ViewPagers;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,PagerOneFrag.ILanguageSel{

	private ImageView btnLeft = null;
	private ImageView btnRight = null;
	private int screenWidth = 0;
	private int screenHeight =  0;
	private ImageView btnReturn = null;
	/**
	 * Set by the arrow buttons, which keep it within 0..2, and by the pager when a page is swiped to.
	 */
	private int pageIndex = 0;
	private int languageIndex = 0;
	
	private ViewPagers viewPagers = null;
	private PagerOneFrag mOneFrag = null;
	private PagerTwoFrag mTwoFrag = null;
	
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentAdapters adapters = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		
		/**获取真实屏幕尺寸**/		
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		// Must be read before widget_init. With width and height still 0, every button size and
		// margin computed there would be 0.
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// Also needed before widget_init, which passes it to both fragments.
		languageIndex = getApp().languageIndex;
		
		widget_init();
		
	}

	public WifiApp getApp(){
		return (WifiApp) this.getApplication();
	}
	
	private void widget_init(){
		btnLeft = (ImageView) findViewById(R.id.btnLeftInfo);
		btnRight = (ImageView) findViewById(R.id.btnRightInfo);
		btnReturn = (ImageView) findViewById(R.id.btnReturnInfo);
		
		viewPagers = (ViewPagers) this.findViewById(R.id.viewPagersInfo);
		mOneFrag = PagerOneFrag.getInstance(languageIndex);
		mTwoFrag = PagerTwoFrag.getInstance(languageIndex);
		
		fragments.add(mOneFrag);
		fragments.add(mTwoFrag);
		// The adapter gets the list in order, so page 0 is the first fragment and page 1 the
		// second.
		adapters = new FragmentAdapters(getSupportFragmentManager(), fragments);
		viewPagers.setAdapter(adapters);
		viewPagers.setOnPageChangeListener(this);
		
		
		/**设置左边的布局**/
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sizes are scaled from the design width: a screen exactly defaultWidth wide gives 85 by
		// 71 px, and one twice as wide gives 170 by 142. Both dimensions use screenWidth, so the
		// aspect ratio is kept. Integer division truncates the result.
		lParams.width = screenWidth*85/DisplayUtils.defaultWidth;
		lParams.height = screenWidth*71/DisplayUtils.defaultWidth;
		// Subtracting half the size centres the button on the design point 90 across and 80 down,
		// with the vertical offset scaled by the screen height.
		lParams.leftMargin = screenWidth*90/DisplayUtils.defaultWidth-lParams.width/2;
		lParams.topMargin = screenHeight*80/DisplayUtils.defaultHeight-lParams.height/2;
		btnLeft.setLayoutParams(lParams);
		btnLeft.setOnClickListener(this);
		/**设置右边的布局**/
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.width = screenWidth*85/DisplayUtils.defaultWidth;
		rParams.height = screenWidth*71/DisplayUtils.defaultWidth;
		// Mirrors the left arrow, measuring its margin from the right edge.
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
		// Centres the return button 100 design units in from the right and bottom edges.
		reParams.rightMargin = screenWidth*100/DisplayUtils.defaultWidth - reParams.width/2;
		reParams.bottomMargin = screenHeight*100/DisplayUtils.defaultHeight - reParams.height/2;
		btnReturn.setLayoutParams(reParams);
		btnReturn.setOnClickListener(this);
		
		// The pager starts on page 0, so there is nothing to go back to.
		btnLeft.setVisibility(View.GONE);
		// The first fragment calls setClickEng on this activity. The second fragment is given the
		// current index directly.
		mOneFrag.setLanguageSel(this);
	    mTwoFrag.setLanguageIndex(languageIndex);
	}
	

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case R.id.btnLeftInfo:
			if(pageIndex > 0){
				pageIndex--;
			}
			// Only moves the pager. Which arrows are shown is left to onPageSelected.
			viewPagers.setCurrentItem(pageIndex);
			break;
		case R.id.btnRightInfo:
			if(pageIndex < 2) pageIndex++;
			viewPagers.setCurrentItem(pageIndex);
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
		// Arrow visibility follows the selected page, whether it was reached by swiping or by the
		// arrows, and so does the arrows' page index.
		pageIndex = arg0;
		// Page 1 is the last page the adapter holds, so the right arrow is hidden there.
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
		// The exit transition is applied after the screen is finished.
		finish();
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void setClickEng(boolean isEng) {
		if(isEng){
			getApp().languageIndex = 1;
		}else{
			getApp().languageIndex = 0;
		}
		mTwoFrag.changeLanguage(isEng);
		
	}
	
	
	
	

}
