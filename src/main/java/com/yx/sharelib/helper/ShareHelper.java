/*
 * Copies share content into an action's options and opens its panel in one call.
 */
package com.yx.sharelib.helper;

import android.content.Context;

import com.yx.sharelib.action.BaseShareAction;

/** Fills the action's options and shows its share panel. */
public class ShareHelper {
    public static void share(Context context, BaseShareAction action, String text, String title, String imageUrl, String url) {
        action.setText(text);
        action.setTitle(title);
        action.setImageUrl(imageUrl);
        action.setUrl(url);
        action.show(context);
    }

    public static void shareWithScore(Context context, BaseShareAction action, String text, String title, String imageUrl, String url, String videoUrl, Integer score) {
        // Only this path sets video and score; a plain share leaves whatever an earlier call
        // stored on the same action.
        action.setVideoUrl(videoUrl);
        action.setScore(score);
        share(context, action, text, title, imageUrl, url);
    }
}
