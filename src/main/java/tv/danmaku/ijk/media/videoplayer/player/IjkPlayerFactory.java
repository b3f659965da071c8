package tv.danmaku.ijk.media.videoplayer.player;

import android.content.Context;

/**
 * Creates the IjkPlayer a VideoView plays with.
 */
public class IjkPlayerFactory {

    public IjkPlayer createPlayer(Context context) {
        return new IjkPlayer(context);
    }
}
