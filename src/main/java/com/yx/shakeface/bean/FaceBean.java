/*
 * Immutable holder for one face entry read from JSON: fromJson pulls four numeric fields out of a
 * JSONObject and passes them to the constructor, and the getters return them unchanged.
 * FaceTrackBean.fromJson calls it once for each object in its data array.
 */
package com.yx.shakeface.bean;

import org.json.JSONObject;

/**
 * 人脸识别对象
 */

public class FaceBean {
    private int track;
    private long position;
    private int face;
    private int level;

    public FaceBean(int track, long position, int face, int level) {
        this.track = track;
        this.position = position;
        this.face = face;
        this.level = level;
    }

    public int getTrack() {
        return track;
    }

    public long getPosition() {
        return position;
    }

    public int getFace() {
        return face;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "FaceBean{" +
                "track=" + track +
                ", position=" + position +
                ", face=" + face +
                '}';
    }

    /**
     * Uses optInt and optLong, so a missing or non-numeric key becomes 0 instead of throwing; for
     * example {"track":2} yields track 2 with position, face and level all 0.
     */
    public static final FaceBean fromJson(JSONObject jsonObject) {
        int track = jsonObject.optInt("track");
        long position = jsonObject.optLong("position");
        int face = jsonObject.optInt("face");
        int level = jsonObject.optInt("level");
        return new FaceBean(track, position, face, level);
    }
}
