package com.mibetro.calverel.ui.helper;

import androidx.lifecycle.MutableLiveData;

import com.mibetro.calverel.model.DvrState;

/**
 * Last recorder state read from the connected camera, shared by the screens that follow it
 * (preview, settings, PTZ, rotation). Whoever reads a new state posts it here.
 */
public final class DvrStateHolder {

    private static final MutableLiveData<DvrState> LIVE_DATA = new MutableLiveData<>();

    private DvrStateHolder() {
    }

    public static MutableLiveData<DvrState> getLiveData() {
        return LIVE_DATA;
    }

    /** Same holder as getLiveData(). */
    public static MutableLiveData<DvrState> getInstance() {
        return LIVE_DATA;
    }

    /** Same holder as getLiveData(). */
    public static MutableLiveData<DvrState> get() {
        return LIVE_DATA;
    }
}
