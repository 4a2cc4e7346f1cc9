/*
 * Builds signed requests to the app server and runs them asynchronously with OkHttp, and also
 * provides a plain file download. Every GET and POST URL gets a query string from buildParams,
 * which adds timestamp, nonce, uid, platform, channel and a SHA-1 signature over the sorted
 * timestamp, nonce, uid and salt. get puts the caller's parameters in that query string, while
 * post sends them as a form body and keeps only the signing fields in the URL. Results arrive on
 * OkHttp worker threads, and a missing network fails get and post at once on the calling thread.
 */
package com.yx.shakeface.http;

import android.text.TextUtils;

import com.yx.analytics.ChannelUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.manager.ReleaseFlags;
import com.yx.shakeface.util.DeviceUtil;
import com.yx.shakeface.util.FileLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequestBase {

    /**
     * A system property overrides the base when set; otherwise ReleaseFlags chooses between the
     * two built-in bases. Paths are appended directly, so the base must end with a slash.
     */
    private static String getBaseUrl() {
        return System.getProperty("shakeface.api.base", ReleaseFlags.isEnabled() ? "https://api.example/v3/slive/" :
                "http://203.0.113.10:18083/api/v3/slive/");
    }

    /**
     * Produces base + path + "?" + params. For example, facedance/token gives base +
     * "facedance/token?timestamp=...". An empty path gives base + "?" + params, and a path that
     * already ends with "?" gets no second one.
     */
    private static String buildUrl(String subUrl, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(getBaseUrl());
        if (!TextUtils.isEmpty(subUrl)) {
            url.append(subUrl);
            if (!subUrl.endsWith("?")) {
                url.append("?");
            }
        } else {
            url.append("?");
        }
        url.append(buildParams(params, subUrl));
        return url.toString();
    }

    private static final String SALT = "YOUR_SIGN_SALT";
    /**
     * Sorts in String order, so "5" comes after "12", and the caller's list is reordered in place.
     * Only the four values added in buildParams enter the digest, not the request parameters.
     */
    private static String sign(List<String> list) {
        Collections.sort(list);
        StringBuilder temp = new StringBuilder();
        for (String tmp:list) {
            temp.append(tmp);
        }
        return sha1(temp.toString());
    }

    /**
     * Returns the SHA-1 of the text's bytes in the platform default charset as lowercase hex, two
     * digits per byte, 40 characters in all. If the algorithm is unavailable it returns an empty
     * string.
     */
    public static String sha1(String src) {
        String digest = "";
        try {
            byte[] strTemp = src.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("SHA-1");
            mdTemp.update(strTemp);
            byte temp[] = mdTemp.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < temp.length; i++) {
                // Masking maps a negative byte into 0..255, so -1 becomes 255 and prints as ff. A
                // value such as 10 prints as a and is padded to 0a.
                int b = (0x000000FF & temp[i]);
                String s = Integer.toHexString(b);
                if(s.length() < 2){
                    sb.append(0);
                }
                sb.append(s);
            }
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Returns a random value in [1e9, 1e10) plus the current milliseconds. It is used only as the
     * uid for facedance/token.
     */
    private static long generateTimestamp() {
        return ((long) ((Math.random() * 9 + 1) * 1000000000)) + System.currentTimeMillis();
    }

    /**
     * Returns a six-digit number from 100000 to 999999.
     */
    private static int randomNonce() {
        return (int) ((Math.random() * 9 + 1) * 100000);
    }

    /**
     * Writes the signing fields into the caller's map, so a reused map keeps them until the next
     * call overwrites them with fresh values. subUrl must not be null. Each pair is appended as
     * its toString text in HashMap order, which the signature does not depend on.
     */
    private static String buildParams(Map<String, Object> params, String subUrl) {
        StringBuilder paramsBuilder = new StringBuilder();
        if (params == null) {
            params = new HashMap<>();
        }
        long timestamp = System.currentTimeMillis();
        int nonce = randomNonce();
        // Only facedance/token gets a generated uid. Every other path sends the device id, which
        // the signature then also covers.
        String uid = subUrl.equals("facedance/token") ? ""+generateTimestamp() :
                DeviceUtil.getDeviceUniqueId(SfApplication.getContext());
        List<String> signature = new ArrayList<>();
        signature.add(timestamp+"");
        signature.add(nonce+"");
        signature.add(uid);
        signature.add(SALT);

        // 放入其他参数
        params.put("timestamp", timestamp);
        params.put("nonce", nonce);
        params.put("uid", uid);
        params.put("pv", "android");
        params.put("channel", ChannelUtil.getChannel(SfApplication.getContext()));
        params.put("signature", sign(signature));

        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                paramsBuilder.append(key).append("=").append(params.get(key)).append("&");
            }
            // Drops the trailing &, so a=1&b=2& becomes a=1&b=2.
            if (params.keySet().size() > 0) {
                paramsBuilder.deleteCharAt(paramsBuilder.length() - 1);
            }
        }
        return paramsBuilder.toString();
    }

    /**
     * Runs callback on an OkHttp worker thread, or synchronously with the localized no-network
     * text when offline. Only a 2xx reply reaches onSuccess; the body of any other reply is
     * discarded.
     */
    protected static void get(final String subUrl, Map<String, Object> params, final RequestCallback callback) {
        if (!DeviceUtil.isNetworkConnected(SfApplication.getContext())) {
            if (callback != null) {
                callback.onFailure(SfApplication.getContext().getString(R.string.text_no_network));
            }
            return;
        }
        // A new client is built for each call, so requests share nothing.
        OkHttpClient okHttpClient = new OkHttpClient();
        String reqUrl = buildUrl(subUrl, params);
        FileLogger.writeHttpLog("HttpRequestBase, reqUrl:" + reqUrl);
        Request request = new Request.Builder()
                .get()
                .url(reqUrl)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e == null ? "onFail" : e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    if (response != null && response.isSuccessful()) {
                        // string() reads the whole body and closes the response.
                        String body = response.body().string();
                        FileLogger.writeHttpLog("HttpRequestBase, [" + subUrl + "] result:" + body);
                        callback.onSuccess(body);
                    } else {
                        if (response != null) {
                            response.close();
                        }
                        callback.onFailure("onResponse, null or fail.");
                    }
                }
            }
        });
    }

    /**
     * Has the same threading, offline and status handling as get, but sends params as a form body;
     * its failure messages start with "Post, ".
     */
    protected static void post(final String subUrl, Map<String, Object> params,
                                final RequestCallback callback) {
        if (!DeviceUtil.isNetworkConnected(SfApplication.getContext())) {
            if (callback != null) {
                callback.onFailure(SfApplication.getContext().getString(R.string.text_no_network));
            }
            return;
        }
        RequestBody formBody = buildFormBody(params);
        // Passing null puts only the signing fields in the URL, while the caller's params travel
        // in the body.
        String url = buildUrl(subUrl, null);
        FileLogger.logDebug("HttpRequestBase", "post reqUrl:" + url);
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure("Post, " + (e == null ? "onFail" : e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    if (response == null || !response.isSuccessful()) {
                        if (response != null) {
                            response.close();
                        }
                        callback.onFailure("Post, response is null or fail.");
                        return;
                    }
                    String body = response.body().string();
                    FileLogger.writeHttpLog("HttpRequestBase Post, [" + subUrl + "] result:" + body);
                    callback.onSuccess(body);
                }
            }
        });
    }

    /**
     * Each value is sent as its toString text, so params must not be null.
     */
    private static RequestBody buildFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            builder.add(key, params.get(key).toString());
        }
        return builder.build();
    }

    /**
     * Unlike get and post, it skips the network check and signing and uses the URL as given. Any
     * existing file at fileSavePath is truncated. It reports onProgress(0, total) first, then
     * again after every chunk, and calls onSuccess(fileSavePath) only after both streams close.
     * Any read or write error ends with onFailure alone.
     */
    public static void downloadFile(String downloadUrl, final String fileSavePath,
                                    final DownloadCallback callback) {
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure("download, " + (e == null ? "onFail" : e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null || !response.isSuccessful()) {
                    if (response != null) {
                        response.close();
                    }
                    if (callback != null) {
                        callback.onFailure("download, onResponse, null or fail.");
                    }
                    return;
                }

                // start download file
                long totalSize = response.body().contentLength();
                // The total above is -1 when the server sends no length, and callers receive that
                // value as max.
                long downSize = 0;
                if (callback != null) {
                    callback.onProgress(downSize, totalSize);
                }

                // The streams are closed however the copy ends; a read or write error is reported
                // as a failure.
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(fileSavePath)) {
                    // Chunks are at most 1024 bytes, so a 2500-byte file might report 0, 1024,
                    // 2048 and 2500. read can return fewer bytes, which adds more steps.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int readLen = is.read(buffer);
                        if (readLen == -1) {
                            // read end
                            break;
                        }
                        fos.write(buffer, 0, readLen); // 写到本地文件
                        downSize += readLen;
                        if (callback != null) {
                            callback.onProgress(downSize, totalSize);
                        }
                    }
                    fos.flush();
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure("download, " + e);
                    }
                    return;
                }
                if (callback != null) {
                    FileLogger.logDebug("HttpRequestBase", "download file success");
                    callback.onSuccess(fileSavePath);
                }
            }
        });
    }
}
