/*
 * Plays a guide video for the plugin's device and then moves on to the first binding step.
 * onCreate hides the system bars, builds the views and looks up the device's config. If the config
 * has no video address, it goes straight to step one; otherwise it downloads the video into app
 * storage. Five of the download callbacks end in playVideo, which prefers the downloaded file,
 * falls back to streaming the address, and starts playback shortly after. When playback completes
 * the begin button appears, and tapping it moves on to step one.
 */
package com.mibetro.calverel.ui.activity.bind.ble;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.ui.activity.bind.GuideBaseActivity;
import com.mibetro.calverel.ui.activity.bind.StepOneActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.viewer.IjkVideoView;

/**
 * Guide video for trip mode
 */
public class PlayGuideVideoAct extends GuideBaseActivity {
    private static final String TAG = "PlayGuideVideoAct";
    private IjkVideoView videoView;
    private View topView, bottomView;
    private View beginUseView;
    private DownloadManager downloader;
    private CalveRel calveRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        setContentViewWithoutBase(R.layout.fragment_bindsuccess_video);
        initViews();
        loadGuideVideo();
    }

    private void initViews() {
        videoView = findViewById(R.id.player_vv);
        videoView.setCurrentRender(2);
        // Completion only reveals the begin button, so leaving the guide after playback takes a
        // tap.
        videoView.setOnCompletionListener(player -> onVideoCompleted(player));
        topView = findViewById(R.id.top);
        bottomView = findViewById(R.id.bottom);
        beginUseView = findViewById(R.id.begin_use_tv);
        beginUseView.setOnClickListener(v -> onBeginClick(v));
    }

    /**
     * Runs from the delayed post in playVideo, after the path has been set, and shows the top and
     * bottom overlays together with playback.
     */
    private void startVideo() {
        bottomView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        videoView.openVideo();
        videoView.start();
    }


    private void loadGuideVideo() {
        // calveRel is kept in a field because playVideo and onDestroy read its config address
        // again later.
        calveRel = CalveRelManager.getInstance(this).findByPlugin(getPlugin());
        // A missing config or an empty address leaves nothing to play, so the guide moves directly
        // to step one.
        if (calveRel.getConfigModel() == null || TextUtils.isEmpty(calveRel.getConfigModel().openTripVideoDownloadAddr)) {
            goToStepOne();
        } else {
            downloadVideo(calveRel.getConfigModel().openTripVideoDownloadAddr);
        }
        videoView.setRsData(null);
    }


    private void initDownloader() {
        // The manager is built once and reused, so every call to downloadVideo shares one manager
        // writing into getDownloadDir with FileNameGenerator2 names.
        if (downloader == null) {
            downloader = new DownloadManager.Builder(BaseApplication.getAppContext())
                    .setDirectory(getDownloadDir())
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
    }

    private void downloadVideo(final String url) {
        initDownloader();
        dismissProgressDialog();
        // A finished or already cached download passes the local file to playVideo. Cancel,
        // storage and error outcomes pass null, so the remote address is streamed instead. onMD5
        // only logs and onProgress does nothing.
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onCancelled() {
                Log.i(TAG, "onCancelled: ");
                playVideo(null);
            }

            @Override
            public void onAlreadyDownloaded() {
                Log.i(TAG, "alreadyDownload: ");
                playVideo(downloader.getCacheFile(url));
            }

            @Override
            public void onStorageUnavailable() {
                Log.i(TAG, "onStorageUnavailable: ");
                playVideo(null);

            }

            @Override
            public void onComplete(File file) {
                Log.i(TAG, "onComplete: ");
                playVideo(file);
            }

            @Override
            public void onError() {
                Log.i(TAG, "onError: ");
                playVideo(null);
            }

            @Override
            public void onMD5() {
                Log.i(TAG, "onMD5: ");
            }

            @Override
            public void onProgress(long progress, long max) {
            }
        }, false);
    }

    private File getDownloadDir(String... extraPaths) {
        // Downloads go to the app's internal files directory.
        return BaseApplication.getAppContext().getFilesDir();
    }

    private void playVideo(File file) {
        dismissProgressDialog();
        // A file that is null, missing or zero bytes falls back to the config's download address,
        // which loadGuideVideo already found non-empty. For example, onError passes null and the
        // address itself becomes the player's path.
        String path = file != null && file.exists() && file.length() > 0 ?
                file.getAbsolutePath() : calveRel.getConfigModel().openTripVideoDownloadAddr;
        videoView.setVideoPath(path);
        // Playback starts 100 ms later on the activity's handler rather than inside this call.
        handler.postDelayed(() -> startVideo(), 100);
    }

    private void onVideoCompleted(IMediaPlayer player) {
        beginUseView.setVisibility(View.VISIBLE);
    }

    private void onBeginClick(View view) {
        goToStepOne();
    }

    private void goToStepOne() {

        // With no Wi-Fi parameters there is nothing to hand to step one, so the guide just exits.
        // Otherwise step one is opened first and the guide exits behind it, and both branches call
        // exitGuide(false).
        WifiConnectParam param = getWifiConnectParam();

        if (param == null) {
            exitGuide(false);
        } else {
            StepOneActivity.startWithWifiParam(this, getPlugin(), param);
            exitGuide(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the download's listener and drops the posted start, then releases the player
        // when the activity goes away.
        if (downloader != null) {
            downloader.setListener(calveRel.getConfigModel().openTripVideoDownloadAddr, null);
        }
        handler.removeCallbacksAndMessages(null);
        videoView.release(true);
    }
}
