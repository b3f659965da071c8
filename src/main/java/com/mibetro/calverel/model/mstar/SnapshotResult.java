/*
 * Reports the outcome of a camera snapshot as a success flag plus file paths for the front and
 * back cameras. Either path may be null, so readers should check before using one.
 */
package com.mibetro.calverel.model.mstar;

public class SnapshotResult {
    private String frontCamPath;    // 前摄像头
    private String backCamPath;     // 后摄像头
    /**
     * The name is capitalised, so the constructor and the setter assign it without this. The
     * matching getter is isSnapShotSuccess.
     */
    private boolean SnapShotSuccess;

    public SnapshotResult() {
    }

    /**
     * Back-camera-only result: for example SnapshotResult(true, p) delegates as (true, null, p),
     * leaving frontCamPath null.
     */
    public SnapshotResult(boolean snapShotSuccess, String backCamPath) {
        this(snapShotSuccess, null, backCamPath);
    }

    public SnapshotResult(boolean snapShotSuccess, String frontCamPath, String backCamPath) {
        SnapShotSuccess = snapShotSuccess;
        this.frontCamPath = frontCamPath;
        this.backCamPath = backCamPath;
    }

    public String getBackCamPath() {
        return backCamPath;
    }

    public String getFrontCamPath() {
        return frontCamPath;
    }

    public boolean isSnapShotSuccess() {
        return SnapShotSuccess;
    }

    public void setBackCamPath(String backCamPath) {
        this.backCamPath = backCamPath;
    }

    public void setFrontCamPath(String frontCamPath) {
        this.frontCamPath = frontCamPath;
    }

    public void setSnapShotSuccess(boolean snapShotSuccess) {
        SnapShotSuccess = snapShotSuccess;
    }
}
