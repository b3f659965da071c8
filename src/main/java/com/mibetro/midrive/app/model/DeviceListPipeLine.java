package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Queue of one device source's items (raw JSON, ordered by bind time) filled page by page. The
 * device list takes items one at a time with next(); when the queue runs dry and the last page
 * was full, the next page is requested starting after getLastBindTime().
 */
public class DeviceListPipeLine {

    private final int pageSize;
    private final LinkedList<JSONObject> items = new LinkedList<>();
    private Long lastBindTime;
    private boolean hasMorePages;

    public DeviceListPipeLine(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Replaces everything with a first page.
     */
    public void setData(List<JSONObject> page) {
        items.clear();
        lastBindTime = null;
        hasMorePages = false;
        appendData(page);
    }

    /**
     * Adds the next page. A page shorter than the page size is the last one.
     */
    public void appendData(List<JSONObject> page) {
        if (page == null || page.isEmpty()) {
            hasMorePages = false;
            return;
        }
        items.addAll(page);
        Long bindTime = page.get(page.size() - 1).getLong("bindTime");
        if (bindTime != null) {
            lastBindTime = bindTime;
        }
        hasMorePages = page.size() >= pageSize;
    }

    /**
     * Takes the head item, or null when nothing is buffered.
     */
    public JSONObject next() {
        return items.poll();
    }

    /**
     * Nothing buffered and the server has no more pages.
     */
    public boolean complete() {
        return items.isEmpty() && !hasMorePages;
    }

    /**
     * Everything buffered has been taken but the server may have more.
     */
    public boolean needLoadNextPage() {
        return items.isEmpty() && hasMorePages;
    }

    /**
     * Bind time of the last item received: the cursor for the next page.
     */
    public Long getLastBindTime() {
        return lastBindTime;
    }
}
