package com.mibetro.calverel.interactor.hisicardvapi;

/**
 * HTTP callback of the camera commands: requests are tagged with the hosting page's name, so
 * leaving the page cancels them.
 */
public interface ApiCallback<T> extends callback.ApiCallback<T> {

    String getActivityName();

    void setLoading(boolean loading);

    @Override
    default String getTag() {
        return getActivityName();
    }

    @Override
    default String getPageName() {
        return getActivityName();
    }
}
