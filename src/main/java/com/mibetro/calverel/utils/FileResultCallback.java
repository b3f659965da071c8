/*
 * Bridges a VideoFilterTask outcome into an Observable. Success and failure both emit the result
 * object given at construction, cast to File, and then complete. The File passed to
 * onFilterSucceeded is not used, so subscribers receive the same value either way.
 */
package com.mibetro.calverel.utils;

import com.mibetro.calverel.ui.helper.VideoFilterTask;

import io.reactivex.ObservableEmitter;

import java.io.File;

class FileResultCallback implements VideoFilterTask.FilterListener {
    final ObservableEmitter emitter;
    /**
     * Must be a File or null, since both callbacks cast it.
     */
    final Object result;

    @Override
    public void onFilterSucceeded(File file) {
        emitter.onNext((File) result);
        emitter.onComplete();
    }

    @Override
    public void onFilterFailed() {
        emitter.onNext((File) result);
        emitter.onComplete();
    }

    FileResultCallback(ObservableEmitter emitter, Object result) {
        this.emitter = emitter;
        this.result = result;
    }
}
