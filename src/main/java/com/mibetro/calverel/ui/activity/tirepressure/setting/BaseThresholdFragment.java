/*
 * Shared base for the tire threshold screens. It inflates a layout that holds a RecyclerView, asks
 * the subclass for its row list and adapter, and wires them together once the view exists.
 * Pressure and temperature thresholds are kept in static fields, so every fragment instance in the
 * process reads and writes one cache. The load methods fill that cache through
 * PressureTempThresholdInteractor, and the save methods write through ThresholdUpdateRequest; each
 * refreshes this fragment's adapter when its response arrives. Callers must set frontWheelFlag
 * before saving, because it decides which cached value the save updates.
 */
package com.mibetro.calverel.ui.activity.tirepressure.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.PressureTempThresholdInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.ThresholdUpdateRequest;
import com.mibetro.calverel.model.hisi.PressureTempThreshold;
import com.mibetro.midrive.base.ui.BaseFragment;

import callback.ResultCallback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseThresholdFragment extends BaseFragment {
    /**
     * Row identifiers filled by populateItems. The adapters index this list by their own local
     * position, so its order is the display order.
     */
    public final List<Integer> items = new ArrayList<>();
    /**
     * Host activity, set in onAttach. The interactors and requests receive it as their context.
     */
    public TirePressureSettingActivity activity;
    public RecyclerView.Adapter adapter;
    /**
     * Stored in tenths of a bar: a server value of 240 becomes 24 here and shows as 2.4 BAR. It
     * stays null until the first load responds, and the subclasses treat null as not yet loaded.
     */
    public static Integer rearPressure; // 后轮压力
    public static Integer frontPressure; // 前轮压力
    /**
     * Set just before a save. The save callbacks read it to update only the edited wheel's cached
     * value.
     */
    public static Boolean frontWheelFlag; // true：是否为前轮 false：后轮
    /**
     * Temperatures are kept exactly as the server sends them, with no scaling.
     */
    public static Integer frontTemp; // 前轮温度阈值
    public static Integer rearTemp; // 后轮温度阈值

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the layout is added straight into container.
        inflater.inflate(R.layout.dc_fragment_base_threshold_setting, container, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void populateItems();

    /**
     * Runs after populateItems in onViewCreated, so the adapter's first getItemCount already sees
     * the filled list; the adapter field stays null until this runs.
     */
    private void setupRecyclerView(View view) {
        RecyclerView recycleView = view.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = createAdapter();
        recycleView.setAdapter(adapter);
    }

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity, so
        // these fragments can only be hosted by TirePressureSettingActivity.
        activity = (TirePressureSettingActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are filled before the adapter is built, so the list is complete at the first
        // layout.
        populateItems();
        setupRecyclerView(view);
    }

    // 调用接口获取阈值
    protected void loadPressureThresholds() {
        // Fetches both wheels' pressure thresholds. A null response leaves the cache and the list
        // untouched, and a failure shows the message that came back.
        new PressureTempThresholdInteractor(activity, new ResultCallback<PressureTempThreshold>() {
            @Override
            public void onResponse(PressureTempThreshold response) {
                if (response != null) {
                    // Integer division truncates, so 245 becomes 24, which shows as 2.4 BAR.
                    frontPressure = response.pressFront.intValue() / 10;
                    rearPressure = response.pressureRear.intValue() / 10;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showSnack(msg);
            }
        }).requestPressureThreshold();
    }

    // 调用接口获取阈值
    protected void loadTempThresholds() {
        // Same flow as loadPressureThresholds, but for temperatures, which are copied without
        // division.
        new PressureTempThresholdInteractor(activity, new ResultCallback<PressureTempThreshold>() {
            @Override
            public void onResponse(PressureTempThreshold response) {
                if (response != null) {
                    frontTemp = response.tempFront;
                    rearTemp = response.tempRear;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showSnack(msg);
            }
        }).requestTempThreshold();
    }

    // 保存阈值
    protected void savePressureThresholds(Integer front, Integer rear) {
        // Both wheels are always sent: the caller passes the new value for one wheel and the
        // cached value for the other. Values are scaled back by 10, so 25 (2.5 BAR) is sent as
        // "250".
        new ThresholdUpdateRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // Only the wheel named by frontWheelFlag is written to the cache, because the
                // other wheel's value was sent unchanged. The Boolean response is not examined.
                if (frontWheelFlag) frontPressure = front;
                else rearPressure = rear;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                showSnack(R.string.net_error);
            }
        }).setPressureThreshold(String.valueOf(front * 10), String.valueOf(rear * 10));
    }

    // 保存阈值
    protected void saveTempThresholds(Integer front, Integer rear) {
        // Temperatures are sent unscaled, as decimal strings.
        new ThresholdUpdateRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (frontWheelFlag) frontTemp = front;
                else rearTemp = rear;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                showSnack(R.string.dc_net_error);
            }
        }).setTempThreshold(String.valueOf(front), String.valueOf(rear));
    }

    /**
     * Source-only marker for the int passed to UnitAdapter. Its two constants select which header
     * text is shown.
     */
    @Target({ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParameterRole {
        int PRESSURE_UNIT = 0; //压力单位
        int TEMP_UNIT = 1; //温度单位
    }

    /**
     * Single-row header placed in front of a detail list through ConcatAdapter. unitType is fixed
     * at construction and chooses between the pressure and temperature labels.
     */
    public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {

        private final int unitType;

        public UnitAdapter(@ParameterRole int type) {
            unitType = type;
        }

        @Override
        public void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            // Any other unitType leaves the row's text views as they were inflated.
            if (unitType == ParameterRole.PRESSURE_UNIT) {
                holder.titleView.setText(R.string.dc_tire_pressure_units);// 单位换算：1BAR=14.5PSI=100KPA
                holder.subtitleView.setText("1BAR=14.5PSI=100KPA");
                holder.unitView.setText("BAR");
            } else if (unitType == ParameterRole.TEMP_UNIT) {
                holder.titleView.setText(R.string.dc_tire_temperature_unit);
                holder.subtitleView.setText(R.string.dc_temperature_unit_conversion);
                holder.unitView.setText(getString(R.string.dc_degree_centigrade));
            }
        }

        @NonNull
        @Override
        public UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UnitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_tire_pressure_setting_head, parent, false));
        }

        @Override
        public int getItemCount() {
            // There is always exactly one header row.
            return 1;
        }

        public class UnitViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public TextView unitView;

            public UnitViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.tvTitle);
                this.subtitleView = itemView.findViewById(R.id.tvSubTitle);
                this.unitView = itemView.findViewById(R.id.tvUnit);
            }
        }
    }
}
