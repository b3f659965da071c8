package tv.danmaku.ijk.media.model;

/**
 * Live stream state, posted on the "live_con_status" bus: connecting once the player is prepared,
 * success once the first frame renders, disconnect when the stream is lost or closed.
 */
public enum VideoPlayStatus {
    playConnecting,
    playSuccess,
    playDisconnect
}
