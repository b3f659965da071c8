/*
 * Page counterpart of DirCallback. It stores each successful result in the presenter's pageCache
 * under its "queryType|offset|pageSize" key before emitting it, so a later request for the same
 * page replays from cache. Errors become an Exception carrying only the message.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.model.FileBrowserResult;

import callback.ResultCallback;

import io.reactivex.ObservableEmitter;

class PageCallback implements ResultCallback<FileBrowserResult> {

    final AlbumPresenterImpl presenter;
    final String key;
    final ObservableEmitter emitter;

    PageCallback(AlbumPresenterImpl presenter, String key, ObservableEmitter emitter) {
        this.presenter = presenter;
        this.key = key;
        this.emitter = emitter;
    }

    @Override
    public void onResponse(FileBrowserResult result) {
        presenter.pageCache.put(key, result);
        emitter.onNext(result);
    }

    @Override
    public void onError(int errorNo, String msg) {
        emitter.onError(new Exception(msg));
    }
}
