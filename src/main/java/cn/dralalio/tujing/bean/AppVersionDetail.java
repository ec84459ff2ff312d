/*
 * Carries the version fields the server sends; only versionNo, versionDesc, downloadUrl and force
 * have getters, and the other fields can only be set.
 */
package cn.dralalio.tujing.bean;

/**
 * The newest app version the server offers.
 */
public class AppVersionDetail {
    private int versionId;
    private int appId;
    /**
     * Kept as a string, so comparing versions is left to the caller.
     */
    private String versionNo;
    private String versionDesc;
    private String downloadUrl;
    private int fileSize;
    /**
     * isForce reports this flag; it stays false while setForce is never called.
     */
    private boolean force;
    private long versionTime;

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setVersionTime(long versionTime) {
        this.versionTime = versionTime;
    }
}
