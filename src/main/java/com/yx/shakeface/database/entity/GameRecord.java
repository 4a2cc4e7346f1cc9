/*
 * Mutable record of one play, with one field per stored column plus a getter and setter each. A
 * record can be filled after the no-argument constructor and saved again through
 * LocalDatabase.updateRecord. Boxed fields (id, playTime, scores, musicId) can hold null, while
 * primitive ones default to 0. compareTo gives the newest-first order used when records are
 * sorted.
 */
package com.yx.shakeface.database.entity;

/**
 * One played game, stored by HistoryShakerDao in HISTORY_SHAKER. The natural order puts the
 * newest play first (a missing playTime counts as 0).
 */
public class GameRecord implements Comparable<GameRecord> {
    /**
     * Row key; LocalDatabase.getRecordById and deleteRecord look records up by it.
     */
    private Long id;
    /**
     * Boxed so it can be absent; compareTo treats null as 0, which sorts such records after any
     * positive time.
     */
    private Long playTime;
    /**
     * Boxed and possibly null; LocalDatabase.getRecord orders by it and getBestScore reads null as
     * 0.
     */
    private Integer scores;
    /**
     * Song id that LocalDatabase.getRecord filters on.
     */
    private Integer musicId;
    private String localPath;
    private String videoUrl;
    private String picUrl;
    private long did;
    private String musicName;
    /**
     * The song's full score. LocalDatabase.getMusicLevel divides by it and gives an empty level
     * when it is 0.
     */
    private int maxScore;
    private int maxCombo;
    private int perfect;
    private int greet;
    private long duration;
    private int ok;
    private String faceId;
    private String backCover;
    private String singer;
    private String musicCoverUrl;
    private String data1;
    private String data2;
    private String data3;
    private String data4;

    /**
     * Leaves every field at its Java default: null for boxed and String fields, 0 for primitives.
     */
    public GameRecord() {
    }

    /**
     * Assigns every column in declaration order. Many neighbouring parameters share a type, so a
     * swapped argument still compiles and silently stores the wrong value.
     */
    public GameRecord(Long id, Long playTime, Integer scores, Integer musicId, String localPath, String videoUrl, String picUrl, long did, String musicName, int maxScore, int maxCombo, int perfect, int greet, long duration, int ok, String faceId, String backCover, String singer, String musicCoverUrl, String data1, String data2, String data3, String data4) {
        this.id = id;
        this.playTime = playTime;
        this.scores = scores;
        this.musicId = musicId;
        this.localPath = localPath;
        this.videoUrl = videoUrl;
        this.picUrl = picUrl;
        this.did = did;
        this.musicName = musicName;
        this.maxScore = maxScore;
        this.maxCombo = maxCombo;
        this.perfect = perfect;
        this.greet = greet;
        this.duration = duration;
        this.ok = ok;
        this.faceId = faceId;
        this.backCover = backCover;
        this.singer = singer;
        this.musicCoverUrl = musicCoverUrl;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getPlayTime() { return playTime; }
    public void setPlayTime(Long playTime) { this.playTime = playTime; }
    public Integer getScores() { return scores; }
    public void setScores(Integer scores) { this.scores = scores; }
    public Integer getMusicId() { return musicId; }
    public void setMusicId(Integer musicId) { this.musicId = musicId; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public long getDid() { return did; }
    public void setDid(long did) { this.did = did; }
    public String getMusicName() { return musicName; }
    public void setMusicName(String musicName) { this.musicName = musicName; }
    public int getMaxScore() { return maxScore; }
    public void setMaxScore(int maxScore) { this.maxScore = maxScore; }
    public int getMaxCombo() { return maxCombo; }
    public void setMaxCombo(int maxCombo) { this.maxCombo = maxCombo; }
    public int getPerfect() { return perfect; }
    public void setPerfect(int perfect) { this.perfect = perfect; }
    public int getGreet() { return greet; }
    public void setGreet(int greet) { this.greet = greet; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getOk() { return ok; }
    public void setOk(int ok) { this.ok = ok; }
    public String getFaceId() { return faceId; }
    public void setFaceId(String faceId) { this.faceId = faceId; }
    public String getBackCover() { return backCover; }
    public void setBackCover(String backCover) { this.backCover = backCover; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public String getMusicCoverUrl() { return musicCoverUrl; }
    public void setMusicCoverUrl(String musicCoverUrl) { this.musicCoverUrl = musicCoverUrl; }
    public String getData1() { return data1; }
    public void setData1(String data1) { this.data1 = data1; }
    public String getData2() { return data2; }
    public void setData2(String data2) { this.data2 = data2; }
    public String getData3() { return data3; }
    public void setData3(String data3) { this.data3 = data3; }
    public String getData4() { return data4; }
    public void setData4(String data4) { this.data4 = data4; }

    @Override
    public int compareTo(GameRecord other) {
        // Arguments are swapped so a larger playTime sorts first: times 100 and 200 sort as 200,
        // 100. A null time compares as 0.
        return Long.compare(other.playTime == null ? 0 : other.playTime, playTime == null ? 0 : playTime);
    }
}
