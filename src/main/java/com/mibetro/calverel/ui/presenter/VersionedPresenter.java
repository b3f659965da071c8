/*
 * Presenter contract built on DefaultLifecycleObserver, adding version, readiness and support
 * queries, reset, refresh, progress display and boolean back handling.
 */
package com.mibetro.calverel.ui.presenter;

import androidx.lifecycle.DefaultLifecycleObserver;

public interface VersionedPresenter extends DefaultLifecycleObserver {

    String getVersion();

    boolean isReady();

    void reset();

    boolean onBackPressed();

    void onResumeView();

    void showProgress(boolean isShow);

    boolean isSupported();

    void refresh();
}
