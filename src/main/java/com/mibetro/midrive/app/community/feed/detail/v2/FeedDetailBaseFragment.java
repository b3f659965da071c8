/*
 * Feed detail screen base: onCreate reads the feed and a delete flag from the fragment arguments,
 * initViews binds the title bar and bottom bar out of rootView, and bindFeedData fills them from
 * the feed. User actions go to the FeedDetailPresenter (like, report, delete), and its callbacks
 * update the shared feed field, refresh the counts and post the changed feed on LiveDataBus keys
 * so other screens can react. The more menu dispatches to share, copy link, download, report and
 * delete. Downloads chain asynchronous callbacks that share the downloader, progressDialog and
 * compressedDownload fields, so only one download flow should run at a time.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment.FeedItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.mvp.BaseMvpFragment;
import com.mibetro.midrive.base.ui.mvp.MvpUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import app.constants.AnalyticsEvents;

import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FeedDetailBaseFragment extends BaseMvpFragment<FeedDetailView, FeedDetailPresenter> implements FeedDetailView {
    /**
     * Log tag used by the multi-file download chain.
     */
    private static final String TAG = FeedDetailBaseFragment.class.getSimpleName();

    /**
     * Set once in onCreate from the display metrics and kept for subclasses.
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * The feed being shown; onCommentPosted replaces it and doShare mutates its share count, so
     * views always read it through this field.
     */
    protected Feed feed;
    /**
     * Read from the arguments; the delete entry appears only when this is true and the current
     * user owns the feed.
     */
    protected boolean canDelete;
    protected LoginManager2 userService;
    protected ISnsManager snsManager;

    /**
     * Created lazily by initDownloader and reused for every later download from this fragment.
     */
    protected DownloadManager downloader;
    protected DataRepository feedService;
    /**
     * Shared by single and multiple downloads; a dialog that is already showing is reused instead
     * of being replaced.
     */
    protected DownloadProgressDialog progressDialog;

    protected View rootView;
    protected View titleContainer;
    protected View padView;
    protected ImageView returnButton;
    protected TextView titleText;
    protected ImageView moreButton;

    //Bottom bar
    protected View bottomView;
    protected ImageView avatarView;
    protected LabelGroup labelGroup;
    protected TextView usernameView;
    protected TextView timeAddressView;
    protected TextView contentView;
    protected TextView likeView;
    protected TextView forwardView;

    protected int displayMode = 0;
    /**
     * Set by handleMediaAction before each download and read later by the cellular check and the
     * album-save callbacks, so a callback sees the value from the most recent handleMediaAction
     * call.
     */
    boolean compressedDownload;

    @Override
    protected FeedDetailPresenter createPresenter() {
        return new FeedDetailPresenter();
    }

    @Override
    protected FeedDetailView createMvpView() {
        return this;
    }

    /**
     * _mActivity must be attached here, because both the display metrics and the service lookups
     * go through it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Expects arguments holding a "feed" parcelable; most later methods dereference feed
        // without a null check.
        feed = getArguments().getParcelable("feed");
        canDelete = getArguments().getBoolean("can_delete");
        userService = LoginManager2.getInstance();
        snsManager = MiDrive.getFromContext(_mActivity).getSnsManager();
        feedService = DataRepository.getInstance(_mActivity);
    }


    /**
     * Binding of presenter data is delegated entirely to MvpUtils.
     */
    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }

    /**
     * rootView must already be assigned, since every lookup here starts from it; call this before
     * bindFeedData, which writes into these views.
     */
    protected void initViews() {
        titleContainer = rootView.findViewById(R.id.title_container);
        padView = rootView.findViewById(R.id.pad);
        returnButton = rootView.findViewById(R.id.title_bar_return);
        titleText = rootView.findViewById(R.id.title_bar_title);
        moreButton = rootView.findViewById(R.id.title_bar_more);

        // The cast assumes the pad view sits in a LinearLayout; its height becomes the status bar
        // height so the title bar starts below the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) padView.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        padView.setLayoutParams(layoutParams);

        bottomView = rootView.findViewById(R.id.feed_detail_bottom);
        labelGroup = bottomView.findViewById(R.id.labels);
        avatarView = bottomView.findViewById(R.id.iv_avatar);
        usernameView = bottomView.findViewById(R.id.tv_username);
        timeAddressView = bottomView.findViewById(R.id.tv_time_address);
        contentView = bottomView.findViewById(R.id.tv_feed_content);
        likeView = bottomView.findViewById(R.id.tv_feed_like);
        forwardView = bottomView.findViewById(R.id.tv_feed_forward);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        // Like and forward taps pass through the throttled handlers below rather than acting
        // directly.
        likeView.setOnClickListener(v -> onLikeClicked(v));
        forwardView.setOnClickListener(v -> onForwardClicked(v));

        // ConstraintLayout uses 0 as the parent id, so this pins the title container's start edge
        // to the parent's start edge.
        ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        titleLp.startToStart = 0;
        titleContainer.setLayoutParams(titleLp);

        // Same parent-id rule: the bottom bar's bottom edge is pinned to the parent's bottom edge.
        ConstraintLayout.LayoutParams bottomLp = (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
        bottomLp.bottomToBottom = 0;
        bottomView.setLayoutParams(bottomLp);
    }

    /**
     * ClickThrottle drops rapid repeat taps so a double tap cannot send two opposite like
     * requests.
     */
    private void onLikeClicked(View v) {
        if (ClickThrottle.isFastClick()) return;
        toggleLike();
    }

    /**
     * Forward goes through openMoreMenu, so a subclass override changes what this button opens.
     */
    private void onForwardClicked(View v) {
        if (ClickThrottle.isFastClick()) return;
        openMoreMenu();
    }

    /**
     * Logged-in users get a like toggle request; other users are sent to the login route. The
     * analytics event is sent in both cases, with "2" for display mode 5 and "0" for every other
     * mode.
     */
    private void toggleLike() {
        if (userService.isLoggedIn()) {
            Boolean liked = feed.getLiked();
            // A null liked flag counts as not liked, so the first tap on such a feed requests a
            // like.
            boolean isLiked = liked != null && liked.booleanValue() == true;
            String mediaId = null;
            // Media id and file type come from the first media item only and stay null when the
            // list is null or empty; the presenter receives those nulls as they are.
            if(feed.getMediaList() != null  && feed.getMediaList().size() > 0){
                mediaId = feed.getMediaList().get(0).getId();
            }
            Integer fileType = null;
            if(feed.getMediaList() != null && feed.getMediaList().size() > 0){
                fileType = feed.getMediaList().get(0).getFileType();
            }
            // Sends the inverted state; the counts and icon change only later, in onCommentPosted,
            // once the presenter reports back.
            presenter.postComment(feed, !isLiked,mediaId,feed.getUserId(),fileType);
        } else {
            //Goto login
            RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
        }

        // analytics: like button click
        AnalyticsEvents.sendLikeEvent(new FeedItem(feed).getDisplayMode() == 5 ?  "2" :  "0" );
    }

    /**
     * Platforms 1 and 2 need the WX check, 4 and 5 the QQ check, and 3 the WB check; any other
     * value skips the install check. The share then runs only for a feed whose first media item
     * has a preview, and only after the cover bitmap loads.
     */
    private void shareTo(Feed feed, int platform) {

        if (platform == 1 || platform == 2) {
            final boolean wxInstalled = snsManager.isWXInstalled(_mActivity);
            if (!wxInstalled) {
                showSnack(getString(R.string.wx_share_not_install));
                return;
            }
        } else if (platform == 5 || platform == 4) {
            final boolean qqInstalled = snsManager.isQQInstalled(_mActivity);
            if (!qqInstalled) {
                showSnack(getString(R.string.qq_share_not_install));
                return;
            }
        } else if (platform == 3) {
            final boolean wbInstalled = snsManager.isWBInstalled(_mActivity);
            if (!wbInstalled) {
                showSnack(getString(R.string.wb_share_not_install));
                return;
            }
        }

        // hasPreviewMedia also guarantees the first item's file type is non-null, which makes the
        // unboxing comparison below safe.
        if (feed == null || feed.getMediaList() == null || !hasPreviewMedia(feed.getMediaList())) {
            return;
        }

        // The link is the configured feed page plus the feed id; for id 42 this gives the page URL
        // followed by "?feedId=42".
        final String shareUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        final String shareTitle = getString(R.string.feed_share_des, getString(R.string.app_name));
        String coverUrlTemp;
        // File type 1 uses the video cover as the share image; any other type uses the main URL.
        if (feed.getMediaList().get(0).getFileType() == 1) {
            coverUrlTemp = feed.getMediaList().get(0).getVideoCoverUrl();
        } else {
            coverUrlTemp = feed.getMediaList().get(0).getMainUrl();
        }

        final String coverUrl = coverUrlTemp;
        ImageLoader2.loadUrlToBitmap(_mActivity, coverUrl, 0, 0, new androidx.core.util.Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // A null bitmap means the cover failed to load, and the share is silently dropped.
                if (bitmap != null) {
                    doShare(shareUrl, shareTitle, bitmap, platform);
                }
            }
        });
    }

    /**
     * Expects the feed to carry user info, since the nickname is read without a null check; an
     * empty nickname or text is sent as an empty string.
     */
    private void doShare(String shareUrl, String shareTitle, Bitmap bitmap, int platform) {

        Feed.FeedUserInfo feedUserInfo = feed.getFeedUserInfo();
        String shareUserName = "";
        if (!TextUtils.isEmpty(feedUserInfo.getNickName())) {
            shareUserName = feedUserInfo.getNickName();
        }

        String shareDes = "";
        if (!TextUtils.isEmpty(feed.getText())) {
            shareDes = feed.getText();
        }

        FeedUtils.shareFeed(snsManager, _mActivity, shareUrl, shareTitle, shareUserName, shareDes, bitmap, platform);
        // The view is recorded and the count raised locally right after the share is handed off,
        // without waiting for any share result.
        presenter.recordView(feed.getId());
        // A null count becomes 1 and 4 becomes 5; Math.max keeps the result at least 1, so a
        // stored -3 would become 1.
        long shareCount = feed.getShareCount() == null ? 1 : Math.max(feed.getShareCount() + 1, 1);
        feed.setShareCount(shareCount);
        refreshLikeAndForward();
        // Broadcasts the updated feed so other screens can show the new share count.
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
    }

    /**
     * Every dialog listener acts on the feed field as it is at tap time.
     */
    public void showMoreMenu() {
        final ShareActionDialog shareDialog = new ShareActionDialog(_mActivity);
        shareDialog.setShareTitle(getString(R.string.share));
        // Delete requires both the argument flag and ownership; either alone hides it.
        shareDialog.setDeleteShown(canDelete && isOwner(feed));
        shareDialog.setShareListener(new ShareActionDialog.ShareTargetListener() {
            @Override
            public void onShareTarget(View v, int target) {
                shareTo(feed, target);
            }
        });
        shareDialog.setLinkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink(feed);
            }
        });
        shareDialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndDownload(feed);
            }
        });
        shareDialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(feed);
            }
        });
        shareDialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(feed);
            }
        });
        shareDialog.show();
    }

    /**
     * Overridable hook for the forward button; by default it opens the same menu as the more
     * button.
     */
    protected void openMoreMenu() {
        showMoreMenu();
    }

    /**
     * Ownership means the logged-in user id equals the feed's user id; any missing token or id
     * counts as not owner.
     */
    private boolean isOwner(Feed feed) {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        return feed.getUserId() != null && userToken != null && userToken.getUserID() != null && userToken.getUserID().longValue() == feed.getUserId();
    }

    /**
     * Cancel only dismisses; confirm leaves the dialog open and hands the delete to the presenter,
     * whose success path is onFeedDeleted.
     */
    private void confirmDelete(Feed feed) {
        final ActionDialog actionDialog = new ActionDialog(_mActivity);
        actionDialog.setMessage(getString(R.string.feed_delete_confirm_msg));
        actionDialog.setLeftButton(getString(R.string.cancel), R.color.textColorPrimary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });
        actionDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteFeed(feed);
            }
        });
        actionDialog.show();
    }

    /**
     * Network availability is checked before login, so an offline user sees the network hint even
     * when logged out.
     */
    public void showReportDialog(Feed feed) {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (userService.isLoggedIn()) {
            final ReportDialog reportDialog = new ReportDialog(_mActivity);
            reportDialog.setReasonTitle(getString(R.string.feed_report_reason));
            // The list order defines the index that ReportDialog reports back, so the reason text
            // sent maps to the position tapped.
            final List<String> reasons = new ArrayList<>();
            reasons.add(getString(R.string.feed_report_reason_politics));
            reasons.add(getString(R.string.feed_report_reason_sexy));
            reasons.add(getString(R.string.feed_report_reason_junk_adv));
            reasons.add(getString(R.string.feed_report_reason_pirate));
            reasons.add(getString(R.string.feed_report_reason_other));
            reportDialog.setReasons(reasons);
            reportDialog.setReasonListener(new ReportDialog.ReasonListener() {
                @Override
                public void onReasonSelected(int index) {
                    reportFeed(reasons.get(index), feed);
                }
            });
            reportDialog.show();
        } else {
            //Goto login
            RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
        }
    }

    /**
     * The reason is sent as the localized text, not as an index.
     */
    public void reportFeed(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }

    /**
     * Builds the same link format as shareTo and copies it as plain text.
     */
    public void copyLink(Feed feed) {
        String shareUrl = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        ClipboardManager myClipboard = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // When no clipboard service is returned, nothing is copied and no hint is shown.
        if (myClipboard != null) {
            myClipboard.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
            showSnack(getString(R.string.feed_copy_link_clip));
        }
    }

    /**
     * The cast requires the host activity to be a BaseActivity; the download starts only through
     * its permission flow.
     */
    private void checkPermissionAndDownload(Feed feed) {
        ((BaseActivity) _mActivity).runWithPermissions(() -> downloadFeedMedia(feed), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The downloader must exist before handleMediaAction, because each download path calls it
     * directly.
     */
    private void downloadFeedMedia(Feed feed) throws Exception {
        initDownloader();
        FeedItem feedItem = new FeedItem(feed);
        handleMediaAction(feedItem);
    }

    /**
     * Built once with FileNameGenerator2 naming; later downloads reuse the same instance.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
    }

    /**
     * Chooses the download path from the feed's display mode and sets compressedDownload to match
     * before any download begins.
     */
    private void handleMediaAction(FeedItem feedItem) {
        // The media list is assumed non-null here; an empty list or an empty first main URL ends
        // the action with no feedback.
        if (feedItem.feed.getMediaList().size() == 0 || TextUtils.isEmpty(feedItem.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (WifiNetworkUtils.hasInternetAccess()) {
            // Mode 1 downloads the first main URL uncompressed, mode 5 downloads it with
            // compressedDownload set, and any other mode downloads every media item in sequence.
            if (feedItem.getDisplayMode() == 1) {
                compressedDownload = false;
                downloadWithNetworkCheck(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else if (feedItem.getDisplayMode() == 5) {
                compressedDownload = true;
                downloadWithNetworkCheck(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else {
                compressedDownload = false;
                downloadMultiple(feedItem.feed.getMediaList());
            }
        } else {
            showSnack(getString(R.string.common_hint_network_unavailable));
        }
    }

    /**
     * Only compressed downloads on a cellular connection ask for confirmation first; every other
     * case downloads at once.
     */
    private void downloadWithNetworkCheck(String mainUrl) {
        if (compressedDownload) {
            // The cancel button's listener runs nothing, so declining means no download is
            // started.
            if (WifiNetworkUtils.isCellularConnected()) {
                ActionDialog actionDialog = new ActionDialog(_mActivity);
                actionDialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
                actionDialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                actionDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFile(mainUrl);
                    }
                });
                actionDialog.show();
            } else {
                downloadFile(mainUrl);
            }
        } else {
            downloadFile(mainUrl);
        }
    }

    /**
     * Single-file flow: show the progress dialog, then start the download 300 ms later on
     * mSafeHandler.
     */
    private void downloadFile(String mainUrl) {
        // A dialog that is already showing is reused; otherwise a fresh one is created that cannot
        // be closed by an outside tap.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Dismissing the dialog for any reason shuts the downloader down, which ties the
        // download's life to the dialog.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloader.shutdown();
            }
        });
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadAndShow(mainUrl);
            }
        }, 300);
    }

    /**
     * On completion the file is saved to the album with the current compressedDownload flag; the
     * save runs as a tracked disposable and its errors are ignored.
     */
    private void downloadAndShow(String url) {
        downloader.download(url, "", new DownloadListener() {
            @Override
            public void onComplete(File file) {
                //Save to album
                addDisposable(MiDrive.getCurrent().saveToAlbumNotifying(file.getAbsolutePath(), compressedDownload).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));

                // The result shows for 200 ms before the dialog closes; nothing is shown when the
                // dialog was already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, _mActivity.getString(R.string.download_success));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onProgress(long total, long current) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Progress is updated only when both sizes are positive, which also avoids
                    // dividing by a zero total.
                    if (total > 0 && current > 0) {
                        // For a total of 2000 and a current of 500 this gives 25; Math.min caps
                        // the value at 100 if current ever exceeds total.
                        int progress = (int) Math.min(100, current * 100.0f / total);
                        progressDialog.updateProgress(progress, _mActivity.getString(R.string.file_download_progress, String.valueOf(progress)));
                    }
                }
            }

            // Cancel closes the dialog, which through its dismiss listener also shuts the
            // downloader down.
            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Failure shows the fail text for 200 ms, then closes the dialog the same way as
            // success does.
            @Override
            public void onError() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        }, true);
    }

    /**
     * Unlike downloadFile, this sets no dismiss listener; it starts the chain at index 0 after 300
     * ms.
     */
    private void downloadMultiple(ArrayList<Feed.FeedMedia> feedMediaList) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();

        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotos(feedMediaList, 0, true);
            }
        }, 300);
    }

    // Downloads the media one after another, stopping at the first failure.
    private void downloadPhotos(ArrayList<Feed.FeedMedia> mediaList, int index, boolean lastDownloadStatus) {
        // Each step is started from the previous file's completion callback, so files download
        // strictly one at a time; a false status shows failure and ends the chain.
        if (!lastDownloadStatus) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            LogUtils.e(TAG, "download multiple photo files fail ");
            return;
        }
        // Running past the last index means every item was handled; with 3 items the chain ends
        // here when index reaches 3.
        if (index > mediaList.size() - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true,
                        _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index), String.valueOf(mediaList.size())));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            LogUtils.e(TAG, "download multiple photo files success ");
            return;
        }

        // An item with an empty compressed URL is skipped without a download, and the chain moves
        // on with a success status; otherwise the item's main URL is downloaded.
        if (TextUtils.isEmpty(mediaList.get(index).getCompressedUrl())) {
            downloadPhotos(mediaList, index + 1, true);
        } else {
            downloader.download(mediaList.get(index).getMainUrl(), "", new DownloadListener() {
                @Override
                public void onComplete(File file) {
                    //Save to album
                    addDisposable(
                            MiDrive.getCurrent().saveToAlbumNotifying(file.getAbsolutePath(),
                                    compressedDownload).subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));

                    LogUtils.e(TAG,"download multiple photo files complete " + mediaList.get(index).getMainUrl() + "  " + (index + 1) * 100.0f / mediaList.size());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Progress counts completed items; after index 1 of 4 the bar shows (1 +
                        // 1) * 100 / 4 = 50.
                        progressDialog.updateProgress((int) ((index + 1) * 100.0f / mediaList.size()), _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index), String.valueOf(mediaList.size())));
                    }
                    // Recursing from the callback is what advances the chain to the next item.
                    downloadPhotos(mediaList, index + 1, true);
                }

                @Override
                public void onProgress(long total, long current) {

                }

                // Cancel closes the dialog and starts no further step, so the chain stops here.
                @Override
                public void onCancel() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError() {
                    LogUtils.e(TAG,"download multiple photo files err " + mediaList.get(index).getMainUrl());
                    // Re-entering with the same index and false status routes to the failure
                    // branch at the top.
                    downloadPhotos(mediaList, index, false);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }
            }, true);
        }
    }

    /**
     * Only the first item is checked: type 1 needs a video cover URL and type 2 a compressed URL;
     * an empty list, a null first item, a null type or any other type gives false. The list itself
     * must be non-null.
     */
    public boolean hasPreviewMedia(List<Feed.FeedMedia> feedMediaList) {
        if (feedMediaList.size() < 1 || feedMediaList.get(0) == null || feedMediaList.get(0).getFileType() == null) {
            return false;
        } else {
            int type = feedMediaList.get(0).getFileType();
            if (type == 1 && !TextUtils.isEmpty(feedMediaList.get(0).getVideoCoverUrl())) {
                return true;
            } else if (type == 2 && !TextUtils.isEmpty(feedMediaList.get(0).getCompressedUrl())) {
                return true;
            }
            return false;
        }
    }

    protected void refreshLikeAndForward() {
        // A null liked flag counts as not liked, as in toggleLike.
        if (feed.getLiked() != null && feed.getLiked()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_select),null,null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_normal_light),null,null);
        }
        // Both texts are formatted from the counts stored on feed, so callers update those counts
        // on feed before calling this.
        likeView.setText(FeedUtils.formatLikeCount(likeView.getContext(), feed));
        forwardView.setText(FeedUtils.formatShareCount(forwardView.getContext(), feed));
    }

    /**
     * Falls back to the default avatar when user info or the face image URL is missing.
     */
    protected void bindFeedData() {
        if (feed.getFeedUserInfo() != null && !TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
            ImageLoader2.loadUrlWithPlaceholder(avatarView, feed.getFeedUserInfo().getFaceImageUrl(), R.mipmap.ic_avatar_default);
        } else {
            avatarView.setImageResource(R.mipmap.ic_avatar_default);
        }
        usernameView.setText(FeedUtils.getAuthorName(feed));
        timeAddressView.setText(FeedUtils.formatTimeAndPoi(_mActivity, feed));
        contentView.setText(FeedUtils.getFeedText(feed));

        List<String> boardNames = new ArrayList<>();
        // With no tags the label group is left as it was.
        if (feed.getTagsWithName() == null || feed.getTagsWithName().isEmpty()) {
        } else {
            for (int i = 0; i < feed.getTagsWithName().size(); i++) {
                FeedBoard feedBoard = feed.getTagsWithName().get(i);
                // The loop stops at the first null board, so boards after it are not shown.
                if (feedBoard == null) {
                    break;
                }
                boardNames.add(feedBoard.name);
            }
            labelGroup.setDetailLabel(boardNames);
        }
        refreshLikeAndForward();
        // refreshLikeAndForward has already set this text using the view's context; here it is set
        // again using the activity context.
        forwardView.setText(FeedUtils.formatShareCount(_mActivity, feed));
    }

    /**
     * Applies the presenter's result to the feed it returns. A like raises the count (null becomes
     * 1, 7 becomes 8); an unlike lowers it but never below 0, so null or 0 gives 0.
     */
    @Override
    public void onCommentPosted(Feed feed, boolean liked) {
        long likeCount;
        if (liked) {
            likeCount = (feed.getLikeCount() == null ? 1 : feed.getLikeCount() + 1);
        } else {
            likeCount = (feed.getLikeCount() == null ? 0 : Math.max(feed.getLikeCount() - 1, 0));
        }
        feed.setLiked(liked);
        feed.setLikeCount(likeCount);
        // The presenter's feed replaces the field, so later actions use the updated like state.
        this.feed = feed;

        refreshLikeAndForward();
        // Broadcasts the new like state and count to other screens.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    @Override
    public void showError(String err) {
        showSnack(err);
    }

    @Override
    public void onCommentDeleted() {
        showSnack(getString(R.string.feed_report_success));
    }

    /**
     * Broadcasts the deletion, clears locally stored replies for this feed id, then closes the
     * screen.
     */
    @Override
    public void onFeedDeleted(Feed feed) {
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
        feedService.deleteFeedRepliesByFeedId(feed.getId());
        _mActivity.finish();
        showSnack(getString(R.string.delete_success));
    }

    /**
     * Back always finishes the host activity; returning false leaves any further handling to the
     * caller.
     */
    @Override
    public boolean onBackPressedSupport() {
        _mActivity.finish();
        return false;
    }
}
