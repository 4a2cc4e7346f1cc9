/*
 * Keeps the chosen song id in one static field shared across the whole process.
 */
package com.yx.shakeface.global.state;

/**
 * The id of the song last picked on the older music picker screen.
 */
public class MusicState {

    private static int currentMusicId;

    public static void setCurrentMusicId(int musicId) {
        currentMusicId = musicId;
    }
}
