/*
 * Opens the player screen in two ways from a plain host activity. An example from the server plays
 * its URL under a cover image with the share button shown, and the cover hides once the video
 * reports that rendering has started. A local recording path plays the file with neither cover nor
 * share button.
 */
package com.yx.shakeface.activity;

import static com.yx.shakeface.ScreenTestSupport.example;
import static com.yx.shakeface.ScreenTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.http.responsebean.ExampleListBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void playsAnExampleUnderItsCoverWithShareAndALocalRecordingWithout() {
        Activity list = Robolectric.setupActivity(Activity.class);
        ExampleListBean.PageDataBean example = example();
        PlayRecordActivity.start(list, example);
        PlayRecordActivity player = started(list, PlayRecordActivity.class);
        assertEquals(example.getUrl(), shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoPath());
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_cover).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_share).getVisibility());
        ImageView cover = player.findViewById(R.id.iv_cover);
        // The cover bitmap is fetched from the test server, so the wait proves the cover was
        // filled before it is hidden.
        TestServer.await(() -> cover.getDrawable() instanceof BitmapDrawable);
        // A fresh player is handed to the video view's prepared listener so the screen can hook
        // its info listener onto it; firing the rendering-start info on that player then hides the
        // cover.
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf((VideoView) player.findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, player.findViewById(R.id.layout_cover).getVisibility());

        // The same host starts the screen again with a file path, which takes the local branch.
        PlayRecordActivity.startWithRecordPath(list, "/sdcard/record.mp4");
        PlayRecordActivity local = started(list, PlayRecordActivity.class);
        assertEquals("/sdcard/record.mp4", shadowOf((VideoView) local.findViewById(R.id.videoview)).getVideoPath());
        assertEquals(View.GONE, local.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, local.findViewById(R.id.layout_cover).getVisibility());
    }
}
