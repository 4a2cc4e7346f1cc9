/*
 * Builds the screen-recording folder path on external storage, creating the folder if needed.
 */
package com.yx.screenrecorder;

import android.os.Environment;

import java.io.File;

public class RecordStorage {
	/**
	 * 获取录屏文件目录
	 * @return 目录路径，外部存储不可用或无法创建目录时返回null
	 */
	public static String getVideoDirectory() {
		String path = null;
		// Only a mounted card gives a path; the result ends with a separator, so callers append a
		// file name directly.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sd = Environment.getExternalStorageDirectory();
			path = sd.getAbsolutePath() + File.separator +
					"com.yx.shakeface" + File.separator + "GameVideo" + File.separator ;
			File f = new File(path);
			if (!f.exists()) {
				boolean success = f.mkdirs();
				if (!success) path = null;
			}
		}
		return path;
	}
}
