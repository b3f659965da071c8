/*
 * Loads a device's file list, page by page, into a time-keyed map of MP4 recordings for the device
 * album screen, using RxJava observables backed by two in-memory caches. A refresh posted on the
 * activity handler clears the map. After a short delay it queries one directory for the video
 * aspect ratio, starts the paged load, and queries an alternate listing to decide whether the
 * timeline panel shows. Each request goes through FileListRequest with a PageCallback or
 * DirCallback, which fills pageCache or dirCache before emitting, so a repeated key replays the
 * cached result without asking the device. A full page chains the next page; a short page ends the
 * chain.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.util.ArrayMap;

import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.utils.TextUtils;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.cardvapi.FileListRequest;
import com.mibetro.calverel.model.FileBrowserResult;
import com.mibetro.calverel.model.FileNode;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.calverel.ui.presenter.FileListPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumPresenterImpl implements FileListPresenter {

    /**
     * Offset of the next page to request. It advances by pageSize after each full page, and only
     * setSelectable resets it to 0.
     */
    private int offset = 0;
    private final int pageSize = 300;

    /**
     * Accumulates filtered recordings across all pages, keyed by HisiCommands.getNodeTimeKey, so a
     * later node with the same key replaces the earlier one. It is cleared at the start of each
     * refresh and passed whole to the activity after each page.
     */
    private final ArrayMap<String, HisiFileNode> nodeMap = new ArrayMap<>();

    private DeviceAlbumActivity activity;
    /**
     * Selects which listing the device returns. setSelectable switches it, and it is part of every
     * cache key.
     */
    private int queryType = ApiUrls.QUERY_TYPE_DEFAULT;
    private Runnable refreshRunnable;
    /**
     * Keyed by "queryType|offset|pageSize". PageCallback writes the entries and onFileClick prunes
     * them.
     */
    Map<String, FileBrowserResult> pageCache = new HashMap<>();
    /**
     * Keyed by the query type followed directly by the directory name. DirCallback writes the
     * entries and onFileClick prunes them.
     */
    Map<String, FileBrowserResult> dirCache = new HashMap<>();

    /**
     * Set when a clicked file was pruned from pageCache; onResume consumes it.
     */
    private boolean needsRefresh = false;

    /**
     * True when the last page received was full, which tells the activity that more entries may
     * follow.
     */
    private boolean hasMore = false;

    public AlbumPresenterImpl(DeviceAlbumActivity activity) {
        this.activity = activity;
        // Two-stage refresh: run clears nodeMap at once and defers the loads by 50 ms. onDestroy
        // removes pending posts of this runnable.
        refreshRunnable = new Runnable() {

            private void refresh() {
                // nodeMap was just cleared in run, so this holds unless something filled it during
                // the wait. refreshList then reads the aspect ratio alongside the page load.
                if (nodeMap.isEmpty()) {
                    refreshList();
                }
                loadPage();
                loadDirectory();
            }

            @Override
            public void run() {
                nodeMap.clear();
                activity.handler.postDelayed(() -> refresh(), 50L);
            }
        };
    }

    /**
     * Error path of loadDirectory: hides the timeline panel when the fragment exists.
     */
    private void onLoadFailed(Throwable throwable) throws Exception {
        TimeLineAlbumFragment timeline = this.activity.getTimelineFragment();
        if (null != timeline) {
            timeline.setPanelVisible(false);
        }
    }

    private Observable<FileBrowserResult> pageObservable(int queryType, int offset, int pageSize) {
        // Example: offset 300 with the fixed page size gives the key "<queryType>|300|300".
        String cacheKey = queryType + "|" + offset + "|" + pageSize;
        // A cached result is replayed synchronously. A null stored result counts as absent and
        // triggers a new request.
        if (pageCache.get(cacheKey) != null) {
            return Observable.just(pageCache.get(cacheKey));
        } else {
            // Observable.create defers the device request until subscription. requestPage reads
            // the offset field rather than this parameter, which matches because loadPage passes
            // the field.
            return Observable.create(emitter -> requestPage(cacheKey, pageSize, emitter));
        }
    }

    private Observable<FileBrowserResult> dirObservable(int queryType, String dir) {
        String cacheKey = queryType + dir;
        if (dirCache.get(cacheKey) != null) {
            return Observable.just(dirCache.get(cacheKey));
        } else {
            return Observable.create(emitter -> requestDirPage(cacheKey, queryType, dir, emitter));
        }
    }

    /**
     * Only the first file's width and height set the aspect ratio passed to the activity. An empty
     * or missing list changes nothing.
     */
    private void showResolution(FileBrowserResult result) throws Exception {
        if (result.getFileList() != null && !result.getFileList().isEmpty()) {
            FileNode node = result.getFileList().get(0);
            activity.onScaleChanged(CalveRelUtils.calcAspectRatio(node.mWidth, node.mHeight));
        }
    }

    private void onPageLoaded(FileBrowserResult result) throws Exception {
        activity.showContent(false);
        if (result != null) {
            // Fewer than pageSize entries ends paging, e.g. amount 120 stops. Exactly pageSize
            // moves offset from 0 to 300 and loads again after 200 ms. A larger amount takes
            // neither branch, so hasMore is unchanged and no next page is scheduled.
            if (result.getAmount() < pageSize) {
                // last page
                hasMore = false;
                // The empty view appears only when the timeline tab is shown and no cached page
                // holds any file.
                if (activity.isTimelineTab() && countCachedFiles() <= 0) {
                    activity.showEmptyView();
                }
            } else if (result.getAmount() == pageSize) {
                // 加载下一页
                hasMore = true;
                offset += pageSize;
                activity.handler.postDelayed(this::loadPage, 200L);
            }
            // Nodes are published for every non-null result, including the last page.
            publishNodes(toHisiNodes(result.getFileList()));
        } else {
            activity.showEmptyView();
        }
    }

    private void onPageError(Throwable throwable) throws Exception {
        // Reverse of the showContent(false) call made on success.
        activity.showContent(true);
    }

    void loadPage() {
        // The subscription is handed to the activity's disposable list; cached pages replay at
        // once and can chain the next loadPage from cache.
        activity.addDisposable(pageObservable(queryType, offset, pageSize).subscribe(this::onPageLoaded, this::onPageError));
    }

    private void requestPage(String cacheKey, int pageSize, ObservableEmitter<FileBrowserResult> emitter) throws Exception {
        FileListRequest request = new FileListRequest(activity, new PageCallback(this, cacheKey, emitter));
        // Requests all formats of the "All" directory for the current queryType and offset.
        request.requestList(queryType, "All", FileNode.Format.all, pageSize, offset);
    }

    private void requestDirPage(String cacheKey, int queryType, String dir, ObservableEmitter<FileBrowserResult> emitter) throws Exception {
        FileListRequest request = new FileListRequest(activity, new DirCallback(this, cacheKey, emitter));
        // Asks for a single entry at offset 0, since callers only test whether the listing is
        // empty or read its first file.
        request.requestList(queryType, dir, FileNode.Format.all, 1, 0);
    }

    private void loadDirectory() {
        // Uses the alternate query type whatever queryType is; the result drives the timeline
        // panel's visibility.
        activity.addDisposable(dirObservable(ApiUrls.QUERY_TYPE_ALTERNATE, "All").subscribe(this::updateLoadingState, this::onLoadFailed));
    }

    void refreshList() {
        // Errors are swallowed by ignoreDirError, so a failed aspect-ratio query has no visible
        // effect.
        activity.addDisposable(dirObservable(queryType, "All").subscribe(this::showResolution, AlbumPresenterImpl::ignoreDirError));
    }

    private static void ignoreDirError(Throwable throwable) throws Exception {
    }

    void publishNodes(List<HisiFileNode> list) {
        for (int i = 0; i < list.size(); i++) {
            HisiFileNode node = list.get(i);
            // Keeps only non-null nodes whose lowercased name contains ".mp4", whose duration is
            // nonzero, and whose name lacks the fixed literal text. Each kept node's time is then
            // overwritten with its map key.
            if (null != node && node.getName().toLowerCase().contains(".mp4") && node.getDuration() != 0 && !node.getName().contains("20210101")) {
                String key = HisiCommands.getNodeTimeKey(node);
                node.setTime(HisiCommands.getNodeTimeKey(node));
                nodeMap.put(key, node);
            }
        }
        // The entire accumulated map goes to the activity, not just this page's nodes.
        activity.updateFileMap(nodeMap, hasMore);
    }

    /**
     * Removes every node whose name equals name from every cached result, changing the cached
     * lists in place. With removeIfEmpty, an entry that lost a node and is now empty is dropped
     * from the map. Returns whether any node was removed.
     */
    private boolean removeFileFromCache(Map<String, FileBrowserResult> map, String name, boolean removeIfEmpty) {
        boolean changed = false;
        Iterator<Map.Entry<String, FileBrowserResult>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileBrowserResult> entry = iterator.next();
            boolean removed = false;
            if (entry.getValue() != null && entry.getValue().getFileList() != null) {
                Iterator<FileNode> nodeIterator = entry.getValue().getFileList().iterator();
                while (nodeIterator.hasNext()) {
                    FileNode file = nodeIterator.next();
                    if (file.mName.equals(name)) {
                        changed = true;
                        removed = true;
                        nodeIterator.remove();
                    }
                }
            }
            // An entry with no matching node is kept even if its list is already empty.
            if (removeIfEmpty && removed) {
                if (entry.getValue().getFileList().size() <= 0) {
                    iterator.remove();
                }
            }
        }
        return changed;
    }

    /**
     * Sums file counts across all cached pages, so an empty album can be told apart from a short
     * final page.
     */
    private int countCachedFiles() {
        int count = 0;
        for (FileBrowserResult result : pageCache.values()) {
            if (result != null && result.getFileList() != null) {
                count += result.getFileList().size();
            }
        }
        return count;
    }

    private void updateLoadingState(FileBrowserResult result) throws Exception {
        TimeLineAlbumFragment timeline = this.activity.getTimelineFragment();
        if (null != timeline) {
            timeline.hideCircleProgress();
            // The panel shows only when the alternate listing returned at least one file.
            timeline.setPanelVisible(result != null && result.getFileList() != null && result.getFileList().size() > 0);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // A file pruned from pageCache since the last resume triggers toggleRs(true) once, then
        // the flag resets.
        if (needsRefresh) {
            this.activity.getTimelineFragment().toggleRs(true);
            needsRefresh = false;
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        activity.handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    @Override
    public String getFileName(HisiFileNode node) {
        return "http://" + ApiUrls.getDeviceHost(activity) + node.getPath() + "/" + node.getName();
    }

    @Override
    public String getFileTime(HisiFileNode node) {
        return "http://" + ApiUrls.getDeviceHost(activity) + node.getPath() + "/" + node.getName();
    }

    @Override
    public String getFileSize(HisiFileNode node) {
        return "";
    }

    @Override
    public void onRefresh() {
        activity.handler.postDelayed(refreshRunnable, 200L);
    }

    @Override
    public void setSelectable(boolean canSelect) {
        // Switching mode restarts paging at offset 0 and reloads after 200 ms. Caches are not
        // cleared, so pages already fetched for that query type are replayed.
        queryType = canSelect ? ApiUrls.QUERY_TYPE_ALTERNATE : ApiUrls.QUERY_TYPE_DEFAULT;
        offset = 0;
        activity.handler.postDelayed(refreshRunnable, 200);
    }

    @Override
    public void onFileClick(MediaFileItem item) {
        // Emptied directory entries are dropped, so the next dirObservable for that key queries
        // the device again. Page entries are kept even when emptied.
        removeFileFromCache(dirCache, item.getFileName(), true);
        if (removeFileFromCache(pageCache, item.getFileName(), false)) {
            needsRefresh = true;
        }
    }

    private List<HisiFileNode> toHisiNodes(List<FileNode> fileNodes) {
        List<HisiFileNode> nodes = new ArrayList<>();
        for (FileNode fileNode : fileNodes) {
            HisiFileNode node = new HisiFileNode();
            String type = fileNode.mType;
            // Example: "/dir/ABCDEFGHIJKLMNO-1.mp4" gives path "/dir", name
            // "ABCDEFGHIJKLMNO-1.mp4", and time "ABCDEFGHIJKLMNO", the 15 characters before the
            // last dash.
            int lastSlash = fileNode.mName.lastIndexOf("/");
            int lastDash = fileNode.mName.lastIndexOf("-");
            node.setName(fileNode.mName.substring(lastSlash + 1));
            // Requires a slash in the name and at least 15 characters before the last dash;
            // otherwise substring throws StringIndexOutOfBoundsException.
            node.setPath(fileNode.mName.substring(0, lastSlash));
            node.setSize(String.valueOf(fileNode.mSize));
            node.setType(mapFileType(type));
            node.setTime(fileNode.mName.substring(lastDash - 15, lastDash));
            node.setDuration(fileNode.mDduration);
            node.setWidth(fileNode.mWidth);
            node.setHeight(fileNode.mHeight);
            node.setVideoencode(CalveRelUtils.getCodecName(fileNode.mVideoencode));
            node.setFps(fileNode.mFps);
            node.setTimeLapseScale(fileNode.mLapsecale);
            node.setRear(fileNode.mHasRear);

            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Maps directory types to codes: Monitor 2, Event 1, Normal 4, TimeLaspe 5. Any other type,
     * and an empty one, is returned unchanged.
     */
    private String mapFileType(String type) {
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "Monitor":
                    type = "2";
                    break;
                case "Event":
                    type = "1";
                    break;
                case "Normal":
                    type = "4";
                    break;
                case "TimeLaspe":
                    type = "5";
                    break;
                default:
                    break;
            }
        }

        return type;
    }
}
