/*
 * Shows three ADAS alert settings (SAG, LDWS, FCWS) as a list and lets the user change each one on
 * the device. The current values arrive as MenuSettings JSON from the launching intent or the
 * saved state. A row click opens a SelectDialog, and the chosen value goes to the device through
 * one of three command classes. Only on a confirmed reply is the cached MenuSettings updated, the
 * row redrawn and the activity result replaced with the full settings JSON. The name arrays, value
 * arrays and menus list must all be filled before initList attaches the adapter, because binding
 * reads them immediately.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.mstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandD;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorH;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandG;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;

import callback.ResultCallback;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarAdasAlertSettingActivity extends BaseDeviceActivity {
    /**
     * Fixed row order for the list; a row's adapter position is its index here, which is what
     * updateMenu passes to notifyItemChanged.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Stays null when no menu JSON was supplied; binding and clicking check for null, and
     * updateMenu is only reached from a click that already required it non-null.
     */
    private MenuSettings menuSettings;
    /**
     * Each values array is parallel to its names array: the value at index i is shown with the
     * name at index i.
     */
    private String[] launchValues;
    private String[] laneValues;
    private String[] crashValues;
    private String[] launchNames;
    private String[] laneNames;
    private String[] crashNames;

    /**
     * Builds the cached settings and the row data, then the list; the arrays must be loaded before
     * initList because the adapter binds rows from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_adas_alert_title));
        String menu;
        // Saved state takes precedence over the intent, so a recreated activity keeps values
        // changed after launch rather than the ones it was started with.
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }
        // An empty or missing menu string leaves menuSettings null, and every row then shows a
        // blank value and ignores clicks.
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }

        launchNames = getResources().getStringArray(R.array.adas_limber_launch_names);
        // All three value arrays come from the same resource, so each names array must have at
        // least as many entries as that array for the lookups in bindView to stay in range.
        launchValues = getResources().getStringArray(R.array.mstar_adas_values);
        laneNames = getResources().getStringArray(R.array.adas_lane_departure_names);
        laneValues = getResources().getStringArray(R.array.mstar_adas_values);
        crashNames = getResources().getStringArray(R.array.adas_limber_crash_names);
        crashValues = getResources().getStringArray(R.array.mstar_adas_values);
        // This order decides the row order on screen and the positions used by bindView and
        // onClick.
        menus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        menus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        menus.add(SettingMenu.ADAS_LIMBER_CRASH);
        initList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current cache, including changes made here, which onCreate reads back first
        // on recreation.
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }

    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The row count is fixed at three after onCreate, so a fixed size holds.
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    // Sends the selected value and stores it in the cache on success.
    private void updateMenu(final String v, final SettingMenu menu) {
        // The progress dialog opened here is dismissed on every path of each callback, both error
        // and response.
        showDefaultProgressDialog();
        // Taken before the asynchronous call; it stays valid because menus never changes after
        // onCreate.
        final int index = menus.indexOf(menu);
        switch (menu) {
            case ADAS_LIMBER_LAUNCH:
                // A false response and an error both show the failure message and leave the cache,
                // the row and the result untouched.
                new ParamBoolCommandD(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // Stores the value that was sent once the device confirms it.
                            menuSettings.setSAG(v);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                }).send(v);
                break;
            case ADAS_LANE_DEPARTURE:
                new ArgOkPrefixCommandG(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // Only after a confirmed write does the cache change, so the row and
                            // the returned JSON never show a value the device rejected.
                            menuSettings.setLDWS(v);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                }).send(v);
                break;
            case ADAS_LIMBER_CRASH:
                // This command is started with request(v), while the other two use send(v).
                new StringArgSetInteractorH(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            menuSettings.setFCWS(v);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                }).request(v);
                break;
        }
    }

    /**
     * setResult only records the data; the caller receives it when this activity finishes. Each
     * later success overwrites it with the whole current MenuSettings, not just the changed field.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * One row: binds the name and current value for its menu entry and opens the chooser on click.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.valueView = (TextView) itemView.findViewById(R.id.value);
            this.arrowView = itemView.findViewById(R.id.list_arrow);
            this.dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            final SettingMenu menu = menus.get(position);
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    // The click listener is attached only when a value is cached and removed
                    // otherwise, so a recycled holder never keeps a listener from an earlier bind.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getSAG())) {
                        // An unknown SAG value maps to index 0, so the first launch name is shown
                        // instead of failing.
                        valueView.setText(launchNames[indexOfLaunchValue(menuSettings.getSAG())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLDWS())) {
                        valueView.setText(laneNames[indexOfLaneValue(menuSettings.getLDWS())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getFCWS())) {
                        valueView.setText(crashNames[indexOfCrashValue(menuSettings.getFCWS())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider on the last row only; with three rows, position 2 hides it and 0
            // and 1 show it.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Re-checks the cached value below even though the listener is only set when one
            // exists.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getSAG())) {
                        // Pre-selects the entry matching the cached value, or the first entry when
                        // it is unknown.
                        int selectIndex = indexOfLaunchValue(menuSettings.getSAG());
                        SelectDialog selectDialog = new SelectDialog(MstarAdasAlertSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_adas_limber_launch_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(launchNames), selectIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The dialog lists launchNames, so the picked position selects the
                                // value at the same index in the parallel launchValues.
                                updateMenu(launchValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLDWS())) {
                        int selectIndex = indexOfLaneValue(menuSettings.getLDWS());
                        SelectDialog selectDialog = new SelectDialog(MstarAdasAlertSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_adas_lane_departure_title_common));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(laneNames), selectIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Position maps into laneValues the same way as the launch row.
                                updateMenu(laneValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getFCWS())) {
                        int selectIndex = indexOfCrashValue(menuSettings.getFCWS());
                        SelectDialog selectDialog = new SelectDialog(MstarAdasAlertSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_adas_limber_crash_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(crashNames), selectIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Position maps into crashValues the same way as the launch row.
                                updateMenu(crashValues[position], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
            }
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same item layout; viewType is not used.
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // The null check never fires in practice, since menus is assigned at declaration; the
            // count is three after onCreate.
            return menus != null ? menus.size() : 0;
        }
    }

    /**
     * Linear search for the position of a lane value; a value not in the array, or a null key,
     * returns 0 rather than -1, so callers can index the names array directly.
     */
    public int indexOfLaneValue(String key) {
        for (int i = 0; i < laneValues.length; i++) {
            if (laneValues[i].equals(key)) return i;
        }
        return 0;
    }

    /**
     * Same lookup for crash values, with the same fallback of 0 when the key is absent.
     */
    public int indexOfCrashValue(String key) {
        for (int i = 0; i < crashValues.length; i++) {
            if (crashValues[i].equals(key)) return i;
        }
        return 0;
    }

    /**
     * Same lookup for launch values; for example, a cached value matching the third entry returns
     * 2, and one matching no entry returns 0.
     */
    public int indexOfLaunchValue(String key) {
        for (int i = 0; i < launchValues.length; i++) {
            if (launchValues[i].equals(key)) return i;
        }
        return 0;
    }

}
