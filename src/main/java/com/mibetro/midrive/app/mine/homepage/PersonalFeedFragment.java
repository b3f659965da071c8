/*
 * Shows one user's feed list, built from a type code and an owner id passed in the fragment
 * arguments, and keeps that list in step with feed actions made elsewhere. In lazyInit it sets up
 * the adapter's delete and empty-state actions and asks PersonalHomePresenter for a first page of
 * 20. The presenter answers through showFeeds, appendFeeds or showEmptyView, and each load-more
 * request uses the id of the last loaded feed as its cursor. Delete, like, share and view events
 * arrive on LiveDataBus channels; they edit feedItems in place and then tell the adapter which
 * rows changed.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import app.constants.AnalyticsEvents;

import java.util.List;

public class PersonalFeedFragment extends BaseFeedFragment<PersonalHomeView, PersonalHomePresenter> implements PersonalHomeView {

    private static final String TAG = PersonalFeedFragment.class.getSimpleName();

    private static final String TYPE_KEY = "type";
    private static final String OWNER_ID_KEY = "ownerId";

    /**
     * Type code read from the arguments. Type 1 enables deletion and the delete button. Type 2 on
     * the logged-in user's own list makes a like event remove the row. The type also picks the
     * analytics codes.
     */
    private int feedType;
    private long ownerId;

    /**
     * True only when a token with a user id exists and that id equals ownerId; the boxed id is
     * compared only after the null check.
     */
    private boolean isCurrentUser(long ownerId) {
        UserToken token = LoginManager2.getInstance().getUserToken();
        return token != null && token.getUserID()!= null && token.getUserID() == ownerId;
    }

    /**
     * Create the fragment through this method, because onCreate reads both values back from the
     * arguments Bundle.
     */
    public static PersonalFeedFragment newInstance(int type, long ownerId) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        args.putLong(OWNER_ID_KEY, ownerId);
        PersonalFeedFragment fragment = new PersonalFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedType = getArguments().getInt(TYPE_KEY);
        ownerId = getArguments().getLong(OWNER_ID_KEY);
        // The observers are bound to this fragment's lifecycle, so LiveData stops delivering to
        // them once the fragment is destroyed.
        observeFeedActions();
    }

    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                // A negative index means the feed is not in this list, and then nothing changes.
                int position = indexOfFeed(feed);
                LogUtils.e(TAG, "feed delete action " + feed.getId() + " " + position);
                if (canDeleteFeeds()
                        & feedType == 1 && position >= 0) {
                    feedItems.remove(position);
                    // When the last row goes, the adapter switches to its empty view instead of
                    // animating a removal.
                    if (feedItems.size() == 0) {
                        ((PersonalFeedAdapter) adapter).showEmpty();
                    } else {
                        adapter.notifyItemRangeRemoved(position, 1);
                    }
                    // After a delete, the host activity is told to select its works tab, but only
                    // when it is a PersonalHomePageActivity.
                    if (null!=_mActivity && _mActivity instanceof PersonalHomePageActivity) {
                        ((PersonalHomePageActivity)_mActivity).selectWorksTab();
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                int position = indexOfFeed(feed);
                LogUtils.e(TAG, "like action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedItem item = feedItems.get(position);
                    // In the current user's own liked list the feed leaves the list instead of being updated
                    if (feedType == 2 && isCurrentUser(ownerId)) {
                        feedItems.remove(item);
                        if (feedItems.size() == 0) {
                            ((PersonalFeedAdapter) adapter).showEmpty();
                        } else {
                            adapter.notifyItemRangeRemoved(position, 1);
                        }
                        // Removing a liked row also asks the host activity to refresh its page.
                        if (null!=_mActivity && _mActivity instanceof PersonalHomePageActivity) {
                            ((PersonalHomePageActivity)_mActivity).onPageRefresh();
                        }
                    } else {
                        // In every other case the row keeps its place and takes the posted Feed
                        // object, so its like state and count come from the event.
                        item.feed = feed;
                        adapter.notifyItemRangeChanged(position, 1);
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                int position = indexOfFeed(feed);
                LogUtils.e(TAG, "feed share action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedItem item = feedItems.get(position);
                    // Only a non-null share count is copied onto the stored feed; the rest of the
                    // stored object stays as it was.
                    if (feed.getShareCount() != null) {
                        item.feed.setShareCount(feed.getShareCount());
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        });

        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                if (feed == null) {
                    return;
                }
                int position = indexOfFeed(feed);
                LogUtils.e(TAG, "personal feed view action " + feed.getId() + " " + position);
                if (position >= 0) {
                    FeedItem item = feedItems.get(position);
                    // As with shares, only a non-null view count is copied before the row is
                    // redrawn.
                    if (feed.getViewCount() != null) {
                        item.feed.setViewCount(feed.getViewCount());
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public boolean canDeleteFeeds() {
        // The delete observer also checks this, so rows are removed on delete events only in type
        // 1 lists.
        return feedType == 1;
    }

    @Override
    public void finishLoadMore() {
        // Called after every next-page request. It passes two false flags, where appendFeeds
        // passes true and a page-size test.
        refreshLayout.finishLoadMore(100, false, false);
    }

    @Override
    public void onPlayClickFinished() {
        // The event code depends only on whether the type is 1.
        AnalyticsEvents.sendPlayEvent(feedType == 1 ? "2" : "3");
    }

    @Override
    public void onShareStart() {
        AnalyticsEvents.sendShareEvent(feedType == 1 ? "3" : "4");
    }

    @Override
    protected FeedAdapter createAdapter() {
        // Item clicks do the same as onLikeClick: they store the position, then ask the presenter
        // to send the like action for that feed.
        return new PersonalFeedAdapter(_mActivity, this, new ItemClickListener() {
            @Override
            public void onItemClick(View v, Feed feed, int position) {
                feedPosition = position;
                presenter.likeFeed(feed, position);
            }
        }, feedItems, screenWidth, screenHeight);
    }

    @Override
    protected PersonalHomePresenter createPresenter() {
        return new PersonalHomePresenter();
    }

    @Override
    protected PersonalHomeView createMvpView() {
        return this;
    }

    @Override
    public void cancelLike(Feed feed, boolean liking, int position) {
        // The count drops by one but never below zero, and a null count becomes 0: 5 becomes 4,
        // and 0 stays 0.
        long likeCount = feed.getLikeCount() != null ? Math.max(feed.getLikeCount() - 1, 0) : 0;
        feed.setLiked(false);
        feed.setLikeCount(likeCount);
        // Posting on the like channel lets the observer in observeFeedActions update or remove the
        // row. Any other observer of that channel sees the same change. postValue delivers it
        // later on the main thread.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(feed);
    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        LogUtils.e(TAG, "personal showFeedStream  ");
        // Replaces the whole list. The presenter calls this only with a non-empty list, which the
        // last-element reads below need.
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        // The last feed's id becomes the cursor for loadNextPage, and its stream id is kept in
        // selectedTitle.
        selectedUrl = feeds.get(feeds.size() - 1).getId();
        selectedTitle = feeds.get(feeds.size() - 1).getStreamId();
        // A full page of 20 leaves load-more on, while 13 items turn it off.
        refreshLayout.setEnableLoadMore(feeds.size() >= 20);
        ((PersonalFeedAdapter) adapter).hideEmpty();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void lazyInit() {
        // Delete buttons and the empty-state action are enabled only when the type is 1 and the
        // owner is the logged-in user.
        super.lazyInit();
        ((PersonalFeedAdapter) adapter).setDeleteVisible(feedType == 1 && isCurrentUser(ownerId));
        ((PersonalFeedAdapter) adapter).setEmptyAction(feedType == 1 && isCurrentUser(ownerId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the local gallery in pick mode with a limit of 9 photos, after the host
                // activity has asked for storage write permission. Nothing happens unless that
                // activity is a PersonalHomePageActivity.
                Bundle mpage = new Bundle();
                mpage.putBoolean("pick", true);
                mpage.putInt("pickPhotoLimit", 9);
                if (_mActivity instanceof PersonalHomePageActivity) {
                    ((PersonalHomePageActivity) _mActivity).requestPermissions(() -> openLocalGallery(mpage), null,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            private void openLocalGallery(Bundle mpage) throws Exception {
                RouteNavigator.navigateToForResult("/app_second/localgallery", _mActivity, mpage, LocalGalleryActivity.REQUEST_PICTURES);
            }
        });
        // The first page has no cursor and asks for 20 feeds, the same size the load-more checks
        // compare against.
        presenter.loadFirstPage(ownerId, feedType, null, 20);
    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        selectedUrl = feeds.get(feeds.size() - 1).getId();
        selectedTitle = feeds.get(feeds.size() - 1).getStreamId();
        // The last flag is true when fewer than 20 feeds came back, which marks the end of the
        // list.
        refreshLayout.finishLoadMore(100, true, feeds.size() < 20);
        // Inserted rows start where the old list ended: 20 items plus 7 gives a size of 27, a
        // start of 20 and a count of 7.
        adapter.notifyItemRangeInserted(feedItems.size() - feeds.size(), feeds.size());
    }

    @Override
    public void showEmptyView() {
        ((PersonalFeedAdapter) adapter).showEmpty();
    }

    @Override
    public void showActionError(Feed feed, int position, @StringRes Integer errResId) {
        showSnack(errResId);
    }

    /**
     * Same action as the adapter's item click: stores the position and asks the presenter to send
     * the like action.
     */
    public void onLikeClick(View v, Feed feed, int position) {
        feedPosition = position;
        presenter.likeFeed(feed, position);
    }

    /**
     * Callback handed to PersonalFeedAdapter for item clicks, carrying the clicked view, the feed
     * and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View v, Feed feed, int position);
    }

    @Override
    public void setupViews() {
        // Pull-to-refresh is off. Only the footer loads more, automatically, passing selectedUrl
        // as the cursor with a page size of 20.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(false);
        MainRefreshFooter refreshFooter = new MainRefreshFooter(_mActivity);
        refreshFooter.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setOnLoadMoreListener(new refresh.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull refresh.RefreshLayout refreshlayout) {
                presenter.loadNextPage(ownerId, feedType, selectedUrl, 20);
            }
        });
    }
}
