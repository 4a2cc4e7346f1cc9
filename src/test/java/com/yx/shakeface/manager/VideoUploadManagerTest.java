/*
 * Runs VideoUploadManager against the stub server and its object store, checking the success path
 * and each way an upload reports status 2. Every test goes through upload(), which writes a random
 * video and a tiny cover image, stores a new record, installs a listener that collects statuses
 * and uploaded ids, and then starts the upload. The tests wait for those listener lists to change,
 * then look at the stored record or at the server. Injected faults are cleared after each test.
 */
package com.yx.shakeface.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.yx.shakeface.TestServer;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.util.StorageUtil;
import com.yx.stubs.server.GameServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadManagerTest {
    /**
     * The listener fills these lists from callback threads, hence the copy-on-write lists.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Long> uploaded = new CopyOnWriteArrayList<>();
    /**
     * Both files sit in the temp folder and are rewritten by every upload() call.
     */
    private final File video = new File(StorageUtil.getTempDir(), "game.mp4");
    private final File shot = new File(StorageUtil.getTempDir(), "shot.png");
    private GameRecord record;

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void clearFaults() {
        GameServer.clearFaults();
    }

    private void upload() throws Exception {
        upload(true);
    }

    /**
     * The decodable flag controls whether Robolectric's metadata retriever has a frame for the
     * video; without a frame, no cover frame can be taken from it.
     */
    private void upload(boolean decodable) throws Exception {
        byte[] bytes = new byte[600_000]; // more than two of the SDK's parts
        // The fixed seed makes the video bytes the same on every run.
        new Random(3).nextBytes(bytes);
        Files.write(video.toPath(), bytes);
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        if (decodable) {
            // A single 8x8 frame at time 1 gives the retriever something to return for this path.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        record = new GameRecord();
        record.setScores(1500);
        record.setMusicId(21);
        // The id returned by insertRecord is set on the record, so later reads find the same row.
        record.setId(LocalDatabase.getInstance().insertRecord(record));
        VideoUploadManager.getInstance().setListener(new VideoUploadManager.UploadStatusListener() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }

            @Override
            public void onUploaded(long recordId) {
                uploaded.add(recordId);
            }
        });
        // The score 1500 and music id 21 passed here match the ones set on the record.
        VideoUploadManager.getInstance().upload(record, video, shot, 1500, 21, 6, "Night Drive", "Band 22");
    }

    /**
     * Reads a URL to the end, so it can be compared with what was uploaded.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadStoresTheServersDidAndUrlsInTheRecord() throws Exception {
        upload();
        TestServer.await(() -> !uploaded.isEmpty());

        // onUploaded reports the id of the record it was given.
        assertEquals(record.getId(), uploaded.get(0));
        GameRecord stored = LocalDatabase.getInstance().getRecordById(record.getId());
        // The did the server assigned was written back into the stored record.
        assertTrue(stored.getDid() > 0);
        TestServer.await(() -> "1".equals(GameServer.status(stored.getDid()))); // the uploaded status
        // The video at the stored url must equal the local file byte for byte, so all of its parts
        // were joined in order.
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(stored.getVideoUrl()));
        assertTrue(stored.getPicUrl().endsWith(".png"));
        assertTrue(fetch(stored.getPicUrl()).length > 0);
        // The back cover serves exactly the three shot bytes, while the picUrl only has to be a
        // non-empty png.
        assertArrayEquals(new byte[]{1, 2, 3}, fetch(stored.getBackCover()));
    }

    @Test
    public void refusedObjectStoreReportsStatus2() throws Exception {
        // A 403 on every object-store path under this prefix refuses the video upload.
        GameServer.fail("shakeface/", 403);
        upload();
        TestServer.await(() -> statuses.contains(2));
    }

    /** No cover frame, a refused cover upload or a refused create: status 2, nothing uploaded. */
    @Test
    public void aFailedCoverOrCreateReportsStatus2AndLeavesTheRecordUnsent() throws Exception {
        // null means no fault but a video with no frame to decode; the other two entries refuse
        // the cover upload and the create call.
        String[] faults = {null, "shakeface/facedance/pic/", "api/facedance/create"};
        for (String fault : faults) {
            // statuses is a field shared by all three cases, so it is cleared before each one;
            // upload() renews the record and the listener.
            statuses.clear();
            if (fault != null) {
                GameServer.fail(fault, 403);
            }
            upload(fault != null);
            TestServer.await(() -> statuses.contains(2));
            assertTrue(uploaded.isEmpty());
            // The did stays 0, so the record still counts as unsent.
            assertEquals(0, (long) LocalDatabase.getInstance().getRecordById(record.getId()).getDid());
        }
    }

    @Test
    public void noNetworkReportsStatus2() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        upload();
        TestServer.await(() -> statuses.contains(2));
    }
}
