/*
 * Single callback for a refresh request, with no arguments.
 */
package com.mibetro.calverel.ui.presenter;

public interface RefreshListener {
    void onRefresh();

}
