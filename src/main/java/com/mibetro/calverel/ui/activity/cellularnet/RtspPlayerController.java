/*
 * Plays the device's live video over RTSP through a StreamingVideoPlayer fragment, which it adds
 * as a child of the monitor fragment. setRenderView must run first because it creates the player.
 * Before then, playAtPort, onBackPressed and setMediaController do nothing. The callback,
 * visibility, state-listener and playback-control methods have empty bodies, so the fragment's
 * onVideoPrepared path never runs through this controller.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.p2pmanager.P2PManager;

import io.reactivex.functions.Action;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class RtspPlayerController implements PlayerController {

    private final CellularP2PMonitorFragment fragment;
    private StreamingVideoPlayer videoView;

    public RtspPlayerController(CellularP2PMonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void playAtPort(P2PManager p2PClient, int port) {
        if (videoView != null) {
            videoView.setMediaUrl("rtsp://127.0.0.1:" + port + "/livestream/12");
            videoView.load();
        }
    }

    @Override
    public void setRenderView(@IdRes int container, IRenderViewMeasureListener listener) {
        // Each call creates a new player, forces RTSP over TCP, and adds another child fragment
        // into the container. commit is asynchronous, so the player is attached only after this
        // method returns.
        videoView = PlayerFactory.createRtspPlayer();
        videoView.setOverTcp();
        videoView.setVideoPalyerActivity(fragment);
        videoView.setOnRenderViewMeasureListener(listener);
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        transaction.add(container, videoView);
        transaction.commit();
    }

    @Override
    public void setPlayerCallback(Action callback) {

    }


    @Override
    public void setPlayerVisible(boolean b) {

    }

    @Override
    public void stopPlayback() {

    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public void setStateListener(Consumer<Boolean> listener) {

    }

    @Override
    public void resumePlayback() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false before setRenderView has created the player, so the fragment falls back to
        // the activity's back handling.
        return videoView != null && videoView.onBackPressed();
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        if (videoView != null) {
            videoView.setMediaController(mediaController);
        }
    }
}
