/*
 * Shows a cover image on a layout that spins continuously around its centre, and also acts as a
 * trigger for build info. Taps on the cover are counted. Every eleventh tap shows a toast with the
 * version name, version code and channel and writes the same text to the file log. startAnim and
 * stopAnim start and clear the rotation on the layout.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yx.analytics.ChannelUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.util.AppUtil;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.ToastUtil;

public class MusicRotateAnimView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private RotateAnimation rotateAnimation;
    private RelativeLayout rotateLayout;
    private ImageView coverImage;

    private boolean flag = false;

    private int clickCount = 0;

    public MusicRotateAnimView(Context context) {
        this(context, null);
    }

    public MusicRotateAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicRotateAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the root's own layout params are dropped and addView gives
        // it FrameLayout defaults.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_music_rotate_anim, null);
        addView(rootView);
        // Must run before setAnimation below, which attaches this instance to the layout.
        initAnimation();

        rotateLayout = rootView.findViewById(R.id.rl_rotate);
        rotateLayout.setAnimation(rotateAnimation);

        coverImage = rootView.findViewById(R.id.iv_cover);
        coverImage.setOnClickListener(this);
    }

    private void initAnimation() {
        // The layout rotates about its own centre.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Repeats forever, with 10000 ms per full turn.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(10000);
        // The linear interpolator keeps the speed constant at 36 degrees per second, with no
        // slowdown where one turn joins the next.
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Turns the disc from the start, one turn every 10 s.
     */
    public void startAnim() {
        rotateLayout.startAnimation(rotateAnimation);
    }

    public void stopAnim() {
        // Clearing the animation returns the layout to its unrotated position.
        rotateLayout.clearAnimation();
    }

    /**
     * Shows this drawable on the disc; 0 leaves it empty.
     */
    public void setRotateRes(int resId) {
        coverImage.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Only the cover has this listener, so no other id arrives here.
        switch (v.getId()) {
            case R.id.iv_cover:
                showVersionInfo();
                break;
        }
    }

    // shows version and channel info after repeated taps on the cover
    private void showVersionInfo() {
        // Taps 1 to 10 raise clickCount to 10; the 11th tap sees 10, shows and logs the text, and
        // resets the count so the cycle repeats.
        if (clickCount == 10) {
            String versionInfo = "版本:" + AppUtil.getVersionName(context) + ":" + AppUtil.getVersionCode(context) + "，渠道号:" + ChannelUtil.getChannel(context);
            ToastUtil.showToast(versionInfo, 3000);
            FileLogger.writeCommonLog(versionInfo);
            clickCount = 0;
        } else {
            clickCount++;
        }
    }

}
