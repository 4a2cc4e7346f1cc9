/*
 * Builds a two-button confirm dialog from a fixed layout; setters return the dialog so text,
 * visibility and callback can be chained before show. Both buttons share one click handler, which
 * picks the callback method by the view that was clicked.
 */
package com.yx.shakeface.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.yx.shakeface.R;

/**
 * A question (the title) with a confirm button and a cancel button, each with its own label.
 * Either button closes the dialog, then tells the callback.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    private final TextView messageView;
    private final TextView confirmView;
    private final TextView cancelView;
    /**
     * May stay null; then the buttons only close the dialog.
     */
    private ConfirmCallback callback;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_transparent_style);
        setContentView(R.layout.dialog_confirm_exit);
        messageView = findViewById(R.id.tv_message);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public ConfirmDialog setTitleText(String title) {
        messageView.setText(title);
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        confirmView.setText(confirmText);
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        cancelView.setText(cancelText);
        return this;
    }

    /** View.GONE leaves only the confirm button. */
    public ConfirmDialog setCancelVisibility(int visibility) {
        cancelView.setVisibility(visibility);
        return this;
    }

    public ConfirmDialog setConfirmCallback(ConfirmCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the callback runs with the dialog already closed. Only these two
        // views have this listener, so anything but confirm is the cancel button. The back key or
        // an outside tap closes the dialog without reaching here, so neither callback runs.
        dismiss();
        if (callback != null) {
            if (v == confirmView) {
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
        }
    }
}
