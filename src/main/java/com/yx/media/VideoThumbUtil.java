/*
 * Grabs one frame of a video file as a Bitmap using MediaMetadataRetriever, and can write that
 * frame to a PNG file while reporting whether the write went through.
 */
package com.yx.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoThumbUtil {
    private static final Canvas canvas = new Canvas();

    public static Bitmap getVideoFrame(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try/* 调用API类实现缩略图获取 */ {
            metadataRetriever.setDataSource(path);
            // With no time argument the retriever picks a representative frame itself, and returns
            // null if it cannot get one.
            bitmap = metadataRetriever.getFrameAtTime();
            return bitmap;
        } catch (IllegalArgumentException e)/* 获取失败处理 */ {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs even after the return above, so the retriever is released on every path.
                metadataRetriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();

            }
        }
        return bitmap;
    }

    /**
     * 将输入路径视频的一帧图片存入输出路径
     *
     * @param outPath 输出图片路径
     * @param path 视频路径
     */
    public static boolean saveVideoFrame(String outPath, String path) {
        // A null bitmap makes the compress call throw into the catch below, leaving the output
        // file empty, and false is returned.
        Bitmap bitmap = VideoThumbUtil.getVideoFrame(path);
        File cutCover = new File(outPath);
        if (!cutCover.exists()) {
            try {
                // A failure here is only logged; opening the stream below still creates or
                // truncates the file.
                cutCover.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (FileOutputStream out = new FileOutputStream(cutCover)) {
            // PNG ignores the quality value 90. The boolean from compress is not checked, so true
            // only means no exception was thrown.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
