package com.garrotix.wifi.bounce.activity;

import android.os.Environment;

import java.io.File;

/**
 * PathUtils lower-cases the storage path; under Robolectric that is a twin of its storage folder
 * outside its temp folder, which the tests remove after each test.
 */
final class StorageTwin {
    static void delete() {
        String ext = Environment.getExternalStorageDirectory().getPath();
        if (!ext.equals(ext.toLowerCase())) {
            delete(new File(ext.toLowerCase()).getParentFile());
        }
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }
}
