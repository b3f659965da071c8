/*
 * Shows cloud files in a three-column grouped grid, with one group per formatted creation date,
 * pull-to-refresh and load-more; subclasses supply refresh() and loadMore() and feed results
 * through buildGroups and showMoreData. A select mode lets the user pick files and then download
 * or delete them, and both paths split the picked file ids into batches of ten. A download first
 * fetches file details batch by batch, then fetches a single file or walks the list one file at a
 * time through DownloadListener callbacks, sharing the cancelled flag and currentDownloadUrl with
 * the progress dialog's cancel handlers. A delete runs its batches in order inside
 * BatchDeleteTask, and each batch's deleted ids are posted on the cloud_gallery_success bus
 * channel. The observer registered in onCreate removes those ids from the list and lowers the
 * overview totals, so the list changes through the bus rather than directly.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryPhotoActivity;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryVideoActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryFileDetail;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.helper.ActionItem;
import com.mibetro.midrive.base.ui.helper.IconImageBinder;
import com.mibetro.midrive.base.ui.helper.SelectModeCallback;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import refresh.OnLoadMoreListener;
import refresh.OnRefreshListener;

import functions.Consumer;
import functions.Function;
import functions.ThrowingRunnable;

import refresh.RefreshLayout;

public abstract class CloudGalleryListFragment extends BaseTitleFragment {

    private static final String TAG = CloudGalleryListFragment.class.getSimpleName();

    /**
     * Page length used by showMoreData: a page holding at least this many files sets hasMore,
     * which keeps load-more available.
     */
    public static final int PAGE_SIZE = 20;
    protected static final int REQUEST_CODE_VIDEO = 1;
    protected static final int REQUEST_CODE_PHOTO = 2;

    /**
     * Built lazily by initDownloader before the first user download. The cancel paths only call it
     * when currentDownloadUrl is set, and that is set just before a download starts.
     */
    protected DownloadManager downloader;
    /**
     * Second downloader that writes into the FileUtil.getRsdDirPath() directory; attachCacheFile
     * creates it on first use.
     */
    private DownloadManager cacheDownloader;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected CloudGalleryAdapter adapter;
    /**
     * Group list that subclasses pass to buildGroups; in filter mode removeDuplicateData also
     * drops deleted files from it.
     */
    protected List<CloudGalleryAdapter.DateGroup> groups = new ArrayList<>();
    protected List<CloudGalleryAdapter.DateGroup> tempGroups = new ArrayList<>();
    /**
     * In practice this holds whether every file is selected: toggleSelectAll flips it, and
     * updateSelectModeUi sets it to true once the selected count reaches the file count, so the
     * next select-all tap clears the selection instead.
     */
    protected boolean selectMode;
    /**
     * Set from the size of the last page; clearSelection uses it to restore load-more after
     * leaving select mode.
     */
    protected boolean hasMore;

    /**
     * Recorded at the end of each child click that gets past the guards, whether the click toggled
     * a checkbox or opened a preview.
     */
    protected int lastClickGroupPos;
    protected int lastClickChildPos;
    protected LoadingDialog2 progressDialog2;
    protected SimpleDateFormat dateFormat;
    /**
     * Stop flag shared by the download chains. Every cancel path sets it, only
     * showMultipleDownloadDialog resets it, and the per-file callbacks of downloadNextMultiple
     * check it before moving to the next file.
     */
    private boolean cancelled;
    /**
     * URL the downloader is fetching now, used as the key when a cancel handler calls
     * downloader.cancel.
     */
    private String currentDownloadUrl;
    protected ActionDialog confirmDialog;
    protected IconImageBinder selectAllAction;
    protected ActionItem downloadAction;
    protected ActionItem deleteAction;
    /**
     * Summary totals (sizes and counts of videos and pictures) that updateOverViewAfterRemove
     * lowers as files are removed.
     */
    protected CloudGalleryOverView overView;
    /**
     * When true, a removal also drops the same file from groups and leaves the overview header
     * unrefreshed.
     */
    protected boolean filterMode;

    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
    }

    /**
     * Runs once the storage permission is granted, and makes sure the downloader exists before
     * downloadSelected can reach a download call.
     */
    private void prepareAndDownloadSelected() throws Exception {
        initDownloader();
        downloadSelected();
    }

    /**
     * deleteSelected must run before exitSelectMode because it reads the selected files from the
     * adapter.
     */
    private void onDeleteConfirmed(View v) {
        deleteSelected(v);
        exitSelectMode();
    }

    /**
     * The clicked view is ignored; it only closes the given dialog.
     */
    private static void dismissDialog(ActionDialog d, View v) {
        d.dismiss();
    }

    /**
     * Setting cancelled first stops a multiple-download chain at its next callback, and cancelling
     * the current URL stops the file in progress.
     */
    private void onDownloadCancelConfirmed2(View v) {
        cancelled = true;
        if (!TextUtils.isEmpty(currentDownloadUrl)) {
            downloader.cancel(currentDownloadUrl);
        }
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }

    /**
     * Clears the selection flags on every group and file, then restores load-more only when the
     * last page said more data exists.
     */
    private void clearSelection() {
        refreshLayout.setEnableLoadMore(hasMore);
        selectMode = false;
        for (int i = 0; i < adapter.getDateGroups().size(); i++) {
            CloudGalleryAdapter.DateGroup groupEntity = adapter.getDateGroups().get(i);
            groupEntity.selected = false;
            for (int j = 0; j < groupEntity.files.size(); j++) {
                CloudGalleryAdapter.FileItem childEntity = groupEntity.files.get(j);
                childEntity.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectModeUi();
    }

    /**
     * The storage permission check runs before prepareAndDownloadSelected; the null argument is
     * passed as the second parameter of runWithPermissions.
     */
    private void requestDownloadPermission(View v) {
        ((BaseActivity) _mActivity).runWithPermissions(() -> prepareAndDownloadSelected(), null,
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Sends the selected file ids to BatchDeleteTask in batches of ten, and does nothing except
     * show a snack when there is no internet access.
     */
    protected void deleteSelected(View v) {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        List<CloudGalleryAdapter.FileItem> files = adapter.getSelectedFiles();
        List<String> selectFiles = new ArrayList<>();
        for (CloudGalleryAdapter.FileItem filter :
                files) {
            selectFiles.add(filter.file.getFileId());
        }

        List<List<String>> lists = new ArrayList<>();

        int count = selectFiles.size();
        // Worked numbers: 23 ids give pages 3 and batches 0–9, 10–19 and 20–22; 20 ids also give
        // pages 3, but the last page would be empty, so the loop stops after two batches.
        int pages = count / 10 + 1;
        // When count is a multiple of ten the extra page is skipped, so 0 selected ids produce an
        // empty map and BatchDeleteTask.startDelete returns at once.
        boolean isLastPer10 = count % 10 == 0;

        HashMap<Integer, List<String>> result = new HashMap<Integer, List<String>>();
        for (int i = 0; i < pages; i++) {
            List<String> subList;
            if (i == pages - 1) {
                if (isLastPer10) {
                    break;
                }
                subList = selectFiles.subList(i * 10, count);
            } else {
                subList = selectFiles.subList(i * 10, (i + 1) * 10);
            }
            result.put(i, subList);
        }
        // The total id count lets BatchDeleteTask show progress as a share of all files, not of
        // batches.
        batchDelete(result, selectFiles.size());
    }

    /**
     * Click path: permission check, then startDownloadAfterPermission, which asks again through
     * requestDownloadPermission and finally reaches prepareAndDownloadSelected.
     */
    private void onDownloadClick(View v) {
        ((CloudGalleryActivity) _mActivity).runWithPermissions(() -> startDownloadAfterPermission(), null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Besides starting the download request, it posts a LoadRunnable that leaves select mode 100
     * ms later.
     */
    private void startDownloadAfterPermission() throws Exception {
        requestDownloadPermission(getView());
        handler.postDelayed(new LoadRunnable(this), 100);
    }

    /**
     * Registers a finished download as a local media item, then fetches the extra file for it when
     * the detail carries an rs URL.
     */
    private void saveDownloadedMedia(File file, CloudGalleryFileDetail item) {
        // A null file type counts as a photo; only type 1 counts as video, here and in
        // downloadWithNetworkCheck.
        boolean isVideo = item.getFileType() != null && item.getFileType() == 1;
        MiDrive miDrive = MiDrive.getCurrent();
        if (miDrive != null) {
            LocalMediaItem localMediaItem = new LocalMediaItem();
            localMediaItem.setName(file.getName());
            localMediaItem.setPath(file.getPath());
            // 0 for video, 1 for photo
            localMediaItem.setType((short) (isVideo ? 0 : 1));
            localMediaItem.setSize(file.length());
            localMediaItem.setCreateTimeStamp(item.getUploadTimestamp());
            localMediaItem.setChannel(item.getGenDeviceChannel());
            localMediaItem.setDeviceModule(item.getGenDeviceModule());
            localMediaItem.setDeviceType(item.getGenDeviceType());
            // The case-insensitive match means codec values such as "h265" also mark the item as
            // HEVC.
            localMediaItem.setHevc("H265".equalsIgnoreCase(item.getVideoCodec()));
            localMediaItem.setFrom((short) 0);
            miDrive.onMediaSelected(localMediaItem,true);
        }
        // Without an rs URL there is no second file to fetch, so only the media record is saved.
        if (TextUtils.isEmpty(item.getRsUrl())) {
            return;
        }
        // This must run after onMediaSelected, because the completion callback looks up the record
        // saved there by file name.
        attachCacheFile(file,item.getRsUrl());
    }

    /**
     * Downloads the extra file for sourceFile into the rsd directory and stores its absolute path
     * on the local media record that has the same name.
     */
    private void attachCacheFile(File sourceFile, String url) {
        if (cacheDownloader == null) {
            cacheDownloader = new DownloadManager.Builder(_mActivity)
                    .setDirectory(new File(FileUtil.getRsdDirPath()))
                    .setNameGenerator(new FileNameGenerator2())
                    .build();
        }
        cacheDownloader.download(url, "", new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onComplete(File file) {
                // Lookup is by the downloaded main file's name; if no record exists the extra file
                // stays on disk but is not linked.
                DBLocalMediaItem localMediaItem = LocalMediaService.getInstance(_mActivity).getLocalMediaItem(sourceFile.getName());
                if (localMediaItem == null) {
                    return;
                }
                localMediaItem.setExtFile(file.getAbsolutePath());
                // Saves through the application context, so the save does not depend on the
                // activity that the lookup used.
                LocalMediaService.getInstance(BaseApplication.getAppContext())
                        .saveLocalMediaItem(localMediaItem);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(long total, long current) {

            }

            @Override
            public void onFinish() {

            }
        }, false);
    }

    private void onSingleDownloadCancel2(View v) {
        showCancelDownloadConfirm();
    }

    private void onMultiDownloadCancel(View v) {
        showCancelDownloadConfirm();
    }

    /**
     * Shared by the single and multiple download close buttons; only the confirm button cancels,
     * and the cancel button just closes this dialog.
     */
    private void showCancelDownloadConfirm() {
        ActionDialog cancelConfirmDialog = new ActionDialog(requireContext());
        cancelConfirmDialog.setMessage(getString(R.string.download_cancel_confirm));
        cancelConfirmDialog.setLeftButton(getString(R.string.cancel), v -> dismissDialog(cancelConfirmDialog, v));
        cancelConfirmDialog.setRightButton(getString(R.string.confirm), v -> onDownloadCancelConfirmed2(v));
        cancelConfirmDialog.show();
    }

    /**
     * Opens the progress dialog and starts a single download; an item without a main URL is
     * ignored.
     */
    private void showSingleDownloadDialog(CloudGalleryFileDetail item) {
        if (TextUtils.isEmpty(item.getMainUrl())) return;
        // A dialog that is already showing is reused, keeping its listeners; otherwise a new one
        // is built with a close button that asks for confirmation.
        if (progressDialog2 == null || !progressDialog2.isShowing()) {
            progressDialog2 = new LoadingDialog2.Builder()
                    .setIndeterminate(false)
                    .setShowClose(true)
                    .setCloseListener(v -> onSingleDownloadCancel2(v))
                    .create(requireContext());
            // Touches outside are ignored, so the back key or the close button are the only ways
            // out.
            progressDialog2.setCanceledOnTouchOutside(false);
            // Back-key cancel skips the confirmation dialog and stops the current file at once.
            progressDialog2.setOnCancelListener(dialog -> {
                cancelled = true;
                if (!TextUtils.isEmpty(currentDownloadUrl)) downloader.cancel(currentDownloadUrl);
            });
        }
        progressDialog2.show();
        startSingleDownload(item);
    }

    /**
     * Asks before downloading a video over a cellular connection; photos and Wi‑Fi downloads start
     * straight away.
     */
    private void downloadWithNetworkCheck(CloudGalleryFileDetail item) {
        if (item == null || TextUtils.isEmpty(item.getMainUrl())) return;
        boolean isVideo = item.getFileType() != null && item.getFileType() == 1;
        if (isVideo && WifiNetworkUtils.isCellularConnected()) {
            ActionDialog dialog = new ActionDialog(_mActivity);
            dialog.setMessage(_mActivity.getString(R.string.download_4g_alert));
            // The empty listener makes the cancel button only close the alert, with no download
            // started.
            dialog.setLeftButton(_mActivity.getString(R.string.cancel), v -> {
            });
            dialog.setRightButton(getString(R.string.confirm), v -> showSingleDownloadDialog(item));
            dialog.show();
        } else {
            showSingleDownloadDialog(item);
        }
    }

    /**
     * Resets the dialog to 0 and downloads the item's main URL, updating the dialog from the
     * listener callbacks.
     */
    private void startSingleDownload(CloudGalleryFileDetail item) {
        if (progressDialog2 != null) {
            progressDialog2.setProgress(0);
            progressDialog2.setMessage(getString(R.string.downloading));
        }
        currentDownloadUrl = item.getMainUrl();
        downloader.download(currentDownloadUrl, "", new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onComplete(File file) {
                // The media record is saved before the dialog is touched, so it is stored even
                // when the user has already closed the dialog.
                saveDownloadedMedia(file, item);
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    // showError is used with a success icon here to show the result message, and
                    // the dialog closes itself one second later.
                    progressDialog2.showError(R.drawable.base_ic_success, _mActivity.getString(R.string.download_success));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the user may have closed the dialog during the
                            // one-second wait.
                            if (progressDialog2.isShowing()) {
                                progressDialog2.dismiss();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError() {
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.showError(R.drawable.base_ic_error, _mActivity.getString(R.string.download_fail));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog2.isShowing()) {
                                progressDialog2.dismiss();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCancelled() {
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }
            }

            @Override
            public void onProgress(long total, long current) {
                // Callbacks with zero totals or zero progress are skipped, which also avoids
                // dividing by a zero total.
                if (progressDialog2 != null && progressDialog2.isShowing() && total > 0 && current > 0) {
                    // Worked numbers: total 2000 and current 500 give 25; Math.min keeps reports
                    // where current exceeds total at 100.
                    int progress = (int) Math.min(100.0f, current * 100.0f / total);
                    progressDialog2.setProgress(progress);
                    progressDialog2.setMessage(_mActivity.getString(R.string.file_download_progress, String.valueOf(progress)));
                }
            }

            @Override
            public void onFinish() {

            }
        }, true);
    }

    /**
     * Fetches details for the selected ids in batches of ten, gathers them, then hands them to
     * downloadFileList once every batch has answered.
     */
    private void downloadSelected() {
        if (!WifiNetworkUtils.hasInternetAccess()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        List<CloudGalleryAdapter.FileItem> files = adapter.getSelectedFiles();
        List<String> selectFiles = new ArrayList<>();
        for (CloudGalleryAdapter.FileItem filter : files) {
            selectFiles.add(filter.file.getFileId());
        }

        // Same ten-per-batch split as deleteSelected; 0 selected ids give no batches, so the
        // stream completes at once and shows the failure snack.
        int count = selectFiles.size();
        int pages = count / 10 + 1;
        boolean isLastPer10 = count % 10 == 0;

        HashMap<Integer, List<String>> result = new HashMap<>();
        for (int i = 0; i < pages; i++) {
            List<String> subList;
            if (i == pages - 1) {
                if (isLastPer10) {
                    break;
                }
                subList = selectFiles.subList(i * 10, count);
            } else {
                subList = selectFiles.subList(i * 10, (i + 1) * 10);
            }
            result.put(i, subList);
        }
        // Filled across all batch replies; it must be final because the completion callback reads
        // it.
        final List<CloudGalleryFileDetail> items = new ArrayList<>();
        showCircleProgress();
        // concatMap sends one detail request after another rather than all at once, and
        // addDisposable ties the stream to the fragment's disposables.
        addDisposable(Observable.fromIterable(result.values())
                .concatMap(new Function<List<String>, ObservableSource<MaiCommonResult<List<CloudGalleryFileDetail>>>>() {

                    @Override
                    public ObservableSource<MaiCommonResult<List<CloudGalleryFileDetail>>> apply(@NonNull List<String> strings) throws Exception {
                        return MiDriveApi.getCloudGalleryFiles(strings);
                    }
                }).subscribe(new Consumer<MaiCommonResult<List<CloudGalleryFileDetail>>>() {
                    @Override
                    public void accept(MaiCommonResult<List<CloudGalleryFileDetail>> listMaiCommonResult) throws Exception {
                        // A reply that is not successful is dropped silently; only an error signal
                        // or an empty final list shows a failure.
                        if (listMaiCommonResult.isSuccess()) {
                            items.addAll(listMaiCommonResult.resultBodyObject);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any request error ends the whole stream, so details already gathered are
                        // not downloaded.
                        hideCircleProgress();
                        showSnack(getString(R.string.download_fail));
                        LogUtils.i(TAG, "accept err " + throwable.getMessage());
                    }
                }, new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        hideCircleProgress();
                        if (items.size() == 0) {
                            showSnack(getString(R.string.download_fail));
                        } else {
                            // Details can arrive after the activity has started finishing, in
                            // which case nothing is downloaded.
                            if (_mActivity == null || _mActivity.isFinishing()) {
                                return;
                            }
                            downloadFileList(items);
                        }

                    }
                }));

        // Cancelling the inherited progressDialog disposes every tracked subscription and then
        // finishes the hosting activity, not just this request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.e(TAG, "progressDialog onCancel ");
                if (disposables != null) {
                    disposables.dispose();
                }
                if (_mActivity == null || _mActivity.isFinishing()) {
                    return;
                }
                _mActivity.finish();
            }
        });

    }

    /**
     * One file uses the single-file path, with its cellular check for videos; two or more use the
     * sequential multi-file dialog.
     */
    private void downloadFileList(List<CloudGalleryFileDetail> items) {
        if (items.size() == 1) {
            downloadWithNetworkCheck(items.get(0));
        } else {
            showMultipleDownloadDialog(items);
        }
    }

    /**
     * Downloads localItems one at a time starting at index, with each DownloadListener callback
     * calling back in for the next index. The flag is false only when the file at index failed,
     * and then the user chooses to stop or skip it.
     */
    private void downloadNextMultiple(List<CloudGalleryFileDetail> localItems, int index, boolean isDownloadChildSuccess) {
        // On failure a choice dialog appears only while the progress dialog is still open;
        // otherwise the chain just ends.
        if (!isDownloadChildSuccess) {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                ActionDialog failDialog = new ActionDialog(_mActivity);
                failDialog.setMessage(getString(R.string.cloud_gallery_media_download_multiple_fail_confirm));
                failDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                        cancelled = true;
                    }
                });
                // Skipping calls back with index + 1 and a success flag, so the failed file is
                // left out and the chain goes on.
                failDialog.setRightButton(getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadNextMultiple(localItems, index + 1, true);
                    }
                });
                // Dismissing the choice dialog with the back key stops the whole chain, the same
                // as the cancel button.
                failDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                        cancelled = true;
                    }
                });
                failDialog.show();
            }
            LogUtils.e(TAG, "download multiple files fail ");
            return;
        }
        // An index past the end means every file was handled; the success message shows and closes
        // after one second.
        if (index > localItems.size() - 1) {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.showError(R.drawable.base_ic_success, _mActivity.getString(R.string.cloud_gallery_download_success));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }
                    }
                }, 1000);
            }
            LogUtils.e(TAG, "download multiple files success ");
            return;
        }
        // Entries with no detail or no main URL are skipped without counting as failures.
        if (localItems.get(index) == null || TextUtils.isEmpty(localItems.get(index).getMainUrl())) {
            downloadNextMultiple(localItems, index + 1, true);
            return;
        }
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.setProgress(0);
            // Message shows the position as one-based, for example index 2 of 5 reads 3 of 5.
            progressDialog2.setMessage(_mActivity.getString(R.string.file_download_progress_multiple, String.valueOf(index + 1), String.valueOf(localItems.size())));
        }
        // Updated per file so the cancel handlers always stop the file currently being fetched.
        currentDownloadUrl = localItems.get(index).getMainUrl();
        downloader.download(currentDownloadUrl, "", new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onComplete(File file) {
                LogUtils.e(TAG, "download multiple cloud files complete " +
                        localItems.get(index).getMainUrl() + "  " + (index + 1) * 100f / localItems.size());
                // Only a file that exists and is not empty is saved as local media.
                if (file.exists() && file.length() > 0) {
                    saveDownloadedMedia(file, localItems.get(index));
                }
                // The saved file stays registered, but a cancel requested during this download
                // stops the chain here.
                if (cancelled) {
                    return;
                }
                // The chain moves on only while the progress dialog is open, so closing it also
                // ends the sequence.
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    int progress = (index + 1) * 100 / localItems.size();
                    progressDialog2.setProgress(100);
                    downloadNextMultiple(localItems, index + 1, true);
                }
            }

            @Override
            public void onError() {
                LogUtils.e(TAG, "download multiple cloud  files err " + localItems.get(index).getMainUrl());
                if (cancelled) {
                    return;
                }
                // Calling back with the same index and a false flag opens the stop-or-skip choice
                // for this file.
                downloadNextMultiple(localItems, index, false);
            }

            @Override
            public void onCancelled() {
                LogUtils.e(TAG, "download multiple onCancelled ");
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }
            }

            @Override
            public void onProgress(long total, long current) {
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    // Progress is per file, from 0 to 100, not across the whole list.
                    progressDialog2.setProgress((int) ((100L * current) / total));
                }
            }

            @Override
            public void onFinish() {
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                }
            }
        }, true);
    }

    /**
     * Opens or reuses the multi-file progress dialog, clears cancelled, and starts the chain at
     * the first item.
     */
    private void showMultipleDownloadDialog(List<CloudGalleryFileDetail> items) {

        if (progressDialog2 == null || !progressDialog2.isShowing()) {
            progressDialog2 = new LoadingDialog2.Builder()
                    .setIndeterminate(false)
                    .setShowClose(true)
                    .setCloseListener(v -> onMultiDownloadCancel(v))
                    .create(requireContext());
            progressDialog2.setProgress(0);
            progressDialog2.setMessage(_mActivity.getString(R.string.file_download_progress_multiple, "1", String.valueOf(items.size())));
            progressDialog2.setCanceledOnTouchOutside(false);
            progressDialog2.setOnCancelListener(dialog -> {
                cancelled = true;
                if (!TextUtils.isEmpty(currentDownloadUrl)) {
                    downloader.cancel(currentDownloadUrl);
                }
            });
        }
        progressDialog2.show();
        // Cleared before the chain starts so that a cancel left over from an earlier download does
        // not stop it.
        cancelled = false;
        downloadNextMultiple(items, 0, true);
    }

    /**
     * Each call builds a new task with its own state, so the counters of one batch delete do not
     * leak into the next.
     */
    protected void batchDelete(HashMap<Integer, List<String>> batches, int count) {
        new BatchDeleteTask(batches, count).startDelete();
    }

    /**
     * Runs the delete batches in key order 0, 1, 2 and so on, one request at a time. It reports
     * progress by files removed, lets the user retry, skip or stop after a failed batch, and can
     * pause and resume when the progress dialog is cancelled.
     */
    public class BatchDeleteTask {
        private LoadingDialog2 progressDialog;
        private ActionDialog confirmDialog;
        private int deletedCount;
        /**
         * Index of the batch last sent, used by retryCurrentBatch to resume from it.
         */
        private int currentBatch;
        /**
         * Result of the last finished batch, which tells retryCurrentBatch whether to advance or
         * show the failure choice again.
         */
        private boolean lastSuccess;
        /**
         * This task's own pause flag, separate from the fragment's download flag of the same name.
         */
        private boolean cancelled;
        /**
         * Subscription for the batch in flight; retryCurrentBatch treats a live one as a request
         * still running.
         */
        private Disposable disposable;
        private final HashMap<Integer, List<String>> batches;
        private final int totalCount;

        public BatchDeleteTask(HashMap<Integer, List<String>> batches, int count) {
            this.batches = batches;
            this.totalCount = count;
        }

        public void startDelete() {
            // An empty map, such as from an empty selection, shows nothing and sends no request.
            if (batches.size() <= 0) {
                return;
            }
            cancelled = false;
            deletedCount = 0;
            progressDialog = new LoadingDialog2(getActivity(), false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setProgress(0);
            // Back-key cancel pauses the task: later batches are not sent, the screen may sleep,
            // and a confirmation asks whether to really stop.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    recyclerView.setKeepScreenOn(false);
                    confirmDialog = new ActionDialog(_mActivity);
                    confirmDialog.setMessage(getString(R.string.delete_cancel_confirm));
                    confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing cancel on the stop confirmation resumes the task.
                            retryCurrentBatch();
                        }
                    });

                    confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the stop closes the progress dialog and leaves cancelled
                            // set, so results still arriving advance nothing.
                            progressDialog.dismiss();
                        }
                    });

                    confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            retryCurrentBatch();
                        }
                    });
                    confirmDialog.show();
                }
            });
            progressDialog.show();
            deleteBatch(0);
            // The screen is kept on only while the task runs, and every stop or finish path turns
            // it off again.
            recyclerView.setKeepScreenOn(true);
        }

        /**
         * Stops the task and closes both of its dialogs; a reply that arrives later returns early
         * because cancelled is set.
         */
        public void cancelDelete() {
            cancelled = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            recyclerView.setKeepScreenOn(false);
        }

        /**
         * Sends the batch at batchIndex, or finishes with a success snack once the index passes
         * the last batch; a paused task sends nothing.
         */
        public void deleteBatch(int batchIndex) {
            if (cancelled) return;
            if (batchIndex >= batches.size()) {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.delete_success));
                return;
            }
            currentBatch = batchIndex;
            // batches.get works here because the keys are the consecutive integers 0 to size − 1
            // built by deleteSelected.
            disposable = MiDriveApi.deleteFileList(batches.get(currentBatch))
                    .subscribe(listMaiCommonResult -> {
                        onDeleteResult(batchIndex, listMaiCommonResult);
                    }, throwable -> {
                        onDeleteError(batchIndex, throwable);
                    });
            // Also added to the fragment's disposables so it can be disposed together with the
            // fragment's other requests.
            addDisposable(disposable);
        }

        private void onDeleteResult(int batchIndex, MaiCommonResult maiCommonResult) throws Exception {
            if (maiCommonResult.isSuccess()) {
                lastSuccess = true;
                // A successful reply body is read as the list of ids the server actually deleted.
                onBatchDone(batchIndex, (List<String>) maiCommonResult.resultBodyObject);
            } else {
                lastSuccess = false;
                showFailDialog(batchIndex);
            }
        }

        private void onDeleteError(int batchIndex, Throwable throwable) throws Exception {
            lastSuccess = false;
            showFailDialog(batchIndex);
        }

        /**
         * Broadcasts and counts the ids deleted by this batch, then moves on to the next batch
         * unless the task is paused. retryCurrentBatch calls it with null to move on without
         * counting again.
         */
        private void onBatchDone(int batchIndex, List<String> deletedIds) {
            if (deletedIds != null && deletedIds.size() > 0) {
                LogUtils.e(TAG, " deleteSuccess " + batchIndex + "   " + deletedIds.size());
                // The fragment's own bus observer removes these ids from the list, so the grid
                // shrinks batch by batch.
                LiveDataBus.getInstance().with("cloud_gallery_success", List.class).postValue(deletedIds);
                deletedCount += deletedIds.size();
            }
            // When the task was paused and no confirmation is showing, cancelling the progress
            // dialog routes back through its cancel listener instead of advancing.
            if (cancelled) {
                if (confirmDialog == null || (!confirmDialog.isShowing())) {
                    progressDialog.cancel();
                }

                return;
            }

            // Worked numbers: 10 of 23 files deleted gives 10 * 100 / 23 = 43 with integer
            // division.
            int progress = deletedCount * 100 / totalCount;
            progressDialog.setProgress(progress);
            progressDialog.setMessage(getString(R.string.file_delete_progress_multiple, deletedCount, totalCount));
            deleteBatch(batchIndex + 1);
        }

        /**
         * Offers retry plus either skip or, on the last batch, stop; while paused it defers to the
         * progress dialog's cancel flow instead.
         */
        private void showFailDialog(int batchIndex) {
            if (cancelled) {
                if (confirmDialog == null || (!confirmDialog.isShowing())) {
                    progressDialog.cancel();
                }
                return;
            }
            confirmDialog = new ActionDialog(_mActivity);
            String content = getString(R.string.cloud_gallery_media_download_multiple_fail_confirm);
            confirmDialog.setMessage(content);
            // The last batch has nothing to skip to, so the left button stops the task there.
            if (batchIndex + 1 >= batches.size()) {
                confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                    }
                });
            } else {
                confirmDialog.setLeftButton(getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A skipped batch is added to deletedCount so the progress still reaches
                        // the total even though those files were not deleted.
                        List<String> childValues = batches.get(batchIndex);
                        deletedCount += childValues == null ? 0 : childValues.size();
                        int progress = deletedCount * 100 / totalCount;
                        progressDialog.setProgress(progress);
                        progressDialog.setMessage(getString(R.string.file_delete_progress_multiple, deletedCount, totalCount));
                        deleteBatch(batchIndex + 1);
                    }
                });
            }

            // Retry sends the same batch again with the same ids.
            confirmDialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBatch(batchIndex);
                }
            });

            // Backing out of the failure choice ends the whole task.
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                }
            });

            confirmDialog.show();

        }

        /**
         * Resumes a paused task by showing the progress again and then continuing from wherever
         * the task stopped.
         */
        private void retryCurrentBatch() {
            cancelled = false;
            progressDialog.show();
            recyclerView.setKeepScreenOn(true);
            // A request still running will deliver its own result, and with cancelled now false
            // that result continues the chain normally.
            if (disposable != null && !disposable.isDisposed()) {
                return;
            }
            // With no request running, the outcome already received decides the next step: move to
            // the next batch, or ask again about the failed one.
            if (lastSuccess) {
                onBatchDone(currentBatch, null);
            } else {
                showFailDialog(currentBatch);
            }
        }
    }

    /**
     * Subtracts a removed file from the overview totals and refreshes the overview header in
     * adapter group 0.
     */
    private void updateOverViewAfterRemove(CloudGalleryAdapter.FileItem fileItem) {
        // Files whose getUserSized value is null or 0 leave the totals unchanged.
        if (fileItem.file == null || fileItem.file.getUserSized() == null || fileItem.file.getUserSized() == 0) {
            return;
        }
        if (overView == null) {
            return;
        }
        long videoSize = overView.getVideoSize() == null ? 0 : overView.getVideoSize();
        long picSize = overView.getPicSize() == null ? 0 : overView.getPicSize();
        int videoCount = overView.getVideoCount() == null ? 0 : overView.getVideoCount();
        int picCount = overView.getPicCount() == null ? 0 : overView.getPicCount();

        // Type 1 counts as video and every other type as picture, matching isVideo elsewhere.
        if (fileItem.file.getFileType() == 1) {
            // Clamped at zero: a video total of 500 minus a size of 800 becomes 0 rather than
            // negative.
            videoSize = Math.max(videoSize - fileItem.file.getMainObjSize(), 0);
            videoCount = Math.max(videoCount - 1, 0);
        } else {
            picSize = Math.max(picSize - fileItem.file.getMainObjSize(), 0);
            picCount = Math.max(picCount - 1, 0);
        }

        overView.setVideoSize(videoSize);
        overView.setPicSize(picSize);
        overView.setVideoCount(videoCount);
        overView.setPicCount(picCount);
        // In filter mode the totals are still updated, but the header is not refreshed.
        if (filterMode) {
            return;
        }
        adapter.notifyGroupChanged(0);
    }

    /**
     * In filter mode, also removes the file from the groups field so that this list stays in step
     * with the adapter's list.
     */
    private void removeDuplicateData(CloudGalleryAdapter.FileItem fileItem) {
        if (!filterMode) {
            return;
        }
        for (CloudGalleryAdapter.DateGroup group : groups) {
            for (CloudGalleryAdapter.FileItem item : group.files) {
                // Matches when the stored id contains the removed id, so an exact match counts as
                // well as a longer id that contains it.
                if (item.file.getFileId().contains(fileItem.file.getFileId())) {
                    LogUtils.e(TAG, "removeData isFilter   origin data has same data");
                    // Breaking right after the removal keeps the for-each loop from iterating a
                    // list it has just changed.
                    group.files.remove(item);
                    break;
                }
            }
            // A group left with no files is dropped, and the search stops there, so the outer loop
            // is also not iterated after a change.
            if (group.files.size() == 0) {
                groups.remove(group);
                break;
            }
        }

    }

    public boolean hasData() {
        return adapter.getDateGroups() != null && adapter.getDateGroups().size() > 0;
    }

    public abstract void loadMore();

    public abstract void refresh();

    /**
     * Subclasses can override this to group by a different timestamp.
     */
    public Date getCreateDate(CloudGalleryFile file) {
        return new Date(file.getCreateTimestamp());
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Appends files to date groups: each file joins the last group when their formatted labels
     * match, otherwise it starts a new group. Only the last group is compared, so labels A, A, B,
     * A give three groups, and files are expected in date order.
     */
    public void buildGroups(List<CloudGalleryAdapter.DateGroup> groups, List<CloudGalleryFile> files, boolean isLoadMore) {
        CloudGalleryAdapter.DateGroup lastGroup = null;
        // On load-more the last existing group is continued, so a page that starts in the same
        // period extends it instead of repeating its header.
        if (isLoadMore) {
            if (groups.size() > 0) {
                lastGroup = groups.get(groups.size() - 1);
            }
        } else {
            groups.clear();
        }
        for (CloudGalleryFile f : files
        ) {
            CloudGalleryAdapter.DateGroup group = new CloudGalleryAdapter.DateGroup(getCreateDate(f));
            String currentGroupDate = group.formatDate(_mActivity);
            String lastMonth = lastGroup != null ? lastGroup.formatDate(_mActivity) : null;
            if (!(lastGroup != null && currentGroupDate.equals(lastMonth))) {
                groups.add(group);
                lastGroup = group;
                LogUtils.e(TAG, "loadData" + "  goup " + group.formatDate(_mActivity));
            }

            // The new FileItem is built against lastGroup, which by now is the group this file
            // belongs to.
            new CloudGalleryAdapter.FileItem(lastGroup, f);
        }
    }

    /**
     * Wires the select-mode actions, the refresh and load-more listeners, and the grid, and must
     * run before any method that uses refreshLayout, recyclerView or adapter.
     */
    public void initViews(View rootView) {
        selectAllAction = new IconImageBinder(R.drawable.ic_nav_all_select);
        downloadAction = new ActionItem(R.drawable.ic_selmode_download, R.string.download, false,
                v -> onDownloadClick(v));
        deleteAction = new ActionItem(R.drawable.ic_nav_del, R.string.delete, false,
                v -> showDeleteConfirm(v));

        refreshLayout = rootView.findViewById(R.id.smartLayout);
        //默认不支持上划加载
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        // With no item animator, the change and remove notifications used across this fragment
        // apply without animation.
        recyclerView.setItemAnimator(null);
        adapter = new CloudGalleryAdapter(this);
        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter a, BaseViewHolder h, int groupPosition, int childPosition) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                LogUtils.e(TAG, " onChildClick  BaseViewHolder " + h + " groupPosition  " + groupPosition + "  childPosition " + childPosition);
                int viewType = adapter.getChildViewType(groupPosition, childPosition);
                // Children of view type 99 are not files, so clicks on them are ignored; the
                // layout manager also gives them the full row.
                if (viewType == 99) {
                    return;
                }
                int count = adapter.getDateGroups().size();
                // When the adapter shows an overview it takes adapter group 0, so date groups sit
                // one position higher than in getDateGroups.
                int pos = groupPosition - (adapter.hasOverView() ? 1 : 0);
                if (pos >= count) {
                    return;
                }
                CloudGalleryAdapter.FileItem childEntity = adapter.getDateGroups().get(groupPosition - (adapter.hasOverView() ? 1 : 0)).files.get(childPosition);
                if (isSelectModeShowing()) {
                    // The checkbox is flipped from the item's own selected flag, and the item then
                    // takes the checkbox state, so both always agree.
                    CheckBox ck = (CheckBox) h.get(R.id.selector);
                    ck.setChecked(!childEntity.selected);
                    childEntity.setSelected(ck.isChecked());
                    LogUtils.e(TAG, "onChildClick isSelectMode " + ck.isChecked() + childEntity.selected + " c " + childEntity.file.getFileId());
                    adapter.notifyChildRangeChanged(groupPosition, childPosition, 1);
                    updateSelectModeUi();
                } else {
                    //预览
                    if (childEntity.file.getFileType().intValue() == 1) {
                        // Type 1 opens the video viewer and any other type opens the photo viewer;
                        // both receive only the file id.
                        Intent intent = new Intent(_mActivity, CloudGalleryVideoActivity.class);
                        intent.putExtra("file_id", childEntity.file.getFileId());
                        startActivityForResult(intent, REQUEST_CODE_VIDEO);
                    } else {
                        Intent intent = new Intent(_mActivity, CloudGalleryPhotoActivity.class);
                        intent.putExtra("file_id", childEntity.file.getFileId());
                        startActivityForResult(intent, REQUEST_CODE_PHOTO);
                    }
                }
                lastClickGroupPos = groupPosition;
                lastClickChildPos = childPosition;
            }
        });

        // Three columns by default; getChildSpanSize widens type-99 children to all three.
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(_mActivity, 3, adapter) {
            @Override
            public int getChildSpanSize(int groupPos, int childPos) {
                int viewType = adapter.getChildViewType(groupPos, childPos);
                if (viewType == 99) {
                    return 3;
                } else {
                    return super.getChildSpanSize(groupPos, childPos);
                }
            }

        };
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Spacing for the grid: each file cell gets half of a 2 dp gap on every side, so neighbouring
     * cells end up 2 dp apart, while headers get no spacing.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public GridSpacingDecoration() {
            spacing = (int) DensityUtils.dpToPx(getResources(), 2);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GroupedGridLayoutManager gridLayoutManager = (GroupedGridLayoutManager) parent.getLayoutManager();
            CloudGalleryAdapter adapter = (CloudGalleryAdapter) parent.getAdapter();

            if (gridLayoutManager != null && adapter != null) {
                if (adapter.getItemViewType(gridLayoutManager.getPosition(view)) == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                    // 只对子View设置外边距
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            }

            // Worked numbers: if 2 dp converts to 6 px, each side gets 3 px and two neighbours are
            // 6 px apart.
            outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);

        }
    }

    /**
     * Load-more is turned off so the footer cannot ask for more pages behind the full-screen
     * state.
     */
    public void showErrorState() {
        showFullScreenError(1);
        refreshLayout.setEnableLoadMore(false);
    }

    public void showEmptyState() {
        showFullScreenError(0);
        refreshLayout.setEnableLoadMore(false);
    }


    /**
     * Removes the file with this id from the shown groups, notifying the adapter with the overview
     * offset, dropping a group it empties, then updating the overview and the filtered copy.
     */
    public void removeDataById(String  fileId) {
        int findGroupPos = -1;
        int findChildPos = -1;
        List<CloudGalleryAdapter.DateGroup> datas = adapter.getDateGroups();
        // A list not loaded yet (a delete posted before this screen opened) has nothing to remove.
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            for (int j = 0; j < datas.get(i).files.size(); j++) {
                if (fileId.equals(datas.get(i).files.get(j).file.getFileId())) {
                    findGroupPos = i;
                    findChildPos = j;
                    break;
                }
            }
            if (findGroupPos > 0) {
                break;
            }
        }

        if (findGroupPos >= 0) {
            CloudGalleryAdapter.DateGroup entity = datas.get(findGroupPos);
            CloudGalleryAdapter.FileItem removeItem = entity.files.remove(findChildPos);
            LogUtils.e(TAG, "removeData groupPos  " + findGroupPos + "  childPos " + findChildPos + "   " + removeItem.file.getFileId());
            // Adapter positions add one when an overview occupies group 0.
            adapter.notifyChildRangeRemoved(findGroupPos + (adapter.getOverView() != null ? 1 : 0), findChildPos, 1);
            if (entity.files.size() == 0) {
                datas.remove(entity);
                adapter.notifyGroupRangeRemoved(findGroupPos + (adapter.getOverView() != null ? 1 : 0), 1);
            }
            updateOverViewAfterRemove(removeItem);
            removeDuplicateData(removeItem);

        }
    }

    /**
     * Selects all or clears all depending on the flipped selectMode, then updates the counters and
     * the title.
     */
    public void toggleSelectAll() {
        selectMode = !selectMode;
        for (int i = 0; i < adapter.getDateGroups().size(); i++) {
            CloudGalleryAdapter.DateGroup groupEntity = adapter.getDateGroups().get(i);
            groupEntity.selected = selectMode;
            for (int j = 0; j < groupEntity.files.size(); j++) {
                CloudGalleryAdapter.FileItem childEntity = groupEntity.files.get(j);
                childEntity.selected = selectMode;
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectModeUi();
    }

    /**
     * Adds a loaded page to the list and tells the adapter only about what changed: new children
     * in the old last group, then each new group. result must not be empty, since its last element
     * is read first.
     */
    public void showMoreData(List<CloudGalleryAdapter.DateGroup> groups, List<CloudGalleryFile> result) {
        CloudGalleryFile lastData = result.get(result.size() - 1);
        int lastGroupPos = adapter.getGroupCount() - 1;
        int lastGroupChildCount = adapter.getChildrenCount(lastGroupPos);
        LogUtils.e(TAG, "showMoreDataView   lastGroupPos " + lastGroupPos + " lastGroupChildCount  " + lastGroupChildCount);
        buildGroups(groups, result, true);
        // A short page means the server has no more data, and clearSelection uses this to decide
        // whether load-more comes back.
        hasMore = result.size() >= PAGE_SIZE;
        int lastGroupNewPos = adapter.getGroupCount() - 1;
        // Reads the old last group's position again to learn how many children buildGroups
        // appended to it.
        int lastGroupChildNewCount = adapter.getChildrenCount(lastGroupPos);
        LogUtils.e(TAG, "showMoreDataView   newLastGroupPos " + lastGroupNewPos + " lastGroupChildNewCount  " + lastGroupChildNewCount);
        if (lastGroupNewPos > lastGroupPos) {
            if (lastGroupChildNewCount > lastGroupChildCount) {
                int added = lastGroupChildNewCount - lastGroupChildCount;
                LogUtils.e(TAG, "showMoreDataView  notifyChildRangeInserted " + added);
                adapter.notifyChildRangeInserted(lastGroupPos, lastGroupChildCount, added);
            }
            // Each group created by buildGroups is announced one at a time after the old last
            // group.
            for (int i = lastGroupPos + 1; i <= lastGroupNewPos; i++) {
                LogUtils.e(TAG, "showMoreDataView  notifyGroupInserted   groupPos " + i);
                adapter.notifyGroupInserted(i);
            }
        } else {
            if (lastGroupChildNewCount > lastGroupChildCount) {
                int added = lastGroupChildNewCount - lastGroupChildCount;
                adapter.notifyChildRangeInserted(lastGroupPos, lastGroupChildCount, added);
                LogUtils.e(TAG, "showMoreDataView only one group notifyChildRangeInserted ");
            }
        }
    }

    /**
     * Asks before deleting; a null cancel listener just leaves the dialog to close itself.
     */
    private void showDeleteConfirm(View v) {
        confirmDialog = new ActionDialog(_mActivity);
        confirmDialog.setMessage(getString(R.string.cloud_gallery_media_select_delete_multiple_confirm));
        confirmDialog.setLeftButton(getString(R.string.cancel), null);
        confirmDialog.setRightButton(getString(R.string.confirm), v1 -> onDeleteConfirmed(v1));
        confirmDialog.show();
    }


    /**
     * Refresh and load-more are disabled while selecting, and the actions start disabled until
     * something is picked; a list with no data does not enter select mode.
     */
    public void enterSelectMode() {
        if (!hasData()) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);  // 禁止加载更多
        refreshLayout.setEnableRefresh(false); // 禁止刷新
        downloadAction.setEnabled(false);
        deleteAction.setEnabled(false);
        selectAllAction.setIconRes(R.drawable.ic_nav_all_select);
        showSelectModeWithActions(
                getString(R.string.select_item),
                new SelectModeCallback() {
                    @Override
                    public void onCancel() {
                        // Refresh comes back unconditionally, while clearSelection restores
                        // load-more only when hasMore is set.
                        refreshLayout.setEnableRefresh(true); // 恢复以允许刷新
                        clearSelection();
                    }

                    @Override
                    public void onSelectAll() {
                        toggleSelectAll();
                    }
                },
                selectAllAction,
                downloadAction,
                deleteAction
        );
        adapter.notifyDataChanged();
    }

    /**
     * Recounts the selection and updates the all-selected state, the select-all icon, the enabled
     * actions and the title; it does nothing outside select mode.
     */
    public void updateSelectModeUi() {
        if (isSelectModeShowing()) {
            int count = adapter.getSelectedFiles().size();
            LogUtils.e(TAG, " updateSelectMode   " + count + "   " + adapter.countFiles());
            setSelectMode(count >= adapter.countFiles());
            selectAllAction.setIconRes(count >= adapter.countFiles() ?
                    R.drawable.ic_nav_all_select_highlight :
                    R.drawable.ic_nav_all_select);
            downloadAction.setEnabled(count > 0);
            deleteAction.setEnabled(count > 0);
            // Shows the plain prompt when nothing is selected, otherwise a plural string filled
            // with the count.
            String title = count <= 0 ? _mActivity.getString(R.string.select_item) : _mActivity.getResources().
                    getQuantityString(R.plurals.selectedNumberOfItems,
                            count, count);
            setSelectModeTitle(title);
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // autoRefresh fires the refresh listener set in initViews, so the first page loads through
        // the subclass's refresh().
        refreshLayout.autoRefresh(100, 500, 1.0f, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The month and year order follows the user's setting, for example 05-2024 or 2024-05,
        // with English month data.
        String pattern = ActivityNavigator.isMonthFirstDate() ? "MM-yyyy" : "yyyy-MM";
        dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Observing with the fragment as lifecycle owner means deletions posted by BatchDeleteTask
        // reach removeDataById only while this fragment is active.
        LiveDataBus.getInstance().with("cloud_gallery_success", List.class).observe(
                this, new Observer<List>() {
                    @Override
                    public void onChanged(List strings) {
                        LogUtils.e(TAG, " CLOUD_GALLERY_DELETE_SUCCESS " + strings);
                        for (Object fileId : strings) {
                            removeDataById((String)fileId);
                        }
                    }
                }
        );
    }
}
