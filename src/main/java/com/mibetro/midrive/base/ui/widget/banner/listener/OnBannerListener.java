package com.mibetro.midrive.base.ui.widget.banner.listener;

/**
 * Receives taps on a banner page with the page's data and its position among the real pages.
 */
public interface OnBannerListener<T> {

    void OnBannerClick(T data, int position);
}
