/*
 * Callback told whenever a loading state turns on or off.
 */
package com.mibetro.calverel.ui.presenter;

public interface LoadingListener {
    void onLoadingChanged(boolean loading);
}
