/*
 * Holds one app-wide screen-dim wake lock in a static field, and reads raw resources into byte
 * arrays.
 */
package com.yx.shakeface.util;

import android.content.Context;
import android.os.PowerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WakeLockUtil {

    public static PowerManager.WakeLock wakeLock = null;

    public static void acquireWakeLock(Context ctx) {
        // The null check makes repeated acquire calls do nothing until release; the lock has no
        // timeout and stays held until releaseWakeLock.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        // Only a held lock is released and the field cleared, so the next acquire creates a new
        // lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static byte[] readRawResource(Context context, int resId) {

        ByteArrayOutputStream bos;
        byte[] buffer = new byte[1024];
        int r;

        bos = new ByteArrayOutputStream();

        try (InputStream inputStream = context.getResources().openRawResource(resId)) {
            // Copies in 1024-byte chunks, writing only the r bytes each read returned; e.g. 2500
            // bytes arrive as 1024, 1024 and 452 when each read fills the buffer.
            while ((r = inputStream.read(buffer)) != -1)
                bos.write(buffer, 0, r);

            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            bos.close();
        } catch (IOException e) {
            // Any read failure returns null rather than partial data.
            return null;
        }
        return bos.toByteArray();
    }
}
