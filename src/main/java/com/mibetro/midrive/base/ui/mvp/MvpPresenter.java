/*
 * Contract for attaching, detaching and reading a presenter's view.
 */
package com.mibetro.midrive.base.ui.mvp;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V mvpView);

    void detachView();

    V getView();
}
