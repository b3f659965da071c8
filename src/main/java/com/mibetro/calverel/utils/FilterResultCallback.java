package com.mibetro.calverel.utils;

import com.mibetro.calverel.ui.helper.VideoFilterTask;

import java.io.File;

import io.reactivex.ObservableEmitter;

/**
 * Ends the filter step of CalveRelUtils.processDownloadedFile. The filter rewrites the video in
 * place, so either way the processing result (the RS data file) is what goes downstream; a failed
 * filter only leaves the video unfiltered.
 */
class FilterResultCallback implements VideoFilterTask.FilterListener {

    private final ObservableEmitter emitter;
    private final Object result;

    FilterResultCallback(ObservableEmitter emitter, Object result) {
        this.emitter = emitter;
        this.result = result;
    }

    @Override
    public void onFilterSucceeded(File file) {
        emitter.onNext(result);
        emitter.onComplete();
    }

    @Override
    public void onFilterFailed() {
        emitter.onNext(result);
        emitter.onComplete();
    }
}
