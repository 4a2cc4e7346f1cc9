/*
 * Holds the content of a share plus flags for the share page. The page reads the public fields
 * directly, and toShareParams copies the content into a new ShareSDK params object on each call.
 */
package com.yx.sharelib.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/** What a share carries, and how the share page treats it. */
public class ShareOptions {
    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private String videoUrl;
    /**
     * Boxed, so an unset score stays null and is passed on as null.
     */
    private Integer score;
    /**
     * Set through BaseShareAction and read by BaseSharePage for its direct shares.
     */
    protected PlatformActionListener platformActionListener;

    /** Platform names the page leaves out (keys; values unused). */
    public HashMap<String, String> hiddenPlatforms;
    /** Platforms listed after ShareSDK's own. */
    public ArrayList<Object> customPlatforms;
    /** Share without any editing. */
    public boolean silent;
    /** The app handles the share itself. */
    public boolean customerHandled;
    /** May change the params before a share. */
    public ContentCustomizeCallback contentCustomizeCallback;

    /**
     * Called in handleSpecialShare after the params are built and before platform.share, so its
     * edits apply to that share only.
     */
    public interface ContentCustomizeCallback {
        void onShare(Platform platform, Platform.ShareParams params);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    /**
     * Package-private, so only the page code builds params; unset fields are passed through as
     * null.
     */
    Platform.ShareParams toShareParams() {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        params.setVideoUrl(videoUrl);
        params.setScore(score);
        return params;
    }
}
