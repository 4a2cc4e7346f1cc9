/*
 * Runs a countdown on one ImageView. For each count it swaps the background to the matching
 * picture, plays a sound effect and runs a one-second overshoot scale-up. It then decrements the
 * count and restarts itself until the count drops below zero. startCountDown is both the entry
 * point and the recursive step, reached again from the AnimatorSet end listener, and count is the
 * state both read and change. The sounds come from MusicPlayerManager, which must already have
 * loaded the go, count_down and ready clips.
 */
package com.yx.shakeface.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.yx.shakeface.R;

import java.util.ArrayList;
import java.util.List;

public class CountDownAnimManager {

    /**
     * wrap gives null for a null view, so startCountDown needs a real ImageView to have been
     * passed to the constructor.
     */
    private static class AnimTarget {
        ImageView view;

        static AnimTarget wrap(ImageView view) {
            if (view == null) {
                return null;
            }

            AnimTarget t = new AnimTarget();
            t.view = view;
            return t;
        }
    }

    public interface CountDownListener {

        /**
         * Indicates the current stage of this animation. the stage could be denoted as the seconds of
         * countdown.
         */
        public void onCountChanged(int count);
    }

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet animatorSet;

    private CountDownListener listener;

    /**
     * Counts down in place, from the constructor's value to -1.
     */
    private int count;
    private Context context;

    private AnimTarget target;

    public CountDownAnimManager(Context context, ImageView view, int countDown, CountDownListener listener) {
        this.listener = listener;
        this.count = countDown;
        this.context = context;

        target = AnimTarget.wrap(view);
    }

    /**
     * Called once per stage, so each stage gets new animators and a new AnimatorSet; both axes
     * scale from 80% to full size.
     */
    private void setupAnimators(AnimTarget target) {
        // scale the item from small to large.
        scaleXAnimator = ObjectAnimator.ofFloat(target.view, "scaleX", 0.8F, 1.0F);
        scaleYAnimator = ObjectAnimator.ofFloat(target.view, "scaleY", 0.8F, 1.0F);
        // how to change the view delta by the normalized animation time.
        scaleXAnimator.setInterpolator(new OvershootInterpolator());
        scaleYAnimator.setInterpolator(new OvershootInterpolator());

        // a single step lasts for 1000 ms.
        scaleXAnimator.setDuration(1000);
        scaleYAnimator.setDuration(1000);
    }

    public void startCountDown() {
        Log.d("CountDownAnimManager", "startCountDownAnimation mCount is " + count);
        // Counts 3, 2, 1 and 0 have a picture and sound. Any other count keeps the current
        // background and plays nothing, but the scale animation and decrement still run.
        switch (count) {
            case 0:
                target.view.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.pic_recording_go));
                MusicPlayerManager.getInstance().playSoundEffect(R.raw.go);
                break;
            case 1:
                target.view.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.pic_recording_ready_1));
                MusicPlayerManager.getInstance().playSoundEffect(R.raw.count_down);
                break;
            case 2:
                target.view.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.pic_recording_ready_2));
                MusicPlayerManager.getInstance().playSoundEffect(R.raw.count_down);
                break;
            case 3:
                target.view.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.pic_recording_ready_3));
                MusicPlayerManager.getInstance().playSoundEffect(R.raw.ready);
                break;
            default:
                break;
        }

        // setup effects.
        setupAnimators(target);

        List<Animator> animators = new ArrayList<Animator>(2);

        animatorSet = new AnimatorSet();
        animators.add(scaleXAnimator);
        animators.add(scaleYAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Example starting at 3: the stages show 3, 2, 1, then go. After the go stage,
                // count becomes -1 and no further stage starts.
                count--;
                if (count != -1) {
                    // The next stage starts before the listener hears the new count, so
                    // onCountChanged(2) arrives while stage 2 is already animating; the last call
                    // reports -1.
                    startCountDown();
                }
                if (listener != null) {
                    listener.onCountChanged(count);
                }
            }
        });

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Clearing the listener stops only the callbacks; stages already chained keep animating and
     * playing sounds until the count runs out.
     */
    public void detachListener() {
        listener = null;
    }
}
