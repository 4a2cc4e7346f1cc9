/*
 * Gives the download folder as an absolute path; callers add a separator before joining a file
 * name.
 */
package com.yx.shakeface.manager;

import com.yx.shakeface.util.StorageUtil;

import java.io.File;

public class AppFiles {
    /** The app's download folder (StorageUtil's download folder, without the ending separator). */
    public static String getDownloadDir() {
        return new File(StorageUtil.dir("download")).getAbsolutePath();
    }
}
