/*
 * Shows recorded files on a day strip and a time ruler, plays the file under the ruler's centre,
 * and cuts and downloads a chosen range. setFileNodes takes files keyed by sortable
 * "yyyyMMdd-HHmmss" strings and rebuilds the per-day groups behind both timelines. Timeline
 * callbacks lead to playAtTime, which resolves the covering file, stores seekOffset and starts the
 * player; onVideoPrepared applies it and starts an 800 ms tick that advances the ruler. Cut mode
 * uses the step bars and updateCutRange to set the range that startDownload hands to
 * VideoDownloadTask. RS data is fetched on an IO thread into an LruCache and applied by
 * updateRsData.
 */
package com.mibetro.calverel.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.TimePart;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.task.VideoDownloadTask;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.adapter.TimelineDateAdapter;
import com.mibetro.calverel.ui.presenter.FileListPresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceStateCallback;
import com.mibetro.calverel.ui.view.CenterLayoutManager;
import com.mibetro.calverel.ui.view.EdgeSpacingDecoration;
import com.mibetro.calverel.ui.view.SlashView;
import com.mibetro.calverel.ui.view.StepSeekBar;
import com.mibetro.calverel.ui.view.TimelineRecyclerView;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.calverel.menu.SettingMenuProvider2;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsPanel;

/**
 * Every button that bindViews wires to this is dispatched by view id in onClick. The host must be
 * a DeviceAlbumActivity, because onAttach casts the context to that class and many paths use it
 * through activity.
 */
public class TimeLineAlbumFragment extends BaseFragment implements View.OnClickListener,
        DeviceStateCallback {
    private static final String TAG = "TimeLineAlbumFragment";
    private static final int DEFAULT_DELAY_MS = 1000;
    /**
     * Per-day groups of time parts whose first value is the day key handed to
     * timeRecycler.setPlayData. setFileNodes fills it through TimePart.transMapToTimePartsPair and
     * clears it beforehand only when needsReset is set.
     */
    private final List<Pair<String, List<TimePart>>> timePartGroups = new ArrayList<>();
    /**
     * Files keyed by start time in "yyyyMMdd-HHmmss" form, so sorting the keys as strings sorts
     * them by time; findNodeAt, findNodeForDate, getNodesFrom, latestNode and startDownload all
     * rely on that. setFileNodes replaces the whole map.
     */
    private ArrayMap<String, HisiFileNode> fileNodes = new ArrayMap<>();
    private TimelineDateAdapter dateAdapter;
    LoadingDialog2 progressDialog;
    private RsPanel rsPanel;
    private TextView downloadButton;
    /**
     * Position shown in the time label and treated as the playing time. onProgressTick advances it
     * in place with setTime, and findNodeForDate can move it to the next file's start, which is
     * why playAtTime stores a copy rather than the caller's Date.
     */
    private Date currentDate;
    /**
     * Centre of the cut range; set by scrollToDate and setCutTime and read by onStepSelected when
     * a step changes.
     */
    private Date selectedDate;
    private HisiFileNode currentNode;
    private View rootView;
    private TextView recordTimeView;
    private RecyclerView dateRecycler;
    private TimelineRecyclerView timeRecycler;
    private TimelineRecyclerView cutTimeline;
    /**
     * True while the download sheet is open for cutting; it switches the tick unit, the timeline
     * that scrolls and which label applyPartSelection writes.
     */
    private boolean cutMode;
    private SlashView slashView;
    private StepSeekBar stepSeekBar;
    private StepSeekBar timelapseSeekBar;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private BottomSheetBehavior<RsPanel> rsPanelBehavior;
    private View bottomSheetHeightView;

    private TextView rsButton;
    private TextView rsLabel;
    private FileListPresenter videoPresenter;
    private View centerLine;
    private TextView slowTip;
    int screenHalfWidth;
    private BottomSheetBehavior<ConstraintLayout> downloadSheetBehavior;
    private StepSeekBar.Step currentStep;
    /**
     * Part under the timeline centre from the last change or scroll callback. When it is short or
     * an event, findNodeForDate returns the file at its start instead of searching, and
     * updateCutRange measures the cut range against its edges.
     */
    private TimePart selectedPart;
    /**
     * Handle of the 800 ms progress tick; cancelPlayTick disposes it before a new tick, a scroll
     * or a seek.
     */
    private Disposable playDisposable;
    private TextView cutRecordTime;
    private VideoPlayerBase videoPlayer;
    private FrameLayout loadingLayout;
    private VideoPreviewContainer previewContainer;
    private DeviceAlbumActivity activity;
    private int orientation;
    private ConstraintLayout downloadSheet;
    private View containerBg;
    /**
     * Date to resume at after a reload: saveSeekState sets it, and restorePendingNode snaps it to
     * a file start, plays and then clears it.
     */
    private Date pendingDate;
    /**
     * Set by playAtTime and cleared by the next onVideoPrepared, which then applies seekOffset and
     * delays hiding the thumbnail by 1200 ms.
     */
    private boolean pendingSeek;
    private TextView videoTypeLabel;
    /**
     * Player position saved by saveSeekState and applied on the next prepare; -1 means no saved
     * position.
     */
    private int playedMillis = -1;
    /**
     * Set when playAtTime runs while the fragment is not resumed; onResume then starts playback
     * instead of resuming the player.
     */
    private boolean pendingResumePlay;
    /**
     * Time of the last tick-driven timeline scroll; onProgressTick waits more than 1000 ms after
     * it before scrolling again.
     */
    long lastSeekTime;
    /**
     * Last date passed to playAtTime, compared with the next one to skip a repeat right after
     * rotating to portrait.
     */
    private Date playDate;
    private TextView downloadTipView;
    private View downloadPanel;
    private FullscreenErrorView errorView;

    /**
     * 记录用户是否有过拖动，true 代表有拖动，松开拖动时进行吸附，false 代表无拖动，不进行吸附
     */
    private boolean userTouched = false;
    private ImageView toggleView;
    /**
     * Parsed RS data for at most five files, keyed by HisiCommands.getRsCacheKey; filled only by
     * loadRsData and read by updateRsData.
     */
    private final LruCache<String, List<RsData>> rsCache = new LruCache<>(5);
    private Disposable rsLoadDisposable;
    /**
     * Flipped by toggleRs. restorePendingNode plays through playBackCam when it is true and
     * playFrontCam otherwise; it is also passed to the presenter's setSelectable, to the download
     * task and to setLoadingVisible in updateVideoType.
     */
    private boolean rsToggled = false;
    /**
     * Gate for setToggleVisible: while it is false, calls to that method leave the toggle view
     * unchanged. Only setPanelVisible writes it.
     */
    private boolean toggleVisible = false;
    /**
     * 记录是否需要刷新, 当切换前后置时,即需要刷新时间轴
     */
    private boolean needsReset = false;
    private String cachedDateKey;
    /**
     * Step lists for the two seek bars, built on the first setupSteps call and reused afterwards.
     */
    private final List<StepSeekBar.Step> normalSteps = new ArrayList<>();
    private final List<StepSeekBar.Step> timelapseSeekBar2Steps = new ArrayList<>();
    /**
     * Replaced on each setupDateList call; onDateSnapped asks it which date item is centred.
     */
    private androidx.recyclerview.widget.LinearSnapHelper snapHelper;
    /**
     * Cut range computed by updateCutRange and read by startDownload.
     */
    private Date downloadStart;
    private Date downloadEnd;
    /**
     * Running download, kept so the dialog close path, dialog cancel and onDestroy can cancel it.
     */
    private VideoDownloadTask downloadTask;
    /**
     * Set on rotation to portrait so playAtTime ignores a repeat of the date already playing;
     * cleared by that skip and by rotation to landscape.
     */
    private boolean portraitPending = false;
    private boolean isHidden = false;
    /**
     * Milliseconds into the current file at which playback should start, computed by playAtTime
     * and applied in onVideoPrepared; for time-lapse files it is divided by 30 first.
     */
    long seekOffset;
    /**
     * Set when a pending seek is applied on prepare and cleared by pausePlayerNow; onVideoPrepared
     * pauses only when it is true and the download sheet is expanded.
     */
    boolean playing = false;
    /**
     * Kept so the global layout listener can remove itself once the preview container has a
     * height.
     */
    private RootLayoutListener layoutListener;

    /**
     * Creates the fragment with an empty argument bundle; views and state come later from onAttach
     * and createView.
     */
    public static TimeLineAlbumFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineAlbumFragment fragment = new TimeLineAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Plays the current file through the player with the presenter's file name and an empty second
     * value, after telling the activity the node's aspect ratio. restorePendingNode uses it when
     * rsToggled is true; currentNode must be set.
     */
    private void playBackCam() {
        LogUtils.t(TAG, " video play backcam url:" + videoPresenter.getFileTime(currentNode));
        activity.onScaleChanged(CalveRelUtils.calcAspectRatio(currentNode.getWidth(), currentNode.getHeight()));
        videoPlayer.play(videoPresenter.getFileName(currentNode), "");
    }

    /**
     * Plays the current file with the presenter's file time and size, after setting the activity's
     * aspect ratio from the node's width and height. It is the play path used by refreshAndPlay,
     * playOnFirstResume and restorePendingNode when rsToggled is false.
     */
    private void playFrontCam() {
        LogUtils.t(TAG, " video play frontcam url:" + videoPresenter.getFileTime(currentNode));
        activity.onScaleChanged(CalveRelUtils.calcAspectRatio(currentNode.getWidth(), currentNode.getHeight()));
        videoPlayer.play(videoPresenter.getFileTime(currentNode), videoPresenter.getFileSize(currentNode));
    }


    /**
     * play video when first resume
     */

    private void playOnFirstResume() {
        LogUtils.e(TAG, " playVideoOnFirstResume");
        playFrontCam();
        // RS data is applied right after playback starts so the panel and overlay match the file
        // that onResume plays.
        updateRsData();
    }


    /**
     * Records the player position and current date so a later setFileNodes can resume at the same
     * time through restorePendingNode and onVideoPrepared; toggleRs calls it before stopping the
     * player.
     */
    private void saveSeekState() {
        playedMillis = videoPlayer.getCurrentPosition();
        pendingDate = currentDate;
    }


    /**
     * scroll main list to the specified day
     *
     * @param date     target date
     * @param position requested index
     */
    void scrollToDay(String date, int position) {
        // Redraws the main timeline with every day group, centred on the given yyyyMMdd day. It is
        // also the adapter's date-selected listener, so tapping a date tab lands here.
        timeRecycler.setPlayData(timePartGroups, 60, date);
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        isHidden = editMode;
    }

    void pauseVideo() {
        // Pauses after 500 ms through mSafeHandler rather than at once; pausePlayer tolerates a
        // null player. Called from onPause and before a download starts.
        mSafeHandler.postDelayed(this::pausePlayer, 500);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * programmatically select a date tab and scroll it into view
     *
     * @param date   date to select
     * @param smooth whether to animate the scroll
     */
    private void selectDateTab(Date date, boolean smooth) {
        // Looks for the tab whose key equals the date formatted as yyyyMMdd; nothing happens if no
        // tab matches.
        String key = DateUtils.format(date, "yyyyMMdd");
        for (int i = 0; i < dateAdapter.getDateGroups().size(); i++) {
            if (dateAdapter.getDateGroups().get(i).first.equals(key)) {
                // Clearing userTouched keeps onDateSnapped, which fires when this scroll settles,
                // from redrawing the main timeline again.
                userTouched = false;
                if (smooth) {
                    dateRecycler.smoothScrollToPosition(i);
                } else {
                    dateRecycler.scrollToPosition(i);
                }
                break;
            }
        }
    }


    /**
     * Restore pending seek/play state after file nodes are reloaded.
     */
    private void restorePendingNode(ArrayMap<String, HisiFileNode> files) {
        // Nothing is pending unless saveSeekState ran since the last restore.
        if (pendingDate == null) {
            return;
        }
        hideCircleProgress();
        // find the nearest node to the saved date
        HisiFileNode node = findNodeAt(pendingDate);
        // No file starts at or after the saved date, so the saved state stays pending for the next
        // load.
        if (node == null) {
            return;
        }
        currentNode = node;

        // The timeline and currentDate are snapped to the chosen file's start, while the saved
        // player position is reapplied by onVideoPrepared. For example, a saved 10:00:30 with
        // files at 10:00:00 and 10:01:00 lands on 10:01:00.
        pendingDate = DateUtils.parse(node.getTime(), "yyyyMMdd-HHmmss");
        scrollToDay(DateUtils.format(pendingDate, "yyyyMMdd"), 0);
        // files is the map setFileNodes has just assigned to fileNodes, so this seek and the
        // lookup above use the same data.
        timeRecycler.seekTo(pendingDate, false, files);
        if (rsToggled) {
            playBackCam();
        } else {
            playFrontCam();
        }
        currentDate = pendingDate;
        updateToggleEnabled(currentNode);
        pendingDate = null;
    }

    /**
     * Returns the file whose key equals the date, else the first file starting after it, or null
     * when the date precedes the earliest key or follows the latest. With keys 10:00:00 and
     * 10:01:00, a date of 10:00:30 yields the 10:01:00 file, while 09:59:00 and 10:02:00 yield
     * null. fileNodes must hold at least one key, because the first sorted key is read without a
     * check.
     */
    private HisiFileNode findNodeAt(Date date) {
        List<String> sortedKeys = new ArrayList<>(fileNodes.keySet());
        Collections.sort(sortedKeys);
        String firstKey = sortedKeys.get(0);
        String targetKey = DateUtils.format(date, "yyyyMMdd-HHmmss");
        if (firstKey.compareTo(targetKey) > 0) {
            return null;
        }
        for (int i = 0; i < sortedKeys.size(); i++) {
            if (sortedKeys.get(i).compareTo(targetKey) >= 0) {
                HisiFileNode node = fileNodes.get(targetKey);
                if (node != null) {
                    return node;
                }
                return fileNodes.get(sortedKeys.get(Math.min(i, sortedKeys.size() - 1)));
            }
        }
        return null;
    }

    /**
     * Leaves cut mode and then recomputes RS panel visibility, which leaveCutMode computes while
     * cutMode is still true; used by the cancel button and when a download starts.
     */
    private void resetCutMode() {
        leaveCutMode();
        updateRsPanelVisibility();
    }

    /**
     * Marks the day groups for a rebuild on the next setFileNodes and tells the presenter, through
     * setSelectable, the current rsToggled value.
     */
    private void applyRsSetting() {
        needsReset = true;
        if (videoPresenter != null) {
            videoPresenter.setSelectable(rsToggled);
        }
    }


    /**
     * Turns RS off on every surface: the button is disabled and deselected, the panel sheet hidden
     * and the player's overlay destroyed.
     */
    private void disableRs() {
        rsButton.setEnabled(false);
        rsButton.setSelected(false);
        rsPanelBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        videoPlayer.destroyRs();
    }

    /**
     * Newest file by key, or null when there are none; seekToNearestNode uses it for the type
     * label when no file follows the date.
     */
    private HisiFileNode latestNode() {
        if (fileNodes == null || fileNodes.size() == 0) {
            return null;
        }
        List<String> sortedKeys = new ArrayList<>(fileNodes.keySet());
        Collections.sort(sortedKeys);
        return fileNodes.get(sortedKeys.get(sortedKeys.size() - 1));
    }

    /**
     * Enables the toggle only for files whose haveRear is true, and only while the toggle is
     * visible; node must not be null.
     */
    private void updateToggleEnabled(HisiFileNode node) {
        if (toggleView.getVisibility() == View.VISIBLE) {
            toggleView.setEnabled(node.haveRear());
        }
    }

    /**
     * Has effect only after setPanelVisible has set toggleVisible to true.
     */
    private void setToggleVisible(boolean visible) {
        if (toggleVisible) {
            toggleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inflates the error layout from its ViewStub; showFullScreenEmptyError calls it while
     * errorView is still null.
     */
    private void initErrorViews() {
        ViewStub errorContainer = rootView.findViewById(com.mibetro.midrive.base.R.id.error_container);
        if (errorContainer != null) {
            View inflatedView = errorContainer.inflate();
            errorView = inflatedView.findViewById(com.mibetro.midrive.base.R.id.fullscreen_error_root);
        }
    }

    @NonNull
    private String buildVideoUrl() {
        return HisiCommands.getVideoUrl(
                getDeviceActivity().getPluginName(), currentNode, activity.getCalveRel());
    }

    /**
     * Shows or hides the RS button together with its label.
     */
    private void setRsVisible(boolean b) {
        rsButton.setVisibility(b ? View.VISIBLE : View.GONE);
        rsLabel.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the RS panel to fill the space below the video in portrait. The video height is the
     * root width divided by the aspect ratio; a 1080 px wide root at 16:9 gives 607 px, so a 2000
     * px tall root leaves 2000 - 607 px minus 5 dp for the panel.
     */
    private void adjustPanelLayout(float aspectRatio) {
        int videoHeight = (int) (rootView.getWidth() / aspectRatio);
        ViewGroup.LayoutParams params = rsPanel.getLayoutParams();
        params.height = rootView.getHeight() - videoHeight - CalveRelUtils.dpToPx(5);
        // A height in pixels is the sheet's peek height, not a state.
        if (params.height > RsPanel.MIN_HEIGHT) {
            rsPanelBehavior.setPeekHeight(CalveRelUtils.dpToPx(65));
        }
        // Under 300 dp the layout becomes compact: the 65 dp peek height set above is overridden
        // with 25 dp, both buttons shrink to 48 dp, ruler heights, margins and tip text shrink,
        // and adjustPanelSizes resizes the panel's own contents.
        if (params.height < CalveRelUtils.dpToPx(300)) {
            rsPanelBehavior.setPeekHeight(CalveRelUtils.dpToPx(25));
            int smallSize = CalveRelUtils.dpToPx(48);
            rsButton.getLayoutParams().height = smallSize;
            rsButton.getLayoutParams().width = smallSize;
            downloadButton.getLayoutParams().height = smallSize;
            downloadButton.getLayoutParams().width = smallSize;
            setTopMargin(R.id.tv_video_type_normal, 2);
            timeRecycler.setRectHeight(CalveRelUtils.dpToPx(15));
            cutTimeline.setRectHeight(CalveRelUtils.dpToPx(8));
            centerLine.getLayoutParams().height = CalveRelUtils.dpToPx(22);
            rootView.findViewById(R.id.v_center_line_cut_video).getLayoutParams().height = CalveRelUtils.dpToPx(10);
            setTopMargin(R.id.tv_record_time, 2);
            downloadPanel.getLayoutParams().height = CalveRelUtils.dpToPx(175);
            slashView.getLayoutParams().height = CalveRelUtils.dpToPx(8);
            setTopMargin(R.id.tv_download_video_tip, 8);
            downloadTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            adjustPanelSizes();
        } else {
            rsPanel.setTitle(SettingMenuProvider2.getAppString(R.string.dc_open_bottom_rs_panel));
        }
        // The panel learns its final height before the new layout params are applied.
        rsPanel.updateMode(params.height);
        rsPanel.setLayoutParams(params);
    }

    /**
     * Applies one sp size to each listed TextView inside the RS panel, skipping ids that are not
     * found there.
     */
    private void setTextSizes(int[] resIds, int textSizeSp) {
        for (int id : resIds) {
            TextView tv = rsPanel.findViewById(id);
            if (tv != null) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
        }
    }

    /**
     * Shows the progress indicator and disables the toggle; updateToggleEnabled enables it again
     * when a file is restored or the RS sheet collapses.
     */
    private void showLoading() {
        showCircleProgress();
        toggleView.setEnabled(false);
    }

    /**
     * Sets a top margin in dp on a root-layout view by editing its existing params; the params
     * must be ConstraintLayout params, and a missing id is ignored.
     */
    private void setTopMargin(@IdRes int viewId, int dp) {
        View view = rootView.findViewById(viewId);
        if (view != null) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp.topMargin = CalveRelUtils.dpToPx(dp);
        }
    }

    /**
     * Cancelling the progress dialog stops the running download, if one exists.
     */
    private void onProgressDialogCancel(DialogInterface dialog) {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * Runs on an IO thread inside loadRsForNodes and blocks on the HTTP call. On a cache miss for
     * a file with RS data it fetches, parses, caches and emits the list; a cache hit, a file
     * without RS data, an unsuccessful response or an IOException while parsing emit an empty
     * list, and an exception from execute goes to the subscriber's error handler. The subscriber
     * ignores the value and calls updateRsData, which reads the cache.
     */
    private ObservableSource loadRsData(HisiFileNode node) throws Exception {
        if (rsCache.get(HisiCommands.getRsCacheKey(node)) == null) {
            if (!node.hasRs()) {
                return Observable.just(new ArrayList<RsData>());
            }
            Pair<Request, OkHttpClient> pair = CalveRelUtils.buildRsDataRequest(node);
            Response response = pair.second.newCall(pair.first).execute();
            try {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        List<RsData> parsed = RsData.parse(response.body().bytes());
                        rsCache.put(HisiCommands.getRsCacheKey(node), parsed);
                        return Observable.just(parsed);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // The response is closed on every path, including the early return with parsed
                // data.
                response.close();
            }
        }
        return Observable.just(new ArrayList<RsData>());
    }

    /**
     * display type label and RS state for a file node
     */
    void showNodeType(HisiFileNode node) {
        if (node != null) {
            updateVideoType(node.getType());
            rsButton.setEnabled(node.hasRs());
            updateSeekBarVisibility(node.getType());
        }
    }

    /**
     * apply type, step bar and time display for the selected part.
     */
    void applyPartSelection(TimePart part, Date date) {
        updateVideoType(String.valueOf(part.getType()));
        updateSeekBarVisibility(String.valueOf(part.getType()));
        if (cutMode) {
            if (part.isTimelapse()) {
                currentStep = timelapseSeekBar.getStep();
                cutRecordTime.setText(DateUtils.format(date, "HH:mm"));
            } else {
                currentStep = stepSeekBar.getStep();
                cutRecordTime.setText(DateUtils.format(date, "HH:mm:ss"));
            }
        } else {
            currentDate = date;
            updateTimeLabel();
        }
    }


    /**
     * called when video is prepared; applies deferred preview logic or seeks to saved position.
     */
    void onVideoPrepared() {
        LogUtils.e(TAG, "video onPrepared");
        // The thumbnail, spinner and type label stay up for 1200 ms after a prepare that follows
        // playAtTime, covering the seek applied below; otherwise they are hidden on the next
        // handler message.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbnailView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                videoTypeLabel.setVisibility(View.GONE);
            }
        }, pendingSeek ? 1200 : 0);

        setLoadingVisible(false);

        // The download sheet takes the spacer view's height once the preview has been laid out, as
        // RootLayoutListener also does.
        ViewGroup.LayoutParams lp = downloadSheet.getLayoutParams();
        if (previewContainer.getHeight() > 0) {
            lp.height = bottomSheetHeightView.getHeight();
        }
        // The progress tick starts 1200 ms after prepare.
        mSafeHandler.postDelayed(this::scheduleProgressTick, 1200);
        // With the download sheet open while playback is marked as running, the player is paused
        // after 500 ms; pausePlayerNow also clears playing.
        if (downloadSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && playing) {
            mSafeHandler.postDelayed(this::pausePlayerNow, 500);
        }
        // The offset from playAtTime is applied once, and a zero offset needs no seek. This is the
        // only place playing becomes true.
        if (pendingSeek) {
            if (seekOffset > 0) {
                videoPlayer.seekto((int) seekOffset);
            }
            pendingSeek = false;
            playing = true;
        }
        // A position saved by saveSeekState is applied last, so it overrides seekOffset, and is
        // then marked used with -1. The field starts at -1, so the first prepare does not seek here.
        if (playedMillis >= 0) {
            LogUtils.e(TAG, " mHadPlayMillSecond > 0 ");
            videoPlayer.seekto(playedMillis);
            playedMillis = -1;
        }
    }



    /**
     * Empty handler; setting any click listener makes the panel clickable, so taps on it are
     * consumed by the panel instead of reaching views beneath it.
     */
    private static void onPanelClick(View e) {

    }



    /**
     * Restarts the tick that keeps the ruler in step with playback. Outside cut mode no tick runs
     * for files shorter than two minutes, measured with time-lapse scaling. The interval runs on
     * IO, is observed on the main thread and is added to mCompositeDisposable.
     */
    public void scheduleProgressTick() {
        cancelPlayTick();
        if (!cutMode && currentNode.getDurationWithTimelapse() < 2 * 60 * 1000) {
            return;
        }
        playDisposable = Flowable.interval(800, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onProgressTick(aLong));
        mCompositeDisposable.add(playDisposable);
    }

    /**
     * move timeline to reflect the currently playing position.
     *
     * @param tick timer tick value
     */
    private void onProgressTick(Long tick) throws Exception {
        int pos = videoPlayer.getCurrentPosition();
        // A zero position means playback has not advanced yet; a disposed handle means a scroll or
        // seek has cancelled this tick.
        if (currentNode == null || pos == 0 || playDisposable.isDisposed()) {
            return;
        }
        // Offset unit in milliseconds: 10 s in cut mode, 60 s on the main ruler, and 15 minutes
        // for time-lapse files in either mode.
        int unit = cutMode ? 10 * 1000 : 60 * 1000;
        if (currentNode.isTimeLapse()) {
            unit = 15 * 60 * 1000;
        }
        TimelineRecyclerView timeline = cutMode ? cutTimeline : timeRecycler;
        // base is how far currentDate already lies past the file start; offset counts whole units
        // played beyond that. A file starting 10:00:00 with currentDate 10:02:00 gives base
        // 120000, and a position of 185000 ms gives (185000 - 120000) / 60000 = 1, so the ruler
        // scrolls one unit gap and currentDate becomes 10:03:00.
        int base = (int) (currentDate.getTime() - DateUtils.parse(currentNode.getTime(), "yyyyMMdd-HHmmss").getTime());
        int offset = (pos - base) / unit;
        if (currentNode.isTimeLapse()) {
            // Time-lapse positions are multiplied by the file's time-lapse scale before base is
            // subtracted.
            int v2 = (pos * currentNode.getTimeLapseScale() - base) / unit;
            offset = v2;
        }
        // The ruler moves only for offsets from 1 to 17 and at most once per second.
        if (offset != 0 && System.currentTimeMillis() - lastSeekTime > 1000 && offset < 18 && offset > 0) {
            timeline.scrollBy(timeline.unitGap * offset, 0);
            currentDate.setTime(currentDate.getTime() + offset * unit);
            if (cutMode) {
                // keepPosition is true, so the cut label and range follow playback without
                // restarting it through playAtTime.
                setCutTime(currentDate, true, this.currentNode.isTimeLapse());
            } else {
                updateTimeLabel();
            }
            lastSeekTime = System.currentTimeMillis();
        }
    }

    /**
     * Hides the timeline container and shows the full-screen empty message with the empty-media
     * icon.
     */
    public void showEmptyState() {
        rootView.findViewById(R.id.cl_container).setVisibility(View.GONE);
        showFullScreenEmptyError(ResourcesCompat.getDrawable(getResources(),
                        R.mipmap.dc_ic_media_empty, null),
                getString(R.string.dc_browser_video_empty), null, null, null);
    }

    /**
     * update file nodes and rebuild the timeline UI.
     */
    public void setFileNodes(ArrayMap<String, HisiFileNode> files, boolean skipRestore) {
        // needsReset, set by applyRsSetting, clears the day groups before they are rebuilt from
        // the new files.
        if (needsReset) {
            timePartGroups.clear();
            needsReset = false;
        }
        this.fileNodes = files;
        TimePart.transMapToTimePartsPair(
                TimePart.transHisiFileNodeMapToTimeParts(files), timePartGroups);
        // The date strip and main timeline are rebuilt from timePartGroups, and the timeline opens
        // on the newest day.
        setupDateList();
        setupTimeline();
        setupSteps();
        loadingLayout.setVisibility(View.GONE);
        updateRsPanelVisibility();
        rsPanel.setTitle(getString(R.string.dc_open_bottom_rs_panel));
        // skipRestore lets a caller rebuild the screen without resuming a saved position.
        if (!skipRestore) {
            restorePendingNode(files);
        }
    }

    /**
     * load and display the thumbnail image for the given node.
     */
    void loadThumbnail(HisiFileNode node) {
        // Loads the file's thumbnail into the preview image with a loading placeholder and makes
        // it visible.
        String ratio = HisiCommands.getThumbnailUrl(
                getDeviceActivity().getPluginName(), node);
        Glide.with(this).load(ratio)
                .placeholder(R.drawable.dc_bg_video_loading)
                .into(thumbnailView);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves to the first file that starts strictly after the date; with none, it only refreshes
     * the type label from the newest file. In landscape it plays that file directly, and in
     * portrait it positions the active timeline on the file's start through updateForNode. The
     * progress tick is cancelled first in every case.
     */
    public void seekToNearestNode(Date date) {
        cancelPlayTick();
        List<HisiFileNode> nodes = getNodesFrom(date, 1);
        if (nodes == null || nodes.isEmpty()) {
            showNodeType(latestNode());
            return;
        }
        Date targetDate = DateUtils.parse(nodes.get(0).getTime(), "yyyyMMdd-HHmmss");
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playAtTime(targetDate);
            return;
        }
        TimelineRecyclerView timeline = cutMode ? cutTimeline : timeRecycler;
        timeline.updateForNode(targetDate, currentNode);
    }


    /**
     * apply the cached RS data of the node at the current time, if available.
     */
    void updateRsData() {
        HisiFileNode node = findNodeForDate(currentDate);
        // Files that are neither normal nor event files get no RS display, so the overlay is
        // removed.
        if (node == null ||
                (!node.isNormal() && !node.isEvent())) {
            videoPlayer.destroyRs();
            return;
        }
        List<RsData> parsed = rsCache.get(HisiCommands.getRsCacheKey(node));
        // Nothing is cached yet; loadRsForNodes calls back here once its fetch finishes.
        if (parsed == null) {
            return;
        }
        LogUtils.e(TAG, "RS URL:" + HisiCommands.getRsUrl(node));
        rsPanel.setRsData(parsed);
        videoPlayer.setRsData(parsed);
        // At most one display runs: the expanded panel, else the player overlay when the RS button
        // is selected; otherwise the overlay is destroyed.
        if (isPanelExpanded()) {
            rsPanel.play();
        } else if (rsButton.isSelected()) {
            videoPlayer.openRs();
        } else {
            videoPlayer.destroyRs();
        }

    }

    /**
     * start playing the video that contains the given time position.
     */
    void playAtTime(Date date) {
        LogUtils.e(TAG, "playVideo");
        // A call for the same time right after rotating to portrait only hides the thumbnail and
        // clears the flag.
        if (portraitPending && playDate != null && playDate.getTime() == date.getTime()){
            thumbnailView.setVisibility(View.INVISIBLE);
            portraitPending = false;
            LogUtils.e(TAG, "playVideo pre time == current time");
            return;
        }
        playDate = date;
        selectDateTab(date, true);
        // A copy, since onProgressTick later advances currentDate in place.
        currentDate = new Date(date.getTime());
        updateTimeLabel();
        // When the date falls in a gap, findNodeForDate returns the next file and moves
        // currentDate to its start, so seekOffset below becomes zero while the label keeps the
        // earlier time.
        HisiFileNode node = findNodeForDate(date);
        if (node != null) {
            showNodeType(node);
            rsButton.setEnabled(node.hasRs());
            currentNode = node;
            updateToggleEnabled(currentNode);
            Date startTime = DateUtils.parse(currentNode.getTime(), "yyyyMMdd-HHmmss");
            // Milliseconds into the file: a file starting 10:00:00 and a date of 10:00:45 give
            // 45000, and for a time-lapse file 45000 / 30 = 1500.
            this.seekOffset = currentDate.getTime() - startTime.getTime();

            if (node.isTimeLapse()) {
                seekOffset /= 30;
            }
            // Moves on to the next file when the offset lands exactly on the end of a file longer
            // than a minute, or when the file starts later than the date by more than its own
            // duration.
            if (seekOffset == currentNode.getDuration() && currentNode.getDuration() > 60 * 1000 || startTime.getTime() > date.getTime() && startTime.getTime() - date.getTime() > currentNode.getDuration()) {
                seekToNearestNode(currentDate);
                return;
            }
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                progressBar.setVisibility( View.VISIBLE);
            }
            loadThumbnail(currentNode);
            updateSeekBarVisibility(node.getType());
            pendingSeek = true;
            // When resumed, playback starts after 200 ms through refreshAndPlay; otherwise
            // onResume starts it through playOnFirstResume.
            if (isResumed()) {
                LogUtils.e(TAG, "play video fragment isResumed");
                mSafeHandler.postDelayed(this::refreshAndPlay, 200);
            } else {
                pendingResumePlay = true;
            }
        } else {
            seekToNearestNode(currentDate);
        }
        // RS data for this file and the next two is fetched here, also when no file covered the
        // date; the two early returns above skip it.
        prefetchRsList();
    }

    private void refreshAndPlay() {
        // Applies any cached RS data and then starts playFrontCam; playAtTime posts this.
        updateRsData();
        playFrontCam();
    }

    /**
     * preload thumbnails near the given date.
     */
    void preloadThumbnails(Date current) {
        // Asks Glide to preload thumbnails of files starting within ten minutes either side of the
        // given time, bounds excluded; every key must parse with the yyyyMMdd-HHmmss pattern.
        for (Map.Entry<String, HisiFileNode> entry : fileNodes.entrySet()) {
            Date nodeDate = DateUtils.parse(entry.getKey(), "yyyyMMdd-HHmmss");
            long timeMillis = nodeDate.getTime();
            if (timeMillis > current.getTime() - 10 * 60 * 1000
                    && nodeDate.getTime() < current.getTime() + 10 * 60 * 1000) {
                String thumbUrl = HisiCommands.getThumbnailUrl(
                        getDeviceActivity().getPluginName(), entry.getValue());
                Glide.with(this).load(thumbUrl).preload();
            }
        }
    }

    /**
     * adjust rs panel label sizes and layout for small screens.
     */
    void adjustPanelSizes() {
        // Compact sizing for the RS panel contents, used by adjustPanelLayout under 300 dp: larger
        // speed text, fixed gone-margins, 36 dp icons and smaller labels. The speed, roll and
        // altitude views are read without null checks and must exist in the panel layout.
        TextView tvSpeed = rsPanel.findViewById(R.id.tv_speed_value);
        tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        View clRollAngle = rsPanel.findViewById(R.id.cl_roll_angle);
        ConstraintLayout.LayoutParams speedParams = (ConstraintLayout.LayoutParams) tvSpeed.getLayoutParams();
        speedParams.goneTopMargin = CalveRelUtils.dpToPx(50);
        ConstraintLayout.LayoutParams rollParams = (ConstraintLayout.LayoutParams) clRollAngle.getLayoutParams();
        rollParams.goneTopMargin = CalveRelUtils.dpToPx(110);
        clRollAngle.getLayoutParams().height = CalveRelUtils.dpToPx(60);
        int[] iconIds = new int[]{
                R.id.img_altitude,
                R.id.img_roll_angle,
                R.id.img_pitch_angle,
                R.id.img_acceleration,
                R.id.img_direction
        };
        for (int id : iconIds) {
            View icon = rsPanel.findViewById(id);
            if (icon != null) {
                icon.getLayoutParams().height = CalveRelUtils.dpToPx(36);
                icon.getLayoutParams().width = CalveRelUtils.dpToPx(36);
            }
        }
        ConstraintLayout.LayoutParams altLp = (ConstraintLayout.LayoutParams) rsPanel.findViewById(R.id.tv_altitude_center_value).getLayoutParams();
        altLp.topMargin = CalveRelUtils.dpToPx(4);
        setTextSizes(new int[]{
                R.id.tv_roll_angle_value,
                R.id.tv_pitch_angle_value,
        }, 14);

        setTextSizes(new int[]{
                R.id.tv_roll_angle,
                R.id.tv_pitch_angle,
                R.id.tv_acceleration,
                R.id.tv_direction,
                R.id.tv_altitude
        }, 12);

        setTextSizes(new int[]{
                R.id.tv_altitude_center_value,
                R.id.tv_direction_center_value,
                R.id.tv_acceleration_center_value
        }, 7);
    }

    private void onCutTimeChanged(Date date, int minuteType, TimePart part) {
        // Cut timeline callback: records the part, updates the cut label and range, and restarts
        // playback at the date because keepPosition is false.
        selectedPart = part;
        setCutTime(date, false, part != null && part.isTimelapse());
        LogUtils.e(TAG, "selectCutTime");
    }

    private void onTimeChanged(Date date, int minuteType, TimePart part) {
        // Main timeline callback once a position is chosen: records the part and plays from the
        // date.
        LogUtils.e(TAG, "timeChange ");
        selectedPart = part;
        playAtTime(date);
    }

    /**
     * called when the user scrolls a timeline to a new position.
     */
    public void onTimelineScroll(Date date, TimePart part) {
        cancelPlayTick();
        selectedPart = part;
        progressBar.setVisibility( View.GONE);
        thumbnailView.setVisibility( View.VISIBLE);
        // Playback and the RS overlay stop during a drag, and the thumbnail of the file under the
        // date is shown instead.
        videoPlayer.destroyRs();
        videoPlayer.stop();
        HisiFileNode node = findNodeForDate(date);
        // Over a gap between files the thumbnail and labels stay as they were.
        if (node != null) {
            loadThumbnail(node);
            rsButton.setEnabled(node.hasRs());
            applyPartSelection(part, date);
        }
    }

    /**
     * preload RS data for current and upcoming files.
     */
    void prefetchRsList() {
        // Returns early only when the RS button is off and no date is known; otherwise RS data is
        // loaded for currentNode and the next two files that start after currentDate.
        if (!rsButton.isSelected() && currentDate == null) {
            return;
        }
        List<HisiFileNode> nodes = new ArrayList<>();
        nodes.add(currentNode);
        nodes.addAll(getNodesFrom(currentDate, 2));
        loadRsForNodes(nodes);
    }

    void leaveCutMode() {
        // updateRsPanelVisibility runs here while cutMode is still true, so the panel stays
        // hidden; resetCutMode repeats that call after the flag is cleared. The main timeline
        // returns to currentDate, the toggle is shown again and setupSteps resets the step bars.
        updateRsPanelVisibility();
        downloadSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        updateTimeLabel();
        timeRecycler.seekTo(currentDate, false, fileNodes);
        cutMode = false;
        setToggleVisible(true);
        updateToggleEnabled(currentNode);
        setupSteps();
    }

    void setCutTime(Date date, boolean keepPosition, boolean isTimeLapse) {
        // Writes the cut label in minutes for time-lapse or seconds otherwise, reads that bar's
        // step value, makes the date the cut centre and recomputes the range. keepPosition true,
        // from the progress tick, skips playAtTime; false restarts playback at the date.
        int stepValue;
        if (isTimeLapse) {
            cutRecordTime.setText(DateUtils.format(date, "HH:mm"));
            stepValue = timelapseSeekBar.getStep().getValue();
        } else {
            cutRecordTime.setText(DateUtils.format(date, "HH:mm:ss"));
            stepValue = stepSeekBar.getStep().getValue();
        }
        selectedDate = date;
        if (selectedPart != null) {
            applyPartSelection(selectedPart, date);
        }
        updateCutRange(selectedDate, stepValue);
        if (!keepPosition) {
            playAtTime(date);
        }
    }

    /**
     * slowThreshold is compared with the step value, not the index. With 12
     * for normal steps, the tip shows for values 24 and 36 (2 and 3 minutes). With 7 for
     * time-lapse steps, it shows for 12, 24 and 48.
     */
    void onStepSelected(List<StepSeekBar.Step> steps, int index, int slowThreshold) {
        currentStep = steps.get(index);
        // selectedDate must already be set by scrollToDate or setCutTime, since updateCutRange
        // reads its time whenever a part is selected.
        updateCutRange(selectedDate, currentStep.getValue());
        if (currentStep.getValue() > slowThreshold) {
            slowTip.setVisibility( View.VISIBLE);
        } else {
            slowTip.setVisibility( View.GONE);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_device_album_timeline, container, true);
        bindViews(rootView);
        notifyInitialized();
    }

    void startDownload() {
        // Collects the files for the cut range and runs a VideoDownloadTask behind a progress
        // dialog. The dialog cannot be dismissed with back; its close button asks for confirmation
        // through showCancelDialog. Video is paused after 500 ms and cut mode is left before the
        // task starts, while downloadStart and downloadEnd keep the range.
        progressDialog = new LoadingDialog2.Builder()
                .setIndeterminate(false)
                .setShowClose(true)
                .setCloseListener(this::onDownloadConfirm)
                .create(requireContext());

        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(this::onProgressDialogCancel);
        pauseVideo();
        String startKey = DateUtils.format(downloadStart, "yyyyMMdd-HHmmss");
        String endKey = DateUtils.format(downloadEnd, "yyyyMMdd-HHmmss");
        List<String> sortedKeys = new ArrayList<>(fileNodes.keySet());
        Collections.sort(sortedKeys);
        List<HisiFileNode> selectedFiles = new ArrayList<>();
        // Keys are walked oldest first. Each key at or before the start overwrites slot 0, and all
        // of them come before keys in the range, so slot 0 ends with the latest such file; keys
        // from the start up to but not including the end follow. Keys 10:00:00, 10:01:00 and
        // 10:02:00 with a range 10:00:30 to 10:01:40 select 10:00:00 and 10:01:00.
        for (String key : sortedKeys) {
            HisiFileNode node = fileNodes.get(key);
            if (currentNode != null && !currentNode.getType().equals(node.getType())) {
                continue; // keep only files of the current node's type
            }
            if (key.compareTo(startKey) <= 0) {
                // as list is sorted we assume that the lastest file <= startKey is at the top
                if (!selectedFiles.isEmpty()) {
                    selectedFiles.set(0, node);
                } else {
                    selectedFiles.add(0, node);
                }
            }
            if (!selectedFiles.contains(node) && key.compareTo(endKey) < 0 && key.compareTo(startKey) >= 0) {
                selectedFiles.add(node);
            }
        }

        progressDialog.show();
        resetCutMode();
        downloadTask = new VideoDownloadTask((BaseDeviceActivity) requireActivity(),
                downloadStart, downloadEnd,
                selectedFiles, rsToggled, new VideoDownloadTask.DownloadCallback() {
            // Runs on the main thread through mSafeHandler; at 100 percent a success snackbar
            // appears while the dialog stays up until onSuccess is handled.
            private void updateProgress(int progress) {
                progressDialog.setProgress(progress);
                progressDialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(progress)));
                if (progress >= 100) {
                    // task complete
                    activity.showSnackById(R.string.download_success);
                }
            }

            // Dismisses the dialog and, if the host activity is still alive, shows the media
            // download dialog.
            private void finishDownload() {
                progressDialog.dismiss();
                if (_mActivity == null || _mActivity.isDestroyed() || _mActivity.isFinishing()) {
                    return;
                }
                CalveRelUtils.showMediaDownloadDialog(_mActivity, (short) 0);
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                LogUtils.i(TAG, "video download error:" + e.getMessage());
                mSafeHandler.post(this::showFailure);
            }

            private void showFailure() {
                showSnack(R.string.dc_download_video_failure);
            }

            @Override
            public void onProgress(int progress) {
                mSafeHandler.post(() -> updateProgress(progress));
            }

            @Override
            public void onSuccess() {
                mSafeHandler.postDelayed(this::finishDownload, 1500);
            }
        });
        downloadTask.start();
    }

    /**
     * returns the fileNodes starting from date
     *
     * @param date  starting date
     * @param count the number of elements to get
     * @return a list of nodes
     */
    List<HisiFileNode> getNodesFrom(Date date, int count) {
        List<HisiFileNode> result = new ArrayList<>();
        String searchKey = DateUtils.format(date, "yyyyMMdd-HHmmss");
        List<String> keys = new ArrayList<>(fileNodes.keySet());
        Collections.sort(keys);
        boolean startSearch = false;
        for (String key : keys) {
            if (key.compareTo(searchKey) > 0) {
                // search strictly after the specified searchKey
                startSearch = true;
            }
            if (!startSearch) {
                continue; // discard nodes before specified date
            }
            // count is decremented before the check, so a count of 1 returns one file, and a count
            // of zero or less never reaches zero and returns every later file. Keys 10:00:00,
            // 10:01:00 and 10:02:00 with date 10:01:00 and count 2 return only the 10:02:00 file.
            --count;
            result.add(fileNodes.get(key));
            if (count == 0) {
                break;
            }
        }
        return result;
    }

    public void setPanelVisible(boolean visible) {
        // Ignored once the activity is gone; otherwise it stores the flag and calls
        // setToggleVisible, which therefore changes the view only when visible is true.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        toggleVisible = visible;
        setToggleVisible(visible);
    }

    /**
     * find the file node that covers the given date.
     */
    HisiFileNode findNodeForDate(Date date) {
        if (fileNodes == null || fileNodes.isEmpty()) {
            return null;
        }
        // A short or event part maps straight to the file keyed at the part's start, which is null
        // if no key matches exactly.
        if (selectedPart != null
                && (selectedPart.isShortTimePart(cutMode) || selectedPart.isEvent())) {
            return fileNodes.get(DateUtils.format(selectedPart.getStartTime(),
                    "yyyyMMdd-HHmmss"));
        }
        String key = DateUtils.format(date, "yyyyMMdd-HHmmss");
        List<String> sortedKeys = new ArrayList<>(fileNodes.keySet());
        Collections.sort(sortedKeys);
        // previousKey tracks the last key before the date and starts at the first key, so a date
        // earlier than every file is tested against the first file; more than 2000 ms of it lie
        // after the date, and the first file is returned on either branch below.
        String previousKey = sortedKeys.get(0);
        for (String k : sortedKeys) {
            if (k.compareTo(key) < 0) {
                previousKey = k;
                continue;
            }
            HisiFileNode prevNode = fileNodes.get(previousKey);
            if (prevNode != null) {
                Date startTime = DateUtils.parse(prevNode.getTime(), "yyyyMMdd-HHmmss");
                Date endTime = new Date(startTime.getTime() + prevNode.getDurationWithTimelapse());
                // The earlier file wins only if more than 2000 ms of it remain after date and its
                // type matches the selected part, if any. For example, a file starting at 10:00:00 that
                // lasts 60000 ms ends at 10:01:00, so a date of 10:00:59 leaves 1000 ms and falls
                // through to the later file.
                if (endTime.getTime() - date.getTime() > 2000
                        && date.getTime() < endTime.getTime()
                        && (selectedPart == null
                        || prevNode.getType().equals(String.valueOf(selectedPart.getType())))) {
                    return prevNode;
                }
                // Otherwise the file keyed exactly at the date wins, else the first later file,
                // and currentDate jumps to that file's start so playAtTime's seek offset becomes
                // zero.
                if (fileNodes.get(key) != null) {
                    return fileNodes.get(key);
                } else if (!TextUtils.isEmpty(k)) {
                    currentDate = DateUtils.parse(k, "yyyyMMdd-HHmmss");
                    return fileNodes.get(k);
                } else {
                    return null;
                }
            }
            return fileNodes.get(previousKey);
        }
        // Every key precedes the date: the newest file is returned only while the date still lies
        // inside it.
        HisiFileNode previousNode = fileNodes.get(previousKey);
        if (previousNode != null) {
            Date startTime = DateUtils.parse(previousNode.getTime(), "yyyyMMdd-HHmmss");
            Date endTime = new Date(startTime.getTime() + previousNode.getDurationWithTimelapse());
            if (date.getTime() < endTime.getTime()) {
                return previousNode;
            }
        }
        return null;
    }


    /**
     * load RS data for the given files and apply it once loaded.
     */
    void loadRsForNodes(List<HisiFileNode> nodes) {
        // The previous load is cancelled and removed from the composite before the new load replaces it.
        if (rsLoadDisposable != null) {
            rsLoadDisposable.dispose();
            mCompositeDisposable.delete(rsLoadDisposable);
        }
        // Files are fetched one after another through loadRsData on IO; every emission, empty or
        // not, triggers updateRsData on the main thread, and errors are only printed.
        rsLoadDisposable = Observable.fromIterable(nodes)
                .flatMap(this::loadRsData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> parsed) throws Exception {
                        updateRsData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        mCompositeDisposable.add(rsLoadDisposable);
    }

    void updateTimeLabel() {
        // Shows currentDate as HH:mm on the main label; skipped before views are bound or a date
        // is known.
        if (currentDate == null || recordTimeView == null) {
            return;
        }
        recordTimeView.setText(DateUtils.format(currentDate, "HH:mm"));
    }

    public void hideRsPanel() {
        // Hides the RS panel and lets the preview fill the height as in landscape.
        rsPanel.setVisibility(View.GONE);
        updatePreviewRatio(Configuration.ORIENTATION_LANDSCAPE);
    }

    void setupSteps() {
        // Resets both step bars: hides the slow tip, builds the lists on first use, attaches them
        // with their listeners, takes the normal bar's step and clears the slash marks. Step
        // values count cut units and updateCutRange allows half of one on each side, so the
        // 1-minute step of 12 spans up to 6 units before and after the centre.
        slowTip.setVisibility( View.GONE);
        if (normalSteps.isEmpty()) {
            normalSteps.add(new StepSeekBar.Step(getString(R.string.dc_time_second_unit, 10), 2));
            normalSteps.add(new StepSeekBar.Step(getString(R.string.dc_time_second_unit, 20), 4));
            normalSteps.add(new StepSeekBar.Step(getString(R.string.dc_time_second_unit, 30), 6));
            normalSteps.add(new StepSeekBar.Step(getString(R.string.dc_time_mintue_unit, 1), 12));
            normalSteps.add(new StepSeekBar.Step(getString(R.string.dc_time_mintue_unit, 2), 24));
            normalSteps.add(new StepSeekBar.Step(getString(R.string.dc_time_mintue_unit, 3), 36));
        }
        stepSeekBar.setSteps(normalSteps);
        stepSeekBar.setOnStepChangeLister(this::onNormalStepChanged);
        currentStep = stepSeekBar.getStep();
        slashView.animateTo(0, 0);

        if (timelapseSeekBar2Steps.isEmpty()) {
            timelapseSeekBar2Steps.add(new StepSeekBar.Step(getString(R.string.dc_time_mintue_unit, 15), 6));
            timelapseSeekBar2Steps.add(new StepSeekBar.Step(getString(R.string.dc_time_mintue_unit, 30), 12));
            timelapseSeekBar2Steps.add(new StepSeekBar.Step(getString(R.string.dc_time_hour_unit, 1), 24));
            timelapseSeekBar2Steps.add(new StepSeekBar.Step(getString(R.string.dc_time_hour_unit, 2), 48));
        }
        timelapseSeekBar.setSteps(timelapseSeekBar2Steps);
        timelapseSeekBar.setOnStepChangeLister(this::onTimelapseStepChanged);
    }

    private void onNormalStepChanged(int index) {
        onStepSelected(normalSteps, index, 12);
    }

    private void onTimelapseStepChanged(int index) {
        onStepSelected(timelapseSeekBar2Steps, index, 7);
    }

    @SuppressLint("ClickableViewAccessibility")
    void setupDateList() {
        // Rebuilds the date strip from a copy of timePartGroups. The edge decoration pads both
        // ends by half of the display width minus one item and its spacing, so the first and last
        // dates can be centred; a 1080 px display with a 200 px item and 10 px space gives 435 px.
        // The strip opens on the newest day.
        dateAdapter = new TimelineDateAdapter(new ArrayList<>(timePartGroups), dateRecycler);
        dateRecycler.setAdapter(dateAdapter);
        int itemWidth = (int) getResources().getDimension(R.dimen.dc_timeline_item_date);
        int spaceWidth = (int) getResources().getDimension(R.dimen.dc_5dp);
        int diff = (CalveRelUtils.getDisplayWidth(requireContext()) - itemWidth - spaceWidth) / 2;
        snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        // LinearSnapHelper.attachToRecyclerView throws if the recycler already has a fling
        // listener, and this method runs on every reload, so the old listener is removed first.
        dateRecycler.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(dateRecycler);
        // Old decorations are removed so repeated loads do not stack the edge padding.
        while (dateRecycler.getItemDecorationCount() > 0) {
            dateRecycler.removeItemDecorationAt(0);
        }
        dateRecycler.addItemDecoration(new EdgeSpacingDecoration(diff));
        dateRecycler.setOnTouchListener(this::onRecyclerTouch);
        // When scrolling stops, onDateSnapped selects the centred date.
        dateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onDateSnapped();
                }
            }
        });
        dateRecycler.scrollToPosition(dateAdapter.getItemCount() - 1);
        dateAdapter.setSelectedIndex(dateAdapter.getItemCount() - 1);
        dateAdapter.setOnDateSelectedListener(this::scrollToDay);
    }

    private boolean onRecyclerTouch(View view, MotionEvent motionEvent) {
        // Records that the user touched the strip; returning false lets the recycler handle the
        // event as usual.
        userTouched = true;
        return false;
    }

    public void setVideoRatio(float videoRatio) {
        // Picks 4:3 for the thumbnail only when the ratio equals the float value of 4/3 exactly,
        // and 16:9 for anything else. The preview container then copies the thumbnail's ratio, in
        // portrait the RS panel is resized to the space left, and layout errors are caught and
        // printed.
        if (thumbnailView == null) {
            return;
        }
        try {
            ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
            LogUtils.e(TAG, "setVideoRatio " + lp.toString());
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintLp = (ConstraintLayout.LayoutParams) lp;
                if (videoRatio == 1.3333334F) {
                    constraintLp.dimensionRatio = "4:3";
                } else {
                    constraintLp.dimensionRatio = "16:9";
                }
            }
            thumbnailView.setLayoutParams(lp);
            updatePreviewRatio(orientation);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                adjustPanelLayout(videoRatio);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show the latest day on the main timeline.
     */
    void setupTimeline() {
        // Opens the main timeline on the last, newest day group; nothing happens before any groups
        // exist.
        if (timePartGroups.isEmpty()) {
            return;
        }
        timeRecycler.setPlayData(timePartGroups, 60, timePartGroups.get(
                timePartGroups.size() - 1).first);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails for any host that is not a DeviceAlbumActivity.
        this.activity = (DeviceAlbumActivity) context;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves cut mode, then lets the player consume it, and only then falls back to
        // the default handling.
        if (cutMode) {
            leaveCutMode();
            return true;
        }
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // The download button enters cut mode unless no time is known yet or the main timeline is
        // still scrolling. cutMode is set only after scrollToDate, so the setCutTime and
        // applyPartSelection calls it triggers still take the non-cut branch and update
        // currentDate.
        if (v.getId() == R.id.btn_download_video) {
            // enter cut video state
            if (currentDate == null || timeRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            videoPlayer.pauseVideo();
            downloadSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            scrollToDate(currentDate);
            cutMode = true;
            rsPanel.setVisibility(View.GONE);
            setToggleVisible(false);
        }
        if (v.getId() == R.id.tv_download_cancel) {
            // cancel cut video and back to video browse state
            resetCutMode();
        }
        // Selecting the RS button fetches data that reaches the player overlay through
        // updateRsData; deselecting removes the overlay.
        if (v.getId() == R.id.btn_rs) {
            if (currentDate == null) {
                return;
            }
            if (!rsButton.isSelected()) {
                rsButton.setSelected(true);
                prefetchRsList();
            } else {
                rsButton.setSelected(false);
                videoPlayer.destroyRs();
            }
        }
        // The download starts only after the storage write permission is granted.
        if (v.getId() == R.id.tv_download_confirm) {
            ((BaseDeviceActivity) requireActivity())
                    .requestPermissions(this::startDownload, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The toggle runs the full toggleRs path, flipping rsToggled.
        if (v.getId() == R.id.ic_toggle) {
            toggleRs(false);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = getResources().getConfiguration().orientation;
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            // portraitPending lets playAtTime ignore a repeat of the current time after the
            // timeline is put back at currentDate.
            portraitPending = true;
            timeRecycler.seekTo(currentDate, false, fileNodes);
            selectDateTab(currentDate, false);
            // An open cut session survives rotation: the sheet is hidden in landscape and, in
            // portrait, expanded again with the cut timeline rebuilt at currentDate.
            if (cutMode) {
                downloadSheet.setVisibility( View.VISIBLE);
                downloadSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                scrollToDate(currentDate);
            }
            setToggleVisible(true);
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitPending = false;
            progressBar.setVisibility( View.GONE);
            if (cutMode) {
                downloadSheet.setVisibility(View.GONE);
            }
            setToggleVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the panel's playback and cancels any running download when the fragment is
        // destroyed.
        super.onDestroy();
        if (rsPanel != null) {
            rsPanel.stop();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause itself happens 500 ms later through pauseVideo.
        pauseVideo();
    }

    private void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
    }

    private void stopPlayer() {
        videoPlayer.stop();
    }

    @Override
    public void onResume() {
        // A play requested while not resumed runs now; otherwise the player resumes after 200 ms,
        // unless the download dialog is showing, in which case it stays paused.
        super.onResume();
        LogUtils.e(TAG, "onResume");
        if (pendingResumePlay) {
            playOnFirstResume();
            pendingResumePlay = false;
        } else if (videoPlayer != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                LogUtils.e(TAG, "onResume isDownLoad");
                return;
            }
            mSafeHandler.postDelayed(this::resumeVideoPlay, 200);
        }
    }

    private void resumeVideoPlay() {
        videoPlayer.resumeVideo();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        LogUtils.e(TAG, "onVisible");
        // Sets a black navigation bar each time the fragment becomes visible.
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
    }

    /**
     * scroll cut timeline to the selected date.
     */
    void scrollToDate(Date d) {
        // Rebuilds the cut timeline for the date's day, makes the date the cut centre and restarts
        // playback there through setCutTime. currentNode must be set, since its time-lapse flag
        // picks the label format.
        if (d == null) {
            return;
        }
        cutTimeline.setDayData(d, timePartGroups, 10, fileNodes);
        selectedDate = d;
        setCutTime(d, false, currentNode.isTimeLapse());
    }

    /**
     * select the snapped date and, after a user drag, show that day on the timeline.
     */
    void onDateSnapped() {
        View snapView = snapHelper.findSnapView(dateRecycler.getLayoutManager());
        if (snapView != null) {
            int pos = dateRecycler.getChildAdapterPosition(snapView);
            if (pos != RecyclerView.NO_POSITION) {
                dateAdapter.setSelectedIndex(pos);
                // Scrolls made by selectDateTab clear userTouched, so only a user drag redraws the
                // main timeline here; the highlighted tab updates either way.
                if (userTouched) {
                    scrollToDay(dateAdapter.getDateGroups().get(pos).first, pos);
                }
            }

        }
    }

    void bindViews(View rootView) {
        // Binds views and wires listeners. The player is created and attached to its container
        // before its activity and listeners are set, and activity from onAttach must be present
        // for getCalveRel and getPresenter. Flags from the device object decide whether the
        // time-lapse label, the vlog label and the RS button are shown.
        orientation = getResources().getConfiguration().orientation;
        videoPlayer = PlayerFactory.create();
        previewContainer = rootView.findViewById(R.id.video_preview_container);
        rootView.findViewById(R.id.tv_video_type_small).setVisibility(activity.getCalveRel().supportTimeLapseGallery() ? View.VISIBLE : View.GONE);
        videoPlayer.setRenderToSurfaceView();
        attachPlayerView();
        videoPlayer.setVideoPalyerActivity((DeviceAlbumActivity) requireActivity());
        videoPlayer.setOnCompletionListener(this::onVideoCompletion);
        videoPlayer.setOnPreparedListener(this::onVideoPreparedCallback);
        dateRecycler = rootView.findViewById(R.id.rv_record_date);
        dateRecycler.setLayoutManager(new CenterLayoutManager(
                requireContext(), RecyclerView.HORIZONTAL, false));
        timeRecycler = rootView.findViewById(R.id.rv_record_time);
        timeRecycler.setTimeChangeListener(this::onTimeChanged);
        timeRecycler.setTimeScrollListener(this::onTimelineScroll);
        cutTimeline = rootView.findViewById(R.id.rv_video_cut);
        cutTimeline.setTimeChangeListener(this::onCutTimeChanged);
        cutTimeline.setTimeScrollListener(this::onTimelineScroll);
        screenHalfWidth = CalveRelUtils.getDisplayWidth(requireContext()) / 2;
        recordTimeView = rootView.findViewById(R.id.tv_record_time);
        cutRecordTime = rootView.findViewById(R.id.tv_cut_record_time);
        downloadSheet = rootView.findViewById(R.id.bs_download);
        rootView.findViewById(R.id.tv_download_confirm).setOnClickListener(this);
        downloadButton = rootView.findViewById(R.id.btn_download_video);
        downloadSheetBehavior = BottomSheetBehavior.from(downloadSheet);
        downloadButton.setOnClickListener(this);
        bottomSheetHeightView = rootView.findViewById(R.id.v_bs_height);
        layoutListener = new RootLayoutListener();
        // The layout listener sets the download sheet height once the preview container is
        // measured and then unregisters itself.
        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        rootView.findViewById(R.id.tv_download_cancel).setOnClickListener(this);
        rsButton = rootView.findViewById(R.id.btn_rs);
        rsLabel = rootView.findViewById(R.id.tv_rs);
        rsButton.setOnClickListener(this);
        stepSeekBar = rootView.findViewById(R.id.sb_step_time);
        timelapseSeekBar = rootView.findViewById(R.id.sb_timelapse_step_time);
        rsPanel = rootView.findViewById(R.id.rs_panel);
        centerLine = rootView.findViewById(R.id.v_center_line);
        downloadPanel = rootView.findViewById(R.id.clDownLoadPanel);
        downloadTipView = rootView.findViewById(R.id.tv_download_video_tip);
        rsPanel.setOnClickListener(TimeLineAlbumFragment::onPanelClick);
        rsPanelBehavior = BottomSheetBehavior.from(rsPanel);
        rsPanel.setVisibility(View.GONE);
        rsPanelBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float v) {
                // The content fades in and the header fades out over the first fifth of the slide;
                // an offset of 0.1 gives both an alpha of 0.5. Past an offset of 0.4 the alphas
                // are left as they were.
                if (v > 0.0f) {
                    rsPanel.getContentView().setVisibility(View.VISIBLE);
                    if (v / 0.2f > 2f) {
                        return;
                    }
                    rsPanel.getContentView().setAlpha(v / 0.2f);
                    rsPanel.getHeader().setAlpha(1 - v / 0.2f);
                }
            }

            @Override
            public void onStateChanged(@NonNull View view, int state) {
                // Expanded: RS data is refreshed and shown in the panel, the player's overlay is
                // stopped when the button is selected, and the toggle is hidden. Collapsed
                // reverses this and re-enables the toggle for the current file.
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    prefetchRsList();
                    rsPanel.play();
                    if (rsButton.isSelected()) {
                        videoPlayer.stopRs();
                    }
                    setToggleVisible(false);
                }
                if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                    rsPanel.stop();
                    if (rsButton.isSelected()) {
                        videoPlayer.openRs();
                    }
                    setToggleVisible(true);
                    updateToggleEnabled(currentNode);
                }
            }
        });

        rsPanel.setClosePanelListener(this::closePanel);
        // The panel reads the playback position and the file's duration through this listener;
        // currentNode must be set whenever the panel asks.
        rsPanel.setVideoProgressListener(new RsPanel.VideoProgressListener() {
            @Override
            public long getVideoCurrentPosition() {
                return videoPlayer.getCurrentPosition();
            }

            @Override
            public long getVideoDuration() {
                return currentNode.getDuration();
            }
        });
        slashView = rootView.findViewById(R.id.dc_sv_video);
        slowTip = rootView.findViewById(R.id.tv_download_video_slow_tip);
        loadingLayout = rootView.findViewById(R.id.loading);
        thumbnailView = rootView.findViewById(R.id.img_video_thumbnail);
        progressBar = rootView.findViewById(R.id.progress_bar);
        videoTypeLabel = rootView.findViewById(R.id.tv_video_type);
        containerBg = rootView.findViewById(R.id.cl_container_bg);
        toggleView = rootView.findViewById(R.id.ic_toggle);
        videoPresenter = activity.getPresenter();
        toggleView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_video_type_vlog).setVisibility(activity.getCalveRel().supportVlog() ? View.VISIBLE : View.GONE);
        if (activity.getCalveRel() != null) {
            setRsVisible(activity.getCalveRel().supportRsButton());
        }
    }

    private void closePanel() throws Exception {
        // Collapsing the sheet leads to the collapsed branch of the sheet callback set in
        // bindViews.
        rsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    void showCancelDialog() {
        // Asks whether to cancel the download; the right button cancels the task and dismisses the
        // progress dialog, the left one only closes this dialog.
        ActionDialog dialog = new ActionDialog(requireContext());
        dialog.setMessage(getString(R.string.dc_timeline_download_cancel));
        dialog.setLeftButton(getString(R.string.cancel), view -> dismissDialog(dialog, view));
        dialog.setRightButton(getString(R.string.confirm),
                view -> cancelDownloadTask(view));
        dialog.show();
    }


    private static void dismissDialog(ActionDialog dialog, View view) {
        dialog.dismiss();
    }

    void updateVideoType(String typeCode) {
        // Maps the type code to a label and panel colour through independent checks, so a code
        // matching none keeps the previous text. The label is made visible and containerBg follows
        // rsToggled.
        videoTypeLabel.setVisibility(View.VISIBLE);
        setLoadingVisible(rsToggled);
        if (CalveRelUtils.isCodeType1Or6(typeCode)) {
            videoTypeLabel.setText(getString(R.string.dc_timeline_event_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_event_video),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_event, null));
        }
        if (CalveRelUtils.isCodeType4Or8(typeCode)) {
            videoTypeLabel.setText(getString(R.string.dc_timeline_loop_normal_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_loop_normal_video),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_normal, null));
        }
        if (CalveRelUtils.isCodeType2Or7(typeCode)) {
            videoTypeLabel.setText(getString(R.string.dc_timeline_park_video));
            rsPanel.setVideoType(getString(R.string.dc_timeline_park_video),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_park, null));
        }
        if (CalveRelUtils.isCodeType5Or9(typeCode)) {
            videoTypeLabel.setText(getString(R.string.dc_timeline_timelapse));
            rsPanel.setVideoType(getString(R.string.dc_timeline_timelapse),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_time_ls, null));
        }
        if (CalveRelUtils.isCodeType12Or13(typeCode)) {
            videoTypeLabel.setText(getString(R.string.dc_timeline_vlog));
            rsPanel.setVideoType(getString(R.string.dc_timeline_vlog),
                    ResourcesCompat.getColor(getResources(), R.color.dc_timeline_video_vlog, null));
        }
    }

    @Override
    public void showFullScreenEmptyError(Drawable drawable, @NonNull String message, String customButtonText, String customButtonUrl, View.OnClickListener clickListener) {
        // The error view is inflated on first use; the remaining arguments pass straight to
        // showError.
        if (errorView == null) {
            initErrorViews();
        }
        errorView.showError(drawable, message, customButtonText, customButtonUrl, clickListener);
    }

    private void setLoadingVisible(boolean visible) {
        containerBg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void notifyInitialized() {
        // Posts a fixed message on the LiveDataBus channel of the same name once views are bound.
        LiveDataBus.getInstance().with("TIME_LINE_ALBUM_FRAGMENT_INITIALLED", String.class)
                .postValue("TIME_LINE_ALBUM_FRAGMENT_INITIALLED");
    }

    /**
     * Add the player fragment into the camera preview container.
     */
    void attachPlayerView() {

        // Adds the player fragment to the camera_preview container through getFragmentManager; the
        // transaction is committed asynchronously and skipped when no manager is available.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.camera_preview, videoPlayer);
            transaction.commit();
        }
    }


    @Override
    public void onRefreshComplete() {
        // Refresh completion is forwarded to the presenter.
        videoPresenter.onRefresh();
    }


    public void resetLayout() {
        // Restores the portrait layout: RS panel visibility from the device flags and the preview
        // ratio copied from the thumbnail.
        updateRsPanelVisibility();
        updatePreviewRatio(Configuration.ORIENTATION_PORTRAIT);
    }


    void cancelPlayTick() {
        // Disposes the tick and also removes it from the composite, so finished ticks do not pile
        // up there.
        if (playDisposable != null) {
            playDisposable.dispose();
            mCompositeDisposable.delete(playDisposable);
        }
    }


    private BaseDeviceActivity getDeviceActivity() {
        // The host as BaseDeviceActivity, read from the base class's _mActivity.
        return (BaseDeviceActivity) _mActivity;
    }


    void updateRsPanelVisibility() {
        // The panel shows only when the device supports it and cut mode is off.
        rsPanel.setVisibility(activity.getCalveRel().supportRsPanel() && !cutMode ? View.VISIBLE : View.GONE);
    }


    public void toggleRs(boolean settingOnly) {
        // Stops playback after saving the position and date, so a later setFileNodes can resume
        // through restorePendingNode. settingOnly just re-applies the current setting; otherwise
        // rsToggled flips, with RS disabled when it turns on and the panel collapsed when it turns
        // off. applyRsSetting then flags the day groups for a rebuild.
        showLoading();
        saveSeekState();
        stopPlayer();
        if (settingOnly) {
            applyRsSetting();
            return;
        }
        rsToggled = !rsToggled;
        if (rsToggled) {
            disableRs();
        } else {
            rsPanelBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        applyRsSetting();
    }

    private boolean isPanelExpanded() {
        return rsPanelBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }


    private void onDownloadConfirm(View e) {
        // The progress dialog's close button opens the cancel confirmation instead of closing the
        // dialog.
        showCancelDialog();
    }


    private void cancelDownloadTask(View view) {
        // Cancels the task and dismisses the progress dialog; without a task nothing happens.
        if (downloadTask != null) {
            downloadTask.cancel();
            progressDialog.dismiss();
        }
    }

    public void updatePreviewRatio(int orientation) {
        // Landscape lets the preview fill its parent with no ratio; portrait sets height 0, so the
        // ratio copied from the thumbnail decides the height, which means setVideoRatio must have
        // set the thumbnail's ratio first.
        ViewGroup.LayoutParams lp = previewContainer.getLayoutParams();
        LogUtils.e(TAG, "updateRatio " + lp.toString());
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintLp = (ConstraintLayout.LayoutParams) lp;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                constraintLp.dimensionRatio = "";
                constraintLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                constraintLp.height = 0;
                constraintLp.dimensionRatio = ((ConstraintLayout.LayoutParams) thumbnailView.getLayoutParams()).dimensionRatio;
            }
        }
        previewContainer.setLayoutParams(lp);
    }

    void updateCutRange(Date date, int step) {
        // Computes the download range around date in units of the part's cut unit. Each gap is the
        // distance to the part's edge in units, capped at half the step value, and both stay 0 if
        // the date lies outside the part. With a 10000 ms unit, step 12 and a part from 10:00:00
        // to 10:05:00, a date of 10:00:30 gives gaps 3 and 27; the end is capped to 6, so the
        // range runs 10:00:00 to 10:01:30.
        int unitStep = (int) (0.5f * step);
        TimePart part = selectedPart;
        if (part == null) {
            return;
        }
        int t = part.getVideoCutUnit();
        float startGap = 0;
        float endGap = 0;
        if (date.getTime() >= part.getStartTime().getTime()
                && date.getTime() <= part.getEndTime().getTime()) {
            startGap = CalveRelUtils.roundOneDecimal(
                    ((float) (date.getTime() - part.getStartTime().getTime())) / t, 1);
            endGap = CalveRelUtils.roundOneDecimal(
                    (float) (part.getEndTime().getTime() - date.getTime()) / t, 1);
            // When the date sits on one edge and the other gap rounds to zero, that gap is raised
            // to one unit.
            if (date.getTime() == part.getStartTime().getTime() && endGap == 0) {
                endGap = 1;
            }
            if (date.getTime() == part.getEndTime().getTime() && startGap == 0) {
                startGap = 1;
            }
        }
        if (startGap - unitStep >= 0) {
            startGap = unitStep;
        }
        if (endGap - unitStep >= 0) {
            endGap = unitStep;
        }
        downloadStart = new Date(date.getTime() - (int)(part.getVideoCutUnit() * startGap));
        downloadEnd = new Date(date.getTime() + (int)(part.getVideoCutUnit() * endGap));


        // After the range is set, fractional gaps are raised to one unit for the slash marks only;
        // a gap of 0.5 downloads half a unit but draws one mark.
        if (endGap < 1 && endGap > 0) {
            endGap = 1;
        }
        if (startGap < 1 && startGap > 0) {
            startGap = 1;
        }
        slashView.animateTo((int) startGap, (int) Math.ceil(endGap));
        LogUtils.e(TAG, "startLeft:" + startGap + " endLeft:" + endGap);
    }

    void updateSeekBarVisibility(String type) {
        // Time-lapse codes show the time-lapse bar; the normal bar then becomes INVISIBLE and
        // keeps its space, while the time-lapse bar is GONE otherwise.
        if (CalveRelUtils.isCodeType5Or9(type)) {
            stepSeekBar.setVisibility( View.INVISIBLE);
            timelapseSeekBar.setVisibility( View.VISIBLE);
        } else {
            stepSeekBar.setVisibility( View.VISIBLE);
            timelapseSeekBar.setVisibility( View.GONE);
        }
    }
    private void onVideoCompletion() throws Exception {
        // When a file finishes, playback continues with the next file after currentDate.
        seekToNearestNode(currentDate);
    }


    private void onVideoPreparedCallback() throws Exception {
        onVideoPrepared();
    }

    private void pausePlayerNow() {
        // Immediate pause that also clears playing; onVideoPrepared posts it when the download
        // sheet is open.
        videoPlayer.pauseVideo();
        playing = false;
    }

    /**
     * Gives the download sheet the spacer view's height once the preview container has a non-zero
     * height, then removes itself; passes with zero height leave the sheet untouched and keep
     * listening.
     */
    class RootLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            ViewGroup.LayoutParams lp = downloadSheet.getLayoutParams();
            if (previewContainer.getHeight() > 0) {
                lp.height = bottomSheetHeightView.getHeight();
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
