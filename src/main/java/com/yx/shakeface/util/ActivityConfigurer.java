/*
 * Single static helper that game screens call to route the volume keys and set full-screen UI
 * flags on their window's decor view.
 */
package com.yx.shakeface.util;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;

public class ActivityConfigurer {

    /**
     * Sets up a game screen: the volume keys change the music volume, and the navigation bar is
     * hidden (a swipe shows it for a moment) so that the game and its recording fill the screen.
     */
    public static void configure(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // SYSTEM_UI_FLAG_FULLSCREEN also hides the status bar; IMMERSIVE_STICKY makes swiped-in
        // bars hide again by themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
