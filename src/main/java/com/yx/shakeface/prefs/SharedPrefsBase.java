/*
 * Static helpers that read and write string values in named private SharedPreferences of the
 * application context, for subclasses that fix the file name and key.
 */
package com.yx.shakeface.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx.shakeface.activity.SfApplication;

public class SharedPrefsBase {

    private static SharedPreferences getPreferences(String spName) {
        return SfApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    protected static String getString(String spName, String key, String defValue) {
        SharedPreferences pref = getPreferences(spName);
        return pref.getString(key, defValue);
    }

    protected static void putString(String spName, String key, String value) {
        SharedPreferences pref = getPreferences(spName);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        pref.edit().putString(key, value).apply();
    }
}
