/*
 * Lists settings menu entries. The TIME_ZONE entry shows as a switch row that reflects hisiMenu's
 * timezone value, and every other entry shows as a nested list of time zone names read from
 * resources. Both kinds of row report taps through the one OnMenuClickListener, and the type
 * argument tells them apart: VIEW_TYPE_SWITCH comes with the outer position, and VIEW_TYPE_LIST
 * comes with the index in the time zone list. menus is read without a null check, so setMenus has
 * to be called before the list is laid out.
 */
package com.mibetro.calverel.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.view.CustomRecycleView;

import java.util.Arrays;
import java.util.List;

import androidx.annotation.NonNull;

public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.SettingViewHolder> {
    public static final int VIEW_TYPE_SWITCH = 0;
    public static final int VIEW_TYPE_LIST = 1;
    private Context context;
    private List<SettingMenu> menus;
    private OnMenuClickListener listener;
    /**
     * The timezone flag is read at bind time, so a change needs a refresh to show.
     */
    private HisiMenu hisiMenu;

    public SettingMenuAdapter(Context context, HisiMenu hisiMenu) {
        this.context = context;
        this.hisiMenu = hisiMenu;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (getItemViewType(position) == VIEW_TYPE_SWITCH) {
            // The label is always the time zone settings text, whatever the menu; the arrow and
            // divider are hidden for this row.
            holder.nameView.setText(context.getString(R.string.time_zone_settings));
            holder.arrowView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            // Only "1" shows the switch as on; any other value, including null, shows it as off.
            holder.switchView.setImageResource("1".equals(hisiMenu.getTimezone()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(VIEW_TYPE_SWITCH, v, position);
                    }
                }
            });
        } else {
            // A new TimeZoneAdapter is created on every bind, which reloads both string arrays
            // from resources.
            holder.recycleView.setHasFixedSize(true);
            holder.recycleView.setLayoutManager(new LinearLayoutManager(context));
            holder.recycleView.setAdapter(new TimeZoneAdapter(context));
        }
    }


    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts share one holder class; each branch of onBindViewHolder touches only the
        // views that belong to its own layout.
        if (viewType == VIEW_TYPE_SWITCH) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        } else {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview, parent, false));
        }
    }

    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        SettingMenu menu = menus.get(position);
        // Only TIME_ZONE becomes a switch row; every other menu value becomes a nested list.
        if (menu.equals(SettingMenu.TIME_ZONE)) return VIEW_TYPE_SWITCH;
        return VIEW_TYPE_LIST;

    }

    @Override
    public int getItemCount() {
        return menus.size();
    }


    public static class SettingViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView arrowView;
        private ImageView switchView;
        private View dividerView;
        private CustomRecycleView recycleView;


        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            recycleView = itemView.findViewById(R.id.recycleView);
        }
    }

    private class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> {
        private Context context;
        private List<String> timeZoneNames;
        private List<String> zones;
        private final String[] timeZoneValues;

        public TimeZoneAdapter(Context context) {
            this.context = context;
            // The names array sets the row count, and the position reported on a tap is an index
            // into it.
            timeZoneNames = Arrays.asList(context.getResources().getStringArray(R.array.time_zone_names));
            timeZoneValues = this.context.getResources().getStringArray(R.array.time_zone_values);
        }

        @Override
        public void onBindViewHolder(@NonNull TimeZoneViewHolder holder, @SuppressLint("RecyclerView") int position) {
            String item = timeZoneNames.get(position);
            holder.labelView.setText(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // This inner class is not static, so it reports taps through the outer
                        // adapter's listener.
                        listener.onMenuClick(VIEW_TYPE_LIST, v, position);
                    }
                }
            });

        }

        @NonNull
        @Override
        public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the platform's single-text row layout, whose text view has the id text1.
            return new TimeZoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public int getItemCount() {
            return timeZoneNames.size();
        }

        public class TimeZoneViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;

            public TimeZoneViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(android.R.id.text1);

            }
        }
    }

    public interface OnMenuClickListener {
        void onMenuClick(int type, View view, int position);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

}
