/*
 * Exercises the list of locally stored game records. It checks their order, opening a record's
 * result screen, deleting a record by long press in a way that reaches the stub game server, and
 * refreshing when a new record is announced. Records are written straight into LocalDatabase
 * before the home screen opens, so the fragment loads them on its first query. The steps share one
 * test and run in order because each one depends on the list state the one before it left.
 */
package com.yx.shakeface.fragment;

import static com.yx.shakeface.ScreenTestSupport.home;
import static com.yx.shakeface.ScreenTestSupport.page;
import static com.yx.shakeface.ScreenTestSupport.pass;
import static com.yx.shakeface.ScreenTestSupport.recording;
import static com.yx.shakeface.ScreenTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.activity.GameEndActivity;
import com.yx.shakeface.common.Reserved;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.stubs.server.GameServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MyShakeFaceFragmentTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Builds a record whose perfect count is score / 100, so a score of 500 gives 5 perfects,
     * beside a fixed greet of 3, ok of 2 and max score of 1000. The did argument is the
     * server-side id, where 0 is used for a record never sent, and video is the local file path.
     */
    private static void store(long playTime, int score, long did, String video) {
        GameRecord record = new GameRecord();
        record.setPlayTime(playTime);
        record.setScores(score);
        record.setPerfect(score / 100);
        record.setGreet(3);
        record.setOk(2);
        record.setMaxScore(1000);
        record.setMusicId(11);
        record.setMusicName("Shanshan Laichi");
        record.setDid(did);
        record.setLocalPath(video);
        LocalDatabase.getInstance().insertRecord(record);
    }

    /**
     * Lets the main looper run 100 ms so the RecyclerView lays out first, because
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out yet.
     */
    private static View row(RecyclerView list, int position) {
        pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsNewestFirstOpenTheirOwnResultAndALongPressDeletesThemAndTellsTheServer() throws Exception {
        store(1000, 500, 0, recording("old.mp4").getPath());
        store(2000, 900, 1001, "/gone.mp4");
        Activity home = home();
        home.findViewById(R.id.rb_my_shake_face).performClick();
        RecyclerView list = page(home, MyShakeFaceFragment.class).getView().findViewById(R.id.recycler_view);
        // Newest play time comes first: the record at 2000 (score 900) sits above the one at 1000
        // (score 500).
        assertEquals("900分 500分", text(row(list, 0), R.id.tv_score) + " " + text(row(list, 1), R.id.tv_score));

        // Row 1 is the older record, with did 0 and a video file that exists.
        row(list, 1).performClick();
        GameEndActivity end = started(home, GameEndActivity.class);
        View screen = end.getWindow().getDecorView();
        // The fields come from the stored record: score 500, 500 / 100 = 5 perfects, greet 3 and
        // ok 2.
        assertEquals("500 5 3 2", text(screen, R.id.tv_score) + " " + text(screen, R.id.tv_perfect)
                + " " + text(screen, R.id.tv_greet) + " " + text(screen, R.id.tv_ok));
        // The percentage is 500 out of the max score of 1000, which gives 50.
        assertEquals(end.getString(R.string.text_end_score_percent, 50), text(screen, R.id.tv_percent));
        pass(1500); // no upload of its own: the label offers one
        TextView status = end.findViewById(R.id.tv_upload_status);
        // An enabled label showing the failure text is how the screen offers the upload for a
        // record that has no did.
        assertTrue(status.isEnabled() && status.getText().toString().equals(end.getString(R.string.text_record_upload_status_fail)));

        // Row 0 is now the 900 record with did 1001, so deleting it has to be reported to the
        // server under that did.
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The test waits on the stub server's status for did 1001 because the report is sent
        // asynchronously.
        TestServer.await(() -> "4".equals(GameServer.status(1001)));
        // Only the 500 record is left, and the next two checks show that the adapter agrees with
        // storage.
        assertEquals(1, LocalDatabase.getInstance().loadRecords().size());
        assertEquals("500分", text(row(list, 0), R.id.tv_score));
        assertEquals(1, list.getAdapter().getItemCount());

        // a game that ends stores its record and tells the list
        store(3000, 700, 0, "/gone.mp4");
        // Posting Reserved makes the list reload from the database, so the new record with play
        // time 3000 and score 700 becomes the top row.
        EventBus.getDefault().post(new Reserved());
        pass(100);
        assertEquals("700分", text(row(list, 0), R.id.tv_score));
    }
}
