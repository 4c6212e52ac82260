package com.garrotix.wifi.bounce.jutils;

import java.util.Locale;

/**
 * A number of seconds shown as HH:MM:SS.
 */
public class TimeUtils {
    private final int seconds;

    public TimeUtils(int seconds) {
        this.seconds = seconds;
    }

    public String getTime() {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
