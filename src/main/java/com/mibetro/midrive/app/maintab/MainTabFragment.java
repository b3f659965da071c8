/*
 * Builds the logged-in main screen: a bottom TabLayout with one tab per entry of TABS, and one
 * child page per tab that showHideFragment switches to when its tab is selected. The selected
 * position lives in currentIndex. onSaveInstanceState stores it, and onCreate reads it back before
 * createView runs initTabs. When the fragment is restored, pages that already exist as child
 * fragments are looked up by class and are not created again.
 */
package com.mibetro.midrive.app.maintab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.app.device.DeviceListFragment;
import com.mibetro.midrive.app.maintab.offline.MainTabLayout;
import com.mibetro.midrive.app.maintab.offline.MainTabType;
import com.mibetro.midrive.app.mine.MineFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.LogUtils;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

/**
 * Root of the main screen for a logged-in user: a bottom tab bar over one page per tab, the way
 * OfflineMainFragment hosts its tabs. The pages are Community, Device and Me; the Discovery type
 * has no page of its own, so it gets no tab.
 */
public class MainTabFragment extends AppBaseActivity {
    private static final String TAG = MainTabFragment.class.getSimpleName();
    /**
     * Bundle key for currentIndex, written in onSaveInstanceState and read in onCreate.
     */
    private static final String INDEX_KEY = "index";

    /**
     * Tab order: a type's position here is its tab position, its slot in fragments and the value
     * kept in currentIndex.
     */
    private static final MainTabType[] TABS = new MainTabType[]{
            MainTabType.Community,
            MainTabType.Device,
            MainTabType.Me
    };

    /**
     * One page per entry of TABS, filled in initTabs. A slot can stay null when a restored page is
     * not found.
     */
    private final BaseFragment[] fragments = new BaseFragment[TABS.length];
    private MainTabLayout tabLayout;

    /**
     * Position in TABS; set in onCreate from saved state, otherwise 0.
     */
    private int currentIndex = 0;

    /**
     * The arguments are an empty Bundle, and nothing in this class reads them.
     */
    public static MainTabFragment newInstance() {
        Bundle args = new Bundle();
        MainTabFragment fragment = new MainTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(INDEX_KEY, 0);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_tab, parent);
        tabLayout = root.findViewById(R.id.main_tablayout);
        initTabs();
    }

    /**
     * Builds a new page for a type. Any other type gets null, so every type in TABS needs a case
     * here.
     */
    private static BaseFragment createPage(MainTabType type) {
        switch (type) {
            case Community:
                return CommunityFragment.newInstance();
            case Device:
                return DeviceListFragment.newInstance();
            case Me:
                return MineFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * Class used to find an existing page by type. Any type without a case, Me included, maps to
     * MineFragment.
     */
    private static Class<? extends BaseFragment> pageClassOf(MainTabType type) {
        switch (type) {
            case Community:
                return CommunityFragment.class;
            case Device:
                return DeviceListFragment.class;
            default:
                return MineFragment.class;
        }
    }

    private void initTabs() {
        for (MainTabType type : TABS) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setTag(type);
            tab.setText(type.getTitleRes());
            tab.setIcon(type.getIconRes());
            // Added without being selected. The tab at currentIndex is selected at the end, once
            // the listener below is attached.
            tabLayout.addTab(tab, false);
        }

        // A restored host already has its pages as child fragments; they are reused, not created
        // a second time.
        BaseFragment restored = findChildFragment(pageClassOf(TABS[currentIndex]));
        // Only the page for currentIndex is checked. If it is missing, all pages are created new
        // and handed to loadMultipleRootFragment with currentIndex as the page to start on.
        if (restored == null) {
            for (int i = 0; i < TABS.length; i++) {
                fragments[i] = createPage(TABS[i]);
            }
            loadMultipleRootFragment(R.id.fl_container, currentIndex, fragments);
        } else {
            for (int i = 0; i < TABS.length; i++) {
                // findChildFragment can return null for a page that was not restored. The null
                // check in onTabSelected covers that slot.
                fragments[i] = findChildFragment(pageClassOf(TABS[i]));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions follow TABS, so the position is also the index into fragments.
                currentIndex = tab.getPosition();
                if (fragments[currentIndex] != null) {
                    showHideFragment(fragments[currentIndex]);
                }
                // The feed player is shared; leaving the tab stops its playback.
                VideoView videoView = VideoViewManager.instance().get("feed");
                if (videoView != null) {
                    videoView.release();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the community tab again asks the visible community page to refresh.
                if (fragments[tab.getPosition()] instanceof CommunityFragment) {
                    LogUtils.e(TAG, "community reselected");
                    // Observers of the "community_reselected" channel get the event. The value
                    // posted is the channel name itself.
                    LiveDataBus.getInstance().with("community_reselected", String.class).postValue("community_reselected");
                }
            }
        });
        // Selecting the saved tab fires onTabSelected, which shows its page and releases the feed
        // player. On a fresh start this is tab 0, Community.
        TabLayout.Tab tab = tabLayout.getTabAt(currentIndex);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment reopens on the same tab.
        outState.putInt(INDEX_KEY, currentIndex);
    }
}
