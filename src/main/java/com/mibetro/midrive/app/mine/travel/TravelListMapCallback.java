/*
 * Shows or hides the list page's location button when the map reports the locate control's
 * visibility, but only while fragment.visible is true, so reports arriving while the page is
 * hidden change nothing.
 */
package com.mibetro.midrive.app.mine.travel;

import android.view.View;

import listener.LocateVisibilityListener;

class TravelListMapCallback implements LocateVisibilityListener {

    final TravelListFragment fragment;

    TravelListMapCallback(TravelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHide() {
        if (fragment.visible) {
            fragment.locationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        if (fragment.visible) {
            fragment.locationButton.setVisibility(View.VISIBLE);
        }
    }
}
