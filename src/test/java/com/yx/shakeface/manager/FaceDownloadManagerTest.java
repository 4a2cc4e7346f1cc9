/*
 * Checks the face download path: the face list and archives fetched when the app starts, a single
 * download that cannot be unzipped, and how ZipUtil keeps entry names. The first test relies on
 * the app's own start having begun the downloads, so it only waits for the files and the cache to
 * appear. Face folders are counted through StorageUtil, in the same place the manager unzips to.
 */
package com.yx.shakeface.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.http.bean.data.FaceListBean;
import com.yx.shakeface.http.bean.response.FaceListResponse;
import com.yx.shakeface.prefs.face.FaceListCache;
import com.yx.shakeface.util.StorageUtil;
import com.yx.shakeface.util.ZipUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FaceDownloadManagerTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Counts the entries in a face's folder, and assumes the folder exists, since File.list()
     * gives null for a path that is not a directory.
     */
    private static int files(int faceId) {
        return new File(StorageUtil.getFaceSubDir(faceId)).list().length;
    }

    @Test
    public void appStartCachesTheFaceListAndUnzipsTheServerFaces() {
        // SfApplication.onCreate started FaceDownloadManager.downloadAll()
        TestServer.await(() -> files(6) == 16 && files(7) == 16 && !FaceListCache.loadFaceList().isEmpty());

        // The cache holds the raw JSON reply, which is parsed here with the same response class.
        FaceListResponse cached = new Gson().fromJson(FaceListCache.loadFaceList(), FaceListResponse.class);
        // Seven faces are listed, though only faces 6 and 7 are awaited as downloads.
        assertEquals(7, cached.getData().getData().size());
        assertEquals(0, files(1)); // bundled faces are not downloaded
        // The archive is not left behind once its contents are unzipped.
        assertFalse(new File(StorageUtil.getFaceDir() + "6.zip").exists());
    }

    /** A picked face whose download is not an archive is reported as failed. */
    @Test
    public void aDownloadThatDoesNotUnzipIsReportedAsFailed() {
        // The url points at a png instead of an archive, so the download can succeed while the
        // unzip fails.
        FaceListBean.Materiel face = new Gson().fromJson("{\"id\":9,\"url\":\""
                + System.getProperty("shakeface.image.base") + "files/faces/6.png\"}", FaceListBean.Materiel.class);
        // The callback may run off the test thread, so the results go into a copy-on-write list.
        List<String> results = new CopyOnWriteArrayList<>();
        FaceDownloadManager.getInstance().downloadMateriel(face, new FaceDownloadManager.DownloadCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        TestServer.await(() -> !results.isEmpty());
        // Exactly one callback is expected, and it must be the failure, with no success before or
        // after it.
        assertEquals("[failure]", results.toString());
    }

    /** Entry names are kept as the archive gives them, in any script. */
    @Test
    public void unzipKeepsNonLatinNames() throws Exception {
        File zip = new File(StorageUtil.getTempDir(), "faces.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes before the file, so unzipping has to create the folder from
            // the archive.
            out.putNextEntry(new ZipEntry("笑脸/"));
            out.putNextEntry(new ZipEntry("笑脸/1.png"));
            out.write(new byte[]{1, 2, 3});
        }
        File folder = new File(StorageUtil.getTempDir(), "faces");
        folder.mkdirs();
        ZipUtil.unzip(zip, folder.getPath());
        // Three bytes at the path built from the non-Latin name show that the entry name was
        // decoded unchanged.
        assertEquals(3, new File(folder, "笑脸/1.png").length());
    }
}
