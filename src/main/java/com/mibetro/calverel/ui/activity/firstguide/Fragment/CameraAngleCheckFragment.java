/*
 * Shows a live camera preview during device setup so the user can check the camera angle, and lets
 * them flip the camera orientation from the preview. On each resume it resolves a stream URL,
 * loads it into the embedded player, and on the first load runs a short countdown before enabling
 * the next button. Device state from DvrStateHolder decides whether the orientation toggles are
 * shown and which value the next flip sends. A flip sends the value through PowerSetter, then
 * reloads the player and re-enables the toggles. Behaviour differs by host activity: a
 * DeviceGuideActivity gets the step dialog and a skip option on error, while other hosts get a
 * retry button and close on next.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.cardvapi.VideoModeSwitcher;
import com.mibetro.calverel.interactor.hisicardvapi.PowerSetter;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.ui.activity.CamAngleCheckActivity;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.PresenterCallback;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.ui.view.rtspMediaController.CustomRtspMediaControllerWithAngleCheck;
import com.mibetro.calverel.ui.view.rtspMediaController.MediaControllerState;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import callback.ResultCallback;


import livedata.DvrStateHolder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CameraAngleCheckFragment extends BaseFragment implements VideoPlayerHost {
    private StreamingVideoPlayer player;
    private boolean dialogShown;
    private VideoPreviewContainer previewContainer;

    private TextView titleView;
    private TextView infoView;

    private ImageView portraitToggle;
    private ImageView landscapeToggle;

    /**
     * Index 0 holds the portrait toggle and index 1 the landscape toggle; initToggleViews fills
     * both slots, so forEachToggle must not run before that.
     */
    private final ImageView[] toggleViews = new ImageView[2];
    private TextView nextButton;
    private Disposable countdownDisposable;


    public CustomRtspMediaControllerWithAngleCheck mediaController;
    public boolean ready = false;

    /**
     * Back-camera value last acted on; a change from this value re-shows or hides the toggles and
     * reloads the stream.
     */
    private String lastBackcam = "0";
    /**
     * The value the next flip will send, always the opposite of the device's reported sensor
     * value.
     */
    private String sensorState = "1";

    private String cameraSide = "0";
    private FlowDialog angleDialog;
    private final View.OnClickListener fullscreenClick = this::onFullscreenClick;
    /**
     * Last visibility reported by the media controller, as a View constant, so 0 means VISIBLE.
     */
    private int visibleState;

    private boolean supportsBack = false;
    private boolean firstLoad = false;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private void bindObservers() {
        DvrStateHolder.getLiveData().observe(getViewLifecycleOwner(), this::onDvrStateChanged);
        mediaController.getVisibleLiveData().observe(getViewLifecycleOwner(), this::onVisibleChanged);
    }

    private void enableFullscreenToggles() {
        previewContainer.showPreview();
        forEachToggle(this::enableFullscreenToggle);
    }

    private void enableFullscreenToggle(ImageView toggle) throws Exception {
        setToggleState(true, toggle);
    }

    /**
     * dialogShown keeps the dialog to one instance; onPause clears the flag, so the dialog can
     * appear again after the next resume.
     */
    private void showAngleCheckDialog() {
        if (dialogShown) {
            return;
        }
        // The dialog's callback restarts the stream, but only if the fragment is still resumed
        // when the callback fires.
        angleDialog = createAngleDialog(() -> restartPlayerIfResumed());
        if (angleDialog != null) {
            angleDialog.show();
            dialogShown = true;
        }
    }

    /**
     * prepareLoading disables next before the URL is resolved; a successful URL goes to
     * onPlayUrlReady and any error leads to showFinalState.
     */
    private void startPlayback(boolean exitPlaybackFirst) {
        prepareLoading();
        addDisposable(createPlayUrlSource(exitPlaybackFirst)
                .subscribe(this::onPlayUrlReady, this::onPlaybackError));
    }

    private void onPlaybackError(Throwable err) throws Exception {
        showFinalState();
    }

    /**
     * Reacts to every device state update: toggles are updated at once, but the stream is reloaded
     * only after a back-camera change while ready is set.
     */
    private void onDvrStateChanged(DvrState dvrState) {
        String newBackcam = dvrState.getBackcam();
        supportsBack = dvrState.supportBack();
        if (ready && !lastBackcam.equals(newBackcam)) {
            if ("0".equals(newBackcam)) {
                setViewVisibility(portraitToggle, View.GONE);
                setViewVisibility(landscapeToggle, View.GONE);
            } else if (visibleState == 0) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    portraitToggle.setVisibility(View.VISIBLE);
                } else {
                    landscapeToggle.setVisibility(View.VISIBLE);
                }
            }
            lastBackcam = newBackcam;
            // The reload is posted 100 ms later rather than run inline inside the observer.
            mSafeHandler.postDelayed(this::reloadPlayer, 100);
        }
        // Inverts the reported sensor value: a sensor of "0" sets "1" and any other value sets
        // "0", so a flip always requests the opposite side.
        sensorState = "0".equals(dvrState.getSensor()) ? "1" : "0";
        refreshToggleStates();
    }

    /**
     * Each supported host activity exposes the plugin name under a different getter; any other
     * host is a programming error and throws.
     */
    private String getDeviceSn() {
        if (_mActivity instanceof DeviceGuideActivity) {
            return ((DeviceGuideActivity) _mActivity).getPlugin();
        } else if (_mActivity instanceof CamAngleCheckActivity) {
            return ((CamAngleCheckActivity) _mActivity).getPluginName();
        } else {
            throw new RuntimeException("Parent activity must be DeviceGuideActivity or AngleCheckActivity");
        }
    }

    /**
     * Only DeviceGuideActivity supplies a step dialog; for other hosts this returns null and
     * showAngleCheckDialog does nothing.
     */
    private FlowDialog createAngleDialog(PresenterCallback callback) {
        if (_mActivity instanceof DeviceGuideActivity) {
            return ((DeviceGuideActivity) _mActivity).getPresenter().createStepView(callback);
        } else {
            return null;
        }
    }

    private void initToggleViews() {
        toggleViews[1] = landscapeToggle;
        toggleViews[0] = portraitToggle;
        forEachToggle(this::setToggleOff);
    }

    private void restartPlayer() {
        player.stop();
        player.reLoad();
    }

    private void restartPlayerIfResumed() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            mSafeHandler.postDelayed(this::restartPlayer, 100);
        }
    }

    private void  reloadPlayer() {
        player.stop();
        player.reLoad();
    }

    /**
     * Disables both toggles and stops the player before sending the flip, so repeated taps cannot
     * send a second request; onAngleCheckSaved or onAngleCheckFailed re-enables them.
     */
    private void onFullscreenClick(View view) {
        forEachToggle(this::onFullscreenToggled);
        player.onStop();
        previewContainer.showStatusText(CalveRelUtils.getConnectingText(_mActivity, sensorState));
        setViewVisibility(portraitToggle, View.GONE);
        setViewVisibility(landscapeToggle, View.GONE);
        switchCamera(sensorState);
    }

    private void onFullscreenToggled(ImageView toggle) throws Exception {
        disableToggle(toggle);
    }

    private void disableToggle(ImageView toggle) {
        setToggleEnabled(false, toggle);
    }

    private void showPreview() {
        previewContainer.setVisibility(View.VISIBLE);
    }

    private void startInitialPlayback() {
        startPlayback(false);
    }

    private void onNextClick(View view) {
        finishGuideStep();
    }

    @Override
    public void exitActivity() {

    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    public void setToggleOff(ImageView toggle) {
        setToggleState(false, toggle);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_camera_angle_check, container);
    }

    private static String getCachedUrl() throws Exception {
        return MainLoadPresenterImpl.mediaUrl;
    }

    /**
     * With count 6 and sec running 0 to 5, the label shows 5s, 4s, and so on down to 0s.
     */
    private void updateCountdownText(int count, Long sec) throws Exception {
        nextButton.setText(String.format(Locale.ENGLISH, "%1$s(%2$ds)",
                getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3),
                count-1-sec));
    }

    private void onRetryClick(View view) {
        startPlayback(true);
    }

    public void refreshToggleStates() {
        forEachToggle(this::applyToggleState);
    }

    private void applyToggleState(ImageView toggle) throws Exception {
        setToggleState(supportsBack, toggle);
    }

    @Override
    public String getResourceString(String id) {
        return null;
    }

    /**
     * The first URL after view creation starts the countdown; later loads, such as retries or
     * resumes, enable next at once.
     */
    private void onPlayUrlReady(String url) {
        previewContainer.showPreview();
        if (player != null) {
            player.setMediaUrl(url);
            player.load();
            player.showController(false);
        }

        if (firstLoad) {
            firstLoad = false;
            startCountdown();
        } else {
            nextButton.setEnabled(true);
            nextButton.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3));
        }
        showAngleCheckDialog();
    }

    /**
     * For model type code 2 the URL comes from MainLoadPresenterImpl and may need a video mode
     * switch first; other models use a fixed RTSP path on port 554 of the device IP.
     */
    private Single<String> createPlayUrlSource(boolean exitPlaybackFirst) {
        if (2 == CalveRelUtils.getModelTypeCode(getDeviceSn())) {
            // Reuse the cached preview URL only when no switch is forced and the device is in video or capture mode
            if (exitPlaybackFirst ||
                    TextUtils.isEmpty(MainLoadPresenterImpl.mediaUrl) ||
                    !MainLoadPresenterImpl.isSupportedMode(MainLoadPresenterImpl.currentMode)) {
                VideoModeSwitcher videoModeSwitcher = new VideoModeSwitcher(_mActivity);
                if (exitPlaybackFirst) {
                    videoModeSwitcher.withExitPlaybackFirst();
                }
                // fromCallable delays reading the static URL until the mode switch has finished,
                // instead of reading it when the Single is built.
                return videoModeSwitcher.andThen(Single.fromCallable(
                        CameraAngleCheckFragment::getCachedUrl));
            } else {
                return Single.just(MainLoadPresenterImpl.mediaUrl);
            }
        } else {
            return Single.just("rtsp://" + HisiCommands.getDeviceIp() + ":554/livestream/12");
        }
    }

    /**
     * Each toggle runs in its own try block, so an exception on one toggle is printed and the
     * other toggle is still processed.
     */
    private void forEachToggle(functions.Consumer<ImageView> toggleAction) {
        for (ImageView toggleView : toggleViews) {
            try {
                toggleAction.accept(toggleView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * intervalRange(0, 6, 1, 1) emits 0 to 5, one per second after a one-second delay, so the
     * countdown lasts about six seconds before onCountdownFinished enables next.
     */
    private void startCountdown() {
        nextButton.setVisibility(View.VISIBLE);
        addDisposable(countdownDisposable = Observable.intervalRange(0, 6, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(c -> updateCountdownText(6, c))
                .doOnComplete(this::onCountdownFinished)
                .subscribe());
    }

    private void onCountdownFinished() throws Exception {
        nextButton.setEnabled(true);
        nextButton.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_3));
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A hidden controller hides both toggles; a visible one shows only the toggle that matches the
     * current orientation, and only when the device supports a back camera.
     */
    public void onVisibleChanged(MediaControllerState state) {
        visibleState = state.getState();
        if (View.GONE == visibleState || View.INVISIBLE == visibleState) {
            setViewVisibility(portraitToggle, View.GONE);
            setViewVisibility(landscapeToggle, View.GONE);
        } else if (supportsBack) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitToggle.setVisibility(View.VISIBLE);
                landscapeToggle.setVisibility(View.GONE);
            } else {
                portraitToggle.setVisibility(View.GONE);
                landscapeToggle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setToggleEnabled(boolean enabled, ImageView toggle) {
        toggle.setEnabled(enabled);
    }

    /**
     * Enabling sets the active icon and attaches fullscreenClick; disabling sets the grey icon and
     * removes the listener, so a disabled toggle ignores taps.
     */
    private void setToggleState(boolean enable, ImageView toggle) {
        setToggleEnabled(enable, toggle);
        toggle.setImageResource(enable ? R.mipmap.ic_fullscreen_toggle : R.mipmap.ic_fullscreen_toggle_disable);
        toggle.setOnClickListener(enable ? fullscreenClick : null);
    }

    /**
     * Player host callback that ends playback and falls through to the error or skip state.
     */
    @Override
    public void dismissLoading() {
        if (player != null) {
            player.onBackPressed();
        }
        showFinalState();
    }

    /**
     * Takes the same path as dismissLoading: stops the player and shows the final state.
     */
    @Override
    public void refreshOptionsMenu() {
        if (player != null) {
            player.onBackPressed();
        }
        showFinalState();
    }

    /**
     * Runs when the flip request itself fails; toggles come back enabled even though nothing
     * changed on the device.
     */
    public void onAngleCheckFailed() {
        hideCircleProgress();
        enableFullscreenToggles();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Runs for every response; a null or false result is reported as a failure, but the toggles
     * are re-enabled either way.
     */
    public void onAngleCheckSaved(Boolean aBoolean, String s) {
        hideCircleProgress();
        enableFullscreenToggles();
        if (!Boolean.TRUE.equals(aBoolean)) {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * In the guide flow the error state cancels any running countdown and turns next into a skip
     * action; elsewhere next stays disabled and the preview offers a retry that forces leaving
     * playback first.
     */
    public void showFinalState() {
        if (_mActivity instanceof DeviceGuideActivity) {
            titleView.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1_err));
            infoView.setText("");
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
            }
            nextButton.setText(getString(R.string.jump));
            nextButton.setEnabled(true);
            previewContainer.showConnectErrorStatus();
        } else {
            nextButton.setEnabled(false);
            previewContainer.showRetryStatus(this::onRetryClick);
        }
    }

    public void prepareLoading() {
        nextButton.setEnabled(false);
        previewContainer.updateLoadingState();
    }

    /**
     * Forwards the player's keep-screen-on flag to CalveRelUtils.setFullScreen when the host is a
     * BaseProjectActivity.
     */
    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (_mActivity instanceof BaseProjectActivity) {
            CalveRelUtils.setFullScreen((BaseProjectActivity) _mActivity, keepScreenOn);
        }
    }

    /**
     * In the guide flow the preview and title are hidden before moving to the next step; otherwise
     * the host activity is closed.
     */
    private void finishGuideStep() {
        if (_mActivity instanceof DeviceGuideActivity) {
            previewContainer.setVisibility(View.INVISIBLE);//遮挡播放器画面
            titleView.setVisibility(View.INVISIBLE);
            ((DeviceGuideActivity) _mActivity).showGuideWithTag(CameraAngleCheckFragmentFactory.class, null);
        } else {
            _mActivity.finish();
        }
    }

    /**
     * A successful response is applied one second later, while a failure reloads the player right
     * away.
     */
    protected void switchCamera(String angle) {
        new PowerSetter(_mActivity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
                mSafeHandler.postDelayed(() -> applyResult(success, angle), 1000);
            }

            @Override
            public void onFailure(int code, String msg) {
                player.reLoad();
                onAngleCheckFailed();
            }

            private void applyResult(Boolean success, String angle) {
                player.reLoad();
                // Flips between "0" and "1" on every response, whatever the value of success.
                cameraSide = "0".equals(cameraSide) ? "1" : "0";
                CameraAngleCheckFragment.this.onAngleCheckSaved(success, angle);
            }
        }).send(angle);
    }

    /**
     * Only the toggle for the new orientation is shown, and only when a back camera is supported;
     * otherwise both are hidden.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = getResources().getConfiguration().orientation;
        if (supportsBack) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setViewVisibility(landscapeToggle, View.GONE);
                portraitToggle.setVisibility(View.VISIBLE);
            } else {
                portraitToggle.setVisibility(View.GONE);
                landscapeToggle.setVisibility(View.VISIBLE);
            }
        } else {
            portraitToggle.setVisibility(View.GONE);
            landscapeToggle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is dismissed when pausing, and the flag is reset so onPause and onResume stay
        // in step.
        if (angleDialog != null && angleDialog.isShowing()) {
            angleDialog.clearAndDismiss();
            dialogShown = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).applyBarBackgroundColor(getResources().getColor(R.color.white));
        Bundle bundle = getArguments();
        // The preview is made visible 300 ms after resume, which undoes the INVISIBLE set by
        // finishGuideStep.
        previewContainer.postDelayed(this::showPreview, 300);
        titleView.setVisibility(View.VISIBLE);
        if (_mActivity instanceof BaseProjectActivity) {
            BaseProjectActivity activity = ((BaseProjectActivity) _mActivity);
            // The title comes from the "title" argument that the factory builds; a missing bundle
            // or key gives an empty title.
            activity.setTitle(bundle != null ? bundle.getString("title", "") : "");
            activity.setTitleBarReturnIcon(R.drawable.ic_home);
            activity.hideTitleBarNext();

            titleView.setText(getString(R.string.dc_70mai_device_guide_camera_angle_check_info_1_ver2));

        }
        // Posting means every resume starts a fresh playback after the current resume work has
        // finished.
        mSafeHandler.post(this::startInitialPlayback);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.onBackPressed();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set on every view creation, so the first URL after each new view runs the countdown.
        firstLoad = true;
        titleView = view.findViewById(R.id.text1);
        infoView = view.findViewById(R.id.info_2);
        portraitToggle = view.findViewById(R.id.portrait_toggle_camera_iv);
        landscapeToggle = view.findViewById(R.id.landscape_toggle_camera_iv);
        nextButton = view.findViewById(R.id.next);
        nextButton.setOnClickListener(this::onNextClick);

        // Must be created before bindViewModels, because bindObservers observes this controller's
        // visibility LiveData.
        mediaController = new CustomRtspMediaControllerWithAngleCheck(_mActivity);

        String sn = getDeviceSn();

        player = CalveRelUtils.createViewer(_mActivity, getDeviceSn());
        player.setDefaultRatio(CalveRelUtils.getAspectRatioOf(sn));
        player.setVideoPalyerActivity(this);
        player.setMediaController(mediaController);

        previewContainer = view.findViewById(R.id.video_preview_container);
        // The player is fully configured before it is handed to the preview container.
        previewContainer.showPreviewChildFragment(this, player);

        initToggleViews();
        bindViewModels();
    }


    private void bindViewModels() {
        bindObservers();
    }

    /**
     * Guide item that creates this fragment with its arguments and, before the step is shown,
     * waits for the presenter to load settings.
     */
    public static class CameraAngleCheckFragmentFactory extends BaseGuideFragment.GuideItem<CameraAngleCheckFragment> {

        @NonNull
        @Override
        public CameraAngleCheckFragment createView() {
            CameraAngleCheckFragment f = new CameraAngleCheckFragment();
            f.setArguments(buildArgs());
            return f;
        }

        /**
         * Overridden only to return the factory's own type, so setTitle calls can be chained.
         */
        @Override
        public CameraAngleCheckFragmentFactory setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> loadDataObserver) {
            presenter.ensureSettingsLoaded(loadDataObserver);
        }
    }

}
