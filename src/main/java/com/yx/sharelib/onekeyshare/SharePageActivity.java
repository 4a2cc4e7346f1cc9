/*
 * Hosts a share page: onCreate takes the page parked by BaseSharePage.show, binds itself to it and
 * lets it build, and onPause is forwarded.
 */
package com.yx.sharelib.onekeyshare;

import android.app.Activity;
import android.os.Bundle;

/** Runs the share page last shown by BaseSharePage.show. */
public class SharePageActivity extends Activity {
    private BaseSharePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = BaseSharePage.showing;
        page.activity = this;
        page.onCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        page.onPause();
    }
}
