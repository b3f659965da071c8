/*
 * Shows a pager with one BrowserFragment per media source, with a tab for each source and
 * title-bar actions that act on the page currently shown. onCreate reads the source list from the
 * launching intent or from saved state and builds one fragment per source. Fragments saved under
 * recorded tags are reused when the saved tag count matches the source count. The filter and edit
 * actions are passed to the current page's fragment. Selection mode and the filter view's selected
 * state lock paging, and fragments report the end of loading through onStopLoading, which decides
 * whether the menu actions are enabled.
 */
package com.mibetro.calverel.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.ui.fragment.BrowserFragment;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends BaseDeviceActivity implements BrowserFragment.LoadingCallback {
    private ArrayList<MediaSourcesNode> mediaSources = new ArrayList<>();
    /**
     * Keys are the node instances held in mediaSources, and every lookup passes an element of that
     * same list, so each page index maps to the fragment built for it in onCreate.
     */
    private final Map<MediaSourcesNode, BrowserFragment> fragmentsBySource = new HashMap<>();
    /**
     * Filled by BrowserPagerAdapter.instantiateItem and saved under "fragment_tag"; onCreate looks
     * fragments up by these tags, matched by position, only when the list's size equals the source
     * count.
     */
    private ArrayList<String> fragmentTags = new ArrayList<>();

    public static final String MEDIA_SOURCES_KEY = "meidia_sources";

    private TabLayout tabLayout;
    private TextView filterTitleView;
    private NoScrollViewPager viewPager;
    /**
     * Index of the page shown; updated in onPageSelected, saved as "current" and used to find the
     * fragment for onStopLoading and refreshCurrentFragment.
     */
    private int currentPosition;
    /**
     * Holds the view passed to the first filter click, which is the filter action's view; its
     * selected state drives updateScrollState and onStopLoading.
     */
    private View firstTabView;
    private View tabLayoutContainer;
    private CalveRel calveRel;

    private boolean selectionMode;


    /**
     * Switches all three title-bar action slots together; onCreate sets only slots 1 and 2, or
     * only the main slot, depending on whether filter mode is supported.
     */
    private void setMenuEnabled(boolean status) {
        setTitleBarMoreOneEnabled(status);
        setTitleBarMore2Enabled(status);
        setTitleBarMoreEnabled(status);
    }

    /**
     * Colours the tab at position black and every other tab 60%-transparent black; each tab must
     * already have the custom view from createTabView, or getCustomView returns null here.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View customView = tabLayout.getTabAt(i).getCustomView();
            TextView tvInfo = customView.findViewById(R.id.tab_item_tv);
            tvInfo.setTextColor(i == position ? getResources().getColor(R.color.black) : getResources().getColor(R.color.black_60_transparent));
        }
    }

    /**
     * Records the filter view on first use even when the click is then ignored in selection mode.
     */
    private void onFilterClick(View v) {
        if (firstTabView == null) {
            firstTabView = v;
        }
        if (selectionMode) {
            return;
        }
        // The pager's current item picks the source, and that source picks the fragment that
        // handles the filter.
        MediaSourcesNode source = mediaSources.get(this.viewPager.getCurrentItem());

        fragmentsBySource.get(source).onFilterClick(v);

        // Checked after the fragment has handled the click: with several sources and the filter
        // view not selected, the tab bar is shown again and the title reset to the first source.
        if (!this.isSingleSource() && !v.isSelected()) {
            setBottomBarVisible(true);
            updateTitle();
        }
    }

    /**
     * Tab label: with one source it is the source name; with several, index 0 gets the main-camera
     * string and every other index the extension-camera string, so with three sources tabs 1 and 2
     * share a label.
     */
    private View createTabView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.common_tab_layout, null);
        TextView tvInfo = view.findViewById(R.id.tab_item_tv);
        MediaSourcesNode source = mediaSources.get(index);
        tvInfo.setText(this.isSingleSource() ? source.name
                : getString(index == 0 ? R.string.dc_main_camera : R.string.dc_extension_camera));
        return view;
    }

    /**
     * Tabs and swiping are locked only when there is more than one page. When selection ends,
     * updateScrollState re-applies the filter view's selected state, so paging stays locked after
     * selection ends while the filter is selected.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        // With a single page there is no paging to lock, so the tab layout and pager are left
        // untouched.
        if (mediaSources.size() > 1) {
            this.tabLayout.setEnabled(!selectionMode);
            NoScrollViewPager viewPager = this.viewPager;
            viewPager.setNoScroll(selectionMode);
        }

        if (!selectionMode) {
            updateScrollState();
        }
    }

    public void setBottomBarVisible(boolean visible) {
        // Null before onCreate looks the container up.
        if (this.tabLayoutContainer != null) {
            this.tabLayoutContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showFilterTitle(String text) {
        // filterTitleView lives in the custom title bar for a single source and in the activity
        // layout otherwise, as chosen in onCreate.
        this.filterTitleView.setVisibility(View.VISIBLE);
        this.filterTitleView.setText(text);
    }

    public void hideFilterTitle() {
        this.filterTitleView.setVisibility(View.GONE);
    }

    public void performEdit() {
        // Does nothing while selection is already active; otherwise the current page's fragment
        // enters selection mode.
        if (selectionMode) {
            return;
        }

        MediaSourcesNode source = mediaSources.get(this.viewPager.getCurrentItem());

        fragmentsBySource.get(source).enterSelectionMode();
    }


    /**
     * Serves the fragments prebuilt in fragmentsBySource instead of creating pages itself.
     */
    public class BrowserPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;

        public BrowserPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already in the manager under its generated
            // tag or else calls getItem; that fragment's tag is appended on each call.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = fragment.getTag();
            fragmentTags.add(fragmentTag);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            MediaSourcesNode source = mediaSources.get(position);
            return fragmentsBySource.get(source);
        }

        @Override
        public int getCount() {
            return mediaSources.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_browser);
        // Restores sources, fragment tags and page position from the bundle written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (mediaSources != null) {
                mediaSources.clear();
            }

            mediaSources = savedInstanceState.getParcelableArrayList(MEDIA_SOURCES_KEY);

            fragmentTags = savedInstanceState.getStringArrayList("fragment_tag");

            currentPosition = savedInstanceState.getInt("current");
        } else {
            if (mediaSources != null) {
                mediaSources.clear();
            }

            // The launching intent carries the sources under MEDIA_SOURCES_KEY; onCreate then
            // indexes into this list, so it must be non-null.
            mediaSources = getIntent().getParcelableArrayListExtra(MEDIA_SOURCES_KEY);
            currentPosition = 0;
        }

        fragmentsBySource.clear();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < mediaSources.size(); i++) {
            BrowserFragment frag = null;
            // Reuse by tag only when the recorded tags line up one-to-one with the sources;
            // otherwise a fresh fragment is made.
            if (fragmentTags.size() == mediaSources.size()) {
                frag = (BrowserFragment) fragmentManager.findFragmentByTag(fragmentTags.get(i));
            }
            if (frag == null) {
                frag = new BrowserFragment();
            }
            // Arguments and listener are set on reused fragments too, so each one gets its source,
            // the plugin name and this activity as its LoadingCallback.
            final Bundle bundle = new Bundle();
            bundle.putParcelable("sources", mediaSources.get(i));
            bundle.putString("plugin", getPluginName());
            frag.setArguments(bundle);
            frag.setListener(this);

            fragmentsBySource.put(mediaSources.get(i), frag);
        }
        // The CalveRel found for the plugin decides below whether the filter action is offered.
        calveRel = CalveRelManager.getInstance(this).findByPlugin(getPluginName());
        BrowserPagerAdapter adapter = new BrowserPagerAdapter(fragmentManager);

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        tabLayoutContainer = findViewById(R.id.include_browser_tablayout);
        // With one source the bottom tab container is hidden and the filter title and tab layout
        // are taken from a custom title-bar view.
        if (this.isSingleSource()) {
            tabLayoutContainer.setVisibility(View.GONE);
            View titleView = setTitleBarCustomView(R.layout.dc_browser_custom_title);
            filterTitleView = titleView.findViewById(R.id.tv_filter_title);
            tabLayout = titleView.findViewById(R.id.topTabLayout);
        } else {
            filterTitleView = findViewById(R.id.tv_filter_title);
            tabLayout = findViewById(R.id.topTabLayout);
        }

        updateTitle();
        // Filter mode puts the filter on action slot 1 and edit on slot 2; otherwise edit takes
        // the main action slot.
        if (calveRel.supportFilterModeInDeviceAlbum()) {
            setTitleBarMore1Action(R.drawable.dc_ic_filter, this::onFilterClick);
            setTitleBarMore2Action(R.drawable.ic_home_edit, editClickListener);
        } else {
            setTitleBarMoreAction(R.drawable.ic_home_edit, editClickListener);
        }
        // Actions start disabled and are enabled by onStopLoading once a fragment reports that
        // loading has ended.
        setMenuEnabled(false);
        // Creates one tab per adapter page, so getTabAt(i) in the loop below has a tab for each
        // source.
        tabLayout.setupWithViewPager(viewPager);
        // disable indicator/divider when only 1 media source
        if (mediaSources.size() <= 1) {
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        // replace the tab's view by a custom one
        for (int i = 0; i < mediaSources.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            View tabView = createTabView(i);

            tab.setCustomView(tabView);
        }

        // Uses the restored position, or 0 on a fresh start.
        highlightTab(currentPosition);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                // Recomputes menu state for the newly shown page, since the new fragment may or
                // may not have items.
                onStopLoading();
                highlightTab(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Kept on while this activity lives and cleared in onDestroy.
        viewPager.setKeepScreenOn(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.setKeepScreenOn(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("recreate", true);

        outState.putInt("current", this.currentPosition);
        outState.putParcelableArrayList(MEDIA_SOURCES_KEY, this.mediaSources);
        outState.putStringArrayList("fragment_tag", fragmentTags);
    }

    @Override
    public void onStopLoading() {

        // Enables the menu only when the current page's fragment exists and has items.
        BrowserFragment fragment = fragmentsBySource.get(mediaSources.get(this.currentPosition));
        setMenuEnabled(fragment != null && fragment.hasItems());
        // While the filter view is selected, action slot 1 stays enabled even when the page has no
        // items.
        if (firstTabView != null && firstTabView.isSelected()) {
            setTitleBarMoreOneEnabled(true);
        }

    }

    public void refreshCurrentFragment() {
        // Refreshes the fragment of the page currently shown.
        final BrowserFragment fragment = fragmentsBySource.get(mediaSources.get(this.currentPosition));
        if (fragment != null) {
            fragment.refreshList();
        }
    }

    private void onEditButtonClick(View v) {
        performEdit();
    }

    private final View.OnClickListener editClickListener = this::onEditButtonClick;

    private void updateTitle() {
        // Title always comes from the first source, so the source list must hold at least one
        // node.
        setTitle(mediaSources.get(0).name);
    }

    public boolean isSingleSource() {
        return mediaSources.size() == 1;
    }

    public void setPagingEnabled(boolean enabled) {
        // Ignored with a single page, matching setSelectionMode.
        if (mediaSources.size() > 1) {
            viewPager.setNoScroll(!enabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void updateScrollState() {
        // No-op until the filter action has been clicked once; after that paging is locked exactly
        // while the filter view is selected.
        if (firstTabView != null) {
            viewPager.setNoScroll(firstTabView.isSelected());
        }
    }

    public BrowserFragment getFragmentForSource(MediaSourcesNode source) {
        return fragmentsBySource.get(source);
    }
}
