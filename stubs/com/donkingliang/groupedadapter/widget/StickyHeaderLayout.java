// Stands in for com.donkingliang.groupedadapter.widget.StickyHeaderLayout (GroupedRecyclerViewAdapter, JitPack only).
package com.donkingliang.groupedadapter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Wraps the RecyclerView of a GroupedRecyclerViewAdapter and keeps the header of the group at
 * the top of the list pinned above it; the next group's header pushes it up as it arrives.
 */
public class StickyHeaderLayout extends FrameLayout {

    private RecyclerView recyclerView;
    private FrameLayout stickyLayout;
    private final SparseArray<BaseViewHolder> stickyHolders = new SparseArray<>();
    private BaseViewHolder currentHolder;
    private boolean sticky = true;

    public StickyHeaderLayout(@NonNull Context context) {
        super(context);
    }

    public StickyHeaderLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (recyclerView == null && child instanceof RecyclerView) {
            recyclerView = (RecyclerView) child;
            super.addView(child, index, params);
            stickyLayout = new FrameLayout(getContext());
            super.addView(stickyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The library's layout also registers an adapter data observer that refreshes the
            // pinned header when the data changes. This stub refreshes only on scroll, so after a
            // data change the caller has to call updateStickyView itself.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    updateStickyView();
                }
            });
            return;
        }
        super.addView(child, index, params);
    }

    public void setSticky(boolean sticky) {
        if (this.sticky != sticky) {
            this.sticky = sticky;
            updateStickyView();
        }
    }

    public boolean isSticky() {
        return sticky;
    }

    /** Redraws the pinned header for the current scroll position, e.g. after the data changed. */
    public void updateStickyView() {
        if (recyclerView == null || stickyLayout == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!sticky || !(adapter instanceof GroupedRecyclerViewAdapter) || recyclerView.getChildCount() == 0) {
            clearSticky();
            return;
        }
        GroupedRecyclerViewAdapter grouped = (GroupedRecyclerViewAdapter) adapter;
        int firstPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        int group = grouped.getGroupPositionForPosition(firstPosition);
        if (group < 0 || !grouped.hasHeader(group)) {
            clearSticky();
            return;
        }
        int viewType = grouped.getHeaderViewType(group);
        BaseViewHolder holder = stickyHolders.get(viewType);
        if (holder == null) {
            holder = grouped.onCreateViewHolder(stickyLayout, viewType);
            stickyHolders.put(viewType, holder);
        }
        if (currentHolder != holder) {
            stickyLayout.removeAllViews();
            stickyLayout.addView(holder.itemView);
            currentHolder = holder;
        }
        grouped.onBindHeaderViewHolder(holder, group);
        stickyLayout.setVisibility(VISIBLE);

        // The next group's header pushes the pinned one up once it reaches it.
        int offset = 0;
        int nextHeader = grouped.getPositionForGroupHeader(group + 1);
        if (nextHeader >= 0) {
            RecyclerView.ViewHolder next = recyclerView.findViewHolderForAdapterPosition(nextHeader);
            int stickyHeight = stickyLayout.getHeight();
            if (next != null && stickyHeight > 0 && next.itemView.getTop() < stickyHeight) {
                offset = next.itemView.getTop() - stickyHeight;
            }
        }
        stickyLayout.setTranslationY(offset);
    }

    private void clearSticky() {
        if (stickyLayout != null) {
            stickyLayout.removeAllViews();
            stickyLayout.setVisibility(GONE);
        }
        currentHolder = null;
    }
}
