/*
 * Typed getters and setters for a fixed set of app settings, each stored under its own key in the
 * "app_pref_start" store through the AppPreferences singleton. Getters pass explicit defaults
 * (false, 0 or an empty string), except isCloudGalleryTips, which uses getBooleanFromPrefs with no
 * default argument. The class holds no state of its own, so every read and write goes straight to
 * AppPreferences, and callers reach it through getInstance.
 */
package com.mibetro.midrive.app.utils;

public class AppPreferences2 {

    private static final String APP_GUIDE_KEY = "pref_app_guide";
    public static final String USER_TOKEN_KEY = "pref_user_token";
    private static final String BROWSE_TRAVEL_POS_KEY = "browse_travel_pos";
    private static final String FEED_BOARDS_KEY = "key_feed_boards";
    private static final String FEED_VIDEO_AUTOPLAY_MOBILE_KEY = "key_feed_video_autoplay_mobile";
    private static final String VIDEO_PLAY_ON_MOBILE_NETWORK_KEY = "video_play_on_mobile_network";
    private static final String FEED_VIDEO_QUALITY_KEY = "feed_video_quality";
    private static final String CLOUD_GALLERY_TIPS_KEY = "cloud_gallery_tips";

    /**
     * The JVM initialises InstanceHolder once, on the first call here, so every caller shares one
     * instance without any locking.
     */
    public static AppPreferences2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns false until setAppGuide has stored a value under APP_GUIDE_KEY.
     */
    public boolean isAppGuide() {
        return AppPreferences.getInstance().getBoolean2("app_pref_start", APP_GUIDE_KEY, false);
    }

    /**
     * Returns 0 when no position has been stored yet.
     */
    public int getBrowseTravelPos() {
        return AppPreferences.getInstance().getInt2("app_pref_start", BROWSE_TRAVEL_POS_KEY, 0);
    }

    /**
     * Returns an empty string, not null, when nothing has been stored.
     */
    public String getFeedBoards() {
        return AppPreferences.getInstance().getString2("app_pref_start", FEED_BOARDS_KEY, "");
    }

    public boolean isFeedVideoAutoplayMobile() {
        return AppPreferences.getInstance().getBoolean2("app_pref_start", FEED_VIDEO_AUTOPLAY_MOBILE_KEY, false);
    }

    public boolean isVideoPlayOnMobileNetwork() {
        return AppPreferences.getInstance().getBoolean2("app_pref_start", VIDEO_PLAY_ON_MOBILE_NETWORK_KEY, false);
    }

    /**
     * Returns 0 when no quality has been stored.
     */
    public int getFeedVideoQuality() {
        return AppPreferences.getInstance().getInt2("app_pref_start", FEED_VIDEO_QUALITY_KEY, 0);
    }

    /**
     * Unlike the other getters, no default is passed here, so the result for an unset key is
     * whatever AppPreferences.getBooleanFromPrefs returns in that case.
     */
    public boolean isCloudGalleryTips() {
        return AppPreferences.getInstance().getBooleanFromPrefs("app_pref_start", CLOUD_GALLERY_TIPS_KEY);
    }

    /**
     * Takes a boxed Boolean, unlike the other boolean setters, and passes it on unchanged to
     * AppPreferences.putBoolean.
     */
    public void setAppGuide(Boolean guide) {
        AppPreferences.getInstance().putBoolean("app_pref_start", APP_GUIDE_KEY, guide);
    }

    public void setBrowseTravelPos(int pos) {
        AppPreferences.getInstance().putInt("app_pref_start", BROWSE_TRAVEL_POS_KEY, pos);
    }

    public void setFeedBoards(String boards) {
        AppPreferences.getInstance().putString("app_pref_start", FEED_BOARDS_KEY, boards);
    }

    public void setFeedVideoAutoplayMobile(boolean autoplay) {
        AppPreferences.getInstance().putBoolean("app_pref_start", FEED_VIDEO_AUTOPLAY_MOBILE_KEY, autoplay);
    }

    public void setFeedVideoQuality(int quality) {
        AppPreferences.getInstance().putInt("app_pref_start", FEED_VIDEO_QUALITY_KEY, quality);
    }

    public void setCloudGalleryTips(boolean show) {
        AppPreferences.getInstance().putBoolean("app_pref_start", CLOUD_GALLERY_TIPS_KEY, show);
    }

    public void setVideoPlayOnMobileNetwork(boolean enabled) {
        AppPreferences.getInstance().putBoolean("app_pref_start", VIDEO_PLAY_ON_MOBILE_NETWORK_KEY, enabled);
    }

    private static class InstanceHolder {
        private static final AppPreferences2 INSTANCE = new AppPreferences2();
    }
}
