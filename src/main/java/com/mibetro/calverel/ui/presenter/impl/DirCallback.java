/*
 * Bridges a directory-listing callback into an RxJava emitter for AlbumPresenterImpl. A successful
 * result is stored in the presenter's dirCache under the given key before it is emitted. An error
 * is emitted as an Exception carrying only the message, so errorNo is not passed on.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.model.FileBrowserResult;

import callback.ResultCallback;

import io.reactivex.ObservableEmitter;

class DirCallback implements ResultCallback<FileBrowserResult> {

    final AlbumPresenterImpl presenter;
    final String key;
    final ObservableEmitter emitter;
    DirCallback(AlbumPresenterImpl presenter, String key, ObservableEmitter emitter) {
        this.presenter = presenter;
        this.key = key;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(FileBrowserResult result) {
        presenter.dirCache.put(key, result);
        emitter.onNext(result);
    }

    @Override
    public void onError(int errorNo, String msg) {
        emitter.onError(new Exception(msg));
    }

}
