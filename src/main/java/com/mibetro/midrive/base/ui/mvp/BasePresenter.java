/*
 * Keeps the attached view behind a weak reference, so the presenter does not keep it alive, and
 * calls the subclass hook after each attach and each detach.
 */
package com.mibetro.midrive.base.ui.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private WeakReference<V> viewRef;

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        onViewDetached();
    }

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
        onViewAttached();
    }

    protected abstract void onViewAttached();

    protected abstract void onViewDetached();

    @Override
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    protected boolean isViewUnavailable() {
        // True when no view is attached, the view was collected, or the view reports itself
        // invalid.
        return getView() == null || getView().isInValid();
    }
}
