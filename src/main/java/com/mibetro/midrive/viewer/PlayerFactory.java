package com.mibetro.midrive.viewer;

import tv.danmaku.ijk.media.viewer.IjkHttpStreamPlayerFragment;
import tv.danmaku.ijk.media.viewer.IjkRtspStreamPlayerFragment;

/**
 * Creates the player fragments. Files, http streams and piped live data play in
 * {@link IjkHttpStreamPlayerFragment}; rtsp previews in {@link IjkRtspStreamPlayerFragment}.
 */
public final class PlayerFactory {

    private PlayerFactory() {
    }

    /** Player for a file or http url, with the playback controller. */
    public static VideoPlayerBase create() {
        return IjkHttpStreamPlayerFragment.newInstance();
    }

    /** Same player as {@link #create()}. */
    public static VideoPlayerBase createPlayer() {
        return create();
    }

    /**
     * Player for a pan-tilt camera's live view: with alwaysShowInPortrait the controller stays up
     * while the player is in its portrait frame.
     */
    public static VideoPlayerBase createPtzPlayer(boolean alwaysShowInPortrait) {
        return IjkHttpStreamPlayerFragment.newInstance(alwaysShowInPortrait);
    }

    /**
     * Rtsp preview; with alwaysShowInPortrait its controller stays up in portrait.
     */
    public static StreamingVideoPlayer createPlayer(boolean alwaysShowInPortrait) {
        return IjkRtspStreamPlayerFragment.newInstance(alwaysShowInPortrait);
    }

    public static StreamingVideoPlayer createRtspPlayer() {
        return IjkRtspStreamPlayerFragment.newInstance();
    }

    /** The preview for devices without a dedicated rtsp setup. */
    public static StreamingVideoPlayer createDefaultPlayer() {
        return createRtspPlayer();
    }

    /** A fresh rtsp preview, configured by the caller before its url is set. */
    public static StreamingVideoPlayer newPlayer() {
        return createRtspPlayer();
    }
}
