/*
 * Base fragment for feed lists: it shows feeds in a RecyclerView inside a SmartRefreshLayout,
 * plays video inline through one shared VideoView that is moved into whichever row is playing, and
 * handles like, share, comment, report, delete and download actions for a feed. createView calls
 * initRecyclerView, which builds the adapter, then calls setupViews, then initVideoPlayer. The
 * adapter reports taps through the FeedActionListener callbacks. Likes, shares, deletes and
 * reports go to the presenter, and its results come back through the FeedActionView callbacks,
 * which post the changed Feed on LiveDataBus. The fields playingPosition, feedPosition and
 * isVideoFeed carry state between a tap and its later callbacks.
 */
package com.mibetro.midrive.app.community.feed;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.service.RsDataRepository;
import com.mibetro.midrive.app.utils.AppPreferences2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.fragmentation.SupportActivity;
import com.mibetro.midrive.base.ui.mvp.BaseMvpFragment;
import com.mibetro.midrive.base.ui.mvp.MvpUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import app.constants.AnalyticsEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.CompleteView;
import tv.danmaku.ijk.media.videoplayer.component.ErrorView;
import tv.danmaku.ijk.media.videoplayer.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.TitleView;
import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayer;
import tv.danmaku.ijk.media.videoplayer.player.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

/**
 * Subclasses supply the adapter, extra view setup and whether deleting is allowed. This class
 * keeps feedItems and the shared player in step with the list. Adapter positions include header
 * rows, while feedItems does not, so every lookup subtracts adapter.getHeaderCount().
 */
public abstract class BaseFeedFragment<V extends FeedActionView, P extends FeedActionPresenter<V>> extends BaseMvpFragment<V, P> implements FeedActionView, FeedAdapter.FeedActionListener {

    private static final String TAG = BaseFeedFragment.class.getSimpleName();
    /**
     * Page size for subclasses that load feeds in pages; nothing in this class reads it.
     */
    protected final static int PAGE_SIZE = 20;
    /**
     * Request code used by both ways of opening FeedDetailActivity, and checked in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PLAY_POS = 1;

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    protected FeedAdapter adapter;
    protected View rootView;

    public VideoView<IjkPlayer> videoView;
    protected DownloadManager downloader;
    protected DownloadProgressDialog progressDialog;

    protected int screenWidth;
    protected int screenHeight;
    /**
     * Adapter position that was playing when the player last reported state 0. It is copied from
     * playingPosition just before that field is reset to -1.
     */
    public int lastPlayingPosition;
    /**
     * Adapter position of the row that holds the playing VideoView, or -1 when nothing plays.
     * startVideoAt sets it only after start() succeeds. stopVideoPlayback and the state listener
     * reset it to -1.
     */
    public int playingPosition = -1;
    public StandardVideoController videoController;
    public QVodControlView qualityControlView;
    /**
     * Set once when the player's visible rect moves above the list's visible rect, and cleared as
     * soon as it overlaps again, so the log line fires once per transition.
     */
    boolean hiddenAbove;
    /**
     * Same as hiddenAbove, for the player sliding below the bottom of the list.
     */
    boolean hiddenBelow;

    /**
     * Last scroll state reported by the RecyclerView, where 0 is RecyclerView.SCROLL_STATE_IDLE.
     */
    protected int scrollState;
    /**
     * Reusable Rect instances filled on every onScrolled call, so that scrolling does not allocate
     * new objects.
     */
    private final Rect playerRect = new Rect();
    private final Rect playerGlobalRect = new Rect();
    private final Rect listRect = new Rect();
    private final Rect listGlobalRect = new Rect();

    /**
     * Set by playOrDownloadFeed before a download starts. It is read later by playVideoUrl and by
     * each saveToAlbumNotifying call when a file finishes, so it reflects the most recent download
     * request.
     */
    private boolean isVideoFeed;

    /**
     * Adapter position of the feed last tapped for like, share, comment, detail or user.
     * updateFeedCounts uses it to find the row to refresh when a result comes back later.
     */
    protected int feedPosition;
    /**
     * Captured in onInvisible and read in onVisible, so that playback resumes only if the video
     * was playing when the fragment was hidden.
     */
    private boolean wasPlayingBeforePause;

    protected String selectedUrl;
    protected String selectedTitle;

    /**
     * Set to true when login or logout events arrive on LiveDataBus. Nothing in this class clears
     * it.
     */
    protected boolean needsRefresh;

    protected LoginManager2 userManager;
    protected ISnsManager snsManager;
    protected DataRepository feedDbManager;
    protected com.google.gson.Gson gson;

    /**
     * Feed rows backing the list, with no header rows. Index i here matches adapter position i
     * plus adapter.getHeaderCount().
     */
    protected List<FeedItem> feedItems = new ArrayList<>();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and reused if the view is created again, but
        // initRecyclerView still runs on every call.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_feed_stream, container);
        initRecyclerView(rootView);
    }

    /**
     * Controls whether the share dialog offers deletion for the user's own feeds, and it is passed
     * to the detail screen as "can_delete".
     */
    public abstract boolean canDeleteFeeds();

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    /**
     * Builds the single player that startVideoAt moves between rows. It must run before any play
     * or quality callback, because those use videoView, videoController and qualityControlView
     * without checking for null. The global VideoViewManager config is replaced here with the
     * IjkPlayer factory and the user's preference for mobile-network playback.
     */
    protected void initVideoPlayer() {
        boolean playOnMobile = AppPreferences2.getInstance().isVideoPlayOnMobileNetwork();
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                //使用IjkPlayer解码
                .setPlayerFactory(new IjkPlayerFactory())
                .setPlayOnMobileNetwork(playOnMobile)
                .build());

        videoView = new VideoView<>(_mActivity);
        // When the player reports state 0, the view is pulled out of its row and the position
        // bookkeeping is reset. Whenever a state change leaves it playing, the speed chosen in
        // qualityControlView is applied again, so replays and quality switches keep the chosen
        // speed.
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == 0) {
                    detachVideoView(videoView);
                    lastPlayingPosition = playingPosition;
                    playingPosition = -1;
                }
                if (videoView.isPlaying()) {
                    videoView.setSpeed(qualityControlView.getSpeed());
                }
            }
        });
        // Control components are added in this order: error, complete, title, quality/speed and
        // gesture. The row's own controlComponent is added later in startVideoAt.
        videoController = new StandardVideoController(getActivity());

        ErrorView errorView = new ErrorView(getActivity());
        videoController.addControlComponent(errorView);

        CompleteView completeView = new CompleteView(getActivity());
        videoController.addControlComponent(completeView);

        TitleView titleView = new TitleView(getActivity());
        videoController.addControlComponent(titleView);

        qualityControlView = new QVodControlView(getActivity());
        qualityControlView.setVideoQualityListener(new QVodControlView.VideoQualityListener() {
            @Override
            public void onQualitySelected(int position, VideoQuality currentQuality) {
                if (videoView != null) {
                    LogUtils.e(TAG, "  " + position + "  " + currentQuality.toString());
                    // This assumes playingPosition points at the playing row. For example,
                    // playingPosition 3 with one header row reads feedItems[2].
                    FeedItem feed = feedItems.get(playingPosition - adapter.getHeaderCount());
                    videoView.setUrl(currentQuality.videoUrl);
                    // MediaCodec is enabled according to Feed.isHevcInFeedVideo for the first
                    // media item and the newly chosen URL, because each quality can have a
                    // different URL.
                    videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.feed.getMediaList().get(0), currentQuality.videoUrl));
                    videoView.replay(false);
                    // RS data is reloaded for the feed after the switch, and the chosen index is
                    // saved so that the next startVideoAt opens at this quality.
                    loadRsData(videoView, feed.feed);
                    AppPreferences2.getInstance().setFeedVideoQuality(position);
                }
            }
        });
        // A speed change is applied to the player at once. The onPlayStateChanged listener also
        // applies qualityControlView's speed again later.
        qualityControlView.setVideoSpeedChangedListener(speed -> setPlaybackSpeed(speed));
        videoController.addControlComponent(qualityControlView);

        GestureView gestureView = new GestureView(getActivity());
        videoController.addControlComponent(gestureView);

        videoView.setVideoController(videoController);
    }

    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }

    /**
     * Only the first media item is checked. File type 1 needs a video cover URL and file type 2
     * needs a compressed URL; any other type, an empty list, a null first item or a null type
     * returns false. The list itself must not be null.
     */
    public boolean hasPlayableMedia(List<Feed.FeedMedia> mediaList) {
        if (mediaList.size() < 1 || mediaList.get(0) == null || mediaList.get(0).getFileType() == null) {
            return false;
        }
        int fileType = mediaList.get(0).getFileType();
        if (fileType == 1 && !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl())) {
            return true;
        } else if (fileType == 2 && !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires the list, the player cleanup on detach and the scroll tracking, then hands off to
     * setupViews and initVideoPlayer in that order. The adapter must exist before setupViews runs.
     */
    protected void initRecyclerView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.child_recyclerView);

        layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip remeasuring itself when the adapter contents change.
        // With the item animator removed, notifyItemChanged redraws a row in place without a
        // cross-fade.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        adapter = createAdapter();

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // The player's row is found by checking whether videoView is the first child of
                // the row's video_container. If that row leaves the window while not in full
                // screen, playback is released and playingPosition returns to -1.
                FrameLayout playerContainer = view.findViewById(R.id.video_container);
                if (playerContainer != null) {
                    View v = playerContainer.getChildAt(0);
                    if (v != null && v == videoView && !videoView.isFullScreen()) {
                        stopVideoPlayback();
                    }
                }
            }

            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The idle-state branch below only runs when the list has items and uses a
                // LinearLayoutManager. It walks the visible positions from first to last.
                scrollState = newState;
                LinearLayoutManager layoutManager;
                if (newState == 0 && !feedItems.isEmpty() && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int visibleItems = layoutManager.findFirstVisibleItemPosition();
                    int totalItems = layoutManager.findLastVisibleItemPosition();
                    for(int i=visibleItems; i <= totalItems; i++) {
                        View view = recyclerView.getLayoutManager().findViewByPosition(i);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (videoView == null) {
                        return;
                    }
                    // The player's and the list's local visible rects are compared. If the
                    // player's bottom is above the list's top, it has scrolled off upward. If its
                    // top is below the list's bottom, it has scrolled off downward.
                    videoView.getLocalVisibleRect(playerRect);
                    videoView.getGlobalVisibleRect(playerGlobalRect);
                    recyclerView.getLocalVisibleRect(listRect);
                    recyclerView.getGlobalVisibleRect(listGlobalRect);
                    if (playerRect.bottom < listRect.top) {
                        if (!hiddenAbove) {
                            hiddenAbove = true;
                            LogUtils.e(TAG, "  向上滑动 后 不可见 ");
                        }
                    } else {
                        hiddenAbove = false;
                    }
                    if (playerRect.top > listRect.bottom) {
                        if (!hiddenBelow) {
                            hiddenBelow = true;
                            LogUtils.e(TAG, "  向下滑动 后 不可见 ");
                        }
                    } else {
                        hiddenBelow = false;
                    }
                }
            }
        });

        // The adapter is attached before setupViews, so subclasses can rely on
        // recyclerView.getAdapter() there.
        recyclerView.setAdapter(adapter);
        setupViews();
        initVideoPlayer();
    }

    protected abstract FeedAdapter createAdapter();

    public abstract void setupViews();

    /**
     * Reads cached feeds for a user from DataRepository. feedDbManager is set in onCreate, so this
     * needs onCreate to have run.
     */
    public DBFeeds queryFeeds(String userId) {
        return feedDbManager.getFeeds(userId);
    }

    /**
     * Stores feeds through the same DataRepository instance used by queryFeeds.
     */
    public void saveFeeds(DBFeeds feeds) {
        feedDbManager.saveFeeds(feeds);
    }

    /**
     * startVideoAt may return early, for example when offline, when the row is already playing or
     * when there are no qualities, but onPlayClickFinished is still called every time.
     */
    @Override
    public void onPlayClick(View itemView, Feed feed, int pos) {
        LogUtils.e(TAG, "onPlayClick currentPlayer pos:  " + pos);
        startVideoAt(pos, feed);
        onPlayClickFinished();
    }

    /**
     * Empty hook that runs after every play tap, whether or not playback started.
     */
    public void onPlayClickFinished() {

    };

    @Override
    public void onLikeClick(TextView view, Feed feed, int pos) {
        // The position is recorded before the login check, so a later updateFeedCounts targets
        // this row even when the user is sent to login.
        feedPosition = pos;
        if (userManager.isLoggedIn()) {
            Boolean liked = feed.getLiked();
            // A null liked flag counts as not liked, so the tap asks the presenter to like the
            // feed.
            boolean isLiked = liked != null && liked;
            // The media id and file type come from the first media item, and both are null when
            // the feed has no media.
            String mediaId = feed.getMediaList() != null && feed.getMediaList().size() > 0
                    ? feed.getMediaList().get(0).getId() : null;
            Integer fileType = feed.getMediaList() != null && feed.getMediaList().size() > 0
                    ? feed.getMediaList().get(0).getFileType() : null;
            presenter.likeFeed(feed, !isLiked, mediaId, feed.getUserId(), pos, fileType);
        } else {
            RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
        }
        // The analytics event is sent whether or not the user is logged in. It uses "3" when the
        // feed's display mode is 5 and "1" otherwise.
        AnalyticsEvents.sendLikeEvent(new FeedItem(feed).getDisplayMode() == 5 ? "3" : "1");
    }

    @Override
    public void onShareClick(View itemView, Feed item, int pos) {
        feedPosition = pos;
        ShareActionDialog dialog = new ShareActionDialog(_mActivity);
        dialog.setShareTitle(getString(R.string.share));
        // Delete is offered only when the subclass allows deleting and the feed's user id equals
        // the logged-in user's id.
        dialog.setDeleteShown(canDeleteFeeds() && isOwnFeed(item));
        dialog.setShareListener(new ShareActionDialog.ShareTargetListener() {
            @Override
            public void onShareTarget(View view, int shareTarget) {
                // onShareStart runs before the permission request. The actual share runs only
                // inside the granted callback for WRITE_EXTERNAL_STORAGE.
                onShareStart();
                ((CustomActivity) _mActivity).requestPermissions(() -> doShareFeed(item, shareTarget), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            private void doShareFeed(Feed item, int shareTarget) throws Exception {
                shareFeed(item, shareTarget);
            }
        });
        dialog.setLinkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFeedLink(item);
            }
        });
        dialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading wraps the Feed in a FeedItem so that playOrDownloadFeed can choose
                // between a single file and a photo list from the display mode.
                downloadWithPermission(new FeedItem(item));
            }
        });
        dialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportFeed(item);
            }
        });
        dialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteFeed(item);
            }
        });
        dialog.show();
    }

    /**
     * Reads the user token from the LoginManager2 singleton rather than from the userManager
     * field. It compares longValue() so that two distinct Long objects with the same id still
     * match, which == on Long would not guarantee. A null id on either side returns false.
     */
    private boolean isOwnFeed(Feed item) {
        LoginManager2 userManager = LoginManager2.getInstance();
        UserToken userToken = userManager.getUserToken();
        return item.getUserId() != null
                && userToken != null
                && userToken.getUserID() != null
                && item.getUserId() != null
                && userToken.getUserID().longValue() == item.getUserId().longValue();
    }

    /**
     * Empty hook that runs as soon as a share target is picked, before permission is granted.
     */
    public void onShareStart() {

    }

    @Override
    public void onCommentClick(View itemView, Feed item, int pos) {
        // When offline, the method returns before feedPosition is recorded, so no detail screen
        // opens and no analytics event is sent.
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        feedPosition = pos;
        Intent intent = new Intent(_mActivity, FeedDetailActivity.class);
        intent.putExtra("feed", item);
        intent.putExtra("can_delete", canDeleteFeeds());
        // The starting play position sent to the detail screen is always 0 here.
        intent.putExtra("feed_video_play_pos", 0l);

        // The detail screen is started before the analytics event is sent and before playback
        // stops. The analytics label depends on the host activity: MainActivity sends "2" for a
        // display-mode-5 feed and "0" otherwise, PersonalHomePageActivity sends "3" or "1", and
        // any other host sends nothing.
        startActivityForResult(intent, REQUEST_CODE_PLAY_POS);
        FeedItem feedItem = new FeedItem(item);
        boolean isVideo = feedItem.getDisplayMode() == 5;
        SupportActivity activity = _mActivity;
        if (activity instanceof MainActivity) {
            AnalyticsEvents.sendCommentEvent((isVideo ? "2" : "0"));
        } else if (activity instanceof PersonalHomePageActivity) {
            AnalyticsEvents.sendCommentEvent((isVideo ? "3" : "1"));
        }
        stopVideoPlayback();
    }

    /**
     * Opens the same detail screen as onCommentClick but skips the network check and analytics. It
     * calls release() directly, without the orientation and playingPosition reset that
     * stopVideoPlayback performs.
     */
    @Override
    public void onBrowserDetail(View itemView, Feed item, int pos) {
        LogUtils.e(TAG, "onBrowserDetail  " + pos);
        feedPosition = pos;
        Intent intent = new Intent(_mActivity, FeedDetailActivity.class);
        intent.putExtra("feed", item);
        intent.putExtra("can_delete", canDeleteFeeds());
        intent.putExtra("feed_video_play_pos", 0l);

        startActivityForResult(intent, REQUEST_CODE_PLAY_POS);
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * For REQUEST_CODE_PLAY_POS, a result counts only when it is RESULT_OK and carries data. In
     * that case the method logs it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PLAY_POS && resultCode == Activity.RESULT_OK && data != null) {
            LogUtils.e(TAG, "onActivityResult  REQUEST_CODE_PLAY_POS");
        }
    }

    @Override
    public void onPhotoClick(View itemView, Feed item, int pos) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("photo_details", item.getMediaList());
        // pos is passed as the starting index into the feed's full media list shown by the photo
        // screen.
        bundle.putInt("index", pos);
        RouteNavigator.navigateToWithBundle("/app_second/feed/photo", _mActivity, bundle);
    }

    @Override
    public void onUserClick(View itemView, Feed item, int pos) {
        feedPosition = pos;
        Bundle bundle = new Bundle();
        // The user id is unboxed for putLong, so this requires a non-null user id on the feed.
        bundle.putLong("user_id", item.getUserId());
        RouteNavigator.navigateFromContext("/app_second/feed/personal", _mActivity, bundle, true);
        if (videoView != null) {
            videoView.release();
        }
    }


    /**
     * Copies the non-null counters and the liked flag from a result Feed into the row that was
     * tapped. It uses feedPosition, which includes headers, minus the header count to get the
     * feedItems index. For example, feedPosition 3 with one header updates feedItems[2]. Nothing
     * changes if that index is out of range, the row is empty, or the ids differ because the list
     * shifted.
     */
    protected void updateFeedCounts(Feed feed) {
        if (feed != null && adapter != null && feedPosition - adapter.getHeaderCount() >= 0 && feedPosition - adapter.getHeaderCount() <= (feedItems.size() - 1)) {
            FeedItem feedItem = feedItems.get(feedPosition - adapter.getHeaderCount());
            if (feedItem != null && feedItem.feed != null && feed.getId().equals(feedItem.feed.getId())) {
                if (feed.getLiked() != null) {
                    feedItem.feed.setLiked(feed.getLiked());
                }
                if (feed.getLikeCount() != null) {
                    feedItem.feed.setLikeCount(feed.getLikeCount());
                }
                if (feed.getReplyCount() != null) {
                    feedItem.feed.setReplyCount(feed.getReplyCount());
                }
                if (feed.getShareCount() != null) {
                    feedItem.feed.setShareCount(feed.getShareCount());
                }
                if (feed.getViewCount() != null) {
                    feedItem.feed.setViewCount(feed.getViewCount());
                }
                // notifyItemChanged takes the adapter position, so the header offset is not
                // subtracted here.
                adapter.notifyItemChanged(feedPosition);
            }
        }
    }

    @Override
    public void showError(String message) {
        showSnack(message);
    }

    /**
     * Shows a toast at the top of the screen after a refresh.
     */
    public void showRefreshToast(boolean modify) {
        // Uses a custom top-toast layout. The text says newest content was loaded when modify is
        // true and otherwise says the feed was refreshed. The toast sits horizontally centred,
        // offset 200 pixels from the top.
        LayoutInflater inflater = LayoutInflater.from(_mActivity);
        View view = inflater.inflate(R.layout.toast_top_lightsea, null);
        TextView text = view.findViewById(R.id.text);
        text.setText(getString(modify ? R.string.feed_refresh_newest_toast : R.string.feed_refreshed_toast));
        Toast toast = new Toast(_mActivity);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();

    }

    /**
     * Moves the shared player into the row at an adapter position and starts the first media item
     * of the feed.
     */
    protected void startVideoAt(int position, Feed feed) {
        // A tap on the row that is already playing does nothing. Any other row that is playing is
        // released first, which also sets playingPosition back to -1.
        if (playingPosition == position) return;
        if (playingPosition != -1) {
            stopVideoPlayback();
        }
        // The offline and no-quality checks come after the previous video has been stopped, so a
        // failed start leaves nothing playing.
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        List<VideoQuality> videoQulities = FeedUtils.buildVideoQualities(getContext(), feed.getMediaList().get(0));
        if (videoQulities.size() == 0) return;

        //4g play video tip
        if (VideoViewManager.instance().playOnMobileNetwork()) {
            boolean isCellular = PlayerUtils.getNetworkType(_mActivity) == 4;
            // The mobile-network tip is shown only when mobile playback is enabled, the manager's
            // toast flag is still set and PlayerUtils reports network type 4. The flag is then
            // cleared, so later starts skip the tip.
            if (VideoViewManager.instance().isPlayOnMobileNetNeedToast()
                    && isCellular) {
                showSnack(getString(R.string.video_play_mobile_cellular_tip));
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
            }
        }

        //configure play video
        int videoQuality = Math.min(AppPreferences2.getInstance().getFeedVideoQuality(), videoQulities.size() - 1);
        // The saved quality index is clamped to the list. For example, a saved index of 3 with two
        // qualities picks index 1.
        qualityControlView.setVideoQualities(videoQulities, videoQuality);
        String url = videoQulities.get(videoQuality).videoUrl;
        // The previous feed's RS data is cleared before loadRsData fetches data for this feed
        // asynchronously.
        videoView.setRsData(null);
        videoView.setUrl(url);
        videoView.setEnableMediaCodec(Feed.isHevcInFeedVideo(feed.getMediaList().get(0), url));
        // Each feed's own playback rate becomes the control's speed, and the state listener
        // applies it once playing starts.
        qualityControlView.setSpeed(feed.getPlaybackRate());
        loadRsData(videoView, feed);

        /* if no video view on screen */
        View view = layoutManager.findViewByPosition(position);
        // If the row is not laid out, for example because it has scrolled away, the URL stays
        // configured but nothing starts and playingPosition is not changed.
        if (view == null) return;
        // The cast relies on the adapter storing its FeedViewHolder as the item view's tag.
        FeedAdapter.FeedViewHolder holder = (FeedAdapter.FeedViewHolder) view.getTag();
        videoController.addControlComponent(holder.controlComponent, true);
        // The player is removed from its old row first, because Android does not allow a View to
        // be added while it still has a parent.
        detachVideoView(videoView);
        VideoViewManager.instance().add(videoView, "feed");
        // Index 0 puts the player beneath any other children of the row's video container.
        holder.videoContainer.addView(videoView, 0);
        videoView.start();
        LogUtils.e(TAG, "startPlay ");
        // This runs only after start(), so playingPosition never names a row that did not receive
        // the player.
        playingPosition = position;
    }

    /**
     * Fetches RS data for the feed's first media item by feed id and URL, and hands it to the
     * player on the main thread. It returns early when the feed is null or the first item has no
     * RS URL, so the media list must not be empty. An empty or null result leaves the player
     * without RS data.
     */
    public void loadRsData(VideoView<IjkPlayer> videoView, Feed feed) {
        if (feed == null || TextUtils.isEmpty(feed.getMediaList().get(0).getRsUrl())) {
            return;
        }
        String rsUrl = feed.getMediaList().get(0).getRsUrl();
        // The subscription is registered through addDisposable, and results move from the IO
        // scheduler to the main thread through ioToMainTransformer.
        addDisposable(RsDataRepository.getInstance().loadRs(_mActivity, new Pair<>(feed.getId(), rsUrl))
                .compose(RxSchedulers.<List<RsData>>ioToMainTransformer())
                .subscribe(new io.reactivex.functions.Consumer<List<RsData>>() {
                    @Override
                    public void accept(List<RsData> rsData) throws Exception {
                        if (rsData != null && rsData.size() > 0 && videoView != null) {
                            // The player gets its own ArrayList copy of the result before openRs
                            // is called.
                            videoView.setRsData(new ArrayList<>(rsData));
                            videoView.openRs();
                        }
                    }
                })
        );
    }

    /**
     * Linear search by feed id that returns an index into feedItems without the header offset, or
     * -1 when there is no match. Rows with a null feed are skipped, and the argument must be
     * non-null with a non-null id.
     */
    public int indexOfFeed(Feed feed) {
        boolean find = false;
        int position = 0;
        for (FeedItem item : feedItems) {
            if (item.feed != null && feed.getId().equals(item.feed.getId())) {
                find = true;
                break;
            }
            position++;
        }
        return find ? position : -1;
    }

    private void detachVideoView(VideoView<IjkPlayer> video) {
        if (video == null) return;
        ViewParent viewParent = video.getParent();
        // Only a FrameLayout parent is handled, which matches the video_container rows the player
        // is added to.
        if (viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(video);
        }
    }

    private void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            videoView.setSpeed(speed);
        }
    }

    /**
     * While a player exists, its own back handling decides the result and the fragment's default
     * handling is not consulted.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (videoView != null) {
            return videoView.onBackPressed();
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The downloader exists only if a download was requested, because initDownloader creates
        // it lazily.
        if(downloader != null) {
            downloader.shutdown();
        }
        if (videoView != null) {
            stopVideoPlayback();
        }
    }

    /**
     * Needs videoView to exist, because release() is called without a null check. If the activity
     * was left in a non-portrait orientation, for example after full screen, it is forced back to
     * portrait, and playingPosition returns to -1.
     */
    private void stopVideoPlayback() {
        videoView.release();
        if (_mActivity.getRequestedOrientation() !=
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        playingPosition = -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width and height are read once from the default display when the fragment is
        // created, and they are not updated on rotation.
        DisplayMetrics outMetrics = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        userManager = LoginManager2.getInstance();
        snsManager = MiDrive.getFromContext(_mActivity).getSnsManager();
        feedDbManager = DataRepository.getInstance(_mActivity);
        gson = new com.google.gson.Gson();

        // Both observers are tied to this fragment's lifecycle, and each one only marks
        // needsRefresh when the event string matches its channel name.
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, event -> onLoginIn(event));
        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, event -> onLoginOut(event));
    }

    private void onLoginIn(String event) {
        if (event.equals("user_login_in")) {
            needsRefresh = true;
        }
    }

    private void onLoginOut(String event) {
        if (event.equals("user_login_out")) {
            needsRefresh = true;
        }
    }

    /**
     * Resumes only when the video was playing at the last onInvisible and the player now reports
     * state 4.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (videoView != null && wasPlayingBeforePause) {
            if (videoView.getCurrentPlayState() == 4) {
                videoView.start();
            }
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (videoView != null) {
            // The playing flag is recorded before pausing so that onVisible can tell a user pause
            // apart from this automatic pause.
            wasPlayingBeforePause = videoView.isPlaying();
            if (wasPlayingBeforePause) {
                videoView.pause();
            }
        }
    }

    /**
     * Checks that the target app is installed, builds the share URL, title, description and
     * thumbnail, then loads the thumbnail as a Bitmap and shares once it arrives. Platforms 1 and
     * 2 need the WX app, 4 and 5 need QQ, and 3 needs WB. Other values skip the install check.
     */
    private void shareFeed(Feed feed, int platform) {
        if ((platform == 1 || platform == 2) && !this.snsManager.isWXInstalled(_mActivity)) {
            showSnack(getString(R.string.wx_share_not_install));
            return;
        }

        if ((platform == 5 || platform == 4) && !this.snsManager.isQQInstalled(_mActivity)) {
            showSnack(getString(R.string.qq_share_not_install));
            return;
        }

        if (platform == 3 && !this.snsManager.isWBInstalled(_mActivity)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }
        // A feed without playable first media ends the share silently, after the install checks
        // have already passed.
        if(feed == null || feed.getMediaList() == null || !hasPlayableMedia(feed.getMediaList())) {
            return;
        }
        // This is the same link that copyFeedLink puts on the clipboard: the configured H5 feed
        // page with the feed id as the feedId query parameter.
        String url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        // An empty feed text falls back to a default title that includes the app name. That title
        // is the video version when the first media file type is 1 and the photo version
        // otherwise.
        String title = TextUtils.isEmpty(feed.getText()) ?
                getString(feed.getMediaList().get(0).getFileType() == 1 ? R.string.publish_video_share_default_title
                        : R.string.publish_photo_share_default_title, getString(R.string.app_name)) : feed.getText();
        String description = getString(feed.getMediaList().get(0).getFileType() == 1 ? R.string.publish_video_share_default_des
                : R.string.publish_photo_share_default_des, getString(R.string.app_name));
        // The thumbnail is the video cover for file type 1 and the compressed image otherwise,
        // which matches the URLs that hasPlayableMedia required.
        String thumbnailUrl = feed.getMediaList().get(0).getFileType() == 1 ? feed.getMediaList().get(0).getVideoCoverUrl() : feed.getMediaList().get(0).getCompressedUrl();
        ImageLoader2.loadUrlToBitmap(_mActivity, thumbnailUrl, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // If the Bitmap fails to load, nothing is shared, the presenter is not told and
                // the count does not change.
                if (bitmap != null) {
                    doShare(feed, url, title, description, bitmap, platform);
                }
            }
        });
    }

    private void doShare(Feed feed, String url, String title, String description, Bitmap bitmap, int platform) {
        Feed.FeedUserInfo userInfo = feed.getFeedUserInfo();
        // Falls back to the user id when the nickname is empty, so the feed needs non-null user
        // info with a user id.
        String nickName = TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getUserId().toString() : userInfo.getNickName();
        String info = TextUtils.isEmpty(feed.getText()) ? "" : feed.getText();
        FeedUtils.shareFeed(snsManager, _mActivity, url, description, nickName, info, bitmap, platform);
        presenter.shareFeed(feed.getId());
        // The local share count goes up by one, and a null count starts at 1. For example, 3
        // becomes 4, and Math.max keeps the result at least 1.
        feed.setShareCount(feed.getShareCount() != null ? Math.max(feed.getShareCount() + 1L, 1L) : 1L);
        // Screens that observe "user_feed_action_share" receive the updated Feed.
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
    }

    /**
     * Called by the presenter after a like request. It changes the Feed and broadcasts it on
     * "user_feed_action_like" without touching the adapter. Liking 5 gives 6, and liking a null
     * count gives 1. Unliking 5 gives 4, while unliking 0 or null gives 0.
     */
    @Override
    public void onLikeResult(Feed feed, boolean liked, int pos) {
        //just update ui
        long likes = 1;
        if (liked) {
            likes = feed.getLikeCount() != null ? feed.getLikeCount() + 1 : likes;
        } else {
            likes = feed.getLikeCount() != null ? Math.max(feed.getLikeCount() - 1, 0) : 0;
        }
        feed.setLiked(liked);
        feed.setLikeCount(likes);
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    /**
     * Only the confirm button reaches presenter.deleteFeed. The presenter's result arrives in
     * onFeedDeleted, which broadcasts the deleted Feed.
     */
    private void confirmDeleteFeed(Feed feed) {
        ActionDialog dialog = new ActionDialog(_mActivity);
        dialog.setTitle(getString(R.string.delete));
        dialog.setMessage(getString(R.string.feed_delete_confirm_msg));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteFeed(feed);
            }
        });
        dialog.show();
    }

    private void copyFeedLink(Feed feed) {
        String url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        // The clip has no label. The confirmation snack appears only when the clipboard service is
        // available.
        ClipboardManager cmb = (ClipboardManager) _mActivity.getSystemService(_mActivity.CLIPBOARD_SERVICE);
        if (cmb != null) {
            ClipData data = ClipData.newPlainText(null, url);
            cmb.setPrimaryClip(data);
            showSnack(getString(R.string.feed_copy_link_clip));
        }
    }

    /**
     * Nothing is downloaded until WRITE_EXTERNAL_STORAGE is granted. After that, the downloader is
     * created if needed and the media is fetched.
     */
    private void downloadWithPermission(FeedItem feedItem) {
        ((BaseActivity) _mActivity).requestPermissions(() -> downloadFeedItem(feedItem), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void downloadFeedItem(FeedItem feedItem) throws Exception {
        initDownloader();
        playOrDownloadFeed(feedItem);
    }

    /**
     * One DownloadManager is created lazily, reused for every later download, and shut down in
     * onDestroy.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
    }

    /**
     * Despite the play naming, every branch downloads. Display modes 1 and 5 fetch the first
     * media's main URL as one file, and other modes fetch the photo list. isVideoFeed is true only
     * for mode 5. Nothing happens without media or a main URL on the first item.
     */
    private void playOrDownloadFeed(FeedItem feedItem) {
        if (feedItem.feed.getMediaList().size() == 0 || TextUtils.isEmpty(feedItem.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (WifiNetworkUtils.hasInternetAccess()) {
            if (feedItem.getDisplayMode() == 1) {
                isVideoFeed = false;
                playVideoUrl(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else if (feedItem.getDisplayMode() == 5) {
                isVideoFeed = true;
                playVideoUrl(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else {
                isVideoFeed = false;
                downloadMediaList(feedItem.feed.getMediaList());
            }
        } else {
            showSnack(getString(R.string.common_hint_network_unavailable));
        }
    }

    private void playVideoUrl(String url) {
        // Only a video feed on a cellular connection asks for confirmation first, and cancel
        // simply closes the dialog without downloading.
        if (isVideoFeed) {
            if (WifiNetworkUtils.isCellularConnected()) {
                ActionDialog dialog = new ActionDialog(_mActivity);
                dialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
                dialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* no op */
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideoFile(url);
                    }
                });
                dialog.show();
            } else {
                downloadVideoFile(url);
            }
        } else {
            downloadVideoFile(url);
        }
    }

    /**
     * Reuses the progress dialog while it is showing and otherwise creates a new one that does not
     * close on outside touch. The download starts 300 ms after the dialog is shown, posted on
     * mSafeHandler.
     */
    private void downloadVideoFile(String url) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFile(url);
            }
        }, 300l);
    }

    private void downloadFile(String url) {
        // The listener drives the progress dialog. On cancel the dialog closes. On completion the
        // file is saved to the album with errors ignored, and the dialog shows success before
        // closing after 200 ms. On error it shows failure and closes the same way.
        downloader.download(url, "", new DownloadListener() {
            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onComplete(File file) {
                // The save uses the isVideoFeed value current when the download finishes, and the
                // Rx subscription is registered through addDisposable.
                addDisposable(MiDrive.getCurrent().saveToAlbumNotifying(file.getAbsolutePath(), isVideoFeed)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, _mActivity.getString(R.string.download_success));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200l);
                }
            }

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
                    }, 200l);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long total, long current) {
                // Both must be positive, which rules out division by zero. Example: total=2000,
                // current=500 gives 25, and the result is capped at 100.
                if (progressDialog != null && progressDialog.isShowing() && total > 0 && current > 0) {
                    int progress = (int) (Math.min(100, current * 100f / total));
                    progressDialog.updateProgress(progress, _mActivity.getString(R.string.file_download_progress, String.valueOf(progress)));
                }
            }
        }, true);
    }

    /**
     * Shows the same progress dialog as a single download, then starts the photo chain at index 0
     * after 300 ms.
     */
    private void downloadMediaList(ArrayList<Feed.FeedMedia> list) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotosFrom(list, 0, true);
            }
        }, 300l);
    }

    /**
     * Downloads the photos one after another. Each finished download calls this method again with
     * the next index, and a failure calls it with success false, which shows the failure result
     * and ends the chain. Entries with no compressed URL are skipped, but the file fetched is the
     * entry's main URL.
     */
    private void downloadPhotosFrom(ArrayList<Feed.FeedMedia> list, int position, boolean success) {
        if (!success) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200l);
            }
            LogUtils.e(TAG, "download multiple photo files fail ");
            return;
        }
        // The chain ends once the index passes the last entry. The success text reports index over
        // size, which is the list size over itself, for example "4/4". An empty list reaches this
        // branch at once and reports "0/0".
        if (position > list.size() - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true,
                        _mActivity.getString(R.string.file_download_progress_multiple,
                                String.valueOf(position),
                                String.valueOf(list.size())));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200l);
            }
            LogUtils.e(TAG, "download multiple photo files success ");
            return;
        }
        if (TextUtils.isEmpty(list.get(position).getCompressedUrl())) {
            //pass not image
            downloadPhotosFrom(list, position + 1, true);
        } else {
            // Only one download runs at a time, because the next one starts from this listener's
            // onComplete.
            downloader.download(list.get(position).getMainUrl(), "", new DownloadListener() {
                @Override
                public void onCancel() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onComplete(File file) {
                    addDisposable(MiDrive.getCurrent().saveToAlbumNotifying(file.getAbsolutePath(), isVideoFeed)
                            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                    LogUtils.e(TAG, "download multiple photo files complete " + list.get(position).getMainUrl() + "  " + ((position + 1) * 100f) / list.size());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // Progress counts the finished entry, skipped ones included. For example,
                        // completing index 1 of 4 shows 50 with the text "2/4".
                        progressDialog.updateProgress((int) (((position + 1) * 100f) / list.size()),
                                _mActivity.getString(R.string.file_download_progress_multiple,
                                        String.valueOf(position + 1),
                                        String.valueOf(list.size())));
                    }
                    downloadPhotosFrom(list, position + 1, true);
                }

                @Override
                public void onError() {
                    LogUtils.e(TAG, "download multiple photo files err " + list.get(position).getMainUrl());
                    // Retrying uses the same index with success false, which ends the chain rather
                    // than downloading again.
                    downloadPhotosFrom(list, position, false);
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long total, long current) {

                }
            }, true);
        }
    }

    /**
     * Presenter callback after a report is submitted. The success snack is shown every time.
     */
    @Override
    public void onActionDone() {
        showSnack(getString(R.string.feed_report_success));
    }

    /**
     * A comment sent for a listed feed raises its reply count in place.
     */
    @Override
    public void onCommentSent(Feed feed, boolean reply, int replyPos) {
        feed.setReplyCount(feed.getReplyCount() == null ? 1 : feed.getReplyCount() + 1);
        updateFeedCounts(feed);
    }

    /**
     * The deletion is posted on "user_feed_action_delete", and observers of that channel remove
     * the feed from their lists.
     */
    @Override
    public void onFeedDeleted(Feed feed) {
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
    }

    /**
     * Offline shows a snack, and a logged-out user is sent to login. Otherwise five fixed reasons
     * are offered, and the selected one's text is sent to the presenter.
     */
    private void reportFeed(Feed feed) {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(R.string.common_hint_network_unavailable);
        } else {
            if (userManager.isLoggedIn()) {
                ReportDialog reportDialog = new ReportDialog(_mActivity);
                reportDialog.setReasonTitle(getString(R.string.feed_report_reason));
                List<String> reasons = new ArrayList<>();
                reasons.add(getString(R.string.feed_report_reason_politics));
                reasons.add(getString(R.string.feed_report_reason_sexy));
                reasons.add(getString(R.string.feed_report_reason_junk_adv));
                reasons.add(getString(R.string.feed_report_reason_pirate));
                reasons.add(getString(R.string.feed_report_reason_other));
                reportDialog.setReasons(reasons);
                reportDialog.setReasonListener(new ReportDialog.ReasonListener() {
                    @Override
                    public void onReasonSelected(int index) {
                        // The dialog's index maps directly into the reasons list built above, so
                        // both must keep the same order.
                        submitReport(reasons.get(index), feed);
                    }
                });
                reportDialog.show();
            } else {
                RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
            }
        }
    }

    private void submitReport(String s, Feed feed) {
        presenter.reportFeed(feed, s);
    }

    /**
     * Wraps one Feed for the list and works out how its row is laid out from its media.
     */
    public static class FeedItem {
        public Feed feed;

        public FeedItem(Feed feed) {
            this.feed = feed;
        }

        /**
         * Decides the layout from the media count and the first item's file type. One item of type
         * 1 gives 5, and one item of type 2 gives 1. Lists of type 2 give 2 for up to 3 items, 3
         * for up to 6 and 4 for more than 6; for example, 4 photos give 3 and 7 give 4. Everything
         * else falls back to 1, including two items whose first is type 1.
         */
        public int getDisplayMode() {
            List<Feed.FeedMedia> mediaList = feed.getMediaList();
            if (mediaList != null && mediaList.size() > 0) {
                if (mediaList.size() == 1 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 1) {
                    return 5;
                } else if (mediaList.size() == 1 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                    return 1;
                } else if (mediaList.size() <= 3 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                    return 2;
                } else if (mediaList.size() <= 6 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                    return 3;
                } else if (mediaList.size() > 6 && mediaList.get(0).getFileType() != null && mediaList.get(0).getFileType() == 2) {
                    return 4;
                }
            }
            return 1;
        }
    }
}
