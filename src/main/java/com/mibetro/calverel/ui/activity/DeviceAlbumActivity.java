/*
 * Shows a device album with two tabs, a by-type gallery and a timeline, and loads it once the
 * timeline fragment posts its init event on LiveDataBus. That event runs presenter.onCreate and
 * then a DeviceLoadTask. The task's result is passed to both fragments through
 * DeviceStateCallback, or on failure the refresh layout is shown, where pulling reruns
 * presenter.onCreate. The presenter type depends on the plugin's model type code and follows the
 * activity lifecycle. A local delete broadcast hands the file to the presenter, and
 * setKeepScreenOn switches between portrait and landscape fullscreen for video viewing.
 */
package com.mibetro.calverel.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.TabInfo;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.calverel.ui.fragment.DeviceGalleryFragment;
import com.mibetro.calverel.ui.presenter.impl.AlbumFilePresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceStateCallback;
import com.mibetro.calverel.ui.presenter.impl.AlbumPresenterImpl;
import com.mibetro.calverel.ui.presenter.FileListPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceLoadTask;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.viewer.VideoPlayerHost;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DeviceAlbumActivity extends BaseDeviceActivity implements VideoPlayerHost {
    private static final String TAG = "DeviceAlbumActivity";

    private ViewPager viewPager;
    private List<TabInfo> tabInfos;
    private TabLayout tabLayout;
    private SmartRefreshLayout refreshLayout;

    private TimeLineAlbumFragment timelineFragment;
    private DeviceGalleryFragment checkByTypeFragment;
    /**
     * The timeline and by-type fragments seen as DeviceStateCallback; onLoadResult notifies each
     * of them, and initTabs clears the list before adding them so a rebuild does not add them
     * twice.
     */
    private List<DeviceStateCallback> albumPresenters = new ArrayList<>();
    private FileListPresenter presenter;
    private TabPagerAdapter pagerAdapter;

    /**
     * The two prefixes and ALBUM_MODE_MESSAGE are also used by DeviceGalleryActivity for its
     * progress log lines.
     */
    public static final String SHOW_PROGRESS_PREFIX = "show circleProgress : ";
    public static final String HIDE_PROGRESS_PREFIX = "hide circleProgress : ";
    public static final String ALBUM_MODE_MESSAGE = "enter album mode";
    /**
     * LiveDataBus key whose event starts presenter creation and album loading in
     * onTimelineInitialized.
     */
    public static final String TIMELINE_INIT_EVENT = "TIME_LINE_ALBUM_FRAGMENT_INITIALLED";

    /**
     * The parameter is not used; the indicator is finished as soon as presenter.onCreate returns,
     * and loadAlbum is not rerun.
     */
    private void onRefresh(@NonNull final refresh.RefreshLayout refreshLayout) {
        presenter.onCreate(this);
        this.refreshLayout.finishRefresh();
    }


    /**
     * Static, so it reads the tab list it was given rather than the activity's field; each page's
     * fragment comes from its TabInfo.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        List<TabInfo> tabInfos;

        public TabPagerAdapter(@NonNull FragmentManager fm, int behavior, List<TabInfo> tabInfos) {
            super(fm, behavior);
            this.tabInfos = tabInfos;
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instance held in TabInfo on every call.
            return tabInfos.get(position).getFragment();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithoutBase(R.layout.dc_activity_device_ablum);
        applyBarTheme(true, 0);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab);
        // Tabs and fragments exist before the presenter is created and before the init event can
        // arrive.
        initTabs();

        // Model type code 1 selects AlbumFilePresenter; every other code selects
        // AlbumPresenterImpl.
        if (CalveRelUtils.getModelTypeCode(getPluginName())==1) {
            presenter = new AlbumFilePresenter(this);
        } else {
            presenter = new AlbumPresenterImpl(this);
        }


        // Observation is bound to this activity's lifecycle; no loading happens until the timeline
        // fragment posts this event.
        LiveDataBus.getInstance().with(TIMELINE_INIT_EVENT, String.class).observe(this, this::onTimelineInitialized);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.delete.device.file");
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume(this);
    }

    void initTabs() {
        tabInfos = new ArrayList<>();
        // findFragment's result is used when it is non-null, so the fragment manager keeps one
        // instance; otherwise a new fragment is made.
        timelineFragment = findFragment(TimeLineAlbumFragment.class);
        if (timelineFragment == null)
            timelineFragment = TimeLineAlbumFragment.newInstance();
        checkByTypeFragment = findFragment(DeviceGalleryFragment.class);
        if (checkByTypeFragment == null)
            checkByTypeFragment = DeviceGalleryFragment.newInstance();
        albumPresenters.clear();
        albumPresenters.add(timelineFragment);
        albumPresenters.add(checkByTypeFragment);
        // Tab order is by-type at index 0 and timeline at index 1; createTabView and isTimelineTab
        // depend on this order.
        tabInfos.add(new TabInfo(getString(R.string.dc_album_check_by_type), checkByTypeFragment));
        tabInfos.add(new TabInfo(getString(R.string.dc_album_timeline), timelineFragment));
        // With this behaviour only the page shown reaches the resumed state; the other stays
        // started.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tabInfos);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // replace the tab's view by a custom one
        for (int i = 0; i < tabInfos.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = createTabView(i);
                tab.setCustomView(tabView);
            }
        }
        // Bold marks the selected tab and the default typeface the others, replacing the initial
        // styling from createTabView.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tvInfo = customView.findViewById(R.id.dc_tv_title);
                tvInfo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tvInfo = customView.findViewById(R.id.dc_tv_title);
                tvInfo.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        findViewById(R.id.title_bar_return).setOnClickListener(DeviceAlbumActivity.this::onBackClick);

        refreshLayout = findViewById(R.id.srl_error);
        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        refreshLayout.setRefreshHeader(new CommonRefreshHeader(this));
        // Pull-to-refresh works only while the refresh layout is visible, that is after a failed
        // load or in the empty view.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private View createTabView(int index) {
        View view = getLayoutInflater().inflate(R.layout.dc_tab_title_layout, null, false);
        TextView tvInfo = view.findViewById(R.id.dc_tv_title);
        // Index 0 starts bold because it is the tab selected when the pager first shows.
        if (index == 0) {
            tvInfo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tvInfo.setGravity(Gravity.START);
        }
        tvInfo.setText(tabInfos.get(index).getTitle());
        return view;
    }

    private void showProgress(String reason) {
        Log.d(TAG, SHOW_PROGRESS_PREFIX + reason);
        showDefaultProgressDialog();
    }

    private void hideProgress(String reason) {
        Log.d(TAG, HIDE_PROGRESS_PREFIX + reason);
        dismissProgressDialog();
    }

    /**
     * The event's string value is not used.
     */
    private void onTimelineInitialized(String ss) {
        presenter.onCreate(this);
        loadAlbum();
    }

    /**
     * Success puts both fragments in edit mode true and reports refresh completion; failure sets
     * edit mode false, hides the progress dialog and shows the refresh layout through
     * showContent(true).
     */
    private void onLoadResult(Boolean result) throws Exception {
        if (result) {
            for (DeviceStateCallback a : albumPresenters) {
                a.onEditModeChanged(true);
                a.onRefreshComplete();
            }
        } else {
            for (DeviceStateCallback a : albumPresenters) {
                a.onEditModeChanged(false);
            }
            hideProgress(ALBUM_MODE_MESSAGE);
            showContent(true);
        }
    }


    /**
     * Handles only "action.delete.device.file"; the "file" extra is JSON that fastjson parses into
     * a MediaFileItem, and a null or empty extra, or a presenter not yet created, is ignored.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.delete.device.file".equals(action)) {
                String file = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(file) && presenter != null) {
                    if (presenter instanceof FileListPresenter) {
                        presenter.onFileClick(JSON.parseObject(file, MediaFileItem.class));
                    }
                }
            }
        }
    };

    /**
     * Shows the progress dialog, then runs the load task for this plugin's model type code; its
     * subscription goes to addDisposable and the result reaches onLoadResult.
     */
    private void loadAlbum() {
        showProgress(ALBUM_MODE_MESSAGE);
        addDisposable(new DeviceLoadTask(CalveRelUtils.getModelTypeCode(getPluginName()), this)
                .load()
                .subscribe(this::onLoadResult));
    }

    /**
     * Switches between the view pager and the refresh/error layout.
     *
     * @param isContent true hides the view pager and shows the refresh layout
     */
    public void showContent(boolean isContent) {
        viewPager.setVisibility(isContent ? View.INVISIBLE : View.VISIBLE);
        refreshLayout.setVisibility(isContent ? View.VISIBLE : View.GONE);
        if (isContent) {
            this.showNetStatus(0);
        }
    }

    //查看视频接口
    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        // True restores portrait with the title bar, tabs and timeline layout; false switches to
        // landscape fullscreen and hides the title bar, tabs and the timeline's panel.
        if (keepScreenOn) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            // Clearing with the inverted mask removes only FLAG_FULLSCREEN and leaves the other
            // window flags as they were.
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowParams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showTitleContainer();
            timelineFragment.resetLayout();
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideTitleContainer();
            timelineFragment.hideRsPanel();
            tabLayout.setVisibility(View.GONE);
        }
    }

    public boolean isTimelineTab() {
        // With the order set in initTabs, only index 1 returns true.
        int currentItem = viewPager.getCurrentItem();
        TabInfo tabInfo = tabInfos.get(currentItem);
        return tabInfo.getFragment() != null && tabInfo.getFragment() instanceof TimeLineAlbumFragment;
    }

    @Override
    public void exitActivity() {

    }

    public void updateFileMap(ArrayMap<String, HisiFileNode> map, boolean sos) {
        // map must be non-null; an empty map shows the timeline's empty state instead of passing
        // the nodes on.
        if (map.isEmpty()) {
            timelineFragment.showEmptyState();
        } else {
            if (timelineFragment != null)
                timelineFragment.setFileNodes(map, sos);
        }
    }

    public void onScaleChanged(float scaleRatio) {
        if (timelineFragment != null)
            timelineFragment.setVideoRatio(scaleRatio);
    }

    @Override
    public void dismissLoading() {
    }

    public void showEmptyView() {
        // Same visibility switch as showContent(true), plus a full-screen error with the
        // empty-media image and text.
        viewPager.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        Drawable emptyDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.dc_ic_media_empty, null);
        showFullscreenError(emptyDrawable, getString(R.string.dc_browser_video_empty), null, null, null);
    }

    @Override
    public boolean isActivityVisible() {
        return true;
    }

    @Override
    public void onBackPressedSupport() {
        // The timeline fragment handles back first; the activity proceeds only when it returns
        // false.
        if (timelineFragment != null && timelineFragment.onBackPressedSupport()) {
            return;
        }
        super.onBackPressedSupport();
    }

    /**
     * Builds a plain intent to this class rather than using createDeviceIntent.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, DeviceAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getResourceString(String resource) {
        return null;
    }

    private void onBackClick(View v) {
        // The title bar's return button follows the same back path as the system back key.
        onBackPressed();
    }

    @Override
    public void refreshOptionsMenu() {

    }

    public FileListPresenter getPresenter() {
        return this.presenter;
    }

    public TimeLineAlbumFragment getTimelineFragment() {
        return timelineFragment;
    }
}
