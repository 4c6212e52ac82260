package com.garrotix.wifi.bounce.jutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The view angle of the live video and the photo viewer's turn, kept in SharedPreferences.
 */
public class ConfigUtils {
    private static final String PREFS = "config";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_PLAYBACK_ROTATE = "playback_rotate";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void writeRotateCfg(Context context, int angle) {
        prefs(context).edit().putInt(KEY_ROTATE, angle).apply();
    }

    public static int getRotateCfg(Context context) {
        return prefs(context).getInt(KEY_ROTATE, 0);
    }

    public static int getPlayBackRotateCfg(Context context) {
        return prefs(context).getInt(KEY_PLAYBACK_ROTATE, 0);
    }

    public static void writePlayBackRotateCfg(Context context, int rotate) {
        prefs(context).edit().putInt(KEY_PLAYBACK_ROTATE, rotate).apply();
    }
}
