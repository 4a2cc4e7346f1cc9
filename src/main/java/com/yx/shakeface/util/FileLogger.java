/*
 * Sends common and http messages both to logcat and, through one append routine, to their own
 * file, each line stamped with local time to the millisecond. logDebug and logVerbose write only
 * to logcat.
 */
package com.yx.shakeface.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and appends common and http lines to the app's log files (common.log and
 * http.log in StorageUtil's log folder). A file that cannot be written is skipped.
 */
public class FileLogger {
    private static final String TAG = "FileLogger";

    public static void writeCommonLog(String msg) {
        Log.i(TAG, msg);
        append("common.log", msg);
    }

    public static void writeHttpLog(String msg) {
        Log.i(TAG, msg);
        append("http.log", msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * synchronized so lines from several threads are never interleaved within a file. The
     * SimpleDateFormat is built per call, since that class is not safe to share between threads.
     */
    private static synchronized void append(String fileName, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The true flag opens in append mode. Each call opens and closes the file, so a written
        // line is flushed at once.
        try (FileWriter writer = new FileWriter(new File(StorageUtil.getLogDir(), fileName), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file not written: " + e.getMessage());
        }
    }
}
