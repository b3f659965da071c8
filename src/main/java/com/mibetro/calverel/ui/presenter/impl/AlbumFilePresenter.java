/*
 * Loads a camera's video list in pages of 300 and feeds a filtered, time-keyed map to
 * DeviceAlbumActivity. A refresh, started by onRefresh or setSelectable, clears the map. It may
 * fetch a summary for the video aspect ratio, then requests pages one after another: each full
 * page advances pageOffset and schedules the next, and a short page ends the chain.
 * PageResultCallback and SummaryResultCallback store each reply in pageCache or summaryCache, so a
 * repeated key skips the device. onFileClick purges a file from both caches and flags the timeline
 * for an update on the next onResume.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.util.ArrayMap;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.FileListTask;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.fragment.TimeLineAlbumFragment;
import com.mibetro.calverel.ui.presenter.FileListPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumFilePresenter implements FileListPresenter {

    private static final int PAGE_SIZE = 300;

    private DeviceAlbumActivity activity;
    private int pageOffset = 0;
    /**
     * Accumulates nodes from every page since the last refresh, keyed by HisiCommands.timeKeyOf; a
     * later node with the same key replaces the earlier one.
     */
    private final ArrayMap<String, HisiFileNode> fileNodes = new ArrayMap<>();
    private String sortType = "10";
    /**
     * Keyed by "sortType|offset|size", e.g. "10|300|300" for the second page of sort type "10".
     * PageResultCallback writes it, which is why it is package-visible.
     */
    Map<String, HisiFileBrowserResult> pageCache = new HashMap<>();
    /**
     * Keyed by summary type ("4" or "11" in this class); SummaryResultCallback writes it.
     */
    Map<String, HisiFileBrowserResult> summaryCache = new HashMap<>();
    /**
     * Set when onFileClick removed a file from a cached page; onResume consumes it once.
     */
    private boolean pendingUpdate = false;
    private boolean hasMorePages = false;

    private Runnable refreshTask = new Runnable() {
        private void refresh() {
            // The summary is fetched only when fileNodes is empty. run leaves it in that state
            // unless a page lands during the 50 ms delay.
            if (fileNodes.isEmpty()) {
                loadInitialSummary();
            }
            loadNextPage();
            refreshCount();
        }

        @Override
        public void run() {
            fileNodes.clear();
            activity.handler.postDelayed(this::refresh, 50L);
        }
    };

    public AlbumFilePresenter(DeviceAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {
        if (pendingUpdate) {
            activity.getTimelineFragment().toggleRs(true);
            pendingUpdate = false;
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        activity.handler.removeCallbacks(refreshTask);
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Picks sort type "11" when true and "10" otherwise. The offset goes back to 0 so the
        // listing restarts at the first entry, and the refresh runs 200 ms later.
        sortType = selectable ? "11" : "10";
        pageOffset = 0;
        activity.handler.postDelayed(refreshTask, 200L);
    }


    @Override
    public void onFileClick(MediaFileItem item) {
        // A summary entry left empty by the removal is dropped, so the next summary request goes
        // back to the device. Page entries stay even when emptied, and only a change in a page
        // sets pendingUpdate.
        removeFile(summaryCache, item.getFilePath(), item.getFileName(), true);
        if (removeFile(pageCache, item.getFilePath(), item.getFileName(), false)) {
            pendingUpdate = true;
        }
    }

    @androidx.annotation.NonNull
    @Override
    public String getFileTime(HisiFileNode fileNode) {
        return HisiCommands.fileTimeOf(activity.getPluginName(), fileNode, activity.getCalveRel());
    }

    @Override
    public String getFileName(HisiFileNode fileNode) {
        return HisiCommands.fileNameOf(fileNode);
    }

    @Override
    public String getFileSize(HisiFileNode fileNode) {
        return HisiCommands.fileSizeOf(fileNode);
    }

    @Override
    public void onRefresh() {
        activity.handler.postDelayed(refreshTask, 200L);
    }

    /**
     * Takes the aspect ratio from the first node of the summary; a null or empty list leaves the
     * scale unchanged.
     */
    private void applyVideoSize(HisiFileBrowserResult result) throws Exception {
        if (result.getFileNodeList() == null || result.getFileNodeList().isEmpty()) {
            return;
        }
        HisiFileNode node = result.getFileNodeList().get(0);
        activity.onScaleChanged(CalveRelUtils.calcAspectRatio(node.getWidth(), node.getHeight()));
    }

    void loadInitialSummary() {
        // Summary type "4" is used only for the aspect ratio, and ignoreError discards its errors.
        activity.addDisposable(getSummaryObservable("4")
                .subscribe(this::applyVideoSize, AlbumFilePresenter::ignoreError));
    }

    private static void ignoreError(Throwable e) throws Exception {
    }

    private void onLoadFailed(Throwable e) throws Exception {
        activity.showContent(true);
    }

    private void onPageLoaded(HisiFileBrowserResult result) throws Exception {
        activity.showContent(false);
        if (result != null) {
            // Example with 650 files: offsets 0 and 300 each return 300 entries and chain on, and
            // offset 600 returns 50, which ends the chain with hasMorePages false. The timeline
            // tab shows the empty view only when no cached page, of any key, holds a node.
            if (result.getAmount() < PAGE_SIZE) {
                hasMorePages = false;
                if (activity.isTimelineTab() && countCachedFiles() <= 0) {
                    activity.showEmptyView();
                }
            } else if (result.getAmount() == PAGE_SIZE) {
                // A full page was returned, so request the next one
                hasMorePages = true;
                pageOffset += PAGE_SIZE;
                activity.handler.postDelayed(AlbumFilePresenter.this::loadNextPage, 200);
            }

            // Nodes are merged whether the page is full or short, so the final partial page is
            // shown too.
            cacheNodes(result.getFileNodeList());
        } else {
            activity.showEmptyView();
        }
    }

    private void loadNextPage() {
        // Requests the page at pageOffset, served from pageCache when that key is cached; only
        // setSelectable resets pageOffset to 0.
        activity.addDisposable(getPageObservable(sortType, pageOffset, PAGE_SIZE)
                .subscribe(this::onPageLoaded, this::onLoadFailed));
    }

    private void requestPage(String cacheKey, String sortType, int offset, int size, ObservableEmitter<HisiFileBrowserResult> emitter) throws Exception {
        // The camera counts entries from 1 (FileListTask.requestFirst asks for 1); the offset
        // counts from 0, hence offset + 1.
        new FileListTask(activity, new PageResultCallback(this, cacheKey, emitter))
                .requestRange(sortType, offset + 1, size);
    }

    private void requestSummary(String summaryType, ObservableEmitter<HisiFileBrowserResult> emitter) throws Exception {
        new FileListTask(activity, new SummaryResultCallback(this, summaryType, emitter))
                .requestFirst(summaryType);
    }

    private Observable<HisiFileBrowserResult> getPageObservable(String sortType, int offset, int size) {
        String cacheKey = sortType + "|" + offset + "|" + size;
        // A cached null counts as missing, so a null reply is requested again.
        if (pageCache.get(cacheKey) != null) {
            return Observable.just(pageCache.get(cacheKey));
        }
        return Observable.create(emitter -> requestPage(cacheKey, sortType, offset, size, emitter));
    }

    private Observable<HisiFileBrowserResult> getSummaryObservable(String summaryType) {
        if (summaryCache.get(summaryType) != null) {
            return Observable.just(summaryCache.get(summaryType));
        }
        return Observable.create(emitter -> requestSummary(summaryType, emitter));
    }

    /**
     * Removes each node matching both path and name from every cached result and reports whether
     * any node was removed. With removeEmpty, an entry this call emptied is removed through the
     * map iterator, which avoids ConcurrentModificationException.
     */
    private boolean removeFile(Map<String, HisiFileBrowserResult> cache, String path, String name, boolean removeEmpty) {
        boolean changed = false;
        boolean hasChange;
        Iterator<Map.Entry<String, HisiFileBrowserResult>> iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            hasChange = false;
            Map.Entry<String, HisiFileBrowserResult> next = iter.next();
            if (next.getValue() != null && next.getValue().getFileNodeList() != null) {
                for (Iterator<HisiFileNode> iterator = next.getValue().getFileNodeList().iterator(); iterator.hasNext(); ) {
                    HisiFileNode node = iterator.next();
                    if (node.getPath().equals(path) && node.getName().equals(name)) {
                        iterator.remove();
                        hasChange = true;
                    }
                }
            }

            // hasChange can be true only when the list was non-null above.
            if (removeEmpty && hasChange && next.getValue().getFileNodeList().size() <= 0) {
                iter.remove();
            }

            changed |= hasChange;
        }

        return changed;
    }

    /**
     * Sums nodes across every cached page of every sort type, not only the current one.
     */
    private int countCachedFiles() {
        int count = 0;
        for (HisiFileBrowserResult browserResult : pageCache.values()) {
            if (browserResult != null && browserResult.getFileNodeList() != null) {
                count += browserResult.getFileNodeList().size();
            }
        }

        return count;
    }

    private void onSummaryLoaded(HisiFileBrowserResult result) throws Exception {
        TimeLineAlbumFragment fragment = activity.getTimelineFragment();
        if (fragment != null) {
            fragment.hideCircleProgress();
            // The panel shows only when the summary has at least one node; a null result or list
            // hides it.
            fragment.setPanelVisible(result != null && result.getFileNodeList() != null && result.getFileNodeList().size() > 0);
        }
    }

    private void onSummaryError(Throwable e) throws Exception {
        TimeLineAlbumFragment fragment = activity.getTimelineFragment();
        if (fragment != null) {
            fragment.setPanelVisible(false);
        }
    }

    public void refreshCount() {
        // Summary type "11" drives the panel's visibility. A cached result is reused until
        // onFileClick empties and drops it.
        activity.addDisposable(getSummaryObservable("11")
                .subscribe(this::onSummaryLoaded, this::onSummaryError));
    }

    void cacheNodes(List<HisiFileNode> nodesPage) {
        for (int i = 0; i < nodesPage.size(); i++) {
            HisiFileNode node = nodesPage.get(i);
            // Skip "s_" paths, non-.mp4 names, zero-duration files and names containing 20210101
            if (node == null || node.getPath().contains("s_")
                    || !node.getName().toLowerCase().contains(".mp4") || node.getDuration() == 0|| node.getName().contains("20210101")) {
                continue;
            }
            // The same time key serves as both map key and node time, so two files with equal keys
            // keep only the later one.
            String key = HisiCommands.timeKeyOf(node);
            node.setTime(HisiCommands.timeKeyOf(node));
            fileNodes.put(key, node);
        }

        // The whole accumulated map is pushed after every page, with hasMorePages telling the
        // activity whether another page is scheduled.
        activity.updateFileMap(fileNodes, hasMorePages);
    }
}
