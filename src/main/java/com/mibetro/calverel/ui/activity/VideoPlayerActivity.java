/*
 * Plays one recorded video in a fragment made by PlayerFactory, and shows top and bottom controls
 * that a tap hides or shows again. The video comes either from a path on the phone or from the
 * camera device. onCreate reads the media file JSON and the local path, builds the views, and then
 * startPlayer picks a play URL and installs the fragment. The fragment calls back through the
 * VideoPlayerHost methods to switch orientation, report a load failure or close the page. Delete
 * and download both end by finishing the activity, and download hands the chosen URL back to the
 * caller in the result intent.
 */
package com.mibetro.calverel.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerHost;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import functions.ThrowingRunnable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.viewer.RsData;

public class VideoPlayerActivity extends DeviceMediaFileViewActivity
        implements View.OnClickListener, VideoPlayerHost {
    /**
     * These keys are shared by the launching intent, the saved instance state and the result
     * intent that startDownload returns.
     */
    public static final String MEDIA_FILE_KEY = "media_file";
    public static final String LOCAL_FILE_KEY = "local_file";
    public static final String DOWNLOAD_URL_KEY = "download_url";
    public static final String DOWNLOAD_WITH_MASTER_LOGO_KEY = "download_with_master_logo";

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    /**
     * Path of a video already on the phone. When it is set, playback and deletion use it and the
     * bottom buttons stay invisible; otherwise currentMediaFile on the device is used.
     */
    private String localFilePath;

    private View pageReturnView;
    private View pageMoreView, topContainer, backgroundFrame;
    private TextView pageTitleView, addMasterLogoView;
    private View foregroundFrame, buttonContainer, downloadView, deleteView;
    private View rsView;

    /**
     * True after a tap hid the controls; only toggleControls flips it.
     */
    private boolean controlsHidden;
    /**
     * Set by setKeepScreenOn; while it is false, taps do not toggle the controls.
     */
    private boolean controlsEnabled = true;

    private VideoPlayerBase playerFragment;
    private List<RsData> rsDataList;

    /**
     * 删除媒体文件
     */
    private void deleteLocalFile() {
        // A local file is removed on a worker thread, and the page closes afterwards whether or
        // not delete() succeeded. A device file goes through the inherited deleteCurrentFile path
        // instead.
        if (!TextUtils.isEmpty(localFilePath)) {
            showDefaultProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(localFilePath);
                    try {
                        file.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Dismissing the dialog and finishing touch the UI, so they are posted back to
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            exitActivity();
                        }
                    });
                }
            }).start();
            return;
        }
        deleteCurrentFile();
    }

    /**
     * Pauses playback, then asks for WRITE_EXTERNAL_STORAGE and runs saveCurrentToGallery once it
     * is granted. onClick must already have set useLocalGallery.
     */
    private void requestDownloadPermission() {
        if (playerFragment != null) {
            playerFragment.pauseVideo();
        }
        requestPermissions(this::saveCurrentToGallery, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void onRsClicked(View view) {
        // Rapid repeat taps are ignored. A selected button means the RS overlay is on, so a tap
        // stops it; otherwise the data is fetched on an io thread and applied on the main thread.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (view.isSelected()) {
            playerFragment.stopRs();
        } else {
            if (currentMediaFile != null) {
                HisiFileNode node = new HisiFileNode();
                node.setPath(currentMediaFile.getFilePath());
                node.setName(currentMediaFile.getFileName());
                addDisposable(Observable.just(node)
                        .flatMap(this::loadRsData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::applyRsData, throwable -> view.setSelected(false)));
            }
        }
        // The selection flips at once, before the asynchronous load finishes. If loading fails,
        // the error callback clears it again.
        view.setSelected(!view.isSelected());
    }

    /**
     * Runs on the io scheduler, so the blocking OkHttp execute is allowed here. CalveRelUtils
     * builds the request for this node. On a successful response with a body, RsData.parse turns
     * the bytes into the emitted list. Try-with-resources closes the response on every path.
     */
    private ObservableSource<List<RsData>> loadRsData(HisiFileNode node) throws Exception {
        if (rsDataList == null) {
            Pair<Request, OkHttpClient> pair = CalveRelUtils.buildRsDataRequest(node);
            try (Response rsResp = pair.second.newCall(pair.first).execute()) {
                if (rsResp.isSuccessful()) {
                    if (rsResp.body() != null) {
                        try {
                            return Observable.just(RsData.parse(rsResp.body().bytes()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return Observable.just(rsDataList);
    }

    /**
     * Hands the list to the player and switches the overlay on; it does nothing if the fragment is
     * already gone.
     */
    private void applyRsData(List<RsData> rsDataList) throws Exception {
        if (playerFragment != null) {
            playerFragment.setRsData(rsDataList);
            playerFragment.openRs();
        }
    }

    /**
     * Uses the local path first and falls back to the device file name, which needs
     * currentMediaFile to be set. Only the part after the last slash is kept, so
     * "/sdcard/DCIM/a.mp4" gives "a.mp4"; a name with no slash comes back unchanged.
     */
    public String getDisplayFileName() {
        String filePath = localFilePath;
        if (TextUtils.isEmpty(filePath)) {
            filePath = currentMediaFile.getFileName();
        }
        int index = filePath.lastIndexOf("/");
        if (index >= 0) {
            filePath = filePath.substring(index + 1);
        }
        return filePath;
    }

    public void hideControls() {
        topContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
    }

    /**
     * Must run before startPlayer, because the player's prepared listener uses addMasterLogoView.
     */
    public void initViews() {
        pageTitleView = findViewById(R.id.page_title);
        pageReturnView = findViewById(R.id.page_return);
        pageMoreView = findViewById(R.id.page_more);
        topContainer = findViewById(R.id.top_container);
        foregroundFrame = findViewById(R.id.video_player);
        buttonContainer = findViewById(R.id.btn_container);
        downloadView = findViewById(R.id.download);
        deleteView = findViewById(R.id.delete);
        rsView = findViewById(R.id.rs);

        downloadView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        pageTitleView.setText(getDisplayFileName());
        pageReturnView.setOnClickListener(this);
        pageMoreView.setOnClickListener(this);
        rsView.setOnClickListener(this);
        // getHasRS returns a nullable Boolean, so null is checked before unboxing; null or false
        // hides the RS button.
        if (currentMediaFile != null && currentMediaFile.getHasRS() != null && currentMediaFile.getHasRS()) {
            rsView.setVisibility(View.VISIBLE);
        } else {
            rsView.setVisibility(View.GONE);
        }

        // foregroundFrame is reassigned here. The delayed tap listener reads the field when it
        // runs, so it ends up on the foreground_frame view and not on video_player.
        foregroundFrame = findViewById(R.id.foreground_frame);
        backgroundFrame = findViewById(R.id.background_frame);

        // The top bar is padded by the status bar height so its content sits below the status bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        // Consuming touches on the container stops them reaching the frames underneath, so taps
        // between the buttons don't toggle the controls.
        buttonContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /**
                 * Consume all touch events on the button container
                 */
                return true;
            }
        });

        // INVISIBLE rather than GONE keeps the container's space while hiding delete and download
        // for local files.
        if (!TextUtils.isEmpty(localFilePath)) {
            buttonContainer.setVisibility(View.INVISIBLE);
        }

        // Bottom padding equal to the navigation bar height keeps the buttons above that bar.
        int barHeight = ImmersionBar.getNavigationBarHeight(this);
        buttonContainer.setPadding(0, 0, 0, barHeight);

        /**
         *   Enable tap-to-toggle of the controls after a short delay.
         */
        backgroundFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                foregroundFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleControls();
                    }
                });
            }
        }, 500);

        // This button's visibility is decided later, when the player reports it is prepared.
        addMasterLogoView = (TextView) findViewById(R.id.add_master_logo);
        addMasterLogoView.setOnClickListener(this);
    }

    /**
     * Runs when the controls are hidden. The bottom buttons go GONE and the background fades from
     * transparent to opaque over 200 ms. Alpha is set to the end value first, so the view stays
     * opaque after the animation ends.
     */
    public void fadeInBackgroundFrame() {
        buttonContainer.setVisibility(View.GONE);

        backgroundFrame.setAlpha(1);
        backgroundFrame.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(200);
        backgroundFrame.startAnimation(animation);
    }


    /**
     * The reverse of fadeInBackgroundFrame: it restores the bottom buttons (INVISIBLE for a local
     * file) and fades the background out to alpha 0.
     */
    public void fadeOutBackgroundFrame() {
        if (!TextUtils.isEmpty(localFilePath)) {
            buttonContainer.setVisibility(View.INVISIBLE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
        }

        backgroundFrame.setAlpha(0);
        backgroundFrame.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
        animation.setDuration(200);
        backgroundFrame.startAnimation(animation);
    }

    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);
    }

    public void startPlayer() {
        String url = "";

        if (!TextUtils.isEmpty(localFilePath)) {
            url = localFilePath;
        } else {
            if (isHisiCard) {
                HisiFileNode node = new HisiFileNode();
                node.setPath(currentMediaFile.getFilePath());
                node.setName(currentMediaFile.getFileName());
                url = HisiCommands.buildPlayUrl(this.getPluginName(), node,
                        getCalveRel());
            } else {
                url = "http://" + ApiUrls.getHost(this) + currentMediaFile.getFileName();
            }
        }

        LogUtils.info(TAG, "startPlayerView " + url);
        playerFragment = PlayerFactory.create();
        playerFragment.setMediaUrl(url, null);
        playerFragment.setVideoPalyerActivity(this);
        // For this plugin the player is told not to show GPS info.
        if ("Mai2800MstarDashCam".equals(getPluginName())) {
            playerFragment.showGpsInfo(false);
        }
        // Once the video is prepared, the master-logo button is shown only if
        // CalveRelUtils.isHighResNonDebug accepts the current file.
        playerFragment.setOnPreparedListener(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                boolean visible = CalveRelUtils.isHighResNonDebug(currentMediaFile);
                addMasterLogoView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        // replace drops any fragment already in the video_player container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_player, playerFragment);
        transaction.commit();
    }

    public void toggleControls() {
        if (!controlsEnabled) {
            return;
        }
        // The assignment flips controlsHidden before it is tested. A tap while the controls are
        // visible hides the bars and fades the background in; the next tap reverses this.
        if ((controlsHidden = !controlsHidden)) {
            hideControls();
            hideTitleContainer();
            fadeInBackgroundFrame();
        } else {
            showControls();
            showTitleContainer();
            fadeOutBackgroundFrame();
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public void refreshOptionsMenu() {
    }

    @Override
    public boolean isActivityVisible() {
        return false;
    }

    /**
     * True sets portrait with the system bars shown and taps enabled; false sets landscape with
     * the bars hidden and taps disabled. In both cases the controls follow only if a tap has not
     * hidden them, and controlsHidden keeps its value.
     */
    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        controlsEnabled = keepScreenOn;
        if (keepScreenOn) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_SHOW_BAR)
                    .init();
            if (!controlsHidden) {
                showControls();
                showTitleContainer();
            }
        } else {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (!controlsHidden) {
                hideControls();
                hideTitleContainer();
            }
        }
    }

    @Override
    public String getResourceString(String resVariableName) {
        return getTitle().toString();
    }

    /**
     * Runs on a load failure. It shows a non-cancelable error dialog, then after 3000 ms dismisses
     * it if it is still showing and finishes the page.
     */
    @Override
    public void dismissLoading() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.dc_player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
                finish();
            }
        }, 3000);
    }

    /**
     * The player fragment gets the back press first. If it declines and the controls are hidden,
     * back brings them back; only with the controls visible does back close the page.
     */
    @Override
    public void onBackPressedSupport() {
        if (playerFragment != null && playerFragment.onBackPressed()) {
            return;
        }

        if (controlsHidden) {
            toggleControls();
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutBase(R.layout.dc_activity_video_player);
        String mediaFileString;
        // Saved state takes priority over the intent, so a recreated activity keeps the same file.
        if (savedInstanceState != null) {
            mediaFileString = savedInstanceState.getString(MEDIA_FILE_KEY);
            localFilePath = savedInstanceState.getString(LOCAL_FILE_KEY);
        } else {
            mediaFileString = getIntent().getStringExtra(MEDIA_FILE_KEY);
            localFilePath = getIntent().getStringExtra(LOCAL_FILE_KEY);
        }

        // currentMediaFile stays null when no JSON is given; in that case localFilePath must be
        // set for getDisplayFileName and startPlayer to work.
        if (!TextUtils.isEmpty(mediaFileString)) {
            currentMediaFile = JSON.parseObject(mediaFileString, MediaFileItem.class);
        }

        this.initViews();

        // Local files start at once. Device playback waits 300 ms and starts only if the activity
        // is still resumed at that moment; if it is not, this path never starts the player.
        if (!TextUtils.isEmpty(localFilePath)) {
            this.startPlayer();
        } else {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                        return;
                    }
                    VideoPlayerActivity.this.startPlayer();
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes the null checks in back, delete and download skip the
        // destroyed fragment.
        playerFragment = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download) {
            // useLocalGallery records which button started the save: false for the plain download,
            // true for the master-logo button. startDownload passes it back to the caller.
            useLocalGallery = false;
            requestDownloadPermission();
        } else if (v.getId() == R.id.delete) {
            if (playerFragment != null) {
                playerFragment.pauseVideo();
            }
            // The confirmation calls deleteLocalFile only from the right button; cancel just
            // closes the dialog and leaves the video paused.
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.dc_delete_video_confirm), Gravity.CENTER);
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteLocalFile();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.rs) {
            onRsClicked(v);
        } else if (v.getId() == R.id.page_more) {
            showFileDetails(this, currentMediaFile, true);
        } else if (v.getId() == R.id.add_master_logo) {
            useLocalGallery = true;
            requestDownloadPermission();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item is stored as fastjson text, which onCreate parses back.
        outState.putString(MEDIA_FILE_KEY, JSON.toJSONString(currentMediaFile));
        outState.putString(LOCAL_FILE_KEY, localFilePath);
    }

    @Override
    void onFileDeleted(MediaFileItem fileItem) {
        dismissProgressDialog();
        showSnack(getString(R.string.delete_success));

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(currentMediaFile));
        CalveRelUtils.sendRefreshFileBroadcast(this);
        broadcastManager.sendBroadcast(intent);
        this.exitActivity();
    }

    @Override
    void startDownload(MediaFileItem fileItem) {
        Intent intent = new Intent();
        intent.putExtra(MEDIA_FILE_KEY, JSON.toJSONString(currentMediaFile));
        String url;
        if (isHisiCard) {
            HisiFileNode node = new HisiFileNode();
            node.setPath(currentMediaFile.getFilePath());
            node.setName(currentMediaFile.getFileName());
            url = HisiCommands.buildDownloadUrl(node);
        } else {
            url = currentMediaFile.getDownloadUrl();
        }

        intent.putExtra(DOWNLOAD_URL_KEY, url);
        intent.putExtra(DOWNLOAD_WITH_MASTER_LOGO_KEY, useLocalGallery);
        setResult(RESULT_OK, intent);
        finish();
    }
}
