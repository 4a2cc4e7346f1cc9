package com.yx.shakeface.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.http.bean.response.FaceListResponse;
import com.yx.shakeface.prefs.face.FaceListCache;
import com.yx.shakeface.util.StorageUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceDownloadManagerTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    private static int files(int faceId) {
        return new File(StorageUtil.getFaceSubDir(faceId)).list().length;
    }

    @Test
    public void appStartCachesTheFaceListAndUnzipsTheServerFaces() {
        // SfApplication.onCreate started FaceDownloadManager.downloadAll()
        TestServer.await(() -> files(6) == 16 && files(7) == 16 && !FaceListCache.loadFaceList().isEmpty());

        FaceListResponse cached = new Gson().fromJson(FaceListCache.loadFaceList(), FaceListResponse.class);
        assertEquals(7, cached.getData().getData().size());
        assertEquals(0, files(1)); // bundled faces are not downloaded
        assertFalse(new File(StorageUtil.getFaceDir() + "6.zip").exists());
    }
}
