/*
 * Stand-in for the Face++ face tracking SDK (com.megvii.facepp.sdk, obfuscated names as the game
 * calls them): a(context, model) loads, a() / a(config) read and write the config, a(frame, w, h,
 * format) finds faces in an NV21 frame, b() releases.
 *
 * It reads the frame as it comes (no rotation). A face is the bright region (luma >= 128) on a
 * dark background; dark pixels enclosed by it are its marks: those in its upper half are the eyes,
 * those in its lower half the mouth. The landmarks h (81 points) are fitted to the region and its
 * marks:
 *   h1, h2        the region's left and right edge (face width W)
 *   h3 h5 h7      the region's top; h4 h6 h8 the eyes' top      (eyes close to the top: frown)
 *   h10, h11      the eyes' outer ends; h12 h14 h16 the eyes' top, h13 h15 h17 their bottom
 *                 (eye height small against their span: squint; no eye marks: closed eyes)
 *   h44, h45      the mouth's ends at the height of the mouth's top in its middle column
 *   h47 h52 h53   the top, h54 h56 h57 the bottom of the mouth in its middle column (open mouth)
 *   h48, h49      the first mark row at the mouth's left end; h59, h60 at its right end
 *                 (one end raised above the middle line: the detector's brow raise)
 *   the rest      the region's centre
 * Yaw is the region centre's horizontal offset from the frame centre over half the frame width,
 * pitch the vertical one over half the height (positive: right, down). Roll is pi/2 (level) plus
 * the tilt of the line through the centroids of the eye marks left and right of the centre.
 *
 * Frames for FaceExpressionDetector's codes (a region W wide, about 1.2 W tall, its eyes two dark
 * blocks ~W/10 tall in its upper half, mouth a dark 1-px line >= 20 px wide in its lower half):
 * that alone is neutral (12); eyes starting < W/12 below the top: frown (16); eyes 1 px tall or
 * none: squint (15); mouth block taller than 1/15 of its width: open (7), with frown 4, with
 * squint 3, with the region > 20 % of the half height above / below the frame centre 2 / 1,
 * with the eye line tilted > ~0.25 rad either way 8 or 9 (which way depends on the rotation
 * passed to the detector); region alone above / below: 14 / 13; right by > 15 % / left by > 20 %
 * of the half width: 5 / 6; the closed mouth's left / right end raised > 1/10 of its width (a
 * 1-px column above the end), region centred: 11 / 10.
 */
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.PointF;

public class a {
    /** A face found in a frame. */
    public static class b {
        public float d; // yaw
        public float e; // pitch
        public float f; // roll
        public PointF[] h; // landmarks
    }

    /** Tracking settings. */
    public static class c {
        public int a; // minimum face size
        public int b; // rotation
        public int c; // detection interval
        public int d; // detection mode
        public int e; // region of interest: left
        public int f; // top
        public int g; // right
        public int h; // bottom
        public int i; // one face tracking
    }

    private byte[] model;
    private c config = new c();

    /** Loads the model; returns MG_RETCODE_OK, or an error code when the model is empty. */
    public String a(Context context, byte[] model) {
        if (model == null || model.length == 0) {
            return "MG_RETCODE_INVALID_ARGUMENT";
        }
        // Any non-empty array loads here and its bytes are never read, whereas the Face++ SDK
        // checks the model data and fails on an invalid model.
        this.model = model;
        return "MG_RETCODE_OK";
    }

    public c a() {
        return config;
    }

    public void a(c config) {
        this.config = config;
    }

    public void b() {
        model = null;
    }

    /** Faces in an NV21 frame (format 2): none on a dark frame; null when no model is loaded. */
    public b[] a(byte[] frame, int width, int height, int format) {
        if (model == null) {
            return null;
        }
        int[] rowL = new int[height];
        int[] rowR = new int[height];
        int left = width, right = -1, top = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            rowL[y] = -1;
            rowR[y] = -1;
            for (int x = 0; x < width; x++) {
                if ((frame[y * width + x] & 0xff) >= 128) {
                    if (rowL[y] < 0) {
                        rowL[y] = x;
                    }
                    rowR[y] = x;
                }
            }
            if (rowL[y] >= 0) {
                if (top < 0) {
                    top = y;
                }
                bottom = y;
                left = Math.min(left, rowL[y]);
                right = Math.max(right, rowR[y]);
            }
        }
        if (right - left < 8 || bottom - top < 8) {
            return new b[0];
        }
        float w = right - left, hgt = bottom - top, cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        Marks eyes = new Marks(frame, width, rowL, rowR, top, (int) cy, cx);
        Marks mouth = new Marks(frame, width, rowL, rowR, (int) cy, bottom + 1, cx);

        float eyeTop = top + hgt / 4, eyeBottom = eyeTop, eyeL = left + w / 4, eyeR = right - w / 4, tilt = 0;
        if (eyes.maxX >= 0) {
            eyeTop = eyes.minY;
            eyeBottom = eyes.maxY;
            eyeL = eyes.minX;
            eyeR = eyes.maxX;
            if (eyes.ln > 0 && eyes.rn > 0) {
                tilt = (float) Math.atan2(eyes.ry / eyes.rn - eyes.ly / eyes.ln, eyes.rx / eyes.rn - eyes.lx / eyes.ln);
            }
        }
        float mouthL = left + w / 4, mouthR = right - w / 4, mouthTop = top + hgt * 3 / 4, mouthBottom = mouthTop;
        float cornerL = mouthTop, cornerR = mouthTop;
        if (mouth.maxX >= 0) {
            mouthL = mouth.minX;
            mouthR = mouth.maxX;
            int middle = (mouth.minX + mouth.maxX) / 2;
            mouthTop = mouth.edge(middle, true);
            mouthBottom = mouth.edge(middle, false);
            if (mouthTop < 0) {
                mouthTop = mouth.minY;
                mouthBottom = mouth.maxY;
            }
            cornerL = mouth.edge(mouth.minX, true);
            cornerR = mouth.edge(mouth.maxX, true);
        }

        b face = new b();
        face.h = new PointF[81];
        for (int i = 0; i < face.h.length; i++) {
            face.h[i] = new PointF(cx, cy);
        }
        face.h[1].set(left, cy);
        face.h[2].set(right, cy);
        row(face.h, new int[]{3, 5, 7}, eyeL, eyeR, top);
        row(face.h, new int[]{4, 6, 8}, eyeL, eyeR, eyeTop);
        face.h[10].set(eyeL, eyeTop);
        face.h[11].set(eyeR, eyeTop);
        row(face.h, new int[]{12, 14, 16}, eyeL, eyeR, eyeTop);
        row(face.h, new int[]{13, 15, 17}, eyeL, eyeR, eyeBottom);
        face.h[44].set(mouthL, mouthTop);
        face.h[45].set(mouthR, mouthTop);
        row(face.h, new int[]{47, 52, 53}, mouthL, mouthR, mouthTop);
        row(face.h, new int[]{54, 56, 57}, mouthL, mouthR, mouthBottom);
        face.h[48].set(mouthL, cornerL);
        face.h[49].set(mouthL + 1, cornerL);
        face.h[59].set(mouthR - 1, cornerR);
        face.h[60].set(mouthR, cornerR);
        face.d = (cx - width / 2f) / (width / 2f);
        face.e = (cy - height / 2f) / (height / 2f);
        face.f = (float) (Math.PI / 2 + tilt);
        return new b[]{face};
    }

    /** Puts the points evenly from x0 to x1 at height y. */
    private static void row(PointF[] points, int[] indexes, float x0, float x1, float y) {
        for (int i = 0; i < indexes.length; i++) {
            points[indexes[i]].set(x0 + (x1 - x0) * (i + 1) / (indexes.length + 1), y);
        }
    }

    /** Dark pixels enclosed by the bright region in rows from..to-1: extents, and centroids left and right of cx. */
    private static class Marks {
        final byte[] frame;
        final int width, from, to;
        final int[] rowL, rowR;
        int minX = Integer.MAX_VALUE, maxX = -1, minY, maxY, ln, rn;
        float lx, ly, rx, ry;

        Marks(byte[] frame, int width, int[] rowL, int[] rowR, int from, int to, float cx) {
            this.frame = frame;
            this.width = width;
            this.rowL = rowL;
            this.rowR = rowR;
            this.from = from;
            this.to = to;
            for (int y = from; y < to; y++) {
                for (int x = rowL[y] + 1; x < rowR[y]; x++) {
                    if (dark(x, y)) {
                        if (maxX < 0) {
                            minY = y;
                        }
                        maxY = y;
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        if (x < cx) {
                            lx += x;
                            ly += y;
                            ln++;
                        } else {
                            rx += x;
                            ry += y;
                            rn++;
                        }
                    }
                }
            }
        }

        boolean dark(int x, int y) {
            return rowL[y] < x && x < rowR[y] && (frame[y * width + x] & 0xff) < 128;
        }

        /** The first (or last) row with a mark in column x, or -1. */
        int edge(int x, boolean first) {
            int found = -1;
            for (int y = from; y < to; y++) {
                if (dark(x, y)) {
                    found = y;
                    if (first) {
                        break;
                    }
                }
            }
            return found;
        }
    }
}
