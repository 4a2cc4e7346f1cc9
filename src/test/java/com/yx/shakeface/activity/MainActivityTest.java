/*
 * Drives the home screen under Robolectric against the local test server, which is started once
 * for the class. It checks that the screen recorder service starts, waits for the face list cache
 * to fill and turns down the update offer. It then swipes and taps across the three pages of the
 * main pager, checking that the tab button and its indicator follow each page. Finally it presses
 * back twice: the exit dialog is first cancelled, then confirmed.
 */
package com.yx.shakeface.activity;

import static com.yx.shakeface.ScreenTestSupport.drag;
import static com.yx.shakeface.ScreenTestSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yx.screenrecorder.ScreenRecordService;
import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.shakeface.prefs.face.FaceListCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Both the tab's radio button and its indicator must be checked, so a page change that updates
     * only one of them fails the check.
     */
    private static boolean checked(Activity home, int tab, int indicator) {
        return ((RadioButton) home.findViewById(tab)).isChecked() && ((RadioButton) home.findViewById(indicator)).isChecked();
    }

    @Test
    public void startsOnTheMusicPageWithTabsAndSwipesInStepAndBackAsksBeforeLeaving() throws Exception {
        Activity home = home();
        assertEquals(ScreenRecordService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Waiting for a non-empty face list means the home start's server calls have answered
        // before the update dialog is looked for.
        TestServer.await(() -> !FaceListCache.loadFaceList().isEmpty());
        // the update check at home start offers the server's newer version
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the offer leaves the screen running, so the dialogs opened later by back are
        // the newest ones.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        ViewPager pager = home.findViewById(R.id.viewpager_main);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(checked(home, R.id.rb_music_list, R.id.view_music_list_indicator));
        // Dragging left by 70% of the page width moves from page 1 to page 2; the pager settles
        // after the drag, so the test waits for the page index.
        drag(pager, -pager.getWidth() * 0.7f, 0);
        TestServer.await(() -> pager.getCurrentItem() == 2);
        assertTrue(checked(home, R.id.rb_my_shake_face, R.id.view_my_shakeface_list_indicator));
        home.findViewById(R.id.rb_music_list).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The same drag to the right, from page 1, lands on page 0, the example list.
        drag(pager, pager.getWidth() * 0.7f, 0);
        TestServer.await(() -> pager.getCurrentItem() == 0);
        assertTrue(checked(home, R.id.rb_example_list, R.id.view_example_list_indicator));
        home.findViewById(R.id.rb_music_list).performClick();
        assertTrue(checked(home, R.id.rb_music_list, R.id.view_music_list_indicator) && pager.getCurrentItem() == 1);

        // A back press only asks: cancelling keeps the screen, and only the confirm button of a
        // second dialog, labelled confirm_exit, finishes it.
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        TextView leave = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        assertEquals(home.getString(R.string.confirm_exit), leave.getText().toString());
        leave.performClick();
        assertTrue(home.isFinishing());
    }
}
