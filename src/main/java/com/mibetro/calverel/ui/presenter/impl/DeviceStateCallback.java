/*
 * Callback interface that reports edit-mode changes and the end of a refresh.
 */
package com.mibetro.calverel.ui.presenter.impl;

public interface DeviceStateCallback {

    void onEditModeChanged(boolean editMode);


    void onRefreshComplete();
}
