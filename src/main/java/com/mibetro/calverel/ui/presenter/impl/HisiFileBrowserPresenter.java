/*
 * Builds the browser list for a device file listing: file nodes from a HisiFileBrowserResult, or
 * from FileListTask requests for the current date range, become date headers each followed by
 * their file entries in one shared items list that backs the adapter. A result handed to
 * onItemSelected is applied at once only while attached is set; otherwise hideEmpty applies the
 * stored one when it sets attached. clear() requests from 1 and replaces the list, while
 * showEmpty() requests from totalAmount + 1 and appends. Selection lives in each FileItem's flag;
 * onViewClick and onLongClick gather the selected files and give them to a BatchFileTask for
 * deletion or download, and onFileDeleted removes the deleted entry and, when needed, its header.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.FileListTask;
import com.mibetro.calverel.interactor.hisicardvapi.HisiRequestBase;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.fragment.BrowserFragment;
import com.mibetro.calverel.ui.helper.BatchFileTask;
import com.mibetro.calverel.ui.helper.FileTaskSource;
import com.mibetro.calverel.ui.presenter.MediaListView;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.LogUtils;

import callback.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HisiFileBrowserPresenter implements MediaListView {

    private BrowserFragment view;
    private BrowserFragment.BrowserAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created lazily on the first onViewClick or onLongClick and then reused; showError cancels it
     * when it exists.
     */
    private BatchFileTask actionMenu;

    /**
     * Supplies the requested directory and the isVideo flag that picks the batch mode.
     */
    private MediaSourcesNode sourceNode;
    /**
     * Last result passed to onItemSelected, kept so hideEmpty can apply it if it arrived before
     * attachment.
     */
    private HisiFileBrowserResult browserResult;
    /**
     * Flat list behind the adapter: each DateGroup header is followed by its FileItem entries, so
     * an index here is also the adapter position.
     */
    private List<BrowserFragment.ListItem> items = new ArrayList<>();
    private boolean selectMode;
    /**
     * Set by hideEmpty and cleared by onDelete; gates applying results and isSelectionMode.
     */
    private boolean attached;
    /**
     * True once the latest handled reply reports completion; loading more is then disabled, and an
     * empty list shows the empty state instead of fetching again.
     */
    private boolean allLoaded;

    /**
     * Parses the fixed-width file time text: year, month, day, a dash, then 24-hour hour, minute,
     * second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
    /**
     * Sent with every FileListTask request; hasDateRange needs both bounds set.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Files counted so far from reply amounts; it sets the start of the next page and drops by one
     * per delete. Example: after a first page with amount 20, showEmpty requests from 21.
     */
    private int totalAmount;

    public HisiFileBrowserPresenter(BrowserFragment view, BrowserFragment.BrowserAdapter adapter, MediaSourcesNode sourceNode) {
        this.view = view;
        this.adapter = adapter;
        this.sourceNode = sourceNode;
    }

    /**
     * Starts a new header whenever a node's date text plus AM/PM label differs from the previous
     * group's, so nodes in a row from the same half-day share one header. With isEmptyCallback
     * false the list is rebuilt; with true the nodes are appended and only the new range is
     * notified.
     */
    private void appendNodes(List<HisiFileNode> nodeList, boolean isEmptyCallback) {
        BrowserFragment.DateGroup lastGroup = null;
        int position = 0;

        // Appending continues from the last entry's group, so a page that begins in the same
        // half-day adds no second header; the cast relies on the last entry being a file, as each
        // header is added only right before a file.
        if (isEmptyCallback) {
            if (items.size() > 0) {
                lastGroup = ((BrowserFragment.FileItem) items.get(items.size() - 1)).group;
                position = items.size();
            }
        } else {
            items.clear();
        }
        for (HisiFileNode node : nodeList) {
            // Null nodes are skipped and produce no entry.
            if (node == null) {
                continue;
            }
            BrowserFragment.DateGroup thisGroup = new BrowserFragment.DateGroup(parseFileTime(node));
            String dateText = thisGroup.getDateText(view.getContext()) + thisGroup.getAmPm(view.getContext());
            String lastDateText = null;
            if (lastGroup != null) {
                lastDateText = lastGroup.getDateText(view.getContext()) + lastGroup.getAmPm(view.getContext());
            }
            if (lastGroup == null || !dateText.equals(lastDateText)) {
                this.items.add(thisGroup);
                lastGroup = thisGroup;
            }

            BrowserFragment.FileItem p = new BrowserFragment.FileItem(lastGroup, toMediaFileItem(node));
            this.items.add(p);
        }
        // Nothing to show: with a date range set and more pages left, the next page is fetched
        // through showEmpty instead of showing the empty state.
        if (items.isEmpty()) {
            adapter.notifyDataSetChanged();
            if (hasDateRange() && !allLoaded) {
                showEmpty();
            } else {
                view.showEmptyState();
            }
        } else {
            view.setRefreshing(false);
            view.hideFullScreenError();
            view.setRecyclerVisibility(View.VISIBLE);
            // A rebuild refreshes the whole adapter and the view's listener; an append only
            // inserts the new range. Example: 5 existing entries and 3 new ones give
            // notifyItemRangeInserted(5, 3).
            if (!isEmptyCallback) {
                adapter.notifyDataSetChanged();
                view.notifyListener();
            } else {
                adapter.notifyItemRangeInserted(position, items.size() - position);
            }
        }
    }

    /**
     * Maps a node to a MediaFileItem. URLs depend on whether HisiCommands classes the node as a
     * photo, mediaType is 1 for video and 0 for photo, and optional fields are set only when the
     * node text is present and, for numbers, parses.
     */
    private MediaFileItem toMediaFileItem(HisiFileNode node) {
        MediaFileItem item = new MediaFileItem();
        item.setFilePath(node.getPath());
        item.setFileName(node.getName());
        item.setFileSize(HisiCommands.getFileSize(node));
        item.setDuration((long) node.getOriginDuration());
        // A thumbnail URL is set only for a file size above zero; the download URL below is always
        // set.
        if (node.getFileSize() > 0) {
            if (HisiCommands.isPhoto(node)) {
                item.setThumUrl(HisiCommands.getPhotoThumbUrl(view.getBrowserActivity().getPluginName(), node));
            } else {
                item.setThumUrl(HisiCommands.getVideoThumbUrl(node));
            }
        }
        if (HisiCommands.isPhoto(node)) {
            item.setDownloadUrl(HisiCommands.getPhotoDownloadUrl(node));
        } else {
            item.setDownloadUrl(HisiCommands.getVideoDownloadUrl(node));
        }
        item.setMediaType(!HisiCommands.isPhoto(node) ? (short) 1 : (short) 0);
        if (parseFileTime(node) != null) {
            item.setFileTime(parseFileTime(node).getTime());
        }
        // Type codes pair onto one subscript each: 1 or 6 event, 2 or 7 park, 5 or 9 time-lapse;
        // any other code leaves the subscript unset.
        if ("1".equals(node.getType()) || "6".equals(node.getType())) {
            item.setSubscript(R.mipmap.dc_ic_video_subscript_event);
        } else if ("2".equals(node.getType()) || "7".equals(node.getType())) {
            item.setSubscript(R.mipmap.dc_ic_video_subscript_park);
        } else if ("5".equals(node.getType()) || "9".equals(node.getType())) {
            item.setSubscript(R.mipmap.dc_ic_video_subscript_time_lapse);
        }

        if (!TextUtils.isEmpty(node.getVideoencode())) {
            item.setHevc("h265".equals(node.getVideoencode()));
        }
        if (!TextUtils.isEmpty(node.getRs())) {
            item.setHasRS("1".equals(node.getRs()));
        }
        if (!TextUtils.isEmpty(node.getFps())) {
            // A non-numeric fps is only logged, and fps stays unset.
            try {
                item.setFps(Integer.parseInt(node.getFps()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(node.getWidth()) && !TextUtils.isEmpty(node.getHeight())) {
            // Height is set before width is parsed, so a bad width leaves the height set and the
            // width unset.
            try {
                item.setHeight(Integer.parseInt(node.getHeight()));
                item.setWidth(Integer.parseInt(node.getWidth()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns null when the time text does not match the pattern, so callers get no date for such
     * a node.
     */
    private Date parseFileTime(HisiFileNode node) {
        try {
            return dateFormat.parse(HisiCommands.getFileTimeText(node));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Treats the stored result as a fresh first page: completion decides allLoaded and whether
     * loading more is allowed, a null node list shows the empty state, and otherwise totalAmount
     * is reset to the result's amount and the list is rebuilt.
     */
    private void applyBrowserResult() {
        if (!browserResult.isCompleted()) {
            allLoaded = false;
            view.setRefreshEnabled(true);
        } else {
            allLoaded = true;
            view.setRefreshEnabled(false);
        }

        List<HisiFileNode> nodeList = null;
        if ((nodeList = browserResult.getFileNodeList()) == null) {
            view.showEmptyState();
        } else {
            totalAmount = browserResult.getAmount();
            appendNodes(nodeList, false);
        }
    }

    @Override
    public void clear() {
        // Fetches the listing for the current date range from the start and replaces the list;
        // unlike applyBrowserResult, a null node list here is shown as a network error.
        FileListTask task = new FileListTask(view.getContext(), new ResultCallback<HisiFileBrowserResult>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // The fragment may have no activity when the reply arrives; returning early avoids
                // touching it.
                if (view.getActivity() == null) {
                    return;
                }
                view.setRefreshing(false);
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
                view.showNetError();
            }

            @Override
            public void onResponse(HisiFileBrowserResult result) {
                if (view.getActivity() == null) {
                    return;
                }
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
                List<HisiFileNode> nodeList = null;
                if (result.isCompleted()) {
                    allLoaded = true;
                    view.setRefreshEnabled(false);
                } else {
                    allLoaded = false;
                    view.setRefreshEnabled(true);
                }

                nodeList = result.getFileNodeList();

                if (nodeList == null) {
                    view.showNetError();
                } else {
                    totalAmount = result.getAmount();
                    appendNodes(nodeList, false);
                }
            }
        });
        task.requestByTime(getDirectory(), 1, startDate, endDate);
    }

    @Override
    public void onRefresh() {
        // Toggles selectMode and gives every file entry the same flag, so repeated calls select
        // all and then clear all; headers are skipped.
        selectMode = !selectMode;
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) item).setSelected(selectMode);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
        view.updateSelectionTitle();
    }

    @Override
    public void onItemSelected(Object item) {
        if (null == item) {
            return;
        }

        browserResult = (HisiFileBrowserResult) item;
        if (attached) {
            applyBrowserResult();
        }
    }

    @Override
    public void showEmpty() {
        // Fetches the page after the files already counted and appends it. Example: with
        // totalAmount 20 the request starts at 21, and a reply amount of 15 makes totalAmount 35.
        FileListTask task = new FileListTask(view.getContext(), new ResultCallback<HisiFileBrowserResult>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                view.finishRefreshing();
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
            }

            @Override
            public void onResponse(HisiFileBrowserResult result) {
                List<HisiFileNode> nodeList = null;
                ((BrowserActivity) view.getActivity()).setSelectionMode(false);
                view.finishRefreshing();
                // Only completion is recorded; an incomplete reply leaves allLoaded and the
                // refresh state as they were.
                if (result.isCompleted()) {
                    allLoaded = true;
                    view.setRefreshEnabled(false);
                }
                nodeList = result.getFileNodeList();
                // A null node list is ignored here and the list stays as it is.
                if (nodeList != null) {
                    totalAmount += result.getAmount();
                    appendNodes(nodeList, true);
                }
            }
        });
        task.requestByTime(getDirectory(), totalAmount + 1, startDate, endDate);
    }

    @Override
    public void hideEmpty() {
        // Marks the presenter attached and applies any result that arrived before.
        attached = true;
        if (browserResult != null) {
            applyBrowserResult();
        }
    }

    @Override
    public void showError() {
        if (actionMenu != null)
            actionMenu.cancel();

    }

    @Override
    public void hideError() {
        // More pages may remain, so loading is turned back on; then every file entry is
        // deselected.
        if (!allLoaded) {
            view.setRefreshEnabled(true);
        }

        selectMode = false;
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) item).setSelected(selectMode);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
    }

    @Override
    public void onFileSelected(MediaFileItem item) {
        // Finds the first file entry whose path and name both match and clears its selected flag;
        // an item not in the list changes nothing.
        BrowserFragment.FileItem selectionItem = null;
        for (BrowserFragment.ListItem listItem : items) {
            // only file entries (type 2) are matched
            if (listItem.type != 2) {
                continue;
            }
            BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) listItem;
            if (fileItem.file.getFilePath().equals(item.getFilePath()) && fileItem.file.getFileName().equals(item.getFileName())) {
                selectionItem = fileItem;
                break;
            }
        }
        if (selectionItem != null) {
            selectionItem.setSelected(false);
            adapter.notifyItemChanged(items.indexOf(selectionItem));
            view.updateSelectionTitle();
        }
    }

    @Override
    public boolean isSelectionMode() {
        // True only when attached and the list holds any entry, headers included.
        if (!attached) {
            return false;
        }
        return items.size() > 0;
    }

    @Override
    public void onDateRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        items.clear();
        adapter.notifyDataSetChanged();
        view.hideFullScreenError();
        view.setRecyclerVisibility(View.VISIBLE);
        clear();
    }

    @Override
    public void onViewClick(View v) {
        // Gathers every selected file in list order and starts a batch delete through a
        // DeleteFileTask that reports to the helper's callback; mode is 1 for non-video sources
        // and 0 for video.
        if (actionMenu == null)
            actionMenu = KeepScreenHelper.createKeepScreenHelper(v, view.getBrowserActivity());

        List<MediaFileItem> files = new ArrayList<>();
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                if (item.selected) {
                    files.add(((BrowserFragment.FileItem) item).file);
                }
            }
        }

        actionMenu.setFiles(files);
        actionMenu.setMode(!sourceNode.isVideo ? 1 : 0);
        actionMenu.startDelete(new DeleteFileTask(view.getContext(), actionMenu.getResultCallback()));


    }

    @Override
    public void onFileDeleted(MediaFileItem item) {
        BrowserFragment.FileItem selectionItem = null;
        int itemIndex = -1;
        int groupIndex = -1;

        for (BrowserFragment.ListItem listItem : items) {
            itemIndex++;
            // only file entries (type 2) are matched
            if (listItem.type != 2) {
                continue;
            }
            BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) listItem;
            if (fileItem.file.getFileName().equals(item.getFileName())) {
                selectionItem = fileItem;
                break;
            }
        }

        if (selectionItem != null) {
            items.remove(selectionItem);
            // Kept at zero or above so the next page still starts at 1 or later.
            totalAmount = totalAmount > 0 ? totalAmount - 1 : 0;
            if (selectionItem.group.childCount() == 1) {
                groupIndex = itemIndex - 1;
                items.remove(selectionItem.group);
                adapter.notifyItemRangeRemoved(groupIndex, 2);
            } else {
                selectionItem.group.removeChild(selectionItem);
                adapter.notifyItemRemoved(itemIndex);
            }

            // With the last entry gone, loading more is turned off and the empty state is shown.
            if (items.size() <= 0) {
                view.setRefreshEnabled(false);
                view.showEmptyState();
            }
            LogUtils.e("calverel deleteData ", "removedItemIndex: " + itemIndex + "   removedGroupIndex: "
                    + groupIndex);
        }
    }

    @Override
    public void onLongClick(View v) {

        if (actionMenu == null)
            actionMenu = KeepScreenHelper.createKeepScreenHelper(v, view.getBrowserActivity());

        List<MediaFileItem> files = new ArrayList<>();
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                if (item.selected) {
                    files.add(((BrowserFragment.FileItem) item).file);
                }
            }
        }

        actionMenu.setFiles(files);
        actionMenu.setMode(!sourceNode.isVideo ? 1 : 0);
        actionMenu.startDownload();
    }

    private String getDirectory() {
        return sourceNode.mDirectory;
    }

    @Override
    public List<BrowserFragment.ListItem> getSelectedItems() {
        return items;
    }

    @Override
    public void onDelete() {
        attached = false;
    }

    @Override
    public void setEditMode(boolean mode) {
        this.selectMode = mode;
    }

    public boolean hasDateRange() {
        return startDate != null && endDate != null;
    }

    /**
     * Per-file delete request for the batch helper: processItem resets both flags and sends the
     * delete command. isReady reports that the current file got a reply or a failure, and
     * isDeleteMode reports whether parseResult ran for it.
     */
    public class DeleteFileTask extends HisiRequestBase<Boolean> implements FileTaskSource {

        private boolean responded;
        private boolean parsed;

        public DeleteFileTask(Context context, ResultCallback<Boolean> callback) {
            super(context, callback);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // A failure counts as responded but never as parsed.
            responded = true;
            parsed = false;
            super.onFailure(errorCode, msg);
        }

        @Override
        public void processItem(MediaFileItem item) {
            responded = false;
            parsed = false;
            execute(HisiCommands.buildDeleteCommand(context, item.getFilePath(), item.getFileName()));
        }

        @Override
        public void onResponse(String response) {
            // Marked before the base class handles the reply, so responded is already true while
            // it runs.
            responded = true;
            super.onResponse(response);
        }

        @Override
        public Boolean parseResult(String result) {
            // The reply text is ignored; any reply that reaches here counts as parsed.
            parsed = true;
            return true;
        }

        @Override
        public boolean isReady() {
            return responded;
        }

        @Override
        public boolean isDeleteMode() {
            return parsed;
        }
    }

}
