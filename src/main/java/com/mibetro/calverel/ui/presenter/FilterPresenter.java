/*
 * Three actions, each given a different SdStatusDialog listener type to report through.
 */
package com.mibetro.calverel.ui.presenter;

import com.mibetro.calverel.ui.view.SdStatusDialog;

public interface FilterPresenter {

    void onFirstAction(SdStatusDialog.FormatPollListener listener);

    void onSecondAction(SdStatusDialog.FormatListener listener);

    void onThirdAction(SdStatusDialog.OptimizeListener listener);
}
