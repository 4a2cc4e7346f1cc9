/*
 * Maps each kind of app file to a folder under external storage, creating the folder on every
 * request so callers can write straight into it. It also handles the file tasks around those
 * folders: existence checks, deletion, copying a video into the camera gallery and building the
 * MediaStore row that describes it. Every getter goes through dir, so all paths share one root.
 */
package com.yx.shakeface.util;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders, under external storage's com.yx.shakeface folder (as RecordStorage's
 * videos). Folder paths end with a separator and are created when asked for.
 */
public class StorageUtil {

    /**
     * The path is returned whether or not mkdirs created anything, e.g. dir("music") gives the
     * root's music folder with a trailing separator.
     */
    public static String dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "com.yx.shakeface" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static File getCacheDir() {
        return new File(dir("cache"));
    }

    public static String getFaceDir() {
        return dir("face");
    }

    /** The folder that face id's zip is unpacked into. */
    public static String getFaceSubDir(int faceId) {
        // A nested name, e.g. id 3 gives face/3/; mkdirs creates the face folder too if needed.
        return dir("face" + File.separator + faceId);
    }

    public static String getMusicDir() {
        return dir("music");
    }

    public static String getTempDir() {
        return dir("temp");
    }

    /** Where the OSS SDK keeps its resumable upload records. */
    public static String getOssDir() {
        return dir("oss");
    }

    static String getLogDir() {
        return dir("log");
    }

    public static boolean isMusicFileExists(String fileName) {
        // Relies on getMusicDir's trailing separator; isFile is false for a folder or a missing
        // file.
        return new File(getMusicDir() + fileName).isFile();
    }

    /** True when face id's folder holds files. */
    public static boolean hasFaceFiles(int faceId) {
        // Asking for the folder creates it, so a new id gives an empty folder and false; list is
        // null when the path isn't a readable folder.
        String[] files = new File(getFaceSubDir(faceId)).list();
        return files != null && files.length > 0;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Copies a video into the gallery folder (DCIM/Camera) and returns the copy's path, or null when
     * the copy fails.
     */
    public static String saveToGallery(String path) {
        File src = new File(path);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // Keeps the source's name, so a file of that name already in Camera is overwritten.
        File dest = new File(dir, src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and each write copies just the n bytes read.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return dest.getAbsolutePath();
        } catch (IOException e) {
            FileLogger.writeCommonLog("saveToGallery " + e.getMessage());
            return null;
        }
    }

    /** MediaStore values of a saved mp4 video; dateSeconds is in seconds, duration in ms. */
    public static ContentValues buildVideoValues(File file, long dateSeconds, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_TAKEN is in milliseconds while DATE_ADDED is in seconds, hence the factor: 90
        // becomes 90,000.
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateSeconds * 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateSeconds);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        return values;
    }
}
