/*
 * Shows an ADAS settings list for a `MenuSettings` object that arrives as JSON under the "menu"
 * extra and sends each change to the device through command objects. `onCreate` parses the
 * settings, loads the label and value arrays and builds the list; `refreshMenus` decides which
 * rows exist. Clicks in `SettingViewHolder` either go to `toggleMenu` or open the alert
 * sub-screen. A confirmed change updates `menuSettings`, refreshes the affected rows and calls
 * `returnResult`, so the caller always gets the latest settings JSON. The sub-screen's result
 * replaces `menuSettings` in `onActivityResult`.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.mstar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.AdasMarkInteractor;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandE;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarAdasSettingActivity extends BaseDeviceActivity {

    /**
     * Request code that tells `onActivityResult` the result came from the alert sub-screen opened
     * in `onClick`.
     */
    private static final int REQUEST_ALERT_SETTING = 1;
    private RecyclerView recyclerView;
    private MstarAdasSettingActivity.SettingAdapter adapter;
    /**
     * Parsed from JSON in `onCreate` and replaced wholesale in `onActivityResult`; stays null when
     * no "menu" data arrived, which is why binding and clicking check it before use.
     */
    private MenuSettings menuSettings;
    /**
     * Rows currently shown, in order; rebuilt by `refreshMenus` and read by position in both
     * `bindView` and `onClick`.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    /**
     * `environmentNames` and `values` are parallel arrays: `indexOfValue` turns a device value
     * into an index, and that index picks the label shown for the display row.
     */
    private String[] environmentNames;
    private String[] values;

    /**
     * The ADAS row is always present; the alert and display rows are added only when the ADAS
     * value is exactly "ON". With null settings or "OFF", only one row is shown. The row count can
     * change, so the whole list is rebound.
     */
    private void refreshMenus() {
        menus.clear();
        menus.add(SettingMenu.ADAS);
        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS()) && "ON".equals(menuSettings.getADAS())) {
            menus.add(SettingMenu.ADAS_ALERT);
            menus.add(SettingMenu.ADAS_DISPLAY);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reuses the GPS help layout and hides its help text. The adapter must exist before
     * `refreshMenus` runs, because that method notifies it.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
        TextView helpInfoView = (TextView) findViewById(R.id.gps_help_info);
        helpInfoView.setVisibility(View.GONE);
    }

    /**
     * Sets the result without finishing, so each successful change overwrites the result and the
     * caller gets the latest settings whenever the user leaves.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, intent);
    }

    /**
     * The row position is captured before the asynchronous command so the display callback can
     * refresh just that row. Only the ADAS and ADAS_DISPLAY cases have branches.
     */
    private void toggleMenu(final SettingMenu menu, boolean progress) {
        if (progress) {
            showDefaultProgressDialog();
        }
        final int position = menus.indexOf(menu);
        switch (menu) {
            case ADAS:
                ParamBoolCommandE adasCmd = new ParamBoolCommandE(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        if (response) {
                            // The local value flips only after the device confirms, so it matches
                            // what was sent. For example, "ON" sends "OFF", and on success "OFF"
                            // is stored.
                            menuSettings.setADAS("ON".equals(menuSettings.getADAS()) ? "OFF" : "ON");
                            // Toggling ADAS adds or removes the alert and display rows, so the
                            // list is rebuilt rather than one row refreshed.
                            refreshMenus();
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                });
                // Sends the opposite of the current value: "ON" sends "OFF", and anything else,
                // including "OFF", sends "ON".
                adasCmd.send(!"ON".equals(menuSettings.getADAS()) ? "ON" : "OFF");
                break;
            case ADAS_DISPLAY:
                AdasMarkInteractor adasMarkInteractor = new AdasMarkInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgressDialog();
                        if (response) {
                            menuSettings.setAdasMark("ON".equals(menuSettings.getAdasMark()) ? "OFF" : "ON");
                            // Only the display row's label changes, so just that position is
                            // refreshed.
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                });
                // Same rule as the ADAS toggle: any mark other than "ON" sends "ON".
                adasMarkInteractor.send(!"ON".equals(menuSettings.getAdasMark()) ? "ON" : "OFF");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALERT_SETTING && resultCode == RESULT_OK) {
            if (data != null) {
                // The alert screen returns its full settings as JSON; they replace the local copy
                // and are forwarded to this screen's caller.
                menuSettings = JSON.parseObject(data.getStringExtra("menu"), MenuSettings.class);
                returnResult();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_adas_title));
        String menuData;
        if (savedInstanceState != null) {
            // Saved state takes precedence over the launching intent, so changes made before the
            // activity was recreated survive; `onSaveInstanceState` writes the same key.
            menuData = savedInstanceState.getString("menu", "");
        } else {
            menuData = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuData)) {
            menuSettings = JSON.parseObject(menuData, MenuSettings.class);
        }
        // Both arrays are loaded before the list is set up, because binding the display row reads
        // them.
        environmentNames = getResources().getStringArray(R.array.adas_environment_lable_names);
        values = getResources().getStringArray(R.array.mstar_adas_values);
        setupRecyclerView();
        refreshMenus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }

    /**
     * The row count comes from `menus`; each row's appearance and click handling are delegated to
     * `SettingViewHolder`.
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
            return menus != null ? menus.size() : 0;
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Holders are recycled, so the switch and arrow visibility is reset on every bind before
         * each case sets its own. Listeners are set or cleared in every branch so a recycled row
         * never keeps a stale click handler.
         */
        public void bindView(int position) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    // The ADAS row always shows a switch. It is clickable only when a value is
                    // known; otherwise it is drawn closed and ignores taps.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource("ON".equals(menuSettings.getADAS()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert_title);
                    valueView.setText("");
                    if (menuSettings != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_DISPLAY:
                    nameView.setText(R.string.dc_adas_display_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getAdasMark())) {
                        // The label is chosen by the mark's index in `values`; an unknown mark
                        // maps to index 0 and shows the first label.
                        valueView.setText(environmentNames[indexOfValue(menuSettings.getAdasMark())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // The divider is drawn under every row except the last.
            if (position < menus.size() - 1) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // `getAdapterPosition` reflects rows added or removed by `refreshMenus`, so the menu
            // looked up matches the row that was tapped.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ADAS:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        toggleMenu(menu, true);
                    }
                    break;
                case ADAS_ALERT:
                    if (menuSettings != null) {
                        Intent intent = createDeviceIntent(MstarAdasAlertSettingActivity.class);
                        intent.putExtra("menu", JSON.toJSONString(menuSettings));
                        // Sends the current settings to the alert screen, whose result returns
                        // under `REQUEST_ALERT_SETTING`.
                        startActivityForResult(intent, REQUEST_ALERT_SETTING);
                    }
                    break;
                case ADAS_DISPLAY:
                    // Picking an item other than the one already checked calls toggleMenu, which
                    // flips the mark between ON and OFF.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getAdasMark())) {
                        // `checkedItem` is the index of the current mark in `values` and is
                        // preselected in the dialog.
                        final int checkedItem = indexOfValue(menuSettings.getAdasMark());
                        SelectDialog dialog = new SelectDialog(MstarAdasSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_display_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(environmentNames), checkedItem);
                        dialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                if (index != checkedItem) {
                                    toggleMenu(menu, true);
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
        }

    }

    // Returns the index of the value in the ADAS value array, or 0 if it is not found.
    public int indexOfValue(String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
