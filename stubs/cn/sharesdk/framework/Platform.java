/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share target. share() keeps the item
 * as a JSON file in the outbox (files/share_outbox/<time>_<platform>.json) and reports complete
 * with the file's path under "path"; an item with no title, text, image, url or video reports an
 * error instead.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        try {
            if (params.isEmpty()) {
                throw new IllegalArgumentException("nothing to share");
            }
            JSONObject item = new JSONObject(params.values);
            item.put("platform", name);
            File outbox = new File(context.getFilesDir(), "share_outbox");
            outbox.mkdirs();
            File file = new File(outbox, System.currentTimeMillis() + "_" + name + ".json");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(item.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            HashMap<String, Object> result = new HashMap<>();
            result.put("path", file.getPath());
            if (listener != null) {
                // The listener is called on the caller's thread before share returns, and onCancel
                // never is, whereas ShareSDK shares in the background and calls back later.
                listener.onComplete(this, ACTION_SHARE, result);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
        }
    }

    /** What a share carries. */
    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setVideoUrl(String videoUrl) {
            values.put("videoUrl", videoUrl);
        }

        public void setScore(Integer score) {
            values.put("score", score);
        }

        boolean isEmpty() {
            for (String key : new String[]{"title", "text", "imageUrl", "url", "videoUrl"}) {
                if (!TextUtils.isEmpty((String) values.get(key))) {
                    return false;
                }
            }
            return true;
        }
    }
}
