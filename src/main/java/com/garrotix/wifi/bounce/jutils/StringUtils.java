package com.garrotix.wifi.bounce.jutils;

import android.content.Context;
import android.content.res.Resources;

import com.garrotix.wifi.bounce.activity.R;
import com.garrotix.wifi.bounce.app.WifiApp;

/**
 * The texts the screens show, in Chinese while WifiApp.languageIndex is 0 and in English when it
 * is 1. Each text is a string array of the two.
 */
public class StringUtils {
    public final String strNoConnect;
    public final String strNoSpace;
    public final String strEncoding;
    public final String strGsnsorNo;
    public final String strLockDown;
    public final String strGsensorEnable;
    public final String strRelFinger;
    public final String strUploadTitle;
    public final String strUploadContent;

    private StringUtils(Resources res, int lang) {
        strNoConnect = res.getStringArray(R.array.str_no_connect)[lang];
        strNoSpace = res.getStringArray(R.array.str_no_space)[lang];
        strEncoding = res.getStringArray(R.array.str_encoding)[lang];
        strGsnsorNo = res.getStringArray(R.array.str_gsensor_no)[lang];
        strLockDown = res.getStringArray(R.array.str_lock_down)[lang];
        strGsensorEnable = res.getStringArray(R.array.str_gsensor_enable)[lang];
        strRelFinger = res.getStringArray(R.array.str_rel_finger)[lang];
        strUploadTitle = res.getStringArray(R.array.str_upload_title)[lang];
        strUploadContent = res.getStringArray(R.array.str_upload_content)[lang];
    }

    public static StringUtils getInstance(Context context) {
        WifiApp app = (WifiApp) context.getApplicationContext();
        return new StringUtils(context.getResources(), app.languageIndex);
    }
}
