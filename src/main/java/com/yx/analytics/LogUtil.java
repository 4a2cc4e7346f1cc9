/*
 * Debug logging helper that puts amostest_ in front of each tag.
 */
package com.yx.analytics;

import android.util.Log;

public class LogUtil {
    private static final String LOG_NAME = "amostest";
    public static void log(String tag,String log){
        Log.d(LOG_NAME+"_"+tag, log);
    }
}
