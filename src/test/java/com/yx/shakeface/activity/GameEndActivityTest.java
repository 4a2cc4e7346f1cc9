/*
 * Opens GameEndActivity through its own start method, with a stored record and a recording, and
 * checks what the screen shows and what its buttons do. Uploads go to GameServer, whose faults a
 * test can set and clear, and the tests wait for them with TestServer.await. Looper time is
 * advanced explicitly to reach the upload's delayed start. The tests cover a full flow where the
 * upload fails and is then retried, a retry after the file has been deleted, and records whose
 * file is missing for both origins the screen distinguishes.
 */
package com.yx.shakeface.activity;

import static com.yx.shakeface.ScreenTestSupport.recording;
import static com.yx.shakeface.ScreenTestSupport.started;
import static com.yx.shakeface.ScreenTestSupport.storeRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.stubs.server.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameEndActivityTest {

    @BeforeClass
    public static void server() {
        // Robolectric's media provider refuses _data, as scoped storage does; this app targets 28
        // (legacy storage), where the gallery row names its file.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        TestServer.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGamePlaysSavesAndUploadsOneSecondAfterOpeningWithRetry() throws Exception {
        // A plain activity is the caller, and started takes the intent that GameEndActivity.start
        // queued on it.
        Activity game = Robolectric.setupActivity(Activity.class);
        File video = recording("game.mp4");
        long id = storeRecord(video.getPath(), 850, 0);
        // The token endpoint answers 500 until clearFaults, so the first upload fails.
        GameServer.fail("api/facedance/token", 500);
        // The score string 850 and the maximum 1000 give the 85 percent checked below, and 30, 10
        // and 5 are the counts shown in the three band labels.
        GameEndActivity.start(game, video.getPath(), "850", 12, 30, 10, 5, id, 1000, 11, 1, "Song", "Singer", 101);
        GameEndActivity end = started(game, GameEndActivity.class);

        assertEquals("850 30 10 5", text(end, R.id.tv_score) + " " + text(end, R.id.tv_perfect) + " "
                + text(end, R.id.tv_greet) + " " + text(end, R.id.tv_ok));
        // The percent is the score over the maximum: 850 of 1000 gives 85.
        assertEquals(end.getString(R.string.text_end_score_percent, 85), text(end, R.id.tv_percent));
        assertNotNull(((ImageView) end.findViewById(R.id.iv_game_record_cover)).getDrawable());

        end.findViewById(R.id.iv_play_game_record).performClick();
        Intent play = shadowOf(end).getNextStartedActivity();
        assertEquals(PlayRecordActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("record_path"));

        end.findViewById(R.id.ll_save_gallery).performClick();
        // The first insert the resolver recorded is the gallery row; with the fake media provider
        // off, its DATA column is kept and must name an existing file.
        ShadowContentResolver.InsertStatement insert = shadowOf(end.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues saved = insert.getContentValues();
        assertTrue(new File(saved.getAsString(MediaStore.Video.Media.DATA)).isFile());

        // Sharing waits for the upload, which starts a second after opening and fails here.
        end.findViewById(R.id.ll_share_game).performClick();
        // Before the upload has begun, tapping share only shows a toast.
        assertEquals(end.getString(R.string.text_record_upload_status_ing_share), ShadowToast.getTextOfLatestToast());
        TextView status = end.findViewById(R.id.tv_upload_status);
        // At 900 ms the upload has not started, so the label is hidden and disabled; the last 100
        // ms reach the one-second delay and show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(!status.isEnabled() && status.getVisibility() != View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, status.getVisibility());
        // The label becomes enabled again only once the upload has ended, here with a failure.
        TestServer.await(() -> status.isEnabled());
        assertEquals(end.getString(R.string.text_record_upload_status_fail), status.getText().toString());
        assertEquals(end.getString(R.string.text_upload_fail), ShadowToast.getTextOfLatestToast());

        // A tap on the label retries; the server's new did is stored and sharing is enabled.
        GameServer.clearFaults();
        status.performClick();
        TestServer.await(() -> status.getText().toString().equals(end.getString(R.string.text_record_upload_status_success)));
        // The did is read back from the stored record after the retry succeeds, and is used to
        // look up the upload's status on the server.
        long did = LocalDatabase.getInstance().getRecordById(id).getDid();
        TestServer.await(() -> "1".equals(GameServer.status(did)));
        // White share text is how the test checks that the share button is enabled.
        assertEquals(Color.WHITE, ((TextView) end.findViewById(R.id.tv_share)).getCurrentTextColor());

        end.findViewById(R.id.iv_back_home).performClick();
        assertTrue(end.isFinishing());
    }

    @Test
    public void aRetryAfterTheFileIsLostIsNotShownAsUploaded() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        File video = recording("old.mp4");
        long id = storeRecord(video.getPath(), 850, 0);
        GameEndActivity.start(home, video.getPath(), "850", 12, 30, 10, 5, id, 1000, 11, 1, "Song", "Singer", 100);
        GameEndActivity end = started(home, GameEndActivity.class);
        TextView status = end.findViewById(R.id.tv_upload_status);
        // The label reads as failed as soon as the screen opens, before any looper time passes.
        assertEquals(end.getString(R.string.text_record_upload_status_fail), status.getText().toString());

        // With the file deleted, the retry must neither show the label nor enable sharing.
        assertTrue(video.delete());
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, status.getVisibility());
        assertNotEquals(Color.WHITE, ((TextView) end.findViewById(R.id.tv_share)).getCurrentTextColor());
    }

    @Test
    public void aLostRecordFileIsToldForEachOriginAndAnUnsetMaximumHidesThePercent() {
        Activity home = Robolectric.setupActivity(Activity.class);
        int[] origins = {101, 100};
        int[] tips = {R.string.text_end_game_no_record_tips, R.string.text_end_history_no_record_tips};
        for (int i = 0; i < 2; i++) {
            // The path has no file behind it; a maximum of 0 hides the percent, and each origin
            // selects its own lost-record tip.
            long id = storeRecord("/gone/game.mp4", 850, 0);
            GameEndActivity.start(home, "/gone/game.mp4", "850", 12, 30, 10, 5, id, 0, 11, 1, "Song", "Singer", origins[i]);
            GameEndActivity end = started(home, GameEndActivity.class);
            assertEquals(end.getString(tips[i]), text(end, R.id.tv_no_record));
            assertEquals(View.VISIBLE, end.findViewById(R.id.ll_not_record).getVisibility());
            assertEquals(View.INVISIBLE, end.findViewById(R.id.tv_percent).getVisibility());
            // Both share and save report a failure by toast instead of acting on the missing file.
            end.findViewById(R.id.ll_share_game).performClick();
            assertEquals(end.getString(R.string.text_record_lost_share_fail), ShadowToast.getTextOfLatestToast());
            end.findViewById(R.id.ll_save_gallery).performClick();
            assertEquals(end.getString(R.string.text_save_to_gallery_fail), ShadowToast.getTextOfLatestToast());
        }
    }
}
