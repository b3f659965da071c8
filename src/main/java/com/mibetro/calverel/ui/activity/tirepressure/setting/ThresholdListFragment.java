/*
 * Top-level settings list with two rows that open the pressure and temperature detail screens.
 * populateItems also starts both threshold loads. Opening this screen therefore refreshes the
 * shared static cache, which the detail screens then reuse without fetching again. Each tap pushes
 * a new detail fragment through the base class's extraTransaction.
 */
package com.mibetro.calverel.ui.activity.tirepressure.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;

public class ThresholdListFragment extends BaseThresholdFragment {

    /**
     * Row ids stored in items and matched in onClick.
     */
    public static final int ITEM_PRESSURE_ALARM = 0; // 压力报警阈值
    public static final int ITEM_TEMP_ALARM = 1; // 温度报警阈值
    public static final int ITEM_EXTRA_2 = 2;
    public static final int ITEM_EXTRA_3 = 3;


    public static ThresholdListFragment newInstance() {
        ThresholdListFragment fragment = new ThresholdListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(R.string.setting);
    }

    @Override
    protected void populateItems() {
        items.clear();
        items.add(ITEM_PRESSURE_ALARM);
        items.add(ITEM_TEMP_ALARM);
        // Runs on every view creation, so both thresholds are fetched again each time this list's
        // view is built. Results go into the static fields.
        loadPressureThresholds();
        loadTempThresholds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new SettingAdapter();
    }

    private class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView nameView;

            private final View divider;

            public SettingViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                divider = itemView.findViewById(R.id.divide);
            }

            public void bindView(int adapterPosition) {
                // Labels are chosen by position. This lines up because populateItems adds the ids
                // in order, so position 0 holds ITEM_PRESSURE_ALARM and position 1 holds
                // ITEM_TEMP_ALARM.
                switch (adapterPosition) {
                    case 0:
                        nameView.setText(R.string.dc_tire_pressure_alarm_threshold);
                        break;
                    case 1:
                        nameView.setText(R.string.dc_tire_temp_alarm_threshold);
                        break;
                }
                divider.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int pos = getBindingAdapterPosition();
                // Navigation looks up the row id in items rather than using the position directly.
                int item = items.get(pos);
                switch (item) {
                    case ITEM_PRESSURE_ALARM:
                        // A fresh fragment is created on each tap. It finds the thresholds loaded
                        // here already in the shared cache.
                        extraTransaction().start(PressureThresholdFragment.newInstance());
                        break;
                    case ITEM_TEMP_ALARM:
                        extraTransaction().start(TempThresholdFragment.newInstance());
                        break;
                }
            }
        }
    }
}
