/*
 * Draws a circular download indicator: a filled disc, a translucent white ring inside it, and a
 * pie wedge that grows clockwise from twelve o'clock as progress rises. setProgress stores the
 * value and redraws. show and hide toggle visibility while keeping the view's layout space.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yx.shakeface.R;
import com.yx.shakeface.util.AppUtil;

public class MusicDownLoadProcessView extends View {

    /**
     * Pixel sizes converted from dp: an 18 dp disc radius, a ring 5 dp inside it, a 2 dp stroke,
     * and a 6 dp inset for the wedge's bounds.
     */
    float radius, innerRadius, strokeWidth, padding;
    Paint bgPaint, ringPaint;
    Context context;

    //下载进度
    private float progress = 0;

    public MusicDownLoadProcessView(Context context) {
        super(context);
        initPaints(context);
    }

    public MusicDownLoadProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public MusicDownLoadProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        radius = AppUtil.dipToPx(context, 18);
        innerRadius = radius - AppUtil.dipToPx(context, 5);
        strokeWidth = AppUtil.dipToPx(context, 2);
        padding = AppUtil.dipToPx(context, 6);
        this.context = context;
        bgPaint = new Paint();
        bgPaint.setColor(context.getResources().getColor(R.color.color_music_process_bg));
        bgPaint.setAntiAlias(true);

        ringPaint = new Paint();
        // Alpha 0x66 is 102 of 255, about 40 percent opacity.
        ringPaint.setColor(Color.argb(0x66, 255, 255, 255));
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        RectF processRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawCircle(x, y, radius, bgPaint);

        // One paint draws the ring as a stroke and the wedge as a fill, so its style is set again
        // on every draw.
        ringPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, innerRadius, ringPaint);
        ringPaint.setStyle(Paint.Style.FILL);

        // useCenter true closes the arc through the centre, giving a pie slice; the wedge follows
        // the inset view bounds, not the fixed radius.
        canvas.drawArc(processRect, -90, 360 * progress, true, ringPaint);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide(){
        this.setVisibility(INVISIBLE);
    }
}
