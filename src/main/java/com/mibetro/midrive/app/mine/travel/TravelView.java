/*
 * Callbacks the travel presenter calls: before and after a track download URL request, with a page
 * of paths and its trip flag, and on errors.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.ui.mvp.MvpView;

public interface TravelView extends MvpView {
    void showResult(String vid);

    void prepareTrackDownload(WheelPathReDesignBean.ListBean bean);

    void showError(Throwable e);

    void showPathDetails(WheelPathReDesignBean result,boolean isTrip);
}
