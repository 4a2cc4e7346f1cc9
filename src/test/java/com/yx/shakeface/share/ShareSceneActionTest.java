/*
 * Shares from two screens through the share panel: the game result screen and the example player.
 * The helper taps a platform, expects the panel to close, and reads the JSON entry the share left
 * in the panel's outbox folder. It deletes that entry so the next share again finds exactly one.
 * Analytics events are checked through log lines under the MobclickAgentUtil tag, and the
 * server-side effect through GameServer's status for the shared did.
 */
package com.yx.shakeface.share;

import static com.yx.shakeface.ScreenTestSupport.recording;
import static com.yx.shakeface.ScreenTestSupport.started;
import static com.yx.shakeface.ScreenTestSupport.storeRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yx.shakeface.R;
import com.yx.shakeface.ScreenTestSupport;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.activity.GameEndActivity;
import com.yx.shakeface.activity.PlayRecordActivity;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.sharelib.onekeyshare.SharePageActivity;
import com.yx.stubs.server.GameServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareSceneActionTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** Taps a platform on the panel the screen opened; gives the outbox entry the share left. */
    private static JSONObject shareOn(Activity screen, int button, String platform) throws Exception {
        // The panel must have been started by the given screen.
        SharePageActivity panel = started(screen, SharePageActivity.class);
        panel.findViewById(button).performClick();
        // 100 ms of main-looper time lets the click's work and the panel's finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(panel.isFinishing());
        // The entry is found by a file name that ends with the platform name plus .json.
        File[] outbox = new File(panel.getFilesDir(), "share_outbox").listFiles((dir, name) -> name.endsWith(platform + ".json"));
        assertEquals(1, outbox.length);
        JSONObject item = new JSONObject(new String(Files.readAllBytes(outbox[0].toPath()), "UTF-8"));
        // Deleting the entry keeps the count at one for the next share in the same test.
        outbox[0].delete();
        return item;
    }

    private static boolean reported(String event) {
        // The event name is matched at the end of the log message.
        return ShadowLog.getLogsForTag("MobclickAgentUtil").stream().anyMatch(l -> l.msg.endsWith(event));
    }

    @Test
    public void theResultScreenAndTheExamplePlayerShareThroughThePanel() throws Exception {
        Activity list = Robolectric.setupActivity(Activity.class);
        File video = recording("shared.mp4");
        // Stores a record for this video with score 850 and did 1001; the returned id is handed to
        // the result screen.
        long id = storeRecord(video.getPath(), 850, 1001);
        GameEndActivity.start(list, video.getPath(), "850", 12, 30, 10, 5, id, 1000, 11, 1, "Song", "Singer", 100);
        GameEndActivity end = started(list, GameEndActivity.class);
        end.findViewById(R.id.ll_share_game).performClick();
        JSONObject item = shareOn(end, R.id.btn_wx, "Wechat");
        assertEquals(850, item.getInt("score"));
        // The share link carries the record's did as its query.
        assertTrue(item.getString("url").endsWith("?did=1001"));
        assertEquals(end.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(reported("huanglian_fxchenggong"));
        // The share also reaches the server, which shows up as a change in the status for did
        // 1001.
        TestServer.await(() -> "3".equals(GameServer.status(1001)));

        ExampleListBean.PageDataBean example = ScreenTestSupport.example();
        PlayRecordActivity.start(list, example);
        PlayRecordActivity player = started(list, PlayRecordActivity.class);
        player.findViewById(R.id.btn_share).performClick();
        item = shareOn(player, R.id.btn_qq, "QQ");
        // For an example, more query parameters follow the did, unlike the link from the game
        // result.
        assertTrue(item.getString("url").contains("?did=" + example.getDid() + "&"));
        assertTrue(reported("huanglian_playfenxiang"));
    }
}
