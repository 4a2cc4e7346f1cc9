/*
 * Dialog that shows an update message and, on confirm, downloads the new APK and hands it to the
 * installer. Views are inflated in the constructor so setUpdateInfo can fill the text before the
 * dialog is shown; onCreate only attaches them. Download callbacks post their UI work through a
 * Handler made in the constructor. The message view then becomes a progress readout, and the
 * dialog closes when the byte counts meet.
 */
package com.yx.shakeface.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yx.shakeface.R;
import com.yx.shakeface.bean.UpdateInfo;
import com.yx.shakeface.http.DownloadCallback;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.manager.AppFiles;
import com.yx.shakeface.util.AppUtil;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.ResourceUtil;

public class UpdateApkDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private View contentView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView messageView;
    private String apkUrl = "";

    private Handler handler;

    public UpdateApkDialog(Context context) {
        super(context);
        this.context = context;
        // Handler() takes the current thread's Looper, so the dialog must be built on a thread
        // that has one, normally the main thread.
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update_apk, null);

        cancelView = contentView.findViewById(R.id.tv_cancel);
        confirmView = contentView.findViewById(R.id.tv_confirm);
        messageView = contentView.findViewById(R.id.tv_update_msg);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Back presses and outside taps can't close the dialog; only the cancel button or a
        // finished download dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Disabled so repeated taps don't start parallel downloads; onFailure enables it
                // again.
                confirmView.setEnabled(false);
                startDownload();
                break;
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // The file name is fixed, so each attempt targets the same path that onSuccess passes to
        // installApk.
        final String savePath = AppFiles.getDownloadDir() + "/huanglian.apk";
        HttpManager.downloadToFile(apkUrl, savePath, new DownloadCallback() {
            @Override
            public void onProgress(long currentLength, long totalLength) {
                FileLogger.logVerbose("UpdateApkDialog", "currentLength:" + currentLength
                        + ", totalLength:" + totalLength);
                updateProgress(currentLength, totalLength);
            }

            @Override
            public void onFailure(String errorMsg) {
                FileLogger.logVerbose("UpdateApkDialog", "download fail, msg:" + errorMsg);
                // Tells the user and lets confirm try again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        confirmView.setEnabled(true);
                        Toast.makeText(context, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(String res) {
                // Runs on whatever thread HttpManager calls back on, because no handler post is
                // used here.
                AppUtil.installApk(context, savePath);
            }
        });
    }

    /**
     * Relies on the views from initViews, which the constructor already ran; a null argument
     * leaves the message and URL unchanged.
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            apkUrl = updateInfo.getApkUrl();
            messageView.setText(updateInfo.getUpdateMessage());
        }
    }

    private void updateProgress(final long currentLength, final long totalLength) {
        // Multiplying by 100 before dividing keeps precision in integer math: 512 of 2048 bytes
        // gives 51200 / 2048 = 25, shown as 25%, while dividing first would give 0.
        long progress = 100L * currentLength / totalLength;
        final String percent = progress + "%";
        FileLogger.logVerbose("UpdateApkDialog", "percent:" + percent);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null) {
                    String content = String.format(ResourceUtil.getString(R.string.text_update_progress), percent);
                    messageView.setText(content);
                }

                // Equal counts mean the last chunk was reported, so the dialog closes without
                // waiting for onSuccess.
                if (currentLength == totalLength) {
                    dismiss();
                }
            }
        });

    }
}
