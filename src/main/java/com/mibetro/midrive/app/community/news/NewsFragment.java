/*
 * Shows a pull-to-refresh list of news feeds for one board, fetched in pages of 20 through
 * NewsPresenter and drawn by a FeedAdapter that shares the feedItems list. A refresh can come from
 * a pull, from lazyInit, from onVisible when needsRefresh is set, or from a community_reselected
 * bus message while resumed. It replaces the list and stores it as JSON under a board key. A
 * failed or empty refresh falls back to that stored copy, but only when the list is empty.
 * Load-more continues from the last feed's ids in selectedUrl and selectedTitle, and bus messages
 * patch counters of matching rows in place.
 */
package com.mibetro.midrive.app.community.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import app.constants.AnalyticsEvents;
import refresh.RefreshLayout;
import constant.RefreshState;
import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFeedFragment<NewsView, NewsPresenter> implements NewsView {
    private final static String TAG10 = NewsFragment.class.getSimpleName();
    private static final String ARG_BOARD = "board";
    /**
     * Created in onCreate and used both for presenter requests and for the cache key "2-" + id.
     */
    private FeedBoard feedBoard;
    /**
     * Kept as a field so the load callbacks can switch its "more data" state after each page.
     */
    private MainRefreshFooter footer;
    /**
     * Set by lazyInit so the first automatic refresh shows no toast; showNewestFeeds reads it once
     * and clears it.
     */
    private boolean autoRefresh;

    /**
     * Registers three LiveDataBus observers with the fragment as lifecycle owner, so they stop
     * with it. Each finds the row by indexOfFeed, copies only the counter the message carries, and
     * redraws that single row. A null message, an unknown feed (negative index) or a null counter
     * leaves the list untouched.
     */
    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null) {
                    return;
                }
                int index = indexOfFeed(feed);
                LogUtils.e(TAG10, " feed like action " + feed.getId() + " " + index);
                if (index >= 0) {
                    FeedItem feedItem = feedItems.get(index);
                    // The like count is copied only together with a non-null liked flag, so a
                    // message without the flag changes neither value.
                    if (feed.getLiked() != null) {
                        feedItem.feed.setLiked(feed.getLiked());
                        feedItem.feed.setLikeCount(feed.getLikeCount());
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null) {
                    return;
                }
                int index = indexOfFeed(feed);
                LogUtils.e(TAG10, " feed share action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem feedItem = feedItems.get(index);
                    if (feed.getShareCount() != null) {
                        feedItem.feed.setShareCount(feed.getShareCount());
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null) {
                    return;
                }
                int index = indexOfFeed(feed);
                LogUtils.e(TAG10, "feed view action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem feedItem = feedItems.get(index);
                    if (feed.getViewCount() != null) {
                        feedItem.feed.setViewCount(feed.getViewCount());
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }

    /**
     * The arguments bundle is left empty; the board is set up in onCreate rather than read from
     * arguments.
     */
    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts at most one request at a time: it returns while the layout is refreshing or loading.
     * The refresh it triggers reaches the presenter through the OnRefreshListener registered in
     * setupViews.
     */
    private void startRefresh() {
        if (refreshLayout.getState() == RefreshState.Refreshing ||
                refreshLayout.getState() == RefreshState.Loading) {
            return;
        }
        // Clears an earlier "no more data" state so load-more works again after the list is
        // replaced.
        refreshLayout.resetNoMoreData();
        refreshLayout.finishRefresh();
        //更新之前，列表回到初始位置
        if (recyclerView.canScrollVertically(-1)) {
            recyclerView.scrollToPosition(0);
        }
        //触发自动刷新
        refreshLayout.autoRefresh(100, 500, 1, false);
    }

    /**
     * Acts only on the "community_reselected" message and only while the fragment is resumed;
     * otherwise the message is ignored.
     */
    private void onLoginIn(String s) {
        LogUtils.e(TAG10, " LiveDataBus  COMMUNITY_RESELECTED " + isVisible());
        if (s.equals("community_reselected")) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                startRefresh();
                return;
            }
        }
    }

    @Override
    protected NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    protected NewsView createMvpView() {
        return this;
    }

    @Override
    public boolean canDeleteFeeds() {
        return false;
    }

    @Override
    public void onPlayClickFinished() {
        AnalyticsEvents.sendPlayEvent("1");
    }

    @Override
    public void onShareStart() {
        AnalyticsEvents.sendShareEvent("1");
    }


    @Override
    public void finishLoadMore() {
        // Called when a load-more request fails or returns no body; the footer stops offering
        // more, and the layout closes its loading state with a failure result.
        footer.setMore(false);
        refreshLayout.finishLoadMore(false);
    }

    @Override
    public void showNewestFeeds(List<Feed> feeds) {
        if (feedItems.size() > 0 && feeds.get(0).getId().equals(feedItems.get(0).feed.getId())) {
            refreshLayout.finishRefresh(true);
            if (!autoRefresh) {
                showRefreshToast(true);
            }
        } else {
            if (!autoRefresh) {
                showRefreshToast(false);
            }
        }
        autoRefresh = false;
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        // The last feed's id and stream id become the cursor that setupViews passes to
        // loadMoreFeeds.
        selectedUrl = feeds.get(feeds.size() - 1).getId();
        selectedTitle = feeds.get(feeds.size() - 1).getStreamId();

        refreshLayout.finishRefresh(100, true, feeds.size() < 20);
        if (feeds.size() < 20) {
            footer.setMore(false);
        } else {
            footer.setMore(true);
        }
        footer.onFinish(refreshLayout, true);

        adapter.notifyDataSetChanged();

        LogUtils.e(TAG10, " save newest feeds  start");
        // The key prefix 2 matches the stream type used for every request in setupViews;
        // loadCachedFeeds reads the same key.
        DBFeeds oldFeeds = new DBFeeds("2-" + feedBoard.id);
        oldFeeds.setContent(new Gson().toJson(feeds));
        saveFeeds(oldFeeds);
        LogUtils.e(TAG10, " save newest feeds end " + (TextUtils.isEmpty(oldFeeds.getContent()) ? "0" : oldFeeds.getContent().length()));
    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        if (feeds.size() == 0) {
            footer.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
            return;
        }
        for (Feed f : feeds) {
            this.feedItems.add(new FeedItem(f));
        }
        selectedUrl = feeds.get(feeds.size() - 1).getId();
        selectedTitle = feeds.get(feeds.size() - 1).getStreamId();
        footer.setMore(feeds.size() >= 20);
        refreshLayout.finishLoadMore(100, true, feeds.size() < 20);

        adapter.notifyItemRangeInserted(feedItems.size() - feeds.size(), feeds.size());
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        LogUtils.e(TAG10, feedBoard + "  onLazyInitView ");
        // autoRefresh is set after the request starts, which is early enough because the flag is
        // read only when the response arrives in showNewestFeeds.
        startRefresh();
        autoRefresh = true;
    }

    @Override
    public void loadCachedFeeds(FeedBoard feedBoard, boolean isError) {
        refreshLayout.finishRefresh(false);
        if (feedItems.size() > 0) {
            return;
        }
        LogUtils.e(TAG10, " get newest local feeds  start ");
        DBFeeds oldFeeds = queryFeeds("2-" + this.feedBoard.id);
        if (oldFeeds != null) {
            Type listType = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> fs = new Gson().fromJson(oldFeeds.getContent(), listType);

            final List<FeedItem> feedItemList = new ArrayList<>();
            for (Feed feed : fs) {
                feedItemList.add(new FeedItem(feed));
            }

            feedItems.clear();
            feedItems.addAll(feedItemList);

            selectedUrl = feedItems.get(feedItems.size() - 1).feed.getId();
            selectedTitle = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            adapter.notifyDataSetChanged();
        }
        LogUtils.e(TAG10, " get newest local feeds end " + ((oldFeeds == null || TextUtils.isEmpty(oldFeeds.getContent())) ? "0" : oldFeeds.getContent().length()));
    }

    @Override
    public void setupViews() {
        MainRefreshHeader header = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(header);
        footer = new MainRefreshFooter(_mActivity);
        footer.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                presenter.loadNewestFeeds(null, 2, feedBoard, 20);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                presenter.loadMoreFeeds(2, feedBoard, selectedUrl, selectedTitle, 20);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected FeedAdapter createAdapter() {
        // The adapter gets the same feedItems list, so each change above must be followed by a
        // notify call for it to appear.
        return new FeedAdapter(_mActivity, feedItems, screenWidth, screenHeight, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus observers are registered here, in onCreate, with this fragment as owner, so they
        // are added once per fragment instance.
        feedBoard = new FeedBoard("", 1);
        LiveDataBus.getInstance().with("community_reselected", String.class)
                .observe(this, s -> {
                    onLoginIn(s);
                });
        observeFeedActions();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.d(TAG10, feedBoard + " onInvisible");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.d(TAG10, feedBoard + " onVisible");
        // needsRefresh is cleared after starting, so one request to refresh leads to exactly one
        // reload on the next visible state.
        if (needsRefresh) {
            startRefresh();
            needsRefresh = false;
        }
    }
}
