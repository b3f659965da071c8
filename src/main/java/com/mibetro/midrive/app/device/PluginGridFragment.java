/*
 * Shows the add-device screen as a two-column grid built from the host PluginSelecterActivity's
 * category items, where each item's type number chooses its layout, span and spacing. Types 0
 * (category headers) and 3 (the shared scanner view) fill a whole row, while types 1 (plugins) and
 * 2 (device categories) sit two per row as tappable tiles. Tapping a tile asks the plugin to add a
 * device or initializes the category, then sets the host's result to RESULT_FIRST_USER. The title
 * bar's extra action opens PluginSelectFragment, which shows the host's items as a plain list.
 */
package com.mibetro.midrive.app.device;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.view.BleScanner;
import com.mibetro.midrive.base.service.DeviceFeature;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class PluginGridFragment extends AppBaseActivity {
    /**
     * Columns per row; full-width items claim all of them.
     */
    private static int spanCount = 2;
    private RecyclerView recyclerView;
    private GridAdapter adapter;

    /**
     * Both lookups return null unless the host is a PluginSelecterActivity; getItemCount turns a
     * null list into zero rows, so the grid is then empty.
     */
    private BleScanner getScanner() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getBleScanner();
        }
        return null;
    }

    private List<PluginSelecterActivity.ListItem> getPluginItems() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getCategoryItems();
        }
        return null;
    }

    public PluginGridFragment() {
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, params);

        // The params passed to addView are plain ones, so the 10dp side margins are set only if
        // the container replaced them with margin params while adding the view.
        if (recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin = (int) DensityUtils.dpToPx(getResources(), 10);
            lp.rightMargin = (int) DensityUtils.dpToPx(getResources(), 10);
        }

        GridLayoutManager gridManager = new GridLayoutManager(getContext(), spanCount);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Category headers and the scanner span the full row
                if (adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) == 3) {
                    return spanCount;
                }
                return 1;
            }
        });

        // Every item gets 6dp left and right; the scanner adds 12dp above and below, tiles add
        // 12dp below, and headers get no vertical spacing.
        RecyclerView.ItemDecoration divider = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildLayoutPosition(view);
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == 3) {
                    outRect.left = (int) DensityUtils.dpToPx(getResources(), 6);
                    outRect.top = (int) DensityUtils.dpToPx(getResources(), 12);
                    outRect.right = (int) DensityUtils.dpToPx(getResources(), 6);
                    outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 12);
                } else if (itemViewType == 0) {
                    outRect.left = (int) DensityUtils.dpToPx(getResources(), 6);
                    outRect.right = (int) DensityUtils.dpToPx(getResources(), 6);
                } else {
                    outRect.left = (int) DensityUtils.dpToPx(getResources(), 6);
                    outRect.right = (int) DensityUtils.dpToPx(getResources(), 6);
                    outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 12);
                }
            }
        };
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(divider);
        recyclerView.setHasFixedSize(true);
        // The span lookup and decoration above refer to this adapter but read it only during
        // layout, which comes after setAdapter, so creating it last is enough.
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title, bar theme and extra action are set on each resume rather than once, since
        // PluginSelectFragment's onResume hides that action again.
        _mActivity.setTitle(R.string.add_device);
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).applyBarTheme(true, getResources().getColor(R.color.windowBackgroundColor));
            ((BaseProjectActivity) _mActivity).setTitleBarMoreAction(R.drawable.ic_nav_list, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(new PluginSelectFragment());
                }
            });
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Reads the host list on every call instead of keeping a copy, so counts and types follow what
     * getCategoryItems returns at that moment.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GridViewHolder viewHolder;
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter_category, parent, false);
                viewHolder = new GridViewHolder(v, viewType);
            } else if (viewType == 3) {
                // The scanner view is shared, so detach it from any previous parent first
                View view = getScanner();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // The holder wraps the scanner view itself; bindView has no case for type 3, so
                // its icon and name lookups are never used.
                viewHolder = new GridViewHolder(getScanner(), viewType);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter_grid, parent, false);
                viewHolder = new GridViewHolder(v, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            holder.bindView(position);
        }


        @Override
        public int getItemCount() {
            return getPluginItems() != null ? getPluginItems().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is a header, 1 a plugin, 2 a category and 3 the scanner; any other number gets a
            // one-column tile layout with no binding and no click.
            return getPluginItems().get(position).getType();
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView name;

        /**
         * Only plugin and category tiles become click targets; headers and the scanner get no
         * listener here.
         */
        public GridViewHolder(View itemView, int viewType) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            if (viewType == 1 || viewType == 2) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Casts the host item by the holder's type: headers show the category name, plugin tiles
         * the plugin's icon and name, category tiles the feature's type id as an image resource
         * plus its name.
         */
        public void bindView(int position) {
            if (getItemViewType() == 0) {
                PluginSelecterActivity.CategoryHeader holder = (PluginSelecterActivity.CategoryHeader) getPluginItems().get(position);
                name.setText(holder.getCategoryName());
            } else if (getItemViewType() == 1) {
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) getPluginItems().get(position)).getPlugin();
                icon.setImageResource(plugin.getPluginSimpleIcon());
                name.setText(plugin.getPluginName());
            } else if (getItemViewType() == 2) {
                DeviceFeature category = ((PluginSelecterActivity.PluginCategoryItem) getPluginItems().get(position)).getCategory();
                icon.setImageResource(category.getTypeId());
                name.setText(category.getName());
            }
        }

        /**
         * Looks the item up again by the holder's current adapter position; the result code is set
         * only when the plugin or category is non-null, after it has been asked to act with this
         * screen's context.
         */
        @Override
        public void onClick(View v) {
            if (getItemViewType() == 1) {
                PluginSelecterActivity.ListItem item = getPluginItems().get(getAdapterPosition());
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) item).getPlugin();
                if (null != plugin) {
                    plugin.addDevice(getContext());
                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                }
            } else if (getItemViewType() == 2) {
                PluginSelecterActivity.ListItem item = getPluginItems().get(getAdapterPosition());
                DeviceFeature category = ((PluginSelecterActivity.PluginCategoryItem) item).getCategory();
                if (null != category) {
                    category.initialize(getContext());
                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                }
            }
        }
    }
}
