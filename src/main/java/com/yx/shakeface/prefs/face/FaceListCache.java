/*
 * Stores and loads one face-list string under a fixed preference file and key through
 * SharedPrefsBase.
 */
package com.yx.shakeface.prefs.face;

import com.yx.shakeface.prefs.SharedPrefsBase;

public class FaceListCache extends SharedPrefsBase {

    public static void saveFaceList(String faceListContent) {
        putString("sp_name_face", "sp_face_list_cache", faceListContent);
    }

    public static String loadFaceList() {
        return getString("sp_name_face", "sp_face_list_cache", "");
    }
}
