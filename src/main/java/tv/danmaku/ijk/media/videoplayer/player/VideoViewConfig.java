/*
 * Holds the player settings, which are fixed once built: the nested Builder collects an optional
 * player factory and the mobile-network flag, and build() copies them into the final fields.
 */
package tv.danmaku.ijk.media.videoplayer.player;

/**
 * Global player settings, set through VideoViewManager.setConfig.
 */
public class VideoViewConfig {

    public final IjkPlayerFactory mPlayerFactory;
    public final boolean mPlayOnMobileNetwork;

    private VideoViewConfig(Builder builder) {
        // With no factory given, a new IjkPlayerFactory is created, so mPlayerFactory is never
        // null after build().
        mPlayerFactory = builder.mPlayerFactory != null ? builder.mPlayerFactory : new IjkPlayerFactory();
        mPlayOnMobileNetwork = builder.mPlayOnMobileNetwork;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private IjkPlayerFactory mPlayerFactory;
        /**
         * Defaults to false, so a config built without setPlayOnMobileNetwork does not allow
         * playback on mobile data.
         */
        private boolean mPlayOnMobileNetwork;

        public Builder setPlayerFactory(IjkPlayerFactory playerFactory) {
            mPlayerFactory = playerFactory;
            return this;
        }

        /**
         * Whether playback may start on a mobile network without asking first.
         */
        public Builder setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
            mPlayOnMobileNetwork = playOnMobileNetwork;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
