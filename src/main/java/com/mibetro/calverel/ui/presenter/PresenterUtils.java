/*
 * Holds handleBack, which BaseSettingPresenter.onBack calls; its body is empty.
 */
package com.mibetro.calverel.ui.presenter;

public final class PresenterUtils {

    public static void handleBack(BackPresenter presenter) {
    }
}
