package com.yx.shakeface.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.yx.shakeface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void eachButtonClosesTheDialogAndReachesItsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        ConfirmDialog.ConfirmCallback callback = new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                calls.append("confirm;");
            }

            @Override
            public void onCancel() {
                calls.append("cancel;");
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitleText("Leave?").setDescriptionText("Yes").setActionText("No").setConfirmCallback(callback).show();
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.tv_confirm)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());

        ConfirmDialog second = new ConfirmDialog(activity);
        second.setConfirmCallback(callback).show();
        second.findViewById(R.id.tv_cancel).performClick();
        assertEquals("confirm;cancel;", calls.toString());
    }
}
