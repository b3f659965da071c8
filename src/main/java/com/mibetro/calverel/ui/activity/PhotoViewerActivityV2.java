/*
 * Shows a swipeable pager of device photos decoded from a JSON list, with a title bar and a bottom
 * action bar that a tap on the photo slides away or brings back. onCreate reads the list and the
 * starting index from saved state or the intent, then initViews binds the views, the pager and the
 * listeners. Page selection keeps currentPosition, currentMediaFile, the title and the button
 * states in step. Downloads pass a storage-permission check and lazily build the DownloadManager;
 * startDownload shows progress and registers the saved file as local media. A confirmed delete
 * ends in onFileDeleted, which shrinks the list, moves the position and broadcasts the removal.
 */
package com.mibetro.calverel.ui.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.ui.view.PhotoAdapter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览
 */
public class PhotoViewerActivityV2 extends DeviceMediaFileViewActivity implements View.OnClickListener {

    /**
     * Intent and saved-state key for the JSON array of MediaFileItem that fills the pager.
     */
    public static final String EXTRA_MEDIA_FILE_LIST = "media_file_list";
    /**
     * Intent and saved-state key for the index of the photo shown first.
     */
    public static final String EXTRA_FILE_INDEX = "file_index";

    private static final String TAG = PhotoViewerActivityV2.class.getSimpleName();

    /**
     * Pager data, owned here and shared with PhotoAdapter; onFileDeleted removes entries from it,
     * so currentPosition must be re-checked after each removal.
     */
    private ArrayList<MediaFileItem> mediaFileList;
    /**
     * Index into mediaFileList of the visible page; onPageSelected, the range clamp in initViews
     * and onFileDeleted update it.
     */
    private int currentPosition;
    /**
     * Only toggleBars flips this; while it is true, back restores the bars instead of leaving.
     */
    private boolean barsHidden;
    private ViewPager2 photoPager;
    private PhotoAdapter photoAdapter;
    private DownloadManager downloadManager;
    private TextView titleView;
    private View rootView;
    private AppBarLayout appBarLayout;
    private LinearLayout foregroundFrame;
    private View topContainer;
    private View bottomContainer;


    private View topTitleBar;
    private View bottomContent;
    private View bottomDivider;
    private View deleteButton;
    private View returnButton;
    private View moreButton;
    private View downloadButton;
    /**
     * appBarScrolled is true whenever the app bar is offset from fully expanded, which makes a
     * photo tap re-expand it instead of toggling the bars.
     */
    private boolean appBarScrolled, pageScrolled;


    /**
     * Refreshes the title and button states for the item at currentPosition, so the caller must
     * keep that index in range. A file size of zero or less, for example 0, disables delete and
     * download.
     */
    private void updateCurrentItemUi() {
        MediaFileItem item = mediaFileList.get(currentPosition);
        titleView.setText(getDisplayName(item));
        if (item.getFileSize() <= 0) {
            deleteButton.setEnabled(false);
            downloadButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
            downloadButton.setEnabled(true);
        }
    }

    private void disableAppBarScroll() {
        appBarLayout.setExpanded(true);

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame
                .getLayoutParams();
        params.setScrollFlags(0);
        foregroundFrame.setLayoutParams(params);

    }

    private void enableAppBarScroll() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) foregroundFrame
                .getLayoutParams();
        params.setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        foregroundFrame.setLayoutParams(params);
    }


    /**
     * Built once and reused, so the cancel handler in startDownload reaches the same instance that
     * started the download.
     */
    private void initDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder(this).setNameGenerator(new FileNameGenerator2()).build();
        }
    }

    /**
     * Needs setContentView done and mediaFileList and currentPosition already set.
     */
    private void initViews() {
        rootView = findViewById(R.id.photo_root);
        appBarLayout = findViewById(R.id.photo_appbar);
        foregroundFrame = findViewById(R.id.foreground_frame);
        photoPager = findViewById(R.id.photo_page);
        // Keeps one neighbouring page on each side attached, so a swipe shows a photo that is
        // already bound.
        photoPager.setOffscreenPageLimit(1);

        titleView = findViewById(R.id.page_title);


        topContainer = findViewById(R.id.top_container);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        topTitleBar = topContainer.findViewById(R.id.page_title_bar);

        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomDivider = bottomContainer.findViewById(R.id.bottom_divide);
        deleteButton = findViewById(R.id.page_delete);
        downloadButton = findViewById(R.id.page_download);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);

        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Falls back to the first photo for an out-of-range index: with 3 items, an index of 5 or
        // -2 becomes 0.
        if (currentPosition >= mediaFileList.size()) {
            currentPosition = 0;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }

        // Root height is only known after layout, so this listener waits for the first pass,
        // removes itself so it runs once, then sizes the foreground frame.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setForegroundMinHeight(rootView.getHeight());
            }
        });
        titleView.setText(getDisplayName(mediaFileList.get(currentPosition)));
        photoAdapter = new PhotoAdapter(this, mediaFileList);
        photoPager.setAnimation(null);

        photoAdapter.setPhotoClickListener(contentClickListener);
        // The logo path sets useLocalGallery to true and the download button sets it to false;
        // startDownload passes the flag on to the success dialog.
        photoAdapter.setMasterLogoClickListener(view -> {
            useLocalGallery = true;
            checkStoragePermissionThenDownload();
        });
        photoPager.setAdapter(photoAdapter);
        // The false argument jumps straight to the start page with no scroll animation.
        photoPager.setCurrentItem(currentPosition, false);
        photoAdapter.setSizeListener(PhotoViewerActivityV2::onPhotoChanged);
        photoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageScrolled = true;

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // With an empty list there is nothing to sync. Otherwise the selected page becomes
                // the current item, and the title and buttons follow it.
                if (mediaFileList.size() == 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {

                    currentPosition = position;
                    currentMediaFile = mediaFileList.get(position);
                    titleView.setText(getDisplayName(currentMediaFile));
                    deleteButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                }


                LogUtils.d("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Feeds appBarScrolled, which contentClickListener reads.
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        // Bottom padding equal to the navigation bar height keeps the action buttons above that
        // bar.
        int navH = ImmersionBar.getNavigationBarHeight(this);
        bottomContainer.setPadding(0, 0, 0, navH);
    }

    private static void onPhotoChanged(int position, int count) {
    }


    private void resetState() {
    }

    /**
     * 开始下载文件
     *
     * @param mediaFileItem 下载的mediaFileItem
     */
    @Override
    protected void startDownload(MediaFileItem mediaFileItem) {
        // Keeps the screen on while downloading; onStorageUnavailable, onComplete, onError and
        // onCancelled each turn it off again.
        photoPager.setKeepScreenOn(true);
        LoadingDialog2 progressDialog = new LoadingDialog2(this, false);
        progressDialog.setMessage(getString(R.string.file_download_progress, "0"));
        // Cancelling the dialog cancels by download URL, the same key passed to download below.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadManager.cancel(mediaFileItem.getDownloadUrl());
            }
        });
        progressDialog.show();
        downloadManager.download(mediaFileItem.getDownloadUrl(), null, new DownloadListener() {
            private void notifyDownloadSuccess(MediaFileItem mediaFileItem) {
                // Runs 500 ms after completion, so it checks that the activity is still alive
                // before showing a dialog on it.
                if (!isDestroyed() && !isFinishing())
                    CalveRelUtils.showDownloadSuccessDialog(PhotoViewerActivityV2.this, mediaFileItem, useLocalGallery);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStorageUnavailable() {
                progressDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onComplete(File file) {
                progressDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                // A file that is missing or empty counts as a failed download.
                if (!file.exists() || file.length() <= 0) {
                    showSnack(getString(R.string.download_fail));
                } else {
                    showSnackById(R.string.download_success);
                    // Describes the saved file as local media. Its timestamp comes from
                    // getCurrentFileTime and its device fields come from the base activity.
                    LocalMediaItem item = new LocalMediaItem();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    item.setType((short) 1);
                    item.setSize(file.length());
                    item.setCreateTimeStamp(getCurrentFileTime());
                    item.setChannel(getDeviceChannel());
                    item.setDeviceModule(getDeviceModule());
                    item.setDeviceType(getDeviceType());
                    item.setDeviceId(getDeviceIdOfDevice());
                    item.setHevc(false);
                    item.setFrom((short) 0);
                    BaseApplication.fromContext(PhotoViewerActivityV2.this).onMediaSelected(item, true);
                    // The success dialog is posted 500 ms later through the shared handler.
                    handler.postDelayed(() -> notifyDownloadSuccess(mediaFileItem), 500);

                }

            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onProgress(long total, long current) {
                // Whole percent in long arithmetic, e.g. 512 of 2048 bytes gives 25. total must be
                // non-zero, since long division by zero throws ArithmeticException.
                int progress = (int) (current * 100 / total);
                progressDialog.setProgress(progress);
                progressDialog.setMessage(getString(R.string.file_download_progress, String.valueOf(progress)));
            }

            @Override
            public void onCancelled() {
                // Cancelling through the dialog has already dismissed it, so only keep-screen-on
                // needs clearing here.
                photoPager.setKeepScreenOn(false);
            }

        }, true);
    }


    /**
     * 准备下载文件
     *
     * @throws Exception
     */
    private void prepareDownload() throws Exception {
        // Builds the manager before handing off to saveCurrentToGallery, because startDownload
        // uses downloadManager without a null check.
        initDownloadManager();
        saveCurrentToGallery();
    }

    public void checkStoragePermissionThenDownload() {
        // Runs prepareDownload only after WRITE_EXTERNAL_STORAGE is granted.
        runWithPermissions(() -> prepareDownload(), null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    /**
     * Photo tap: if the app bar is scrolled at all, it expands the bar; otherwise it flips the bar
     * visibility.
     */
    private final View.OnClickListener contentClickListener
            = view -> {
        if(appBarScrolled) {
            appBarLayout.setExpanded(true);
        } else {
            toggleBars();
        }
    };

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means fully expanded, and any other value sets the flag.
        appBarScrolled = Math.abs(i) > 0;
    }

    private void toggleBars() {

        // The flag flips first, so it already holds the new state when the bars change.
        barsHidden = !barsHidden;

        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }

    }

    private void setForegroundMinHeight(int height) {
        // The foreground frame is kept at least the root height minus the location strip, e.g.
        // 1920 - 120 = 1800 px.
        int loc = (int) getResources().getDimension(R.dimen.dc_media_location_height);
        foregroundFrame.setMinimumHeight(height - loc);
    }

    /**
     * Uses the current item's file time and falls back to the present time when the item has none.
     * startDownload uses it as the create timestamp.
     */
    public Long getCurrentFileTime() {
        MediaFileItem item = mediaFileList.get(currentPosition);
        if (item.getFileTime() != null) {
            return item.getFileTime();
        }
        return System.currentTimeMillis();
    }

    public String getDisplayName(MediaFileItem item) {
        String fileName = item.getFileName();
        // Keeps only the part after the last slash: "DCIM/Photo/IMG_01.jpg" gives "IMG_01.jpg",
        // and a name with no slash is returned unchanged.
        int split = fileName.lastIndexOf("/");
        if (split >= 0) {
            fileName = fileName.substring(split + 1);
        }
        return fileName;
    }

    public void hideBars() {
        // Does nothing until initViews has bound the containers.
        if (bottomContainer != null && topContainer != null) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            // INVISIBLE rather than GONE keeps the containers' sizes, so the slide distances below
            // stay valid.
            topTitleBar.setVisibility(View.INVISIBLE);
            bottomContent.setVisibility(View.INVISIBLE);

            // Slides the top container up by its bottom edge and the bottom container down by its
            // height, so both leave the screen in 200 ms.
            int top = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator topObjectAnimator = ObjectAnimator.ofFloat(topContainer, "translationY",
                    new float[]{0, -top});
            topObjectAnimator.setDuration(200);
            topObjectAnimator.start();

            int bottom = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator bottomObjectAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY",
                    new float[]{0, bottom});
            bottomObjectAnimator.setDuration(200);
            bottomObjectAnimator.start();
        }
    }

    public void showBars() {
        if (bottomContainer != null && topContainer != null) {
            // Mirror of hideBars: the system bars return and both containers slide back from
            // off-screen to their resting positions.
            ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
            topTitleBar.setVisibility(View.VISIBLE);
            bottomContent.setVisibility(View.VISIBLE);

            int top = topContainer.getBottom();
            topContainer.clearAnimation();
            ObjectAnimator topObjectAnimator = ObjectAnimator.ofFloat(topContainer, "translationY",
                    new float[]{-top, 0});
            topObjectAnimator.setDuration(200);
            topObjectAnimator.start();


            int bottom = bottomContainer.getHeight();
            bottomContainer.clearAnimation();
            ObjectAnimator bottomObjectAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY",
                    new float[]{bottom, 0});
            bottomObjectAnimator.setDuration(200);
            bottomObjectAnimator.start();

        }
    }

    @Override
    public void onBackPressedSupport() {
        // The first back press with the bars hidden only shows them again.
        if (barsHidden) {
            toggleBars();
            return;
        }
        super.onBackPressedSupport();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            MediaFileItem item = mediaFileList.get(currentPosition);
            showFileDetails(this, item, false);
        } else if (v.getId() == R.id.page_delete) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.dc_delete_single_photo_confirm));
            dialog.setLeftButton(getString(R.string.cancel), null);
            // Confirmation only triggers the deletion; the list and the pager are updated later in
            // onFileDeleted.
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentFile();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.page_download) {
            // Download button path: the success dialog gets useLocalGallery as false.
            useLocalGallery = false;
            checkStoragePermissionThenDownload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String listject;

        // Saved state takes priority over the intent, so a recreated screen keeps the list as it
        // was, deletions included, and the same page.
        if (null != savedInstanceState) {
            listject = savedInstanceState.getString(EXTRA_MEDIA_FILE_LIST);
            currentPosition = savedInstanceState.getInt(EXTRA_FILE_INDEX, 0);
        } else {
            listject = getIntent().getStringExtra(EXTRA_MEDIA_FILE_LIST);
            currentPosition = getIntent().getIntExtra(EXTRA_FILE_INDEX, 0);
        }

        // Copied into an ArrayList so that onFileDeleted can remove entries.
        mediaFileList = new ArrayList<>(JSON.parseArray(listject, MediaFileItem.class));
        // currentMediaFile is set before the views exist, so base-class actions have a target from
        // the start.
        currentMediaFile = mediaFileList.get(currentPosition);
        setContentViewWithoutBase(R.layout.dc_activity_photo_viewer_v2);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter's size listener once the activity is destroyed.
        photoAdapter.clearSizeListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list as it is now, so deletions survive recreation.
        outState.putString(EXTRA_MEDIA_FILE_LIST, JSON.toJSONString(mediaFileList));
        outState.putInt(EXTRA_FILE_INDEX, currentPosition);
    }

    @Override
    public void onFileDeleted(MediaFileItem item) {
        // Removes the current entry. dataSize then holds the last valid index, not the size. With
        // 3 items, deleting index 2 leaves dataSize 1, so the position moves to 1. Deleting the
        // only item leaves -1, and the activity finishes after 100 ms.
        mediaFileList.remove(currentPosition);
        photoAdapter.notifyItemRemoved(currentPosition);
        int dataSize = mediaFileList.size() - 1;
        LogUtils.e(TAG, "delete  len: " + dataSize + "  mPhotoCurrentPos:  " + currentPosition);
        if (currentPosition == dataSize) {
            updateCurrentItemUi();
        } else {
            if (currentPosition < dataSize) {
                updateCurrentItemUi();
            } else if (dataSize >= 0) {
                currentPosition = dataSize;
                updateCurrentItemUi();
            } else {

                handler.postDelayed(PhotoViewerActivityV2.this::finish, 100);
            }
        }

        // Sends the deleted item as JSON in a local broadcast and asks for a file list refresh.
        showSnack(getString(R.string.delete_success));
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("action.delete.device.file");
        intent.putExtra("file", JSON.toJSONString(item));
        manager.sendBroadcast(intent);
        CalveRelUtils.sendRefreshFileBroadcast(this);
        // The bounds check skips the update when the list is now empty.
        if (currentPosition >= 0 && currentPosition < mediaFileList.size()) {
            currentMediaFile = mediaFileList.get(currentPosition);
        }


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(EXTRA_MEDIA_FILE_LIST, JSON.toJSONString(mediaFileList));
        outState.putInt(EXTRA_FILE_INDEX, currentPosition);
    }

    @Override
    public void finish() {
        super.finish();

    }
}
