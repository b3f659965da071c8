/*
 * Displays the ADAS settings as a list and sends each change to the device. The shared state is a
 * HisiMenu parsed from JSON, taken from saved state first and otherwise from the launching
 * intent's "menu" extra. refreshMenus derives the visible rows from that object, and the view
 * holder draws each row from it and handles taps. updateSetting sends a change through an
 * interactor, writes the confirmed values back into the same object and calls returnMenuResult so
 * the caller receives the updated JSON. The alert sub-screen is opened for a result, and the menu
 * it returns replaces the local one.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.app.Activity;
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
import com.mibetro.calverel.interactor.hisicardvapi.AdasAttrQuery;
import com.mibetro.calverel.interactor.hisicardvapi.AdasSwitchInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.CheckEdogAlertInteractor;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdasSettingActivity extends BaseDeviceActivity {
    /**
     * Request code that ties the alert sub-screen, launched from the ADAS_ALERT row, to its result
     * in onActivityResult.
     */
    private static final int REQUEST_ADAS_ALERT = 1;
    /**
     * Device menu state read by every row. It stays null when no JSON was supplied, and then the
     * rows that need it are drawn without click handling.
     */
    private HisiMenu menu;
    private RecyclerView recyclerView;
    private AdasMenuAdapter adapter;

    /**
     * Parallel string arrays: a value's index in environmentLabelValues picks the display name at
     * the same index in environmentLabelNames.
     */
    private String[] environmentLabelNames;
    private String[] environmentLabelValues;

    /**
     * Rows currently shown, in display order. refreshMenus rebuilds it, and the adapter and view
     * holders read it by position.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    /**
     * Rebuilds the row list from the current menu and redraws the whole list, because the row
     * count follows the switch. With adas_on equal to "1" there are three rows (ADAS, ADAS_ALERT,
     * ADAS_DISPLAY); with any other value, or no menu, only the ADAS row remains. It needs adapter
     * to exist, so initViews must run first.
     */
    private void refreshMenus() {
        menus.clear();
        menus.add(SettingMenu.ADAS);
        //adas开关关闭的情况不显示adas开关之下的其他条目
        if (null != menu && !TextUtils.isEmpty(menu.getAdas_on()) && "1".equals(menu.getAdas_on())) {
            menus.add(SettingMenu.ADAS_ALERT);
            menus.add(SettingMenu.ADAS_DISPLAY);
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new AdasMenuAdapter();
        recyclerView.setAdapter(adapter);
        // The help row is shown only when getCalveRel().externalGpsModule() is true, and tapping
        // it opens GpsHelperActivity. Otherwise the row is removed from the layout.
        if (getCalveRel().externalGpsModule()) {
            TextView helpTextView = (TextView) findViewById(R.id.gps_help_info);
            helpTextView.setText(R.string.dc_gps_adas_helper);
            findViewById(R.id.gps_help).setVisibility(View.VISIBLE);
            findViewById(R.id.gps_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(createDeviceIntent(GpsHelperActivity.class));
                }
            });
        } else {
            findViewById(R.id.gps_help).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_adas_title));
        String menuStr;
        // Saved state is checked first so a recreated activity keeps changes already applied on
        // the device instead of reverting to the intent's original JSON.
        if (null != savedInstanceState) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        // An empty or missing string leaves menu null.
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }


        environmentLabelNames = getResources().getStringArray(R.array.adas_environment_lable_names);
        environmentLabelValues = getResources().getStringArray(R.array.hisi_adas_environment_lable_values);

        // initViews must create the adapter before refreshMenus notifies it.
        initViews();
        refreshMenus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the possibly modified menu under the same "menu" key that onCreate restores
        // from.
        outState.putString("menu", JSON.toJSONString(menu));
    }

    /**
     * Stores the current menu JSON as this activity's result. Each successful change calls it
     * again, so the last call before finishing is what the caller gets.
     */
    private void returnMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Linear search that returns the first index whose value equals the argument. When nothing
     * matches, including null, it returns 0, so an unknown device value shows the first label and
     * preselects the first dialog item.
     */
    public int indexOfEnvironmentValue(String value) {
        for (int i = 0; i < environmentLabelValues.length; ++i) {
            if (environmentLabelValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Draws one row and handles taps on it. Clicks only reach onClick when bindView has registered
     * this holder as the listener.
     */
    public class AdasMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public AdasMenuViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Switch and arrow visibility are reset on every bind because holders are recycled; a
            // holder that last showed the ADAS switch would otherwise keep it on another row.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    // With a known adas_on, the switch image shows "1" as open and anything else
                    // as closed, and the row becomes tappable. Without a value the switch is drawn
                    // closed and the click listener is cleared.
                    if (null != AdasSettingActivity.this.menu && !TextUtils.isEmpty(AdasSettingActivity.this.menu.getAdas_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource("1".equals(AdasSettingActivity.this.menu.getAdas_on()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        // Clearing the listener also matters for recycled holders, which could
                        // still carry one from an earlier bind.
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert_title);
                    valueView.setText("");
                    if (null != AdasSettingActivity.this.menu) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_DISPLAY:
                    nameView.setText(R.string.dc_adas_display_title);
                    // The value label comes from indexOfEnvironmentValue; for example, a value at
                    // index 2 of environmentLabelValues shows environmentLabelNames[2].
                    if (null != AdasSettingActivity.this.menu && !TextUtils.isEmpty(AdasSettingActivity.this.menu.getAdas_environment_lable())) {
                        valueView.setText(environmentLabelNames[indexOfEnvironmentValue(AdasSettingActivity.this.menu.getAdas_environment_lable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // The divider is hidden on the last row only: with three rows, position 2 satisfies 2
            // >= 2.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The row is looked up by adapter position at tap time rather than bind time, so it
            // follows the list after refreshMenus has changed it.
            final SettingMenu menu = menus.get(getAdapterPosition());
            final String value;
            switch (menu) {
                case ADAS:
                    if (null != AdasSettingActivity.this.menu && !TextUtils.isEmpty(AdasSettingActivity.this.menu.getAdas_on())) {
                        // Toggles the switch: a current "1" sends "0", and anything else sends
                        // "1".
                        value = "1".equals(AdasSettingActivity.this.menu.getAdas_on()) ? "0" : "1";
                        // Turning ADAS on first runs CheckEdogAlertInteractor. Only a true result
                        // proceeds to updateSetting, with showProgress false because the progress
                        // dialog is already open. A false result closes the dialog and shows a
                        // single-button message instead of changing the setting.
                        if ("1".equals(value)) {
                            showDefaultProgressDialog();
                            new CheckEdogAlertInteractor(AdasSettingActivity.this, new ResultCallback<Boolean>() {
                                @Override
                                public void onError(int code, String msg) {
                                    dismissProgressDialog();
                                    showSnack(getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(Boolean result) {
                                    if (result) {
                                        updateSetting(value, menu, false);
                                    } else {
                                        dismissProgressDialog();
                                        ActionDialog dialog = new ActionDialog(AdasSettingActivity.this);
                                        dialog.setMessage(getString(R.string.dc_gps_close_adas_alert));
                                        dialog.setSingleButton(getString(R.string.know), null);
                                        dialog.show();
                                    }
                                }
                            }).request();
                        } else {
                            // Turning ADAS off skips the check, and updateSetting opens the
                            // progress dialog itself.
                            updateSetting(value, menu, true);

                        }
                    }
                    break;
                case ADAS_ALERT:
                    if (null != AdasSettingActivity.this.menu) {
                        // Passes the current menu JSON under the same "menu" key; the sub-screen's
                        // returned menu comes back through onActivityResult.
                        Intent intent = createDeviceIntent(AdasAlertSettingActivity.class);
                        intent.putExtra("menu", JSON.toJSONString(AdasSettingActivity.this.menu));
                        startActivityForResult(intent, REQUEST_ADAS_ALERT);
                    }
                    break;
                case ADAS_DISPLAY:
                    if (null != AdasSettingActivity.this.menu && !TextUtils.isEmpty(AdasSettingActivity.this.menu.getAdas_environment_lable())) {
                        int selectionIndex = indexOfEnvironmentValue(AdasSettingActivity.this.menu.getAdas_environment_lable());
                        final SelectDialog selectDialog = new SelectDialog(AdasSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_adas_display_title));
                        selectDialog.setMultiStyle(true);
                        // The dialog lists the display names with the current value preselected.
                        // The chosen position indexes environmentLabelValues, so both arrays must
                        // stay in the same order.
                        selectDialog.setItemsAndSelection(Arrays.asList(environmentLabelNames), selectionIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                updateSetting(environmentLabelValues[position], menu, true);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Sends one change to the device and updates local state only after the device answers. Errors
     * close the progress dialog and show a failure message without touching menu. position is read
     * from menus before the request, and the ADAS_DISPLAY branch uses it to redraw that single
     * row.
     */
    private void updateSetting(final String value, final SettingMenu menu, boolean showProgress) {
        if (showProgress) {
            showDefaultProgressDialog();
        }
        final int position = menus.indexOf(menu);
        switch (menu) {
            case ADAS: {
                // The switch path chains two requests: once the switch request responds,
                // AdasAttrQuery fetches the attributes again. The progress dialog stays open until
                // that second request ends.
                new AdasSwitchInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        new AdasAttrQuery(AdasSettingActivity.this, new ResultCallback<HisiAdasAttr>() {
                            @Override
                            public void onError(int code, String msg) {
                                dismissProgressDialog();
                                showSnack(getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(HisiAdasAttr response) {
                                dismissProgressDialog();
                                // Copies the five fetched attributes into menu. refreshMenus then
                                // adds or removes the rows below the switch according to the new
                                // adas_on, and the result is updated for the caller.
                                AdasSettingActivity.this.menu.setAdas_on(response.getAdas_on());
                                AdasSettingActivity.this.menu.setAdas_environment_lable(response.getAdas_environment_lable());
                                AdasSettingActivity.this.menu.setAdas_lane_departure(response.getAdas_lane_departure());
                                AdasSettingActivity.this.menu.setAdas_limber_crash(response.getAdas_limber_crash());
                                AdasSettingActivity.this.menu.setAdas_limber_launch(response.getAdas_limber_launch());
                                refreshMenus();
                                showSnack(getString(R.string.modify_success));
                                returnMenuResult();
                            }
                        }).fetchAdasAttr();
                    }
                }).request(value);
                break;
            }
            case ADAS_DISPLAY:
                AdasSwitchInteractor adasDisplayInteractor = new AdasSwitchInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        // Only a true result stores the new label locally and redraws its row. A
                        // false result leaves menu unchanged and reports failure.
                        if (result) {
                            AdasSettingActivity.this.menu.setAdas_environment_lable(value);
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                });
                adasDisplayInteractor.setEnvironmentLabel(value);
                break;
        }

    }

    /**
     * Adapter over menus that inflates dc_item_setting for every row and leaves drawing to the
     * holder.
     */
    public class AdasMenuAdapter extends RecyclerView.Adapter<AdasMenuViewHolder> {

        @Override
        public AdasMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdasMenuViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(AdasMenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return null == menus ? 0 : menus.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only an OK result for REQUEST_ADAS_ALERT with a non-empty "menu" extra. That
        // menu replaces the local one and is forwarded as this activity's result.
        if (requestCode == REQUEST_ADAS_ALERT && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String menuStr = data.getStringExtra("menu");
                if (!TextUtils.isEmpty(menuStr)) {
                    menu = JSON.parseObject(menuStr, HisiMenu.class);
                    returnMenuResult();
                }
            }
        }
    }

}
