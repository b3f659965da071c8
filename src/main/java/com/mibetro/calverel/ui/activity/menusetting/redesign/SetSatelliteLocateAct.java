/*
 * Polls a device for satellite status every few seconds and draws the latest signal strengths as a
 * bar chart inside a one-row list. initPresenter picks a presenter by conType, shows a progress
 * dialog and sends the first request. Each result passed to updateLocate replaces the single
 * stored SatelliteLocate, and loadSignals either rebuilds or refreshes the shared bar entries,
 * labels and colours. Rebinding the row restyles the chart once and then reapplies the axis labels
 * and data. resultCallback schedules the next request on the handler until onDestroy clears it,
 * and when the feature flag is on, a channel list forwards taps to the presenter.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.hisi.SatelliteLocate;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.SatelliteLocatePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.SatelliteLocatePresenter2;
import com.mibetro.calverel.ui.view.mpandroidchart.RoundBarChart;
import com.mibetro.midrive.base.BaseApplication;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

import functions.Consumer;
import contract.SatelliteLocateCallback;
import viewholder.CommonViewHolder;

/**
 * Shows the satellite signal strengths as a bar chart, with an optional channel selection list.
 */
public class SetSatelliteLocateAct extends BleSettingActivity {
    /**
     * Passed to startActivityForResult in start, so the launching activity gets this code back in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0x01;
    /**
     * MODE_INIT appends new entries, while MODE_REFRESH overwrites the Y values of entries that
     * already exist at the same index.
     */
    private static final int MODE_INIT = 0x00;
    private static final int MODE_REFRESH = 0x01;

    private Activity activity;
    private RecyclerView satelliteRecyclerView;
    private RecyclerView channelRecyclerView;
    private SatelliteAdapter satelliteAdapter;
    private ChannelAdapter channelAdapter;
    /**
     * Raw strength strings from the current locate; their count sets the sizes of labels,
     * chartColors and barEntries.
     */
    private String[] signals;
    /**
     * Holds at most one element, because updateLocate replaces index 0 instead of appending, so
     * the list shows a single row.
     */
    private List<SatelliteLocate> satelliteLocates = new ArrayList<>();
    /**
     * The same list object is handed to each BarDataSet in bindChartData, so changing entries here
     * changes what the next draw shows.
     */
    private List<BarEntry> barEntries = new ArrayList<>();
    private String[] labels;
    private int[] chartColors;
    SatelliteLocateCallback presenter;

    /**
     * Only a status equal to STRING_ONE reads as success; any other value, null included, gets the
     * failure text, since equals is called on the constant.
     */
    private String getSatellite(String sta) {
        if (CalveRelConstants.STRING_ONE.equals(sta)) {
            return getString(R.string.dc_satellite_status_success);
        } else {
            return getString(R.string.dc_satellite_status_faile);
        }
    }

    private void addEntry(int i, float y) {
        BarEntry barEntry = new BarEntry(i, y);
        barEntries.add(barEntry);
    }

    /**
     * The menu, connection type and device id travel as extras that the settings base activity
     * reads back for this screen.
     */
    public static void start(Activity activity, String deviceId, String menu, int conType) {
        Intent intent = new Intent(activity, SetSatelliteLocateAct.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private int chartColor(float s) {
        // Resolves the bar colour from resources through the activity context; the strength
        // argument does not change it.
        return ContextCompat.getColor(activity, R.color.dc_color_chart);
    }

    /**
     * For each signal, the bar height, label and colour are computed from the same index. For
     * example, "75" gives a bar height of 60 and a label of "75", while "32" gives 32 for both.
     */
    private void updateEntries(int mode) {
        for (int i = 0; i < signals.length; i++) {
            // bar height is capped at the left axis maximum
            float y = Math.min(Float.parseFloat(signals[i]), 60);
            // Each signal must also parse as a whole number, or Integer.parseInt throws even after
            // the float parse has succeeded.
            int x = Integer.parseInt(signals[i]);
            storeSignal(i, x);

            switch (mode) {
                case MODE_INIT:
                    addEntry(i, y);
                    break;
                case MODE_REFRESH:
                    // Refresh mode reuses entries by index; loadSignals uses it only while the
                    // signal count is the one the entries were built for.
                    barEntries.get(i).setY(y);
                    break;
                default:
                    addEntry(i, y);
                    break;
            }
        }
    }

    private void updateChartValues() {
        updateEntries(MODE_REFRESH);
    }

    /**
     * Reads only the first locate, so satelliteLocates must be non-empty; updateLocate stores one
     * before calling this.
     */
    private void loadSignals() {
        signals = satelliteLocates.get(0).getSignal();
        // A null labels array marks the first load. Arrays and entries are sized then and again
        // whenever the signal count changes, so a later load never indexes past them.
        if (labels == null || labels.length != signals.length) {
            resetEntries();
        } else {
            updateChartValues();
        }
    }

    private void bindChartData(BarChart barChart) {
        // Clearing first drops the old data object, so the chart never mixes the previous dataset
        // with the new one.
        barChart.clear();
        BarDataSet set;
        set = new BarDataSet(barEntries, "");
        set.setColors(chartColors);
        set.setDrawValues(false);
        set.setBarShadowColor(ContextCompat.getColor(SetSatelliteLocateAct.this, R.color.dc_bg_color_f7f7f7));
        BarData data = new BarData(set);
        // A width of 0.5 fills half of each one-unit x slot, which leaves gaps between the bars.
        data.setBarWidth(0.5f);
        barChart.setData(data);
    }

    private void resetEntries() {
        // The arrays are resized before updateEntries runs, because storeSignal writes into them
        // by index.
        int d = signals.length;
        chartColors = new int[d];
        labels = new String[d];
        // Without this clear, MODE_INIT would append the new bars after the old ones.
        barEntries.clear();
        updateEntries(MODE_INIT);
    }

    /**
     * The label keeps the uncapped value, so a bar drawn at the 60 ceiling can carry a larger
     * number under it.
     */
    private void storeSignal(int i, int y) {
        chartColors[i] = chartColor((float) y);
        labels[i] = String.valueOf(y);
    }

    private void setMenuResult() {
        Intent intent = new Intent();
        // The menu goes back serialized as JSON, along with a flag, to the activity that called
        // start.
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        intent.putExtra("IS_REQUEST", true);
        setResult(RESULT_OK, intent);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_set_satellite);
        satelliteRecyclerView = findViewById(R.id.recycleView);
        satelliteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        satelliteRecyclerView.setItemAnimator(new DefaultItemAnimator());
        satelliteAdapter = new SatelliteAdapter();
        satelliteRecyclerView.setAdapter(satelliteAdapter);
        // The channel list is built only when the feature is enabled; otherwise channelAdapter
        // stays null, which setSelectedChannel checks for.
        if (BaseApplication.fromContext(this).isEnabledFeature()) {
            channelRecyclerView = findViewById(R.id.rv_channel);
            channelRecyclerView.setVisibility(View.VISIBLE);
            channelRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            List<String> channels = new ArrayList<>();
            // The order of the list sets the position passed to switchChannel: 0 is the first
            // entry, 1 the second and 2 the third.
            channels.add("GPS");
            channels.add("GLONASS");
            channels.add("北斗");
            channelAdapter = new ChannelAdapter();
            channelAdapter.setData(channels, new OnChannelSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    presenter.switchChannel(position);
                }
            });
            channelRecyclerView.setAdapter(channelAdapter);
        }
    }

    /**
     * Called with each new status. notifyDataSetChanged rebinds the single row, which redraws the
     * chart from the refreshed entries.
     */
    public void updateLocate(SatelliteLocate locate) {
        dismissProgressDialog();
        if (satelliteLocates.size() > 0) {
            satelliteLocates.set(0, locate);
        } else {
            satelliteLocates.add(locate);
        }
        loadSignals();
        satelliteAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_set_satellite_locate);
        applyBarBackgroundColor(ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        setTitle(R.string.dc_satellite_status_title);
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        // OPTION_36 and OPTION_37 each pick a presenter, and the second one is given a BLE device
        // looked up or created for deviceId.
        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new SatelliteLocatePresenter2(this, resultCallback);
        }
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new SatelliteLocatePresenter(this,
                    BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)), resultCallback);
        }
        // The dialog stays up until updateLocate or closePage dismisses it.
        showDefaultProgressDialog();
        presenter.requestSatelliteStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages drops any pending refresh, which ends the polling
        // loop.
        handler.removeCallbacksAndMessages(null);
    }

    public void closePage() {
        dismissProgressDialog();
    }

    /**
     * Every result, whatever its value, schedules another request. This keeps polling until
     * onDestroy clears the handler; a result that arrives after onDestroy schedules nothing.
     */
    private final Consumer<Boolean> resultCallback = aBoolean -> scheduleRefresh(aBoolean);

    /**
     * The isDestroyed check stops a late result from posting work after teardown. The delay is 5 ×
     * 1000 ms, that is, 5 seconds between the end of one request and the start of the next.
     */
    private void scheduleRefresh(Boolean aBoolean) throws Exception {
        if (isDestroyed()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPresenter();
            }
        }, 5 * 1000);
    }

    private void refreshPresenter() {
        presenter.requestSatelliteStatus();
    }

    /**
     * Stays true until styleChart first runs; later binds skip the styling and reapply only the
     * axis labels and the data.
     */
    private boolean chartStyled = true;

    private void setupXAxis(BarChart barChart) {
        // IndexAxisValueFormatter shows labels[i] under the bar at x = i, matching the indexes set
        // in updateEntries.
        AxisBase xAxis = barChart.getXAxis();
        IndexAxisValueFormatter xAxisValueFormatter = new IndexAxisValueFormatter();
        xAxisValueFormatter.setValues(labels);
        // One label is asked for per signal, but false lets the chart pick the exact tick count.
        xAxis.setLabelCount(signals.length, false);
        xAxis.setValueFormatter(xAxisValueFormatter);
    }

    public class SatelliteAdapter extends RecyclerView.Adapter<CommonViewHolder> {
        @Override
        public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommonViewHolder(activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setsatellite_text, parent, false));
        }

        @Override
        public void onBindViewHolder(CommonViewHolder holder, int position) {
            bindSatelliteItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // The count is zero before the first result and one afterwards.
            return satelliteLocates == null ? 0 : satelliteLocates.size();
        }
    }

    private void bindSatelliteItem(CommonViewHolder holder, int position) {
        final SatelliteLocate locate = satelliteLocates.get(position);
        holder.setText(R.id.dc_item_satellite_status_tv, getSatellite(locate.getStatus()));
        RoundBarChart barChart = (RoundBarChart) holder.getView(R.id.dc_item_satellite_status_chart);
        // The row is styled once per activity, and every bind then sets the labels before the
        // data.
        if (chartStyled) {
            styleChart(barChart);
        }
        setupXAxis(barChart);
        bindChartData(barChart);
    }

    private void styleChart(BarChart barChart) {
        // The flag is cleared first, so later binds of the row skip this block.
        chartStyled = false;
        barChart.setDrawBorders(false);
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.setClickable(false);
        barChart.setTouchEnabled(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(true);
        // The extra bottom offset leaves room for the x-axis strength labels under the bars.
        barChart.setExtraBottomOffset(20);

        AxisBase leftAxis = barChart.getAxisLeft();
        // A fixed range of 0 to 60 matches the cap in updateEntries, so a capped signal fills the
        // full bar height.
        leftAxis.setAxisMaximum(60f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(activity, R.color.dc_color_999999));
    }


    /**
     * Lets the presenter side mark which channel is active; this does nothing when the channel
     * list was never created.
     */
    public void setSelectedChannel(int channel) {
        if (channelAdapter != null)
            channelAdapter.setSelectedIndex(channel);
    }

    public interface OnChannelSelectedListener {
        void onItemSelected(int position);
    }

    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        private List<String> items;
        private OnChannelSelectedListener listener;
        /**
         * Defaults to 0, so the first channel is highlighted until setSelectedIndex is called.
         */
        private int selectedIndex = 0;

        private void dispatchItemClick(int position, View v) {
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }

        public void setSelectedIndex(int selectedIndex) {
            // notifyDataSetChanged rebinds every row, so the previous choice loses its colour and
            // check mark.
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, final int position) {
            String name = items.get(position);
            if (name != null) {
                holder.titleView.setText(name);
                // The click listener is set again on each bind with the position captured at that
                // moment, and it only reports the tap; the highlight moves only when
                // setSelectedIndex is called.
                holder.itemView.setOnClickListener(v -> dispatchItemClick(position, v));
                holder.titleView.setTextColor(ContextCompat.getColor(activity, position == selectedIndex ? R.color.colorAccent : R.color.dialog_text));
                holder.checkMark.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * This does not notify the list; initViews calls it before setAdapter, so the first layout
         * already sees the items.
         */
        public void setData(List<String> items, OnChannelSelectedListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ChannelViewHolder(LayoutInflater.from(activity).inflate(R.layout.dc_item_setting2, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView checkMark;

            public ChannelViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                checkMark = itemView.findViewById(R.id.selected_iv);
            }
        }
    }
}
