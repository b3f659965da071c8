/*
 * Callback interface with a single refresh notification method.
 */
package com.mibetro.calverel.ui.presenter.impl;

public interface PresenterCallback {

    void onRefresh();
}
