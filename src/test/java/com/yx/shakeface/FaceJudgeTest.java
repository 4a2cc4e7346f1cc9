/*
 * Checks FaceJudge.judge at the band edges of a 600 px region: each band is 200 px, tested just
 * below and at each edge.
 */
package com.yx.shakeface;

import static org.junit.Assert.assertEquals;

import com.yx.shakeface.FaceJudge.Result;

import org.junit.Test;

public class FaceJudgeTest {

    /** The hit region (the top third of the screen) is cut in three bands; below it is worth 0. */
    @Test
    public void heightInTheRegionDecidesTheBand() {
        float[] heights = {0, 199.9f, 200, 399.9f, 400, 599.9f, 600, 1900};
        Result[] expected = {Result.PERFECT, Result.PERFECT, Result.GREET, Result.GREET, Result.OK, Result.OK, Result.MISS, Result.MISS};
        for (int i = 0; i < heights.length; i++) {
            // The message names the height, so a failure shows which case broke.
            assertEquals("y " + heights[i], expected[i], FaceJudge.judge(heights[i], 600));
        }
    }
}
