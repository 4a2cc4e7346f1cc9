package com.yx.shakeface.manager;

import android.os.Environment;

import java.io.File;

public class AppFiles {
    /** The app's download folder (external storage's com.yx.shakeface/download), created if missing. */
    public static String getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "com.yx.shakeface" + File.separator + "download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
