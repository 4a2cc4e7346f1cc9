/*
 * Asks the server whether a newer app build exists and, if so, fills an UpdateInfo and shows
 * UpdateApkDialog. checkUpdate sends the request. Its success callback parses an envelope whose
 * "h" object carries a status code and whose "b" object carries the release fields. isUpdateNeeded
 * then decides, using compareVersions against the installed version name. The constructor creates
 * the dialog and Handler, so the manager needs a thread with a Looper, and the dialog is shown by
 * posting to that Looper.
 */
package com.yx.shakeface.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.bean.UpdateInfo;
import com.yx.shakeface.dialog.UpdateApkDialog;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.RequestCallback;
import com.yx.shakeface.util.AppUtil;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.JsonUtil;

import org.json.JSONObject;

import java.math.BigInteger;

public class CheckUpdateManager {

    /**
     * One dialog per manager, reused for every check; setUpdateInfo replaces its content before
     * each show.
     */
    private UpdateApkDialog updateDialog;
    private Handler handler;

    public CheckUpdateManager(Context context) {
        updateDialog = new UpdateApkDialog(context);
        handler = new Handler();
    }

    public void checkUpdate() {
        HttpManager.checkUpdate(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // An empty body, unparsable JSON, a missing "h" or "code", or any code other than
                // 200 all end the callback quietly with no dialog.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = JsonUtil.toJsonObject(result);
                    if (json != null && json.has("h")) {
                        JSONObject header = json.optJSONObject("h");
                        if (header != null && header.has("code")) {
                            int code = header.optInt("code");
                            if (code != 200) {
                                return;
                            }
                            JSONObject obj = json.optJSONObject("b");
                            if (obj != null) {
                                // Absent keys leave the matching UpdateInfo field unset; the
                                // server's "md5" goes into the file name and "fileName" into the
                                // title.
                                UpdateInfo info = new UpdateInfo();
                                if (obj.has("md5")) {
                                    info.setFileName(obj.optString("md5"));
                                }
                                if (obj.has("lastVersion")) {
                                    info.setVersion(obj.optString("lastVersion"));
                                }
                                if (obj.has("url")) {
                                    info.setApkUrl(obj.optString("url"));
                                }
                                if (obj.has("updateMsg")) {
                                    info.setUpdateMessage(obj.optString("updateMsg"));
                                }
                                if (obj.has("fileName")) {
                                    info.setTitle(obj.optString("fileName"));
                                }
                                if (isUpdateNeeded(info)) {
                                    updateDialog.setUpdateInfo(info);
                                    // Showing is posted to the Handler built in the constructor,
                                    // so the dialog opens on that thread's Looper rather than on
                                    // whatever thread delivers the HTTP result.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateDialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Failures are only logged; no retry is scheduled and no dialog appears.
                FileLogger.logVerbose("CheckUpdateManager", "check update fail, msg:" + msg);
            }
        });
    }

    /**
     * Returns true only when the server version is strictly newer and URL, version, title and
     * message are all non-empty; a null info gives false.
     */
    private boolean isUpdateNeeded(UpdateInfo info) {
        boolean ret = false;

        if (null != info) {
            // 判断版本是否不一样，服务端版本大则更新
            String currentVersion = AppUtil.getVersionName(SfApplication.getContext());
            // Versions are compared part by part: "1.10.0" against "1.9.0" gives a positive
            // result, so the update is offered.
            if (compareVersions(info.getVersion(), currentVersion) > 0 // 版本小于等于本地版本
                    && !TextUtils.isEmpty(info.getApkUrl()) // 下载地址为空
                    && !TextUtils.isEmpty(info.getVersion()) // 版本号为空
                    && !TextUtils.isEmpty(info.getTitle()) // 标题为空
                    && !TextUtils.isEmpty(info.getUpdateMessage())) { // 更新提示为空
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Compares dotted versions part by part, numbers as numbers ("10" after "9") and other parts
     * as case-insensitive text; a missing part counts as "0".
     */
    private static int compareVersions(String version, String other) {
        // Splits on a literal dot, so "2.0" becomes ["2", "0"].
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // Padding the shorter list with "0" makes "1.2" equal to "1.2.0": every part differs
            // by zero and 0 is returned.
            String a = i < parts.length ? parts[i] : "0", b = i < otherParts.length ? otherParts[i] : "0";
            // BigInteger keeps long numeric parts from overflowing. If either part has a
            // non-digit, as in "0b" against "0a", text order decides and gives a positive result.
            int diff = a.matches("\\d+") && b.matches("\\d+") ? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareToIgnoreCase(b);
            // The first differing part decides and later parts are never read, so "2.0" beats
            // "1.9.9".
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

}
