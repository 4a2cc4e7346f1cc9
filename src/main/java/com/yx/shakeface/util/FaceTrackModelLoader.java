/*
 * Both loaders read the whole face-track text and hand it to parse, which builds a FaceTrackBean.
 * A read failure in loadModel and a JSON error in parse are logged and give null, so callers check
 * only for null.
 */
package com.yx.shakeface.util;

import android.content.Context;
import android.text.TextUtils;

import com.yx.library.io.IoUtils;
import com.yx.shakeface.bean.FaceTrackBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads a song's face track: a JSON object with musicName, duration and data, the list of faces
 * (track, position in ms, face, level).
 */
public class FaceTrackModelLoader {

    /**
     * A bundled song's face track, from the asset of that name. Gives null when it can't be read.
     */
    public static FaceTrackBean loadFromAssets(Context context, String fileName) {
        return parse(AssetUtil.readAssetText(context, fileName));
    }

    /**
     * A server song's face track: the bundle file of that name, downloaded into the music folder.
     * Gives null when it is missing or can't be read.
     */
    public static FaceTrackBean loadModel(Context context, String fileName) {
        // The folder path and file name are joined with no separator added, so getMusicDir must
        // end with one. try-with-resources closes the stream on every path.
        try (InputStream in = new FileInputStream(StorageUtil.getMusicDir() + fileName)) {
            // Decoded as UTF-8 whatever the platform default is.
            return parse(IoUtils.readToString(in, Charset.forName("UTF-8")));
        } catch (IOException e) {
            FileLogger.writeCommonLog("FaceTrackModelLoader load fail: " + fileName);
            return null;
        }
    }

    private static FaceTrackBean parse(String json) {
        // Null or empty text gives null without logging.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Malformed text throws JSONException from the JSONObject constructor, which is logged
            // with its message.
            return FaceTrackBean.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            FileLogger.writeCommonLog("FaceTrackModelLoader bad face track: " + e.getMessage());
            return null;
        }
    }
}
