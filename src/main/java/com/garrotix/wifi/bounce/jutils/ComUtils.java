package com.garrotix.wifi.bounce.jutils;

/**
 * Limits of the sticks and trims, shared across the app. The direction limits and the dead zone
 * start at speed level 0's values; PlayActivity.setSpeed rewrites them.
 */
public class ComUtils {
    /** Trim steps on each side of the centre; the slider index runs 0..2 * this + 1. */
    public static final int MAX_FINETUNE_VALUE = 15;
    public static int MAX_DIR_H_VALUE = 40;
    public static int MAX_DIR_O_VALUE = 40;
    public static int CUR_OFFSET_VALUE = 6;
    /** Full power; BaseBounce's neutral power is 100. */
    public static final int MAX_POW_VALUE = 100;
    public static final int MAX_ACC_H_VALUE = 127;
    /** Seconds before the video player's panel hides. */
    public static final int VIDEOPLAYER_HIDE_TIME = 5;
}
