/*
 * Drives an overlay panel that asks the device to record a short clip and then downloads that
 * clip. startRecording shows the panel, sends NotBusyCommand and starts a MSG_PROGRESS ticker on a
 * main-looper handler. The device's file name arrives through onRecordFileReady as MSG_SHOW_FILE,
 * which stops the ticker and calls startDownload. startDownload's ShareCallback feeds progress and
 * results back through updateState, which sets the views, title and button actions for each state.
 * mStopped, set by back presses and pauseRecording, holds results back while a stop dialog is open
 * or the host is paused, and onResume resumes the flow.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.interactor.cardvapi.NotBusyCommand;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.VideoPlayerActivity;
import com.mibetro.calverel.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;
import callback.ResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 事件抓拍面板
 */

public class ShortRecordPanel extends RelativeLayout {

    private static final String TAG = ShortRecordPanel.class.getSimpleName();

    /**
     * mState values: 1 to 3 cover recording and 4 to 6 cover download, and ShareCallback passes 4,
     * 5 and 6 as literals, so these numbers must stay in step.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECORD_FAILED = 2;
    private static final int STATE_RECORD_STOPPING = 3;

    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWNLOAD_FAILED = 5;
    private static final int STATE_DOWNLOAD_COMPLETE = 6;
    private ImageView mRecordIcon;
    private ImageView mDownloadIcon;
    private FlipAnimation mRecordAnim;
    private FlipAnimation mDownloadAnim;

    /**
     * Handler message codes: MSG_PROGRESS advances the recording ring, and MSG_SHOW_FILE carries
     * the device file name in obj.
     */
    private static final int MSG_PROGRESS = 101;
    private static final int MSG_SHOW_FILE = 103;

    private int mState = STATE_IDLE;
    private MainLoadPresenterImpl mPresenter;
    /**
     * While true, ShareCallback skips its UI updates and MSG_SHOW_FILE parks in
     * STATE_RECORD_STOPPING instead of downloading. It is package-private because ShareCallback
     * reads it.
     */
    boolean mStopped;

    /**
     * Used for the suffix on non-Share download names; Locale.ENGLISH keeps the digits ASCII
     * whatever the device locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyMMdd-HHmmss", Locale.ENGLISH);

    private View mProgressContainer;
    private RoundProgressBar mProgressBar;
    private ImageView mResultIcon;
    private View mButtonContainer;
    private TextView mLeftButton;
    private TextView mRightButton;

    /**
     * Kept so pauseRecording and onResume can tell whether a stop question is still on screen.
     */
    private ActionDialog mStopDialog;
    private ActionDialog mDownloadStopDialog;

    /**
     * Set only by attach, so attach must run before anything that sets the title, opens a dialog
     * or starts recording.
     */
    MainActivity mActivity;

    private DownloadManager mDownloader;
    /**
     * Created on the main looper in initDownloader, so ShareCallback's posts and both message
     * codes run on the UI thread.
     */
    Handler mHandler;
    /**
     * True from startRecording until hidePanel, and reported by isRecordingActive.
     */
    private boolean mRecording;

    /**
     * 录制结束时的进度，下载进度以此为起点
     */
    int mLastProgress;

    /**
     * 下载地址
     */
    String mDownloadUrl;

    /**
     * 设备返回的录制文件路径
     */
    private String mFileName;
    /**
     * Last downloaded file, written by ShareCallback and opened by the view button.
     */
    File mLocalFile;


    public ShortRecordPanel(Context context) {
        super(context);
        initDownloader();
    }


    /**
     * Shows the progress ring and swaps the record icon for the download icon. If the record icon
     * is already hidden, as on a download retry, it only shows the download icon. Otherwise the
     * record icon animates from 0 to -90, and its end listener hides it and starts the download
     * icon's -90 to 0 animation. Each animation lasts 700 ms, with a centre of 55 dp converted to
     * pixels.
     */
    private void playProgressAnimation(){

        mProgressContainer.setVisibility(VISIBLE);
        if (mRecordIcon.getVisibility() != VISIBLE){
            mDownloadIcon.setVisibility(VISIBLE);

        }else {
            float centerX = DensityUtils.dipToPixels(getResources(),55.0f);
            float centerY = DensityUtils.dipToPixels(getResources(),55.0f);
            float centerXDown = DensityUtils.dipToPixels(getResources(),55.0f);
            float centerYDown = DensityUtils.dipToPixels(getResources(),55.0f);
            mRecordAnim = new FlipAnimation(getContext(),0,-90,centerX,centerY,5f,true);
            mDownloadAnim = new FlipAnimation(getContext(),-90,0,centerXDown,centerYDown,5f,false);

            mRecordAnim.setDuration(700);
            mDownloadAnim.setDuration(700);

            mRecordAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRecordIcon.clearAnimation();
                    mRecordIcon.setVisibility(GONE);
                    mDownloadIcon.setVisibility(VISIBLE);
                    mDownloadIcon.startAnimation(mDownloadAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mDownloadAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDownloadIcon.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRecordIcon.startAnimation(mRecordAnim);
        }

    }

    /**
     * Clamps to 0..100, so 130 becomes 100 and -5 becomes 0. Updates are dropped while the panel
     * is not visible.
     */
    private void setProgressValue(int progress) {
        if (getVisibility() == VISIBLE) {
            progress = progress < 0 ? 0 : progress;
            progress = progress > 100 ? 100 : progress;
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Undoes playProgressAnimation, so a new recording starts with the record icon.
     */
    private void resetIcons(){
        mRecordIcon.clearAnimation();
        mDownloadIcon.clearAnimation();
        mRecordIcon.setVisibility(VISIBLE);
        mDownloadIcon.setVisibility(GONE);
    }

    /**
     * Sets mState first, then the views for that state; STATE_IDLE has no case and only changes
     * mState. The failure and completion cases call clearPendingWork before setting their own
     * title, because clearPendingWork resets it to the device name. They also rebind both buttons
     * each time.
     */
    final void updateState(int state, final int progress) {
        mState = state;
        switch (state) {
            case STATE_RECORDING:
            case STATE_RECORD_STOPPING:
                // Only the stopping state is logged; both states show the same recording views.
                if (state == STATE_RECORD_STOPPING) {
                    LogUtils.e(TAG, "updateState:" + state);
                }
                mProgressContainer.setVisibility(VISIBLE);
                mResultIcon.setVisibility(GONE);
                mButtonContainer.setVisibility(INVISIBLE);
                mActivity.setTitle(mActivity.getString(R.string.dc_recording));
                setProgressValue(progress);
                break;

            case STATE_RECORD_FAILED:
                LogUtils.e(TAG, "updateState:" + state);
                clearPendingWork();
                mProgressContainer.setVisibility(GONE);
                mResultIcon.setVisibility(VISIBLE);
                mResultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                mButtonContainer.setVisibility(VISIBLE);
                mActivity.setTitle(mActivity.getString(R.string.dc_record_fail));
                mLeftButton.setText(R.string.cancel);
                mLeftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                mRightButton.setText(R.string.dc_record_retry);
                mRightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry starts the whole recording again, not only the download.
                        startRecording();
                    }
                });
                break;

            case STATE_DOWNLOADING:
                mProgressContainer.setVisibility(VISIBLE);
                mResultIcon.setVisibility(GONE);
                mButtonContainer.setVisibility(INVISIBLE);
                mActivity.setTitle(mActivity.getString(R.string.dc_record_downloading));
                setProgressValue(progress);
                break;

            case STATE_DOWNLOAD_FAILED:
                LogUtils.e(TAG, "updateState:" + state);
                clearPendingWork();
                mProgressContainer.setVisibility(GONE);
                mResultIcon.setVisibility(VISIBLE);
                mResultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                mButtonContainer.setVisibility(VISIBLE);
                mActivity.setTitle(mActivity.getString(R.string.download_fail));
                mLeftButton.setText(R.string.cancel);
                mLeftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                mRightButton.setText(R.string.dc_record_download_retry);
                mRightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reuses the mFileName stored by the earlier MSG_SHOW_FILE.
                        startDownload();
                    }
                });
                break;

            case STATE_DOWNLOAD_COMPLETE:
                LogUtils.e(TAG, "updateState:" + state);
                clearPendingWork();
                mProgressContainer.setVisibility(GONE);
                mResultIcon.setVisibility(VISIBLE);
                mResultIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
                mButtonContainer.setVisibility(VISIBLE);
                mActivity.setTitle(mActivity.getString(R.string.dc_record_download_success));
                mLeftButton.setText(R.string.dc_record_view);
                mLeftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();

                        // Opens the player on the file that ShareCallback stored in mLocalFile.
                        Intent i = mActivity.createDeviceIntent(VideoPlayerActivity.class);
                        i.putExtra("local_file", mLocalFile.getAbsolutePath());
                        mActivity.startActivity(i);
                    }
                });
                mRightButton.setText(R.string.dc_record_back);
                mRightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanel();
                    }
                });
                break;

        }
    }

    /**
     * Stops the recording ticker, drops any file message still queued, cancels an active download
     * and restores the device title.
     */
    private void clearPendingWork(){
        mHandler.removeMessages(MSG_PROGRESS);
        mHandler.removeMessages(MSG_SHOW_FILE);
        if (!TextUtils.isEmpty(mDownloadUrl)) {
            mDownloader.cancel(mDownloadUrl);
        }
        mActivity.setTitle(mActivity.getDeviceDisplayName());
    }

    /**
     * Returns the panel to idle at 0 progress and gives the operation area back to the presenter,
     * which startRecording had hidden.
     */
    private void hidePanel() {
        mRecording = false;
        mState = STATE_IDLE;
        setProgressValue(0);
        setVisibility(GONE);
        mPresenter.restoreOperations();
    }

    private void initDownloader(){
        mHandler = new MessageHandler(Looper.getMainLooper());
        mDownloader = new DownloadManager.Builder(getContext()).setNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String url) {
                String fileName = url.substring(url.indexOf("/SD/"));
                if (!fileName.startsWith("/SD/Share/")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" + mDateFormat.format(new Date()) + fileName.substring(fileName.lastIndexOf("."));
                }
                return fileName.substring(fileName.lastIndexOf("/"));
            }
        }).build();
    }

    public ShortRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDownloader();
    }

    public ShortRecordPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDownloader();
    }

    /**
     * Host pause hook. While recording it only sets mStopped, so a file arriving meanwhile waits
     * in STATE_RECORD_STOPPING for onResume. While downloading it cancels the transfer and shows
     * the download failure, unless the download stop dialog is open, in which case the dialog
     * decides.
     */
    public void pauseRecording() {
        if (mState == STATE_RECORDING) {
            mStopped = true;
        } else if (mState == STATE_DOWNLOADING) {
            mStopped = true;
            if (!TextUtils.isEmpty(mDownloadUrl)) {
                mDownloader.cancel(mDownloadUrl);
            }
            if (mDownloadStopDialog == null || !mDownloadStopDialog.isShowing()) {
                updateState(STATE_DOWNLOAD_FAILED, 0);
            }
        }
    }

    /**
     * Returns true whenever the panel is visible, consuming the press. While recording it asks
     * whether to stop; cancel clears mStopped and, if the file arrived while the dialog was open,
     * starts its download. While downloading it cancels the transfer before asking, so cancel
     * restarts the download from the beginning. Confirm in either dialog, or a press in any other
     * state, resets and hides the panel.
     */
    public boolean handleBackPress() {
        if (getVisibility() == VISIBLE) {
            if (mState == STATE_RECORDING) {
                mStopped = true;
                mStopDialog = new ActionDialog(mActivity);
                mStopDialog.setMessage(mActivity.getString(R.string.dc_record_stop));
                mStopDialog.setLeftButton(mActivity.getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStopped = false;
                        if (mState == STATE_RECORD_STOPPING) {
                            startDownload();
                        }
                    }
                });
                mStopDialog.setRightButton(mActivity.getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAndReset();
                    }
                });
                // Not cancelable, so the dialog ends only through one of its two buttons, and each
                // button sets mStopped.
                mStopDialog.setCancelable(false);
                mStopDialog.show();
                return true;
            } else if (mState == STATE_DOWNLOADING) {
                mStopped = true;
                if (!TextUtils.isEmpty(mDownloadUrl)) {
                    mDownloader.cancel(mDownloadUrl);
                }
                mDownloadStopDialog = new ActionDialog(getContext());
                mDownloadStopDialog.setMessage(mActivity.getString(R.string.dc_record_download_stop));
                mDownloadStopDialog.setLeftButton(mActivity.getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStopped = false;
                        startDownload();
                    }
                });
                mDownloadStopDialog.setRightButton(mActivity.getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopAndReset();
                    }
                });
                mDownloadStopDialog.setCancelable(false);
                mDownloadStopDialog.show();
                return true;
            }
            // in any other state, just reset the panel
            stopAndReset();
            return true;
        }
        return false;
    }

    public void onRecordFileReady(String fileName) {
        // Posts instead of acting directly, so the state check in MSG_SHOW_FILE runs on the main
        // thread; a name arriving in any state other than STATE_RECORDING is ignored there.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_FILE, fileName));
    }

    /**
     * Must be called before startRecording and before any method that uses the activity or
     * presenter.
     */
    public void attach(MainActivity activity, MainLoadPresenterImpl impl) {
        mActivity = activity;
        mPresenter = impl;
    }

    /**
     * The panel is made visible before updateState, because setProgressValue ignores a hidden
     * panel. The ticker starts at 0 with no delay, and a NotBusyCommand failure becomes
     * STATE_RECORD_FAILED only if recording is still in progress.
     */
    public void startRecording() {
        mRecording = true;
        mStopped = false;
        mPresenter.operateArea.setVisibility(GONE);
        setVisibility(View.VISIBLE);
        updateState(STATE_RECORDING, 0);
        resetIcons();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESS, 0, 0), 0);
        new NotBusyCommand(mActivity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {

            }

            @Override
            public void onFailure(int code, String msg) {
                if (mState == STATE_RECORDING) {
                    updateState(STATE_RECORD_FAILED, 0);
                }
            }
        }).send();
    }

    public void startDownload() {

        playProgressAnimation();
        mStopped = false;
        WifiNetworkUtils.bindProcessToWifiNetwork(mActivity);
        String name = mFileName.substring(mFileName.lastIndexOf("\\") + 1);
        String url;
        url = "http://" + ApiUrls.getDeviceHost(getContext()) + "/SD/Share/" + name;

        mDownloadUrl = url;
        // The callback gets the panel both as its owner and as its weakly held reference.
        mDownloader.download(url, null, new ShareCallback(this, this), true);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates into this panel, so the lookups below must follow it and must run before any
        // state change.
        LayoutInflater.from(getContext()).inflate(R.layout.dc_short_record_panel, this);
        mProgressContainer = findViewById(R.id.progress_container);
        mProgressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        mResultIcon = (ImageView) findViewById(R.id.event_result_icon);
        mButtonContainer = findViewById(R.id.event_btn_container);
        mLeftButton = (TextView) findViewById(R.id.event_left_btn);
        mRightButton = (TextView) findViewById(R.id.event_right_btn);
        mRecordIcon = (ImageView)findViewById(R.id.progress_record_icon);
        mDownloadIcon = (ImageView)findViewById(R.id.progress_download_icon);

        // intercept touch for this layout, make bottom layout unreachable
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Resets the flag and state before clearPendingWork cancels the download and hidePanel hides
     * the view.
     */
    public void stopAndReset() {
        mStopped = false;
        mState = STATE_IDLE;
        clearPendingWork();
        hidePanel();
    }

    public boolean isRecordingActive(){
        return mRecording;
    }

    /**
     * Host resume hook, paired with pauseRecording. It keeps mStopped set while the stop dialog is
     * open, starts the download of a file that arrived during the pause, and redraws failure
     * states so that their title and buttons show again.
     */
    public void onResume() {
        if (mState == STATE_RECORDING) {
            if (mStopDialog == null || !mStopDialog.isShowing()) {
                mStopped = false;
            }
        } else if (mState == STATE_RECORD_STOPPING) {
            if (mStopDialog == null || !mStopDialog.isShowing()) {
                mStopped = false;
                startDownload();
            }
        } else if (mState == STATE_DOWNLOAD_FAILED) {
            updateState(STATE_DOWNLOAD_FAILED, 0);
        } else if (mState == STATE_RECORD_FAILED) {
            updateState(STATE_RECORD_FAILED, 0);
        }
    }

    /**
     * Handles both message codes on the looper passed in from initDownloader.
     */
    public class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    int progress = msg.arg1;
                    // Advances one step every 400 ms. Reaching 75 with no file name, about 30
                    // seconds after start, counts as a failed recording: step 74 fires at 29.6 s
                    // and step 75 at 30 s.
                    if (progress < 75) {
                        updateState(STATE_RECORDING, progress);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESS, (msg.arg1 + 1), 0), 400);
                    } else {
                        updateState(STATE_RECORD_FAILED, 0);
                    }
                    break;

                case MSG_SHOW_FILE:
                    LogUtils.e(TAG, "showShortRecord mState:" + mState);
                    if (mState == STATE_RECORDING) {
                        mFileName = (String) (msg.obj);
                        mHandler.removeMessages(MSG_PROGRESS);
                        // The ring's current value becomes the base from which ShareCallback
                        // scales download progress, so the ring keeps moving forward.
                        mLastProgress = mProgressBar.getProgress();

                        LogUtils.e(TAG, "showShortRecord mStopped:" + mStopped);

                        LogUtils.e(TAG, "showShortRecord file name:" + mFileName);

                        // With a stop pending, the file is not downloaded until the dialog's
                        // cancel button or onResume calls startDownload.
                        if (mStopped) {
                            updateState(STATE_RECORD_STOPPING, mLastProgress);
                        } else {
                            updateState(STATE_DOWNLOADING, mLastProgress);
                            startDownload();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Base for download listeners. It holds the panel only through a WeakReference, and
     * isReferenceAlive reports whether the panel is still reachable.
     */
    public abstract class DownloadCallbackBase implements DownloadListener {
        private final WeakReference<ShortRecordPanel> reference;

        public DownloadCallbackBase(ShortRecordPanel panel) {
            reference = new WeakReference<>(panel);
        }

        public boolean isReferenceAlive() {
            return reference.get() != null;
        }
    }

    /**
     * Gives package-level access to TAG.
     */
    static String getLogTag() {
        return TAG;
    }
}
