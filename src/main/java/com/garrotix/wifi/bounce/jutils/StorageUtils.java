package com.garrotix.wifi.bounce.jutils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the shared storage that photos and recordings go to.
 */
public class StorageUtils {

    /** Free space in MB. */
    public static long getSDCardFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
