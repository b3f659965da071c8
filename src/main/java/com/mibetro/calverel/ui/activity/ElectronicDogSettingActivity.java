/*
 * Shows a dash cam's electronic-dog settings as a short list, and lets the user switch the feature
 * and open its sub-settings. The settings come as HisiMenu JSON under "menu", from saved state or
 * the intent, and are parsed into hisiMenu. A successful switch change and a returned alert-screen
 * result both update that object, and each is sent back to the caller as "menu" JSON. refreshMenus
 * rebuilds the rows from hisiMenu, and MenuAdapter and MenuViewHolder draw those rows and route
 * taps. Turning the feature on first asks the device through CheckEdogAlertInteractor, then
 * switches it and re-reads its attributes before the list is rebuilt.
 */
package com.mibetro.calverel.ui.activity;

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
import com.mibetro.calverel.interactor.hisicardvapi.CheckEdogAlertInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogAttrInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogSwitchInteractor;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiEdogAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.EdogAlertSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.GpsHelperActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogSettingActivity extends BaseDeviceActivity {

    /**
     * Request code used to start EdogAlertSettingActivity; onActivityResult matches on it.
     */
    private static final int REQUEST_EDOG_ALERT = 1;
    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;

    /**
     * Current device settings. It is null when no "menu" JSON was supplied; then the switch row
     * shows closed and rows ignore taps.
     */
    private HisiMenu hisiMenu;

    /**
     * Rows that MenuAdapter reads directly. Any rebuild must be followed by notifyDataSetChanged
     * so the RecyclerView matches the list.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    /**
     * The switch row is always present, and a second row is added only when edog_on is "1".
     * Example: edog_on "0" gives one row. Edog_on "1" on a listed plugin with the scheme allowed
     * gives the switch plus cache-province. Any other case with "1" gives the switch plus alert.
     */
    private void refreshMenus() {
        menus.clear();
        menus.add(SettingMenu.ELECTRONIC_DOG);
        if (this.hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on())) {
            // Province caching replaces the alert row only when both hold: the plugin name is one
            // of these, and the application allows the "electronic_dog_data" scheme.
            if (("MAI4KHisiDashCam".equals(getPluginName())
                    || "Mai16HisDashCam".equals(getPluginName())
                    || "Mai2500HisiDashCam".equals(getPluginName())
                    || "Mai2400HisiDashCam".equals(getPluginName())
                    || "Mai2401HisiDashCam".equals(getPluginName()))
                    && BaseApplication.fromContext(this).isAllowedScheme("electronic_dog_data")) {
                menus.add(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE);
            } else {
                menus.add(SettingMenu.ELECTRONIC_DOG_ALERT);
            }
        }
        // menuAdapter is created in initViews, so onCreate must call initViews before this.
        menuAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        menuAdapter = new MenuAdapter();
        recyclerView.setAdapter(menuAdapter);
        // The GPS help bar appears only for devices with an external GPS module. Tapping it opens
        // GpsHelperActivity for the same device.
        if (getCalveRel().externalGpsModule()) {
            ((TextView) findViewById(R.id.gps_help_info)).setText(R.string.dc_gps_edog_helper);
            findViewById(R.id.gps_help).setVisibility(View.VISIBLE);
            findViewById(R.id.gps_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(createDeviceIntent(GpsHelperActivity.class));
                }
            });
        } else {
            findViewById(R.id.gps_help).setVisibility(View.GONE);
        }
    }

    /**
     * Returns all of hisiMenu as JSON so the caller can replace its copy. Each later call
     * overwrites the pending result, so the caller gets the latest state.
     */
    private void sendResult() {
        Intent result = new Intent();
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, result);
    }

    /**
     * Sends one setting change to the device; only ELECTRONIC_DOG is acted on. A successful switch
     * is followed by an attribute fetch, so local state is taken from the device rather than from
     * option. Pass showProgress false when the caller already shows the progress dialog.
     */
    private void applyMenuChange(final String option, final SettingMenu menu, boolean showProgress) {
        if (showProgress) {
            showDefaultProgressDialog();
        }
        switch (menu) {
            case ELECTRONIC_DOG:
                HisiEdogSwitchInteractor hisiEdogSwitchInteractor = new HisiEdogSwitchInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        // After the switch succeeds, the attributes are read back. Their three
                        // edog fields are copied into hisiMenu, and the rows are rebuilt because
                        // the second row depends on edog_on.
                        HisiEdogAttrInteractor hisiEdogAttrInteractor = new HisiEdogAttrInteractor(ElectronicDogSettingActivity.this, new ResultCallback<HisiEdogAttr>() {
                            @Override
                            public void onResponse(HisiEdogAttr edogAttr) {
                                dismissProgressDialog();

                                hisiMenu.setEdog_on(edogAttr.getEdog_on());
                                hisiMenu.setEdog_photo_enable(edogAttr.getEdog_photo_enable());
                                hisiMenu.setEdog_ratelimit_enable(edogAttr.getEdog_ratelimit_enable());
                                refreshMenus();
                                showSnack(getString(R.string.modify_success));
                                sendResult();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                // On either failure hisiMenu is untouched, so the switch keeps
                                // showing its old state.
                                dismissProgressDialog();
                                showSnack(getString(R.string.modify_fail));
                            }
                        });
                        hisiEdogAttrInteractor.fetchAttr();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                // Starts the asynchronous chain; this method returns before any callback runs.
                hisiEdogSwitchInteractor.applyOption(option);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDOG_ALERT:
                if (RESULT_OK == resultCode && data != null) {
                    String edogAttrString = data.getStringExtra("edogAttr");
                    if (!TextUtils.isEmpty(edogAttrString)) {
                        HisiEdogAttr edogAttr = JSON.parseObject(edogAttrString, HisiEdogAttr.class);
                        hisiMenu.setEdog_on(edogAttr.getEdog_on());
                        hisiMenu.setEdog_photo_enable(edogAttr.getEdog_photo_enable());
                        hisiMenu.setEdog_ratelimit_enable(edogAttr.getEdog_ratelimit_enable());
                        sendResult();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_electronic_dog_title));
        String menu;
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menu)) {
            hisiMenu = JSON.parseObject(menu, HisiMenu.class);
        }

        initViews();
        refreshMenus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the possibly changed hisiMenu under the same "menu" key that onCreate reads back.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }

    /**
     * Maps each position one-to-one onto the menus list; each row is drawn by
     * MenuViewHolder.bindView.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dc_item_setting, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder menuViewHolder, int i) {
            menuViewHolder.bindView(i);
        }

        @Override
        public int getItemCount() {
            return menus != null ? menus.size() : 0;
        }
    }

    /**
     * Holds the views of one dc_item_setting row and handles its taps. bindView sets or clears the
     * click listener, so rows without data ignore clicks.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Resets switch and arrow visibility first because holders are recycled across row types;
         * the switch case then overrides them.
         */
        public void bindView(int position) {

            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);

            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ELECTRONIC_DOG:
                    titleView.setText(R.string.dc_electronic_dog_title);
                    // With a known edog_on, the switch shows open for "1" and closed for anything
                    // else, and the row is tappable. Without data it shows closed and the listener
                    // is removed.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource("1".equals(hisiMenu.getEdog_on()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG_ALERT:
                    titleView.setText(R.string.dc_electronic_dog_alert_title);
                    valueView.setText("");
                    if (hisiMenu != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG_CACHE_PROVINCE:
                    titleView.setText(R.string.electronic_dog_cache_province);
                    valueView.setText("");
                    if (hisiMenu != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;

                default:
                    break;
            }
            // Hides the divider on the last row. Example: with two rows, position 1 >= 2 - 1, so
            // it is hidden.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Looks up the tapped row by the holder's current adapter position, not the position
            // it was bound at.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ELECTRONIC_DOG:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        String newValue;
                        // Toggles the value: "1" becomes "0", and any other non-empty value
                        // becomes "1".
                        if ("1".equals(hisiMenu.getEdog_on())) {
                            newValue = "0";
                        } else {
                            newValue = "1";
                        }
                        // Switching on is only allowed after the device confirms it
                        if ("1".equals(newValue)) {
                            // This dialog covers both the check and the change that follows, which
                            // is why applyMenuChange is called with showProgress false.
                            showDefaultProgressDialog();
                            final String finalValue = newValue;
                            CheckEdogAlertInteractor checkEdogAlertInteractor = new CheckEdogAlertInteractor(ElectronicDogSettingActivity.this, new ResultCallback<Boolean>() {
                                @Override
                                public void onResponse(Boolean aBoolean) {
                                    // True lets the switch-on proceed. False dismisses the
                                    // progress and explains with a one-button dialog, and the
                                    // setting stays off.
                                    if (aBoolean) {
                                        applyMenuChange(finalValue, menu, false);
                                    } else {
                                        dismissProgressDialog();
                                        ActionDialog dialog = new ActionDialog(ElectronicDogSettingActivity.this);
                                        dialog.setMessage(getString(R.string.dc_gps_close_edog_alert));
                                        dialog.setSingleButton(getString(R.string.know), null);
                                        dialog.show();
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMessage) {
                                    dismissProgressDialog();
                                    showSnack(getString(R.string.modify_fail));
                                }
                            });
                            checkEdogAlertInteractor.request();
                        } else {
                            // Switching off skips the device check and shows its own progress
                            // dialog.
                            applyMenuChange(newValue, menu, true);
                        }
                    }

                    break;
                case ELECTRONIC_DOG_ALERT:
                    if (hisiMenu != null) {
                        // Passes only the three edog fields to the alert screen, as JSON under
                        // "edogAttr", the same key onActivityResult reads back.
                        HisiEdogAttr edogAttr = new HisiEdogAttr();
                        edogAttr.setEdog_on(hisiMenu.getEdog_on());
                        edogAttr.setEdog_photo_enable(hisiMenu.getEdog_photo_enable());
                        edogAttr.setEdog_ratelimit_enable(hisiMenu.getEdog_ratelimit_enable());
                        Intent intent = createDeviceIntent(EdogAlertSettingActivity.class);
                        intent.putExtra("edogAttr", JSON.toJSONString(edogAttr));
                        startActivityForResult(intent, REQUEST_EDOG_ALERT);
                    }
                    break;
                case ELECTRONIC_DOG_CACHE_PROVINCE:
                    // Opened without a result, so returning from it does not change hisiMenu.
                    startActivity(createDeviceIntent(ElectronicDogCacheProvinceActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

}
