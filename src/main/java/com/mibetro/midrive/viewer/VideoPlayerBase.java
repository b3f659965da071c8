/*
 * Abstract fragment contract for players of recorded or live video with seeking. Subclasses must
 * implement pause, resume, position, seek, media URL, controller, host, back handling and play.
 * Listeners, buffering, render target, snapshots, speed, GPS display and the Rs features are empty
 * no-op hooks, so callers can call them on any subclass and only subclasses that override them
 * act. genPipedOutputStream returns null by default, so callers must expect null as well as an
 * IOException.
 */
package com.mibetro.midrive.viewer;

import android.content.Context;

import com.mibetro.midrive.base.ui.BaseFragment;

import java.io.IOException;
import java.util.List;

import functions.ThrowingRunnable;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;
import tv.danmaku.ijk.media.viewer.IRsViewOpenListener;
import tv.danmaku.ijk.media.viewer.IVideoSnapshotListener;
import tv.danmaku.ijk.media.viewer.RsData;

public abstract class VideoPlayerBase extends BaseFragment {

    public abstract void pauseVideo();

    public abstract int getCurrentPosition();

    /**
     * The parameter name gives the time in milliseconds.
     */
    public abstract void seekto(int timeMs);

    public abstract void resumeVideo();

    public abstract void setMediaUrl(String url,String thumbKey);

    public abstract void setMediaController(IMediaController mediaController);

    public abstract void enableMediacodechevc(boolean isEnable);

    public abstract void setVideoPalyerActivity(VideoPlayerHost videoPalyerActivity);

    public abstract boolean onBackPressed();

    /**
     * Sets the URL and title and starts playback in one call.
     */
    public abstract void play(String url, String title);

    /**
     * Each empty hook below is a no-op until a subclass overrides it.
     */
    public void setNativeLogLevel(int level){}

    public void setOnPreparedListener(ThrowingRunnable listener){}

    public void setOnStartListener(ThrowingRunnable listener){}

    public void setOnCompletionListener(ThrowingRunnable listener){}

    public void setOnSnapshotListener(IVideoSnapshotListener listener){}

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener){}

    public void setMaxBufferSize(long max){}

    public void codecLowDelay() {}

    public void enableSnapshot(boolean enable){}

    public void setRenderToSurfaceView(){}

    public void setRenderToTextureView(){}

    public void setNewTextureViewRender(){}

    public void setRsViewOpenListener(IRsViewOpenListener listener) {}

    public void setLiveVideo() {}

    public void setAST(String ast) {}

    public void setVst(String vst) {}

    public void openRs() {}

    public void stopRs() {}

    public void destroyRs() {}

    public void enableRs(boolean enable) {}

    public void setRsData(List<RsData> rsData) {}

    public void stop() {}

    public void enableSpeedAction(boolean enable) {}

    public void setSpeed(float speed) {}

    public void showGpsInfo(boolean show) {}

    /**
     * Returns null unless a subclass supplies a stream.
     */
    public PipedOutputStream genPipedOutputStream(Context context) throws IOException {
        return null;
    }
}
