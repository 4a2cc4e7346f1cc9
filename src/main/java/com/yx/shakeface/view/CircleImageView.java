/*
 * Image view that draws its bitmap as a centered disc through a BitmapShader, with an optional
 * stroked ring around it. Each image setter converts its input to a bitmap and calls updateShader.
 * That method rebuilds the paints and recomputes the image rect and both radii from the current
 * size, then sets a center-crop matrix so the bitmap fills the disc. A setter that runs before the
 * constructor body completes only records a pending update, which the constructor replays. Border
 * setters also rerun updateShader, except the color, which only touches the paint. The scale type
 * is fixed at center crop.
 */
package com.yx.shakeface.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yx.shakeface.R;
import com.yx.shakeface.util.AppUtil;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * View bounds inset by borderWidth on every side; the shader matrix maps the bitmap onto this
     * area.
     */
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = R.color.gray_hint;
    private int borderWidth = 0;
    private int defaultBorderWidth = 0;
    private int defaultBorderPadding = 0;
    private int noBorderWidth = 0;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Radius of the image disc: half the smaller side of imageRect, minus borderPadding.
     */
    private float circleRadius;
    /**
     * Outer edge of the border ring, derived from the full view size.
     */
    private float borderCircleRadius;
    private float borderPadding;
    private boolean showBorder;
    /**
     * initialized becomes true only at the end of the constructor. Until then updateShader sets
     * pendingUpdate instead of touching paints and sizes. Because these fields have no
     * initializers, values set during the superclass constructor survive until the constructor
     * body reads them.
     */
    private boolean initialized;
    private boolean pendingUpdate;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly because this class's own setScaleType only validates and
        // never forwards.
        super.setScaleType(defaultScaleType);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle,
                0);
        this.borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        this.borderColor = ta.getColor(R.styleable.CircleImageView_border_color, context.getResources().getColor(R.color.gray_hint));
        this.borderPadding = ta.getDimension(R.styleable.CircleImageView_border_padding, AppUtil.dipToPx(getContext(), 0f));
        this.showBorder = ta.getBoolean(R.styleable.CircleImageView_show_border, false);
        ta.recycle();

        defaultBorderWidth = AppUtil.dipToPx(context, 0.5f);
        defaultBorderPadding = AppUtil.dipToPx(context, 1.5f);
        noBorderWidth = AppUtil.dipToPx(context, 0f);

        // Replays any update requested earlier, such as one from an image set while the superclass
        // constructor ran.
        this.initialized = true;
        if (this.pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return CircleImageView.defaultScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Center crop is accepted and ignored; it is already applied in the constructor.
        if (scaleType != CircleImageView.defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable, nothing is drawn, not even the border.
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
        if (showBorder) {
            // The stroke is centered on its path, so radius R - bw/2 with width bw spans R - bw to
            // R. For a 100px square with bw = 2, R = 49, the circle has radius 48, and the ring
            // covers 47 to 49.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderCircleRadius - borderWidth / 2, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii and the shader matrix depend on view size, so they are recomputed once the real
        // size is known.
        updateShader();
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint changes; the geometry is unaffected, so a redraw suffices.
        this.borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads the drawable back after the superclass has resolved the resource id.
        this.bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable's own bitmap is reused. A ColorDrawable, or any drawable without an
     * intrinsic size, is rendered into 2×2, and any other drawable at its intrinsic size. Running
     * out of memory yields null, which leaves the previous shader in place.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap result = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                result = ((BitmapDrawable) drawable).getBitmap();

            } else {
                try {
                    if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                        result = Bitmap.createBitmap(2, 2, bitmapConfig);
                    } else {
                        result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
                    }

                    Canvas canvas = new Canvas(result);
                    // The drawable is stretched to the whole bitmap, so a ColorDrawable fills the
                    // 2×2 bitmap with its color, which the shader then scales up.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                    result = null;
                }
            }
        }

        return result;
    }

    private void updateShader() {
        if (!this.initialized) {
            this.pendingUpdate = true;
            return;
        }
        // With no bitmap, the previous shader and radii stay as they were.
        if (this.bitmap == null) {
            return;
        }

        this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        this.imagePaint.setAntiAlias(true);
        this.imagePaint.setShader(this.shader);

        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.borderColor);
        this.borderPaint.setStrokeWidth(this.borderWidth);

        this.bitmapHeight = this.bitmap.getHeight();
        this.bitmapWidth = this.bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // Example: 100×100 view, borderWidth 2, padding 3. borderCircleRadius = 98 / 2 = 49.
        // imageRect is 2..98, 96 wide. circleRadius = 48 - 3 = 45. That leaves a 2px gap inside
        // the ring at 47..49.
        borderCircleRadius = Math.min((viewRect.height() - borderWidth) / 2f, (viewRect.width() - borderWidth) / 2f);
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        circleRadius = Math.min(imageRect.height() / 2f - borderPadding, imageRect.width() / 2f - borderPadding);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // Resets to identity so earlier scales and translations do not accumulate.
        this.shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. If the bitmap is relatively wider than
        // imageRect, it is scaled to the rect's height and centered horizontally with a negative
        // dx; otherwise it is scaled to the width and centered vertically. Either way the rect is
        // fully covered.
        if (this.bitmapWidth * this.imageRect.height() > this.imageRect.width() * this.bitmapHeight) {
            scale = this.imageRect.height() / (float) this.bitmapHeight;
            dx = (this.imageRect.width() - this.bitmapWidth * scale) * 0.5f;
        } else {
            scale = this.imageRect.width() / (float) this.bitmapWidth;
            dy = (this.imageRect.height() - this.bitmapHeight * scale) * 0.5f;
        }

        this.shaderMatrix.setScale(scale, scale);
        // Example: a 200×100 bitmap in a 96×96 rect gives scale 0.96 and dx = (96 - 192) / 2 =
        // -48. The x translation is (int)(-47.5) + 2 = -45, the added borderWidth lining the
        // bitmap up with imageRect's origin.
        this.shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        this.shader.setLocalMatrix(this.shaderMatrix);
    }

    public void setShowBorder(boolean showBorder) {
        if (showBorder == this.showBorder) {
            return;
        }

        this.showBorder = showBorder;
        updateShader();
    }

    public float getBorderPadding() {
        return borderPadding;
    }

    public void setBorderPadding(float borderPadding) {
        if (borderPadding == this.borderPadding) {
            return;
        }

        this.borderPadding = borderPadding;
        updateShader();
    }

    /**
     * 设置纯圆图
     */
    public void setCircleNoBorder() {
        // Each call reruns updateShader on its own, so the geometry is rebuilt up to three times.
        setShowBorder(false);
        setBorderWidth(noBorderWidth);
        setBorderPadding(noBorderWidth);
    }

    /**
     * 设置带指定颜色边框的圆形图
     */
    public void setCircleWithBorder(int color) {
        // Width and padding are set before showing the border, so the ring appears with the
        // default geometry.
        setBorderWidth(defaultBorderWidth);
        setBorderPadding(defaultBorderPadding);
        setBorderColor(color);
        setShowBorder(true);
    }
}
