/*
 * Parses text as a JSON object, turning a JSONException into a null result so callers test for
 * null rather than catch.
 */
package com.yx.shakeface.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /** The parsed object, or null when the text is not a JSON object. */
    public static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
