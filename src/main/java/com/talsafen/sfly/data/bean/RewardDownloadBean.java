/*
 * Tracks one app offered for a reward download: name, id, package name, download URL, image URL,
 * progress, installed flag, list position and a download state. The state is an int meant to be
 * one of the constants NONE through INSTALLED, and setDownloadState stores whatever int it is
 * given. The installed flag, progress and state are separate fields, so callers must keep them
 * consistent.
 */
package com.talsafen.sfly.data.bean;

public class RewardDownloadBean {
    /**
     * Download states take the values 0 to 6; NONE is the starting value.
     */
    public static final int DOWNLOADING = 1;
    public static final int PAUSE = 2;
    public static final int INQUEUE = 3;
    public static final int FAILURE = 4;
    public static final int DOWNLOADED = 5;
    public static final int INSTALLED = 6;
    public static final int NONE = 0;
    private String appName;
    private String appId;
    /**
     * Stored exactly as passed to setProgress, starting at 0.0.
     */
    private float mProgress = 0.0f;
    private boolean mIsInstalled;
    private String downloadUrl;
    private String mAppPackageName;
    /**
     * Default image used until setImageUrl replaces it.
     */
    private String mImageUrl = "http://a.hiphotos.baidu.com/image/h%3D200/sign=ba400107b77eca800d053ee7a1239712/8cb1cb1349540923d505c45a9558d109b3de49a1.jpg";

    private int downloadState = NONE;
    /**
     * Index recorded by the caller; nothing here keeps it in step when the list changes.
     */
    private int positionInList;

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public int getPositionInList() {
        return positionInList;
    }

    public void setPositionInList(int positionInList) {
        this.positionInList = positionInList;
    }

    public String  getAppName() {
        return appName;
    }

    public void setAppName(String  appName) {
        this.appName = appName;
    }

    public String  getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String mAppPackageName) {
        this.mAppPackageName = mAppPackageName;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

    public void setIsInstalled(boolean isInstalled) {
        mIsInstalled = isInstalled;
    }

}
