// Stands in for com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter (JitPack only).
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * A RecyclerView adapter over groups, each with an optional header, its children and an
 * optional footer. Subclasses give the counts, layouts and binding per group; positions
 * convert between the flat adapter position and (group, child).
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_HEADER = 0x7f0f0001;
    public static final int TYPE_FOOTER = 0x7f0f0002;
    public static final int TYPE_CHILD = 0x7f0f0003;
    public static final int TYPE_EMPTY = 0x7f0f0004;

    /** Kinds a flat position can be, as judgeType answers. */
    public static final int KIND_HEADER = 1;
    public static final int KIND_FOOTER = 2;
    public static final int KIND_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener headerClickListener;
    private OnFooterClickListener footerClickListener;
    private OnChildClickListener childClickListener;
    private boolean showEmptyView;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    /** View type of a child; subclasses may answer their own types, which getChildLayout then receives. */
    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    /** With true, an adapter without groups shows one empty view (getEmptyView). */
    public void showEmptyView(boolean show) {
        if (show != showEmptyView) {
            showEmptyView = show;
            notifyDataSetChanged();
        }
    }

    public boolean isShowEmptyView() {
        return showEmptyView;
    }

    /** The view shown when empty; by default a blank view filling the list. */
    public View getEmptyView(ViewGroup parent) {
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private boolean isEmptyShown() {
        return showEmptyView && countGroupItems(0, getGroupCount()) == 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(getEmptyView(parent));
        }
        int layout;
        if (viewType == TYPE_HEADER || isHeaderType(viewType)) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER || isFooterType(viewType)) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    private boolean isHeaderType(int viewType) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (hasHeader(g) && getHeaderViewType(g) == viewType) {
                return true;
            }
        }
        return false;
    }

    private boolean isFooterType(int viewType) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (hasFooter(g) && getFooterViewType(g) == viewType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        if (isEmptyShown()) {
            return;
        }
        int kind = judgeType(position);
        final int groupPosition = getGroupPositionForPosition(position);
        if (kind == KIND_HEADER) {
            holder.itemView.setOnClickListener(v -> {
                if (headerClickListener != null) {
                    int g = getGroupPositionForPosition(holder.getAdapterPosition());
                    if (g >= 0) {
                        headerClickListener.onHeaderClick(this, holder, g);
                    }
                }
            });
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (kind == KIND_FOOTER) {
            holder.itemView.setOnClickListener(v -> {
                if (footerClickListener != null) {
                    int g = getGroupPositionForPosition(holder.getAdapterPosition());
                    if (g >= 0) {
                        footerClickListener.onFooterClick(this, holder, g);
                    }
                }
            });
            onBindFooterViewHolder(holder, groupPosition);
        } else if (kind == KIND_CHILD) {
            int childPosition = getChildPositionForPosition(groupPosition, position);
            holder.itemView.setOnClickListener(v -> {
                if (childClickListener != null) {
                    int pos = holder.getAdapterPosition();
                    int g = getGroupPositionForPosition(pos);
                    int c = g < 0 ? -1 : getChildPositionForPosition(g, pos);
                    if (c >= 0) {
                        childClickListener.onChildClick(this, holder, g, c);
                    }
                }
            });
            onBindChildViewHolder(holder, groupPosition, childPosition);
        }
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return countGroupItems(0, getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return TYPE_EMPTY;
        }
        int kind = judgeType(position);
        int groupPosition = getGroupPositionForPosition(position);
        if (kind == KIND_HEADER) {
            return getHeaderViewType(groupPosition);
        } else if (kind == KIND_FOOTER) {
            return getFooterViewType(groupPosition);
        } else if (kind == KIND_CHILD) {
            return getChildViewType(groupPosition, getChildPositionForPosition(groupPosition, position));
        }
        return super.getItemViewType(position);
    }

    /** Rows of one group: header, children and footer. */
    public int countGroupItem(int groupPosition) {
        int count = 0;
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            if (hasHeader(groupPosition)) {
                count++;
            }
            count += getChildrenCount(groupPosition);
            if (hasFooter(groupPosition)) {
                count++;
            }
        }
        return count;
    }

    /** Rows of count groups starting at groupPosition. */
    public int countGroupItems(int groupPosition, int count) {
        int total = 0;
        for (int g = groupPosition; g < groupPosition + count && g < getGroupCount(); g++) {
            total += countGroupItem(g);
        }
        return total;
    }

    /** KIND_HEADER, KIND_FOOTER or KIND_CHILD for a flat position; -1 when out of range. */
    public int judgeType(int position) {
        int itemCount = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            if (hasHeader(g)) {
                itemCount++;
                if (position < itemCount) {
                    return KIND_HEADER;
                }
            }
            itemCount += getChildrenCount(g);
            if (position < itemCount) {
                return KIND_CHILD;
            }
            if (hasFooter(g)) {
                itemCount++;
                if (position < itemCount) {
                    return KIND_FOOTER;
                }
            }
        }
        return -1;
    }

    /** The group a flat position falls in, or -1. */
    public int getGroupPositionForPosition(int position) {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += countGroupItem(g);
            if (position < count) {
                return g;
            }
        }
        return -1;
    }

    /** The child index of a flat position inside its group, or -1 for a header, footer or another group. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return -1;
        }
        int child = position - countGroupItems(0, groupPosition) - (hasHeader(groupPosition) ? 1 : 0);
        return child >= 0 && child < getChildrenCount(groupPosition) ? child : -1;
    }

    /** Flat position of a group's header, or -1 when it has none. */
    public int getPositionForGroupHeader(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount() || !hasHeader(groupPosition)) {
            return -1;
        }
        return countGroupItems(0, groupPosition);
    }

    /** Flat position of a group's footer, or -1 when it has none. */
    public int getPositionForGroupFooter(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount() || !hasFooter(groupPosition)) {
            return -1;
        }
        return countGroupItems(0, groupPosition + 1) - 1;
    }

    /** Flat position of a child, or -1 when out of range. */
    public int getPositionForChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()
                || childPosition < 0 || childPosition >= getChildrenCount(groupPosition)) {
            return -1;
        }
        return countGroupItems(0, groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyGroupChanged(int groupPosition) {
        int start = countGroupItems(0, groupPosition);
        int count = countGroupItem(groupPosition);
        if (count > 0) {
            notifyItemRangeChanged(start, count);
        }
    }

    /** Call after count groups were added at groupPosition. */
    public void notifyGroupRangeInserted(int groupPosition, int count) {
        int start = countGroupItems(0, groupPosition);
        int items = countGroupItems(groupPosition, count);
        if (items > 0) {
            notifyItemRangeInserted(start, items);
        } else {
            notifyDataSetChanged();
        }
    }

    /** Call after one group was added at groupPosition. */
    public void notifyGroupInserted(int groupPosition) {
        notifyGroupRangeInserted(groupPosition, 1);
    }

    /**
     * Call after count groups were removed at groupPosition. Their rows can no longer be counted,
     * so the whole list is redrawn.
     */
    public void notifyGroupRangeRemoved(int groupPosition, int count) {
        // The library's adapter keeps a record of each group's row counts. It uses that record to
        // send a range removal for exactly those rows. This stub keeps no such record, so it sends
        // a full data-set change and no removal animation runs.
        notifyDataSetChanged();
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        int position = getPositionForChild(groupPosition, childPosition);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void notifyChildRangeChanged(int groupPosition, int childPosition, int count) {
        int position = getPositionForChild(groupPosition, childPosition);
        if (position >= 0) {
            int available = getChildrenCount(groupPosition) - childPosition;
            notifyItemRangeChanged(position, Math.min(count, available));
        }
    }

    /** Call after count children were added at childPosition of the group. */
    public void notifyChildRangeInserted(int groupPosition, int childPosition, int count) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return;
        }
        int position = countGroupItems(0, groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
        notifyItemRangeInserted(position, count);
    }

    /** Call after count children were removed at childPosition of the group. */
    public void notifyChildRangeRemoved(int groupPosition, int childPosition, int count) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return;
        }
        int position = countGroupItems(0, groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
        notifyItemRangeRemoved(position, count);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        footerClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
