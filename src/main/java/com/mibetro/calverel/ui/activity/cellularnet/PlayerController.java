/*
 * Controls the video player that the monitor fragment drives. It builds the render view, plays a
 * stream from a local port opened on a P2PManager, follows the fragment's pause, resume and stop,
 * and reports whether it handled a back press.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.core.util.Consumer;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.p2pmanager.P2PManager;

import io.reactivex.functions.Action;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public interface PlayerController {
    void playAtPort(P2PManager p2PClient, int port);
    void setRenderView(@IdRes int container, IRenderViewMeasureListener listener);

    void setPlayerCallback(Action callback);

    void setPlayerVisible(boolean b);

    void stopPlayback();

    void pausePlayback();

    void setStateListener(Consumer<Boolean> listener);

    void resumePlayback();

    boolean onBackPressed();

    void setMediaController(IMediaController mediaController);
}
