/*
 * RecyclerView adapter for a list of strings that shows a single placeholder row instead when the
 * list is null or empty and the empty view is enabled. getItemCount and getItemViewType both
 * derive from items and emptyViewEnabled, so each setter that changes either one calls
 * notifyDataSetChanged. Rows are inflated with the context passed to the constructor.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceListViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    private List<String> items;
    private boolean emptyViewEnabled = false;
    private Context context;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public static class DeviceListViewHolder extends RecyclerView.ViewHolder {

        public DeviceListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * True only for row 0 while the list is null or empty and the placeholder is enabled. For
     * example, an empty list with the flag on gives a count of 1, and row 0 becomes TYPE_EMPTY;
     * any non-empty list makes every row TYPE_ITEM.
     */
    private boolean shouldShowEmptyView(int position) {
        int c = items != null ? items.size() : 0;
        return position == 0 && emptyViewEnabled && c == 0;
    }

    @NonNull
    @Override
    public DeviceListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // viewType is the value getItemViewType returned for the position being created.
        if (viewType == TYPE_EMPTY) {
            v = createEmptyView(parent);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        DeviceListViewHolder holder = new DeviceListViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceListViewHolder holder, int position) {
        shouldShowEmptyView(position);
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A non-empty list gives its size. A null or empty list gives 1 when the placeholder is
        // enabled and 0 otherwise.
        int c = items != null ? items.size() : 0;
        if (c > 0) {
            return c;
        }
        if (emptyViewEnabled) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (shouldShowEmptyView(position)) {
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    public void setEmptyViewEnabled(boolean enabled) {
        // Refreshes only when the flag actually changes, since for an empty list the flag alone
        // decides between one row and none.
        if (enabled != emptyViewEnabled) {
            emptyViewEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    private View createEmptyView(ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.empty_view_add_device, container, false);
        return v;
    }

    public boolean isEmptyViewEnabled() {
        return emptyViewEnabled;
    }
}
