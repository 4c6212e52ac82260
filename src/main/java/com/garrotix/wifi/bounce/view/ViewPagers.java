package com.garrotix.wifi.bounce.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The help screen's pager, as its layout holds it.
 */
public class ViewPagers extends ViewPager {

    public ViewPagers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
