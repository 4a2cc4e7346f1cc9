/*
 * Uploads local files to Alibaba Cloud OSS with temporary STS credentials. It uses resumable
 * uploads whose progress records are kept in the app's OSS directory. One instance serves one
 * credential set and may start several uploads, each finishing through the SDK callback the caller
 * passes.
 */
package com.yx.shakeface.http;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.util.StorageUtil;

import java.io.File;

public class OssUploader {

    private final OSS oss;

    public OssUploader(String accessKeyId, String accessKeySecret, String securityToken) {
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(
                accessKeyId, accessKeySecret, securityToken);
        // A system property can override the default endpoint.
        oss = new OSSClient(SfApplication.getContext(), System.getProperty("shakeface.oss.endpoint", "https://oss-cn-shenzhen.aliyuncs.com"), provider);
    }

    public void upload(final String bucketName, String objectKey, String filePath,
                       OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> callback) {
        ResumableUploadRequest request;
        // The record directory is created if missing, because the resumable request stores its
        // checkpoint records there.
        String recordDirectory = StorageUtil.getOssDir();
        File recordDir = new File(recordDirectory);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        request = new ResumableUploadRequest(bucketName, objectKey, filePath, recordDirectory);
        oss.asyncResumableUpload(request, callback);
    }
}
