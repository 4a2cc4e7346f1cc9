/*
 * Logs frames per second from shared static counters: each countFrame call counts one frame, and
 * once at least a second has passed since the window began, the rate is logged and a new window
 * starts.
 */
package com.yx.shakeface.util;

import android.util.Log;

public class FpsCounter {

    private static long lastFrameTime;
    private static int frameCount;

    public static void resetFps() {
        lastFrameTime = 0;
        frameCount = 0;
    }

    public static void countFrame() {
        // 0 marks that no window has started, as set by resetFps; the first frame starts the
        // window and counts as 1.
        if (lastFrameTime == 0) {
            lastFrameTime = System.currentTimeMillis();
            ++frameCount;
        } else {
            long currFrameTime = System.currentTimeMillis();
            ++frameCount;
            long timeSpan = currFrameTime - lastFrameTime;
            if (timeSpan >= 1000) {
                // E.g. 31 frames over 1033 ms logs 31 * 1000 / 1033 ≈ 30.0.
                Log.i("FPSUtil", "fps:" + (float) (frameCount * 1000) / timeSpan);
                lastFrameTime = currFrameTime;
                // The count restarts at 0 while the new window starts at this frame's time, so
                // this frame belongs to the window just logged.
                frameCount = 0;
            }
        }
    }
}
