/*
 * Shows the hot-topic feed list with banners above it, driven by a pull-to-refresh layout and a
 * presenter. Pulling or auto-refreshing asks the presenter for a first page of 20. That page comes
 * back through showFeeds, or through showCachedFeeds when the request fails or returns nothing.
 * Loading more sends the last feed's id and stream id as a cursor and comes back through
 * appendFeeds or onLoadMoreEnd. The first page and the banners are saved in the feed database so
 * they can be shown before, or without, the network. Like, share and view events posted on the
 * LiveDataBus update matching rows in place, with each feed at adapter position index plus one.
 */
package com.mibetro.midrive.app.community.nominate;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import app.constants.AnalyticsEvents;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import refresh.RefreshLayout;
import constant.RefreshState;
import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotTopicFragment extends BaseFeedFragment<NominateView, NominatePresenter> implements NominateView {
    private static final String TAG = HotTopicFragment.class.getSimpleName();

    private MainRefreshHeader headerView;
    private MainRefreshFooter footerView;

    /**
     * Banners handed to the adapter; after splitBanners it no longer holds the location 1 and 2
     * entries, which live in topBanner and secondBanner instead.
     */
    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner topBanner;
    private DBBanner secondBanner;

    private boolean lazyInitDone;

    // Moves the banners for location 1 and 2 out of the list into their own fields
    private void splitBanners() {
        // Cleared first so a list without a location 1 or 2 banner does not keep the previous one;
        // if two banners share a location, the later one wins and both are removed.
        topBanner = null;
        secondBanner = null;
        // An explicit iterator is used so entries can be removed while looping without a
        // ConcurrentModificationException.
        for (Iterator<DBBanner> iterator = banners.iterator(); iterator.hasNext(); ) {
            DBBanner banner = iterator.next();
            // The null check comes first because comparing a null location with 1 would unbox it
            // and throw.
            if (banner.getLocation() != null && banner.getLocation() == 1) {
                topBanner = banner;
                iterator.remove();
                continue;
            }
            if (banner.getLocation() != null && banner.getLocation() == 2) {
                iterator.remove();
                secondBanner = banner;
                continue;
            }
        }
    }


    /**
     * Each of the three observers looks the posted feed up with indexOfFeed, copies only the value
     * it carries onto the shown item, and redraws that row; a feed not in the list (index below
     * zero) or a missing value is ignored.
     */
    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null) {
                    return;
                }

                int index = indexOfFeed(feed);
                LogUtils.e(TAG, " feed like action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem feedItem = feedItems.get(index);
                    if (feed.getLiked() != null) {
                        // The like count is copied together with the liked flag, but only when the
                        // flag is present.
                        feedItem.feed.setLiked(feed.getLiked());
                        feedItem.feed.setLikeCount(feed.getLikeCount());
                        // Adapter position is one past the list index because the banner row sits
                        // at position 0; e.g. the feed at index 4 is redrawn at position 5.
                        adapter.notifyItemChanged(index + 1);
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
                LogUtils.e(TAG, " feed share action " + feed.getId());
                if (index >= 0) {
                    FeedItem feedItem = feedItems.get(index);
                    if (feed.getShareCount() !=null) {
                        feedItem.feed.setShareCount(feed.getShareCount());
                        adapter.notifyItemChanged(index + 1);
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
                LogUtils.e(TAG, " feed view action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem feedItem = feedItems.get(index);
                    if (feed.getViewCount() != null) {
                        feedItem.feed.setViewCount(feed.getViewCount());
                        adapter.notifyItemChanged(index + 1);
                    }
                }
            }
        });
    }

    public static HotTopicFragment newInstance() {
        Bundle args = new Bundle();
        HotTopicFragment fragment = new HotTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restarts the list from the top; skipped while a refresh or load-more is already running so
     * the two requests do not overlap.
     */
    private void refreshFeeds() {
        if (refreshLayout.getState() == RefreshState.Refreshing || refreshLayout.getState() == RefreshState.Loading) {
            return;
        }
        // Clears the no-more-data flag left by a short page so loading more works again after the
        // new first page.
        refreshLayout.resetNoMoreData();
        refreshLayout.finishRefresh();
        recyclerView.scrollToPosition(0);
        // Starts the header refresh; the refresh listener from setupViews then requests the first
        // page.
        refreshLayout.autoRefresh();
    }

    private void onLoginIn(String in) {

        LogUtils.e(TAG, " LiveDataBus  COMMUNITY_RESELECTED " + isVisible());
        // Acts only on the reselect message and only while this fragment is resumed, so a paused
        // tab does not refresh.
        if (in.equals("community_reselected") && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            refreshFeeds();
        }
    }

    @Override
    public void showFeeds(List<Feed> feeds) {
        LogUtils.e(TAG, "command showFeedStream   start" + feeds.size());

        // Replaces rather than appends, since this path delivers a new first page.
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new FeedItem(feed));
        }
        adapter.notifyDataSetChanged();
        // A page shorter than the limit of 20 marks the end; e.g. 12 feeds finish the refresh with
        // no more data, and the footer is set to match.
        refreshLayout.finishRefresh(100, true, feeds.size() < 20);

        footerView.setMore(feeds.size() >= 20);
        footerView.onFinish(refreshLayout, true);
        // The last feed's id and stream id become the cursor that onLoadMore passes to fetchFeeds;
        // the presenter calls this only with a non-empty list.
        selectedUrl = (feeds.get(feeds.size() - 1).getId());
        selectedTitle = (feeds.get(feeds.size() - 1).getStreamId());
        //保存第一页数据
        LogUtils.e(TAG, " save hot  feeds  start");
        // Stored under the same key that showCachedFeeds reads back.
        DBFeeds dbFeeds = new DBFeeds("3-1");
        dbFeeds.setContent(new Gson().toJson(feeds));
        feedDbManager.saveFeeds(dbFeeds);


    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        // The footer and load state are settled before the size check, so an empty page still ends
        // the load and marks no more data, because 0 is below 20.
        footerView.setMore(feeds.size() >= 20);
        refreshLayout.finishLoadMore(100, true, feeds.size() < 20);

        if (feeds.size() > 0) {
            for (Feed feed : feeds) {
                feedItems.add(new FeedItem(feed));
            }
            // The cursor moves to the last appended feed for the next page.
            selectedUrl = (feeds.get(feeds.size() - 1).getId());
            selectedTitle = (feedItems.get(feedItems.size() - 1).feed.getStreamId());
            // The new rows start one past the old size, after the banner row; e.g. 20 existing
            // plus 20 appended inserts 20 rows at position 21.
            adapter.notifyItemRangeInserted(feedItems.size() - feeds.size() + 1, feeds.size());
        }
    }

    @Override
    public void loadBanners() {
        // Cached banners of type 2, the type the presenter stamps on fetched banners before they
        // are saved.
        List<DBBanner> dbBanners = feedDbManager.getBanners(2);
        if (dbBanners.size() == 0) {
            // With nothing cached, a single DBBanner built from 1 is shown and splitBanners is not
            // run, so the top and second banner fields keep their current values.
            DBBanner dbBanner = new DBBanner((long) 1);
            banners.add(dbBanner);
        } else {
            banners.addAll(dbBanners);
            splitBanners();
        }
        ((NominateFeedAdapter) adapter).setBanners(banners, topBanner, secondBanner);
    }

    @Override
    public void showBanners(List<DBBanner> banners) {
        // Saved before splitBanners, which removes the location 1 and 2 entries from this same
        // list, so the cache keeps the full set for loadBanners to split again.
        feedDbManager.saveBanners(banners);

        this.banners = banners;
        splitBanners();
        ((NominateFeedAdapter) adapter).setBanners(this.banners, topBanner, secondBanner);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        lazyInitDone = true;
        // Order matters: cached banners go up at once, then the refresh fetches the first page and
        // the banner request replaces the cached banners when it succeeds.
        loadBanners();

        refreshLayout.autoRefresh();
        presenter.fetchBanners();

        LogUtils.e(TAG, " hot topic fragment lazyInits " + this);
    }

    @Override
    public void setupViews() {
        headerView = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(headerView);

        footerView = new MainRefreshFooter(_mActivity);
        footerView.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(footerView);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setHeaderTriggerRate(0.7f);
        refreshLayout.setHeaderMaxDragRate(1.5f);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                Fragment tParentFragment = getParentFragment();

                // The parent screen is told a refresh began only when it is a CommunityFragment.
                if (tParentFragment instanceof CommunityFragment) {
                    ((CommunityFragment) tParentFragment).onRefreshStart();
                }

                // Starts from no cursor: the first argument is null and the presenter sends null
                // for the other cursor field too; the limit of 20 matches the page-size checks in
                // showFeeds and appendFeeds.
                presenter.fetchFirstPage(null, 3, 1, 20);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Continues from the cursor left by showFeeds, appendFeeds or showCachedFeeds.
                presenter.fetchFeeds(3, 1, selectedUrl, selectedTitle, 20);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate with the fragment as lifecycle owner, so each observer is set up
        // once per fragment instance rather than each time the view is rebuilt.
        LiveDataBus.getInstance().with("community_reselected", String.class).observe(
                this,
                in -> onLoginIn(in)
        );

        observeFeedActions();

    }


    @Override
    public void showCachedFeeds() {
        // Load-more is turned off here, on the path taken when the first page fails or comes back
        // empty.
        refreshLayout.setEnableLoadMore(false);
        // Items already on screen are kept instead of being overwritten by the cache.
        if (feedItems.size() > 0) {
            return;
        }
        DBFeeds feeds = queryFeeds("3-1");

        if (feeds != null) {
            // The anonymous TypeToken subclass keeps the generic List<Feed> type so Gson builds
            // Feed objects instead of maps.
            Type listType = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> feedList = new Gson().fromJson(feeds.getContent(), listType);
            feedItems.clear();
            for (Feed feed : feedList) {
                feedItems.add(new FeedItem(feed));
            }

            selectedUrl = (feedItems.get(feedItems.size() - 1).feed.getId());
            selectedTitle = (feedItems.get(feedItems.size() - 1).feed.getStreamId());

            ((NominateFeedAdapter) adapter).setFeeds(feedItems);
        }
    }

    @Override
    protected NominatePresenter createPresenter() {
        return new NominatePresenter();
    }

    @Override
    protected NominateView createMvpView() {
        return this;
    }

    @Override
    public boolean canDeleteFeeds() {
        return false;
    }

    @Override
    public void onPlayClickFinished() {
        AnalyticsEvents.sendPlayEvent("0");

    }

    @Override
    public void onShareStart() {
        AnalyticsEvents.sendShareEvent("0");
    }

    @Override
    protected FeedAdapter createAdapter() {
        return new NominateFeedAdapter(_mActivity, this, feedItems, screenWidth, screenHeight);
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
    }

    @Override
    public void onLoadMoreEnd() {
        // Ends the load as failed without setting no-more-data, so the user can try loading again.
        refreshLayout.finishLoadMore(100, false, false);
    }


}
