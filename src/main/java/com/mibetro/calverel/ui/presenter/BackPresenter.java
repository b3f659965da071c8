/*
 * Single back-press hook plus result and data-change callbacks for a screen presenter.
 */
package com.mibetro.calverel.ui.presenter;

import android.content.Intent;

public interface BackPresenter {
    void onBack();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDataChanged();
}
