/*
 * Links a share page object to the activity that displays it. show parks the page in a static slot
 * and starts SharePageActivity, which picks it up, gives it the activity and forwards onCreate and
 * onPause. Subclasses read the options through the protected getters and use handleSpecialShare to
 * send a share without the page's editing.
 */
package com.yx.sharelib.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A share page over the options; show() runs it in a SharePageActivity of its own, which calls
 * onCreate and onPause. finish() asks onFinish first: true holds the close (a subclass then calls
 * finish() again when it is done), false closes the activity.
 */
public abstract class BaseSharePage {
    /**
     * Holds one page only; a second show before the activity starts replaces the first.
     */
    static BaseSharePage showing;

    protected final ShareOptions options;
    /**
     * Null until SharePageActivity's onCreate sets it, so finish and findViewById need the page to
     * be running.
     */
    protected Activity activity;

    public BaseSharePage(ShareOptions options) {
        this.options = options;
    }

    public void show(Context context) {
        showing = this;
        context.startActivity(new Intent(context, SharePageActivity.class));
    }

    public abstract void onCreate();

    public void onPause() {
    }

    public boolean onFinish() {
        return false;
    }

    public final void finish() {
        if (!onFinish()) {
            activity.finish();
        }
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    protected HashMap<String, String> getHiddenPlatforms() {
        return options.hiddenPlatforms;
    }

    protected ArrayList<Object> getCustomPlatforms() {
        return options.customPlatforms;
    }

    protected boolean isCustomerHandled() {
        return options.customerHandled;
    }

    protected boolean isSilent(Platform platform) {
        return options.silent;
    }

    protected ShareOptions.ContentCustomizeCallback getContentCustomizeCallback() {
        return options.contentCustomizeCallback;
    }

    protected Platform.ShareParams buildShareParams(Platform platform) {
        // Each call builds fresh params from the options, so a callback's changes don't carry over
        // to the next share.
        return options.toShareParams();
    }

    /** Customer-handled, custom-platform and silent shares: the params go to the platform as they are. */
    protected void handleSpecialShare(Platform platform) {
        Platform.ShareParams params = buildShareParams(platform);
        if (getContentCustomizeCallback() != null) {
            getContentCustomizeCallback().onShare(platform, params);
        }
        platform.setPlatformActionListener(options.platformActionListener);
        platform.share(params);
    }
}
