/*
 * Completes the Single from setApkLanguage once the device answers the language flag. On
 * acceptance it also keeps the cached menu and the saved app language in step with the device.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import io.reactivex.SingleEmitter;

import callback.ResultCallback;

class SetLanguageDefaultCallback implements ResultCallback<Boolean> {
    final HisiGuidePresenter presenter;
    final String language;
    final SingleEmitter emitter;

    SetLanguageDefaultCallback(HisiGuidePresenter presenter, String language, SingleEmitter emitter) {
        this.presenter = presenter;
        this.language = language;
        this.emitter = emitter;
    }

    @Override
    public void onError(int code, String msg) {
        // A failed request is reported as false instead of an error, so this callback never makes
        // setApkLanguage error.
        emitter.onSuccess(Boolean.FALSE);
    }

    @Override
    public void onResponse(Boolean result) {

        // The local menu and the preference are updated only when the device accepted the change
        // and a menu is cached. The device result is emitted either way.
        if (Boolean.TRUE.equals(result) && presenter.hisiMenu != null) {
            // Set first, so the preference below is derived from the language the device just
            // accepted.
            presenter.hisiMenu.setLanguage_default(language);

            // Applies the same traditional-Chinese substitution as getLanguageOptions, so both
            // paths write a matching preference value.
            PreferenceUtils.putDefaultValue(presenter.activity, "saved.app.intl.default_language",
                    presenter.hisiMenu.getLanguage_default() != null && presenter.hisiMenu.getLanguage_default().contains(presenter.activity.getString(R.string.dc_language_traditional_chinese)) ?

                            presenter.activity.getString(R.string.dc_language_traditional_chinese) : presenter.hisiMenu.getLanguage_default());
        }

        // A null result from the device is emitted as it comes.
        emitter.onSuccess(result);
    }
}
