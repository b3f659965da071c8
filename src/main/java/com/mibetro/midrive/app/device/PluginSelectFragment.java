/*
 * Lists the host PluginSelecterActivity's items vertically, with category headers (type 0) between
 * plugin rows. Tapping a type 1 row asks its plugin to add a device and sets the host's result to
 * RESULT_FIRST_USER. The adapter reads the host list on every call, so the list is empty when the
 * host is another activity. PluginGridFragment opens this screen from its title bar action, and
 * this screen hides that action on resume.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.List;

public class PluginSelectFragment extends AppBaseActivity {
    private RecyclerView recyclerView;
    private PluginListAdapter adapter;

    /**
     * Reads getItems, unlike the grid, which reads getCategoryItems; returns null unless the host
     * is a PluginSelecterActivity.
     */
    private List<PluginSelecterActivity.ListItem> getPluginItems() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getItems();
        }
        return null;
    }

    public PluginSelectFragment() {
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        // The container takes the window background color, which shows through the 16dp side
        // margins and the gaps between rows.
        container.setBackgroundResource(R.color.windowBackgroundColor);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, params);

        // Same conditional margin setup as the grid, 16dp per side, applied only if the container
        // turned the plain params into margin params.
        if (recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.leftMargin = (int) DensityUtils.dpToPx(getResources(), 16);
            lp.rightMargin = (int) DensityUtils.dpToPx(getResources(), 16);
        }

        RecyclerView.ItemDecoration divider = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Category headers get no bottom spacing
                int position = parent.getChildLayoutPosition(view);
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType != 0) {
                    outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 12);
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(divider);
        recyclerView.setHasFixedSize(true);
        adapter = new PluginListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).hideTitleBarMore();
        }
    }

    public class PluginListAdapter extends RecyclerView.Adapter<PluginViewHolder> {

        @Override
        public PluginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Type 0 uses the header layout; every other type, not just 1, gets the plugin row
            // layout.
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter_category, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter, parent, false);
            }
            return new PluginViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(PluginViewHolder holder, int position) {
            holder.bindView(position);
        }


        @Override
        public int getItemCount() {
            return getPluginItems() != null ? getPluginItems().size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getPluginItems().get(position).getType();
        }
    }

    public class PluginViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView name;

        /**
         * Only type 1 rows become clickable, so headers and any other type ignore taps.
         */
        public PluginViewHolder(View itemView, int viewType) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            if (viewType == 1) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Every non-header item is cast to PluginItem here, so the host list read by this screen
         * is taken to hold only headers and plugin items.
         */
        public void bindView(int position) {
            if (getItemViewType() == 0) {
                PluginSelecterActivity.CategoryHeader holder = (PluginSelecterActivity.CategoryHeader) getPluginItems().get(position);
                name.setText(holder.getCategoryName());
            } else {
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) getPluginItems().get(position)).getPlugin();
                icon.setImageResource(plugin.getPluginSimpleIcon());
                name.setText(plugin.getPluginName());
            }
        }

        /**
         * Fetches the item at the holder's current adapter position; the result code is set only
         * when the item has a plugin.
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
            }

        }
    }
}
