/*
 * Forwards each MediaPlayerControl call to the player and each IVideoController call to the
 * controller, so a component holds one object for both. On top of forwarding it adds toggles: play
 * or pause chosen from isPlaying, show or hide from isShowing, full screen paired with a requested
 * orientation, and a back action that leaves full screen or falls through to the activity. Both
 * delegates are fixed at construction; StandardVideoController builds a new wrapper each time a
 * player is set and attaches its components to it.
 */
package tv.danmaku.ijk.media.videoplayer.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Gives a component one handle on both the player and the controller.
 */
public class ControlWrapper implements MediaPlayerControl, IVideoController {

    /**
     * Player side; the controller side is mController.
     */
    private final MediaPlayerControl mPlayerControl;
    private final IVideoController mController;

    public ControlWrapper(MediaPlayerControl playerControl, IVideoController controller) {
        mPlayerControl = playerControl;
        mController = controller;
    }

    @Override
    public void start() {
        mPlayerControl.start();
    }

    @Override
    public void pause() {
        mPlayerControl.pause();
    }

    @Override
    public long getDuration() {
        return mPlayerControl.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayerControl.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        mPlayerControl.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayerControl.isPlaying();
    }

    @Override
    public int getBufferedPercentage() {
        return mPlayerControl.getBufferedPercentage();
    }

    @Override
    public void startFullScreen() {
        mPlayerControl.startFullScreen();
    }

    @Override
    public void stopFullScreen() {
        mPlayerControl.stopFullScreen();
    }

    @Override
    public boolean isFullScreen() {
        return mPlayerControl.isFullScreen();
    }

    @Override
    public void setMute(boolean isMute) {
        mPlayerControl.setMute(isMute);
    }

    @Override
    public boolean isMute() {
        return mPlayerControl.isMute();
    }

    @Override
    public float getSpeed() {
        return mPlayerControl.getSpeed();
    }

    @Override
    public void replay(boolean resetPosition) {
        mPlayerControl.replay(resetPosition);
    }

    /**
     * Decides from isPlaying at the moment of the call, so a player that reports not playing, such
     * as one still preparing, gets start rather than pause.
     */
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Enters full screen in landscape, or leaves it back to portrait.
     */
    public void toggleFullScreen(Activity activity) {
        // A missing or finishing activity makes this a no-op, leaving orientation and full-screen
        // state untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // In both directions the orientation is requested before the full-screen switch;
        // TitleView's back button and the controller's onBackPressed pair them the same way.
        if (isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            startFullScreen();
        }
    }

    /**
     * The back button of the bars: leaves full screen, otherwise hands back to the activity.
     */
    public void back() {
        // The activity is looked up from the controller's context when the controller is a View;
        // otherwise null is passed to scanForActivity.
        Activity activity = tv.danmaku.ijk.media.videoplayer.util.PlayerUtils
                .scanForActivity(mController instanceof android.view.View
                        ? ((android.view.View) mController).getContext() : null);
        // Without an activity the back action does nothing at all.
        if (activity == null) {
            return;
        }
        // In full screen, back goes through toggleFullScreen, which also requests portrait;
        // otherwise the activity treats it as an ordinary back press.
        if (isFullScreen()) {
            toggleFullScreen(activity);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Decides from the controller's own showing flag; StandardVideoController's show also restarts
     * the fade-out timer.
     */
    public void toggleShowState() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void startFadeOut() {
        mController.startFadeOut();
    }

    @Override
    public void stopFadeOut() {
        mController.stopFadeOut();
    }

    @Override
    public boolean isShowing() {
        return mController.isShowing();
    }

    @Override
    public void setLocked(boolean locked) {
        mController.setLocked(locked);
    }

    @Override
    public boolean isLocked() {
        return mController.isLocked();
    }

    @Override
    public void startProgress() {
        mController.startProgress();
    }

    @Override
    public void stopProgress() {
        mController.stopProgress();
    }

    @Override
    public void hide() {
        mController.hide();
    }

    @Override
    public void show() {
        mController.show();
    }

    @Override
    public boolean hasCutout() {
        return mController.hasCutout();
    }

    @Override
    public int getCutoutHeight() {
        return mController.getCutoutHeight();
    }
}
