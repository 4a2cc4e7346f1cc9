/*
 * Puts images into ImageViews from three sources: resources set at once, resources shrunk on the
 * caller's thread, and URLs downloaded on a two-thread pool and handed back to the main thread.
 * The requests map records the URL each view asked for last. Every load or resource call rewrites
 * or clears that entry, and a finished download is shown only if its URL still matches. The map is
 * weak-keyed, so a view that is gone drops out of it.
 */
package com.yx.shakeface.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows network and resource images in ImageViews (called on the main thread). Network images
 * are fetched off the main thread; a view shows only the image it asked for last. The blurred
 * form is the image shrunk eightfold, which the view scales back up soft. Image paths are joined
 * to the base that the system property shakeface.image.base sets (default https://api.example/).
 */
public class ImageLoader {
    /**
     * Two workers, so at most two downloads run at once; later ones queue in submission order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Touched only by the public calls and by the runnable posted to the UI thread, never by a
     * pool thread.
     */
    private static final Map<ImageView, String> requests = new WeakHashMap<>();

    /** A URL for an image path; a full URL stays as it is. The image type is not used. */
    public static String buildImageUrl(int type, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = System.getProperty("shakeface.image.base", "https://api.example/");
        // Drops one slash when both sides have one, e.g. a base ending in / with path /img/a.png
        // gives the base followed by img/a.png.
        return base + (base.endsWith("/") && path.startsWith("/") ? path.substring(1) : path);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url, false);
    }

    public static void loadWithPlaceholder(Context context, ImageView view, String url, int placeholderResId) {
        view.setImageResource(placeholderResId);
        load(view, url, false);
    }

    public static void loadResource(int resId, ImageView view) {
        loadResource(view, resId);
    }

    public static void loadResource(ImageView view, int resId) {
        // Clearing the entry makes any download still running for this view fail the URL check, so
        // it can't replace the resource.
        requests.remove(view);
        view.setImageResource(resId);
    }

    public static void loadAndBlurUrl(String url, ImageView view) {
        load(view, url, true);
    }

    public static void loadBlurred(ImageView view, String url) {
        load(view, url, true);
    }

    public static void loadBlurred(ImageView view, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId);
        // A resource that can't be decoded to a bitmap is shown as it is, unblurred.
        if (bitmap == null) {
            loadResource(view, resId);
            return;
        }
        requests.remove(view);
        view.setImageBitmap(blur(bitmap));
    }

    private static Bitmap blur(Bitmap bitmap) {
        // e.g. 800×600 becomes 100×75; the floor of 1 keeps tiny images such as 5×3 valid at 1×1,
        // and filtering smooths the shrink.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
    }

    private static void load(final ImageView view, String path, final boolean blurred) {
        final String url = buildImageUrl(0, path);
        // Recorded before the empty check, so an empty path still cancels an earlier pending image
        // for this view.
        requests.put(view, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream in = new URL(url).openStream()) {
                    decoded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    FileLogger.logDebug("ImageLoader", "load failed: " + url + " " + e.getMessage());
                }
                if (decoded == null) {
                    // A failed or undecodable download leaves the view as it was, e.g. showing its
                    // placeholder.
                    return;
                }
                // Shrinking runs on the worker, leaving only setImageBitmap for the main thread.
                final Bitmap bitmap = blurred ? blur(decoded) : decoded;
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(requests.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
