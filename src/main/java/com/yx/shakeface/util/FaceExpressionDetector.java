/*
 * Turns a stream of per-frame face results into a bit set of held expressions and head poses. Each
 * call to detectExpressions decays eleven running scores by 0.9, adds a step to each score whose
 * per-frame test passes, and sets one result bit for every score above 0.6. A pose must therefore
 * hold for several straight frames before its bit appears, and the bit fades some frames after it
 * stops. A null frame resets all scores; state is kept between calls, so one detector should see
 * one frame sequence in order.
 */
package com.yx.shakeface.util;

import java.util.HashMap;
import java.util.Map;

public class FaceExpressionDetector {

    private int frameCounter;

    // Maps a combination of detection flags to an expression code
    public static final Map<Integer, Integer> expressionCodeMap = new HashMap<Integer, Integer>() {
        {

            put(260, 1);
            put(1092, 1);
            put(132, 2);
            put(580, 2);
            put(6, 3);
            put(1030, 3);
            put(70, 3);
            put(5, 4);
            put(517, 4);
            put(69, 4);

            put(32, 5);
            put(64, 6);
            put(4, 7);
            put(68, 7);
            put(1028, 8);
            put(1092, 8);
            put(516, 9);
            put(580, 9);
            put(16, 10);
            put(80, 10);
            put(8, 11);
            put(72, 11);

            put(256, 13);
            put(128, 14);
            put(2, 15);
            put(1, 16);
        }
    };


    /**
     * Running scores stay between 0 and ten times their step: repeated +0.1 steps approach 1.0 and
     * +0.15 steps approach 1.5.
     */
    private float browFrownScore;
    private float eyeSquintScore;
    private float mouthOpenScore;
    private float headTurnLeftScore;
    private float headTurnRightScore;
    private float headTiltUpScore;
    private float headTiltDownScore;
    private float headLowerScore;
    private float headRaiseScore;
    private float browRaiseLeftScore;
    private float browRaiseRightScore;
    private ExpressionListener listener = null;

    public FaceExpressionDetector() {
        resetScores();
    }

    /**
     * Sets every score to zero so the next frame starts with no history; the constructor runs it
     * too.
     */
    private void resetScores() {
        frameCounter = 0;
        this.browFrownScore = 0f;
        this.eyeSquintScore = 0f;
        this.mouthOpenScore = 0f;
        this.headTurnLeftScore = 0f;
        this.headTurnRightScore = 0f;
        this.headTiltUpScore = 0f;
        this.headTiltDownScore = 0f;
        this.headLowerScore = 0f;
        this.headRaiseScore = 0f;
        this.browRaiseLeftScore = 0f;
        this.browRaiseRightScore = 0f;
    }

    public int detectExpressions(com.megvii.facepp.sdk.a.b faceppResult, int rotation) {
        int result = 0;

        if (faceppResult == null) {
            resetScores();
        } else {

            float score;
            float faceWidth;
            float faceHeight;
            float y1;
            float y2;

            float browWidth;
            float browMiddleY;
            float browLeftY;
            float browRightY;

            float browMiddleRightYStandard;

            // Values d, e and f are tested below under the names headYaw, headPitch and headRoll.
            float headYaw = faceppResult.d;
            float headPitch = faceppResult.e;
            float headRoll = faceppResult.f;

            // Ratio of a vertical spread (three y values minus three others) to the distance
            // between two x values of h. If those x values are equal, the float division gives
            // Infinity or NaN, and neither passes the test.
            faceWidth = Math.abs(faceppResult.h[1].x - faceppResult.h[2].x);
            faceHeight = Math.abs(faceppResult.h[5].y + faceppResult.h[3].y + faceppResult.h[7].y
                    - (faceppResult.h[6].y + faceppResult.h[4].y + faceppResult.h[8].y));
            score = faceHeight / faceWidth;
            // From zero, +0.15 each frame gives 0.15, 0.285, 0.407, 0.516 and then 0.614, so the
            // bit sets on the fifth straight frame.
            browFrownScore = browFrownScore * 0.9f;
            if (score < 0.25f) {
                browFrownScore += 0.15f;
            }

            browWidth = Math.abs(faceppResult.h[10].x - faceppResult.h[11].x);
            faceHeight = Math.abs(faceppResult.h[14].y + faceppResult.h[12].y + faceppResult.h[16].y
                    - (faceppResult.h[15].y + faceppResult.h[13].y + faceppResult.h[17].y));
            score = faceHeight / browWidth;
            eyeSquintScore = eyeSquintScore * 0.9f;
            if (score < 0.25f) {
                eyeSquintScore += 0.15f;
            }

            browWidth = Math.abs(faceppResult.h[44].x - faceppResult.h[45].x);
            faceHeight = Math.abs(faceppResult.h[52].y + faceppResult.h[47].y + faceppResult.h[53].y
                    - (faceppResult.h[56].y + faceppResult.h[54].y + faceppResult.h[57].y));
            // Here the test is reversed: a ratio above 0.2 adds 0.1. From zero it takes nine
            // straight frames (1 - 0.9^9 = 0.613) to pass 0.6.
            score = faceHeight / browWidth;
            mouthOpenScore = mouthOpenScore * 0.9f;
            if (score > 0.2f) {
                mouthOpenScore += 0.1f;
            }

            headTurnLeftScore = headTurnLeftScore * 0.9f;
            headTurnRightScore = headTurnRightScore * 0.9f;
            // Yaw above 0.15 adds to the right score and below -0.2 to the left; values in between
            // add to neither.
            if (headYaw > 0.15f) {
                headTurnRightScore += 0.1f;
            } else if (headYaw < -0.2) {
                headTurnLeftScore += 0.1f;
            }

            headTiltUpScore = headTiltUpScore * 0.9f;
            headTiltDownScore = headTiltDownScore * 0.9f;
            // Pitch above 0.2 adds to tilt down and below -0.2 to tilt up; values in between add
            // to neither.
            if (headPitch > 0.2f) {
                headTiltDownScore += 0.1f;
            } else if (headPitch < -0.2f) {
                headTiltUpScore += 0.1f;
            }

            // Roll is folded so one band serves both cases: with rotation 90 its magnitude is
            // used, and otherwise π minus it. E.g. roll -1.5 gives 1.5 at rotation 90 and about
            // 1.64 otherwise.
            if (rotation == 90) {
                headRoll = Math.abs(headRoll);
            } else {
                headRoll = (float) Math.PI - Math.abs(headRoll);
            }

            headLowerScore = headLowerScore * 0.9f;
            headRaiseScore = headRaiseScore * 0.9f;
            // Folded roll below 1.35 feeds the raise score and above 1.75 the lower score; 1.35 to
            // 1.75 adds to neither.
            if (headRoll < 1.35f) {
                headRaiseScore += 0.1f;
            } else if (headRoll > 1.75f) {
                headLowerScore += 0.1f;
            }

            // Each brow value is a sum of two y coordinates, and the differences are divided by an
            // x distance, so y1 and y2 are ratios that stay the same when all coordinates are
            // scaled alike.
            browMiddleY = faceppResult.h[44].y + faceppResult.h[45].y;
            browLeftY = faceppResult.h[48].y + faceppResult.h[49].y;
            browRightY = faceppResult.h[59].y + faceppResult.h[60].y;
            browMiddleRightYStandard = Math.abs(faceppResult.h[44].x - faceppResult.h[45].x);
            y1 = Math.abs(browLeftY - browMiddleY) / browMiddleRightYStandard;
            y2 = Math.abs(browRightY - browMiddleY) / browMiddleRightYStandard;
            browRaiseRightScore = (float) (browRaiseRightScore * 0.9);
            browRaiseLeftScore = (float) (browRaiseLeftScore * 0.9);
            // Brow raises are only counted while yaw, pitch and folded roll all lie inside their
            // neutral bands; this roll band (1.35 to 1.65) is narrower than the one used for raise
            // and lower.
            if ((-0.2f < headYaw && headYaw < 0.15) && (-0.2f < headPitch && headPitch < 0.2f)
                    && 1.35f < headRoll && headRoll < 1.65f) {
                if (y1 > 0.2f && y2 < 0.3f) {
                    browRaiseRightScore += 0.1f;
                } else if (y1 < 0.2f && y2 > 0.2f) {
                    browRaiseLeftScore += 0.1f;
                }
            }

            // Each score above the threshold sets its own bit in the result
            if (browFrownScore > 0.6f) {
                // A plain assignment acts as an OR here because result starts at 0. E.g. mouth
                // open and turn right both above 0.6 give 0x04 | 0x20 = 36.
                result = 0x01;
            }
            if (eyeSquintScore > 0.6f) {
                result |= 0x02;
            }
            if (mouthOpenScore > 0.6f) {
                result |= 0x04;
            }
            if (browRaiseRightScore > 0.6f) {
                result |= 0x08;
            }
            if (browRaiseLeftScore > 0.6f) {
                result |= 0x10;
            }
            if (headTurnRightScore > 0.6f) {
                result |= 0x20;
            }
            if (headTurnLeftScore > 0.6f) {
                result |= 0x40;
            }
            if (headTiltUpScore > 0.6f) {
                result |= 0x80;
            }
            if (headTiltDownScore > 0.6f) {
                result |= 0x100;
            }
            if (headLowerScore > 0.6f) {
                result |= 0x200;
            }
            if (headRaiseScore > 0.6f) {
                result |= 0x400;
            }

            if (listener != null) {
                // Gets the same value that is returned, and only for non-null frames.
                listener.onExpressionDetected(result);
            }
        }
        return result;
    }

    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }

    public static int lookupExpressionCode(int flags) {
        Integer code = expressionCodeMap.get(flags);
        // Any combination that is not a key, including 0 when no score passes, gives 12; e.g. 32
        // gives 5.
        if (code == null) {
            return 12;
        }
        return code;
    }

    public interface ExpressionListener {
        void onExpressionDetected(int result);
    }
}
