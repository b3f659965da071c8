/*
 * Shows the feed list for one board that is passed in through the fragment arguments. lazyInit or
 * loadFeeds ask TopicChildPresenter for the first 20 feeds. A non-empty reply replaces the list
 * and is cached as JSON under "1-" plus the board id. An empty or failed reply falls back to that
 * cache through loadLocalFeeds. Scrolling to the bottom asks for the next page, using selectedUrl
 * (the id of the last shown feed) as the cursor. Like events from LiveDataBus update counts in
 * rows that are already shown.
 */
package com.mibetro.midrive.app.community.topic.child;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import refresh.RefreshLayout;
import refresh.OnLoadMoreListener;

import java.lang.reflect.Type;
import java.util.List;

public class TopicChildFragment extends BaseFeedFragment<TopicChildView, TopicChildPresenter> implements TopicChildView {

    /**
     * Arguments key under which newInstance stores the board and onCreate reads it back.
     */
    public static final String BOARD_ARG = "board";

    private static final String TAG = TopicChildFragment.class.getSimpleName();
    private View contentView;
    private FeedBoard board;

    private MainRefreshFooter refreshFooter;

    /**
     * The board travels as a Parcelable in the arguments bundle, so the platform can rebuild the
     * fragment with the same board; onCreate reads it into the board field.
     */
    public static TopicChildFragment newInstance(FeedBoard board) {
        Bundle args = new Bundle();
        TopicChildFragment fragment = new TopicChildFragment();
        args.putParcelable(BOARD_ARG, board);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared once any result arrives or when the fragment is restored from saved state; within
     * this class it is read only by the log line in lazyInit.
     */
    public boolean firstRefresh = true;

    @Override
    protected TopicChildPresenter createPresenter() {
        return new TopicChildPresenter();
    }

    @Override
    protected TopicChildView createMvpView() {
        // The fragment is its own MVP view, so presenter callbacks such as showFeedStream land on
        // this instance.
        return this;
    }

    @Override
    protected FeedAdapter createAdapter() {
        // Plain feed rows, as on the news page.
        return new FeedAdapter(_mActivity, feedItems, screenWidth, screenHeight, this);
    }

    @Override
    public void finishRefresh() {
        // Ends a load-more attempt with false for both flags, unlike appendFeeds, which passes
        // true and sets the no-more flag from the page size.
        refreshLayout.finishLoadMore(100, false, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means this is a re-creation, so the first-refresh state is dropped.
        if (savedInstanceState != null) {
            firstRefresh = false;
            LogUtils.e(TAG, "onCreate save " + savedInstanceState.toString());
        }
        board = getArguments() != null ? getArguments().getParcelable(BOARD_ARG) : null;
        userManager = LoginManager2.getInstance();
        // Observing with this fragment as the lifecycle owner ties the subscription to its
        // lifecycle, so no manual removal is needed; each like event goes to updateFeedCounts.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this,
                new Observer<Feed>() {
                    @Override
                    public void onChanged(Feed feed) {
                        LogUtils.e("topic child feed ", " feed like action " + (feed != null ? feed.getId() : " null") + "   " + feedPosition + " " + TopicChildFragment.this);
                        updateFeedCounts(feed);
                    }
                });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The caller's flag goes to the presenter as needShowToast, so only these refreshes can show
     * the refresh toast.
     */
    public void loadFeeds(boolean isFirstRefresh) {
        resetListState();
        presenter.refreshFeeds(null, 1, board, 20, isFirstRefresh);
    }

    public void resetListState() {
        refreshLayout.resetNoMoreData();
        refreshLayout.finishRefresh();
        // canScrollVertically(-1) is true when the list is not at its top; only then is it
        // scrolled back before the new page replaces it.
        boolean canScrollVertically = recyclerView.canScrollVertically(-1);
        if (canScrollVertically) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showFeedStream(List<Feed> feeds, boolean needShowToast) {
        firstRefresh = false;
        LogUtils.e(TAG, " showFeedStream   ");
        refreshLayout.finishRefresh();
        if (feeds.isEmpty()) {
            return;
        }
        // The toast only compares against an old list: it receives true when the newest feed id is
        // the same as before.
        if (!feedItems.isEmpty() && feedItems.size() >= 1&&needShowToast) {
            showRefreshToast(feedItems.get(0).feed.getId().equals(feeds.get(0).getId()));
        }
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        // The last feed's id becomes the paging cursor that setupViews passes to loadMoreFeeds.
        selectedUrl = feeds.get(feeds.size() - 1).getId();
        adapter.notifyDataSetChanged();

        // This key must match the one built in loadLocalFeeds, or the cached page is never found.
        String key = "1-" + board.id;
        LogUtils.e(TAG, " save topic child  feeds  start");
        DBFeeds dbFeeds = new DBFeeds(key);
        String json = new Gson().toJson(feeds);
        dbFeeds.setContent(json);
        saveFeeds(dbFeeds);
        LogUtils.e(TAG, " save topic child  feeds end " + dbFeeds.getContent().length());

    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        int feedSize = feeds.size();
        // An empty page marks the end of the stream in both the footer and the layout.
        if (feedSize == 0) {
            refreshFooter.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
        } else {
            for (Feed feed : feeds) {
                feedItems.add(new FeedItem(feed));
            }
            selectedUrl = feeds.get(feeds.size() - 1).getId();
            // A full page of 20 means more may follow; for example, 12 new feeds mark the end.
            refreshFooter.setMore(feeds.size()>=20);
            refreshLayout.finishLoadMore(100, true, feeds.size()<20);
            // Only the new tail is announced: with 20 rows before and 12 added, rows 20 to 31 are
            // inserted.
            adapter.notifyItemRangeInserted(feedItems.size() - feeds.size(), feeds.size());
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        LogUtils.e(TAG, " lazyInit  isFirstRefresh " + firstRefresh);
        resetListState();
        // Passes false for needShowToast, so the first automatic load shows no refresh toast.
        presenter.refreshFeeds(null, 1, board, 20, false);
    }

    @Override
    public void loadLocalFeeds(FeedBoard board, boolean needShowToast) {
        firstRefresh = false;
        // A list that already has items is kept, so the cache never overwrites live data.
        if (feedItems.size() > 0) {
            return;
        }
        // the cache key is built from this fragment's own board, not the callback argument
        String key = "1-" + this.board.id;
        LogUtils.e(TAG, " get topic child local feeds  start ");
        DBFeeds dbFeeds = queryFeeds(key);
        if (dbFeeds != null) {
            // A TypeToken keeps the List<Feed> generic type for Gson, which would otherwise not
            // know the element type.
            Type type = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> tempList = new Gson().fromJson(dbFeeds.getContent(), type);
            feedItems.clear();
            for (Feed feed : tempList) {
                feedItems.add(new FeedItem(feed));
            }
            selectedUrl = feedItems.get(feedItems.size() - 1).feed.getId();

            // Uses the same 20-item page size as appendFeeds to decide whether load-more stays
            // open.
            refreshLayout.setNoMoreData(feedItems.size() < 20);
            adapter.notifyDataSetChanged();
        }
        LogUtils.e(TAG, " get topic child local feeds end " + (dbFeeds != null ? dbFeeds.getContent().length() : 0));
    }

    @Override
    public boolean canDeleteFeeds() {
        return false;
    }

    @Override
    public void setupViews() {
        // Pull-to-refresh is off and only bottom load-more is on; fresh lists come from lazyInit
        // or loadFeeds.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshFooter = new MainRefreshFooter(_mActivity);
        refreshFooter.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for 20 items, the page size that appendFeeds checks to detect the end.
                presenter.loadMoreFeeds(1, board, selectedUrl, null, 20);
            }
        });
    }
}
