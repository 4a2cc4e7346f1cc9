/*
 * Reads a text file from the app's assets, and parses that text as a JSON array.
 */
package com.yx.shakeface.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetUtil {
    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    public static String readAssetText(Context context, String fileName) {

        String line = "";
        String result = "";

        // Lines are concatenated without separators, so the asset's line breaks are dropped;
        // try-with-resources closes the reader even on failure.
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)))) {
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }

        } catch (Exception e) {
            // Any failure, including a missing asset, is printed and the text read so far is
            // returned.
            e.printStackTrace();
        }
        return result;
    }

    public static JSONArray readAssetJson(Context context, String fileName) {
        String assetContent = AssetUtil.readAssetText(context, fileName);
        JSONArray jsonArray = null;
        try {
            // Null is returned when the text does not parse as a JSON array.
            jsonArray = new JSONArray(assetContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }
}
