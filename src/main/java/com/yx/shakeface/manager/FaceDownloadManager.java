/*
 * Fetches face materials from the server. downloadAll asks for the face list and downloads each
 * item whose id lies outside 1 to 5. downloadMateriel saves one item's zip in the face directory,
 * unpacks it into that item's subfolder and deletes the zip. Success is judged by
 * StorageUtil.hasFaceFiles after unpacking, and the result goes to an optional DownloadCallback.
 */
package com.yx.shakeface.manager;

import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.bean.data.FaceListBean;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.StorageUtil;
import com.yx.shakeface.util.ToastUtil;
import com.yx.shakeface.util.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载表情管理
 */

public class FaceDownloadManager {

    /**
     * Holder idiom: the single instance is created the first time getInstance touches
     * InstanceHolder.
     */
    private static class InstanceHolder {
        public static FaceDownloadManager instance = new FaceDownloadManager();
    }

    public static FaceDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    public void downloadAll() {
        HttpManager.getFaceList(new HttpManager.ResultCallback<FaceListBean>() {
            @Override
            public void onSuccess(FaceListBean data) {
                if (data != null && null != data.getData() && data.getData().size() > 0) {
                    for (FaceListBean.Materiel materiel : data.getData()) {
                        // Bulk downloads pass no callback, so their outcomes are not reported to
                        // anyone.
                        if (materiel.getId() < 1 || materiel.getId() > 5) { // 自带的不需要下载
                            downloadMateriel(materiel, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        });
    }

    public void downloadMateriel(final FaceListBean.Materiel materiel, final DownloadCallback callback) {
        // When the item's files already exist, nothing is downloaded and the callback is not
        // called at all.
        if (!StorageUtil.hasFaceFiles(materiel.getId())) {
            // Example: id 7 is saved in the face directory as "7.zip".
            final String filePath = StorageUtil.getFaceDir() + materiel.getId() + ".zip";
            HttpManager.downloadToFile(materiel.getUrl(), filePath, new com.yx.shakeface.http.DownloadCallback() {

                @Override
                public void onProgress(long current, long total) {

                }

                @Override
                public void onSuccess(String result) {
                    // An unzip IOException is only printed; finally deletes the zip either way,
                    // and the file check below decides success or failure.
                    try {
                        ZipUtil.unzip(new File(result), StorageUtil.getFaceSubDir(materiel.getId()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        StorageUtil.deleteFile(result);
                    }
                    if (callback != null) {
                        // A failed unzip logs, shows a toast and reports the failure.
                        if (StorageUtil.hasFaceFiles(materiel.getId())) {
                            callback.onSuccess();
                        } else {
                            FileLogger.writeCommonLog("download face fail");
                            ToastUtil.showToastOnMainThread("解析失败");
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

            });
        }
    }

    public interface DownloadCallback {

        void onSuccess();

        void onFailure();

    }

}
