/*
 * Shows a full-screen pager over a list of device media files passed in as JSON, with delete,
 * details and download actions for the file on screen. currentPos and mediaFiles form the shared
 * state: onPageSelected, onFileDeleted and the download code all read the current file through
 * them, and the list and index are saved and restored under the same keys as the intent extras. A
 * tap on a photo slides the top and bottom bars out or back in, and back first restores hidden
 * bars. A download asks for the write-storage permission, then hands over to the base class.
 * startDownload tracks progress in a dialog and registers a non-empty downloaded file as local
 * media. useLocalGallery is set before each download: true from the caption, false from the
 * download button.
 */
package com.mibetro.calverel.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.ui.adapter.PhotoPagerAdapter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.PhotoViewPager;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;

public class PhotoViewerActivity extends DeviceMediaFileViewActivity implements View.OnClickListener {

    /**
     * Both keys serve twice, as intent extras and as saved-state keys.
     */
    public static final String FILE_INDEX_KEY = "file_index";
    public static final String MEDIA_FILE_LIST_KEY = "media_file_list";
    private static final String TAG = PhotoViewerActivity.class.getSimpleName();

    private AppBarLayout appBar;

    private LinearLayout foregroundFrame;

    private boolean pageScrolled;
    /**
     * True while the app bar is offset from its fully expanded position; kept current by
     * onAppBarOffsetChanged.
     */
    private boolean appBarScrolled;

    private PhotoViewPager photoPager;

    private TextView titleText;

    private View topContainer;
    private View bottomContainer;
    private View titleBar;
    private View bottomContent;
    private View bottomDivider;
    private View returnButton;
    private View moreButton;
    private View deleteButton;
    private View downloadButton;
    private View rootView;
    private View nextButton;
    /**
     * Flipped only by toggleBars, and checked in onBackPressedSupport so that back shows the bars
     * before leaving.
     */
    private boolean barsHidden;
    /**
     * Index in mediaFiles of the page on screen, kept in step by onPageSelected and onFileDeleted.
     */
    private int currentPos;

    private ArrayList<MediaFileItem> mediaFiles;


    private CheckBox selector;
    private View selectorContainer;

    private TextView selectedCountText;

    private PhotoPagerAdapter photoAdapter;

    private DownloadManager downloader;

    /**
     * When non-null, the screen is in selection mode: initViews hides the title, more button and
     * bottom content and shows the checkbox, and photo taps no longer toggle the bars.
     */
    private ArrayList<Integer> selectedPositions;
    private int selectedCount;


    /**
     * Scroll flags of zero pin the foreground frame, so the expanded bar stays put.
     */
    private void expandAppBar() {
        appBar.setExpanded(true);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        layoutParams.setScrollFlags(0);
        foregroundFrame.setLayoutParams(layoutParams);
    }

    private final View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on a partly collapsed app bar first expands it; the bars only toggle when it
            // is already expanded.
            if (appBarScrolled) {
                appBar.setExpanded(true);
            } else if (selectedPositions == null) {
                toggleBars();
            }
        }
    };

    private void collapseAppBar() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        // Restores a nonzero scroll-flag mask, undoing the zero that expandAppBar sets.
        layoutParams.setScrollFlags(27);
        foregroundFrame.setLayoutParams(layoutParams);
    }

    private void initDownloader() {
        // Built lazily on the first permitted download and reused afterwards.
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this).setNameGenerator(new FileNameGenerator2()).build();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.photo_root);
        appBar = (AppBarLayout) findViewById(R.id.photo_appbar);
        foregroundFrame = (LinearLayout) findViewById(R.id.foreground_frame);
        photoPager = (PhotoViewPager) findViewById(R.id.photo_page);
        // Keeps two pages on each side of the current one alive in memory.
        photoPager.setOffscreenPageLimit(2);
        titleText = (TextView) findViewById(R.id.page_title);
        topContainer = findViewById(R.id.top_container);
        // The top padding equals the status bar height, so the title bar sits below the status
        // bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        titleBar = topContainer.findViewById(R.id.page_title_bar);
        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomDivider = bottomContainer.findViewById(R.id.bottom_divide);
        deleteButton = findViewById(R.id.page_delete);
        downloadButton = findViewById(R.id.page_download);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        selector = (CheckBox) findViewById(R.id.selector);
        selectorContainer = findViewById(R.id.selector_container);
        selectedCountText = (TextView) findViewById(R.id.selected_count);
        nextButton = findViewById(R.id.next);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Clamps the incoming index: with 3 files, an index of 5 or -1 both become 0.
        if (currentPos >= mediaFiles.size()) {
            currentPos = 0;
        }
        if (currentPos < 0) {
            currentPos = 0;
        }
        // The root height is known only after layout. The listener removes itself first so it runs
        // once, then sizes the foreground frame from that height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setForegroundMinHeight(rootView.getHeight());
            }
        });

        titleText.setText(getDisplayName(mediaFiles.get(currentPos)));

        photoAdapter = new PhotoPagerAdapter(this, mediaFiles);
        photoAdapter.setPhotoClickListener(toggleListener);
        // A caption tap downloads into the local gallery (useLocalGallery true), while the
        // download button clears that flag.
        photoAdapter.setCaptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useLocalGallery = true;
                downloadWithPermission();
            }
        });
        photoPager.setAdapter(photoAdapter);
        photoPager.setCurrentItem(currentPos);

        photoAdapter.setSizeListener((firstIndex, secondIndex) -> onSelectionChanged(firstIndex, secondIndex));
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPos and currentMediaFile aligned with the pager. A file reporting a
                // size of zero or less gets delete and download disabled.
                currentPos = position;
                currentMediaFile = mediaFiles.get(position);
                titleText.setText(getDisplayName(currentMediaFile));
                if (currentMediaFile.getFileSize() <= 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                }
                LogUtils.d("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> onAppBarOffsetChanged(layout, verticalOffset));

        // Selection mode swaps the title and bottom actions for the checkbox.
        if (selectedPositions != null) {
            titleText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);
            selector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once the write permission is granted; the downloader must exist before the save starts.
     */
    private void onWritePermitted() throws Exception {
        initDownloader();
        saveCurrentToGallery();
    }

    private void toggleBars() {
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    private void setForegroundMinHeight(int height) {
        // Leaves room for the location strip, e.g. a root height of 1920 with a 120 px strip gives
        // a minimum height of 1800.
        int locationHeight = (int) getResources().getDimension(R.dimen.dc_media_location_height);
        foregroundFrame.setMinimumHeight(height - locationHeight);
    }

    /**
     * Uses the shown file's time, falling back to the current epoch milliseconds when it has none.
     */
    public Long getFileTimeOrNow() {
        MediaFileItem file = mediaFiles.get(currentPos);
        return file.getFileTime() != null ? file.getFileTime() : System.currentTimeMillis();
    }

    public String getDisplayName(final MediaFileItem currentMediaFile) {
        String name = currentMediaFile.getFileName();
        // Keeps the part after the last slash, e.g. "DCIM/a.jpg" gives "a.jpg"; a name without a
        // slash is returned whole.
        int i = name.lastIndexOf("/");
        if (i >= 0) {
            return name.substring(i + 1);
        } else {
            return name;
        }
    }

    public void hideBars() {
        // Does nothing until initViews has looked up the containers.
        if (bottomContainer == null || topContainer == null) {
            return;
        }

        // The inner content hides at once while the containers slide out over 200 ms.
        titleBar.setVisibility(View.INVISIBLE);
        bottomContent.setVisibility(View.INVISIBLE);

        // getBottom includes the status-bar padding, so shifting up by it moves the whole header
        // off screen.
        int chromeHeight = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator headerAnim = ObjectAnimator.ofFloat(topContainer, "translationY", 0, -chromeHeight);
        headerAnim.setDuration(200);
        headerAnim.start();

        int height = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        // The footer moves down by its own height, which takes it just off the bottom edge.
        ObjectAnimator footerAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0, height);
        footerAnim.setDuration(200);
        footerAnim.start();
    }

    /**
     * Mirrors hideBars: the content is shown first, then both containers slide back from their
     * off-screen offsets to zero.
     */
    public void showBars() {
        if (bottomContainer == null || topContainer == null) {
            return;
        }
        titleBar.setVisibility(View.VISIBLE);
        bottomContent.setVisibility(View.VISIBLE);
        int chromeHeight = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator headerAnim = ObjectAnimator.ofFloat(topContainer, "translationY", -chromeHeight, 0);
        headerAnim.setDuration(200);
        headerAnim.start();


        int height = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator footerAnim = ObjectAnimator.ofFloat(bottomContainer, "translationY", height, 0);
        footerAnim.setDuration(200);
        footerAnim.start();
    }


    @Override
    public void onBackPressedSupport() {
        if (barsHidden) {
            toggleBars();
            return;
        }
        super.onBackPressedSupport();
    }


    /**
     * Adds or removes the current page index at most once, so the list never holds duplicates.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if(!selectedPositions.contains(currentPos)) {
                selectedPositions.add(currentPos);
            }
        } else {
            if (selectedPositions.contains(currentPos)) {
                // Boxing with Integer.valueOf calls remove(Object); passing a bare int would
                // remove by list index instead.
                selectedPositions.remove(Integer.valueOf(currentPos));
            }
        }

    }

    private static void onSelectionChanged(int selectedCount, int maxCount) {

    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int verticalOffset) {
        // Any nonzero offset, up or down, counts as scrolled.
        appBarScrolled = Math.abs(verticalOffset) > 0;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.page_return) {
            onBackPressed();
        } else if(v.getId() == R.id.page_more) {
            showFileDetails(this, mediaFiles.get(currentPos), false);
        } else if(v.getId() == R.id.page_delete) {
            // Deletion only starts from the confirm button; cancel just closes the dialog.
            ActionDialog actionDialog = new ActionDialog(this);
            actionDialog.setMessage(getString(R.string.dc_delete_single_photo_confirm));
            actionDialog.setLeftButton(getString(R.string.cancel), null);
            actionDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentFile();
                }
            });
            actionDialog.show();
        } else if(v.getId() == R.id.page_download) {
            useLocalGallery = false;
            downloadWithPermission();
        }
    }

    public void downloadWithPermission() {
        // onWritePermitted is passed as the action to run for the write-storage permission.
        requestPermissions(() -> onWritePermitted(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mediaFileListStr;
        // Saved state wins over the intent, so a recreated screen reopens on the last shown file
        // with deletions kept.
        if (savedInstanceState != null) {
            mediaFileListStr = savedInstanceState.getString(MEDIA_FILE_LIST_KEY);
            currentPos = savedInstanceState.getInt(FILE_INDEX_KEY, 0);
        } else {
            mediaFileListStr = getIntent().getStringExtra(MEDIA_FILE_LIST_KEY);
            currentPos = getIntent().getIntExtra(FILE_INDEX_KEY, 0);
        }

        // A mutable ArrayList copy of the parsed list, so onFileDeleted can remove entries.
        mediaFiles = new ArrayList<>(JSON.parseArray(mediaFileListStr, MediaFileItem.class));
        currentMediaFile = mediaFiles.get(currentPos);
        setContentViewWithoutBase(R.layout.dc_activity_photo_viewer);

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MEDIA_FILE_LIST_KEY, JSON.toJSONString(mediaFiles));
        outState.putInt(FILE_INDEX_KEY, currentPos);
    }

    private void onReserved() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(MEDIA_FILE_LIST_KEY, JSON.toJSONString(mediaFiles));
        outState.putInt(FILE_INDEX_KEY, currentPos);
    }


    /**
     * After removal, len is the last valid index. A following item shifted into currentPos
     * refreshes the title and buttons. If the removed item was the last of several, the new last
     * one is shown; if it was the only one, the screen closes after 100 ms.
     */
    @Override
    public void onFileDeleted(MediaFileItem currentMediaFile) {
        // Removes by int index, i.e. the entry on screen.
        mediaFiles.remove(currentPos);
        photoAdapter.notifyDataSetChanged();
        int len = mediaFiles.size() - 1;
        LogUtils.e(TAG, "delete  len: " + len + "  mPhotoCurrentPos:  " + currentPos);
        // With 3 files and the last one deleted, len is 1, so currentPos goes from 2 to 1. With
        // one file, len is -1, currentPos stays 0 and the later branch schedules finish.
        if(currentPos > len && len >= 0) {
            currentPos = len;
        }
        if(currentPos == len) {
            if(currentPos >= 0) {
                MediaFileItem media = mediaFiles.get(currentPos);
                titleText.setText(getDisplayName(media));
                if (media.getFileSize() <= 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                }
            }
        } else if(currentPos < len) {
            MediaFileItem media = mediaFiles.get(currentPos);
            titleText.setText(getDisplayName(media));
            if (media.getFileSize() <= 0) {
                deleteButton.setEnabled(false);
                downloadButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
                downloadButton.setEnabled(true);
            }
        } else if(currentPos > len) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);

        }
        // Two notices go out: one through CalveRelUtils and a local "action.delete.device.file"
        // intent carrying the deleted file as JSON. Here currentMediaFile is the parameter, not
        // the field.
        showSnack(getString(R.string.delete_success));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent mediaDeleteIntent = new Intent("action.delete.device.file");
        mediaDeleteIntent.putExtra("file", JSON.toJSONString(currentMediaFile));
        CalveRelUtils.sendDeleteFileBroadcast(currentMediaFile, broadcastManager, getCalveRel());
        broadcastManager.sendBroadcast(mediaDeleteIntent);
        // The field is only moved when an entry is left at currentPos; after the last file is
        // deleted it still holds the deleted file.
        if(currentPos < 0 || currentPos >= mediaFiles.size()) {
        } else {
            this.currentMediaFile = mediaFiles.get(currentPos);
        }
    }

    @Override
    protected void startDownload(final MediaFileItem mediaFile) {
        // Keeps the screen on while downloading; storage-unavailable, cancel, error and complete
        // each turn it off again.
        photoPager.setKeepScreenOn(true);
        final LoadingDialog2 loadingDialog = new LoadingDialog2(this, false);
        loadingDialog.setMessage(getString(R.string.file_download_progress, "0"));
        // Cancelling the progress dialog cancels the transfer by its download URL.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(mediaFile.getDownloadUrl());
            }
        });
        loadingDialog.show();
        downloader.download(mediaFile.getDownloadUrl(), null, new com.mibetro.midrive.download.DownloadListener() {

            private void showDownloadResult(final MediaFileItem mediaFile) {
                // The result dialog is delayed, so it is skipped if the activity has since
                // finished or been destroyed.
                if (!isDestroyed() && !isFinishing()) {
                    CalveRelUtils.showDownloadSuccessDialog(PhotoViewerActivity.this, mediaFile, useLocalGallery);
                }
            }

            @Override
            public void onStorageUnavailable() {
                loadingDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                photoPager.setKeepScreenOn(false);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onProgress(long sumSize, long completed) {
                // The multiplication is done in long before the cast, e.g. 750 of 1000 bytes gives
                // 75.
                int dr = (int) (completed * 100 / sumSize);
                loadingDialog.setProgress(dr);
                loadingDialog.setMessage(getString(R.string.file_download_progress, String.valueOf(dr)));
            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onComplete(File value) {
                loadingDialog.dismiss();
                photoPager.setKeepScreenOn(false);
                // The success snack shows, the file is registered as local media, and the result
                // dialog shown, only when the file exists and is non-empty.
                if (value.exists() && value.length() > 0) {
                    showSnackById(R.string.download_success);
                    // The creation time comes from getFileTimeOrNow, which uses the file on screen
                    // rather than the file passed to this method.
                    LocalMediaItem localItem = new LocalMediaItem();
                    localItem.setName(value.getName());
                    localItem.setPath(value.getPath());
                    localItem.setType((short) 1);
                    localItem.setSize(value.length());
                    localItem.setCreateTimeStamp(getFileTimeOrNow());
                    localItem.setChannel(getDeviceChannel());
                    localItem.setDeviceModule(getDeviceModule());
                    localItem.setDeviceType(getDeviceType());
                    localItem.setDeviceId(getDeviceIdOfDevice());
                    localItem.setHevc(false);
                    localItem.setFrom((short) 0);
                    // Hands the new item to the application with true as its second argument.
                    BaseApplication.fromContext(PhotoViewerActivity.this).onMediaSelected(localItem, true);
                    // The result dialog appears 500 ms after the success snack.
                    handler.postDelayed(() -> showDownloadResult(mediaFile), 500);
                } else {
                    showSnack(getString(R.string.download_fail));
                }
            }
        }, true);
    }
}
