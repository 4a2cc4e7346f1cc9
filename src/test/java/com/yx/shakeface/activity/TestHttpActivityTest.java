/*
 * Taps the download button of the HTTP test screen and reads its log tag: first for the target
 * file under external storage, then, after waiting, for the line that reports the download's
 * outcome.
 */
package com.yx.shakeface.activity;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.yx.shakeface.R;
import com.yx.shakeface.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestHttpActivityTest {

    /**
     * Matches on the start of each message only, so the outcome line is found whatever follows its
     * fixed prefix.
     */
    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("amostest_TestHttpActivity").stream().anyMatch(item -> item.msg.startsWith(prefix));
    }

    @Test
    public void downloadLogsItsPathAndTheOutcome() {
        TestHttpActivity screen = Robolectric.setupActivity(TestHttpActivity.class);
        screen.findViewById(R.id.btn_download).performClick();
        // The path is logged as soon as the click is handled, so it is checked before any waiting.
        assertTrue(logged("filePath:" + Environment.getExternalStorageDirectory() + "/test999.jpg"));
        // tests reach no outside address: the download's fixed URL fails on this machine
        TestServer.await(() -> logged("msg:download, "));
    }
}
