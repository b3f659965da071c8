/*
 * Builds the community hot-topic screen: a collapsing header with an image carousel and two small
 * banner images above a tab strip, and a ViewPager with one TopicChildFragment per board. Banners
 * are drawn first from the local DataRepository cache and then replaced by TopicPresenter's
 * network results through updateBanners. Board tabs arrive through showBoards. Pull-to-refresh
 * reloads the banners and, after the first refresh, the feeds of the page now shown. LiveDataBus
 * events from other screens can switch tabs, refresh the current page or mark the children for a
 * reload on the next visible pass.
 */
package com.mibetro.midrive.app.community.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.community.topic.child.TopicChildFragment;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.mvp.BaseMvpFragment;
import com.mibetro.midrive.base.ui.mvp.MvpUtils;
import com.mibetro.midrive.base.ui.widget.banner.Banner;
import com.mibetro.midrive.base.ui.widget.banner.adapter.BannerImageAdapter;
import com.mibetro.midrive.base.ui.widget.banner.holder.BannerImageHolder;
import com.mibetro.midrive.base.ui.widget.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.ui.widget.banner.listener.OnBannerListener;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import refresh.OnRefreshListener;
import refresh.RefreshLayout;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

public class HotTopicFragment extends BaseMvpFragment<TopicView, TopicPresenter> implements TopicView, AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = HotTopicFragment.class.getSimpleName();
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public SmartRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private RelativeLayout labelLayout;
    private Banner banner;
    private CircleIndicator bannerIndicator;
    private View smallBannerContainer;
    private FeedImageView leftSmallBanner;
    private FeedImageView rightSmallBanner;
    private MainRefreshHeader refreshHeader;
    private TopicPagerAdapter pagerAdapter;
    /**
     * Carousel pages only; splitBanners pulls the location 1 and 2 entries out of this list into
     * topBanner and bottomBanner.
     */
    private List<DBBanner> bannerList = new ArrayList<>();

    /**
     * Banner with location 1, drawn in leftSmallBanner; null when the current list has none.
     */
    private DBBanner topBanner;
    /**
     * Page currently resumed in the ViewPager, found by findResumedChild; may be null, so every
     * use checks it first.
     */
    private TopicChildFragment currentChild;
    /**
     * Set only in lazyInit; until then offset and visibility callbacks never start or stop the
     * carousel.
     */
    private boolean bannerReady;
    /**
     * Tracks whether the carousel was last started or stopped by onOffsetChanged, so onVisible
     * restarts it only if the header still shows it.
     */
    private boolean bannerRunning;
    private ArrayList<FeedBoard> boards = new ArrayList<>() ;
    private DBBanner bottomBanner;
    private BannerImageAdapter<DBBanner> bannerAdapter;
    private DataRepository localDataService;
    /**
     * True until the first onRefresh, which lazyInit triggers; that first pass reloads banners but
     * leaves child feeds alone.
     */
    private boolean firstRefresh = true;
    /**
     * Set by a logout event and consumed in onVisible, which then reloads every child page.
     */
    private boolean needResetOnLogin = false;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 切换页面时如果有播放器，则释放播放器
            VideoView videoView = VideoViewManager.instance().get("feed");
            if (videoView != null) {
                videoView.release();
            }
            // The adapter resumes only the current page, so the resumed child is the newly
            // selected one.
            currentChild = findResumedChild();
            LogUtils.e(tag()," onPageSelected "+currentChild);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private static String tag() {
        return TAG;
    }

    public static HotTopicFragment newInstance() {
        Bundle args = new Bundle();
        HotTopicFragment fragment = new HotTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected TopicPresenter createPresenter() {
        return new TopicPresenter();
    }

    @Override
    protected TopicView createMvpView() {
        return this;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot_topic, parent);
        }
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewPager);
        labelLayout = view.findViewById(R.id.rlLabel);
        labelLayout.setOnClickListener(this::onLabelClick);
        banner = view.findViewById(R.id.banner);
        bannerIndicator = view.findViewById(R.id.banner_indicator);
        smallBannerContainer = view.findViewById(R.id.small_banner_container);
        leftSmallBanner = view.findViewById(R.id.left_small_banner);
        rightSmallBanner = view.findViewById(R.id.right_small_banner);

        refreshLayout.setDragRate(.7f);
        refreshLayout.setReboundDuration(1000);
        refreshHeader = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Every refresh reloads the banners, including the first one started from
                // lazyInit.
                presenter.reloadBanners();
                // The main screen fetches the unread count again, as the hot feed's refresh asks.
                if (getParentFragment() instanceof com.mibetro.midrive.app.community.CommunityFragment) {
                    ((com.mibetro.midrive.app.community.CommunityFragment) getParentFragment()).onRefreshStart();
                }
                // On later refreshes only the visible page reloads, and only once that child has
                // done its own first refresh, which avoids a double load right after it appears.
                if (!firstRefresh) {
                    if (currentChild != null && !currentChild.firstRefresh) {
                        currentChild.loadFeeds(true);
                        LogUtils.e(tag(), " mRefreshLayout  child refresh");
                    }
                }
                firstRefresh = false;
                // Closes the refresh header after a fixed 2000 ms delay rather than when the
                // requests finish.
                refreshLayout.finishRefresh(2000);
            }
        });
        // Cached carousel banners of type 2; TopicPresenter.loadBanners tags network banners with
        // the same type before they are saved.
        List<DBBanner> localBanners = localDataService.getBannersByType(2);//轮播图
        bannerList = new ArrayList<>();
        // With an empty cache, the carousel gets one banner built with id 1L so it still has a
        // page; onBindView shows bg_default_image when its picture URL is empty.
        if(localBanners.size() == 0){
            DBBanner defaultBanner = new DBBanner(1L);
            bannerList.add(defaultBanner);
        }else{
            bannerList.addAll(localBanners);
            splitBanners();
        }
        bannerAdapter = new BannerImageAdapter<DBBanner>(bannerList) {
            @Override
            public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                // An empty picture URL falls back to the same default drawable used as the loading
                // placeholder.
                if (!TextUtils.isEmpty(data.getPicUrl())) {
                    ImageLoader2.loadUrlWithPlaceholderAndRadius(holder.imageView, data.getPicUrl(), R.drawable.bg_default_image, 0);
                } else {
                    holder.imageView.setImageResource(R.drawable.bg_default_image);
                }
            }
        };
        banner.setAdapter(bannerAdapter);
        banner.setIndicator(bannerIndicator, false);
        updateSmallBanners();
        // openBanner ignores banners without an advertisement id, so a tap on a banner that has
        // none does nothing.
        bannerAdapter.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                openBanner((DBBanner) data);
            }
        });
        rightSmallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBanner(bottomBanner);
            }
        });
        leftSmallBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBanner(topBanner);
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    private void onLabelClick(View view) {
        int selectPosition = tabLayout.getSelectedTabPosition();
        // A position of -1 means no tab is selected; with no boards there is nothing to show on
        // the label screen.
        if (!(selectPosition < 0) && boards.size() != 0) {
            Bundle bundle = new Bundle();
            // These keys and the position are read back by TopicLabelFragment.onCreate, which
            // marks boards[position] as selected.
            bundle.putParcelableArrayList("key_param1", boards);
            bundle.putInt("key_param2", selectPosition);
            ActivityNavigator.startFragment(_mActivity, TopicLabelFragment.class, bundle);
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        LogUtils.e(TAG, " hot topic fragment lazyInits "+ this);
        // Banners are started here, and bannerReady is set here, rather than in initViews, so the
        // carousel runs only once the fragment is first shown.
        banner.start();
        bannerReady = true;
        appBarLayout.setExpanded(true);
        // Triggers the OnRefreshListener above just as a manual pull would, with firstRefresh
        // still true.
        refreshLayout.autoRefresh(100,500,1f,false);
        // The login state is passed as the presenter's only argument.
        presenter.loadBoards(LoginManager2.getInstance().isLoggedIn());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            // Restores the last board list; the tabs themselves are rebuilt only when showBoards
            // or setupBoardTabs runs.
            boards = savedInstanceState.getParcelableArrayList("boards");
        }
        localDataService = DataRepository.getInstance(_mActivity);
        // All three observers are bound to this fragment's lifecycle, so events are delivered only
        // while it is at least started.
        LiveDataBus.getInstance().with("community_reselected",String.class).observe(this,this::onCommunityReselected);
        //外部选中了标签
        LiveDataBus.getInstance().with("label_select",FeedBoard.class).observe(this,this::onLabelSelected);
        //用户退出登录
        LiveDataBus.getInstance().with("user_login_out",String.class).observe(this,this::onUserLoginOut);
    }

    @Override
    public void showBoards(List<FeedBoard> boardList) {
        if(boardList.size()>0){
            labelLayout.setVisibility(View.VISIBLE);
            LogUtils.e(TAG,"label  show  success ");
        }else{
            labelLayout.setVisibility(View.GONE);
        }
        LogUtils.e(TAG,"showTopicBoard in refresh  adapter "+ pagerAdapter);
        // The list is refilled in place, so the same object is saved in onSaveInstanceState and
        // handed to the label screen.
        boards.clear();
        boards.addAll(boardList);
        // Adds one tab per board; setupWithViewPager below then repopulates the strip from the
        // adapter's page titles.
        for(int i =0;i<boardList.size();i++){
            tabLayout.addTab(tabLayout.newTab());
        }
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), boards);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Always opens on the first board, even if another tab was selected before the reload.
        viewPager.setCurrentItem(0);//从最左边的标签开始展示
        currentChild = findResumedChild();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void setData(Object data) {
        MvpUtils.bindView(this, data);
    }


    private TopicChildFragment findResumedChild() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Searches from the newest fragment back, returning the first TopicChildFragment that is
        // resumed and not hidden, or null if none qualifies.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment temp = fragments.get(i);
            if (temp instanceof TopicChildFragment
                    && temp.isResumed() && !temp.isHidden()) {
                return (TopicChildFragment) temp;
            }
        }
        return null;
    }


    private void onCommunityReselected(String event){
        LogUtils.e(TAG, " LiveDataBus  COMMUNITY_RESELECTED "+ this.isVisible());
        // Acts only while this fragment is RESUMED, so a reselect event does not refresh a page
        // the user cannot see.
        if(event.equals("community_reselected") && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED){
            refreshCurrentChild();
        }
    }


    private void onUserLoginOut(String event){
        if(event.equals("user_login_out")){
            // The reset is deferred to onVisible so children reload when the screen is shown
            // again, not while it is hidden.
            needResetOnLogin = true;
        }
    }

    private void resetChildren(){
        appBarLayout.setExpanded(true);
        // Every child the child FragmentManager still holds reloads with false, not only the
        // visible page.
        for(Fragment fragment :getChildFragmentManager().getFragments()){
            if(fragment instanceof TopicChildFragment){
                ((TopicChildFragment)fragment).loadFeeds(false);
            }
        }
    }

    /**
     * Rebuilds tabs and pages from the boards already held, shows the label button regardless of
     * count, and registers the page listener again.
     */
    private void setupBoardTabs(){
        appBarLayout.setExpanded(true);
        for(int i =0;i<boards.size();i++){
            tabLayout.addTab(tabLayout.newTab());
        }
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), boards);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        labelLayout.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(pageChangeListener);
        currentChild = findResumedChild();
    }


    private void refreshCurrentChild(){
        appBarLayout.setExpanded(true);
        if(currentChild != null){
            // After the child's list state is reset, autoRefresh goes through onRefresh; since
            // firstRefresh is false by then, currentChild.loadFeeds(true) runs there.
            currentChild.resetListState();
            refreshLayout.autoRefresh(100,500,1f,false);
        }
    }


    private void onLabelSelected(FeedBoard label){
        // The check that the tab at label.position still carries label.name skips the switch if
        // the tab list no longer matches the label screen's copy.
        String name = tabLayout.getTabAt(label.position).getText().toString();
        if(name.equals(label.name)){
            viewPager.setCurrentItem(label.position);
        }
    }


    @Override
    public void onInvisible() {
        super.onInvisible();
        // Stops only a carousel that onOffsetChanged last left running; bannerRunning is left as
        // is, so onVisible can restart it.
        if(bannerReady && bannerRunning){
            banner.stop();
        }
    }

    @Override
    public void onVisible(){
        super.onVisible();
        LogUtils.e(TAG, " hot topic fragment onVisible   "+ this);
        if(bannerReady && bannerRunning){
            banner.start();
        }
        // A pending logout reset runs once and the flag is cleared right after.
        if(needResetOnLogin){
            resetChildren();
            needResetOnLogin = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("boards", boards);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this fragment from the AppBarLayout so offset callbacks stop reaching it once
        // the view is gone.
        appBarLayout.removeOnOffsetChangedListener(this);
    }


    private void splitBanners(){
        topBanner = null;
        bottomBanner = null;
        // Last match wins: for [A(null), B(1), C(2), D(1)], the carousel keeps [A], topBanner
        // becomes D and bottomBanner becomes C; entries with a null location stay in the carousel.
        Iterator<DBBanner> it = bannerList.iterator();
        while(it.hasNext()){
            DBBanner temp = it.next();
            if(temp.getLocation() != null && temp.getLocation().shortValue() == 1){
                topBanner = temp;
                it.remove();
            } else if(temp.getLocation() != null && temp.getLocation().shortValue() == 2){
                it.remove();
                bottomBanner = temp;
            }
        }

    }

    private void updateSmallBanners() {
        // The container is shown if either small banner exists; a missing or image-less one shows
        // the default drawable in its slot.
        if (bottomBanner != null || topBanner != null) {
            smallBannerContainer.setVisibility(View.VISIBLE);
            if (topBanner != null && !TextUtils.isEmpty(topBanner.getPicUrl())) {
                ImageLoader2.loadUrlWithPlaceholder(leftSmallBanner, topBanner.getPicUrl(), R.drawable.bg_default_image);
            } else {
                leftSmallBanner.setImageResource(R.drawable.bg_default_image);
            }
            if (bottomBanner != null && !TextUtils.isEmpty(bottomBanner.getPicUrl())) {
                ImageLoader2.loadUrlWithPlaceholder(rightSmallBanner, bottomBanner.getPicUrl(), R.drawable.bg_default_image);
            } else {
                rightSmallBanner.setImageResource(R.drawable.bg_default_image);
            }
        } else {
            smallBannerContainer.setVisibility(View.GONE);
        }
    }

    private void openBanner(DBBanner banner) {
        // Taps in quick succession are dropped before any banner check.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // A null banner (an empty small-banner slot) or one without an advertisement id opens
        // nothing.
        if (banner != null && !TextUtils.isEmpty(banner.getAdvertisementId())) {
            Intent intent = new Intent();
            intent.setClass(_mActivity, WebViewActivity.class);
            TokenRequestBody postBody = new TokenRequestBody(_mActivity);
            postBody.addParam("advertisementId", banner.getAdvertisementId());
            // 社区banner
            postBody.addParam("category", 2);
            // The page URL is the configured host, a fixed path and the string form of the token
            // body holding the id and category.
            intent.putExtra(
                    "url",
                    AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + postBody.toString()
            );
            _mActivity.startActivity(intent);
        }
    }


    @Override
    public void updateBanners(List<DBBanner> banners) {
        // The cache is written before splitBanners removes the location 1 and 2 entries from this
        // same list.
        localDataService.saveBanners(banners);
        bannerList = banners;
        splitBanners();
        banner.setDatas(bannerList);
        updateSmallBanners();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is negative as the header collapses: with a 300 px banner, an offset of
        // -300 gives 0 and stops the carousel, while -120 gives 180 and starts it again.
        if(banner.getHeight()+verticalOffset<=0){
            if(bannerRunning && bannerReady){
                LogUtils.e(TAG," banner stop   verticalOffset : "+verticalOffset);
                banner.stop();
                bannerRunning = false;
            }
        }else{
            if(!bannerRunning && bannerReady){
                LogUtils.e(TAG," banner start   verticalOffset : "+verticalOffset);
                banner.start();
                bannerRunning = true;
            }
        }
    }
}
