package com.mibetro.midrive.base.model;

/**
 * The master watermark record a dash cam writes into a video file (JSON, found by
 * Mp4DataReader.parseMWM): which logo mark the device drew over the picture. Nothing in the app
 * gives a sample of this record, so its layout is kept plain: {"logo": n}, n the number of the
 * logo mark drawn, 0 (or absent) when none was drawn.
 */
public class MasterWaterMarkData {

    private int logo;

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    /** Whether the video carries a logo mark, so the gallery keeps the record with the file. */
    public boolean supportMark() {
        return logo > 0;
    }
}
