// Stands in for com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager (JitPack only).
package com.donkingliang.groupedadapter.layoutmanger;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

/**
 * Grid for a grouped adapter: headers and footers span the full width, children one column
 * unless getChildSpanSize says otherwise.
 */
public class GroupedGridLayoutManager extends GridLayoutManager {

    private final GroupedRecyclerViewAdapter adapter;

    public GroupedGridLayoutManager(Context context, int spanCount, GroupedRecyclerViewAdapter adapter) {
        super(context, spanCount);
        this.adapter = adapter;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int kind = GroupedGridLayoutManager.this.adapter.judgeType(position);
                if (kind == GroupedRecyclerViewAdapter.KIND_CHILD) {
                    int group = GroupedGridLayoutManager.this.adapter.getGroupPositionForPosition(position);
                    int child = GroupedGridLayoutManager.this.adapter.getChildPositionForPosition(group, position);
                    return getChildSpanSize(group, child);
                }
                return getSpanCount();
            }
        });
    }

    /** Columns a child takes; 1 by default. */
    public int getChildSpanSize(int groupPosition, int childPosition) {
        return 1;
    }
}
