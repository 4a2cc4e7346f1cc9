/*
 * Reports download progress in bytes, then the saved file path or an error message.
 */
package com.yx.shakeface.http;

public interface DownloadCallback {
    void onProgress(long progress, long max);
    void onSuccess(String localPath); // 成功时传递文件本地路径
    void onFailure(String errorMsg);
}
