/*
 * Persists objects as JSON text in files under the app's cache directory, one file per key, and
 * reads that text back. saveToCache serializes with Gson, while loadFromCache returns the raw text
 * and leaves parsing to the caller with the matching type, as SingleExampleListFragment does for
 * its key.
 */
package com.yx.shakeface.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheUtil {
    /**
     * The three keys double as file names, appended directly to the cache directory path.
     */
    public static String featuredExampleCacheKey = "cache_key_featured_example";
    public static String singleExampleCacheKey = "cache_key_single_example";
    public static String allExampleCacheKey = "cache_key_all_example";

    public static void saveToCache(Object object, String key) {
        String content = new com.google.gson.Gson().toJson(object);
        Log.i("cache", "缓存到本地：" + content);
        String dir = StorageUtil.getCacheDir().getPath();
        BufferedWriter bufferedWriter = null;
        try {
            // FileWriter replaces any earlier content for the same key.
            bufferedWriter = new BufferedWriter(new FileWriter(dir + key));
            bufferedWriter.write(content.toCharArray());
            bufferedWriter.flush();
        } catch (Exception e) {
            // Write errors are only logged, so the caller is not told a save failed.
            FileLogger.writeCommonLog("CacheUtil save" + e.getMessage());
        } finally {
            // Closed in finally so the file handle is released even when writing fails.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String loadFromCache(String key) {
        String dir = StorageUtil.getCacheDir().getPath();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(dir + key));
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            // Lines are joined without separators; Gson's default output has no line breaks, so
            // the text reads back as it was written.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            Log.i("cache", "从本地获取：" + stringBuilder.toString());
            return stringBuilder.toString();
        } catch (Exception e) {
            // Any failure, such as no file yet for this key, is logged and ends in the null below.
            FileLogger.writeCommonLog("CacheUtil read" + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
