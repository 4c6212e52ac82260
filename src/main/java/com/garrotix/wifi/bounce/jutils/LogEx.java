package com.garrotix.wifi.bounce.jutils;

import android.util.Log;

/**
 * Logs through android.util.Log with the owning class's name as the tag.
 */
public class LogEx {
    private final String tag;

    private LogEx(String tag) {
        this.tag = tag;
    }

    public static LogEx setLogger(Class<?> cls) {
        return new LogEx(cls.getSimpleName());
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
