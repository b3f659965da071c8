/*
 * Detail screen for pressure thresholds. A ConcatAdapter puts the BAR unit header above four rows:
 * the front and rear standard pressures, plus a normal range derived from each. Values come from
 * the base class's static cache, which is loaded here only when either side is missing. Tapping a
 * standard row opens a NumberPickerDialog. Confirming sets frontWheelFlag and calls
 * savePressureThresholds with the picked value and the other wheel's cached value, and the save
 * response refreshes the list. Range rows are read-only and are recomputed on every bind.
 */
package com.mibetro.calverel.ui.activity.tirepressure.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.view.NumberPickerDialog;

import java.util.Locale;

public class PressureThresholdFragment extends BaseThresholdFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row ids stored in items. They are matched in bindView and onClick and are not used as
     * positions.
     */
    private static final int ITEM_FRONT_STANDARD = 1; // 前轮
    private static final int ITEM_REAR_STANDARD = 2; // 后轮
    private static final int ITEM_FRONT_RANGE = 3; // 前轮正常气压范围
    private static final int ITEM_REAR_RANGE = 4; // 后轮正常气压范围

    /**
     * The arguments bundle is empty, and nothing here reads it.
     */
    public static PressureThresholdFragment newInstance() {
        PressureThresholdFragment fragment = new PressureThresholdFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the network call when an earlier screen has already filled the shared cache.
        if (frontPressure == null || rearPressure == null)
            loadPressureThresholds();
        populateItems();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(R.string.dc_tire_pressure_alarm_threshold);
    }

    @Override
    public void populateItems() {
        // Clearing first means repeated calls, here from onCreate and again from onViewCreated,
        // still leave exactly four rows.
        items.clear();
        items.add(ITEM_FRONT_STANDARD);
        items.add(ITEM_REAR_STANDARD);
        items.add(ITEM_FRONT_RANGE);
        items.add(ITEM_REAR_RANGE);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // UnitAdapter contributes one header row first. ConcatAdapter hands PressureAdapter
        // positions counted from its own start, so index 0 there is ITEM_FRONT_STANDARD.
        return new ConcatAdapter(new UnitAdapter(ParameterRole.PRESSURE_UNIT), new PressureAdapter());
    }

    private class PressureAdapter extends RecyclerView.Adapter<PressureAdapter.PressureViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PressureViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public PressureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PressureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PressureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView nameView;
            private final TextView valueView;

            private final View divider;
            private final ImageView arrowView;


            public PressureViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                divider = itemView.findViewById(R.id.divide);
                arrowView = itemView.findViewById(R.id.list_arrow);
            }

            /**
             * Picker label. The picker value is in tenths of a bar, so 24 shows as "2.4 BAR".
             */
            private static String formatFrontPressure(int value) {
                return String.format(Locale.ENGLISH, "%.1f BAR", (value / 10f));
            }

            private static String formatRearPressure(int value) {
                return String.format(Locale.ENGLISH, "%.1f BAR", (value / 10f));
            }

            /**
             * Sends the picked front value together with the cached rear value. frontWheelFlag
             * tells the callback to update only frontPressure.
             */
            private void saveFrontPressure(int value) {
                frontWheelFlag = true;
                savePressureThresholds(value, rearPressure);
            }

            private void saveRearPressure(int value) {
                frontWheelFlag = false;
                savePressureThresholds(frontPressure, value);
            }

            public void bindView(int adapterPosition) {
                // Reset on every bind, because a recycled holder may come from a range row that
                // hid the arrow.
                arrowView.setVisibility(View.VISIBLE);
                switch (items.get(adapterPosition)) {
                    case ITEM_FRONT_STANDARD:
                        nameView.setText(R.string.dc_standard_tire_pressure_on_the_front_wheels);
                        // A null value shows as 0.0 BAR until the load responds.
                        valueView.setText(String.format(Locale.ENGLISH, "%.1f BAR", (frontPressure == null ? 0 : frontPressure) / 10f));
                        itemView.setOnClickListener(this);
                        break;
                    case ITEM_REAR_STANDARD:
                        nameView.setText(R.string.dc_standard_tire_pressure_on_the_rear_wheels);
                        valueView.setText(String.format(Locale.ENGLISH, "%.1f BAR", (rearPressure == null ? 0 : rearPressure) / 10f));
                        itemView.setOnClickListener(this);
                        break;
                    case ITEM_FRONT_RANGE:
                        nameView.setText(R.string.dc_the_front_wheel);
                        // The normal range is 75% to 125% of the standard value, floored in
                        // tenths. For 25 this gives floor(18.75)=18 and floor(31.25)=31, shown as
                        // 1.8 and 3.1.
                        String low = String.format(Locale.ENGLISH, "%.1f", Math.floor((frontPressure == null ? 0 : frontPressure) * 0.75) / 10);
                        String high = String.format(Locale.ENGLISH, "%.1f", Math.floor((frontPressure == null ? 0 : frontPressure) * 1.25) / 10);
                        valueView.setText(getString(R.string.dc_device_setting_pressure_range_threshold, low, high));
                        // Range rows are derived values, so they get no click listener and no
                        // arrow.
                        arrowView.setVisibility(View.GONE);
                        break;
                    case ITEM_REAR_RANGE:
                        nameView.setText(R.string.dc_the_rear_wheel);
                        String rlow = String.format(Locale.ENGLISH, "%.1f", Math.floor((rearPressure == null ? 0 : rearPressure) * 0.75) / 10);
                        String rhigh = String.format(Locale.ENGLISH, "%.1f", Math.floor((rearPressure == null ? 0 : rearPressure) * 1.25) / 10);
                        valueView.setText(getString(R.string.dc_device_setting_pressure_range_threshold, rlow, rhigh));
                        arrowView.setVisibility(View.GONE);
                        break;
                }
                divider.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                // No picker opens until both values are loaded, because each save sends both
                // wheels.
                if (frontPressure == null || rearPressure == null) return;

                // This is the position within PressureAdapter, not within the whole ConcatAdapter,
                // so it indexes items directly.
                int pos = getBindingAdapterPosition();
                int item = items.get(pos);
                NumberPickerDialog dialog = new NumberPickerDialog(requireContext());
                // The picker range is 1 to 56 tenths of a bar, which the formatter shows as 0.1 to
                // 5.6 BAR.
                dialog.setMaxValue(72 - 16);
                dialog.setMinValue(16 - 15);
                switch (item) {
                    case ITEM_FRONT_STANDARD:
                        dialog.setTitleText(getString(R.string.dc_standard_tire_pressure_on_the_front_wheels));
                        dialog.setSelectedValue(frontPressure != null ? frontPressure : 24);
                        dialog.setFormatter(PressureAdapter.PressureViewHolder::formatFrontPressure);
                        dialog.setConfirmListener(this::saveFrontPressure);
                        dialog.show();
                        break;
                    case ITEM_REAR_STANDARD:
                        dialog.setTitleText(getString(R.string.dc_standard_tire_pressure_on_the_rear_wheels));
                        dialog.setSelectedValue(rearPressure != null ? rearPressure : 24);
                        dialog.setFormatter(PressureAdapter.PressureViewHolder::formatRearPressure);
                        dialog.setConfirmListener(this::saveRearPressure);
                        dialog.show();
                        break;
                }
            }
        }
    }
}
