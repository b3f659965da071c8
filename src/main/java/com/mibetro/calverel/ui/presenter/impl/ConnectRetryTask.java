/*
 * Retries the presenter's connection after a delay, passing the next attempt number so the
 * three-attempt limit keeps counting.
 */
package com.mibetro.calverel.ui.presenter.impl;

class ConnectRetryTask implements Runnable {
    final MainLoadPresenterImpl presenter;
    final int attempt;

    ConnectRetryTask(MainLoadPresenterImpl presenter, int attempt) {
        this.presenter = presenter;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        presenter.connect(attempt + 1);
    }
}
