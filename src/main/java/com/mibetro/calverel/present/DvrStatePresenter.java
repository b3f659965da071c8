package com.mibetro.calverel.present;

import com.mibetro.calverel.model.DvrState;

import functions.ResultCallback;

/**
 * Reads the recorder state of the connected camera and reports (success, state); the state is
 * never null.
 */
public interface DvrStatePresenter {

    void loadDvrState(ResultCallback<Boolean, DvrState> callback);
}
