/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: the five platforms the share panel lists,
 * in its order (weibo, qzone, wechat, wechat moments, qq), each sharing into the local outbox
 * (see Platform). initSDK gives it the context whose files dir holds the outbox.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    public static Platform[] getPlatformList() {
        String[] names = {"SinaWeibo", "QZone", "Wechat", "WechatMoments", "QQ"};
        Platform[] platforms = new Platform[names.length];
        for (int i = 0; i < names.length; i++) {
            platforms[i] = new Platform(context, names[i]);
        }
        return platforms;
    }

    /** Logs a share page event (2: closed without a share, 3: a share started). */
    public static void logDemoEvent(int event, Platform platform) {
        Log.i("ShareSDK", "event " + event + (platform == null ? "" : " " + platform.getName()));
    }
}
