/*
 * Cross-fades three stacked images, inflated from a layout, showing one at a time. startAnim posts
 * fadeStep, which fades the chosen image to full alpha and the other two to zero. fadeStep then
 * reposts itself every FADE_MS until stopAnim removes it.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yx.shakeface.R;

public class MusicBgAnimView extends FrameLayout {

    private Context context;
    private ImageView fadeImage1, fadeImage2, fadeImage3;

    private boolean animating = false;

    /**
     * Counts steps, and modulo 3 picks the visible image: 0 shows image 1, 4 shows image 2.
     */
    private int frameCount = 0;

    private static final int FADE_MS = 1000;

    public MusicBgAnimView(Context context) {
        this(context, null);
    }

    public MusicBgAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicBgAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_music_bg_anim, null);
        addView(rootView);

        fadeImage1 = rootView.findViewById(R.id.iv_fade_anim1);
        fadeImage2 = rootView.findViewById(R.id.iv_fade_anim2);
        fadeImage3 = rootView.findViewById(R.id.iv_fade_anim3);
    }

    /**
     * Every second the next of the three images fades in and the others fade out, until stopAnim.
     * A call while already animating changes nothing.
     */
    public void startAnim() {
        if (!animating) {
            animating = true;
            post(fadeStep);
        }
    }

    public void stopAnim() {
        animating = false;
        // Removing the callback stops the chain, but fades already started still run to their end.
        removeCallbacks(fadeStep);
    }

    private final Runnable fadeStep = new Runnable() {
        @Override
        public void run() {
            ImageView[] images = {fadeImage1, fadeImage2, fadeImage3};
            for (int i = 0; i < images.length; i++) {
                // Each fade lasts as long as the repost delay, so one fade ends as the next
                // begins.
                images[i].animate().alpha(i == frameCount % images.length ? 1f : 0f).setDuration(FADE_MS);
            }
            frameCount++;
            postDelayed(this, FADE_MS);
        }
    };
}
