package com.yx.shakeface.util;

import static org.junit.Assert.assertEquals;

import com.megvii.facepp.sdk.a;
import com.yx.shakeface.FaceFrames;

import org.junit.Test;

public class FaceExpressionDetectorTest {

    /**
     * Held for ten frames, each face's expression gives that face's number (front camera at 90);
     * one frame is not enough (the neutral 12).
     */
    @Test
    public void eachExpressionHeldSelectsItsFace() {
        a tracker = new a();
        // The tracker returns null for every frame until a non-empty model is loaded.
        tracker.a(null, new byte[]{1});
        for (int face = 1; face <= 16; face++) {
            FaceExpressionDetector detector = new FaceExpressionDetector();
            int result = 0;
            for (int i = 0; i < 10; i++) {
                // [0] is the single face the tracker finds in each frame.
                result = detector.detectExpressions(tracker.a(FaceFrames.frame(face), FaceFrames.WIDTH, FaceFrames.HEIGHT, 2)[0], 90);
                if (i == 0) {
                    assertEquals(12, FaceExpressionDetector.lookupExpressionCode(result));
                }
            }
            assertEquals("face " + face, face, FaceExpressionDetector.lookupExpressionCode(result));
        }
    }
}
