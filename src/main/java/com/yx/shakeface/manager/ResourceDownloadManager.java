/*
 * Downloads a remote resource to a save path. It also keeps a cache copy in the music directory,
 * named after the cache URL's file name, and skips that copy when the file already exists.
 * HttpManager starts both downloads, and only the save download reports to the caller's callback.
 */
package com.yx.shakeface.manager;

import com.yx.shakeface.http.DownloadCallback;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.util.BundleParser;
import com.yx.shakeface.util.StorageUtil;

/**
 * 远程资源的下载管理
 */

public class ResourceDownloadManager {

    private static ResourceDownloadManager instance = null;

    private ResourceDownloadManager() {
    }

    public static ResourceDownloadManager getInstance() {
        if (null == instance) {
            instance = new ResourceDownloadManager();
        }
        return instance;
    }

    public void download(String url, String savePath, String cacheUrl, DownloadCallback callback) {
        // 先下载到缓存
        downloadToCache(cacheUrl);
        // 再下载到保存文件夹
        HttpManager.downloadToPath(url, savePath, callback);
    }

    private void downloadToCache(String cacheUrl) {
        String cacheName = BundleParser.getFileName(cacheUrl);
        if (!StorageUtil.isMusicFileExists(cacheName)) {
            HttpManager.downloadToFile(cacheUrl, StorageUtil.getMusicDir() + cacheName, null);
        }
    }

}
