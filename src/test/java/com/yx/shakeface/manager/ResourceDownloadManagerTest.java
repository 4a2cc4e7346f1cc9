/*
 * Fetches the song list from the stub server and downloads the last song, together with its
 * bundle, through ResourceDownloadManager into the music folder. The download callback records
 * every progress value and the final path. The test then compares the file with the server's copy
 * and reads the bundle's extra file as JSON. Both the list request and the download finish on
 * other threads, so every wait goes through TestServer.await.
 */
package com.yx.shakeface.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yx.shakeface.TestServer;
import com.yx.shakeface.http.DownloadCallback;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.MusicListBean;
import com.yx.shakeface.util.BundleParser;
import com.yx.shakeface.util.StorageUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadManagerTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void serverSongAndItsBundleAreDownloadedIntoTheMusicFolder() throws Exception {
        List<MusicListBean.DataBean> songs = new ArrayList<>();
        HttpManager.getMusicList(1, 200, new HttpManager.ResultCallback<BaseResponseBean<MusicListBean>>() {
            @Override
            public void onSuccess(BaseResponseBean<MusicListBean> t) {
                // getB() holds the paged body, and every song in it is kept.
                songs.addAll(t.getB().getData());
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
        TestServer.await(() -> !songs.isEmpty());
        // The last song in the list is id 22, whose wav file the server data holds.
        MusicListBean.DataBean song = songs.get(songs.size() - 1);
        assertEquals(22, song.getId());

        List<Long> progress = new ArrayList<>();
        String[] done = new String[1];
        // The song is saved under the music folder with its title as the name, and its bundle is
        // passed along.
        ResourceDownloadManager.getInstance().download(song.getUrl(), StorageUtil.getMusicDir() + song.getTitle(),
                song.getBundle(), new DownloadCallback() {
                    @Override
                    public void onProgress(long current, long max) {
                        progress.add(current);
                    }

                    @Override
                    public void onSuccess(String localPath) {
                        done[0] = localPath;
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
        // BundleParser.parse gives the name of the bundle's extra file in the music folder; the
        // wait below needs that file to have content as well as onSuccess to have run.
        File track = new File(StorageUtil.getMusicDir() + BundleParser.parse(song.getBundle()));
        TestServer.await(() -> done[0] != null && track.length() > 0);

        assertTrue(StorageUtil.isMusicFileExists(song.getTitle()));
        // The saved song must be exactly the length of the server's wav file.
        assertEquals(new File("stubs/server-data/files/songs/22.wav").length(), new File(done[0]).length());
        // The last progress report equals the full file length, so progress runs all the way to
        // the end.
        assertEquals(new File(done[0]).length(), (long) progress.get(progress.size() - 1));
        // The bundle's file is JSON that names the song it belongs to.
        JSONObject faces = new JSONObject(new String(Files.readAllBytes(track.toPath()), "UTF-8"));
        assertEquals(song.getTitle(), faces.getString("musicName"));
    }
}
