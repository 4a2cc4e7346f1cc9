/*
 * Mutable record of one song's details and scores, filled through setters and read through
 * getters. Because it implements Serializable, it can travel in an Intent extra or Bundle via
 * putSerializable. Level and duration are kept as strings, and faceJson holds JSON text rather
 * than parsed objects.
 */
package com.yx.shakeface.bean;

import java.io.Serializable;

/**
 * 歌曲信息
 */

public class MusicInfoBean implements Serializable{
    /**
     * Fields start at 0 or null until their setter runs; only the default constructor exists.
     */
    private int musicId;
    private String musicName;
    private String musicLevel;
    private String musicDuration;
    /**
     * musicMaxScore and gameMaxScore are separate ints; nothing in this class links or compares
     * them.
     */
    private int musicMaxScore;
    private String musicSinger;
    private String musicCover;
    /**
     * Stored as raw text; nothing in this class parses or checks it.
     */
    private String faceJson;
    private int gameMaxScore;

    public String getMusicCover() {
        return musicCover;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicLevel() {
        return musicLevel;
    }

    public void setMusicLevel(String musicLevel) {
        this.musicLevel = musicLevel;
    }

    public String getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(String musicDuration) {
        this.musicDuration = musicDuration;
    }

    public int getMusicMaxScore() {
        return musicMaxScore;
    }

    public void setMusicMaxScore(int musicMaxScore) {
        this.musicMaxScore = musicMaxScore;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public void setMusicSinger(String musicSinger) {
        this.musicSinger = musicSinger;
    }

    public int getGameMaxScore() {
        return gameMaxScore;
    }

    public void setGameMaxScore(int gameMaxScore) {
        this.gameMaxScore = gameMaxScore;
    }

    public String getFaceJson() {
        return faceJson;
    }

    public void setFaceJson(String faceJson) {
        this.faceJson = faceJson;
    }

    /**
     * Prints every field, including the whole faceJson text, so the output can be long.
     */
    @Override
    public String toString() {
        return "MusicInfoBean{" +
                "musicId=" + musicId +
                ", musicName='" + musicName + '\'' +
                ", musicLevel='" + musicLevel + '\'' +
                ", musicDuration='" + musicDuration + '\'' +
                ", musicMaxScore=" + musicMaxScore +
                ", musicSinger='" + musicSinger + '\'' +
                ", faceJson ='" + faceJson + '\'' +
                ", gameMaxScore=" + gameMaxScore +
                '}';
    }
}
