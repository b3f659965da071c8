/*
 * Shows a debug screen that plays an RTSP stream. createView adds a StreamingVideoPlayer fragment
 * into the camera_preview container, takes the stream URL from the ARG_URL argument or falls back
 * to a default, and loads it 500 ms later. The class also serves as the player's VideoPlayerHost.
 * In the two callbacks that end playback, it closes the player and shows a toast.
 */
package com.mibetro.midrive.app.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

@Route(path = "/app_second/app/debug/rtsp")
public class RtspPlayerFragment extends AppBaseActivity implements VideoPlayerHost {
    public static final String ARG_URL = "url";
    private String mediaUrl;
    private StreamingVideoPlayer player;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.debug_player, container);
        player = PlayerFactory.newPlayer();
        player.setOverTcp();
        // Registers this screen as the host that receives the player's callbacks.
        player.setVideoPalyerActivity(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.camera_preview, player);
        // commit only schedules the transaction, so the fragment is not yet attached when this
        // line returns; loading happens later in the posted task.
        ft.commit();

        if (getArguments() != null) {
            mediaUrl = getArguments().getString(ARG_URL);
        }
        // A missing or empty url argument falls back to a fixed stream address; a development
        // host points it elsewhere (e.g. a loopback stream) with the midrive.debug.rtsp setting.
        if (TextUtils.isEmpty(mediaUrl)) {
            mediaUrl = System.getProperty("midrive.debug.rtsp", "rtsp://192.168.0.1:554/livestream/12");
        }

        // The task runs 500 ms later on the handler and uses whatever mediaUrl holds at that
        // moment.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.setMediaUrl(mediaUrl);
                player.load();
            }
        }, 500);
    }

    @Override
    public void showSnack(String msg) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    @Override
    public String getResourceString(String key) {
        return null;
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    /**
     * Closes the player through onBackPressed when one exists, then shows a "complete" toast.
     */
    @Override
    public void refreshOptionsMenu() {
        if (player != null) {
            player.onBackPressed();
        }
        showSnack("complete");
    }

    /**
     * Closes the player the same way as refreshOptionsMenu, then shows a "fail" toast.
     */
    @Override
    public void dismissLoading() {
        if (player != null) {
            player.onBackPressed();
        }
        showSnack("fail");
    }

    @Override
    public void setKeepScreenOn(boolean isKeepScreenOn) {

    }

    @Override
    public void exitActivity() {

    }
}
