/*
 * Lets callers still build the helper and call init; the constructor ignores its context and init
 * does nothing.
 */
package com.yx.shakeface.music;

import android.content.Context;

/**
 * Set-up hook of the older music picker screen. This version's MusicListManager and
 * MusicPlayerManager load the bundled songs and the player on first use, so init has nothing left
 * to prepare.
 */
public class MusicHelper {

    public MusicHelper(Context context) {
    }

    public void init() {
    }
}
