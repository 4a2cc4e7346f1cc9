/*
 * Turns the share options into an action: show starts ShareSDK and opens the subclass's panel,
 * while share sends given params straight to one platform.
 */
package com.yx.sharelib.action;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.yx.sharelib.onekeyshare.BaseSharePage;
import com.yx.sharelib.onekeyshare.ShareOptions;

/** Share options that also perform the share: show() opens the panel that createPanel builds. */
public abstract class BaseShareAction extends ShareOptions {
    protected Context context;

    protected abstract BaseSharePage createPanel();

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public void show(Context context) {
        this.context = context;
        ShareSDK.initSDK(context);
        createPanel().show(context);
    }

    public void share(Activity activity, Platform platform, Platform.ShareParams params) {
        // The listener is attached per share, so platform results go to whatever
        // setPlatformActionListener stored last.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(params);
    }
}
