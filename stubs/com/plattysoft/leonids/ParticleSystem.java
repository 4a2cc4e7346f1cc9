/*
 * Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids), with the builder calls the game
 * makes. oneShot puts the given number of the drawable, as plain image views, on the activity's
 * content root at the anchor's centre; each moves with a random speed and the acceleration, turns,
 * scales by the modifiers and fades out over the end of its time to live, then is removed.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<ScaleModifier> modifiers = new ArrayList<>();
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY; // px per ms
    private float accelX, accelY; // px per ms²
    private int minRotation, maxRotation;
    private float rotationSpeed; // degrees per second
    private long fadeOut;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
        return this;
    }

    /** Acceleration in px/ms² along the angle in degrees (0 right, 90 down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int min, int max) {
        minRotation = min;
        maxRotation = max;
        return this;
    }

    public ParticleSystem setRotationSpeed(float degreesPerSecond) {
        rotationSpeed = degreesPerSecond;
        return this;
    }

    /** Fades each particle out over the last ms of its life. */
    public ParticleSystem setFadeOut(long ms) {
        fadeOut = ms;
        return this;
    }

    public ParticleSystem addModifier(ScaleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public void oneShot(View anchor, int count) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] at = new int[2];
        int[] rootAt = new int[2];
        anchor.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        float x = at[0] - rootAt[0] + anchor.getWidth() / 2f;
        float y = at[1] - rootAt[1] + anchor.getHeight() / 2f;
        for (int i = 0; i < Math.min(count, maxParticles); i++) {
            emit(root, x, y);
        }
    }

    private void emit(final ViewGroup root, final float x, final float y) {
        // Each particle here is its own ImageView added to the content root, whereas Leonids draws
        // all of its particles on one ParticleField view that it adds there.
        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableRes);
        root.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final float speedX = minSpeedX + random.nextFloat() * (maxSpeedX - minSpeedX);
        final float speedY = minSpeedY + random.nextFloat() * (maxSpeedY - minSpeedY);
        final float rotation = minRotation + random.nextFloat() * (maxRotation - minRotation);
        final float halfW = particle.getDrawable() == null ? 0 : particle.getDrawable().getIntrinsicWidth() / 2f;
        final float halfH = particle.getDrawable() == null ? 0 : particle.getDrawable().getIntrinsicHeight() / 2f;
        ValueAnimator life = ValueAnimator.ofFloat(0, timeToLive);
        life.setDuration(timeToLive);
        life.setInterpolator(new LinearInterpolator());
        life.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                particle.setTranslationX(x - halfW + speedX * t + accelX * t * t / 2);
                particle.setTranslationY(y - halfH + speedY * t + accelY * t * t / 2);
                particle.setRotation(rotation + rotationSpeed * t / 1000);
                float fadeStart = timeToLive - fadeOut;
                particle.setAlpha(t <= fadeStart ? 1 : 1 - (t - fadeStart) / fadeOut);
                for (ScaleModifier modifier : modifiers) {
                    particle.setScaleX(modifier.scaleAt((long) t));
                    particle.setScaleY(modifier.scaleAt((long) t));
                }
            }
        });
        life.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(particle);
            }
        });
        life.start();
    }
}
