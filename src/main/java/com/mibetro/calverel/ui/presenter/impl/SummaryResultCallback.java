/*
 * Bridges a FileListTask summary reply into AlbumFilePresenter. The result is stored in
 * summaryCache under the summary type, held in the field named path, and then emitted, so the next
 * getSummaryObservable for that type returns it without a device request.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;

import callback.ResultCallback;

import io.reactivex.ObservableEmitter;

class SummaryResultCallback implements ResultCallback<HisiFileBrowserResult> {
    final AlbumFilePresenter presenter;
    final String path;
    final ObservableEmitter<HisiFileBrowserResult> emitter;

    SummaryResultCallback(AlbumFilePresenter presenter, String path, ObservableEmitter<HisiFileBrowserResult> emitter) {
        this.presenter = presenter;
        this.path = path;
        this.emitter = emitter;
    }

    @Override
    public void onError(int errorCode, String message) {
        // Errors are not cached, so the next request for this summary type goes to the device
        // again.
        emitter.onError(new Exception(message));
    }

    @Override
    public void onResponse(HisiFileBrowserResult result) {
        presenter.summaryCache.put(path, result);
        emitter.onNext(result);
    }
}
