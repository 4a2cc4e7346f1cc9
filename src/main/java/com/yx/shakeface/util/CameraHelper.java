/*
 * Manages one open Camera at a time. openCamera picks and configures it, setPreviewTexture and
 * setPreviewCallback attach outputs, getPreviewLayoutParams sizes the view from the chosen
 * preview, and release frees it. The public fields record the sensor orientation and preview size
 * of the last opened camera. getPreviewLayoutParams relies on the activity stored by openCamera,
 * so it must be called after openCamera.
 */
package com.yx.shakeface.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

/**
 * Opens one camera for preview frames. The preview size is the supported size nearest to the
 * asked one.
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";
    private Camera camera;
    private Activity activity;
    /**
     * Rotation of the sensor image from the device's natural orientation, in degrees (0, 90, 180
     * or 270), taken from CameraInfo.
     */
    public int sensorOrientation;
    /**
     * Stays 0 until a camera is opened; getPreviewLayoutParams then falls back to a square view.
     */
    public int previewWidth;
    public int previewHeight;

    /**
     * Opens the front camera (the back one when useBackCamera is true) with the "width" and
     * "height" of params as the asked preview size. Gives null when there is no such camera or it
     * can't be opened.
     */
    public Camera openCamera(boolean useBackCamera, Activity activity, HashMap<String, Integer> params) {
        this.activity = activity;
        int facing = useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera that faces the wanted way and returns as soon as one matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    // Camera.open throws a RuntimeException when the camera is busy or access is
                    // denied; the caller then gets null, not an exception.
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e(TAG, "open camera fail", e);
                    return null;
                }
                sensorOrientation = info.orientation;
                Camera.Parameters parameters = camera.getParameters();
                // params must hold both keys: a missing one unboxes null into int and throws.
                Camera.Size size = nearestSize(parameters, params.get("width"), params.get("height"));
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
                previewWidth = size.width;
                previewHeight = size.height;
                return camera;
            }
        }
        return null;
    }

    /**
     * Chooses by the sum of the width and height differences. Asking 1280x720 from 1280x960 (diff
     * 240) and 1024x768 (diff 304) picks 1280x960. Ties keep the earlier size, and the current
     * preview size stays only when the list is empty.
     */
    private static Camera.Size nearestSize(Camera.Parameters parameters, int width, int height) {
        Camera.Size best = parameters.getPreviewSize();
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Binds the preview to the texture and starts it.
     */
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Does nothing without an open camera, so it may follow an openCamera that returned null.
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                // The preview starts only after the texture is bound, so frames have a target from
                // the start.
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "set preview texture fail", e);
            }
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /**
     * The full screen width and the height that keeps the preview's aspect in portrait (the
     * sensor's long side is the height), centred. For example, 640x480 on a 1080 wide screen gives
     * 1080x1440.
     */
    public RelativeLayout.LayoutParams getPreviewLayoutParams() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The preview is landscape, so portrait height is width * previewWidth / previewHeight:
        // 1280x720 on a 1080 wide screen gives 1920.
        int height = previewHeight == 0 ? width : width * previewWidth / previewHeight;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    public void release() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches it during teardown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so later calls do nothing and openCamera can run again.
            camera = null;
        }
    }
}
