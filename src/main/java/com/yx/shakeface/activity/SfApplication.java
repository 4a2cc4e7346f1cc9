/*
 * Runs process-wide setup once when the app starts. It keeps a static handle to itself and starts
 * the screen recording service on Lollipop and later. It then initializes channel data, the
 * database, a single-thread executor and crash reporting, and starts downloading all faces.
 */
package com.yx.shakeface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mob.MobApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.yx.analytics.ChannelUtil;
import com.yx.screenrecorder.ScreenRecordService;
import com.yx.shakeface.database.DatabaseManager;
import com.yx.shakeface.manager.FaceDownloadManager;
import com.yx.shakeface.manager.ReleaseFlags;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SfApplication extends MobApplication {

    private static SfApplication instance = null;
    /**
     * Null until onCreate runs. Tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(this, ScreenRecordService.class);
            startService(intent);
        }
        ChannelUtil.initChannel(instance);
        DatabaseManager.getInstance().init(this);
        executor = Executors.newSingleThreadExecutor();

        // The last argument turns on the crash reporter's debug mode for non-release builds.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", !ReleaseFlags.isRelease);

        FaceDownloadManager.getInstance().downloadAll();

    }

    /**
     * Works only after onCreate has set instance; before that, instance is null and the call
     * throws NullPointerException.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
