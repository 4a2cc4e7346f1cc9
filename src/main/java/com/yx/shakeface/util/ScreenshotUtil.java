/*
 * Captures the activity window into a PNG in the temp directory and returns the file's absolute
 * path. The decor view's drawing cache is copied into a Bitmap, compressed at quality 100 and
 * written to a file named with the current millisecond time. Any Throwable is logged and leads to
 * the empty string.
 */
package com.yx.shakeface.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtil {

    /**
     * 截屏，返回截图文件的路径，失败时返回空串
     */
    public static String captureScreenshot(Activity activity) {
        String retFilePath = "";

        try {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            decor.setDrawingCacheEnabled(true);
            decor.buildDrawingCache();
            // A null cache skips writing, and "" is returned.
            if (decor.getDrawingCache() != null) {
                Bitmap screenshot = Bitmap.createBitmap(decor.getDrawingCache());// 获取Bitmap对象
                if (screenshot != null) {
                    String filePath = StorageUtil.getTempDir() + File.separator +
                            "screenshot" + System.currentTimeMillis() + ".png";
                    File picFile = new File(filePath);
                    // try-with-resources closes the stream even if compress or flush throws; the
                    // exception then reaches the outer catch.
                    try (FileOutputStream fos = new FileOutputStream(picFile)) {// 准备好图片文件的OutputStream
                        screenshot.compress(Bitmap.CompressFormat.PNG, 100, fos); // 存储Bitmap对象数据到图片文件。
                        fos.flush();
                    }
                    // Set only after the write finishes, so a failure leaves the result "".
                    retFilePath = picFile.getAbsolutePath();
                }
            }
        } catch (Throwable e) {
            //记录异常信息
            Log.i("Shotter", "catch msg:" + e.getMessage());
        }
        return retFilePath;
    }

}
