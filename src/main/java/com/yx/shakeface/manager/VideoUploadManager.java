/*
 * Uploads a recorded game video with its screenshot and score details. It keeps one in-flight
 * entry per video path, so a repeated request does not start a second upload. Status goes to a
 * single UploadStatusListener. When the server reports success, the returned ids and URLs are
 * written into the GameRecord and saved through LocalDatabase.
 */
package com.yx.shakeface.manager;

import android.util.Log;

import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.http.HttpManager;

import java.io.File;
import java.util.HashMap;

public class VideoUploadManager {

    public interface UploadStatusListener {
        /**
         * 上传状态变化回调
         *
         * @param status 状态或进度（0表示开始上传）
         */
        void onStatusChanged(int status);

        void onUploaded(long recordId);
    }

    public interface UploadCallback {
        void onProgress(int progress);

        /**
         * 上传结果
         *
         * @param result 1表示成功，其他表示失败
         */
        void onComplete(int result, long did, String videoUrl, String posterUrl, String backCoverUrl);
    }

    private static class InstanceHolder {
        public static VideoUploadManager instance = new VideoUploadManager();
    }

    public static VideoUploadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holds one listener at a time; setListener replaces it, and null silences all reports.
     */
    UploadStatusListener listener;

    /**
     * Keyed by the video's absolute path; an entry lasts from the start of an upload until a
     * failure progress of 2 or onComplete.
     */
    private HashMap<String, GameRecord> uploadingRecords = new HashMap<>();


    public void setListener(UploadStatusListener listener) {
        this.listener = listener;
    }

    public void upload(final GameRecord record, final File file, final File shot, int score, int musicId, int emoticonId, String musicName,
                       String musicSinger) {
        Log.i("VideoUploadManager", "start uploading");

        // A repeat for a path still uploading only reports status 0 again. The first upload keeps
        // going, and its later callbacks reach whichever listener is set by then.
        if (uploadingRecords.containsKey(file.getAbsolutePath())) {
            Log.i("VideoUploadManager", "正在上传：" + file.getAbsolutePath());
            if (null != listener) {
                listener.onStatusChanged(0);
            }
        } else {
            if (null != listener) {
                listener.onStatusChanged(0);
            }

            uploadingRecords.put(file.getAbsolutePath(), record);
            HttpManager.uploadVideo(file, shot, score, musicId, emoticonId, musicName, musicSinger, new UploadCallback() {

                @Override
                public void onProgress(int progress) {
                    if (progress == 2) { // 2: failed; the file may be uploaded again
                        uploadingRecords.remove(file.getAbsolutePath());
                    }
                    if (null != listener) {
                        listener.onStatusChanged(progress);
                    }
                }

                @Override
                public void onComplete(int result, long did, String videoUrl, String posterUrl, String backCoverUrl) {
                    // The record is read from the map, not from the captured parameter, so if a
                    // failure progress already removed it the database is not touched.
                    GameRecord uploadingRecord = uploadingRecords.get(file.getAbsolutePath());
                    if (null != uploadingRecord && result == 1) {
                        uploadingRecord.setDid(did);
                        uploadingRecord.setVideoUrl(videoUrl);
                        uploadingRecord.setPicUrl(posterUrl);
                        uploadingRecord.setBackCover(backCoverUrl);
                        LocalDatabase.getInstance().updateRecord(uploadingRecord);
                    }
                    // Removed on every completion, success or not, so the same file can be
                    // uploaded again afterwards.
                    uploadingRecords.remove(file.getAbsolutePath());
                    if (null != listener) {
                        listener.onUploaded(uploadingRecord.getId());
                    }
                }
            });
        }
    }

}
