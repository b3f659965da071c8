/*
 * Carries one province's speed-camera record as a Serializable bean. The five-argument constructor
 * fills the cloud offer, and state, md5, sizes and update are filled afterwards through setters.
 * The constructor's only conversion is turning the adcode text into an int; the setters store
 * values as given.
 */
package com.mibetro.calverel.model;

/**
 * Speed-camera data of one province: the cloud offer (url, version, md5, size) and its local download state.
 */
public class EdogStatus implements java.io.Serializable {

    private String downloadUrl;

    /**
     * Both constructors leave this at 0. Only setDownloadState changes it, and this class gives
     * its values no further meaning.
     */
    private int downloadState;

    private String filePath;

    private String fileName;

    private String version;

    private String md5;

    /**
     * This is a long while size is an int. Comparing the two widens size to long, so finishedSize
     * can hold values past the int range that size cannot.
     */
    private long finishedSize;

    private int size;

    /**
     * Kept as an int. The String constructor converts the text, while setAdcode takes a number
     * that is already parsed.
     */
    private int adcode;

    private String update;

    public EdogStatus() {
    }

    public EdogStatus(String downloadUrl, String filePath, String fileName, String version, String adcode) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        this.fileName = fileName;
        this.version = version;
        // Null or empty text gives 0. Any other text goes to Integer.parseInt untrimmed, so "123"
        // gives 123, but " 123" or "12a" throws NumberFormatException out of the constructor.
        this.adcode = adcode == null || adcode.isEmpty() ? 0 : Integer.parseInt(adcode);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getAdcode() {
        return adcode;
    }

    public void setAdcode(int adcode) {
        this.adcode = adcode;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
