/*
 * Base screen for viewing one cloud gallery file; subclasses display the media through bindDetail
 * and decide through canToggleFullScreen whether full screen is allowed. The file id arrives by
 * router injection in onCreate. loadDetail then fetches the detail from the server, stores it in
 * fileDetail and calls updateTitle and bindDetail, so every action that reads fileDetail relies on
 * that load having succeeded. Export and "check original file" share one download path: the action
 * field records which one was chosen, checkNetworkAndDownload and startDownload gate and launch
 * the download, and the listener in downloadFile branches on action when the file arrives. Delete,
 * the detail dialog and the full-screen toggle are dispatched from onClick, which drops clicks
 * that come too fast.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class CloudGalleryBrowserActivity extends BaseActivity implements View.OnClickListener {

    public final static String ACTION_EXPORT = "export";
    public final static String ACTION_CHECK_ORIGIN_FILE = "check_origin_file";
    public static final String FILE_ID_KEY = "file_id";

    /**
     * Filled from the "file_id" intent extra by RouteNavigator.inject in onCreate, and sent as the
     * only id in the detail request in loadDetail.
     */
    @Autowired(name = FILE_ID_KEY)
    String fileId;

    public LinearLayout bottomContainer;
    public FrameLayout topContainer;

    public TextView exportButton;
    public TextView deleteButton;

    /**
     * Null until onDetailLoaded succeeds; showDetailDialog and updateTitle read it without a null
     * check.
     */
    public CloudGalleryFileDetail fileDetail;

    /**
     * Built in onCreate from a resource pattern with Locale.ENGLISH, so month and day names are in
     * English whatever the device language is.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Toggled by toggleFullScreen; true means the window is full screen and the top and bottom
     * controls are hidden.
     */
    public boolean fullScreen;
    public LoadingDialog2 progressDialog;
    /**
     * Downloads the main file for export and for viewing the original; it is also the downloader
     * that is cancelled by main URL.
     */
    public DownloadManager downloader;
    /**
     * Downloads the extra file for an export into the directory from FileUtil.getRsdDirPath.
     */
    public DownloadManager cacheDownloader;
    /**
     * Chooses what the download listener in downloadFile does when it completes: ACTION_EXPORT
     * adds the file to local media, ACTION_CHECK_ORIGIN_FILE posts its path on the bus. It is set
     * just before each download request.
     */
    public String action = ACTION_EXPORT;
    public TextView checkOriginalFileView;
    public View pageReturnButton;
    public View pageMoreButton;
    public View foregroundFrame;
    public TextView pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before fileId is read, because this call is what fills it from the intent.
        RouteNavigator.inject(this);

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH);

        // Creates each downloader only if it is still null, so a second call keeps the existing
        // instances.
        initDownloaders();
    }

    abstract protected void bindDetail();

    public abstract boolean canToggleFullScreen();

    /**
     * Expects a layout with all of these ids except tv_check_original_file, which is optional and
     * is only wired when present.
     */
    public void bindViews() {
        foregroundFrame = findViewById(R.id.foreground_frame);

        topContainer = (FrameLayout) findViewById(R.id.top_container);
        pageReturnButton = findViewById(R.id.page_return);
        pageMoreButton = findViewById(R.id.page_more);
        pageTitle = (TextView) findViewById(R.id.page_title);

        // Pads the top bar by the status bar height so its content sits below the status bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        exportButton = (TextView) findViewById(R.id.export);
        deleteButton = (TextView) findViewById(R.id.delete);

        exportButton.setOnClickListener(this);
        pageReturnButton.setOnClickListener(this);
        pageMoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        checkOriginalFileView = findViewById(R.id.tv_check_original_file);
        if (checkOriginalFileView != null) {
            checkOriginalFileView.setOnClickListener(this);
        }
    }

    public void exportFile() {
        // The export runs only after the storage write permission is granted. Its callback sets
        // action to export and then runs the same network checks as a view of the original file.
        runWithPermission(this::onExportPermissionGranted, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void exportToLocal(CloudGalleryFileDetail fileDetail, File localFile) {
        // A fileType of 1 maps to LocalMediaItem type 0 and any other fileType maps to 1.
        boolean isVideo = 1 == fileDetail.getFileType();
        MiDrive miDrive = MiDrive.getCurrent();
        // With no current MiDrive the file is not registered as a local media item, but the extra
        // file at rsUrl is still downloaded.
        if (miDrive != null) {
            LocalMediaItem localMediaItem = new LocalMediaItem();
            localMediaItem.setName(localFile.getName());
            localMediaItem.setPath(localFile.getPath());
            localMediaItem.setType((short) (isVideo ? 0 : 1));
            localMediaItem.setSize(localFile.length());
            localMediaItem.setCreateTimeStamp(fileDetail.getUploadTimestamp());
            localMediaItem.setChannel(fileDetail.getGenDeviceChannel());
            localMediaItem.setDeviceModule(fileDetail.getGenDeviceModule());
            localMediaItem.setDeviceType(fileDetail.getGenDeviceType());
            // The HEVC flag is set only when the codec string equals "H265", ignoring case.
            localMediaItem.setHevc("H265".equalsIgnoreCase(fileDetail.getVideoCodec()));
            localMediaItem.setFrom((short) 0);
            miDrive.onMediaSelected(localMediaItem, true);
        }
        if (TextUtils.isEmpty(fileDetail.getRsUrl())) {
            return;
        }
        // Downloads the extra resource and links it to the database record named after localFile,
        // once the download finishes.
        saveExtFile(localFile, fileDetail.getRsUrl());
    }

    private void showDeleteDialog() {
        if (fileDetail == null) {
            return;
        }
        ActionDialog dialog = new ActionDialog(this);
        // A fileType of 1 selects the video wording; every other type uses the photo wording.
        if (1 == fileDetail.getFileType()) {
            dialog.setMessage(getString(R.string.delete_video_reminder));
        } else {
            dialog.setMessage(getString(R.string.delete_photo_reminder));
        }
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button does not dismiss the dialog; deleteFile shows loading and
                // finishes the activity on success.
                deleteFile();
            }
        });
        dialog.show();
    }

    private void startDownload() {
        // Reuses a progress dialog that is already showing instead of stacking a second one. A new
        // dialog has a close button that asks for confirmation, and cancelling it stops the main
        // URL download.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog2.Builder().setIndeterminate(false).setShowClose(true).setCloseListener(this::onCancelDownloadClicked).create(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!TextUtils.isEmpty(fileDetail.getMainUrl())) {
                        downloader.cancel(fileDetail.getMainUrl());
                    }
                }
            });
        }
        progressDialog.show();
        // The download starts 300 ms after the dialog is shown, and uses the main URL of the
        // current fileDetail at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFile(fileDetail.getMainUrl());
            }
        }, 300);

    }

    public void checkOriginalFile() {
        // The listener in downloadFile reads action, so it must be set before the download starts.
        action = ACTION_CHECK_ORIGIN_FILE;
        checkNetworkAndDownload();
    }

    private void showDetailDialog() {
        StringBuilder stringBuilder = new StringBuilder();
        String fileName = "";
        // The original file name takes precedence over the stored file name; if both are empty, no
        // name line is written.
        if (!TextUtils.isEmpty(fileDetail.getFileOrigName())) {
            fileName = new FileNameGenerator2().generate(fileDetail.getFileOrigName());
        } else if (!TextUtils.isEmpty(fileDetail.getFileName())) {
            fileName = new FileNameGenerator2().generate(fileDetail.getFileName());
        }
        if (!TextUtils.isEmpty(fileName)) {
            stringBuilder.append(getString(R.string.media_file_name, fileName));
        }
        // The capture time comes from fileStartTs when present, falling back to createTimestamp.
        if (fileDetail.getFileStartTs() != null) {
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.media_file_data_time, dateFormat.format(new Date(fileDetail.getFileStartTs()))));
        } else if (fileDetail.getCreateTimestamp() != null) {
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.media_file_data_time, dateFormat.format(new Date(fileDetail.getCreateTimestamp()))));
        }
        if (fileDetail.getUploadTimestamp() != null) {
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.media_file_data_upload_time, dateFormat.format(new Date(fileDetail.getUploadTimestamp()))));
        }

        // This newline is added even when the size is missing, which leaves an empty line before
        // the resolution line.
        stringBuilder.append("\n");
        if (fileDetail.getMainObjSize() != null) {
            stringBuilder.append(getString(R.string.media_file_size, FileUtil.formatSize(fileDetail.getMainObjSize(), "B", 1)));
        }
        if (fileDetail.getMainHeight() != null && fileDetail.getMainWidth() != null) {
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.media_file_resolution, fileDetail.getMainWidth().toString(), fileDetail.getMainHeight().toString()));
        }

        // The duration line appears only when fileType is 1 and both start and end timestamps
        // exist.
        if (fileDetail.getFileStartTs() != null && fileDetail.getFileEndTs() != null && fileDetail.getFileType() == 1) {
            long duration = fileDetail.getFileEndTs() - fileDetail.getFileStartTs();
            // Milliseconds are rounded to whole seconds before being split. For example, a
            // duration of 125400 ms rounds to 125 s, giving minute 2 and second 5, shown as
            // "02:05".
            long minute = Math.round(duration / 1000d) / 60;
            long second = Math.round(duration / 1000d) % 60;
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.media_file_duration, String.format(Locale.ENGLISH, "%02d:%02d", minute, second)));
        }

        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.media_file_detail));
        dialog.setMessage(stringBuilder.toString(), Gravity.START, 5);
        dialog.setSingleButton(getString(R.string.know), null);
        dialog.show();
    }

    private void checkNetworkAndDownload() {
        // Returns silently when the detail is not loaded or has no main URL, so no dialog or
        // message is shown.
        if (fileDetail == null || TextUtils.isEmpty(fileDetail.getMainUrl())) {
            return;
        }
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        // Only a fileType of 1 on a cellular connection asks for confirmation first; cancel just
        // closes the dialog, and any other case downloads at once.
        if (WifiNetworkUtils.isCellularConnected() && 1 == fileDetail.getFileType()) {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(getString(R.string.download_4g_alert));
            dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            dialog.show();
        } else {
            startDownload();
        }
    }

    private void downloadFile(String url) {
        // Resets the progress dialog to 0% before each download, in case it is a reused dialog.
        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.setMessage(getString(R.string.downloading));
        }
        downloader.download(url, "", new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgress(long total, long downloadSize) {
                // Progress is ignored until both values are positive, which also keeps total from
                // being a zero divisor. It is clamped at 100; for example, 500 of 2000 bytes gives
                // 25.
                if (total > 0 && downloadSize > 0) {
                    int progress = (int) Math.min(100.f, downloadSize * 100.f / total);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress(progress);
                        progressDialog.setMessage(getString(R.string.file_download_progress, String.valueOf(progress)));
                    }
                    // When viewing the original, the progress also appears as a percentage on the
                    // "check original file" view, for example "25%".
                    if (!action.equals(ACTION_EXPORT) && checkOriginalFileView != null) {
                        checkOriginalFileView.setText(String.format(Locale.US, "%d%%", progress));
                    }
                }
            }

            @Override
            public void onComplete(File file) {
                // Export records the downloaded file as local media; otherwise the view is hidden
                // and the file's absolute path is posted on the
                // "cloud_gallery_picture_download_success" bus key.
                if (action.equals(ACTION_EXPORT)) {
                    exportToLocal(fileDetail, file);
                } else {
                    if (checkOriginalFileView != null) {
                        checkOriginalFileView.setText(getString(R.string.app_cloud_photo_download_success));
                        checkOriginalFileView.setVisibility(View.GONE);
                    }
                    LiveDataBus.getInstance().with("cloud_gallery_picture_download_success", String.class).postValue(file.getAbsolutePath());
                }
                // Shows a success icon, then closes the dialog 200 ms later if it is still open.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showError(R.drawable.base_ic_success, getString(R.string.download_success));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onError() {
                // On failure the dialog shows an error icon and closes after 200 ms; the "check
                // original file" view keeps the last percentage it showed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showError(R.drawable.base_ic_error, getString(R.string.download_fail));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }
        }, true);
    }

    private void updateTitle() {
        // The title keeps its previous text when both names are empty.
        String filename = null;
        if (!TextUtils.isEmpty(fileDetail.getFileOrigName())) {
            filename = new FileNameGenerator2().generate(fileDetail.getFileOrigName());
            pageTitle.setText(filename);
        } else if (!TextUtils.isEmpty(fileDetail.getFileName())) {
            filename = new FileNameGenerator2().generate(fileDetail.getFileName());
            pageTitle.setText(filename);
        }
    }

    private void deleteFile() {
        showLoading();
        List<String> idList = new ArrayList<>();
        // The same single-element list is passed to onDeleteResult, so bus listeners receive
        // exactly the ids that were deleted.
        idList.add(fileDetail.getFileId());
        addDisposable(MiDriveApi.deleteFileList(idList).subscribe(result -> onDeleteResult(idList, result), err -> onDeleteError(err)));
    }

    private void initDownloaders() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this).setNameGenerator(new FileNameGenerator2()).build();
        }
        if (cacheDownloader == null) {
            cacheDownloader = new DownloadManager.Builder(this).setDirectory(new File(FileUtil.getRsdDirPath())).setNameGenerator(new FileNameGenerator2()).build();
        }
    }

    public void loadDetail() {
        showLoading();
        // Requests details for this one id; onDetailLoaded reads only the first element of the
        // result.
        addDisposable(MiDriveApi.getCloudGalleryFiles(Collections.singletonList(fileId)).subscribe(result -> onDetailLoaded(result), err -> onDetailError(err)));
    }

    /**
     * Clears only the two flags that hideSystemUi sets and keeps every other visibility bit.
     */
    public void clearSystemUiFlags() {
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        visibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        visibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public void showControls() {
        topContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    public void toggleFullScreen() {
        if (!canToggleFullScreen()) {
            return;
        }
        // The assignment flips fullScreen first and then tests the new value, so a true result
        // enters full screen.
        if (fullScreen = !fullScreen) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(layoutParams);
            // Besides the full-screen flag, lets the window extend past the screen decorations;
            // the else branch removes both flags again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
            hideControls();
        } else {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(layoutParams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            clearSystemUiFlags();
            showControls();
        }
    }

    public void hideSystemUi() {
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Returns true only when playUrl equals the main URL and the codec is "hevc" or "H265",
     * ignoring case. A match with the compressed URL is checked first and always gives false, even
     * when both URLs are equal.
     */
    public static boolean isHevcMainUrl(CloudGalleryFileDetail fileDetail, String playUrl) {
        if (!TextUtils.isEmpty(fileDetail.getCompressedUrl()) &&
                fileDetail.getCompressedUrl().equals(playUrl)) {
            return false;
        } else if (!TextUtils.isEmpty(fileDetail.getMainUrl()) &&
                fileDetail.getMainUrl().equals(playUrl)) {
            String videoCodec = fileDetail.getVideoCodec();
            if ("hevc".equalsIgnoreCase(videoCodec) || "H265".equalsIgnoreCase(videoCodec)) {
                LogUtils.e("playCloudGalleryVideo", "format " + videoCodec + " videoUrl " + playUrl);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that ClickThrottle reports as too fast, for every button handled here.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.export) {
            exportFile();
        } else if (v.getId() == R.id.delete) {
            showDeleteDialog();
        } else if (v.getId() == R.id.foreground_frame) {
            toggleFullScreen();
        } else if (v.getId() == R.id.page_return) {
            // The return button behaves like the back button.
            onBackPressedSupport();
        } else if (v.getId() == R.id.page_more) {
            showDetailDialog();
        } else if (v.getId() == R.id.tv_check_original_file) {
            checkOriginalFile();
        }
    }

    private void saveExtFile(File originFile, String fileUrl) {
        // The extra file is saved through cacheDownloader, so it goes to its own directory instead
        // of the export directory.
        cacheDownloader.download(fileUrl, "", new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(long total, long downloadSize) {

            }

            @Override
            public void onComplete(File file) {
                // The database record is looked up by the exported file's name; if no record
                // exists, the downloaded extra file is left unlinked.
                DBLocalMediaItem dbLocalMediaItem = LocalMediaService.getInstance(CloudGalleryBrowserActivity.this).getLocalMediaItem(originFile.getName());
                if (dbLocalMediaItem == null) {
                    return;
                }
                dbLocalMediaItem.setExtFile(file.getAbsolutePath());
                // Saves through the application context, not the activity.
                LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(dbLocalMediaItem);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPause() {

            }
        }, false);
    }

    private void onExportPermissionGranted() throws Exception {
        action = ACTION_EXPORT;
        checkNetworkAndDownload();
    }

    /**
     * Runs when the detail request returns; a failed result shows the error message and closes the
     * screen.
     */
    private void onDetailLoaded(MaiCommonResult result) throws Exception {
        hideLoading();
        if (!result.isSuccess()) {
            showToast(result.getDisplayErrorStringRes());
            finish();
            return;
        }
        List<CloudGalleryFileDetail> data = (List<CloudGalleryFileDetail>) result.resultBodyObject;
        // Assumes the result list has at least one element.
        CloudGalleryFileDetail fileDetail = data.get(0);
        this.fileDetail = fileDetail;
        // fileDetail is assigned before updateTitle and bindDetail because both read the field.
        updateTitle();
        bindDetail();
    }

    private void onDetailError(Throwable err) throws Exception {
        hideLoading();
        // A request error closes the screen after 100 ms without any message.
        handler.postDelayed(new FinishRunnable(this), 100);
    }

    /**
     * The progress dialog's close button asks for confirmation before the download is cancelled.
     */
    private void onCancelDownloadClicked(View _view) {
        showCancelDownloadDialog();
    }

    private static void dismissDialog(ActionDialog dialog, View _view) {
        dialog.dismiss();
    }

    /**
     * Cancels the main URL download and closes the progress dialog, if it is still showing.
     */
    private void onCancelDownloadConfirmed(View _view) {
        if (!TextUtils.isEmpty(fileDetail.getMainUrl())) {
            downloader.cancel(fileDetail.getMainUrl());
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showCancelDownloadDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.download_cancel_confirm));
        dialog.setLeftButton(getString(R.string.cancel), view -> dismissDialog(dialog, view));
        dialog.setRightButton(getString(R.string.confirm), view -> onCancelDownloadConfirmed(view));
        dialog.show();
    }

    /**
     * On success, posts the deleted ids on the "cloud_gallery_success" bus key and then finishes;
     * on failure the screen stays open.
     */
    private void onDeleteResult(List<String> idList, MaiCommonResult result) throws Exception {
        hideLoading();
        if (result.isSuccess()) {
            showSnack(getString(R.string.delete_success));
            LiveDataBus.getInstance().with("cloud_gallery_success", List.class).postValue(idList);
            finish();
        } else {
            showSnack(getString(R.string.delete_fail));
        }
    }

    /**
     * A request error gives the same message as a failed result.
     */
    private void onDeleteError(Throwable err) throws Exception {
        hideLoading();
        showSnack(getString(R.string.delete_fail));
    }

    /**
     * Calls finish on the given activity when run; it is posted by onDetailError.
     */
    private static class FinishRunnable implements Runnable {
        private final CloudGalleryBrowserActivity activity;

        FinishRunnable(CloudGalleryBrowserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.finish();
        }
    }
}
