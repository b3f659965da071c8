/*
 * Turns the stream type reply into the preview URL, stores it in the static mediaUrl and passes it
 * to the player, then loads the record status. Stale replies are dropped, and a null type or an
 * error retries after 100 ms.
 */
package com.mibetro.calverel.ui.presenter.impl;

import androidx.lifecycle.Lifecycle;

import callback.ResultCallback;

class StreamUrlCallback implements ResultCallback<Integer> {
    final MainLoadPresenterImpl presenter;
    /**
     * The host captured when the request was sent, so the URL uses that host even if it changes
     * before the reply.
     */
    final String host;
    final int attempt;

    StreamUrlCallback(MainLoadPresenterImpl presenter, String host, int attempt) {
        this.presenter = presenter;
        this.host = host;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(Integer type) {
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_STREAM_LOADING) {
            return;
        }
        MainLoadPresenterImpl.mediaUrl = "http://" + host + "/cgi-bin/liveMJPEG";
        if (null != type) {
            try {
                switch (type) {
                    case 1:
                        MainLoadPresenterImpl.mediaUrl = "rtsp://" + host + "/liveRTSP/av1";
                        break;
                    case 2:
                        MainLoadPresenterImpl.mediaUrl = "rtsp://" + host + "/liveRTSP/v1";
                        break;
                    case 3:
                        MainLoadPresenterImpl.mediaUrl = "rtsp://" + host + "/liveRTSP/av2";
                        break;
                    case 4:
                        MainLoadPresenterImpl.mediaUrl = "rtsp://" + host + "/liveRTSP/av4";
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (presenter.player != null) {
                presenter.player.setMediaUrl(MainLoadPresenterImpl.mediaUrl);
            }
            presenter.loadRecordStatus(0);
        } else {
            //重试
            presenter.handler.postDelayed(new StreamUrlRetryOnEmpty(this), 100);
        }

    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (presenter.activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }
        if (presenter.state != MainLoadPresenterImpl.STATE_STREAM_LOADING) {
            return;
        }
        //重试
        presenter.handler.postDelayed(new StreamUrlRetryOnFailure(this), 100);
    }
}
