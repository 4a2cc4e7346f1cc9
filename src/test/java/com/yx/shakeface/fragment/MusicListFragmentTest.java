/*
 * Drives the home screen's song page against the test server. The tests cover picking and
 * previewing songs, downloading a server song with progress shown in its row, and starting the
 * game through permission requests and the face picker wheel. They also cover an empty server song
 * list and a face picker that survives the screen being recreated. The public static helpers
 * answer permission requests as the system would and are also used by MusicListActivityTest.
 */
package com.yx.shakeface.fragment;

import static com.yx.shakeface.ScreenTestSupport.drag;
import static com.yx.shakeface.ScreenTestSupport.home;
import static com.yx.shakeface.ScreenTestSupport.homeController;
import static com.yx.shakeface.ScreenTestSupport.page;
import static com.yx.shakeface.ScreenTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.activity.GameActivity;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.manager.MusicPlayerManager;
import com.yx.shakeface.prefs.face.FaceListCache;
import com.yx.shakeface.util.StorageUtil;
import com.yx.shakeface.view.MusicDownLoadProcessView;
import com.yx.stubs.server.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicListFragmentTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Grants what the screen asked for last, as the user would in the system's dialog. */
    public static void grant(Activity screen) {
        // Grants at the application level exactly what was asked, then clears the intent that
        // launched the system's permission screen, so getNextStartedActivity later sees only real
        // screen starts.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen.getApplication()).grantPermissions(asked);
        shadowOf(screen).clearNextStartedActivities(); // the system's permission screen
        // A new int array is all zeros, and zero is PERMISSION_GRANTED for every asked permission.
        answer(screen, new int[asked.length]);
    }

    /** Hands the screen the results of its last permission request as the system does when its dialog closes. */
    public static void answer(Activity screen, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The two extras use the keys the framework's result dispatch reads; the method is called
        // by reflection because it cannot be reached by a plain call. Calling answer with no
        // results stands for a dismissed dialog.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(screen, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean playing() {
        // A loaded preview reports 30000 ms, so any other duration counts as not playing.
        return MusicPlayerManager.getInstance().getDuration() == 30000;
    }

    @Test
    public void serverListFollowsAPickPlaysItsPreviewAndAServerSongDownloadsWithProgressInItsRowThenPlays() throws Exception {
        Activity home = home();
        View music = page(home, MusicListFragment.class).getView();
        RecyclerView list = music.findViewById(R.id.recycler_view);
        // All 12 songs are listed and the first is already previewing before any tap.
        TestServer.await(() -> list.getAdapter().getItemCount() == 12 && playing());
        assertEquals("Shanshan Laichi", text(music, R.id.tv_song_name));

        // A tap copies the song's name and author into the header, starts its preview and selects
        // the row.
        row(list, 1).performClick();
        assertEquals("Qianbenying Demo", text(music, R.id.tv_song_name) + " " + text(music, R.id.tv_author_name));
        assertTrue(playing() && row(list, 1).isSelected());

        // Row 10 is a server song that is not stored yet, so its black layer covers it.
        View server = row(list, 10);
        assertEquals("Morning Run(Band 21)", text(server, R.id.tv_song_name));
        assertEquals(View.VISIBLE, server.findViewById(R.id.iv_black_layer).getVisibility());
        server.performClick();
        assertEquals("Morning Run Band 21", text(music, R.id.tv_song_name) + " " + text(music, R.id.tv_author_name));
        // storage, asked for the download: cancelled (no results) and asked again by a second tap,
        // denied once with a reason to ask again, then granted
        answer(home);
        server.performClick();
        // The rationale flag makes the next denial count as one the screen may ask about again,
        // which grant then answers.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(home, PackageManager.PERMISSION_DENIED);
        grant(home);
        // Polls every 20 ms until the stored file reaches the server's file size, then waits 200
        // ms more so the last progress updates have been posted.
        File song = new File(StorageUtil.getMusicDir() + "Morning Run");
        while (song.length() < new File("stubs/server-data/files/songs/21.wav").length()) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // the row shows the progress handed over so far
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Measuring and laying out by hand binds row 10 with its current progress without letting
        // more time pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom()); // a frame, before more time passes
        MusicDownLoadProcessView progress = list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.view_progress);
        // The progress must be strictly between 0 and 1, so a finished or unstarted download
        // fails.
        assertTrue(progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0 && progress.getProgress() < 1);

        TestServer.await(() -> playing());
        server = row(list, 10);
        // Once the downloaded song plays, its row hides both the progress and the black layer.
        assertEquals(View.INVISIBLE, server.findViewById(R.id.view_progress).getVisibility());
        assertEquals(View.INVISIBLE, server.findViewById(R.id.iv_black_layer).getVisibility());
    }

    /** Taps start, lets the face wheel turn by the given rows and taps its pick button. */
    static void pickFace(Activity home, View music, float rows) throws Exception {
        music.findViewById(R.id.btn_start_game).performClick();
        pass(100);
        FaceSelectFragment faces = page(home, FaceSelectFragment.class);
        View wheel = faces.getDialog().findViewById(R.id.face_pick);
        // The drag distance grows linearly with rows, and 0 drags nothing, so the wheel stays on
        // its current face.
        drag(wheel, 0, -rows * 2.8f * wheel.getHeight() / 8);
        Thread.sleep(300); // the wheel settles on a timer
        TestServer.await(() -> true);
        faces.getDialog().findViewById(R.id.btn_pick).performClick();
        TestServer.await(() -> true);
    }

    static Intent game(Activity home) {
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        return game;
    }

    @Test
    public void startAsksForPermissionsThenABundledFaceStartsTheGameAtOnceAndAServerFaceDownloadsFirst() throws Exception {
        // Failing face files with 404 keeps the server faces from being stored during the home
        // start.
        GameServer.fail("files/faces/", 404); // the server faces are not stored at app start
        Activity home = home();
        // The faults are cleared after the start, so the face download triggered later succeeds.
        GameServer.clearFaults();
        View music = page(home, MusicListFragment.class).getView();
        TestServer.await(() -> playing() && !FaceListCache.loadFaceList().isEmpty());

        music.findViewById(R.id.btn_start_game).performClick();
        // The start tap asks for three permissions at once: storage, audio and camera.
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestedPermissions.length);
        grant(home);
        pass(100);
        FaceSelectFragment faces = page(home, FaceSelectFragment.class);
        faces.getDialog().findViewById(R.id.btn_pick).performClick(); // the first bundled face
        Intent game = game(home);
        // The first bundled face has id 1, and the game gets song 11, the one previewing since the
        // start.
        assertEquals(1, game.getIntExtra("select_face_id", 0));
        assertEquals(11, ((MusicInfoBean) game.getSerializableExtra("music_info_bean")).getMusicId());

        pickFace(home, music, 5.2f); // Blue, UU, Star, Hongdou, Yola, Face 6
        // A server face that is not stored is downloaded first and starts no game; the next pick,
        // with the wheel unmoved, starts the game with face 6.
        assertTrue(ShadowToast.showedToast(home.getString(R.string.text_face_not_download)));
        TestServer.await(() -> home.getString(R.string.text_face_download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        pickFace(home, music, 0); // the wheel keeps the face picked last
        assertEquals(6, game(home).getIntExtra("select_face_id", 0));
    }

    @Test
    public void anEmptyServerListLeavesTheSongListEmpty() throws Exception {
        // The server's song array is swapped for an empty one and restored in finally, so the
        // other tests still get 12 songs.
        JsonArray songs = ReflectionHelpers.getStaticField(GameServer.class, "songs");
        ReflectionHelpers.setStaticField(GameServer.class, "songs", new JsonArray());
        try {
            RecyclerView list = page(home(), MusicListFragment.class).getView().findViewById(R.id.recycler_view);
            TestServer.await(() -> list.getAdapter().getItemCount() == 0);
        } finally {
            ReflectionHelpers.setStaticField(GameServer.class, "songs", songs);
        }
    }

    @Test
    public void theFacePickerRestoredWithItsScreenStillStartsTheGame() throws Exception {
        ActivityController<? extends Activity> screen = homeController();
        // Permissions are granted up front so that the start tap opens the face picker without a
        // permission request.
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.await(() -> playing());
        page(screen.get(), MusicListFragment.class).getView().findViewById(R.id.btn_start_game).performClick();
        pass(100);
        // The restored picker's pick button must reach the recreated screen and start the game
        // with the first face.
        Activity home = screen.recreate().get(); // as after a rotation
        RecyclerView list = page(home, MusicListFragment.class).getView().findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter().getItemCount() == 12 && playing());
        page(home, FaceSelectFragment.class).getDialog().findViewById(R.id.btn_pick).performClick();
        assertEquals(1, game(home).getIntExtra("select_face_id", 0));
    }
}
