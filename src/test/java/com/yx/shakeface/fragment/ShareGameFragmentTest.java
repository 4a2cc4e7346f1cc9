/*
 * Opens the share dialog once for each target on a bare FragmentActivity, and checks that each
 * icon shows its own toast and dismisses the dialog. The targets and the expected toasts are
 * parallel arrays matched by index.
 */
package com.yx.shakeface.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.yx.shakeface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareGameFragmentTest {

    @Test
    public void eachTargetToastsItsNameAndClosesTheDialog() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        int[] targets = {R.id.iv_share_weixin, R.id.iv_share_weibo, R.id.iv_share_penyou, R.id.iv_share_qq, R.id.iv_share_qzone};
        String[] toasts = {"share weixin", "share weibo", "share pengyou", "share qq", "share qzone"};
        for (int i = 0; i < targets.length; i++) {
            // Each pass needs a new dialog, because the previous one was dismissed and is no
            // longer added.
            ShareGameFragment dialog = new ShareGameFragment();
            dialog.show(activity.getSupportFragmentManager(), "share");
            // Idling lets the show transaction commit so getDialog() has views; the idle after the
            // click lets its toast and the dismissal run before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getDialog().findViewById(targets[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isAdded());
        }
    }
}
