/*
 * Builds luma-only synthetic frames: a bright 120×144 rectangle with two dark 20 px eyes and a
 * dark 60 px mouth, each face number moving, shutting or shifting parts. Only the first WIDTH ×
 * HEIGHT bytes are drawn, and the chroma half stays zero.
 */
package com.yx.shakeface;

/**
 * NV21 camera frames (640x480) that the Face++ stand-in reads as a face pulling the expression of
 * one of the 16 faces (the recipe in its header); 0 gives a dark frame without a face.
 */
public class FaceFrames {
    public static final int WIDTH = 640, HEIGHT = 480;

    public static byte[] frame(int face) {
        // NV21 size: 640 × 480 luma bytes plus half as many chroma bytes, 460,800 in all.
        byte[] f = new byte[WIDTH * HEIGHT * 3 / 2];
        if (face == 0) {
            return f;
        }
        boolean open = face <= 4 || face == 7 || face == 8 || face == 9;
        int cx = 320 + (face == 5 ? 80 : face == 6 ? -100 : 0);
        int cy = 240 + (face == 1 || face == 13 ? 80 : face == 2 || face == 14 ? -80 : 0);
        // e.g. face 1 centres at (320, 320): the rectangle runs from y 248 to 392, with the mouth
        // at 358.
        int top = cy - 72, left = cx - 60;
        fill(f, left, top, 120, 144, 255);
        int eyeTop = top + (face == 4 || face == 16 ? 4 : 24), eyeRows = face == 3 || face == 15 ? 1 : 12;
        fill(f, cx - 40, eyeTop + (face == 8 ? 20 : 0), 20, eyeRows, 0);
        fill(f, cx + 20, eyeTop + (face == 9 ? 20 : 0), 20, eyeRows, 0);
        int mouth = top + 110;
        fill(f, cx - 30, mouth, 60, open ? 8 : 1, 0);
        if (face == 10 || face == 11) {
            fill(f, face == 11 ? cx - 30 : cx + 29, mouth - 8, 1, 8, 0);
        }
        return f;
    }

    private static void fill(byte[] f, int x0, int y0, int w, int h, int luma) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                f[y * WIDTH + x] = (byte) luma;
            }
        }
    }
}
