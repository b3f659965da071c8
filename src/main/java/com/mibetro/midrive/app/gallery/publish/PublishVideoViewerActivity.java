/*
 * Full-screen preview of a video waiting to be published, with a delete option. onCreate takes the
 * URL, HEVC flag and speed from saved state or the intent and styles the status bar. It then
 * creates the player fragment and parses RS data from the same URL to open the player with it. As
 * the VideoPlayerHost, the activity receives player callbacks that switch orientation and full
 * screen, close the page or report a load failure. Delete asks for confirmation, broadcasts the
 * file path locally and finishes.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerHost;

import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;

/**
 * 待上传视频预览界面，可播放视频，可删除视频
 */
public class PublishVideoViewerActivity extends BaseActivity implements View.OnClickListener, VideoPlayerHost {

    private static final String TAG = PublishVideoViewerActivity.class.getSimpleName();

    /**
     * These keys name both the launch intent extras and the saved state entries, so both paths
     * read the same values.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HEVC = "hevc";
    public static final String EXTRA_PLAYBACK_RATE = "playback_rate";


    private String mediaUrl;
    private boolean hevcEnabled;
    private float playbackRate;

    private RelativeLayout rootLayout;

    private TextView pageTitle;

    private View returnButton;

    private View deleteButton;

    private VideoPlayerBase videoPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video_player);

        // After recreation the saved values are used and the intent is ignored; a missing speed
        // falls back to 1.
        if (savedInstanceState != null) {
            mediaUrl = savedInstanceState.getString(EXTRA_URL);
            hevcEnabled = savedInstanceState.getBoolean(EXTRA_HEVC);
            playbackRate = savedInstanceState.getFloat(EXTRA_PLAYBACK_RATE, 1f);
        } else {
            mediaUrl = getIntent().getStringExtra(EXTRA_URL);
            hevcEnabled = getIntent().getBooleanExtra(EXTRA_HEVC, false);
            playbackRate = getIntent().getFloatExtra(EXTRA_PLAYBACK_RATE, 1f);
        }
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        // From M on, light status bar mode is turned off and both vendor dark icon helpers are
        // tried. Below M, the Flyme helper runs only if the MIUI one returns false. The bar is
        // black in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarLightModeM(getWindow(), false);
            StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true);
            StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else {
            if (!StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), true)) {
                StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        hideTitleContainer();
        initViews();
        initPlayer();
        // The callback uses videoPlayer, so initPlayer must have run before this line.
        RsData.parseRsData(mediaUrl, rsData -> loadRsDataAndOpen(rsData));
    }

    public void initViews() {
        pageTitle = (TextView) findViewById(R.id.page_title);
        returnButton = findViewById(R.id.page_return);
        returnButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.page_del);
        deleteButton.setOnClickListener(this);
        // The counter is fixed at one of one because the page shows a single video.
        pageTitle.setText("1/1");
    }

    private void loadRsDataAndOpen(List rsDatas) throws Exception {
        videoPlayer.setRsData(rsDatas);
        videoPlayer.openRs();
    }


    public void exitImmersiveMode() {
        // Only the hide navigation and sticky immersive bits change; every other visibility flag
        // is kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions = uiOptions & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions = uiOptions & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void enterImmersiveMode() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, mediaUrl);
        outState.putBoolean(EXTRA_HEVC, hevcEnabled);
        outState.putFloat(EXTRA_PLAYBACK_RATE, playbackRate);
    }

    /**
     * true：竖屏、非全屏；false：横屏、全屏
     *
     * @param isPlaying
     */
    @Override
    public void setKeepScreenOn(boolean isPlaying) {
        // The player's flag picks the layout: the portrait branch clears full screen, no limits
        // layout and immersive mode, and the landscape branch sets all three.
        if (isPlaying) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //非全屏
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            exitImmersiveMode();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 全屏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            enterImmersiveMode();
        }
    }

    @Override
    public void refreshOptionsMenu() {
        //DO NOTHING
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    public boolean isActivityVisible() {
        //DO NOTHING
        return false;
    }

    @Override
    public String getResourceString(String resStr) {
        return "1/1";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes onBackPressedSupport skip the player after destruction.
        videoPlayer = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_del) {
            ActionDialog actionDialog = new ActionDialog(this);
            actionDialog.setMessage(getString(R.string.delete_video_reminder));
            actionDialog.setLeftButton(getString(R.string.cancel), null);
            actionDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDeleteBroadcastAndFinish();
                }
            });
            actionDialog.show();
        }
    }

    public void initPlayer() {
        LogUtils.trace(TAG, mediaUrl);
        // The player is fully configured (codec, URL, host, speed) before its fragment is
        // committed into the video_player container.
        videoPlayer = PlayerFactory.create();
        videoPlayer.enableMediacodechevc(hevcEnabled);
        videoPlayer.setMediaUrl(mediaUrl, null);
        videoPlayer.setVideoPalyerActivity(this);
        videoPlayer.setSpeed(playbackRate);
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        tran.replace(R.id.video_player, videoPlayer);
        tran.commitAllowingStateLoss();
    }

    /**
     * 播放加载失败，提示后关闭页面
     */
    @Override
    public void dismissLoading() {
        // The dialog cannot be cancelled, so it stays until the delayed finish closes the page
        // 3000 ms later.
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the first chance to handle back; only if it declines does the default
        // back handling run.
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return;
        }
        super.onBackPressedSupport();
    }

    private void sendDeleteBroadcastAndFinish() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The action string and the "file" extra are what a local receiver must match; the media
        // URL identifies which pending file to drop.
        Intent intent = new Intent("com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file");
        intent.putExtra("file", mediaUrl);
        localBroadcastManager.sendBroadcast(intent);
        finish();
    }
}
