package com.mibetro.midrive.app.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.news.NewsFragment;
import com.mibetro.midrive.app.maintab.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Community tab: the hot (recommended) feed, the topics page and the news feed, one page each in
 * a ViewPager with a tab strip above it.
 */
public class CommunityFragment extends AppBaseActivity {
    private static final String INDEX_KEY = "index";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int currentIndex = 0;

    public static CommunityFragment newInstance() {
        Bundle args = new Bundle();
        CommunityFragment fragment = new CommunityFragment();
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
        View root = inflater.inflate(R.layout.fragment_community, parent);
        tabLayout = root.findViewById(R.id.community_tablayout);
        viewPager = root.findViewById(R.id.community_viewpager);

        // The pager's child manager restores its pages itself after recreation; getItem only runs
        // for pages it has not kept.
        List<Fragment> pages = new ArrayList<>();
        pages.add(com.mibetro.midrive.app.community.nominate.HotTopicFragment.newInstance());
        pages.add(com.mibetro.midrive.app.community.topic.HotTopicFragment.newInstance());
        pages.add(NewsFragment.newInstance());
        String[] titles = new String[]{
                getString(R.string.community_tab_nominate),
                getString(R.string.community_tab_topic),
                getString(R.string.community_tab_news)
        };
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager(), pages, titles));
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }
        });
        viewPager.setCurrentItem(currentIndex, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INDEX_KEY, currentIndex);
    }

    /**
     * Called by the hot feed when a pull-to-refresh starts: the unread message count shown on the
     * main screen is fetched again along with the feed.
     */
    public void onRefreshStart() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fetchNotifyOverview();
        }
    }

    /**
     * Fixed pages with titles; only the visible page is resumed.
     */
    private static class PageAdapter extends FragmentPagerAdapter {
        private final List<Fragment> pages;
        private final String[] titles;

        PageAdapter(@NonNull FragmentManager fm, List<Fragment> pages, String[] titles) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pages = pages;
            this.titles = titles;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
