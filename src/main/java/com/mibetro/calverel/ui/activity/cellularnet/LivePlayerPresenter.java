/*
 * Feeds a live P2P video stream into an embedded player fragment. playAtPort opens the stream on
 * the given connection with streamCallback and then builds a player. setRenderView also builds one
 * and stores the container id and measure listener that every later rebuild uses. setupPlayer
 * creates the player, places it in the container and takes a piped output stream from it;
 * streamCallback writes each video payload into that pipe unless writePaused is set. Lost-frame
 * reports are counted over a time window, and a high loss rate is reported as TRUE through the
 * buffering callback.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import androidx.annotation.IdRes;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.p2pmanager.AvStreamListener;
import com.mibetro.p2pmanager.P2PManager;

import java.io.IOException;

import io.reactivex.functions.Action;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

public class LivePlayerPresenter implements PlayerController {
    /**
     * Pipe obtained from the current player. Each accepted video payload is written here, and it
     * is closed and replaced whenever setupPlayer builds a new player.
     */
    private PipedOutputStream pipeStream;
    private Action preparedListener;
    private IRenderViewMeasureListener measureListener;
    private VideoPlayerBase player;
    /**
     * Host fragment. It supplies the child fragment manager and context, and its type picks the
     * player variant.
     */
    private final CellularP2PMonitorFragment videoActivity;
    private IMediaController mediaController;
    private P2PManager p2pConnection;
    @IdRes
    private int containerId;

    /**
     * When true, onVideoData discards incoming frames. stopPlayback sets it; playAtPort and
     * resumePlayback clear it.
     */
    private boolean writePaused;

    public LivePlayerPresenter(CellularP2PMonitorFragment videoActivity) {
        this.videoActivity = videoActivity;
    }

    /**
     * Builds a new player on every call. The previous pipe is closed before a new one is
     * requested, so only the newest player receives data. A stored media controller is attached
     * again at the end, because each new instance starts without one.
     */
    private void setupPlayer() {
        VideoPlayerBase vp = null;
        // PTZ host fragments get the PTZ player; every other host gets the default player.
        if (videoActivity instanceof P2PMonitorPTZV2Fragment) {
            vp = PlayerFactory.createPtzPlayer(true);
        } else {
            vp = PlayerFactory.createPlayer();
        }
        vp.setMediaUrl("", null);
        vp.setLiveVideo();
        if (pipeStream != null) {
            try {
                pipeStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pipeStream = null;
        }
        try {
            // If creating the pipe throws, pipeStream stays null. While it is null,
            // frames are dropped.
            pipeStream = vp.genPipedOutputStream(videoActivity.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        vp.setVideoPalyerActivity(videoActivity);
        // Adapts the RxJava Action to the player's listener through a method reference; a null
        // action leaves no listener.
        vp.setOnPreparedListener(preparedListener != null ? preparedListener::run : null);
        vp.setOnRenderViewMeasureListener(measureListener);

        FragmentTransaction supportTransaction = videoActivity.getChildFragmentManager().beginTransaction();
        // player still refers to the old instance here, which decides between replace and add. It
        // is only reassigned after the commit.
        if (null != player) {
            supportTransaction.replace(containerId, vp);
        } else {
            supportTransaction.add(containerId, vp);
        }
        supportTransaction.commit();
        player = vp;
        if (null != mediaController) {
            setMediaController(mediaController);
        }
    }

    @Override
    public void playAtPort(P2PManager connection, int portPosition) {
        this.p2pConnection = connection;
        // The stream is opened before setupPlayer runs, so frames that arrive first go to whatever
        // pipe is current, or are dropped if there is none. writePaused is cleared only after the
        // new pipe exists.
        connection.openStream("YOUR_AV_ACCOUNT", "YOUR_AV_PASSWORD", streamCallback);
        setupPlayer();
        writePaused = false;
    }

    private final AvStreamListener streamCallback = new AvStreamListener() {

        // State of the lost-frame window: the first lost index, the window start time and the
        // number of losses counted.
        double baseFrameIndex;
        long lastFrameTimeMs;
        long startTimeMs = 0;
        int frameCount = 0;

        @Override
        public void onAudioStopped() {

        }

        @Override
        public void onVideoStopped() {
            // Closing the pipe when the video stops ends the player's input. The reference is kept
            // until the next setupPlayer replaces it.
            if (pipeStream != null) {
                try {
                    pipeStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVideoData(boolean isKeyFrame, int frameIndex, byte[] nalu, int naluOffSet, int naluSize) {
            if (BaseApplication.fromContext(BaseApplication.getAppContext()).isDebug()) {
                LogUtils.e("janedoe", "writeVideo isIFrame:" + isKeyFrame + " size:" + naluSize + " timestamp:" + frameIndex);
            }
            // Checked before the pipe, so frames received while paused are discarded, not
            // buffered.
            if (writePaused) return;
            if (pipeStream != null) {
                try {
                    pipeStream.write(nalu, naluOffSet, naluSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFrameLost(int frameIndex) {
            // The first loss after a reset opens a new window at the current time and index.
            if (frameCount == 0) {
                startTimeMs = System.currentTimeMillis();
                baseFrameIndex = frameIndex;
            }
            frameCount++;
            // After more than FRAME_CHECK_INTERVAL milliseconds, losses are divided by the index
            // span; baseFrameIndex is a double, so the division is floating point. Example: 15
            // losses while the index moves from 100 to 200 gives 15/100 = 0.15, which is at least
            // 0.1, so TRUE is sent.
            if (startTimeMs != 0 && System.currentTimeMillis() - startTimeMs > P2PManager.FRAME_CHECK_INTERVAL) {
                // lost frames relative to the frame range covered since the check started
                double lossRate = frameCount / (frameIndex - baseFrameIndex);
                if (bufferingCallback != null && lossRate >= 0.1) {
                    bufferingCallback.accept(Boolean.TRUE);
                }
                // Resetting lets the next loss open a fresh window. The callback only ever
                // receives TRUE from here.
                frameCount = 0;
                startTimeMs = 0;
                baseFrameIndex = 0.0;
            }
        }

        @Override
        public void onStartFailed() {

        }

        @Override
        public void onConnectSuccess() {

        }

        @Override
        public void onAudioData(int frameIndex, byte[] nalu, int naluOffSet, int naluSize) {

        }
    };

    @Override
    public void setMediaController(IMediaController mediaController) {
        // Stored so that setupPlayer can attach it to each rebuilt player.
        this.mediaController = mediaController;
        if (null != player) {
            player.setMediaController(mediaController);
        }
    }

    @Override
    public void setRenderView(@IdRes int containerId, IRenderViewMeasureListener measureListener) {
        this.containerId = containerId;
        this.measureListener = measureListener;
        setupPlayer();
    }

    @Override
    public void pausePlayback() {
        if (null != player) {
            player.pauseVideo();
        }
    }

    @Override
    public void resumePlayback() {
        writePaused = false;
        if (null != player) {
            player.resumeVideo();
        }
    }

    @Override
    public void stopPlayback() {
        // This only gates writes in onVideoData; the player itself is neither paused nor released.
        writePaused = true;
    }

    @Override
    public boolean onBackPressed() {
        if (null != player) {
            return player.onBackPressed();
        }
        return false;
    }

    @Override
    public void setPlayerVisible(boolean visible) {
    }

    @Override
    public void setPlayerCallback(Action preparedListener) {
        // Read only by setupPlayer, so it affects the next player that is built, not the current
        // one.
        this.preparedListener = preparedListener;
    }

    private Consumer<Boolean> bufferingCallback;

    @Override
    public void setStateListener(Consumer<Boolean> callback) {
        this.bufferingCallback = callback;
    }

    /**
     * Reaches the player's internal media player by reading private fields through reflection.
     * Returns 0 when there is no player, when either field is null or when reflection throws.
     */
    public long getCachedPacketCount() {
        if (null != player) {
            try {
                IjkVideoView videoView = (IjkVideoView) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment", player, "mVideoView");
                if (videoView != null) {
                    IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView", videoView, "mMediaPlayer");
                    if (mediaPlayer != null) {
                        return mediaPlayer.getVideoCachedPackets();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    public void logPlayerStats() {
        if (null != player) {
            try {
                // Follows the same reflective path as getCachedPacketCount but without null
                // checks. A null media player throws NullPointerException, which is caught and
                // printed, so nothing is logged.
                IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView",
                        (IjkVideoView) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment", player, "mVideoView"), "mMediaPlayer");
                LogUtils.e("xxxxxxxxxxx", "getVideoOutputFramesPerSecond:" + mediaPlayer.getVideoOutputFramesPerSecond());
                LogUtils.e("xxxxxxxxxxx", "getVideoDecodeFramesPerSecond:" + mediaPlayer.getVideoDecodeFramesPerSecond());
                LogUtils.e("xxxxxxxxxxx", "getVideoCachedDuration:" + mediaPlayer.getVideoCachedDuration());
                LogUtils.e("xxxxxxxxxxx", "getVideoCachedBytes:" + mediaPlayer.getVideoCachedBytes());
                LogUtils.e("xxxxxxxxxxx", "getVideoCachedPackets:" + mediaPlayer.getVideoCachedPackets());
                LogUtils.e("xxxxxxxxxxx", "getSpeed:" + mediaPlayer.getSpeed(0.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
