/*
 * Shows one feed post in detail, with the author header, text, tags, like and share counters, a
 * paged comment list, and a share, report, download and delete menu. Network work goes through
 * FeedDetailPresenter, which calls back into this fragment through FeedDetailView, and the
 * callbacks change the local feed copy, redraw the counters and post the changed feed on
 * LiveDataBus keys. Call order matters: onCreate reads the "feed" and "can_delete" arguments and
 * the services, then a subclass sets feedView and calls bindViews before bindFeedData, which
 * builds the comment adapter and loads the first reply page. Media downloads share one downloader,
 * one progress dialog and the warnOnCellular flag.
 */
package com.mibetro.midrive.app.community.feed.detail;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.AnalyticsEvents;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment.FeedItem;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.FeedUtils;
import com.mibetro.midrive.app.view.CommentInputDialog;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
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

import io.reactivex.internal.functions.Functions;

import refresh.OnLoadMoreListener;
import refresh.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * createMvpView returns this, so every presenter callback such as showReplies, onLikeStateChanged
 * or onReplySubmitted runs directly on this fragment. Subclasses must supply feedView before
 * bindViews runs.
 */
public abstract class BaseFeedDetailFragment extends BaseMvpFragment<FeedDetailView, FeedDetailPresenter> implements FeedDetailView {
    private static final String TAG = BaseFeedDetailFragment.class.getSimpleName();
    protected View feedView;
    protected View feedHeaderContainer;
    protected ImageView avatarView;
    protected TextView usernameView;
    protected TextView timeAddressView;
    protected TextView contentView;
    protected TextView commentCountView;
    protected LabelGroup labelGroup;
    protected SmartRefreshLayout refreshLayout;
    protected MainRefreshFooter refreshFooter;
    protected RecyclerView commentList;
    protected View feedCommentContainer;
    protected TextView inputView;
    protected TextView likeView;
    protected TextView forwardView;
    /**
     * Zero-based index of the last reply page shown. Load-more asks for pageIndex + 1, and only
     * showMoreReplies advances it, so a load that never delivers leaves the index unchanged and
     * the next load-more asks for the same page.
     */
    protected int pageIndex = 0;
    protected FeedCommentAdapter commentAdapter;
    /**
     * Holds the first page from showReplies, and onReplySubmitted adds to it, so the adapter can
     * be refilled with the new reply at the top.
     */
    protected FeedReplyList feedReplyList;
    /**
     * Working copy read from the "feed" argument; like, share and reply callbacks change its
     * counts in place and then redraw from it.
     */
    protected Feed feed;

    protected LoginManager2 accountManager;
    protected int screenWidth;
    protected int screenHeight;

    protected ISnsManager snsManager;
    protected DownloadProgressDialog progressDialog;
    protected DownloadManager downloader;
    /**
     * Set by downloadFeedItem before each download. It decides whether downloadWithCellularCheck
     * asks first on a cellular link, and the multi-photo path passes it to the album save.
     */
    private boolean warnOnCellular;
    /**
     * Comes from the "can_delete" argument; the delete entry also needs isOwnFeed to hold.
     */
    protected boolean canDelete;
    protected DataRepository feedReplyStore;

    @Override
    protected FeedDetailPresenter createPresenter() {
        return new FeedDetailPresenter();
    }

    @Override
    protected FeedDetailView createMvpView() {
        return this;
    }

    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }

    @Override
    public void onCommentSent() {
        showSnack(getString(R.string.feed_report_success));
    }

    public void showReportDialog(Feed feed) {
        // The network check comes before the login check, so an offline user gets a snack instead
        // of being sent to the login route.
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (accountManager.isLoggedIn()) {
            ReportDialog reportDialog = new ReportDialog(_mActivity);
            reportDialog.setTitle(getString(R.string.feed_report_reason));
            List<String> reasons = new ArrayList<>();
            reasons.add(getString(R.string.feed_report_reason_politics));
            reasons.add(getString(R.string.feed_report_reason_sexy));
            reasons.add(getString(R.string.feed_report_reason_junk_adv));
            reasons.add(getString(R.string.feed_report_reason_pirate));
            reasons.add(getString(R.string.feed_report_reason_other));
            reportDialog.setReasons(reasons);
            // The listener gets an index into the reasons list built above, so the order of the
            // add calls defines the mapping, and the reason text, not the index, goes to
            // reportFeed.
            reportDialog.setReasonListener(new ReportDialog.ReasonListener() {
                @Override
                public void onReasonSelected(int reason) {
                    reportFeed(reasons.get(reason), feed);
                }
            });
            reportDialog.show();
        } else {
            // A user who is not logged in is sent to the login route with no bundle, and no dialog
            // is shown.
            RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
        }
    }

    public void reportFeed(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }

    protected void onMoreClick() {
        showMoreMenu();
    }

    public void showMoreMenu() {
        ShareActionDialog shareActionDialog = new ShareActionDialog(_mActivity);
        shareActionDialog.setShareTitle(getString(R.string.share));
        // Delete is offered only when the caller allowed it and the signed-in user wrote this
        // feed.
        shareActionDialog.setDeleteShown(canDelete && isOwnFeed(feed));
        shareActionDialog.setShareListener(new ShareActionDialog.ShareTargetListener() {
            @Override
            public void onShareTarget(View v, int position) {
                // The dialog's target position goes to shareFeed unchanged, and shareFeed checks
                // that the matching app is installed.
                shareFeed(feed, position);
            }
        });
        shareActionDialog.setLinkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFeedLink(feed);
            }
        });
        shareActionDialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads always start behind the storage permission request, never directly.
                requestDownloadPermission(feed);
            }
        });
        shareActionDialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(feed);
            }
        });
        shareActionDialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteFeed(feed);
            }
        });
        shareActionDialog.show();
    }

    private boolean isOwnFeed(Feed feed) {
        UserToken userToken = LoginManager2.getInstance().getUserToken();
        // True only when the feed's user id and the token's user id are both non-null and equal.
        // Comparing longValue() avoids comparing two boxed Long objects by reference.
        return feed.getUserId() != null && userToken != null && userToken.getUserID() != null && userToken.getUserID().longValue() == feed.getUserId().longValue();
    }

    private void onForwardClick(View view) {
        // ClickThrottle drops rapid repeat taps, so only one share menu opens per burst of clicks.
        if (ClickThrottle.isFastClick()) return;
        onMoreClick();
    }

    /**
     * 点赞
     */
    private void onLikeClick(View view) {
        if (ClickThrottle.isFastClick()) return;
        toggleLike();
    }

    /**
     * 评论
     */
    private void onCommentClick(View view) {
        if (ClickThrottle.isFastClick()) return;
        showCommentInput(null);

    }

    /**
     * With reply null this opens a top-level comment on the feed; otherwise it replies to that
     * comment's author. Drafts are loaded and saved under one key, which onReplySubmitted later
     * deletes.
     */
    protected void showCommentInput(FeedReply reply) {
        if (accountManager.isLoggedIn()) {
            FeedReply.ReplyUser receiver = null;
            if (null != reply) {
                receiver = reply.replyUser;
            }
            // The draft key is the reply's id when answering a comment, else the feed id. For
            // example, a top-level comment on feed "42" reads and writes the draft "42".
            String targetReplyId = reply != null ? reply.id : feed.getId();
            DBFeedReply feedReply = feedReplyStore.getFeedReply(targetReplyId);
            CommentInputDialog commentInputDialog = new CommentInputDialog(_mActivity);
            if (null != receiver) {
                // Without a nickname the reply target is shown as the receiver's numeric user id.
                if (TextUtils.isEmpty(receiver.getNickName())) {
                    commentInputDialog.setReplyTarget(String.valueOf(receiver.getUserId()));
                } else {
                    commentInputDialog.setReplyTarget(receiver.getNickName());
                }
            }
            if (null != feedReply) {
                commentInputDialog.setDraftText(feedReply.getText());
            }
            commentInputDialog.setCommentSubmitListener(new CommentInputDialog.CommentSubmitListener() {
                // The dialog reports its current text here. The check below skips blank text, text
                // equal to the draft loaded when the dialog opened, and an empty key, so nothing
                // is saved when nothing changed.
                @Override
                public void onDraft(String comment) {
                    // Keep unsent text as a local draft for this feed or reply
                    if (comment.trim().length() != 0 && (feedReply == null || !feedReply.getText().equals(comment)) && !TextUtils.isEmpty(targetReplyId)) {
                        DBFeedReply saveFeedReply = new DBFeedReply();
                        // Saved under targetReplyId, the same key getFeedReply read above, so the
                        // draft comes back the next time the dialog opens for this target.
                        saveFeedReply.setId(targetReplyId);
                        saveFeedReply.setFeedId(feed.getId());
                        saveFeedReply.setText(comment);
                        feedReplyStore.saveFeedReply(saveFeedReply);
                    }

                }
            });
            commentInputDialog.setOnSendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedReply feedReplyTemp = buildReply(reply, commentInputDialog.getInputText());
                    // buildReply leaves id unset; setting it to the draft key lets
                    // onReplySubmitted delete the right draft for a reply to a comment before the
                    // server id replaces it.
                    feedReplyTemp.id = targetReplyId;
                    // The comment is sent only when the feed's first media item has a file type,
                    // which the presenter gets along with the feed author's id.
                    if (null != feed.getMediaList() && !feed.getMediaList().isEmpty() && null != feed.getMediaList().get(0).getFileType()) {
                        presenter.submitCommentReply(feedReplyTemp, feed.getMediaList().get(0).getFileType(), feed.getUserId());
                    }
                }
            });
            commentInputDialog.show();
            showSoftInput(inputView);
        } else {
            RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
        }
    }

    private void toggleLike() {
        if (accountManager.isLoggedIn()) {
            // A null liked flag counts as not liked, so the request always asks for the opposite
            // of the current state.
            boolean loved = feed.getLiked() != null && feed.getLiked();
            // Media id and file type come from the first media item, or are null when the feed has
            // no media.
            String mediaId = feed.getMediaList() != null && feed.getMediaList().size() > 0 ? feed.getMediaList().get(0).getId() : null;
            Integer fileType = feed.getMediaList() != null && feed.getMediaList().size() > 0 ? feed.getMediaList().get(0).getFileType() : null;
            presenter.submitReply(feed, !loved, mediaId, feed.getUserId(), fileType);
        } else {
            RouteNavigator.navigateToWithBundle("/app/login", _mActivity, null);
        }
        // The analytics event runs after the if/else, so it is sent even when the user was sent to
        // login. Display mode 5 sends "2" and every other mode sends "0".
        AnalyticsEvents.sendLikeEvent(new FeedItem(feed).getDisplayMode() == 5 ? "2" : "0");
    }

    @Override
    public void showError(String err) {
        showSnack(err);
    }

    /**
     * Redraws the like icon and the like and share counts from feed; callers run it after changing
     * those fields.
     */
    protected void refreshActionButtons() {
        if (feed.getLiked() != null && feed.getLiked()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_select), null, null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_normal), null, null, null);
        }
        likeView.setText(FeedUtils.formatLikeCount(likeView.getContext(), feed));
        forwardView.setText(FeedUtils.formatShareCount(forwardView.getContext(), feed));
    }

    /**
     * Needs feedView to be set, and must run before bindFeedData, which uses the views and the
     * presenter hooks wired here.
     */
    protected void bindViews() {
        feedHeaderContainer = feedView.findViewById(R.id.feed_header_container);
        avatarView = feedView.findViewById(R.id.iv_avatar);
        usernameView = feedView.findViewById(R.id.tv_username);
        timeAddressView = feedView.findViewById(R.id.tv_time_address);
        contentView = feedView.findViewById(R.id.tv_feed_content);
        commentCountView = feedView.findViewById(R.id.feed_comment_num);
        labelGroup = feedView.findViewById(R.id.label_group);
        refreshLayout = feedView.findViewById(R.id.refresh);
        commentList = feedView.findViewById(R.id.comment_list);
        feedCommentContainer = feedView.findViewById(R.id.feed_comment_container);
        inputView = feedView.findViewById(R.id.tv_input);
        likeView = feedView.findViewById(R.id.tv_feed_like);
        forwardView = feedView.findViewById(R.id.tv_feed_forward);
        inputView.setOnClickListener(this::onCommentClick);
        likeView.setOnClickListener(this::onLikeClick);
        forwardView.setOnClickListener(this::onForwardClick);
        refreshFooter = new MainRefreshFooter(_mActivity);
        refreshLayout.setRefreshFooter(refreshFooter);
        // Rebound animation lasts 1000 ms.
        refreshLayout.setReboundDuration(1000);
        // The footer stays after the last item once no more data is flagged, which lets
        // showMoreReplies show the end state.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the next page; the result comes back through showMoreReplies.
                presenter.loadMoreReplies(feed, pageIndex + 1);
            }
        });
        feedHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the author's personal page with the feed's user id under the "user_id"
                // key.
                bundle.putLong("user_id", feed.getUserId());
                RouteNavigator.navigateFromContext("/app_second/feed/personal", _mActivity, bundle, true);
            }
        });
    }

    protected void bindFeedData() {
        // Uses the default avatar when there is no user info or the face URL is empty, and as the
        // placeholder while the image loads.
        if (feed.getFeedUserInfo() != null && !TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
            ImageLoader2.loadUrlWithPlaceholder(avatarView, feed.getFeedUserInfo().getFaceImageUrl(), R.mipmap.ic_avatar_default);
        } else {
            avatarView.setImageResource(R.mipmap.ic_avatar_default);
        }
        usernameView.setText(FeedUtils.getAuthorName(feed));
        timeAddressView.setText(FeedUtils.formatTimeAndPoi(_mActivity, feed));
        contentView.setText(FeedUtils.getFeedText(feed));
        List<String> labelList = new ArrayList<>();
        // Tag names are collected up to the first null entry. The label group is only updated when
        // the tag list is non-empty, so a feed without tags leaves it untouched.
        if (null != feed.getTagsWithName() && !feed.getTagsWithName().isEmpty()) {
            for (int i = 0; i < feed.getTagsWithName().size(); i++) {
                FeedBoard feedBoard = feed.getTagsWithName().get(i);
                if (null == feedBoard) {
                    break;
                }
                labelList.add(feedBoard.name);
            }
            labelGroup.setDetailLabel(labelList);
        }
        refreshActionButtons();
        String commentCount = FeedUtils.formatReplyCount(_mActivity, feed);
        commentCountView.setText(getString(R.string.feed_reply_count, commentCount));
        forwardView.setText(FeedUtils.formatShareCount(_mActivity, feed));
        // The adapter is created only here, so showReplies, showMoreReplies, showReplyState and
        // onReplySubmitted need bindFeedData to have run first.
        commentList.setLayoutManager(new LinearLayoutManager(_mActivity));
        commentAdapter = new FeedCommentAdapter(this, new FeedCommentAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(View v, FeedReply reply) {
                showCommentInput(reply);
            }
        });
        commentList.setAdapter(commentAdapter);
        // Asks for the first page; the presenter answers with showReplies or showReplyState.
        presenter.loadReplies(feed);
    }

    @Override
    public void showReplies(FeedReplyList feedReplyList) {
        this.feedReplyList = feedReplyList;
        // A page size of 20 is assumed: a first page of exactly 20 replies turns load-more on,
        // while 13 replies turns it off.
        refreshLayout.setEnableLoadMore(feedReplyList.getReplyList().size() == 20);
        commentAdapter.setReplies(feedReplyList.getReplyList());
        // The header shows the server's reply count, or 0 when it is null.
        if (this.feedReplyList != null && feedReplyList.getReplyCount() != null) {
            //有评论
            commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(feedReplyList.getReplyCount())));
        } else {
            commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(0)));
        }
    }

    /**
     * Builds the reply that is sent and that onReplySubmitted puts into the list, filled with the
     * signed-in user's id, avatar and display name so it can be drawn at once.
     */
    protected FeedReply buildReply(FeedReply reply, String text) {
        FeedReply feedReply = new FeedReply();
        feedReply.userId = accountManager.getUserToken().userID;
        // toUserId is set only when answering a comment whose author has a user id;
        // onReplySubmitted uses it to tell the two draft keys apart.
        feedReply.toUserId = reply != null && reply.replyUser != null && reply.replyUser.getUserId() != null ? reply.replyUser.getUserId() : null;
        feedReply.feedId = feed.getId();
        feedReply.mediaId = feed.getMediaList() != null && feed.getMediaList().size() > 0 ? feed.getMediaList().get(0).getId() : null;
        feedReply.createTime = System.currentTimeMillis();
        feedReply.text = text;
        feedReply.replyUser = new FeedReply.ReplyUser();
        feedReply.replyUser.setUserId(accountManager.getUserToken().userID);
        DBAccountUserInfo info = DataRepository.getInstance(_mActivity).getAccountUserInfo();
        if (null != info && !TextUtils.isEmpty(info.getFaceImageUrl())) {
            feedReply.replyUser.setFaceImageUrl(info.getFaceImageUrl());
        }
        DBAccountUser user = DataRepository.getInstance(_mActivity).getAccountUser();
        // The display name falls back from the nickname to the user name and then to the numeric
        // user id.
        if (null != user && !TextUtils.isEmpty(user.getNickName())) {
            feedReply.replyUser.setNickName(user.getNickName());
        } else if (null != user && !TextUtils.isEmpty(user.getUserName())) {
            feedReply.replyUser.setNickName(user.getUserName());
        } else {
            feedReply.replyUser.setNickName(String.valueOf(accountManager.getUserToken().userID));
        }
        feedReply.receiver = reply != null ? reply.replyUser : null;
        return feedReply;
    }

    @Override
    public void onLikeStateChanged(Feed feed, boolean isLike) {
        long newCount = 0;
        if (isLike) {
            newCount = feed.getLikeCount() != null ? feed.getLikeCount() + 1 : 1;
        } else {
            newCount = feed.getLikeCount() != null ? Math.max(feed.getLikeCount() - 1, 0) : 0;
        }
        feed.setLiked(isLike);
        feed.setLikeCount(newCount);
        this.feed = feed;
        refreshActionButtons();
        // Observers of the "user_feed_action_like" key get the changed feed.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    @Override
    public void onFeedRemoved(Feed feed) {
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
        feedReplyStore.deleteFeedRepliesByFeedId(feed.getId());
        _mActivity.finish();
        showSnack(getString(R.string.delete_success));
    }

    @Override
    public void showMoreReplies(List<FeedReply> feedReplyList) {
        pageIndex++;
        commentAdapter.appendReplies(feedReplyList);
        refreshFooter.setMore(feedReplyList.size() == 20);
        refreshLayout.finishLoadMore(200, true, feedReplyList.size() < 20);
    }

    @Override
    public void showReplyState(int type) {
        commentAdapter.showEmpty();
        refreshLayout.setEnableLoadMore(false);
        commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(0)));
    }

    @Override
    public void onReplySubmitted(FeedReply feedReply, String replyId) {
        // Deletes the draft this reply came from: the feed-id key for a top-level comment, or the
        // draft key set in the send handler for a reply to a comment.
        if (feedReply.toUserId == null) {
            feedReplyStore.deleteFeedReplyByKey(feedReply.feedId);
        } else {
            feedReplyStore.deleteFeedReplyByKey(feedReply.id);
        }
        // The server id replaces the draft key only after the draft has been deleted, because the
        // delete above needs the old value.
        feedReply.id = replyId;
        if (feedReplyList == null) {
            feedReplyList = new FeedReplyList();
        }
        if (feedReplyList.getReplyList() == null) {
            List<FeedReply> replyList = new ArrayList<>();
            replyList.add(feedReply);
            feedReplyList.setReplyList(replyList);
        } else {
            // New replies go to index 0, so the newest local reply is shown first.
            feedReplyList.getReplyList().add(0, feedReply);
        }
        // The count becomes 1 when it was null, or the old value plus one, for example 5 becomes
        // 6; the header and feed.replyCount both get it.
        long replyCount = 1;
        if (feedReplyList.getReplyCount() != null) {
            replyCount = feedReplyList.getReplyCount() + 1;
        }
        feedReplyList.setReplyCount(replyCount);
        commentAdapter.replaceReplies(feedReplyList.getReplyList());
        // Scrolls to the top so the inserted reply is visible.
        commentList.scrollToPosition(0);
        commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(replyCount)));
        feed.setReplyCount(replyCount);
        refreshActionButtons();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments() is read without a null check, so the fragment must be created with a
        // bundle holding "feed" and "can_delete".
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        feed = getArguments().getParcelable("feed");
        canDelete = getArguments().getBoolean("can_delete");
        accountManager = LoginManager2.getInstance();
        snsManager = MiDrive.getFromContext(_mActivity).getSnsManager();
        feedReplyStore = DataRepository.getInstance(_mActivity);
        // The observer is tied to this fragment's lifecycle and only logs the deleted feed's id.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                LogUtils.e(logTag(), " feed delete action " + (feed != null ? feed.getId() : " null"));
            }
        });
    }

    public void copyFeedLink(Feed feed) {
        // The link is the configured h5FeedPage base followed by "?feedId=" and the feed id.
        String shareLink = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        ClipboardManager clipboard = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the method returns without copying or showing anything.
        if (clipboard == null) return;
        ClipData clip = ClipData.newPlainText(null, shareLink);
        clipboard.setPrimaryClip(clip);
        showSnack(getString(R.string.feed_copy_link_clip));
    }

    private void shareFeed(Feed feed, int position) {
        // Positions 1 and 2 need isWXInstalled, 4 and 5 need isQQInstalled, and 3 needs
        // isWBInstalled; a missing app gives a snack and stops the share.
        if ((position == 1 || position == 2) && !snsManager.isWXInstalled(_mActivity)) {
            showSnack(getString(R.string.wx_share_not_install));
            return;
        }
        if ((position == 5 || position == 4) && !snsManager.isQQInstalled(_mActivity)) {
            showSnack(getString(R.string.qq_share_not_install));
            return;
        }
        if (position == 3 && !snsManager.isWBInstalled(_mActivity)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }
        // Sharing goes on only when the first media item has a preview as judged by
        // hasPreviewMedia.
        if (null != feed && null != feed.getMediaList() && hasPreviewMedia(feed.getMediaList())) {
            String shareLink = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
            String descString = getString(R.string.feed_share_des, getString(R.string.app_name));
            // File type 1 uses the video cover URL as the thumbnail, and any other type uses the
            // main URL.
            String cover = feed.getMediaList().get(0).getFileType() == 1 ? feed.getMediaList().get(0).getVideoCoverUrl() : feed.getMediaList().get(0).getMainUrl();
            ImageLoader2.loadUrlToBitmap(_mActivity, cover, 0, 0, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bm) {
                    // The bitmap loads asynchronously; if it comes back null, nothing is shared
                    // and no count changes.
                    if (bm != null) {
                        shareToPlatform(shareLink, descString, bm, position);
                    }
                }
            });
        }
    }

    /**
     * Hands the share to FeedUtils, tells the presenter, then raises the local share count and
     * posts the "user_feed_action_share" event.
     */
    private void shareToPlatform(String link, String idDes, Bitmap thumb, int position) {
        Feed.FeedUserInfo feedUserInfo = feed.getFeedUserInfo();
        String nickName = TextUtils.isEmpty(feedUserInfo.getNickName()) ? "" : feedUserInfo.getNickName();
        String contentText = !TextUtils.isEmpty(feed.getText()) ? feed.getText() : "";
        FeedUtils.shareFeed(snsManager, _mActivity, link, idDes, nickName, contentText, thumb, position);
        presenter.shareFeed(feed.getId());
        // A null share count becomes 1, and otherwise it grows by one, with a floor of 1.
        long shareCount = feed.getShareCount() != null ? Math.max(feed.getShareCount() + 1, 1) : 1;
        feed.setShareCount(shareCount);
        refreshActionButtons();
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
        AnalyticsEvents.sendShareEvent("2");
    }

    private void confirmDeleteFeed(Feed feed) {
        ActionDialog dialog = new ActionDialog(_mActivity);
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
                // The delete result comes back through onFeedRemoved, which closes the screen.
                presenter.deleteFeed(feed);
            }
        });
        dialog.show();
    }

    /**
     * The download runs through the activity's runWithPermissions with the write-external-storage
     * permission.
     */
    private void requestDownloadPermission(Feed feed) {
        ((BaseActivity) _mActivity).runWithPermissions(() -> downloadFeedMedia(feed), null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * initDownloader must run first, because every download path calls methods on downloader.
     */
    private void downloadFeedMedia(Feed feed) throws Exception {
        initDownloader();
        downloadFeedItem(new FeedItem(feed));
    }

    private void downloadMediaList(ArrayList<Feed.FeedMedia> mediaList) {
        // An open dialog is reused. A new dialog shuts down the downloader when dismissed, and
        // touching outside cannot cancel it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloader.shutdown();
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // After a 300 ms delay the photos download in order, starting at index 0.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadPhotosSequentially(mediaList, 0, true);
            }
        }, 300);
    }

    // Asks for confirmation before downloading over mobile data
    private void downloadWithCellularCheck(String url) {
        // A confirmation dialog appears only when warnOnCellular is set and a cellular link is
        // active. Cancel does nothing, and confirm starts the download.
        if (warnOnCellular) {
            if (WifiNetworkUtils.isCellularConnected()) {
                ActionDialog dialog = new ActionDialog(_mActivity);
                dialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
                dialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadWithProgress(url);
                    }
                });
                dialog.show();
            } else {
                downloadWithProgress(url);
            }
        } else {
            downloadWithProgress(url);
        }
    }

    private void downloadWithProgress(String url) {
        // Sets up the progress dialog the same way as downloadMediaList, with dismissal shutting
        // down the downloader.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new DownloadProgressDialog(_mActivity);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloader.shutdown();
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadSingleFile(url);
            }
        }, 300);
    }

    /**
     * Downloads one file with progress. On completion the file is saved to the album, and on
     * success or error the result is shown, then the dialog closes after 200 ms.
     */
    private void downloadSingleFile(String file) {
        downloader.download(file, "", new DownloadListener() {
            @Override
            public void onCancel() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onWait() {

            }


            @Override
            public void onProgress(long total, long current) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    // Progress updates only when both values are positive, which avoids dividing
                    // by a zero total.
                    if (total > 0 && current > 0) {
                        // Float division capped at 100: total 2048 and current 512 give 25.
                        int percent = (int) Math.min(100, current * 100F / total);
                        progressDialog.updateProgress(percent, _mActivity.getString(R.string.file_download_progress, String.valueOf(percent)));
                    }
                }
            }

            @Override
            public void onError() {
                if (null != progressDialog && progressDialog.isShowing()) {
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
            public void onComplete(File file) {
                // The save is added to the fragment's disposables, and its errors are ignored.
                addDisposable(MiDrive.getCurrent().saveToAlbumNotifying(file.getAbsolutePath(), false)
                        .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                if (null != progressDialog && progressDialog.isShowing()) {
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
        }, true);
    }

    private void downloadFeedItem(FeedItem feedItem) {
        // Returns without any message when the feed has no media or the first item's main URL is
        // empty.
        if (feedItem.feed.getMediaList().size() == 0 || TextUtils.isEmpty(feedItem.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (WifiNetworkUtils.hasInternetAccess()) {
            // Mode 1 downloads the first item's main URL without a cellular prompt, mode 5 does
            // the same with the prompt, and every other mode downloads the whole media list.
            if (feedItem.getDisplayMode() == 1) {
                warnOnCellular = false;
                downloadWithCellularCheck(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else if (feedItem.getDisplayMode() == 5) {
                warnOnCellular = true;
                downloadWithCellularCheck(feedItem.feed.getMediaList().get(0).getMainUrl());
            } else {
                //多张图
                warnOnCellular = false;
                downloadMediaList(feedItem.feed.getMediaList());
            }
        } else {
            showSnack(getString(R.string.common_hint_network_unavailable));
        }
    }

    /**
     * Downloads one photo at a time. Each completion callback starts the next index, and any
     * failure ends the chain with the failure result, so at most one download is in flight.
     */
    private void downloadPhotosSequentially(ArrayList<Feed.FeedMedia> mediaList, int index, boolean earlierSuccess) {
        if (!earlierSuccess) {
            if (null != progressDialog && progressDialog.isShowing()) {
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
        // Past the last index counts as success, and index is shown as the finished count, so
        // items skipped below still count toward it.
        if (index > mediaList.size() - 1) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.showResult(true, _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index), String.valueOf(mediaList.size())));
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
        // Items with an empty compressed URL are skipped without a download.
        if (TextUtils.isEmpty(mediaList.get(index).getCompressedUrl())) {
            downloadPhotosSequentially(mediaList, index + 1, true);
            return;
        }
        downloader.download(mediaList.get(index).getMainUrl(), "", new DownloadListener() {
            @Override
            public void onCancel() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onWait() {

            }


            @Override
            public void onProgress(long total, long current) {

            }

            @Override
            public void onError() {
                LogUtils.e(logTag(), "download multiple photo files err " + mediaList.get(index).getMainUrl());
                // Calls again at the same index with earlierSuccess false, which shows the failure
                // and stops.
                downloadPhotosSequentially(mediaList, index, false);
            }

            @Override
            public void onComplete(File file) {
                addDisposable(MiDrive.getCurrent().saveToAlbumNotifying(file.getAbsolutePath(), warnOnCellular)
                        .subscribe(Functions.emptyConsumer(), RxSchedulers.ignoreErrorConsumer));
                LogUtils.e(logTag(), "download multiple photo files complete " + mediaList.get(index).getMainUrl() + "  " + 100.0f * (index + 1) / mediaList.size());
                if (null != progressDialog && progressDialog.isShowing()) {
                    // Progress is the share of items done: with 4 photos, finishing index 1 shows
                    // 50 and "2" of "4".
                    progressDialog.updateProgress((int) (100.0f * (index + 1) / mediaList.size()), _mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index + 1), String.valueOf(mediaList.size())));
                }
                downloadPhotosSequentially(mediaList, index + 1, true);
            }
        }, true);
    }

    /**
     * Only the first item matters. The result is true for file type 1 with a video cover URL or
     * file type 2 with a compressed URL. An empty list gives false, and the list itself must not
     * be null.
     */
    public boolean hasPreviewMedia(List<Feed.FeedMedia> mediaList) {
        if (mediaList.size() < 1) {
            return false;
        }
        if (null == mediaList.get(0) || null == mediaList.get(0).getFileType()) {
            return false;
        }
        int fileType = mediaList.get(0).getFileType();
        if (fileType == 1 && !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl())) {
            return true;
        } else return fileType == 2 && !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl());
    }

    private void initDownloader() {
        // Created once and reused, so every download path shares this instance and the dialog's
        // shutdown call.
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
    }

    static String logTag() {
        return TAG;
    }

    @Override
    public boolean onBackPressedSupport() {
        _mActivity.finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
