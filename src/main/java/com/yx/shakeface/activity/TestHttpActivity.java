/*
 * A manual test screen for HTTP requests, with three buttons whose ids onClick routes to get, post
 * and download handlers. The download handler saves a fixed remote image to a file on external
 * storage through HttpManager.downloadToFile. Its callback writes progress, failure messages and
 * the saved path to the log.
 */
package com.yx.shakeface.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yx.analytics.LogUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.http.DownloadCallback;
import com.yx.shakeface.http.HttpManager;

/**
 * 测试网络请求
 *
 */
public class TestHttpActivity extends Activity implements View.OnClickListener{

    private Handler handler = new Handler();

    private Button getButton;
    private Button postButton;
    private Button downloadButton;
    /**
     * Looked up in initViews; nothing in this class writes a response into it.
     */
    private TextView responseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_http);
        initViews();
    }

    private void initViews() {
        getButton = findViewById(R.id.btn_get);
        postButton = findViewById(R.id.btn_post);
        downloadButton = findViewById(R.id.btn_download);
        responseView = findViewById(R.id.tv_response);

        getButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:
                doGet();
                break;
            case R.id.btn_post:
                doPost();
                break;
            case R.id.btn_download:
                doDownload();
                break;
        }
    }

    private void doGet() {
    }

    private void doPost() {

    }

    private void doDownload() {
        // A fixed file name directly under the external storage root, so every download aims at
        // the same path.
        String filePath = Environment.getExternalStorageDirectory() + "/test999.jpg";
        LogUtil.log("TestHttpActivity", "filePath:" + filePath);
        String url = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1504237995&di=8155f54cd1397fbc7e84567ee7fdb40a&imgtype=jpg&er=1&src=http%3A%2F%2Fpic49.nipic.com%2Ffile%2F20140927%2F19617624_230415502002_2.jpg";
        // The callback reports only to the log, so results appear there rather than on screen.
        HttpManager.downloadToFile(url, filePath, new DownloadCallback() {
            @Override
            public void onProgress(long currentLength, long totalLength) {
                // Lengths are longs, so downloads larger than the int range still report
                // correctly.
                LogUtil.log("TestHttpActivity", "currentLength:" + currentLength + ", totalLength:" + totalLength);
            }

            @Override
            public void onFailure(String errorMsg) {
                // The error comes as text only; no retry is made.
                LogUtil.log("TestHttpActivity", "msg:" + errorMsg);
            }

            @Override
            public void onSuccess(String localFilePath) {
                // Reports the path HttpManager says it wrote, which can be compared with filePath
                // above.
                LogUtil.log("TestHttpActivity", "localFilePath:" + localFilePath);
            }
        });
    }
}
