/*
 * A fine-tune slider built in code: a decrease button and an increase button sit on either side of
 * a RelativeLayout that holds a bar image with a thumb image over it. The sliderDirection XML
 * attribute chooses a horizontal or a vertical layout. The constructor scales every size from
 * design units using the screen size against DisplayUtils.defaultWidth and defaultHeight, and
 * starts curIndex at the center step MAX_FINETUNE_VALUE + 1. A button click steps curIndex, moves
 * the thumb through setThumbPos and reports the new index to the SliderChange set by setType;
 * setCenter returns to the center step the same way.
 */
package com.garrotix.wifi.bounce.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrotix.wifi.bounce.activity.R;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.DisplayUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.module.inter.SliderChange;

public class SliderView extends LinearLayout implements View.OnClickListener {
	private ImageView ivSliderBar = null;
	private ImageView ivThumbIcon = null;
	private ImageView btnSub = null, btnAdd = null;
	private RelativeLayout lyCenter = null;
	LogEx logEx = LogEx.setLogger(SliderView.class);

	/**
	 * Screen size in pixels, read once in the constructor. Each size is design value * screen /
	 * default, multiplied before the integer division, so a screen exactly defaultWidth wide gives
	 * a 97 px landscape button.
	 */
	private int screenWidth = 0, screenHeight = 0;
	private boolean isLandscape = false;
	/**
	 * Pixels the thumb moves per step: 196 design units spread over 2 * MAX_FINETUNE_VALUE + 1
	 * steps, measured along the width in landscape and the height in portrait.
	 */
	private float perPos = 0f;
	/**
	 * Current step, kept from 0 to 2 * MAX_FINETUNE_VALUE + 1 by onClick, with MAX_FINETUNE_VALUE
	 * + 1 as the center.
	 */
	private byte curIndex = 0;
	private SliderChange mSliderChange;
	private int viewType = 0;
	/**
	 * Thumb origin in pixels, taken from the laid-out thumb on the first setThumbPos call; 0 means
	 * it has not been taken yet.
	 */
	private int startX = 0, startY = 0;

	public SliderView(Context context, AttributeSet attr) {
		super(context, attr);
		ivThumbIcon = new ImageView(context);
		ivSliderBar = new ImageView(context);
		lyCenter = new RelativeLayout(context);
		btnSub = new ImageView(context);
		btnAdd = new ImageView(context);
		DisplayMetrics display = getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels;

		TypedArray typedArray = context.obtainStyledAttributes(attr,
				R.styleable.sliderDir);
		String direction = typedArray.getString(R.styleable.sliderDir_sliderDirection);
		typedArray.recycle();

		// Any value other than "landscape", including a missing attribute that gives null, selects
		// the portrait layout.
		if ("landscape".equals(direction)) {
			logEx.e("landscape");
			isLandscape = true;
			setOrientation(HORIZONTAL);

			btnSub.setImageResource(R.drawable.play_left_finetune_click);
			btnAdd.setImageResource(R.drawable.play_right_finetune_click);
			ivThumbIcon
					.setImageResource(R.mipmap.play_slider_landspace_thumb_icon);
			ivSliderBar.setImageResource(R.mipmap.play_slider_landspace_bar);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.width = 97 * screenWidth / DisplayUtils.defaultWidth;
			params.height = 90 * screenHeight / DisplayUtils.defaultHeight;
			btnSub.setLayoutParams(params);

			LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			centerParams.gravity = Gravity.CENTER;
			centerParams.width = 300 * screenWidth / DisplayUtils.defaultWidth;
			centerParams.height = 51 * screenHeight / DisplayUtils.defaultHeight;
			lyCenter.setLayoutParams(centerParams);
			// The bar is added before the thumb, so the thumb draws over it.
			lyCenter.addView(ivSliderBar);
			lyCenter.addView(ivThumbIcon);

			RelativeLayout.LayoutParams sliderParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			sliderParams.addRule(RelativeLayout.CENTER_VERTICAL);
			sliderParams.width = 300 * screenWidth / DisplayUtils.defaultWidth;
			sliderParams.height = 51 * screenHeight / DisplayUtils.defaultHeight;
			ivSliderBar.setLayoutParams(sliderParams);

			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbParams.width = 44 * screenWidth / DisplayUtils.defaultWidth;
			thumbParams.height = 51 * screenHeight / DisplayUtils.defaultHeight;
			// Starting offset of the thumb in design units; setThumbPos later measures steps from
			// wherever this leaves the thumb.
			thumbParams.leftMargin = 134 * screenWidth / DisplayUtils.defaultWidth;
			ivThumbIcon.setLayoutParams(thumbParams);

			LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addParams.gravity = Gravity.CENTER_VERTICAL;
			addParams.width = 97 * screenWidth / DisplayUtils.defaultWidth;
			addParams.height = 90 * screenHeight / DisplayUtils.defaultHeight;
			btnAdd.setLayoutParams(addParams);

			// Left to right: decrease button, track, increase button.
			addView(btnSub);
			addView(lyCenter);
			addView(btnAdd);

			perPos = 196f * screenWidth / DisplayUtils.defaultWidth
					/ (ComUtils.MAX_FINETUNE_VALUE * 2 + 1);
			curIndex = (byte) (ComUtils.MAX_FINETUNE_VALUE + 1);
		} else {
			isLandscape = false;
			setOrientation(VERTICAL);
			ivThumbIcon
					.setImageResource(R.mipmap.play_slider_portrait_thumb_icon);
			ivSliderBar.setImageResource(R.mipmap.play_slider_portrait_bar);
			btnSub.setImageResource(R.drawable.play_down_finetune_click);
			btnAdd.setImageResource(R.drawable.play_up_finetune_click);

			LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addParams.gravity = Gravity.CENTER_HORIZONTAL;
			addParams.width = 70 * screenWidth / DisplayUtils.defaultWidth;
			addParams.height = 92 * screenHeight / DisplayUtils.defaultHeight;
			btnAdd.setLayoutParams(addParams);

			LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			centerParams.gravity = Gravity.CENTER;
			centerParams.width = 45 * screenWidth / DisplayUtils.defaultWidth;
			centerParams.height = 300 * screenHeight / DisplayUtils.defaultHeight;
			lyCenter.setLayoutParams(centerParams);
			lyCenter.addView(ivSliderBar);
			lyCenter.addView(ivThumbIcon);

			RelativeLayout.LayoutParams sliderParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			sliderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			sliderParams.width = 45 * screenWidth / DisplayUtils.defaultWidth;
			sliderParams.height = 300 * screenHeight / DisplayUtils.defaultHeight;
			ivSliderBar.setLayoutParams(sliderParams);

			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbParams.topMargin = 128 * screenHeight / DisplayUtils.defaultHeight;
			thumbParams.width = 46 * screenWidth / DisplayUtils.defaultWidth;
			thumbParams.height = 48 * screenHeight / DisplayUtils.defaultHeight;
			ivThumbIcon.setLayoutParams(thumbParams);

			LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			subParams.gravity = Gravity.CENTER_HORIZONTAL;
			subParams.width = 70 * screenWidth / DisplayUtils.defaultWidth;
			subParams.height = 92 * screenHeight / DisplayUtils.defaultHeight;
			btnSub.setLayoutParams(subParams);

			// Top to bottom: increase button, track, decrease button, so a higher index moves the
			// thumb up, as setThumbPos does by subtracting from topMargin.
			addView(btnAdd);
			addView(lyCenter);
			addView(btnSub);

			perPos = 196f * screenHeight / DisplayUtils.defaultHeight
					/ (ComUtils.MAX_FINETUNE_VALUE * 2 + 1);
			curIndex = (byte) (ComUtils.MAX_FINETUNE_VALUE + 1);
		}

		// Both buttons share the onClick below, which tells them apart by reference.
		btnAdd.setOnClickListener(this);
		btnSub.setOnClickListener(this);
	}

	/**
	 * Until this is called, clicks still move the thumb but no listener is told; type is passed
	 * back unchanged as the first argument of each OnSliderChange call.
	 */
	public void setType(SliderChange change, int type) {
		viewType = type;
		mSliderChange = change;
	}

	/**
	 * Places the thumb at a step index relative to the captured origin. At the center index
	 * MAX_FINETUNE_VALUE + 1 the offset is 0; two steps above center gives startX + 2 * perPos in
	 * landscape, or startY - 2 * perPos in portrait. The result is cast to int, so fractions of a
	 * pixel are dropped.
	 */
	public void setThumbPos(int position) {
		if (isLandscape) {
			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// getLeft is 0 before layout, so a call made before layout leaves startX at 0 and the
			// capture is tried again on the next call.
			if (startX == 0) {
				startX = ivThumbIcon.getLeft();
			}

			thumbParams.width = 44 * screenWidth / DisplayUtils.defaultWidth;
			thumbParams.height = 51 * screenHeight / DisplayUtils.defaultHeight;
			thumbParams.leftMargin = (int) (startX + (position
					- ComUtils.MAX_FINETUNE_VALUE - 1) * perPos);
			// Fresh params replace the constructor's, dropping its CENTER_IN_PARENT rule, so only
			// the cross-axis centering is added back.
			thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivThumbIcon.setLayoutParams(thumbParams);
		} else {
			RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (startY == 0) {
				startY = ivThumbIcon.getTop();
			}

			thumbParams.width = 46 * screenWidth / DisplayUtils.defaultWidth;
			thumbParams.height = 48 * screenHeight / DisplayUtils.defaultHeight;
			thumbParams.topMargin = (int) (startY - (position
					- ComUtils.MAX_FINETUNE_VALUE - 1) * perPos);
			// Only horizontal centering is kept, so topMargin alone sets the vertical position.
			thumbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ivThumbIcon.setLayoutParams(thumbParams);
		}
		invalidate();
	}

	@Override
	public void onClick(View v) {
		if (v == btnAdd) {
			// The upper bound is 2 * MAX_FINETUNE_VALUE + 1; a click there changes nothing and
			// sends no callback.
			if (curIndex < ComUtils.MAX_FINETUNE_VALUE * 2 + 1) {
				logEx.e("btnAdd click");
				curIndex++;
				setThumbPos(curIndex);
				// The third argument is true only when the step lands on the center index.
				if (curIndex == ComUtils.MAX_FINETUNE_VALUE + 1) {
					if (mSliderChange != null)
						mSliderChange.OnSliderChange(viewType, curIndex, true);
				} else {
					if (mSliderChange != null)
						mSliderChange.OnSliderChange(viewType, curIndex, false);
				}
			}
		} else if (v == btnSub) {
			logEx.e("btnSub click");
			// Stops at 0, so the index never goes negative.
			if (curIndex > 0) {
				curIndex--;
				setThumbPos(curIndex);
				if (curIndex == ComUtils.MAX_FINETUNE_VALUE + 1) {
					if (mSliderChange != null)
						mSliderChange.OnSliderChange(viewType, curIndex, true);
				} else {
					if (mSliderChange != null)
						mSliderChange.OnSliderChange(viewType, curIndex, false);
				}
			}
		}
	}

	/**
	 * Always reports with true when a listener is set, even if the slider was already centered.
	 */
	public void setCenter() {
		curIndex = (byte) (ComUtils.MAX_FINETUNE_VALUE + 1);
		setThumbPos(curIndex);
		if (mSliderChange != null)
			mSliderChange.OnSliderChange(viewType, curIndex, true);
	}

	public void destroy() {

	}
}
