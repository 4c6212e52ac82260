package com.garrotix.wifi.bounce.jutils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The 1600x900 design screen that every layout computation scales from, and the real metrics.
 */
public class DisplayUtils {
    public static final int defaultWidth = 1600;
    public static final int defaultHeight = 900;

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
