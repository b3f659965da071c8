package tv.danmaku.ijk.media.videoplayer.player;

import java.util.LinkedHashMap;

/**
 * Holds the global VideoViewConfig, the mobile network choices and the players kept under a tag
 * (the feed's shared player under "feed", for example).
 */
public class VideoViewManager {

    private static VideoViewConfig sConfig;
    private static VideoViewManager sInstance;

    private final LinkedHashMap<String, VideoView> mVideoViews = new LinkedHashMap<>();
    private boolean mPlayOnMobileNetwork;
    /** The "playing on mobile data" hint is shown once per process. */
    private boolean mPlayOnMobileNetNeedToast = true;

    private VideoViewManager() {
        mPlayOnMobileNetwork = getConfig().mPlayOnMobileNetwork;
    }

    public static VideoViewManager instance() {
        if (sInstance == null) {
            synchronized (VideoViewManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoViewManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the global config; its mobile network choice applies at once.
     */
    public static void setConfig(VideoViewConfig config) {
        synchronized (VideoViewManager.class) {
            sConfig = config;
        }
        if (sInstance != null && config != null) {
            sInstance.mPlayOnMobileNetwork = config.mPlayOnMobileNetwork;
        }
    }

    public static VideoViewConfig getConfig() {
        if (sConfig == null) {
            synchronized (VideoViewManager.class) {
                if (sConfig == null) {
                    sConfig = VideoViewConfig.newBuilder().build();
                }
            }
        }
        return sConfig;
    }

    public boolean playOnMobileNetwork() {
        return mPlayOnMobileNetwork;
    }

    public void setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
        mPlayOnMobileNetwork = playOnMobileNetwork;
    }

    public boolean isPlayOnMobileNetNeedToast() {
        return mPlayOnMobileNetNeedToast;
    }

    public void setPlayOnMobileNetNeedToast(boolean needToast) {
        mPlayOnMobileNetNeedToast = needToast;
    }

    /**
     * Keeps the view under tag, replacing (and releasing) a different one kept there before.
     */
    public void add(VideoView videoView, String tag) {
        VideoView old = mVideoViews.get(tag);
        if (old != null && old != videoView) {
            old.release();
        }
        mVideoViews.put(tag, videoView);
    }

    public VideoView get(String tag) {
        return mVideoViews.get(tag);
    }

    public void remove(String tag) {
        mVideoViews.remove(tag);
    }

    public void removeAll() {
        mVideoViews.clear();
    }

    /**
     * Releases the player kept under tag and forgets it.
     */
    public void releaseByTag(String tag) {
        VideoView videoView = mVideoViews.remove(tag);
        if (videoView != null) {
            videoView.release();
        }
    }

    public boolean onBackPress(String tag) {
        VideoView videoView = get(tag);
        return videoView != null && videoView.onBackPressed();
    }
}
