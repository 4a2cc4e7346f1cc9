/*
 * Turns a JSON object into a result holding a music name, a duration and a list of FaceBean
 * entries. fromJson reads the two scalar fields first, then parses the data entry as a JSON array
 * and builds one FaceBean per element. Only the face list has a getter; the name and duration
 * appear only through toString.
 */
package com.yx.shakeface.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别结果
 */

public class FaceTrackBean {
    private String musicName;
    private long duration;
    private List<FaceBean> faceList;

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<FaceBean> getFaceList() {
        return faceList;
    }

    public void setFaceList(List<FaceBean> faceList) {
        this.faceList = faceList;
    }

    @Override
    public String toString() {
        return "FaceTrackBean{" +
                "musicName='" + musicName + '\'' +
                ", duration=" + duration +
                ", faceList=" + faceList +
                '}';
    }

    public static final FaceTrackBean fromJson(JSONObject jsonObject) {
        FaceTrackBean faceTrackBean = new FaceTrackBean();

        String name = jsonObject.optString("musicName");
        long duration = jsonObject.optLong("duration");
        faceTrackBean.setMusicName(name);
        faceTrackBean.setDuration(duration);

        // data is read as a string and parsed again, so it may hold either an array or text
        // containing one; a missing key makes the JSONArray constructor throw.
        String data = jsonObject.optString("data");
        try {
            JSONArray jsonArray = new JSONArray(data);
            int length = jsonArray.length();
            List<FaceBean> faceList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject faceJson = jsonArray.getJSONObject(i);
                if (faceJson != null) {
                    FaceBean faceBean = FaceBean.fromJson(faceJson);
                    faceList.add(faceBean);
                }
            }
            // The list is stored only after every element parsed, so any JSONException, from a
            // missing data entry or a non-object element, leaves faceList null rather than partly
            // filled; callers of getFaceList must handle null.
            faceTrackBean.setFaceList(faceList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceTrackBean;
    }
}
