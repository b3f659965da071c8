/*
 * Hosts the offline main screen: a tab bar plus a container into which the selected tab's page is
 * loaded. onCreate takes the selected index from saved state or from the arguments. The index is
 * handed to MainTabController when the view is built, and the tab listener keeps it current so it
 * can be saved again. Page switching goes through the base class's loadMultipleRootFragment and
 * showHideFragment.
 */
package com.mibetro.midrive.app.maintab.offline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.material.tabs.TabLayout;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;

public class OfflineMainFragment extends AppBaseActivity {
    private static final String INDEX_KEY = "index";
    private MainTabLayout tabLayout;
    private BaseFragment currentFragment;
    private static final String TAG = OfflineMainFragment.class.getSimpleName();

    private void initTabs(View view) {
        tabLayout = view.findViewById(R.id.main_tablayout);
        // The controller captures currentIndex as the tab to select, so onCreate has to have set
        // it before this runs.
        tabController = new MainTabController(this, currentIndex, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentIndex = tab.getPosition();
                currentFragment = tabController.getFragments()[tab.getPosition()];
                showHideFragment(currentFragment);
                // Any player registered under the feed key is released on each tab change.
                VideoView videoView = VideoViewManager.instance().get("feed");
                if (videoView != null) {
                    videoView.release();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Slots can be null because some tab types have no page fragment.
                if (tabController.getFragments() == null
                        || tabController.getFragments()[currentIndex] == null) {
                    return;
                }
                if (tabController.getFragments()[currentIndex] instanceof CommunityFragment) {
                    // Reselecting the community tab is announced on the community_reselected
                    // channel.
                    LiveDataBus.getInstance().with("community_reselected", String.class).postValue("community_reselected");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        tabController.bind(tabLayout);
        // Also set here because, when the first tab is selected at start, TabLayout reports a
        // reselection, which does not update currentFragment.
        currentFragment = tabController.getFragments()[currentIndex];
    }

    public static OfflineMainFragment newInstance() {

        // An empty bundle is still attached, so getArguments in onCreate is not null and falls
        // back to index 0.
        Bundle args = new Bundle();
        OfflineMainFragment fragment = new OfflineMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_off, parent);
        initTabs(root);
    }

    private int currentIndex = 0;

    private MainTabController tabController;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored index takes precedence over the arguments.
            currentIndex = savedInstanceState.getInt(INDEX_KEY, currentIndex);
            LogUtils.e(TAG, " savedInstanceState " + currentIndex);
        } else {
            currentIndex = getArguments().getInt(INDEX_KEY, 0);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen reopens on the same tab.
        outState.putInt(INDEX_KEY, currentIndex);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void showTabFragment(int index, BaseFragment[] fragments) {
        // Loads all pages into the fl_container view, with the page at index shown.
        loadMultipleRootFragment(R.id.fl_container, index, fragments);
    }

    public void refreshTabs() {
    }
}
