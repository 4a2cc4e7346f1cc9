/*
 * Holds the game's placement and scoring rules. computePositions gives a face's starting point on
 * one of TRACK_COUNT columns at the screen's bottom edge. judge turns a face's current y into a
 * Result by which band of the hit region it is in, and a MISS means the face is checked again
 * later. fileNames lists the fixed image names expected inside every face set.
 */
package com.yx.shakeface;

/**
 * Rules of the falling faces: where a face starts, how a hit is judged, and the image files of a
 * downloaded face set.
 */
public class FaceJudge {

	public enum Result {
		PERFECT, GREET, OK,
		/** outside the hit region: worth 0, so the face is judged again on the next frame */
		MISS
	}

	/** Faces start on one of three tracks, numbered 1 to 3 from the left. */
	public static final int TRACK_COUNT = 3;

	/**
	 * Image files of a downloaded face set, for faces 1 to 16: entry j is face j + 1.
	 */
	public static final String[] fileNames = {
			"1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png", "8.png",
			"9.png", "10.png", "11.png", "12.png", "13.png", "14.png", "15.png", "16.png"};

	/**
	 * The centre x of the track's column and y at the bottom edge, from where the face rises. For
	 * example, track 1 on a 1080 px wide screen gives x 180 and track 2 gives 540.
	 */
	public static int[] computePositions(int screenWidth, int screenHeight, int track) {
		// Column centres sit at odd multiples of width / (2 * TRACK_COUNT). Track 3 at 1080 gives
		// 5 * 1080 / 6 = 900. Multiplying before dividing leaves a single integer truncation.
		int x = screenWidth * (2 * track - 1) / (2 * TRACK_COUNT);
		return new int[]{x, screenHeight};
	}

	/**
	 * The hit region is the top regionHeight pixels of the screen, in three bands: the top band is
	 * PERFECT, the middle GREET and the bottom OK. A face still below the region is a MISS. For
	 * example, with a region of 640: y 100 gives PERFECT, 300 GREET, 500 OK and 700 MISS.
	 */
	public static Result judge(float y, int regionHeight) {
		// Float division keeps the band edges exact when regionHeight isn't a multiple of 3. At
		// 640 the edges are 213.33 and 426.67, so y 213 is still PERFECT.
		if (y < regionHeight / 3f) {
			return Result.PERFECT;
		} else if (y < regionHeight * 2 / 3f) {
			return Result.GREET;
		} else if (y < regionHeight) {
			return Result.OK;
		}
		// A y equal to regionHeight already falls here.
		return Result.MISS;
	}
}
