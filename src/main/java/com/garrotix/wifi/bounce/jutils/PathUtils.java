package com.garrotix.wifi.bounce.jutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The photo and video folders on shared storage. The whole path is lower case and holds no "video"
 * or "dat" before the video folder: VideoListActivity finds thumbnails by the lower-cased path and
 * derives the .mp4 path with replaceFirst("video", "mp4") and replaceFirst("dat", "mp4").
 */
public class PathUtils {
    private final File root;

    public PathUtils(Context context) {
        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase(), "bounce");
    }

    public File getPhotoFile() {
        return new File(root, "photo");
    }

    public File getVideoFile() {
        return new File(root, "video");
    }
}
