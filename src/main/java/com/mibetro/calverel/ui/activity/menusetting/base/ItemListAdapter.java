/*
 * Base list adapter for setting rows: subclasses supply a row layout and bindItem, while the base
 * inflates rows, counts items and hides the divider on the last row. Each row's ItemViewHolder
 * caches child views by id and offers chained setters, so bindItem can fill one row in a single
 * expression.
 */
package com.mibetro.calverel.ui.activity.menusetting.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {
    /**
     * Kept as the list passed in, not copied, so changes made through getItems or by the caller
     * show after the next notify.
     */
    protected List<T> items;
    /**
     * Null until the first onCreateViewHolder, which takes it from the parent.
     */
    public Context context;

    public ItemListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Subclass binding runs first; then the divider, if the layout has one with id divide, is
        // hidden when this is the last position, e.g. position 4 of 5 items.
        bindItem(holder, items.get(position), position);
        View divideView = holder.getView(R.id.divide);
        if (divideView != null && getItemCount() - 1 == position) {
            // 最后一项隐藏分割线
            divideView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new ItemViewHolder(view);
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(ItemViewHolder holder, T item, int position);

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return items == null ? 0 : items.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> views;

        public ItemViewHolder(View itemView) {
            super(itemView);
            views = new HashMap<>();
        }

        /**
         * Looks up the id once and caches the result; a missing view caches null and is looked up
         * again on the next call. The cast is unchecked, so the caller's assigned type must match
         * the real view or a ClassCastException is thrown at the caller.
         */
        public <T extends View> T getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        /**
         * Each setter returns this holder for chaining and throws a NullPointerException when the
         * id is not in the row layout.
         */
        public ItemViewHolder setBackground(int viewId, Drawable drawable) {
            View view = getView(viewId);
            view.setBackground(drawable);
            return this;
        }

        /**
         * The id must belong to a SwitchButton; setOnTouchListener below has the same requirement.
         */
        public ItemViewHolder setSwitchChecked(int viewId, boolean checked) {
            SwitchButton switchButton = getView(viewId);
            switchButton.setChecked(checked);
            return this;
        }

        public ItemViewHolder setImageRes(int viewId, @DrawableRes int resId) {
            ImageView imageView = getView(viewId);
            imageView.setImageResource(resId);
            return this;
        }

        public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
            View view = getView(viewId);
            view.setOnClickListener(listener);
            return this;
        }

        public ItemViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
            SwitchButton view = getView(viewId);
            view.setOnTouchListener(listener);
            return this;
        }

        public ItemViewHolder setText(int viewId, String text) {
            TextView textView = getView(viewId);
            textView.setText(text);
            return this;
        }

        public ItemViewHolder setTextColor(int viewId, int color) {
            TextView textView = getView(viewId);
            textView.setTextColor(color);
            return this;
        }

        public ItemViewHolder setEnabledState(int viewId, boolean enabled) {
            View view = getView(viewId);
            view.setEnabled(enabled);
            return this;
        }

        public ItemViewHolder setVisibilityState(int viewId, int state) {
            View view = getView(viewId);
            view.setVisibility(state);
            return this;
        }

        public View getItemView(){
            return itemView;
        }
    }
}
