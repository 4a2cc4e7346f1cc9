/* Stand-in for ShareSDK's cn.sharesdk.framework.CustomPlatform: a platform an app adds of its own; it shares like the others. */
package cn.sharesdk.framework;

import android.content.Context;

public class CustomPlatform extends Platform {
    public CustomPlatform(Context context, String name) {
        super(context, name);
    }
}
