/*
 * Lists the files in a device folder by inclusive index range, and can keep only files whose
 * timestamp falls inside a time window. Each request method turns a start index and a count into
 * an end index for fileListCommand. parseResult then builds a HisiFileBrowserResult from the JSON
 * array. requestByTime stores the window in fields that stay set, so replies to later requests on
 * the same instance are filtered too.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiFileBrowserResult;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取文件列表
 */
public class FileListTask extends HisiCardvRequest<HisiFileBrowserResult> {

    /**
     * Page length used by requestPage and requestByTime, and the threshold for marking a listing
     * complete.
     */
    public static final int PAGE_SIZE = 100;

    private Date startTime;
    private Date endTime;

    public FileListTask(Context context, ResultCallback<HisiFileBrowserResult> listener) {
        super(context, listener);
    }

    public void reset() {
    }

    public void requestFirst(String folder) {
        requestRange(folder, 1, 1);
    }

    public void requestPage(String folder, int startIdx) {
        // The end index is inclusive: startIdx 1 asks for 1..100, and startIdx 101 asks for
        // 101..200.
        execute(HisiCommands.fileListCommand(context, folder, startIdx, startIdx + PAGE_SIZE - 1));
    }

    public void requestRange(String folder, int startIdx, int amount) {
        // For example, an amount of 20 from index 41 asks for 41..60, and requestFirst asks for
        // 1..1.
        execute(HisiCommands.fileListCommand(context, folder, startIdx, startIdx + amount - 1));
    }

    public void requestByTime(String folder, int startIdx, Date st, Date et) {
        startTime = st;
        endTime = et;
        execute(HisiCommands.fileListCommand(context, folder, startIdx, startIdx + PAGE_SIZE - 1));
    }

    @Override
    public HisiFileBrowserResult parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        List<HisiFileNode> nodes = new ArrayList<>(JSON.parseArray(result, HisiFileNode.class));
        // Filtering runs only when both bounds are set; otherwise the whole parsed page is
        // returned.
        boolean isFilter = endTime != null && startTime != null;
        List<HisiFileNode> subNodes = new ArrayList<>();
        if (isFilter) {
            for (int i = 0; i < nodes.size(); i++) {
                HisiFileNode node = nodes.get(i);
                Date d = DateUtils.parseDate(HisiCommands.getFileNodeTimeString(node), "yyyyMMdd-HHmmss");
                // The window is half-open: a file stamped exactly at startTime is kept, and one
                // stamped exactly at endTime is dropped.
                if (d.getTime() >= startTime.getTime() && d.getTime() < endTime.getTime()) {
                    subNodes.add(node);
                }
            }
        }

        HisiFileBrowserResult browserResult = new HisiFileBrowserResult();
        browserResult.setCompleted(false);
        browserResult.setFileNodeList(isFilter ? subNodes : nodes);

        // Amount and completion use the unfiltered count. A full page of 100 nodes with 3 matches
        // yields 3 nodes, amount 100 and completed false, so paging continues.
        int subSize = nodes.size();
        browserResult.setAmount(nodes.size());
        browserResult.setCompleted(subSize < PAGE_SIZE);

        return browserResult;
    }
}
