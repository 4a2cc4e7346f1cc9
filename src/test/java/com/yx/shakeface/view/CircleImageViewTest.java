/*
 * Checks CircleImageView by its pixels: for each assertion, drawn() lays the view out at exactly
 * 100×100 and paints it onto a fresh bitmap, and native graphics make that painting really
 * rasterise.
 */
package com.yx.shakeface.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    /** Made in code, the view draws its image as a disc: inside the circle, not in the corners; a sizeless shape fills it. */
    @Test
    public void viewMadeInCodeDrawsItsImageAsADisc() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CircleImageView view = new CircleImageView(activity);
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        // (50,50) is the centre, and (2,2) lies about 68 px from it (the square root of 48² +
        // 48²), outside the radius of 50.
        assertEquals(Color.RED, drawn(view).getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, drawn(view).getPixel(2, 2));

        // Without setSize, a GradientDrawable reports -1 as its intrinsic width and height.
        GradientDrawable shape = new GradientDrawable(); // a shape without a size
        shape.setColor(Color.BLUE);
        view.setImageDrawable(shape);
        assertEquals(Color.BLUE, drawn(view).getPixel(50, 50));
    }

    private static Bitmap drawn(View view) {
        // EXACTLY specs force 100×100 whatever the image's own size, and layout then gives the
        // view those bounds before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view leaves unpainted
        // reads as Color.TRANSPARENT.
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }
}
