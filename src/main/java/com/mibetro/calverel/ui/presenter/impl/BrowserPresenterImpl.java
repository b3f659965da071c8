/*
 * Presents a device's media files for one source directory and optional time range as a flat list
 * of date headers and file rows in a RecyclerView adapter. Files arrive through three paths: a
 * result handed in by onItemSelected and applied once resumed, a first-page FileListRequest, or a
 * follow-up page offset by the running amount. buildItems groups consecutive files by date text
 * plus AM/PM, either replacing or appending rows, and issues the matching adapter notifications.
 * Selection state lives on each FileItem, and the collected selection goes to a BatchFileTask for
 * delete, with PlayUrlTask as the per-file request, or for download.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.interactor.cardvapi.CardBaseRequest;
import com.mibetro.calverel.interactor.cardvapi.FileListRequest;
import com.mibetro.calverel.model.FileBrowserResult;
import com.mibetro.calverel.model.FileNode;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.fragment.BrowserFragment;
import com.mibetro.calverel.ui.fragment.BrowserFragment.DateGroup;
import com.mibetro.calverel.ui.helper.BatchFileTask;
import com.mibetro.calverel.ui.helper.FileTaskSource;
import com.mibetro.calverel.ui.presenter.MediaListView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BrowserPresenterImpl implements MediaListView {
    private static final String TAG = "FragmentBrowserPrt";

    private BrowserFragment view;
    private BrowserFragment.BrowserAdapter adapter;
    /**
     * Flat adapter data: each DateGroup header is added directly before its first FileItem, and
     * later rows of the same group follow it.
     */
    private List<BrowserFragment.ListItem> items = new ArrayList<>();
    /**
     * parseDate returns null for text that does not match this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Result handed in by onItemSelected, kept until the presenter is resumed.
     */
    private FileBrowserResult result;
    private MediaSourcesNode source;
    /**
     * hideEmpty sets this and onDelete clears it. It gates applying a handed-in result and
     * isSelectionMode.
     */
    private boolean resumed;
    private boolean selectMode;
    /**
     * Number of files already loaded. It is the offset of the next page request and is lowered on
     * each deletion.
     */
    private int amount;
    /**
     * True once the device marks a response complete, which disables pulling further pages.
     */
    private boolean completed;
    private Date startDate;
    private Date endDate;
    private BatchFileTask actionPanel;

    public BrowserPresenterImpl(BrowserFragment fragment, BrowserFragment.BrowserAdapter adapter, MediaSourcesNode source) {
        this.view = fragment;
        this.adapter = adapter;
        this.source = source;
    }

    @Override
    public void onRefresh() {
        // Toggles selection mode and sets every file row's selected flag to the new mode, so
        // entering selects all and leaving clears all.
        selectMode = !selectMode;
        for (BrowserFragment.ListItem item : this.items) {
            if (!(item instanceof BrowserFragment.FileItem)) {
                continue;
            }
            BrowserFragment.FileItem nodeItem = (BrowserFragment.FileItem) item;
            nodeItem.setSelected(this.selectMode);
            this.adapter.notifyItemChanged(this.items.indexOf(item));
        }
        this.view.updateSelectionTitle();
    }

    @Override
    public void onDateRange(Date start, Date end) {
        startDate = start;
        endDate = end;
        items.clear();
        adapter.notifyDataSetChanged();
        view.hideFullScreenError();
        // 0 is View.VISIBLE.
        view.setRecyclerVisibility(0);
        // Loads the first page of the new range from offset 0.
        clear();
    }

    @Override
    public void onViewClick(View view) {
        // The panel is created once, from the first clicked view, and reused by later clicks.
        if (actionPanel == null) {
            actionPanel = KeepScreenHelper.createKeepScreenHelper(view, this.view.getBrowserActivity());
        }
        List<MediaFileItem> selectItems = new ArrayList<>();
        for (BrowserFragment.ListItem item : items) {
            if (!(item instanceof BrowserFragment.FileItem)) {
                continue;
            }
            if (item.selected) {
                selectItems.add(((BrowserFragment.FileItem) item).file);
            }
        }
        actionPanel.setFiles(selectItems);
        // Mode 0 for a video source, 1 for anything else.
        actionPanel.setMode(source.isVideo ? 0 : 1);
        // PlayUrlTask is the per-file request; it exposes readiness and outcome through
        // FileTaskSource.
        actionPanel.startDelete(new PlayUrlTask(this.view.getContext(), actionPanel.getResultCallback()));
    }

    @Override
    public void onLongClick(View view) {
        if (actionPanel == null) {
            actionPanel = KeepScreenHelper.createKeepScreenHelper(view, this.view.getBrowserActivity());
        }
        List<MediaFileItem> selectItems = new ArrayList<>();
        for (BrowserFragment.ListItem item : items) {
            if (!(item instanceof BrowserFragment.FileItem)) {
                continue;
            }
            if (item.selected) {
                selectItems.add(((BrowserFragment.FileItem) item).file);
            }
        }
        actionPanel.setFiles(selectItems);
        actionPanel.setMode(source.isVideo ? 0 : 1);
        // Same selection gathering as onViewClick, but starts a download instead of a delete.
        actionPanel.startDownload();
    }

    @Override
    public void onDelete() {
        this.resumed = false;
    }

    @Override
    public boolean isSelectionMode() {
        // Reports selection mode only when resumed and at least one row, header or file, exists.
        if (!resumed) {
            return false;
        }
        return this.items.size() > 0;
    }

    @Override
    public void onItemSelected(Object item) {
        if (item == null) {
            return;
        }

        // Any other object type throws ClassCastException. When not yet resumed, the result waits
        // for hideEmpty.
        this.result = (FileBrowserResult) item;
        if (resumed) {
            applyResult();
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        selectMode = editMode;
    }

    @Override
    public void onFileSelected(MediaFileItem file) {
        BrowserFragment.FileItem item = null;
        for (BrowserFragment.ListItem listItem : this.items) {
            // Type 2 marks file rows; the first file with the same name is deselected.
            if (listItem.type != 2) {
                continue;
            }
            BrowserFragment.FileItem selectedItem = (BrowserFragment.FileItem) listItem;
            if (selectedItem.file.getFileName().equals(file.getFileName())) {
                item = selectedItem;
                break;
            }
        }
        if (item != null) {
            item.setSelected(false);
            adapter.notifyItemChanged(items.indexOf(item));
            view.updateSelectionTitle();
        }
    }

    @Override
    public List<BrowserFragment.ListItem> getSelectedItems() {
        // Returns the live list itself, with headers and unselected rows included.
        return items;
    }

    @Override
    public void onFileDeleted(MediaFileItem file) {
        BrowserFragment.FileItem item = null;
        int indexOfItem = -1;
        for (BrowserFragment.ListItem listItem : this.items) {
            // Counts every row, headers included, so the index matches the adapter position.
            ++indexOfItem;
            if (listItem.type != 2) {
                continue;
            }
            BrowserFragment.FileItem selectedItem = (BrowserFragment.FileItem) listItem;
            if (selectedItem.file.getFileName().equals(file.getFileName())) {
                item = selectedItem;
                break;
            }
        }
        if (item != null) {
            items.remove(item);
            // Lowering amount, floored at 0, shifts the next page's offset back by one.
            amount = amount > 0 ? amount - 1 : 0;
            int indexOfGroup = -1;
            int removeFirstIndex = indexOfItem;
            // A single-child group has its header directly before the item, so both are removed as
            // a two-row range starting one position earlier. Example: in rows [G1, F1, G2, F2],
            // deleting F2 at index 3 removes rows 2 and 3.
            if (item.group.childCount() == 1) {
                indexOfGroup = indexOfItem - 1;
                items.remove(item.group);
                adapter.notifyItemRangeRemoved(indexOfGroup, 2);
            } else {
                item.group.removeChild(item);
                adapter.notifyItemRemoved(indexOfItem);
            }
            // With no rows left, pulling more is disabled and the empty state shows.
            if (items.size() <= 0) {
                view.setRefreshEnabled(false);
                view.showEmptyState();
            }
            LogUtils.e("calverel deleteData ", "removedItemIndex: " + removeFirstIndex + "   removedGroupIndex: " + indexOfGroup);
        }
    }

    @Override
    public void clear() {
        // Requests the first page (offset 0) of the source within the date range. The response
        // replaces the list and resets amount to the returned count.
        FileListRequest request = new FileListRequest(this.view.getContext(), true, new ResultCallback<FileBrowserResult>() {
            @Override
            public void onError(int errorNo, String msg) {
                view.setRefreshing(false);
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
                view.showNetError();
            }

            @Override
            public void onResponse(FileBrowserResult result) {
                view.setRefreshing(false);
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
                // A complete response disables further paging; an incomplete one re-enables it.
                if (result.isCompleted()) {
                    completed = true;
                    view.setRefreshEnabled(false);
                } else {
                    completed = false;
                    view.setRefreshEnabled(true);
                }
                // A null list is treated as a network error, not as an empty result.
                if (result.getFileList() == null) {
                    view.showNetError();
                    return;
                }
                amount = result.getAmount();
                buildItems(result.getFileList(), false);
            }
        });

        request.requestByTimeRange(source, FileNode.Format.all, 0, startDate, endDate);
    }

    @Override
    public void showEmpty() {
        // Requests the next page starting at amount and appends it. An incomplete response leaves
        // completed unchanged.
        FileListRequest request = new FileListRequest(this.view.getContext(), true, new ResultCallback<FileBrowserResult>() {
            @Override
            public void onError(int errorNo, String msg) {
                view.finishRefreshing();
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
            }

            @Override
            public void onResponse(FileBrowserResult result) {
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
                view.finishRefreshing();
                if (result.isCompleted()) {
                    completed = true;
                    view.setRefreshEnabled(false);
                }
                if (result.getFileList() == null) {
                    return;
                }
                // amount grows by this page's count, so the following request starts after it.
                amount += result.getAmount();
                buildItems(result.getFileList(), true);
            }
        });
        request.requestByTimeRange(source, FileNode.Format.all, amount, startDate, endDate);
    }

    @Override
    public void hideEmpty() {
        // Marks resumed and applies any result stored by onItemSelected.
        resumed = true;
        if (result != null) {
            // has cached result
            applyResult();
        }
    }

    @Override
    public void showError() {
        if (actionPanel != null) {
            actionPanel.cancel();
        }
    }

    @Override
    public void hideError() {
        // Leaving selection re-enables paging only if the device has not reported completion, then
        // clears every row's selection.
        if (!completed) {
            this.view.setRefreshEnabled(true);
        }

        selectMode = false;
        for (BrowserFragment.ListItem item : this.items) {
            if (!(item instanceof BrowserFragment.FileItem)) {
                continue;
            }
            BrowserFragment.FileItem nodeItem = (BrowserFragment.FileItem) item;
            nodeItem.setSelected(this.selectMode);
            this.adapter.notifyItemChanged(this.items.indexOf(item));
        }
    }

    /**
     * Same completion handling as a first-page response, but a null list shows the empty state
     * instead of a network error.
     */
    private void applyResult() {
        if (!result.isCompleted()) {
            completed = false;
            view.setRefreshEnabled(true);
        } else {
            completed = true;
            view.setRefreshEnabled(false);
        }
        if (result.getFileList() == null) {
            view.showEmptyState();
        } else {
            amount = result.getAmount();
            buildItems(result.getFileList(), false);
        }
    }

    private void buildItems(List<FileNode> fileList, boolean more) {
        int originalCount = 0;
        DateGroup lastGroup = null;
        // With more false the list is rebuilt. With more true, new rows continue the last existing
        // group, so a date header split across pages is not repeated.
        if (!more) {
            items.clear();
        } else {
            if (items.size() > 0) {
                lastGroup = lastGroup();
                originalCount = items.size();
            }
        }
        for (FileNode node : fileList) {
            DateGroup thisGroup = new DateGroup(parseDate(node.mTime));

            String thisKey = groupKey(thisGroup);
            String lastKey = null;
            if (lastGroup != null) {
                lastKey = groupKey(lastGroup);
            }

            // A header is added only when the key differs from the previous file's. Example: files
            // at 09:00 and 15:00 on the same day give two headers, while two morning files share
            // one; non-adjacent files with the same key get separate headers.
            if (lastGroup == null || !thisKey.equals(lastKey)) {
                items.add(thisGroup);
                lastGroup = thisGroup;
            }
            items.add(new BrowserFragment.FileItem(lastGroup, toMediaItem(node)));
        }
        if (items == null || items.size() <= 0) {
            // An empty result inside a date range that is not yet complete fetches the next page.
            // This repeats until rows appear or the device reports completion.
            if (hasDateRange() && !completed) {
                showEmpty();
                return;
            }
            view.showEmptyState();
        } else {
            view.hideFullScreenError();
            view.setRecyclerVisibility(0);
            if (more) {
                // Appending notifies only the inserted range, which starts at the old size.
                adapter.notifyItemRangeInserted(originalCount, items.size() - originalCount);
            } else {
                adapter.notifyDataSetChanged();
                view.notifyListener();
            }
        }
    }

    private MediaFileItem toMediaItem(FileNode node) {
        MediaFileItem item = new MediaFileItem();
        item.setFileName(node.mName);
        item.setFileSize(node.mSize);
        // The thumbnail path is "/thumb" plus the file path. When the path contains "SD/",
        // everything through the last "SD" is cut, e.g. "/x/SD/Normal/a.mp4" gives
        // "/thumb/Normal/a.mp4".
        if (!node.mName.contains("SD/")) {
            item.setThumUrl("http://" + ApiUrls.getDeviceHost(view.getContext()) + "/thumb" + node.mName);
        } else {
            item.setThumUrl("http://" + ApiUrls.getDeviceHost(view.getContext()) + "/thumb" + node.mName.substring(node.mName.lastIndexOf("SD") + 2));
        }
        // The download URL strips every ".s_" occurrence from the path.
        item.setDownloadUrl("http://" + ApiUrls.getDeviceHost(view.getContext()) + node.mName.replace(".s_", ""));
        // Media type 0 for mov, mp4 and avi; 1 for any other format.
        item.setMediaType(node.mFormat == FileNode.Format.mov || node.mFormat == FileNode.Format.mp4
                || node.mFormat == FileNode.Format.avi ? (short) 0 : (short) 1);
        // Width and height are set only when both parse; a failure in either leaves both unset.
        if (!TextUtils.isEmpty(node.mWidth) && !TextUtils.isEmpty(node.mHeight)) {
            try {
                int mWidth = Integer.parseInt(node.mWidth);
                int mHeight = Integer.parseInt(node.mHeight);
                item.setWidth(mWidth);
                item.setHeight(mHeight);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "convert: fileNode width or height parse error !");
            }
        }

        if (!TextUtils.isEmpty(node.mFps)) {
            try {
                item.setFps(Integer.parseInt(node.mFps));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "convert: fileNode fps parse error !");
            }
        }

        if (!TextUtils.isEmpty(node.mDduration)) {
            // Duration text is parsed with a 0 fallback and multiplied by 10, e.g. "12" becomes
            // 120.
            item.setDuration(CalveRelUtils.parseIntOrZero(node.mDduration) * 10L);
        }

        // The time is set only when the text parses, and the text is parsed twice.
        if (parseDate(node.mTime) != null) {
            item.setFileTime(parseDate(node.mTime).getTime());
        }

        // With the "All" directory the node's own type picks the badge; otherwise the source
        // directory does. A value of 0 means no badge.
        int sourceIcon = getSubscriptIcon("All".equals(source.mDirectory) ? node.mType : source.mDirectory);
        if (sourceIcon != 0) {
            item.setSubscript(sourceIcon);
        }

        return item;
    }

    private DateGroup lastGroup() {
        // Casts the last row to FileItem, which holds because headers are only added directly
        // before a file.
        BrowserFragment.ListItem lastItem = items.get(items.size() - 1);
        return ((BrowserFragment.FileItem) lastItem).group;
    }

    private int getSubscriptIcon(String sourceDir) {
        int sourceIcon = 0;
        switch (sourceDir) {
            case "Event":
                sourceIcon = R.mipmap.dc_ic_video_subscript_event;
                break;
            case "TimeLaspe":
                sourceIcon = R.mipmap.dc_ic_video_subscript_time_lapse;
                break;
            case "Monitor":
                sourceIcon = R.mipmap.dc_ic_video_subscript_park;
                break;
            default:
                break;
        }
        return sourceIcon;
    }

    private String groupKey(DateGroup group) {
        // Date text plus AM/PM, both resolved with the view's context, form the grouping key.
        return group.getDateText(view.getContext()) + group.getAmPm(view.getContext());
    }

    public Date parseDate(String dateString) {
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasDateRange() {
        // Both ends must be set for a range to count.
        return startDate != null && endDate != null;
    }

    /**
     * Per-file request for batch delete. processItem resets both flags and issues a GET for the
     * file's URL, or an empty string if no URL can be built; either callback marks the task
     * finished.
     */
    public class PlayUrlTask extends CardBaseRequest<Boolean> implements FileTaskSource {
        private boolean finished;
        private boolean nonEmpty;

        public PlayUrlTask(Context context, ResultCallback<Boolean> callback) {
            super(context, callback);
        }

        @Override
        public void processItem(MediaFileItem item) {
            finished = false;
            nonEmpty = false;
            URL url = ApiUrls.buildFileUrl(context, item.getFileName());
            getService().getWithFlags((url != null ? url.toString() : ""), this, false, false, false);
        }

        @Override
        public void onError(int errorNo, String msg) {
            finished = true;
            nonEmpty = false;
            super.onError(errorNo, msg);
        }

        @Override
        public void onResponse(String result) {
            finished = true;
            super.onResponse(result);
        }

        @Override
        public Boolean parseResponse(String data) {
            // Any non-null reply other than this fixed text counts as a positive outcome, which
            // isDeleteMode then reports.
            nonEmpty = data != null && !data.equals("709\n???\n");
            return nonEmpty;
        }

        @Override
        public boolean isReady() {
            // Becomes true after either a response or an error.
            return finished;
        }

        @Override
        public boolean isDeleteMode() {
            return nonEmpty;
        }
    }
}
