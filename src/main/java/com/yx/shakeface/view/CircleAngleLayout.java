/*
 * Relative layout that cuts shapes out of its own rendering. Its children are drawn into an
 * offscreen layer. Shapes are then painted over them with a DST_OUT paint, which erases those
 * pixels, and the layer is composited back. The type selects the shapes: type 0 rounds the two top
 * corners, type 1 cuts two bottom notches joined by a strip, type 2 rounds all four corners, and
 * any other value cuts nothing. The radius sets the size of every shape. Both setters only
 * invalidate, so the next draw uses the new values.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.yx.shakeface.R;

public class CircleAngleLayout extends RelativeLayout {

    private int type;//0：上方两个圆角；1：底部两个凹角加底边；2：四个圆角
    private float radius;//圆角或凹角的半径
    /**
     * Only this paint's alpha matters: DST_OUT keeps the destination scaled by one minus the
     * source alpha, so a fully opaque fill erases completely and the white color never shows.
     */
    private Paint cornerPaint;
    /**
     * With no transfer mode, restoring the layer composites it normally onto the underlying
     * canvas.
     */
    private Paint clearPaint;


    public CircleAngleLayout(Context context) {
        this(context, null);
    }

    public CircleAngleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attributes, radius stays 0 and nothing is cut.
     */
    public CircleAngleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleAngleLayout);
            radius = ta.getDimension(R.styleable.CircleAngleLayout_angleRadius, 0);
            type = ta.getInt(R.styleable.CircleAngleLayout_angleType, 0);
            ta.recycle();
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clearPaint = new Paint();
        clearPaint.setXfermode(null);
    }


    /**
     * 设置形状类型
     *
     * @param type 0：上方两个圆角；1：底部两个凹角加底边；2：四个圆角
     */
    public void setType(int type) {
        this.type = type;
        // Size does not change, so a redraw is enough and no layout pass is requested.
        invalidate();
    }

    /**
     * 设置圆角或凹角的大小
     *
     * @param radius 半径
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        /**
         * 这里canvas.saveLayer一定要与 canvas.restore() 配合使用。
         * 子View绘制后，用 PorterDuff.Mode.DST_OUT 的画笔绘制的图形会被抠掉。
         */
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clearPaint, Canvas
                .ALL_SAVE_FLAG);
        // Children must be drawn into the layer first; shapes drawn before them would have nothing
        // to erase and would be painted over.
        super.dispatchDraw(canvas);

        // An unknown type still saves and restores the layer, so children appear uncut.
        if (type == 0) {
            drawTopLeftCorner(canvas);
            drawTopRightCorner(canvas);

        } else if (type == 1) {
            drawBottomLeftNotch(canvas);
            drawBottomStrip(canvas);
            drawBottomRightNotch(canvas);

        } else if (type == 2) {
            drawTopLeftCorner(canvas);
            drawTopRightCorner(canvas);
            drawBottomLeftCorner(canvas);
            drawBottomRightCorner(canvas);
        }

        // Restoring the layer keeps the erasure confined to this view's own pixels rather than
        // whatever is drawn beneath it.
        canvas.restore();
    }

    /**
     * Draw the top left corner
     *
     * @param canvas Canvas
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (radius > 0) {
            Path path = new Path();
            path.moveTo(0, radius);
            path.lineTo(0, 0);
            path.lineTo(radius, 0);
            // The oval is the circle centered at (r, r). Starting at -90 degrees (its top, (r, 0))
            // and sweeping -90 ends at (0, r). The closed path is therefore the corner square
            // minus the quarter disc. With r = 20, the area outside the arc from (20, 0) to (0,
            // 20) is erased.
            path.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    /**
     * Draw the top right corner
     *
     * @param canvas Canvas
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (radius > 0) {
            int width = getWidth();

            Path path = new Path();
            path.moveTo(width - radius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, radius);
            // Circle centered at (width - r, r), traced from angle 0 at (width, r) back to -90 at
            // (width - r, 0), leaving the outer corner piece to erase.
            path.arcTo(new RectF(width - radius * 2, 0, width, radius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    /**
     * Draw the bottom left corner
     *
     * @param canvas Canvas
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (radius > 0) {
            int height = getHeight();

            Path path = new Path();
            path.moveTo(0, height - radius);
            path.lineTo(0, height);
            path.lineTo(radius, height);
            // Circle centered at (r, height - r), from 90 degrees at (r, height) to 180 at (0,
            // height - r).
            path.arcTo(new RectF(0, height - radius * 2, radius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    /**
     * Draw the bottom right corner
     *
     * @param canvas Canvas
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (radius > 0) {
            int height = getHeight();
            int width = getWidth();

            Path path = new Path();
            path.moveTo(width - radius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - radius);
            // Circle centered at (width - r, height - r), from 0 degrees at (width, height - r) to
            // 90 at (width - r, height).
            path.arcTo(new RectF(width - radius * 2, height - radius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    /**
     * Draw the bottom left notch
     *
     * @param canvas Canvas
     */
    private void drawBottomLeftNotch(Canvas canvas) {
        if (radius > 0) {
            int height = getHeight();

            Path path = new Path();
            path.moveTo(0, height);
            path.lineTo(radius, height);
            path.lineTo(radius, height - radius);
            // The oval spans past the bottom edge, so its circle is centered at (r, height) on the
            // edge itself. The arc runs from (r, height - r) to (0, height), and the erased region
            // is a full quarter disc. Combined with the strip, the bottom r pixels are removed
            // except a concave sliver tapering down to each bottom corner.
            path.arcTo(new RectF(0, height - radius, radius * 2, height + radius), -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    /**
     * Draw the bottom strip
     * @param canvas Canvas
     */
    private void drawBottomStrip(Canvas canvas) {
        if (radius > 0) {
            int height = getHeight();
            int width = getWidth();

            // Erases the band of height r between the two notch centers, from x = r to width - r.
            canvas.drawRect(new RectF(radius, height - radius, width - radius, height), cornerPaint);
        }
    }

    /**
     * Draw the bottom right notch
     *
     * @param canvas Canvas
     */
    private void drawBottomRightNotch(Canvas canvas) {
        if (radius > 0) {
            int width = getWidth();
            int height = getHeight();

            Path path = new Path();
            path.moveTo(width, height);
            path.lineTo(width - radius, height);
            path.lineTo(width - radius, height - radius);
            // Circle centered at (width - r, height), from -90 degrees at (width - r, height - r)
            // sweeping +90 to (width, height), mirroring the left notch.
            path.arcTo(new RectF(width - 2 * radius, height - radius, width, height + radius), -90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }
}
