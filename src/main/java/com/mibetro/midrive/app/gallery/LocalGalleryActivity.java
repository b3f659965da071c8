/*
 * Hosts a two-page gallery of locally stored media, with pictures on page 0 and videos on page 1.
 * It can also act as a picker that returns the chosen items to its caller or hands them to
 * PublishActivity. onCreate reads the pick options from the saved state or the launching intent,
 * then wires up the pager, tabs and title bar. The pager adapter records each page fragment's tag
 * as the page is instantiated; once both tags are known it posts a single load that reads both
 * media types from LocalMediaService and routes each item to its page by type. The fragments
 * report selection changes back through SelectionListener, which drives the title-bar edit button
 * and locks paging while selecting.
 */
package com.mibetro.midrive.app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Callers set the pick options as intent extras under the PICK_* and FIRST_PAGE_TYPE keys; the
 * same keys are reused for the saved instance state.
 */
@Route(path = "/app_second/localgallery", group = "app_second")
public class LocalGalleryActivity extends BaseActivity implements LocalGalleryFragment.SelectionListener {
    /**
     * Key for the picture selection limit; maxPickCount falls back to 9 when this key is absent
     * from both the saved state and the intent.
     */
    public static final String PICK_PHOTO_LIMIT = "pickPhotoLimit";
    private static final String TAG = "LocalGalleryActivity";
    public static final String PICK = "pick";
    public static final String PICK_FILTER = "pickFilter";
    public static final String PICK_SELECTED = "pickSelected";
    /**
     * A true value for this key also forces pickMode on, so publish picking is always a kind of
     * pick mode.
     */
    public static final String PICK_FOR_PUBLISH = "pickforpublish";
    /**
     * Any nonzero short opens the picture page first; zero or absent opens the video page.
     */
    public static final String FIRST_PAGE_TYPE = "firstPageType";
    /**
     * onActivityResult forwards a result to the picture fragment only when it carries this request
     * code.
     */
    public static final int REQUEST_PICTURES = 0x1;
    /**
     * Keeps the FragmentManager tags of the two page fragments rather than the fragments
     * themselves, so lookups reach whatever instance the manager currently holds, including one it
     * restored after recreation.
     */
    public class LocalGalleryPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;
        private String picturePageTag;
        private String videoPageTag;

        public LocalGalleryPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page's fragment is resumed; the other page's
            // fragment is held at most in STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragmentManager = fm;
        }

        /**
         * Returns null until page 0 has been instantiated, or if no fragment with the recorded tag
         * is in the manager, so every caller checks for null.
         */
        private LocalGalleryFragment getPictureFragment() {
            LocalGalleryFragment fragment = null;
            if (picturePageTag != null) {
                fragment = (LocalGalleryFragment) fragmentManager.findFragmentByTag(picturePageTag);
            }
            return fragment;
        }

        private LocalGalleryFragment getVideoFragment() {
            LocalGalleryFragment fragment = null;
            if (videoPageTag != null) {
                fragment = (LocalGalleryFragment) fragmentManager.findFragmentByTag(videoPageTag);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed at two, and every position other than 0 falls into the video
            // branches of this adapter.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.my_picture);
            } else {
                return getString(R.string.my_video);
            }
        }

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached for this position when one
            // exists, as after recreation, and calls getItem only otherwise. Setting the listener
            // here therefore also covers restored fragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof LocalGalleryFragment) {
                ((LocalGalleryFragment)fragment).setSelectionListener(LocalGalleryActivity.this);
            }
            if (position == 0) {
                picturePageTag = fragment.getTag();
            } else {
                videoPageTag = fragment.getTag();
            }
            // instantiateItem runs again whenever a page is re-attached, so this post can happen
            // more than once; loadMedia's initialized flag keeps the load to a single run. Posting
            // rather than loading at once lets the current instantiation finish before items are
            // sent to the fragments.
            if (picturePageTag != null && videoPageTag != null) {
                handler.post(() -> onPageTagsReady());
            }
            return fragment;
        }

        private void onPageTagsReady() {
            loadMedia();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Page 0 shows type 1 (pictures) and is the only page given the pick limit; page 1
            // shows type 0 (videos).
            if (position == 0) {
                //图片页面
                Bundle bundle = new Bundle();
                bundle.putShort("type", (short) 1);
                bundle.putBoolean(PICK, pickMode);
                bundle.putInt("maxPublishPictureCount", maxPickCount);
                return LocalGalleryFragment.newInstance(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putShort("type", (short) 0);
                bundle.putBoolean(PICK, pickMode);
                return LocalGalleryFragment.newInstance(bundle);
            }
        }

    }

    private TabLayout tabLayout;

    /**
     * Set to 0 for the picture page and 1 for the video page, and updated on every page change.
     * updateNavigationAction uses it to choose the fragment whose items decide the edit button.
     */
    private int currentTabIndex;
    /**
     * True while a fragment is in multi-select; startEditing returns early in that state.
     */
    private boolean selectionMode;
    private NoScrollViewPager viewPager;
    private LocalGalleryPagerAdapter pagerAdapter;
    //whether activity is called to pick media or not
    private boolean pickMode;
    //whether activity is called to pick photo for publish or not
    private boolean publishPickMode;
    public static final String PICK_TYPE = "pick_type";
    private LocalMediaService mediaDatabase;

    private boolean initialized;

    private final SparseBooleanArray pageRecreated = new SparseBooleanArray();
    /**
     * Paths to hide from both pages, compared by exact string equality in loadMediaByType; null
     * hides nothing.
     */
    private ArrayList<String> pickFilterPaths;
    /**
     * Paths that start out selected on the picture page, applied only when pickMode is on.
     */
    private ArrayList<String> selectedPaths;
    private int maxPickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouteNavigator.inject(this);
        setContentView(R.layout.activity_local_gallery);
        View customTitle = setTitleBarCustomView(R.layout.browser_custom_title);
        tabLayout = customTitle.findViewById(R.id.table);
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        short firstPage = 0;
        if (savedInstanceState != null) {
            pickMode = savedInstanceState.getBoolean(PICK);
            publishPickMode = savedInstanceState.getBoolean(PICK_FOR_PUBLISH);
            if (publishPickMode) {
                pickMode = true;
            }
            pickFilterPaths = savedInstanceState.getStringArrayList(PICK_FILTER);
            selectedPaths = savedInstanceState.getStringArrayList(PICK_SELECTED);
            // Defaults to 9 pictures when the key is missing.
            maxPickCount = savedInstanceState.getInt(PICK_PHOTO_LIMIT, 9);
            firstPage = savedInstanceState.getShort(FIRST_PAGE_TYPE, (short)0);
            boolean recreate = savedInstanceState.getBoolean("recreate", false);
            pageRecreated.put(0, recreate);
            pageRecreated.put(1, recreate);
        }
        else {
            pickMode = getIntent().getBooleanExtra(PICK, false);
            publishPickMode = getIntent().getBooleanExtra(PICK_FOR_PUBLISH, false);
            if (publishPickMode) {
                pickMode = true;
            }
            pickFilterPaths = getIntent().getStringArrayListExtra(PICK_FILTER);
            selectedPaths = getIntent().getStringArrayListExtra(PICK_SELECTED);
            maxPickCount = getIntent().getIntExtra(PICK_PHOTO_LIMIT, 9);
            firstPage = getIntent().getShortExtra(FIRST_PAGE_TYPE, (short)0);
            pageRecreated.put(0, false);
            pageRecreated.put(1, false);
        }
        if (pickMode) {
            setTitleBarReturnIcon(R.drawable.ic_nav_close);
        }

        mediaDatabase = LocalMediaService.getInstance(this);
        // page 0 shows media type 1, page 1 shows media type 0
        currentTabIndex = 1;
        // For example, FIRST_PAGE_TYPE 1 gives tab index 0, the picture page, while the default 0
        // leaves index 1, the video page.
        if (firstPage != 0) {
            currentTabIndex = 0;
        }
        pagerAdapter = new LocalGalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTabIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTabIndex = position;
                updateNavigationAction();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // setupWithViewPager builds the tabs from the adapter's page titles, so the custom tab
        // views below must be set after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // requireNonNull fails fast if the TabLayout holds fewer tabs than the adapter's
            // count.
            Objects.requireNonNull(tab).setCustomView(createTabView(LocalGalleryActivity.this, i));
        }
        // Only the typeface changes here; the initial bold state comes from createTabView
        // comparing each position against currentTabIndex.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                Objects.requireNonNull(tabView);
                TextView span = tabView.findViewById(R.id.tab_item_tv);
                span.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                Objects.requireNonNull(tabView);
                TextView span = tabView.findViewById(R.id.tab_item_tv);
                span.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the next onCreate as a restore, and writes the pick options so the restored
        // activity picks, filters and limits the same way the original launch did.
        outState.putBoolean("recreate", true);
        outState.putBoolean(PICK, pickMode);
        outState.putBoolean(PICK_FOR_PUBLISH, publishPickMode);
        outState.putStringArrayList(PICK_FILTER, pickFilterPaths);
        outState.putStringArrayList(PICK_SELECTED, selectedPaths);
        outState.putInt(PICK_PHOTO_LIMIT, maxPickCount);
    }

    private View createTabView(final Context context, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.community_tab_indicator, null);
        TextView span = (TextView) view.findViewById(R.id.tab_item_tv);
        span.setText(getString(position == 0 ? R.string.my_picture : R.string.my_video));
        // Bolds the tab that matches the page chosen in onCreate, because that tab is selected
        // before this listener is attached.
        span.setTypeface(position == currentTabIndex ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.DEFAULT);
        span.setTextColor(ContextCompat.getColor(this, R.color.text_color_222));
        span.setTextSize(18.0f);

        return view;
    }

    /**
     * Runs after both type streams complete, or after an error, so each existing page fragment can
     * decide whether to show its empty state.
     */
    private void onLoadComplete() {
        if (pagerAdapter.getPictureFragment() != null) {
            pagerAdapter.getPictureFragment().checkEmptyState();
        }
        if (pagerAdapter.getVideoFragment() != null) {
            pagerAdapter.getVideoFragment().checkEmptyState();
        }
    }

    /**
     * Reads one media type from the database when subscribed. Items whose file no longer exists
     * are deleted from the database and not emitted, and items whose path is in pickFilterPaths
     * are skipped. A null or empty result simply completes.
     */
    private Observable<DBLocalMediaItem> loadMediaByType(final short type) {
        return Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(ObservableEmitter<DBLocalMediaItem> emitter) throws Exception {
                List<DBLocalMediaItem> items = mediaDatabase.getLocalMediaItemsByType(type);
                if (null == items || items.size() <= 0) {
                    //keep silent, empty
                } else {
                    //check whether file of the item exists, if not, remove from database
                    for (DBLocalMediaItem item : items) {
                        File file = new File(item.getPath());
                        // Every load removes stale rows this way, so a file deleted outside the
                        // app drops out of the gallery the next time it opens.
                        if (!file.exists()) {
                            mediaDatabase.deleteLocalMediaItem(item);
                        } else {
                            boolean filtered = false;
                            if (null != pickFilterPaths) {
                                for (String path : pickFilterPaths) {
                                    if (path.equals(item.getPath())) {
                                        filtered = true;
                                        break;
                                    }
                                }
                            }
                            if (!filtered) {
                                emitter.onNext(item);
                            }
                        }
                    }
                }
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioToMainTransformer());
    }

    private void loadMedia() {
        // Limits the load to one run per activity instance, even if onPageTagsReady is posted
        // several times.
        if (!initialized) {
            initialized = true;
            final LocalGalleryActivity activity = this;
            // flatMap merges the type 1 and type 0 streams, so the completion callback fires only
            // after both have completed, and items of the two types may arrive interleaved.
            // dispatchItem routes each item by its own type, and an error from either stream ends
            // the whole load.
            addDisposable(Observable.fromArray(new Short[]{(short) 1, (short) 0})
                    .flatMap(new Function<Short, ObservableSource<DBLocalMediaItem>>() {
                        @Override
                        public ObservableSource<DBLocalMediaItem> apply(Short i) throws Exception {
                            return loadMediaByType(i);
                        }
                    })
                    .subscribe(
                            item -> {activity.dispatchItem(item);},
                            throwable -> {activity.onLoadError(throwable);},
                            () -> {activity.onLoadComplete();}
                    )
            );
        }
    }

    /**
     * Even on failure the pages still get checkEmptyState, so items delivered before the error
     * stay shown and empty pages show their empty state.
     */
    private void onLoadError(Throwable itemThrowable) throws Exception {
        LogUtils.error(TAG, "initData", itemThrowable);
        onLoadComplete();
    }

    /**
     * Type 0 goes to the video page through appendMediaItem, and any other type goes to the
     * picture page through addMediaItem with a selected flag. An item is dropped if its target
     * fragment is not found.
     */
    private void dispatchItem(DBLocalMediaItem item) {
        //appendMediaItem item to fragment
        if (item.getType().shortValue() == 0) {
            if (pagerAdapter.getVideoFragment() != null) {
                pagerAdapter.getVideoFragment().appendMediaItem(item);
            }
        } else {
            boolean selected = false;
            // Preselection scans selectedPaths once per picture. For example, with selectedPaths
            // [a.jpg], only the item whose path is exactly a.jpg arrives selected.
            if (pickMode && selectedPaths != null) {
                for (String filePath : selectedPaths) {
                    if (filePath.equals(item.getPath())) {
                        selected = true;
                        break;
                    }
                }
            }
            if (pagerAdapter.getPictureFragment() != null) {
                pagerAdapter.getPictureFragment().addMediaItem(item, selected);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        updateNavigationAction();
    }

    /**
     * The edit button appears only outside pick mode, and only when the visible page's fragment
     * exists and has items; in every other case the title-bar action is hidden.
     */
    public void updateNavigationAction() {
        boolean showEditButton = false;
        LocalGalleryFragment fragment = null;
        if (currentTabIndex == 0) {
            fragment = pagerAdapter.getPictureFragment();
        } else {
            fragment = pagerAdapter.getVideoFragment();
        }
        if (fragment != null) {
            if (fragment.hasItems() && !pickMode) {
                showEditButton = true;
            }
        }
        if (showEditButton) {
            setTitleBarMoreAction(R.drawable.ic_nav_edit, view -> {onEditButtonClick(view);});
        } else {
            hideTitleBarMore();
        }
    }

    public void setVideoFragmentMode(boolean selectionDisabled) {
        // Does nothing while the video page has not been instantiated.
        if (pagerAdapter.getVideoFragment() != null) {
            pagerAdapter.getVideoFragment().setSelectionDisabled(selectionDisabled);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURES && pagerAdapter.getPictureFragment() != null) {
            pagerAdapter.getPictureFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null or empty input is ignored. Publish mode hands the items to PublishActivity and keeps
     * this activity open, while plain pick mode returns the items' names, not their paths, under
     * fileNameList and finishes. Outside both modes nothing happens.
     */
    public void returnSelectedItems(DBLocalMediaItem... items) {
        if (items != null && items.length > 0) {
            if (publishPickMode) {
                PublishActivity.launch(this, items);
            } else if (pickMode) {
                ArrayList<String> filePaths = new ArrayList<>();
                for (DBLocalMediaItem item: items) {
                    filePaths.add(item.getName());
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("fileNameList", filePaths);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    public void setSelectionMode(boolean mode) {
        if (mode) {
            showSelectionBar();
        } else {
            hideSelectionBar();
        }
        this.selectionMode = mode;
        // While selecting, tab clicks are disabled and swiping is blocked, so the selection stays
        // on one page until the mode ends.
        tabLayout.setEnabled(!mode);
        viewPager.setNoScroll(mode);
    }

    public void startEditing() {
        // Ignored while a selection is already active. The page is chosen from the pager's current
        // item, not from currentTabIndex.
        if (selectionMode) {
            return;
        }
        if (viewPager.getCurrentItem() == 0) {
            if (pagerAdapter.getPictureFragment() != null) {
                pagerAdapter.getPictureFragment().enterSelectMode();
            }
        } else {
            if (pagerAdapter.getVideoFragment() != null) {
                pagerAdapter.getVideoFragment().enterSelectMode();
            }
        }
    }

    // While selecting, the edit button is hidden; afterwards it follows the visible page again.
    private void showSelectionBar() {
        hideTitleBarMore();
    }

    private void hideSelectionBar() {
        // Brings back the edit button according to the visible page and pick mode.
        updateNavigationAction();
    }

    private void onEditButtonClick(View v) {
        startEditing();
    }

    @Override
    public void onSelectionCleared() {

    }

    public void setScrollEnabled(boolean scrollEnabled) {
        // Inverted because NoScrollViewPager takes a no-scroll flag rather than a scroll-enabled
        // one.
        viewPager.setNoScroll(!scrollEnabled);
    }
}
