/*
 * GL surface view that ignores the parent's measure specs. It always takes the screen width and a
 * height of four thirds of that width.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CustomGLSurfaceView extends GLSurfaceView {

    private int surfaceWidth;
    private int surfaceHeight;

    public CustomGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public CustomGLSurfaceView(Context context) {
        super(context);
        initSize();
    }

    private void initSize() {
        surfaceWidth = getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps integer precision: a 1080px width gives 1440.
        surfaceHeight = surfaceWidth*4/3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(surfaceWidth,surfaceHeight);
    }
}
