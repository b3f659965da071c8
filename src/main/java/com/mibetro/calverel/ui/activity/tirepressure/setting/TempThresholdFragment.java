/*
 * Detail screen for temperature alarm thresholds, built like the pressure screen. A ConcatAdapter
 * shows the Celsius header from UnitAdapter, then one row per wheel read from the shared static
 * temperature cache. The cache is loaded in onCreate only if a value is missing. Tapping either
 * row opens a NumberPickerDialog limited to 55–90. Confirming sets frontWheelFlag and calls
 * saveTempThresholds with both wheels' values, and the list refreshes on the save response.
 * Temperatures are whole degrees with no scaling.
 */
package com.mibetro.calverel.ui.activity.tirepressure.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.view.NumberPickerDialog;

import java.util.Locale;

/**
 * 单指标温度阈值设置
 */
public class TempThresholdFragment extends BaseThresholdFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row ids held in items and matched in bindView and onClick.
     */
    private static final int ITEM_FRONT_TEMP = 1; // 前轮
    private static final int ITEM_REAR_TEMP = 2; // 后轮

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment TempThresholdFragment.
     */
    public static TempThresholdFragment newInstance() {
        TempThresholdFragment fragment = new TempThresholdFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (TirePressureSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // populateItems is not called here; it runs from the base class's onViewCreated.
        if (frontTemp == null || rearTemp == null)
            loadTempThresholds();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(R.string.dc_tire_temp_alarm_threshold);
    }

    @Override
    protected void populateItems() {
        // Clearing keeps the list at two rows however often this runs.
        items.clear();
        items.add(ITEM_FRONT_TEMP);
        items.add(ITEM_REAR_TEMP);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The header comes first, and TempAdapter positions start again at 0 after it.
        return new ConcatAdapter(new UnitAdapter(ParameterRole.TEMP_UNIT), new TempAdapter());
    }

    private class TempAdapter extends RecyclerView.Adapter<TempAdapter.TempViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull TempViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public TempViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TempViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.calverel.R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TempViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView nameView;
            private final TextView valueView;

            private final View divider;

            public TempViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                valueView = itemView.findViewById(R.id.value);
                divider = itemView.findViewById(R.id.divide);
            }

            /**
             * Picker label; for example, 70 becomes "70℃".
             */
            private static String formatTemp(int value) {
                return String.format(Locale.ENGLISH, "%1$d℃", value);
            }

            /**
             * Passes the cached rear value unchanged so that both wheels are sent. The flag makes
             * the callback update only frontTemp.
             */
            private void saveFrontTemp(int value) {
                frontWheelFlag = true;
                saveTempThresholds(value, rearTemp);
            }

            private void saveRearTemp(int value) {
                frontWheelFlag = false;
                saveTempThresholds(frontTemp, value);
            }

            public void bindView(int adapterPosition) {
                switch (items.get(adapterPosition)) {
                    case ITEM_FRONT_TEMP:
                        nameView.setText(R.string.dc_standard_tire_temp_on_the_front_wheels);
                        // A null value shows as 0°C until the load responds.
                        valueView.setText(String.format(Locale.ENGLISH, "%1$d°C", (frontTemp == null ? 0 : frontTemp)));
                        break;
                    case ITEM_REAR_TEMP:
                        nameView.setText(R.string.dc_standard_tire_temp_on_the_rear_wheels);
                        valueView.setText(String.format(Locale.ENGLISH, "%1$d°C", (rearTemp == null ? 0 : rearTemp)));
                        break;
                }
                divider.setVisibility(View.GONE);
                // Both rows are editable, so every row gets the listener.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // This guard keeps setSelectedValue below from unboxing a null and ensures both
                // values exist for the save.
                if(frontTemp == null || rearTemp == null)
                    return;

                // Local position in TempAdapter, which matches the index in items.
                int pos = getBindingAdapterPosition();
                int item = items.get(pos);
                NumberPickerDialog dialog = new NumberPickerDialog(requireContext());
                // Selectable thresholds run from 55 to 90 degrees.
                dialog.setMaxValue(90);
                dialog.setMinValue(55);
                dialog.setFormatter(TempViewHolder::formatTemp);
                switch (item) {
                    case ITEM_FRONT_TEMP:
                        dialog.setTitleText(getString(R.string.dc_high_temperature_alarm));
                        dialog.setSelectedValue(frontTemp);
                        dialog.setConfirmListener(this::saveFrontTemp);
                        dialog.show();
                        break;
                    case ITEM_REAR_TEMP:
                        dialog.setTitleText(getString(R.string.dc_high_temperature_alarm));
                        dialog.setSelectedValue(rearTemp);
                        dialog.setConfirmListener(this::saveRearTemp);
                        dialog.show();
                        break;
                }
            }
        }
    }
}
