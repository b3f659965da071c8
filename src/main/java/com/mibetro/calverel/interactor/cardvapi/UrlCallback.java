/*
 * Receives the RTSP channel value from RtspAvRequest, writes the matching preview stream URL into
 * the shared static MainLoadPresenterImpl.mediaUrl, and signals the CompletableEmitter. A null
 * value or a request error fails the stage, which VideoModeSwitcher retries twice, 100 ms apart.
 * The switcher is used only to reach its context for the host address.
 */
package com.mibetro.calverel.interactor.cardvapi;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.ui.presenter.impl.MainLoadPresenterImpl;

import callback.ResultCallback;

import io.reactivex.CompletableEmitter;

/**
 * Turns the RTSP channel count into MainLoadPresenterImpl.mediaUrl and completes the stream-URL
 * stage.
 */
class UrlCallback implements ResultCallback<Integer> {

    final CompletableEmitter e;
    final VideoModeSwitcher switcher;

    UrlCallback(VideoModeSwitcher switcher, CompletableEmitter e) {
        this.switcher = switcher;
        this.e = e;
    }

    @Override
    public void onResponse(Integer channelCount) {
        if (channelCount != null) {
            // Unboxing is safe here because the null case is handled by the else branch.
            int channel = (int) channelCount;
            String hostAddress = ApiUrls.hostAddress(switcher.context);
            // This is set before the switch so mediaUrl always holds a value, even if the switch
            // throws.
            MainLoadPresenterImpl.mediaUrl = "http://" + hostAddress + "/cgi-bin/liveMJPEG";
            try {
            // Any other value keeps the MJPEG preview URL
            switch (channel) {
                case 0x01:
                    MainLoadPresenterImpl.mediaUrl = "rtsp://" + hostAddress + "/liveRTSP/av1";
                    break;
                case 0x02:
                    MainLoadPresenterImpl.mediaUrl = "rtsp://" + hostAddress + "/liveRTSP/v1";
                    break;
                case 0x03:
                    MainLoadPresenterImpl.mediaUrl = "rtsp://" + hostAddress + "/liveRTSP/av2";
                    break;
                case 0x04:
                    MainLoadPresenterImpl.mediaUrl = "rtsp://" + hostAddress + "/liveRTSP/av4";
                    break;
            }
            } catch (Exception e) {
                // Inside this catch block, e is the caught exception and hides the emitter field
                // of the same name. After the block, e refers to the emitter again.
                e.printStackTrace();
            }
            // The stage completes even if the URL selection throws, so a failure here never
            // triggers a retry.
            e.onComplete();
        } else {
            // A null channel value, which RtspAvRequest returns for an unreadable reply, fails the
            // stage.
            e.onError(new Exception("ApiQueryAV1Url fail"));
        }
    }

    @Override
    public void onError(int errCode, String errMessage) {
        e.onError(new Exception("ApiQueryAV1Url error"));
    }
}
