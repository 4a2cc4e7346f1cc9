package com.yx.shakeface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.util.StorageUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the result and player screens are opened with: a recording, its stored record, an example. */
public final class ScreenTestSupport {

    /** A recorded video (an example's mp4), its frame registered with Robolectric's retriever. */
    public static File recording(String name) throws Exception {
        File video = new File(StorageUtil.getTempDir(), name);
        Files.copy(Paths.get("stubs/server-data/files/examples/1.mp4"), video.toPath());
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        return video;
    }

    /** Stores a finished game's record and gives its id. */
    public static long storeRecord(String path, int score, long did) {
        GameRecord record = new GameRecord();
        record.setLocalPath(path);
        record.setScores(score);
        record.setMusicId(11);
        record.setDid(did);
        record.setPicUrl("http://127.0.0.1/pic.png");
        record.setVideoUrl("http://127.0.0.1/video.mp4");
        return LocalDatabase.getInstance().insertRecord(record);
    }

    /** The activity that the given screen asked Android to start, created and resumed. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The first example of the server stand-in's board, as the example lists hand it over. */
    public static ExampleListBean.PageDataBean example() {
        final List<ExampleListBean.PageDataBean> page = new ArrayList<>();
        HttpManager.getAllExampleList(20, 1, new HttpManager.ResultCallback<BaseResponseBean<ExampleListBean>>() {
            public void onSuccess2(BaseResponseBean<ExampleListBean> response) {
                page.addAll(response.getB().getPageData());
            }

            public void onFailure2(String errorMsg) {
            }
        });
        TestServer.await(() -> !page.isEmpty());
        return page.get(0);
    }
}
