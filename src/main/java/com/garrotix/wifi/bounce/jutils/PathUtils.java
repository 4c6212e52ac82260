package com.garrotix.wifi.bounce.jutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The photo and video folders on shared storage. The path holds no "video" before the video folder:
 * VideoListActivity derives the .mp4 path with replaceFirst("video", "mp4").
 */
public class PathUtils {
    private final File root;

    public PathUtils(Context context) {
        root = new File(Environment.getExternalStorageDirectory(), "bounce");
    }

    public File getPhotoFile() {
        return new File(root, "photo");
    }

    public File getVideoFile() {
        return new File(root, "video");
    }
}
