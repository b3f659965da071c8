package com.mibetro.calverel.model;

import com.mibetro.calverel.R;

/**
 * Memory card state reported by the camera (see CalveRelUtils.parseSdStatus). mDescRes is the
 * explanation shown to the user (0 when there is none), mPlaceholder1 an optional value formatted
 * into it, and mNeedFormat whether formatting the card is what the user is offered.
 */
public enum SDSTATUS {
    OK(0, false),
    NONO(R.string.dc_sd_status_notfound_info, false),
    LOWCLASS(R.string.dc_sd_status_lowclass_info, false),
    LOWCAP(R.string.dc_sd_status_lowspace_info, true),
    LOWSPD(R.string.dc_sd_status_lowwrspd_info, true),
    AGED(R.string.dc_sd_status_aged_info, false),
    BREAKEN(R.string.dc_sd_status_broken_info, true),
    ERROR(R.string.dc_sd_status_error_info, true),
    ILLEGALFILE(0, true),
    CHECKING(R.string.dc_sd_status_optimizing_info, false),
    UNUSE(R.string.dc_sd_status_not_ready_info, true),
    USE_LONG_TIME(R.string.dc_sd_status_long_time_info, true),
    UNKNOW(0, false);

    private final int mDescRes;
    private final String mPlaceholder1;
    private final boolean mNeedFormat;

    SDSTATUS(int descRes, boolean needFormat) {
        this(descRes, null, needFormat);
    }

    SDSTATUS(int descRes, String placeholder1, boolean needFormat) {
        this.mDescRes = descRes;
        this.mPlaceholder1 = placeholder1;
        this.mNeedFormat = needFormat;
    }

    public int getmDescRes() {
        return mDescRes;
    }

    public String getmPlaceholder1() {
        return mPlaceholder1;
    }

    public boolean ismNeedFormat() {
        return mNeedFormat;
    }
}
