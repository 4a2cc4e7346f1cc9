/*
 * Drives the whole app through Robolectric along one player's path. It waits for the music list,
 * picks a face, and feeds camera frames to the game until it ends. It then checks that the saved
 * record's score shows on the result page and, as the only row, under my records. Time moves only
 * when the test advances loopers, so each step idles or passes the clock until the screen reaches
 * the next state.
 */
package com.yx.shakeface;

import static com.yx.shakeface.ScreenTestSupport.homeController;
import static com.yx.shakeface.ScreenTestSupport.page;
import static com.yx.shakeface.ScreenTestSupport.pass;
import static com.yx.shakeface.ScreenTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yx.shakeface.activity.GameActivity;
import com.yx.shakeface.activity.GameActivityTest;
import com.yx.shakeface.activity.GameEndActivity;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.fragment.FaceSelectFragment;
import com.yx.shakeface.fragment.MusicListFragment;
import com.yx.shakeface.fragment.MyShakeFaceFragment;
import com.yx.shakeface.fragment.MusicListFragmentTest;
import com.yx.shakeface.manager.MusicPlayerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A player's round: home, the music page, a face, the game, its result, then my records. The game
 * runs as in GameActivityTest; the fragments' package is instrumented too, which gives this test a
 * sandbox of its own (GameActivityTest's unfinished games stay registered with the shared player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameActivityTest.Encoder.class, GameActivityTest.TargetSdk28.class},
        instrumentedPackages = {"com.yx.shakeface.activity", "com.yx.shakeface.view", "com.yx.screenrecorder",
                "com.yx.shakeface.fragment"})
public class JourneyTest {
    // The face view is drawn into this bitmap each tick; the picture itself is never checked.
    private final Canvas display = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    // One fixed frame is fed every tick, so detection always sees the same face.
    private final byte[] face = FaceFrames.frame(12);

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** 1/30 s of the game: one camera frame with a face, two display frames (as GameActivityTest). */
    private void tick(GameActivity game) {
        game.onPreviewFrame(face, null);
        // Detection work is queued on the game's own thread; idling its looper runs it, and idling
        // the main looper then runs whatever main-thread work is waiting.
        shadowOf(((HandlerThread) ReflectionHelpers.getField(game, "detectThread")).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            game.findViewById(R.id.face_anim_view).draw(display);
        }
    }

    /** Lets time pass until done holds: the display's frames come only as the clock moves. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 500 rounds of pass(20) and a real 20 ms sleep; the sleep gives threads
        // outside the loopers time to work.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            pass(20);
            Thread.sleep(20);
        }
    }

    @Test
    public void homeMusicFaceGameResultMyRecords() throws Exception {
        GameActivityTest.device();
        ActivityController<? extends Activity> homeScreen = homeController();
        Activity home = homeScreen.get();
        pass(100); // its first frame lays out the pages
        View music = page(home, MusicListFragment.class).getView();
        // The list counts as ready once it has 12 entries and the player knows a track's length.
        await(() -> ((RecyclerView) music.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 12
                && MusicPlayerManager.getInstance().getDuration() > 0);
        music.findViewById(R.id.btn_start_game).performClick();
        MusicListFragmentTest.grant(home);
        pass(100);
        page(home, FaceSelectFragment.class).getDialog().findViewById(R.id.btn_pick).performClick();

        // The home screen is paused and stopped, as it would be when the game covers it.
        homeScreen.pause().stop();
        GameActivity game = started(home, GameActivity.class);
        while (game.findViewById(R.id.layout_game).getVisibility() != View.VISIBLE) {
            tick(game); // the player's face is found, then the game asks to capture the screen
        }
        // The game asks for screen capture through an activity result; answering OK with a granted
        // projection lets it start.
        Intent capture = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(capture, Activity.RESULT_OK, GameActivityTest.projectionGranted());
        // At 1/30 s per tick, 1800 ticks allow 60 s of game before failing.
        for (int ticks = 0; !game.isFinishing(); ticks++) {
            tick(game);
            assertTrue(ticks < 1800);
        }
        // The first loaded record is taken as this round's.
        GameRecord record = LocalDatabase.getInstance().loadRecords().get(0);
        assertEquals("Shanshan Laichi", record.getMusicName());

        GameEndActivity end = started(game, GameEndActivity.class);
        // The result page must show the same score the database stored.
        assertEquals(String.valueOf(record.getScores()), ((TextView) end.findViewById(R.id.tv_score)).getText().toString());
        end.findViewById(R.id.iv_back_home).performClick();
        // Back home only finishes the result page; the home activity is brought back by hand
        // below.
        assertTrue(end.isFinishing());

        homeScreen.restart().start().resume();
        home.findViewById(R.id.rb_my_shake_face).performClick();
        RecyclerView mine = page(home, MyShakeFaceFragment.class).getView().findViewById(R.id.recycler_view);
        // The row is bound only after layout passes, so the test lets time pass until it exists.
        await(() -> mine.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, mine.getAdapter().getItemCount());
        // The row shows the score followed by a one-character suffix.
        assertEquals(record.getScores() + "分", ((TextView) mine.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_score)).getText().toString());
    }
}
