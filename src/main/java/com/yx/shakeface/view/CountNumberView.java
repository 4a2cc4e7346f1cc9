/*
 * Shows an integer as a horizontal row of digit images, optionally counting from one value to
 * another. animateNumber runs an ObjectAnimator on the property "number", which calls setNumber on
 * every frame. setNumber truncates the value to an int, splits its text into single-character
 * strings and invalidates. onDraw maps each digit string to its preloaded bitmap and places the
 * row relative to the screen width, not the view's own width.
 */
package com.yx.shakeface.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.yx.shakeface.R;

public class CountNumberView extends View {

    private float number;
    /**
     * Twelve slots, but only indices 0 to 9 are loaded and onDraw reads no others.
     */
    private Bitmap[] digitBitmaps = new Bitmap[12];
    private String[] digits;
    private Paint digitPaint;
    private int screenWidth;
    private ObjectAnimator numberAnimator;

    public CountNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        digitPaint = new Paint();
        loadDigitBitmaps();
    }

    public CountNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        digitPaint = new Paint();
        loadDigitBitmaps();
    }

    public CountNumberView(Context context) {
        super(context);
        digitPaint = new Paint();
        loadDigitBitmaps();
    }

    private void loadDigitBitmaps() {
        digitBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_0);
        digitBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_1);
        digitBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_2);
        digitBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_3);
        digitBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_4);
        digitBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_5);
        digitBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_6);
        digitBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_7);
        digitBitmaps[8] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_8);
        digitBitmaps[9] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recording_scoring_9);
        // Screen width is read once here and is the reference width used to center the digits.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }


    public synchronized void animateNumber(float from, float to) {
        if (numberAnimator != null && numberAnimator.isRunning()) {
            // Ending a running animation jumps it to its final value, so the previous target is
            // shown briefly before the new count starts.
            numberAnimator.end();
        }
        // The animator finds setNumber and getNumber by the property name, so they must stay
        // public and keep these names.
        numberAnimator = ObjectAnimator.ofFloat(this, "number", from, to);
        numberAnimator.setDuration(1500);
        numberAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        numberAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (digits != null && digits.length > 0) {
            int len = digits.length;
            for (int i = 0; i < len; i++) {
                String digit = digits[i];
                if (!TextUtils.isEmpty(digit)) {
                    // Each element is one character of the truncated number.
                    int index = Integer.parseInt(digit);
                    if (index < 0 || index >= 10) {
                        continue;
                    }
                    Bitmap bitmap = digitBitmaps[index];
                    if (bitmap == null) {
                        continue;
                    }
                    int w = bitmap.getWidth();
                    canvas.save();
                    // The row is placed as if it held len - 1 digits starting at index 1, as when
                    // the split array begins with an empty element that the isEmpty check skips.
                    // Example: "123" giving four elements, digits 40px wide, screen 1080: x = 40 *
                    // (i - 1) + (1080 - 120) / 2, so 480, 520 and 560.
                    canvas.drawBitmap(bitmap, w * (i - 1) + (screenWidth - w * (len - 1)) / 2, 0f, digitPaint);
                    canvas.restore();
                }
            }
        }
    }

    public float getNumber() {
        return number;
    }

    public void setNumber(float number) {
        this.number = number;
        // The fraction is dropped, so 99.7 shows as 99.
        String numStr = String.valueOf((int) number);
        digits = numStr.split("");

        invalidate();
    }
}
