/*
 * Delayed retry after a null stream type; calls loadStreamUrl with attempt + 1.
 */
package com.mibetro.calverel.ui.presenter.impl;

class StreamUrlRetryOnEmpty implements Runnable {
    final StreamUrlCallback outer;

    StreamUrlRetryOnEmpty(StreamUrlCallback raw) {
        super();
        outer = raw;
    }

    @Override
    public void run() {
        outer.presenter.loadStreamUrl(outer.attempt + 1);
    }
}
