/*
 * Wraps the app's server calls on top of the signed GET and POST helpers it inherits, and runs the
 * multi-step video publish flow. uploadVideo fetches temporary storage credentials, uploads the
 * video, extracts and uploads a frame as the cover, optionally uploads the shot file, then passes
 * the object keys to createVideo. createVideo records the entry on the server and marks it through
 * setStatus. Each step starts only from the previous step's success callback, so any failure stops
 * the chain and reports onProgress(2) to the caller. The leaderboard and music queries parse
 * replies with Gson and deliver them through AppUtil.runOnUiThread, while getFaceList answers on
 * the request thread.
 */
package com.yx.shakeface.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yx.media.VideoThumbUtil;
import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.manager.VideoUploadManager;
import com.yx.shakeface.prefs.face.FaceListCache;
import com.yx.shakeface.http.bean.data.FaceListBean;
import com.yx.shakeface.http.bean.response.FaceListResponse;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.http.responsebean.MusicListBean;
import com.yx.shakeface.util.AppUtil;
import com.yx.shakeface.util.DeviceUtil;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpRequestBase to reach its protected static get and post. Every member is static and
 * the class holds no state.
 */
public class HttpManager extends HttpRequestBase {

    /**
     * Typed result for the list queries. The leaderboard and music queries call it on the UI
     * thread, and getFaceList calls it on the request thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T t);
        void onFailure(String errorMsg);
    }

    /**
     * Passes straight to downloadFile, so the file is written at savePath and callback.onSuccess
     * receives that same path.
     */
    public static void downloadToFile(String url, String savePath, DownloadCallback callback) {
        downloadFile(url, savePath, callback);
    }

    /**
     * Behaves exactly like downloadToFile: it delegates to downloadFile with the same arguments.
     */
    public static void downloadToPath(String url, String savePath, DownloadCallback callback) {
        downloadFile(url, savePath, callback);
    }

    /**
     * Hands the raw reply body to callback without parsing it; the request is signed like every
     * other GET.
     */
    public static void checkUpdate(RequestCallback callback) {
        get("facedance/checkUpdate", null, callback);
    }

    /**
     * The steps run strictly in sequence: token, video, cover frame, optional shot, then
     * createVideo, each started from the previous success callback. The caller learns of any
     * failure only through callback.onProgress(2), and of success only through onComplete from
     * createVideo. Nothing is returned, and callback may be null.
     */
    public static void uploadVideo(final File videoFile, final File shotFile,
                                   final int score, final int musicId, final int emoticonId,
                                   final String title, final String singer, final VideoUploadManager.UploadCallback callback) {
        // 上传一段视频:1 先获取oss地址和上传token;2 上传视频;3 上传截图;4 做持久化
        // 获取上传token
        Map<String, Object> params = new HashMap<>();
        params.put("type", 8);
        get("facedance/token", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager get token request fail:" + errorMsg);
                // Every report to callback in this chain is guarded, since callback may be null.
                if (callback != null) {
                    callback.onProgress(2); // 2: error
                }
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager get token success:" + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject reader = new JSONObject(data);
                        // The reply is accepted only when it carries header h with code 200 and a
                        // body b; anything else goes to the error branch below.
                        if (reader.has("h") && reader.optJSONObject("h").optInt("code") == 200 && reader.has("b")) {
                            JSONObject jb = reader.optJSONObject("b");
                            String expiration = jb.optString("expiration");
                            String accessKeyId = jb.optString("accessKeyId");
                            String accessKeySecret = jb.optString("accessKeySecret");
                            String securityToken = jb.optString("securityToken");
                            String bucketName = jb.optString("bucketName");
                            String videoPath = jb.optString("faceDanceVideoPath");
                            String picPath = jb.optString("faceDancePicPath");

                            // One uploader, built from these temporary credentials, is reused for
                            // the video, cover and shot uploads in this chain.
                            final OssUploader ossUploader = new OssUploader(
                                    accessKeyId, accessKeySecret, securityToken);
                            // The object name is the device id followed by the current
                            // milliseconds. For example, id D at time 123 gives D123.mp4 and the
                            // key videoPath/D123.mp4.
                            final String videoName = DeviceUtil.getDeviceUniqueId(SfApplication.getContext())
                                    + System.currentTimeMillis() + ".mp4";
                            final String videoKey = videoPath + "/" + videoName;

                            ossUploader.upload(bucketName, videoKey, videoFile.getAbsolutePath(),
                                    new OSSCompletedCallback() {
                                        @Override
                                        public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                                            // These casts hold because OssUploader.upload always
                                            // issues a ResumableUploadRequest and its matching
                                            // result type.
                                            onVideoUploadFailed((ResumableUploadRequest) request, clientException, serviceException);
                                        }

                                        @Override
                                        public void onSuccess(OSSRequest request, OSSResult result) {
                                            onVideoUploaded((ResumableUploadRequest) request, (ResumableUploadResult) result);
                                        }

                                        // The cover frame is extracted only after the video is
                                        // stored. It is written to the temp directory under the
                                        // same name that forms its object key.
                                        public void onVideoUploaded(ResumableUploadRequest request, ResumableUploadResult result) {
                                            // 视频上传成功，上传截图
                                            // 1 获取视频截图
                                            final String picName = DeviceUtil.getDeviceUniqueId(SfApplication.getContext())
                                                    + System.currentTimeMillis() + ".png";
                                            // With id D at time 456 the key is picPath/D456.png,
                                            // and the local file is the temp directory path
                                            // followed by D456.png.
                                            final String picKey = picPath + "/" + picName;
                                            final String picLocalPath = StorageUtil.getTempDir() + picName;
                                            FileLogger.writeCommonLog("HttpManager package upload name, picName:"
                                                    + picName + " picObject:" + picKey + " picPath:" + picLocalPath);
                                            // If the frame cannot be written locally, the chain
                                            // ends with onProgress(2); nothing here removes the
                                            // video that was already uploaded.
                                            if (VideoThumbUtil.saveVideoFrame(picLocalPath, videoFile.getAbsolutePath())) {
                                                ossUploader.upload(bucketName, picKey, picLocalPath,
                                                        new OSSCompletedCallback() {
                                                            @Override
                                                            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                                                                onPicUploadFailed((ResumableUploadRequest) request, clientException, serviceException);
                                                            }

                                                            @Override
                                                            public void onSuccess(OSSRequest request, OSSResult result) {
                                                                onPicUploaded((ResumableUploadRequest) request, (ResumableUploadResult) result);
                                                            }

                                                            // The shot file is optional. When it exists it is
                                                            // uploaded before createVideo; otherwise createVideo
                                                            // receives an empty shotKey and omits backCover.
                                                            public void onPicUploaded(ResumableUploadRequest request, ResumableUploadResult result) {
                                                                // 图片上传成功，做持久化
                                                                if (shotFile != null && shotFile.exists()) {
                                                                    // 抠图存在，上传抠图
                                                                    final String shotPath = shotFile.getAbsolutePath();
                                                                    String shotName = shotFile.getName();
                                                                    // Unlike the video and the cover, the shot keeps its
                                                                    // local file name, so the same shot file always maps
                                                                    // to the same key under picPath.
                                                                    final String shotKey = picPath + "/" + shotName;
                                                                    Log.i("shotKey","shot==="+shotKey);
                                                                    ossUploader.upload(bucketName, shotKey, shotPath,
                                                                            new OSSCompletedCallback() {
                                                                                @Override
                                                                                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                                                                                    onShotUploadFailed((ResumableUploadRequest) request, clientException, serviceException);
                                                                                }

                                                                                @Override
                                                                                public void onSuccess(OSSRequest request, OSSResult result) {
                                                                                    onShotUploaded((ResumableUploadRequest) request, (ResumableUploadResult) result);
                                                                                }

                                                                                public void onShotUploaded(ResumableUploadRequest request, ResumableUploadResult result) {
                                                                                    // All three keys are stored, so the server record
                                                                                    // references the video, the cover and the shot.
                                                                                    createVideo(videoKey, picKey, shotKey,
                                                                                            score, musicId, emoticonId, title, singer,
                                                                                            callback);
                                                                                }

                                                                                public void onShotUploadFailed(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                                                                                    FileLogger.writeCommonLog("HttpManager upload pic fail: client:"
                                                                                            + (clientException == null ? null : clientException.getMessage())
                                                                                            + " server:" + (serviceException == null ? null : serviceException.getMessage()));
                                                                                    if (callback != null) {
                                                                                        callback.onProgress(2); // 2: error
                                                                                    }
                                                                                }
                                                                            });
                                                                } else {
                                                                    // An empty shotKey makes createVideo skip the
                                                                    // backCover field.
                                                                    createVideo(videoKey, picKey, "",
                                                                            score, musicId, emoticonId, title, singer,
                                                                            callback);
                                                                }
                                                            }

                                                            public void onPicUploadFailed(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                                                                FileLogger.writeCommonLog("HttpManager upload cover fail: client:"
                                                                        + (clientException == null ? null : clientException.getMessage())
                                                                        + " server:" + (serviceException == null ? null : serviceException.getMessage()));
                                                                if (callback != null) {
                                                                    callback.onProgress(2); // 2: error
                                                                }
                                                            }
                                                        });
                                            } else {
                                                FileLogger.writeCommonLog("HttpManager save thumb fail");
                                                if (callback != null) {
                                                    callback.onProgress(2); // 2 error
                                                }
                                            }
                                        }

                                        // The message of each exception is logged separately. The
                                        // OSS SDK reports local problems as ClientException and
                                        // server replies as ServiceException, so either one may be
                                        // null.
                                        public void onVideoUploadFailed(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                                            FileLogger.writeCommonLog("HttpManager upload video fail: client:"
                                                    + (clientException == null ? null : clientException.getMessage())
                                                    + " server:" + (serviceException == null ? null : serviceException.getMessage()));
                                            if (callback != null) {
                                                callback.onProgress(2); // 2 error
                                            }
                                        }
                                    });
                        } else {
                            // Reached when h is missing, its code is not 200, or b is absent.
                            FileLogger.writeCommonLog("HttpManager response data is error");
                            if (callback != null) {
                                callback.onProgress(2); // 2 error
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed token body ends the chain with the same error signal as a
                        // network failure.
                        FileLogger.writeCommonLog("HttpManager upload exception:" + e.getMessage());
                        if (callback != null) {
                            callback.onProgress(2); // 2 error
                        }
                    }
                } else if (callback != null) {
                    // An empty token reply is treated as a failure.
                    callback.onProgress(2); // 2 error: empty reply
                }
            }
        });
    }

    /**
     * Registers the uploaded objects with the server by their object keys, not by local paths.
     * Success requires a reply with h.code 200 and a non-zero b.did. Only then is setStatus("1",
     * did) fired, without waiting for its reply, and onComplete(1, did, url, cover, backCover)
     * delivered with the values the server returned.
     */
    private static void createVideo(final String videoKey, final String picKey, final String shotKey,
                                    final int score, final int musicId, final int emoticonId,
                                    final String title, final String singer,
                                    final VideoUploadManager.UploadCallback callback) {
        // 持久化
        Map<String, Object> params = new HashMap<>();
        params.put("url", videoKey);
        params.put("cover", picKey);
        params.put("score", score);
        params.put("musicId", musicId);
        params.put("title", title);
        params.put("emoticonId", emoticonId);
        params.put("singer", singer);
        // backCover is sent only for a non-empty shotKey, so the no-shot path posts without that
        // field.
        if (!TextUtils.isEmpty(shotKey)) {
            params.put("backCover", shotKey);
        }
        // post sends these values in the form body, while the signing fields travel in the query
        // string.
        post("facedance/create", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager upload video last fail:" + errorMsg);
                if (callback != null) {
                    callback.onProgress(2); // 2:失败
                }
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager upload video last success, data:" + data);
                if (!TextUtils.isEmpty(data)) {
                    long did = 0;
                    String cover = "";
                    String backCover = "";
                    String url = "";
                    // A parse failure leaves reader null, so did stays 0 and the caller receives
                    // onProgress(2).
                    JSONObject reader = null;
                    try {
                        reader = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (reader != null && reader.has("h")) {
                        JSONObject header = reader.optJSONObject("h");
                        int code = header.optInt("code");
                        if (code == 200) {
                            if (reader.has("b")) {
                                JSONObject jb = reader.optJSONObject("b");
                                did = jb.optLong("did");
                                cover = jb.optString("cover");
                                url = jb.optString("url");
                                backCover = jb.optString("backCover");

                                // This call is fire-and-forget: its outcome is only logged and
                                // does not affect the callback below.
                                setStatus("1", did);
                            }
                        }
                    }

                    if (callback != null) {
                        // 持久化 -> 通知 -> callback; without a did the server did not create it
                        if (did != 0) {
                            callback.onComplete(1, did, url, cover, backCover);
                        } else {
                            callback.onProgress(2); // 2:失败
                        }
                    }
                } else if (callback != null) {
                    callback.onProgress(2); // 2:失败, empty reply
                }
            }
        });
    }

    /**
     * Pages the universal leaderboard. The reply is parsed with Gson into the generic type
     * captured by TypeToken, and both outcomes are delivered on the UI thread. On an empty body
     * neither callback method is called.
     */
    public static void getAllExampleList(int pageSize, int pageNo, final ResultCallback<BaseResponseBean<ExampleListBean>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        get("facedance/leaderboard/universal", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager get all example list fail:" + errorMsg);
                // The Runnable can read errorMsg because Java allows capturing an effectively
                // final parameter.
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager get all example list sucess:" + data);
                // Gson throws on malformed JSON at this point. The exception is not caught here,
                // so neither callback method runs.
                if (!TextUtils.isEmpty(data)) {
                    final BaseResponseBean<ExampleListBean> bean = new Gson()
                            .fromJson(data, new TypeToken<BaseResponseBean<ExampleListBean>>(){}.getType());
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as getAllExampleList but is filtered by musicId. The raw
     * ResultCallback receives a BaseResponseBean<ExampleListBean>, so callers must cast it.
     */
    public static void getSingleSongExampleList(int musicId, int pageSize,
                                                int pageNo, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("musicId", musicId);
        get("facedance/leaderboard/music", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager getSingleSongExampleList last fail:" + errorMsg);
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager getSingleSongExampleList last success, data:" + data);
                if (!TextUtils.isEmpty(data)) {
                    final BaseResponseBean<ExampleListBean> bean = new Gson()
                            .fromJson(data, new TypeToken<BaseResponseBean<ExampleListBean>>(){}.getType());
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same parsing, empty-body handling and UI-thread delivery as the other leaderboard
     * queries, against the selected board.
     */
    public static void getFeaturedExampleList(
            int pageSize, int pageNo, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        get("facedance/leaderboard/selected", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager getFeaturedExampleList last fail:" + errorMsg);
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager getFeaturedExampleList last success, data:" + data);
                if (!TextUtils.isEmpty(data)) {
                    final BaseResponseBean<ExampleListBean> bean = new Gson()
                            .fromJson(data, new TypeToken<BaseResponseBean<ExampleListBean>>(){}.getType());
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses the material list reply as BaseResponseBean<MusicListBean> and delivers it on the UI
     * thread through the raw ResultCallback.
     */
    public static void getMusicList(int pageSize, int pageNo, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 15);
        get("facedance/getMaterielList", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager getMusicList last fail:" + errorMsg);
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager getMusicList last success, data:" + data);
                if (!TextUtils.isEmpty(data)) {
                    final BaseResponseBean<MusicListBean> bean = new Gson()
                            .fromJson(data, new TypeToken<BaseResponseBean<MusicListBean>>(){}.getType());
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the queries above, it calls back on the request thread and always calls exactly one
     * callback method. onSuccess receives response.getData() only when the body parses and
     * isSuccess() holds; every other case calls onFailure.
     */
    public static void getFaceList(final ResultCallback<FaceListBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 16);
        get("/facedance/getMaterielList", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager get face list fail, msg:" + errorMsg);
                if (callback != null) {
                    callback.onFailure(errorMsg);
                }
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager get face list success, msg:" + data);
                // The raw body is cached before any parsing, whatever it holds, including an empty
                // string.
                FaceListCache.saveFaceList(data);
                FaceListResponse response = null;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    response = gson.fromJson(data, FaceListResponse.class);
                }
                if (callback != null && response != null && response.isSuccess()) {
                    callback.onSuccess(response.getData());
                } else if (callback != null) {
                    callback.onFailure("face list reply is empty or failed");
                }
            }
        });
    }

    /**
     * Posts status and did in the form body. Both outcomes are only logged, so callers cannot tell
     * whether the change took effect.
     */
    public static void setStatus(String status, long did) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        params.put("did", did);
        post("facedance/setStatus", params, new RequestCallback() {
            @Override
            public void onFailure(String errorMsg) {
                FileLogger.writeCommonLog("HttpManager set status fail, msg:" + errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                FileLogger.writeCommonLog("HttpManager set status success, msg:" + data);
            }
        });
    }
}
