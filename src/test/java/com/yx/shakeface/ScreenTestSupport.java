/*
 * Builds the inputs the screen tests need and drives Robolectric for them. It makes recordings by
 * copying an mp4 into the app's temp dir and registering a frame for that path, stores game
 * records through LocalDatabase, fetches examples through HttpManager from GameServer, and starts
 * the launcher activity the way Android would. Calls that wait on the network (example,
 * homeController) depend on TestServer.await pumping the main looper, so TestServer.start must
 * have run first. drag, page and pass act on an activity that is already set up: they feed touch
 * events, search its fragment tree and advance the main looper's clock.
 */
package com.yx.shakeface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.util.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the result and player screens are opened with: a recording, its stored record, an example. */
public final class ScreenTestSupport {

    /** A recorded video (an example's mp4), its frame registered with Robolectric's retriever. */
    public static File recording(String name) throws Exception {
        // Files.copy without options throws if the target already exists, so a name can be used
        // only once while that file is still in the temp dir.
        File video = new File(StorageUtil.getTempDir(), name);
        Files.copy(Paths.get("stubs/server-data/files/examples/1.mp4"), video.toPath());
        // The 36x64 frame is registered at time 1 for this exact path string, so the app must ask
        // the retriever about the same path to get this bitmap back.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        return video;
    }

    /** Stores a finished game's record and gives its id. */
    public static long storeRecord(String path, int score, long did) {
        GameRecord record = new GameRecord();
        record.setPlayTime(System.currentTimeMillis());
        record.setLocalPath(path);
        record.setScores(score);
        record.setMusicId(11);
        record.setDid(did);
        record.setPicUrl("http://127.0.0.1/pic.png");
        record.setVideoUrl("http://127.0.0.1/video.mp4");
        // The returned id is the one later passed to GameEndActivity.start and read back through
        // getRecordById.
        return LocalDatabase.getInstance().insertRecord(record);
    }

    /** The activity that the given screen asked Android to start, created and resumed. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the oldest queued intent, so each call consumes the next
        // start the screen asked for.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The first example of the server stand-in's board, as the example lists hand it over. */
    public static ExampleListBean.PageDataBean example() {
        final List<ExampleListBean.PageDataBean> page = new ArrayList<>();
        // The result comes only through the callback, so page stays empty until onSuccess has run
        // on the looper that await pumps.
        HttpManager.getAllExampleList(20, 1, new HttpManager.ResultCallback<BaseResponseBean<ExampleListBean>>() {
            public void onSuccess(BaseResponseBean<ExampleListBean> response) {
                page.addAll(response.getB().getPageData());
            }

            // A failure adds nothing, so await keeps looping until its 15 s limit fails the test.
            public void onFailure(String errorMsg) {
            }
        });
        TestServer.await(() -> !page.isEmpty());
        return page.get(0);
    }

    /** The home screen, started from the manifest's launcher intent as Android starts it. */
    public static Activity home() throws Exception {
        return homeController().get();
    }

    /** The same, with its controller to pause and resume it as other screens come and go. */
    public static ActivityController<? extends Activity> homeController() throws Exception {
        // the host decodes no audio: every sound it is handed plays for 30 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The activity class is read from the manifest's launcher entry, so this follows whichever
        // activity the manifest marks as launcher.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // With an always-true condition, await skips its loop and idles the main looper once,
        // running the work posted during setup.
        TestServer.await(() -> true);
        return home;
    }

    /** A finger drag across the view from its centre by (dx, dy), in 10 steps of 20 ms. */
    public static void drag(View view, float dx, float dy) {
        // The drag starts at the view's centre in its own coordinates, and events go straight to
        // this view, so no parent's interception is involved.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i lands at i tenths of the offset, 20 ms apart: with dx 100, x moves by 10, 20,
            // and so on up to 100, and the UP event at 220 ms repeats that final point.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The page (a fragment, nested or not) of the given type that the screen shows. */
    public static <T extends Fragment> T page(Activity screen, Class<T> type) {
        return find(((FragmentActivity) screen).getSupportFragmentManager(), type);
    }

    /**
     * Searches depth-first through the added fragments. A fragment of the type is returned at
     * once; otherwise its children are searched only when it has a host, because a fragment
     * without one has no child manager to search.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f.getHost() != null ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        // Returns null when no fragment of the type exists anywhere in the tree.
        return null;
    }

    /** Lets the given time pass on the main thread (delayed work, frames). */
    public static void pass(long ms) {
        // idleFor advances the paused main looper's clock and runs, in order, every message that
        // falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
