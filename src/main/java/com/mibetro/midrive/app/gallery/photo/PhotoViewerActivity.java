/*
 * Shows local media files full screen in a swipeable pager. It opens at a start index and runs in
 * one of two modes chosen by whether a selection list was passed in. In browse mode, each page can
 * show a location panel, open a detail dialog, or be deleted, published or shared. In select mode,
 * a checkbox adds or removes the current index from `selectedFiles`, and the next button returns
 * that list as the result. `fileList` and `filePos` are the shared state, and every action reads
 * `fileList.get(filePos)`. The pager and deletion move `filePos`, and `bindViews` must clamp it
 * before anything reads it.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listener.MapListener;
import io.reactivex.functions.Function;

/**
 * Registers the activity with the ARouter router under this group and path so it can be opened by
 * route.
 */
@Route(group = "app_second", path = "/app_second/photoviewer")
public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener, CompoundButton
        .OnCheckedChangeListener, MapListener {
    private static final String TAG = PhotoViewerActivity.class.getSimpleName();
    /**
     * These keys are used both for the launching intent's extras and for the saved-state bundle,
     * so a recreated activity reads the same names.
     */
    public static final String EXTRA_FILE_LIST = "file_list";
    public static final String EXTRA_FILE_POS = "file_pos";
    public static final String EXTRA_SELECTED_FILES = "selected_files";
    public static final String EXTRA_SELECT_MAX_FILES = "select_max_files";

    private View rootView;
    private AppBarLayout appBar;
    private LinearLayout foregroundFrame;
    private MapScrollView mediaLocationView;
    private ViewPager2 viewPager;
    private TextView pageTitleView;
    private View topContainer;
    private View titleBar;
    private View bottomContainer;
    private View bottomContent;
    private View bottomDivide;
    private View returnView;
    private View moreView;
    private View deleteView;
    private View publishView;

    private CheckBox selectorCheckBox;
    private View selectorContainer;
    private TextView selectedCountView;
    private View nextView;

    /**
     * Pager order of media names; each name is a key into `mediaRepository`, and deletion removes
     * entries in place.
     */
    private ArrayList<String> fileList;
    /**
     * Index of the current page, clamped to 0..size-1 in `bindViews`, then kept in step by
     * `onPageSelected` and `deleteCurrentMedia`.
     */
    private int filePos;
    /**
     * False until the pager reports any scroll, then stays true; it gates the first/last hints in
     * `onPageSelected`.
     */
    private boolean pageChanged;
    /**
     * True whenever the app bar's vertical offset is non-zero, that is, the bar has moved from its
     * resting position.
     */
    private boolean appBarExpanded;
    private LocalMediaService mediaRepository;
    private PhotoListAdapter pagerAdapter;
    /**
     * Flipped only by `toggleBars`, so it always matches the last of `hideBars`/`showBars` that
     * ran through it.
     */
    private boolean barsHidden;
    /**
     * Null means browse mode; non-null means select mode and holds pager indices (not names) of
     * the chosen pages.
     */
    private ArrayList<Integer> selectedFiles;
    /**
     * Defaults to 9 when neither the intent nor saved state supplies it.
     */
    private int selectMaxFiles;

    /**
     * Page taps first return a moved app bar to its resting position; only if it is already there,
     * and only in browse mode, do they show or hide the bars. In select mode a tap on an unmoved
     * bar does nothing.
     */
    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (appBarExpanded) {
                appBar.setExpanded(true);
            } else if (selectedFiles == null) {
                toggleBars();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws content under the status bar, which is why `bindViews` pads the top container by
        // the status bar height.
        ImmersionBar.with(this).fullScreen(true).statusBarDarkFont(false).navigationBarColor(R.color.black).navigationBarDarkIcon(false).init();

        // Saved state wins over the intent so position and selection survive recreation; a missing
        // position reads as -1 and is clamped to 0 later.
        if (savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList(EXTRA_FILE_LIST);
            filePos = savedInstanceState.getInt(EXTRA_FILE_POS, -1);
            selectedFiles = savedInstanceState.getIntegerArrayList(EXTRA_SELECTED_FILES);
            selectMaxFiles = savedInstanceState.getInt(EXTRA_SELECT_MAX_FILES, 9);
        } else {
            fileList = getIntent().getStringArrayListExtra(EXTRA_FILE_LIST);
            filePos = getIntent().getIntExtra(EXTRA_FILE_POS, -1);
            selectedFiles = getIntent().getIntegerArrayListExtra(EXTRA_SELECTED_FILES);
            selectMaxFiles = getIntent().getIntExtra(EXTRA_SELECT_MAX_FILES, 9);
        }

        mediaRepository = LocalMediaService.getInstance(this);
        // The layout must be set before `bindViews`, which looks up every view from it.
        setContentLayout(R.layout.activity_photo_viewer);

        bindViews();
        // `bindViews` has already clamped `filePos`, so the loader below never starts from -1;
        // select mode skips media info loading entirely.
        if (selectedFiles == null) {
            loadMediaInfoAsync();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_FILE_LIST, fileList);
        outState.putInt(EXTRA_FILE_POS, filePos);
        outState.putIntegerArrayList(EXTRA_SELECTED_FILES, selectedFiles);
        outState.putInt(EXTRA_SELECT_MAX_FILES, selectMaxFiles);
    }

    /**
     * Walks the list outward from the current page in two batches, for example `filePos`=2 with 5
     * names gives [2,1,0] then [3,4], skipping null entries. Each name is looked up; unknown names
     * are dropped, items without extended info go through `AppUtils.extractMediaInfo`, and the
     * rest pass through. Because `flatMap` may interleave inner sources, results can arrive out of
     * that order. Results are delivered on the main thread, and the subscription is registered
     * with `addDisposable`.
     */
    private void loadMediaInfoAsync() {
        addDisposable(Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                List<String> fileNames = new ArrayList<>();
                // 按照从由近到远的顺序加载之前的数据
                for (int i = filePos; i >= 0; i--) {
                    String fileName = fileList.get(i);
                    if (fileName != null) {
                        fileNames.add(fileName);
                    }
                }
                // The nearer batch is emitted before the later one is built, so lookups for pages
                // at and before the current one start first.
                e.onNext(fileNames);

                fileNames = new ArrayList<>();
                // 按照从由近到远的顺序加载之后的数据
                for (int i = filePos + 1; i < fileList.size(); i++) {
                    String fileName = fileList.get(i);
                    if (fileName != null) {
                        fileNames.add(fileName);
                    }
                }
                e.onNext(fileNames);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Function<List<String>, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(List<String> fileNames) throws Exception {
                return Observable.fromIterable(fileNames);
            }
        }).flatMap(new Function<String, ObservableSource<DBLocalMediaItem>>() {
            @Override
            public ObservableSource<DBLocalMediaItem> apply(String fileName) throws Exception {
                DBLocalMediaItem item = mediaRepository.getLocalMediaItem(fileName);
                if (item == null) {
                    // Names with no database record produce nothing, so they neither log nor
                    // trigger a location refresh.
                    return Observable.empty();
                }
                // A null flag counts as "no extended info", the same as false.
                if (item.getHasExtInfo() == null || !item.getHasExtInfo()) {
                    return AppUtils.extractMediaInfo(item);
                }
                return Observable.just(item);
            }
        }).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(item -> onMediaInfoLoaded(item), throwable -> logLoadError(throwable)));
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Any move of the app bar away from offset 0 while the bars are hidden brings them back, so
     * the bars and the panel show together.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        appBarExpanded = Math.abs(verticalOffset) > 0;
        if (Math.abs(verticalOffset) > 0 && barsHidden) {
            toggleBars();
        }
    }

    /**
     * Returns the chosen indices with `RESULT_OK`; the overridden `finish` then plays the exit
     * animation.
     */
    private void returnSelectedFiles() {
        Intent resultData = new Intent();
        resultData.putIntegerArrayListExtra(EXTRA_SELECTED_FILES, selectedFiles);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    /**
     * Only the item that is the current page refreshes the location panel; other pages' info is
     * just stored for when they are selected. The match is by name, so it needs the list entries
     * to equal `item.getName()`.
     */
    private void onMediaInfoLoaded(DBLocalMediaItem item) throws Exception {
        if (item.getHasExtInfo() == null || !item.getHasExtInfo()) {
            LogUtils.e(TAG, "LoadMediaInfo fail!");
        } else {
            LogUtils.e(TAG, "LoadMediaInfo success!");
            if (fileList.contains(item.getName()) && fileList.indexOf(item.getName()) == filePos) {
                updateLocation();
            }
        }
    }

    /**
     * Builds the dialog text line by line and shows nothing when the item has no extended info.
     * The time line is skipped for a null or zero timestamp. The resolution line appears if either
     * width or height is non-empty. The date pattern comes from a string resource and is formatted
     * with `Locale.ENGLISH`.
     */
    private void showMediaDetail(DBLocalMediaItem item) {
        if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
            StringBuilder detail = new StringBuilder();
            detail.append(getString(R.string.media_file_name, item.getName()));
            if (item.getCreateTimeStamp() != null && item.getCreateTimeStamp() != 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string
                        .date_format_yyyyMMddHHmm),
                        Locale.ENGLISH);
                detail.append("\n").append(getString(R.string.media_file_data_time, dateFormat
                        .format(item
                                .getCreateTimeStamp())));
            }
            detail.append("\n").append(getString(R.string.media_file_size, FileUtil.formatSize
                    (item.getSize
                            (), "B", 0)));
            if (!TextUtils.isEmpty(item.getWidth()) || !TextUtils.isEmpty(item.getHeight())) {
                detail.append("\n").append(getString(R.string.media_file_resolution, item
                        .getWidth(), item
                        .getHeight()));
            }
            ActionDialog dialog = new ActionDialog(this);
            dialog.setTitle(getString(R.string.media_file_detail));
            dialog.setMessage(detail.toString(), Gravity.START);
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
        }

    }

    private static void logLoadError(Throwable throwable) throws Exception {
        LogUtils.f(TAG, "LoadMediaInfo fail!", throwable);
    }

    /**
     * The null check covers calls made before `bindViews` has run. The top container slides in
     * from minus its bottom edge, which moves it fully above the screen including its status-bar
     * padding. The bottom container slides up from plus its own height. Both slides take 200 ms.
     */
    public void showBars() {
        if (bottomContainer == null || topContainer == null)
            return;
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
        titleBar.setVisibility(View.VISIBLE);
        bottomContent.setVisibility(View.VISIBLE);
        final int hiddenY = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator topTranslationAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", -hiddenY, 0);
        topTranslationAnimator.setDuration(200);
        topTranslationAnimator.start();
        int bottomHiddenY = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator bottomTranslationAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY",
                bottomHiddenY, 0);
        bottomTranslationAnimator.setDuration(200);
        bottomTranslationAnimator.start();
    }

    /**
     * Mirror of `showBars`: the containers slide out over 200 ms to the same offsets. Title and
     * bottom content become `INVISIBLE` rather than `GONE`, so the containers keep the sizes used
     * as slide distances.
     */
    public void hideBars() {
        if (bottomContainer == null || topContainer == null)
            return;
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        titleBar.setVisibility(View.INVISIBLE);
        bottomContent.setVisibility(View.INVISIBLE);
        final int hiddenY = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator topTranslationAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -hiddenY);
        topTranslationAnimator.setDuration(200);
        topTranslationAnimator.start();
        int bottomHiddenY = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator bottomTranslationAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0,
                bottomHiddenY);
        bottomTranslationAnimator.setDuration(200);
        bottomTranslationAnimator.start();
    }

    /**
     * The only place `barsHidden` changes, so callers must go through here to keep the flag and
     * the bars in step.
     */
    private void toggleBars() {
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Coordinates start at 0, and either one that fails to parse stays 0. Only an exact (0,0)
     * collapses the panel; for example, latitude "31.2" with an unparsable longitude gives (31.2,
     * 0), and the map is still shown.
     */
    private void updateLocation() {
        String fileName = fileList.get(filePos);
        DBLocalMediaItem item = mediaRepository.getLocalMediaItem(fileName);
        double latitude = 0;
        double longitude = 0;
        if (item.getHasExtInfo() != null && item.getHasExtInfo()) {
            // coordinates that cannot be parsed count as no location
            try {
                latitude = Double.parseDouble(item.getLatitude());
            } catch (Exception e) {
            }
            try {
                longitude = Double.parseDouble(item.getLongitude());
            } catch (Exception e) {
            }
        }
        if (latitude == 0 && longitude == 0) {
            collapseLocation();
        } else {
            mediaLocationView.showLocation(getSupportFragmentManager(), latitude, longitude);
            expandLocation();
        }
    }

    /**
     * Leaves room for the location strip below the frame; for example, a root of 2000 px and a
     * dimension of 300 px gives a minimum frame height of 1700 px.
     */
    private void setLocationMinHeight(int height) {
        int bottomHeight = (int) getResources().getDimension(R.dimen.media_location_height);
        foregroundFrame.setMinimumHeight(height - bottomHeight);
    }

    /**
     * While the bars are hidden, the first back press only restores them; the next one leaves the
     * screen.
     */
    @Override
    public void onBackPressedSupport() {
        if (barsHidden) {
            toggleBars();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Removes the database record now, deletes the file on a separate thread, and broadcasts the
     * name locally to gallery listeners. The list entry and pager page are removed even when no
     * record exists. `filePos` is then clamped: deleting the last of 3 (position 2) leaves 2 names
     * and position 1. When the list becomes empty, the activity finishes instead.
     */
    private void deleteCurrentMedia() {
        String fileName = fileList.get(filePos);
        final DBLocalMediaItem item = mediaRepository.getLocalMediaItem(fileName);
        if (item != null) {
            mediaRepository.deleteLocalMediaItem(item);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // The action string and the `"fileName"` extra must match what the receiving gallery
            // registered for.
            Intent intent = new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file");
            intent.putExtra("fileName", fileName);
            localBroadcastManager.sendBroadcast(intent);
        }
        // `remove(Object)` drops the first equal name, which is the current one unless the list
        // holds duplicates.
        fileList.remove(fileName);
        pagerAdapter.notifyItemRemoved(filePos);
        showSnack(getString(R.string.delete_success));
        if (fileList.size() > 0) {
            if (filePos >= fileList.size()) {
                filePos = fileList.size() - 1;
            }
            if (filePos < 0) {
                filePos = 0;
            }
            // The title and location must be refreshed by hand here, because the pager may not
            // report a newly selected page after a removal.
            pageTitleView.setText(getDisplayName(fileList.get(filePos)));
            updateLocation();
        } else {
            finish();
        }
    }

    /**
     * Returns the app bar to its resting position and clears the frame's scroll flags, so it can
     * no longer scroll when there is no location. `setLayoutParams` is needed for the flag change
     * to apply.
     */
    private void collapseLocation() {
        appBar.setExpanded(true);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) foregroundFrame
                .getLayoutParams();
        lp.setScrollFlags(0);
        foregroundFrame.setLayoutParams(lp);
    }

    /**
     * With these flags, the frame scrolls away until collapsed, re-enters only collapsed, and
     * snaps to one end; re-setting the params applies them.
     */
    private void expandLocation() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) foregroundFrame
                .getLayoutParams();
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        foregroundFrame.setLayoutParams(lp);
    }

    private void bindViews() {
        rootView = findViewById(R.id.photo_root);
        appBar = (AppBarLayout) findViewById(R.id.photo_appbar);
        foregroundFrame = (LinearLayout) findViewById(R.id.foreground_frame);
        mediaLocationView = (MapScrollView) findViewById(R.id.media_location);
        viewPager = (ViewPager2) findViewById(R.id.photo_page2);
        // Keeps two pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(2);
        pageTitleView = (TextView) findViewById(R.id.page_title);
        topContainer = findViewById(R.id.top_container);
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        titleBar = topContainer.findViewById(R.id.page_title_bar);
        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomDivide = bottomContainer.findViewById(R.id.bottom_divide);
        deleteView = findViewById(R.id.page_delete);
        publishView = findViewById(R.id.page_publish);
        returnView = findViewById(R.id.page_return);
        moreView = findViewById(R.id.page_more);
        // Standard-model builds relabel the publish button as share; the click handling below is
        // decided separately by a feature check.
        if (AppUtils.isStandardModel()) {
            TextView tvPublish = (TextView) findViewById(R.id.tv_publish);
            if (tvPublish != null) {
                tvPublish.setText(R.string.share);
            }
        }
        selectorCheckBox = (CheckBox) findViewById(R.id.selector);
        selectorContainer = findViewById(R.id.selector_container);
        selectedCountView = (TextView) findViewById(R.id.selected_count);
        nextView = findViewById(R.id.next);
        deleteView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        returnView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        // An out-of-range start becomes 0 on both sides; for example, 7 with 5 names gives 0, not
        // 4.
        if (filePos >= fileList.size()) {
            filePos = 0;
        } else if (filePos < 0) {
            filePos = 0;
        }
        // Only when the root view is measured can we get the exact location height
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the height measurement run once, on the first
                // layout.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setLocationMinHeight(rootView.getHeight());
            }
        });
        pageTitleView.setText(getDisplayName(fileList.get(filePos)));
        pagerAdapter = new PhotoListAdapter(this, fileList);
        pagerAdapter.setOnItemClickListener(toolbarClickListener);
        // The adapter must be set before `setCurrentItem`; false jumps to the start page without a
        // smooth scroll.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(filePos, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageChanged = true;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Ignores positions outside the list. The first/last hints need at least two names
                // and an earlier scroll, then the location and checkbox are refreshed for the new
                // page.
                if (position < fileList.size() && position >= 0) {
                    filePos = position;
                    String fileName = fileList.get(position);
                    pageTitleView.setText(getDisplayName(fileName));
                    if (pageChanged && fileList.size() > 1) {
                        if (position == 0) {
                            showSnack(getString(R.string.is_the_first_one));
                        } else if (position == fileList.size() - 1) {
                            showSnack(getString(R.string.is_the_last_one));
                        }
                    }
                    updateLocation();
                    updateSelectionUi();
                }
                LogUtils.d("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));
        // Select mode swaps the title, detail button and bottom actions for the checkbox. The
        // listener is attached before `updateSelectionUi`, which is harmless because that method
        // only changes the checkbox to match the list.
        if (selectedFiles != null) {
            pageTitleView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);
            selectorCheckBox.setVisibility(View.VISIBLE);
            selectorCheckBox.setOnCheckedChangeListener(this);
            nextView.setOnClickListener(view -> onNextClicked(view));
            updateSelectionUi();
        }

        // Pads the bottom bar by the navigation bar height, since content is drawn full screen.
        int bottomPadding = ImmersionBar.getNavigationBarHeight(this);
        bottomContainer.setPadding(0, 0, 0, bottomPadding);
    }

    private void onNextClicked(View view) {
        returnSelectedFiles();
    }

    /**
     * Uses the repository item's name, not the argument. It drops everything up to the last '/'
     * and an extension after the last '.'; "DCIM/IMG_001.jpg" gives "IMG_001", while ".hidden"
     * stays whole because its dot is at index 0.
     */
    public String getDisplayName(String fileName) {
        DBLocalMediaItem item = mediaRepository.getLocalMediaItem(fileName);
        String displayName = item.getName().substring(item.getName().lastIndexOf("/") + 1);
        if (displayName.lastIndexOf(".") > 0) {
            displayName = displayName.substring(0, displayName.lastIndexOf("."));
        }
        return displayName;
    }

    /**
     * Shows "count of max" only when something is selected. The checkbox shows checked for a
     * selected page and unchecked for others. It is hidden once the limit is reached on an
     * unselected page; for example, with a maximum of 9 and 9 selected, unselected pages cannot be
     * added. It is toggled only when it disagrees with the list, so the resulting
     * `onCheckedChanged` finds nothing to change.
     */
    private void updateSelectionUi() {
        if (selectedFiles == null) {
            return;
        }
        int count = selectedFiles.size();
        if (count > 0) {
            selectorContainer.setVisibility(View.VISIBLE);
            selectedCountView.setText(getString(R.string.gallery_selected_count, count, selectMaxFiles));
        } else {
            selectorContainer.setVisibility(View.GONE);
        }
        if (selectedFiles.contains(filePos)) {
            selectorCheckBox.setVisibility(View.VISIBLE);
            if (!selectorCheckBox.isChecked()) {
                selectorCheckBox.setChecked(true);
            }
        } else if (count >= selectMaxFiles) {
            selectorCheckBox.setVisibility(View.GONE);
        } else {
            selectorCheckBox.setVisibility(View.VISIBLE);
            if (selectorCheckBox.isChecked()) {
                selectorCheckBox.setChecked(false);
            }
        }
    }

    /**
     * The `contains` checks keep indices unique. The `(Integer)` cast removes by value, not by
     * position: with [5,3] and `filePos` 3, the value 3 is removed rather than index 3.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!selectedFiles.contains(filePos)) selectedFiles.add(filePos);
        } else {
            if (selectedFiles.contains(filePos)) selectedFiles.remove((Integer) filePos);
        }
        updateSelectionUi();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            // Passes the current item to the detail dialog, which shows nothing for items without
            // extended info.
            String fileName = fileList.get(filePos);
            DBLocalMediaItem item = mediaRepository.getLocalMediaItem(fileName);
            showMediaDetail(item);
        } else if (v.getId() == R.id.page_delete) {
            // Deletion runs only after confirmation; cancel has no listener and just closes the
            // dialog.
            ActionDialog dialog = new ActionDialog(PhotoViewerActivity.this);
            dialog.setMessage(getString(R.string.delete_photo_reminder));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentMedia();
                }
            });
            dialog.show();

        } else if (v.getId() == R.id.page_publish) {
            String fileName = fileList.get(filePos);
            DBLocalMediaItem item = mediaRepository.getLocalMediaItem(fileName);
            // When the feature flag is on, the system share sheet gets the file as an image;
            // otherwise the item goes to the in-app publish screen.
            if (AppUtils.isFeatureSupported(this, "intl-media-share")) {
                AppUtils.shareFile(this, new File(item.getPath()), "image/*");
            } else {
                PublishActivity.launch(PhotoViewerActivity.this, item);
            }
        }
    }

    /**
     * Every exit path, including result return and deleting the last item, plays no enter
     * animation and `photo_browser_out` as the exit animation; the override must follow
     * `super.finish()`.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.photo_browser_out);
    }
}
