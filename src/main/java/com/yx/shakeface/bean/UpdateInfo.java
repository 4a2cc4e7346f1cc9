/*
 * Mutable holder for an update offer: a version, the APK download address, a message, a title and
 * a file name, each set and read one field at a time.
 */
package com.yx.shakeface.bean;

public class UpdateInfo {
    private String version;
    /**
     * UpdateApkDialog.setUpdateInfo copies this into the dialog as the download source and shows
     * updateMessage as the dialog text.
     */
    private String apkUrl;
    private String updateMessage;
    private String title;
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
