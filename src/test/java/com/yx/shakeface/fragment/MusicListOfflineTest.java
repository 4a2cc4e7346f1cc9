/*
 * Runs the home screen with no server to reach and checks that the song list falls back to its
 * bundled content. Two stored records feed the best-score column. A face is then picked on the
 * wheel, and the intent that starts the game is read for the chosen face and song. It uses helpers
 * from MusicListFragmentTest to wait for playback, to turn the face wheel and to capture the
 * started game.
 */
package com.yx.shakeface.fragment;

import static com.yx.shakeface.ScreenTestSupport.home;
import static com.yx.shakeface.ScreenTestSupport.page;
import static com.yx.shakeface.ScreenTestSupport.storeRecord;
import static com.yx.shakeface.fragment.ExampleBoardsTest.text;
import static com.yx.shakeface.fragment.MusicListFragmentTest.game;
import static com.yx.shakeface.fragment.MusicListFragmentTest.pickFace;
import static com.yx.shakeface.fragment.MusicListFragmentTest.playing;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.bean.MusicInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicListOfflineTest {

    /**
     * Runs once, before any app start, so the app reads this base from its start and never gets an
     * answer; this class never starts TestServer.
     */
    @BeforeClass
    public static void noServer() {
        System.setProperty("shakeface.api.base", "http://127.0.0.1:9/api/"); // from app start on
    }

    @Test
    public void withoutTheServerTheBundledSongsShowTheirBestScoresAndTheBundledFaceListStartsAGame() throws Exception {
        storeRecord("", 990, 0); // both of the first song
        storeRecord("", 415, 0);
        Activity home = home();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicListFragment page = page(home, MusicListFragment.class);
        View music = page.getView();
        // The list is read only once playback has begun, so the page has finished loading its
        // songs.
        TestServer.await(() -> playing());
        // Ten rows, all of them bundled songs, since no server list could arrive.
        assertEquals(10, ((RecyclerView) music.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Only the better of the two records, 990 over 415, shows for the first song; the second
        // song has no record and shows the dash placeholder.
        assertEquals("990分 --", text(page, 0, R.id.tv_score) + " " + text(page, 1, R.id.tv_score));

        pickFace(home, music, 5.2f); // five faces: the wheel comes round to the first again
        Intent game = game(home);
        // After wrapping round, the wheel gives face id 1, and the intent carries the first
        // bundled song.
        assertEquals(1, game.getIntExtra("select_face_id", 0));
        assertEquals("Shanshan Laichi", ((MusicInfoBean) game.getSerializableExtra("music_info_bean")).getMusicName());
    }
}
