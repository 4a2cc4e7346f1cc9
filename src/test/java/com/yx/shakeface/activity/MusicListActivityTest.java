/*
 * Walks the standalone song picker screen from opening to leaving. It checks the bundled list and
 * its preview playback, which stops when the records screen opens and restarts on another pick. It
 * then covers the permission requests that gate the game, the start intent carrying the picked
 * song, the hidden version toast on the cover and the confirm dialog on back. Preview state is
 * read through the player manager's duration, which the media provider fixes at 30000 ms.
 */
package com.yx.shakeface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.fragment.MusicListFragmentTest;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.manager.MusicPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {

    @Test
    public void listsPlaysStartsTheGameOpensRecordsAsksOnBackAndShowsTheVersion() {
        // Every source reports 30000 ms, so a duration of 30000 means a preview is loaded and 0
        // means none is.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // frames come only when the test moves the clock, or the turning disc would play the song through
        ShadowChoreographer.setPaused(true);
        // setup() runs the screen through create, start and resume, so the list and the delayed
        // first pick are already scheduled.
        MusicListActivity picker = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_music_list);
        // a frame lays the list out; the first bundled song is picked 50 ms after opening
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The adapter holds the ten bundled songs; the first row's title is checked only by its
        // prefix.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_song_name)).getText().toString().startsWith("Shanshan Laichi("));
        assertEquals(30000, MusicPlayerManager.getInstance().getDuration());

        // leaving for the records stops the preview and the disc; another pick starts both
        picker.findViewById(R.id.tv_entrance_my_shake_face).performClick();
        // Opening the records screen must release the preview, which is why the duration drops to
        // 0 and the disc loses its animation.
        assertEquals(MyShakeFaceActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MusicPlayerManager.getInstance().getDuration());
        assertNull(picker.findViewById(R.id.rl_rotate).getAnimation());

        // Picking the second row, whose song id 12 the game intent carries later, loads a preview
        // and restarts the turning animation.
        list.getChildAt(1).performClick();
        assertEquals(30000, MusicPlayerManager.getInstance().getDuration());
        assertNotNull(picker.findViewById(R.id.rl_rotate).getAnimation());
        // denied permissions are asked again one at a time: granting only the first starts nothing
        picker.findViewById(R.id.tv_start).performClick();
        // Flagging every asked permission for a rationale lets the screen treat the coming denial
        // as one it may ask about again.
        for (String permission : shadowOf(picker).getLastRequestedPermission().requestedPermissions) {
            shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Each -1 is PERMISSION_DENIED, so all three asked permissions are refused at once.
        MusicListFragmentTest.answer(picker, -1, -1, -1);
        assertEquals(1, shadowOf(picker).getLastRequestedPermission().requestedPermissions.length);
        // grant() grants only the single permission asked for last; the other two stay denied, so
        // no game starts.
        MusicListFragmentTest.grant(picker);
        assertNull(shadowOf(picker).getNextStartedActivity());
        // With all three granted at the application level, the next tap starts the game without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        picker.findViewById(R.id.tv_start).performClick();
        Intent game = shadowOf(picker).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(12, ((MusicInfoBean) game.getSerializableExtra("music_info_bean")).getMusicId());
        // Starting the game also releases the preview.
        assertEquals(0, MusicPlayerManager.getInstance().getDuration());

        // Ten taps on the cover show no toast and the eleventh shows the version text, so the
        // threshold is passed on the eleventh tap.
        for (int i = 0; i < 10; i++) {
            picker.findViewById(R.id.iv_cover).performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.iv_cover).performClick();
        assertEquals("版本:1.0:1，渠道号:5", ShadowToast.getTextOfLatestToast());

        // Back only opens a dialog; the screen finishes once its confirm button is clicked.
        picker.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(picker.isFinishing());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(picker.isFinishing());
    }
}
