/*
 * Drives CheckUpdateManager against the stub game server. It covers offering a newer version in a
 * dialog, downloading the apk on confirm and handing it to the installer, reporting a failed
 * download, comparing version names, and dropping an error reply. Every test goes through
 * checkUpdate(), which waits for the manager's result log line and then drains the main looper, so
 * any dialog already exists when the assertions run. Faults injected into GameServer are cleared
 * after each test so they cannot leak into the next one.
 */
package com.yx.shakeface.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;
import com.yx.stubs.server.GameServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateManagerTest {
    /**
     * Each test instance gets its own activity, and the version test edits that activity's package
     * info.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @After
    public void clearFaults() {
        GameServer.clearFaults();
    }

    /** Checks for an update and waits until the reply has been handled. */
    private void checkUpdate() {
        new CheckUpdateManager(activity).checkUpdate();
        // Waiting for the log line instead of a dialog means the tests that expect no dialog can
        // wait here too.
        TestServer.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("[facedance/checkUpdate] result")));
        try {
            Thread.sleep(200); // the reply's handler runs on after its log line
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Runs the main-thread work the reply posted, such as showing the dialog, before
        // returning.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerVersionIsOfferedAndConfirmDownloadsTheApkWithProgressToTheInstaller() {
        checkUpdate();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tv_update_msg);
        assertEquals("New songs and faces.", message.getText().toString());

        // Confirm starts the download, and the installer intent appears only after the download
        // has finished.
        dialog.findViewById(R.id.tv_confirm).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved apk must be exactly as long as the server's file, which shows the whole body
        // was written.
        assertEquals(new File("stubs/server-data/files/update/shakeface-1.10.apk").length(),
                new File(install.getData().getPath()).length());
        // The dialog message is overwritten with the progress text and ends at 100%.
        assertEquals(activity.getString(R.string.text_update_progress, "100%"), message.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** A failed download (the apk's path is taken by a folder) is told, and confirm tries again. */
    @Test
    public void aFailedDownloadIsToldAndConfirmTriesAgain() {
        File apk = new File(AppFiles.getDownloadDir(), "huanglian.apk");
        // mkdirs has to succeed, so the folder must not already be there.
        assertTrue(apk.mkdirs());
        checkUpdate();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        confirm.performClick();
        // Confirm becoming enabled again marks the end of the failed attempt, and only then is the
        // toast checked.
        TestServer.await(() -> confirm.isEnabled());
        assertEquals(activity.getString(R.string.load_data_fail), ShadowToast.getTextOfLatestToast());

        // Once the folder is gone, the second attempt can write the file and reach the installer.
        assertTrue(apk.delete());
        confirm.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** Versions compare part by part as numbers: 1.10 is the same as 1.10 and newer than 1.9. */
    @Test
    public void onlyANewerVersionIsOffered() {
        // Editing Robolectric's stored package info changes the version the manager reads as
        // installed.
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        installed.versionName = "1.10";
        checkUpdate();
        // An installed 1.10 equals the offered version, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        // As numbers, 9 is less than 10, so 1.9 is older and the update is offered, although as
        // text "1.9" would sort after "1.10".
        installed.versionName = "1.9";
        checkUpdate();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void replyWithAnErrorHeaderIsDropped() {
        // Makes the stub answer the update endpoint with HTTP status 500.
        GameServer.fail("api/facedance/checkUpdate", 500);
        checkUpdate();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
