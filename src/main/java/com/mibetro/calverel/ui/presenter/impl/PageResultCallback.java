/*
 * Bridges a FileListTask page reply into AlbumFilePresenter's stream. A successful page is stored
 * in pageCache under its sortType|offset|size key before being emitted, so later requests for that
 * key skip the device. A failure becomes an Exception carrying the message.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;

import callback.ResultCallback;

import io.reactivex.ObservableEmitter;

class PageResultCallback implements ResultCallback<HisiFileBrowserResult> {
    final AlbumFilePresenter presenter;
    final String key;
    final ObservableEmitter<HisiFileBrowserResult> emitter;

    PageResultCallback(AlbumFilePresenter presenter, String key, ObservableEmitter<HisiFileBrowserResult> emitter) {
        this.presenter = presenter;
        this.key = key;
        this.emitter = emitter;
    }

    @Override
    public void onError(int errorCode, String message) {
        emitter.onError(new Exception(message));
    }

    @Override
    public void onResponse(HisiFileBrowserResult result) {
        presenter.pageCache.put(key, result);
        emitter.onNext(result);
    }
}
