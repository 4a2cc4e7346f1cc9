/*
 * Formats a millisecond duration as zero-padded minutes and seconds, dropping any leftover
 * milliseconds.
 */
package com.yx.shakeface.util;

public class TimeFormatUtil {

    /**
     * 将毫秒时长转换成"MM:SS"格式
     * @param duration_ms 时长（毫秒）
     */
    public static String formatDuration(int duration_ms) {
        String showString = "";

        // Integer division drops the fraction: 59999 ms becomes 59 s, which gives "00:59".
        int seconds = duration_ms / 1000;
        if (seconds < 60) {
            if (seconds < 10) {
                showString = "00:0" + seconds;
            } else {
                showString = "00:" + seconds;
            }
        } else {
            int s = seconds % 60;
            int min = seconds / 60;
            // Minutes are padded to two digits but have no upper limit, so 6000000 ms (100 min)
            // gives "100:00".
            String minString = min < 10 ? "0" + min : String.valueOf(min);
            if (s < 10) {
                showString = minString + ":0" + s;
            } else {
                showString = minString + ":" + s;
            }
        }

        return showString;
    }
}
