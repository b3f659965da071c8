/*
 * Shows three ADAS alert settings as rows in a list, lets the user pick a new option for each,
 * sends that choice to the device and returns the updated settings to the caller. The current
 * settings arrive as a JSON "menu" string, from saved state or the launching intent, and are
 * parsed into hisiMenu. Each row maps the stored device value to a display name through a pair of
 * parallel arrays. Picking an option runs in this order: a SelectDialog, then updateSetting, then
 * an AdasSwitchInteractor call. On success the callback writes the value into hisiMenu, refreshes
 * that row and calls returnResult.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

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
import com.mibetro.calverel.interactor.hisicardvapi.AdasSwitchInteractor;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdasAlertSettingActivity extends BaseDeviceActivity {

    /**
     * Row order comes from the order of the adds in onCreate, and updateSetting finds the row to
     * refresh with indexOf on this list.
     */
    private List<SettingMenu> menuList = new ArrayList<SettingMenu>();
    /**
     * Stays null when no menu JSON was supplied. Rows then show an empty value and ignore clicks,
     * because bindView and onClick both check it before any array lookup.
     */
    protected HisiMenu hisiMenu;
    private SettingAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Each Names array is read by index alongside its Values array. Entry i of a Values array is
     * the string sent to the device, and entry i of the matching Names array is the text shown for
     * it. A Names array needs at least as many entries as its Values array, because an index found
     * in the values is used to read the names.
     */
    private String[] limberLaunchNames;
    private String[] limberLaunchValues;
    private String[] laneDepartureNames;
    private String[] laneDepartureValues;
    private String[] limberCrashNames;
    private String[] limberCrashValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_adas_alert_title));

        // Saved state is checked first because onSaveInstanceState writes the latest hisiMenu,
        // which includes changes confirmed after launch. The intent extra only holds the values
        // from when the screen opened.
        String menu;
        if (null != savedInstanceState) {
            // A missing key yields "", which the isEmpty check below treats as no menu.
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }

        // Null or empty input skips parsing, so hisiMenu stays null.
        if (!TextUtils.isEmpty(menu)) {
            hisiMenu = JSON.parseObject(menu, HisiMenu.class);
        }

        // The arrays must be loaded before initRecyclerView, because binding a row reads them
        // right away.
        limberLaunchNames = getResources().getStringArray(R.array.adas_limber_launch_names);
        limberLaunchValues = getResources().getStringArray(R.array.hisi_adas_limber_launch_values);
        laneDepartureNames = getResources().getStringArray(R.array.adas_lane_departure_names);
        laneDepartureValues = getResources().getStringArray(R.array.hisi_adas_lane_departure_values);
        limberCrashNames = getResources().getStringArray(R.array.adas_limber_crash_names);
        limberCrashValues = getResources().getStringArray(R.array.hisi_adas_limber_crash_values);

        menuList.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        menuList.add(SettingMenu.ADAS_LANE_DEPARTURE);
        menuList.add(SettingMenu.ADAS_LIMBER_CRASH);
        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current hisiMenu as JSON under the same "menu" key that onCreate reads back.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Item count follows menuList, so the list has exactly the rows added in onCreate.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return null != menuList ? menuList.size() : 0;
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View dividerView;
        View arrowView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Holders are recycled, so every branch sets the click listener or clears it to null.
            // Without that, a row with no value could keep a listener from a row bound earlier.
            final SettingMenu menu = menuList.get(position);
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    if (null != hisiMenu && !TextUtils.isEmpty(hisiMenu.getAdas_limber_launch())) {
                        // The stored value is turned into a display name through its index. For
                        // example, if limberLaunchValues were {"a","b"} and the stored value were
                        // "b", index 1 would select limberLaunchNames[1]. An unmatched value shows
                        // the first name.
                        valueView.setText(limberLaunchNames[limberLaunchIndex(hisiMenu.getAdas_limber_launch())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    // These six plugin names select the common lane departure title. The same list
                    // appears in onClick for the dialog title, so a change to one list needs the
                    // same change in the other.
                    if ("Mai16HisDashCam".equals(getPluginName())
                            || "MAI4KHisiDashCam".equals(getPluginName())
                            || "Mai2500HisiDashCamIntl".equals(getPluginName())
                            || "Mai2500HisiDashCam".equals(getPluginName())
                            || "Mai2400HisiDashCam".equals(getPluginName())
                            || "Mai2401HisiDashCam".equals(getPluginName())) {
                        nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    } else {
                        nameView.setText(R.string.dc_adas_lane_departure_title);
                    }
                    if (null != hisiMenu && !TextUtils.isEmpty(hisiMenu.getAdas_lane_departure())) {
                        valueView.setText(laneDepartureNames[laneDepartureIndex(hisiMenu.getAdas_lane_departure())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    if (null != hisiMenu && !TextUtils.isEmpty(hisiMenu.getAdas_limber_crash())) {
                        valueView.setText(limberCrashNames[limberCrashIndex(hisiMenu.getAdas_limber_crash())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Only the last row hides its divider. With three rows, position 2 satisfies 2 >= 2
            // and is hidden, while positions 0 and 1 keep it.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The row's menu item comes from the holder's current adapter position, not from the
            // position it was first bound at.
            final SettingMenu menu = menuList.get(getAdapterPosition());
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    // Repeats the bind-time check, so the dialog opens only when a stored value
                    // exists to preselect.
                    if (null != hisiMenu && !TextUtils.isEmpty(hisiMenu.getAdas_limber_launch())) {
                        // The index of the current value becomes the dialog's preselected item, so
                        // the user sees the active option checked.
                        int index = limberLaunchIndex(hisiMenu.getAdas_limber_launch());

                        SelectDialog alertDialog = new SelectDialog(AdasAlertSettingActivity.this);
                        alertDialog.setTitle(getString(R.string.dc_adas_limber_launch_title));
                        alertDialog.setMultiStyle(true);
                        alertDialog.setItemsAndSelection(Arrays.asList(limberLaunchNames), index);
                        alertDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The dialog reports a position in the names list. The same
                                // position reads the device value from limberLaunchValues, which
                                // relies on both arrays keeping the same order.
                                updateSetting(limberLaunchValues[position], menu);
                            }
                        });
                        alertDialog.show();
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    if (null != hisiMenu && !TextUtils.isEmpty(hisiMenu.getAdas_lane_departure())) {
                        int index = laneDepartureIndex(hisiMenu.getAdas_lane_departure());
                        SelectDialog alertDialog = new SelectDialog(AdasAlertSettingActivity.this);
                        if ("Mai16HisDashCam".equals(getPluginName())
                                || "MAI4KHisiDashCam".equals(getPluginName())
                                || "Mai2500HisiDashCamIntl".equals(getPluginName())
                                || "Mai2500HisiDashCam".equals(getPluginName())
                                || "Mai2400HisiDashCam".equals(getPluginName())
                                || "Mai2401HisiDashCam".equals(getPluginName())) {
                            alertDialog.setTitle(getString(R.string.dc_adas_lane_departure_title_common));
                        } else {
                            alertDialog.setTitle(getString(R.string.dc_adas_lane_departure_title));
                        }
                        alertDialog.setMultiStyle(true);
                        alertDialog.setItemsAndSelection(Arrays.asList(laneDepartureNames), index);
                        alertDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The chosen position reads from laneDepartureValues, paired with
                                // the laneDepartureNames list the dialog showed.
                                updateSetting(laneDepartureValues[position], menu);
                            }
                        });
                        alertDialog.show();
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    if (null != hisiMenu && !TextUtils.isEmpty(hisiMenu.getAdas_limber_crash())) {
                        int index = limberCrashIndex(hisiMenu.getAdas_limber_crash());

                        SelectDialog alertDialog = new SelectDialog(AdasAlertSettingActivity.this);
                        alertDialog.setTitle(getString(R.string.dc_adas_limber_crash_title));
                        alertDialog.setMultiStyle(true);
                        alertDialog.setItemsAndSelection(Arrays.asList(limberCrashNames), index);
                        alertDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The chosen position reads from limberCrashValues, paired with
                                // the limberCrashNames list shown in this dialog.
                                updateSetting(limberCrashValues[position], menu);

                            }
                        });
                        alertDialog.show();
                    }
                    break;
            }
        }
    }

    // Unknown values fall back to the first entry.
    public int limberLaunchIndex(String value) {
        // A linear scan returns the first exact match. equals is called on the array element, so a
        // null value finds no match and returns 0 instead of throwing.
        for (int i = 0; i < limberLaunchValues.length; i++) {
            if (limberLaunchValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup as limberLaunchIndex, over laneDepartureValues. Unknown or null values give 0.
     */
    public int laneDepartureIndex(String value) {
        for (int i = 0; i < laneDepartureValues.length; i++) {
            if (laneDepartureValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup as limberLaunchIndex, over limberCrashValues. Unknown or null values give 0.
     */
    public int limberCrashIndex(String value) {
        for (int i = 0; i < limberCrashValues.length; i++) {
            if (limberCrashValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The progress dialog opens before the request, and both callbacks of every branch dismiss it.
     * hisiMenu changes only after the device reports success, so on a false result or a failure
     * the old value stays and the row is not refreshed.
     */
    private void updateSetting(final String value, SettingMenu menu) {
        showDefaultProgressDialog();
        // The row position is computed before the request starts, so the callback refreshes the
        // row for this setting.
        final int position = menuList.indexOf(menu);
        switch (menu) {
            case ADAS_LIMBER_LAUNCH:
                // Launch alerts are sent through setAdasLimberLaunch. The other two settings use
                // requestLaneDeparture and requestForwardCollision on the same interactor type.
                new AdasSwitchInteractor(this, new callback.ResultCallback<Boolean>() {

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        // A true result means the device accepted the value, so it is copied into
                        // hisiMenu. That way the next bind, the saved state and the returned JSON
                        // all show it.
                        if (result) {
                            hisiMenu.setAdas_limber_launch(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            // The result is set after each successful change, so the caller gets
                            // the latest settings whenever the activity finishes.
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).setAdasLimberLaunch(value);
                break;
            case ADAS_LANE_DEPARTURE:
                new AdasSwitchInteractor(this, new callback.ResultCallback<Boolean>() {

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // On success the lane departure value is stored and its row is rebound
                            // from hisiMenu.
                            hisiMenu.setAdas_lane_departure(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).requestLaneDeparture(value);
                break;
            case ADAS_LIMBER_CRASH:
                new AdasSwitchInteractor(this, new callback.ResultCallback<Boolean>() {

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // On success the crash value is stored and its row is rebound from
                            // hisiMenu.
                            hisiMenu.setAdas_limber_crash(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).requestForwardCollision(value);
                break;
        }
    }

    /**
     * setResult does not close the activity. Each call replaces the pending result, so the last
     * successful change decides what the caller receives.
     */
    protected void returnResult() {
        Intent data = new Intent();
        // The whole hisiMenu is serialized, not only the changed field, under the same "menu" key
        // this activity reads on launch.
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }
}
