/*
 * Shows the electronic dog settings screen: a fixed header row followed by toggle rows that the
 * setting config builds from hisiMenu, joined through a ConcatAdapter. Tapping a toggle computes
 * the opposite "0"/"1" value into pendingValue and hands it to the presenter that onCreate picked
 * by conType. The presenter answers through the on...SetResult callbacks, which update hisiMenu,
 * redraw the list and store the menu as this activity's JSON result. Under OPTION_36, switching
 * the main toggle on first queries 4G status and then opens the agreement page. That page's result
 * sets the agreed flag and, once the user has agreed, applies the pending value.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.hisicardvapi.Status4gQuery;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.Status4g;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.ElectronicDogPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.ElectronicDogPresenter2;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;
import contract.DogPresenter;

import java.util.ArrayList;
import java.util.List;

public class SettingCloudElectronicDogActivity extends BleSettingActivity {

    private RecyclerView recyclerView;
    /**
     * Rows shown below the header, in MenuAdapter order. reloadMenuItems rebuilds the list, and
     * both the adapter and the view holders read it by position.
     */
    private final List<SettingMenu> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;
    /**
     * Parsed from the "adasAttr" string on create or restore, and written back in
     * onSaveInstanceState so it survives recreation.
     */
    private HisiDeviceAttr deviceAttr;

    private ConcatAdapter concatAdapter;

    private final Activity activity = this;


    /**
     * Holds the value the last tap asked for, "0" or "1". It is kept across the 4G query and the
     * agreement page so onActivityResult can still apply it to ELECTRONIC_DOG afterwards.
     */
    String pendingValue = "";

    /**
     * Set in onCreate from conType: ElectronicDogPresenter2 for OPTION_36, or
     * ElectronicDogPresenter with a BLE device for OPTION_37. It must be assigned before
     * initViews, which calls syncAuth on it.
     */
    DogPresenter presenter;
    /**
     * The same key serves the launch intent and the saved instance state.
     */
    public static final String ADAS_ATTR_KEY = "adasAttr";
    private static final int REQUEST_ADAS_ATTR = 1;
    private TextView statusText;
    private TextView agreementText;
    /**
     * Carries the same "adasAttr" key, read from result data that returns under REQUEST_ADAS_ATTR.
     */
    public static final String EXTRA_ADAS_ATTR = "adasAttr";

    /**
     * Mirrors whether edog_auth is exactly "1". It drives the status text and is passed to the
     * agreement page.
     */
    private boolean agreed = false;
    /**
     * Starts this screen for a result with request code 1. If saveMenuResult ran, the caller
     * receives the updated menu JSON under "menu".
     */
    public static void launch(Activity activity, String deviceId, String menu, int conType, String adasAttr) {
        Intent intent = new Intent(activity, SettingCloudElectronicDogActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("adasAttr", adasAttr);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Only the exact string "1" counts as agreed, so "0", null or any other value clears the flag.
     */
    public void updateAuth(String auth) {
        hisiMenu.setEdog_auth(auth);
        agreed = "1".equals(auth);
    }

    /**
     * The header adapter always supplies the first row, and the menu rows follow it. The last step
     * asks the presenter to sync the auth value already stored in hisiMenu, so presenter must
     * exist before this runs.
     */
    private void initViews() {
        statusText = (TextView) findViewById(R.id.privacy_tv);
        agreementText = (TextView) findViewById(R.id.privacy_tv2);
        agreementText.setText(R.string.dc_setting_cloud_electronic_dog_agreement);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        menuAdapter = new MenuAdapter();
        concatAdapter = new ConcatAdapter(new HeaderAdapter(), menuAdapter);
        recyclerView.setAdapter(concatAdapter);
        presenter.syncAuth(hisiMenu.getEdog_auth());

        agreementText.setOnClickListener(v -> onAgreementClick(v));

    }

    /**
     * GONE rather than INVISIBLE, so the hidden privacy texts take no layout space.
     */
    private void setPrivacyVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        statusText.setVisibility(visibility);
        agreementText.setVisibility(visibility);
    }

    /**
     * Presenter callback after setPhoto. On success the new value is stored, the list is redrawn
     * and the result is saved. On failure hisiMenu is untouched, so the switch keeps its old
     * image.
     */
    public void onPhotoSetResult(Boolean result, String value) {
        dismissProgressDialog();
        if (result) {
            hisiMenu.setEdog_photo_enable(value);
            menuAdapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Same flow as onPhotoSetResult, for the rate-limit value.
     */
    public void onRateLimitSetResult(Boolean result, String editValue) {
        dismissProgressDialog();
        if (result) {
            hisiMenu.setEdog_ratelimit_enable(editValue);
            menuAdapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Same flow as onPhotoSetResult, for the road-condition value.
     */
    public void onRoadConditionSetResult(Boolean result, String settingValue) {
        dismissProgressDialog();
        if (result) {
            hisiMenu.setEdog_roadconditions_enable(settingValue);
            menuAdapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Turning the main switch off also revokes authorisation through setAuth("0"). The whole row
     * list is rebuilt rather than just redrawn, because getElectronicDogItems receives hisiMenu
     * and may return a different set of rows for the new value.
     */
    public void onEdogOnSetResult(Boolean result, String pendingValue) {
        dismissProgressDialog();
        if (result) {
            if ("0".equals(pendingValue)) {
                presenter.setAuth("0");
            }
            hisiMenu.setEdog_on(pendingValue);
            reloadMenuItems();
            showSnack(getString(R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Replaces the activity result on every call, so the caller always sees the latest hisiMenu
     * serialised with fastjson.
     */
    private void saveMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", com.alibaba.fastjson.JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
    }

    public void onModifyFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * The privacy texts are hidden first and shown again only when the config returns a
     * GROUP_EDOG_BROADCAST row. For example, a config returning only the toggle rows leaves them
     * hidden.
     */
    private void reloadMenuItems() {
        menuItems.clear();
        setPrivacyVisible(false);
        List<SettingMenuItem> items = getCalveRel().getSettingConfig().getElectronicDogItems(hisiMenu,
                getDeviceType(), getDeviceModule(), getDeviceChannel());
        for (SettingMenuItem item : items) {
            menuItems.add(item.getSettingMenu());
        }
        if (menuItems.contains(SettingMenu.GROUP_EDOG_BROADCAST)) {
            setPrivacyVisible(true);
        }
        menuAdapter.notifyDataSetChanged();
    }


    /**
     * Request code 20 makes onActivityResult only re-sync auth on return, without applying
     * pendingValue.
     */
    private void onAgreementClick(View v) {
        openAgreement(20);
    }


    /**
     * Uses REQUEST_CODE_JOIN, so a successful return can also apply the pending ELECTRONIC_DOG
     * value under OPTION_36.
     */
    public void openAgreementForResult() {
        openAgreement(SetCloudDogAgreementAct.REQUEST_CODE_JOIN);
    }

    /**
     * Shown when the 4G query does not report status "1". The single button gets a null listener,
     * so pressing it triggers no further step here.
     */
    public void showFourGDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setTitle(getString(R.string.dc_setting_cloud_electronic_4g_dialog_title));
        dialog.setMessage(getString(R.string.dc_setting_cloud_electronic_dog_4g_dialog_content));
        dialog.setSingleButton(getString(R.string.dc_i_know), null);
        dialog.show();
    }

    /**
     * Shows a progress dialog, then routes the value to the presenter setter for the tapped row.
     * The matching on...SetResult callback or onModifyFailed dismisses the dialog.
     */
    private void applyMenuSetting(String value, SettingMenu settingMenu) {
        showDefaultProgressDialog();
        switch (settingMenu) {
            case ELECTRONIC_DOG:
                presenter.setEdogOn(value);
                break;
            case ELECTRONIC_DOG_RATELIMIT:
                presenter.setRateLimit(value);
                break;
            case ELECTRONIC_DOG_PHOTO:
                //电子眼
                presenter.setPhoto(value);
                break;
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                presenter.setRoadCondition(value);
                break;
        }
    }

    /**
     * Called after an auth result so the status line matches the agreed flag.
     */
    private void refreshStatusText() {
        if (agreed) {
            statusText.setText(R.string.dc_setting_cloud_electronic_dog_had_joined_status);
        } else {
            statusText.setText(R.string.dc_setting_cloud_electronic_dog_not_join_status);
        }
    }

    /**
     * Passes the current agreed flag so the agreement page can show the existing state. The page
     * reports back through the "isAgree" extra.
     */
    private void openAgreement(int requestCodeValue) {
        SetCloudDogAgreementAct.launch(
                activity, getDeviceIdOfDevice(), agreed, requestCodeValue, conType
        );
        overridePendingTransition(R.anim.second_activity_in, R.anim.first_activity_out);
    }

    private void verifyCloudStatus() {
        checkCloudStatus();
    }


    /**
     * Runs the 4G status query asynchronously and dismisses the progress dialog on both outcomes.
     * Only a non-null response with status "1" opens the agreement page. A null response or any
     * other status shows the 4G dialog, and a failure just closes the dialog.
     */
    private void checkCloudStatus() {
        new Status4gQuery(this, new ResultCallback<Status4g>() {
            @Override
            public void onResponse(Status4g response) {
                SettingCloudElectronicDogActivity.this.dismissProgressDialog();
                if (response != null && "1".equals(response.getStatus4G())) {
                    openAgreementForResult();
                } else {
                    showFourGDialog();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                SettingCloudElectronicDogActivity.this.dismissProgressDialog();
            }
        }).fetchStatus4g();
    }

    /**
     * For every returning request, agreed and edog_auth are first overwritten from "isAgree", and
     * a missing extra counts as false. Example: under OPTION_36, the agreement returns RESULT_OK
     * with isAgree true for REQUEST_CODE_JOIN. auth becomes "1", syncAuth("1") runs, and
     * setEdogOn(pendingValue) follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        agreed = data.getBooleanExtra("isAgree", false);
        hisiMenu.setEdog_auth(agreed ? "1" : "0");
        if (requestCode == REQUEST_ADAS_ATTR && resultCode == RESULT_OK) {
            String adasAttrString = data.getStringExtra(EXTRA_ADAS_ATTR);
            if (!TextUtils.isEmpty(adasAttrString)) {
                // Copies six ADAS fields from the returned attribute object into hisiMenu, then
                // publishes the updated menu as the result.
                HisiAdasAttr adasAttr = JSON.parseObject(adasAttrString, HisiAdasAttr.class);
                hisiMenu.setAdas_on(adasAttr.getAdas_on());
                hisiMenu.setAdas_environment_lable(adasAttr.getAdas_environment_lable());
                hisiMenu.setAdas_lane_departure(adasAttr.getAdas_lane_departure());
                hisiMenu.setAdas_limber_crash(adasAttr.getAdas_limber_crash());
                hisiMenu.setAdas_limber_launch(adasAttr.getAdas_limber_launch());
                hisiMenu.setAdas_people_crash(adasAttr.getAdas_people_crash());
                saveMenuResult();
            }
        }
        if (requestCode == SetCloudDogAgreementAct.REQUEST_CODE_JOIN && resultCode == RESULT_OK) {
            presenter.syncAuth(hisiMenu.getEdog_auth());
            // The agreement page returns RESULT_OK also when closed without joining, so agreed is checked too.
            if (conType == CalveRelConstants.OPTION_36 && agreed) {
                applyMenuSetting(pendingValue, SettingMenu.ELECTRONIC_DOG);
            }
        }
        if (requestCode == 20 && resultCode == RESULT_OK) {
            presenter.syncAuth(hisiMenu.getEdog_auth());
        }
    }

    /**
     * The attribute JSON comes from saved state when present, otherwise from the launch intent.
     * The presenter is built before initViews and reloadMenuItems, since both depend on it or on
     * the adapter it feeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_recyclerview_with_privacy_agreement);
        setTitle(getString(R.string.dc_setting_cloud_electronic_dog_title));
        String attrJson;
        if (savedInstanceState != null) {
            attrJson = savedInstanceState.getString(ADAS_ATTR_KEY, "");
        }else {
            attrJson = getIntent().getStringExtra(ADAS_ATTR_KEY);
        }
        if (!TextUtils.isEmpty(attrJson)) {
            deviceAttr = JSON.parseObject(attrJson, HisiDeviceAttr.class);
        }
        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new ElectronicDogPresenter2(this);
        }
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new ElectronicDogPresenter(this,
                    BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
        initViews();
        reloadMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "menu", the same key the launch intent and the activity result use.
        outState.putString("menu", com.alibaba.fastjson.JSON.toJSONString(hisiMenu));
        if (deviceAttr != null) {
            outState.putString(ADAS_ATTR_KEY, JSON.toJSONString(deviceAttr));
        }
    }

    /**
     * Presenter callback carrying the auth value. It updates the flag, publishes the menu and
     * refreshes the status line, in that order.
     */
    public void onAuthResult(String editValue) {
        updateAuth(editValue);
        saveMenuResult();
        refreshStatusText();
    }

    /**
     * Always supplies exactly one row with the explanatory text and icon. The position argument
     * does not change what is shown.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView iconView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.setting_top_tv);
                iconView = itemView.findViewById(R.id.setting_top_iv);
            }

            public void bindView(int position) {
                titleText.setText(R.string.dc_setting_cloud_electronic_dog_explain);
                iconView.setImageResource(R.mipmap.dc_ic_electronic_dog);
            }
        }

        @Override
        public void onBindViewHolder(HeaderAdapter.HeaderViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public HeaderAdapter.HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HeaderAdapter.HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Captures the inflated name size and colours at construction. A recycled holder may have been
     * styled as the broadcast group title, and bindView restores these defaults before styling the
     * next row.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView valueText;
        View arrowView;
        ImageView switchView;
        View dividerView;
        TextView explainText;
        View itemLayout;
        private final float defaultNameSize;
        private final android.content.res.ColorStateList defaultNameColors;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            defaultNameSize = nameText.getTextSize();
            defaultNameColors = nameText.getTextColors();
            valueText = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            explainText = (TextView) itemView.findViewById(R.id.setting_explain);
            itemLayout = itemView.findViewById(R.id.setting_ll);
        }

        /**
         * Shared view state is reset first so recycled holders carry no styling from a previous
         * row. For each toggle, a missing or empty value shows the closed icon and removes the
         * click listener. Such a row cannot be tapped until the device reports a value.
         */
        public void bindView(int position) {
            SettingMenu menuItem = menuItems.get(position);
            arrowView.setVisibility(View.GONE);
            valueText.setText("");
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNameSize);
            nameText.setTextColor(defaultNameColors);
            switch (menuItem) {
                case GROUP_EDOG_BROADCAST:
                    //电子狗广播
                    nameText.setText(R.string.dc_setting_cloud_electronic_dog_broadcast_title);
                    // Group titles use 12sp text, while the other rows go back to the captured
                    // pixel size.
                    nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    nameText.setTextColor(ContextCompat.getColor(activity, R.color.textColorPrimary));
                    explainText.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ELECTRONIC_DOG:
                    //智能电子狗

                    nameText.setText(R.string.dc_setting_cloud_electronic_dog_open);
                    explainText.setVisibility(View.VISIBLE);
                    explainText.setText(R.string.dc_setting_cloud_electronic_dog_open_explain);
                    dividerView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(null);
                    } else {
                        boolean on = "1".equals(hisiMenu.getEdog_on());
                        switchView.setImageResource(on ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(this);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    //道路设施
                    nameText.setText(R.string.dc_eclouddog_road_facility);
                    explainText.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_ratelimit_enable())) {
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(null);
                    } else {
                        boolean on = ("1".equals(hisiMenu.getEdog_ratelimit_enable()));
                        switchView.setImageResource(on ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(this);
                    }
                    break;
                case ELECTRONIC_DOG_PHOTO:
                    // 电子眼

                    nameText.setText(R.string.dc_eclouddog_electronic_eye);
                    explainText.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_photo_enable())) {
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(null);
                    } else {
                        boolean on = ("1".equals(hisiMenu.getEdog_photo_enable()));
                        switchView.setImageResource(on ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(this);
                    }
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    // 路况

                    nameText.setText(R.string.dc_eclouddog_road_condition);
                    explainText.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);

                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEdog_roadconditions_enable())) {
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(null);
                    } else {
                        boolean on = ("1".equals(hisiMenu.getEdog_roadconditions_enable()));
                        switchView.setImageResource(on ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                        itemLayout.setOnClickListener(this);
                    }
                    break;
            }
            // The last row always gets the broadcast explanation and no divider, whatever its case
            // set. With four rows, position 3 is the one that qualifies.
            if (position >= menuItems.size() - 1) {
                explainText.setVisibility(View.VISIBLE);
                explainText.setText(R.string.dc_setting_cloud_electronic_dog_broadcast_explain);
                dividerView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // This is the position inside MenuAdapter, not the ConcatAdapter, so the header row is
            // not counted and it indexes menuItems directly.
            int position = getBindingAdapterPosition();
            SettingMenu menuItem = menuItems.get(position);
            switch (menuItem) {
                case ELECTRONIC_DOG:
                    // "1" becomes "0", and any other value, including null, becomes "1".
                    pendingValue = "1".equals(hisiMenu.getEdog_on()) ? "0" : "1";
                    if (conType == CalveRelConstants.OPTION_36) {
                        // switching on first needs the 4G check and the agreement
                        if ("1".equals(pendingValue)) {
                            verifyCloudStatus();
                        } else {
                            applyMenuSetting(pendingValue, menuItem);
                        }
                    }
                    // OPTION_37 applies the change directly in both directions, with no 4G check
                    // or agreement.
                    if (conType == CalveRelConstants.OPTION_37) {
                        applyMenuSetting(pendingValue, menuItem);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    pendingValue = "1".equals(hisiMenu.getEdog_ratelimit_enable()) ? "0" : "1";
                    applyMenuSetting(pendingValue, menuItem);
                    break;
                case ELECTRONIC_DOG_PHOTO:
                    pendingValue = "1".equals(hisiMenu.getEdog_photo_enable()) ? "0" : "1";
                    applyMenuSetting(pendingValue, menuItem);
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    pendingValue = "1".equals(hisiMenu.getEdog_roadconditions_enable()) ? "0" : "1";
                    applyMenuSetting(pendingValue, menuItem);
                    break;
            }
        }
    }

    /**
     * Row count follows menuItems, so callers must notify this adapter after changing that list.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return menuItems != null ? menuItems.size() : 0;
        }
    }
}
