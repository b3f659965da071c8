/*
 * Shows and edits the device's ADAS settings. It parses a HisiMenu from the menu JSON in the
 * launch intent, or from saved state, and turns it into a list of SettingMenu rows. The inner
 * adapter and view holder render those rows. A tap on a row either sends a switch request through
 * AdasSwitchInteractor or opens an alert-settings or camera-angle-check screen for a result.
 * Returned values are merged into the same HisiMenu, and after each change the whole menu is
 * serialized as this activity's result for its caller. The hisiMenu field and the menus list are
 * shared state that every row binding and click reads.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import com.mibetro.calverel.interactor.hisicardvapi.AdasSwitchInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.AdasMenuInteractor;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingAdasActivity extends BaseDeviceActivity {

    /**
     * Request code passed by start(); onActivityResult also treats a result carrying this code as
     * holding ADAS attributes and a restrictionboard value to merge.
     */
    public static final int REQUEST_CODE_SETTING_ADAS = 1;
    public static final String EXTRA_MENU = "menu";
    public static final String EXTRA_ADAS_ATTR = "adasAttr";
    public static final int REQUEST_CODE_CAMERA_ANGLE_CHECK = 20;
    /**
     * Used when the angle check is opened from the enable-ADAS dialog, so a matching return can
     * switch ADAS on.
     */
    public static final int REQUEST_CODE_ADAS_SWITCH = 10;
    public static final int REQUEST_CODE_CAMERA_LENS_CALIBRATION = 10;
    /**
     * Compared against a result code, not a request code, in the ADAS_SWITCH branch of
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ADAS_REFRESH = 20;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private HisiMenu hisiMenu;

    /**
     * Rows shown in the list, in display order; rebuilt in place by refreshMenus and read by the
     * adapter and view holder through the outer instance.
     */
    private List<SettingMenu> menus = new ArrayList<SettingMenu>();

    /**
     * The menu argument is a HisiMenu in JSON form. The activity is started for a result, so
     * whatever setResultWithMenu stores reaches the calling activity.
     */
    public static void start(Activity activity,
                             String deviceId,
                             String menu) {
        Intent i = new Intent(activity, SettingAdasActivity.class);
        i.putExtra(EXTRA_MENU, menu);
        i.putExtra("deviceId", deviceId);
        activity.startActivityForResult(i, REQUEST_CODE_SETTING_ADAS);
    }

    /**
     * The ADAS row is always present; the alert and lens-calibration rows are added only when
     * adas_on is exactly "1". For example, adas_on "0", empty or a null menu gives one row, and
     * "1" gives three. The adapter must already exist, so initViews has to run before this.
     */
    private void refreshMenus() {
        menus.clear();
        menus.add(SettingMenu.ADAS);
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on()) && "1".equals(hisiMenu.getAdas_on())) {
            hisiMenu.getAdas_on();
            menus.add(SettingMenu.ADAS_ALERT);
            menus.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        }
        // A full refresh is needed because the row count itself changes between one and three.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets up the header icon and text, turns the bottom text into an underlined link to the ADAS
     * guide, hides the description, and attaches a vertical list to a new SettingAdapter.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_adas);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_adas_explain);
        TextView bottom = (TextView) findViewById(R.id.setting_bottom);
        bottom.setVisibility(View.VISIBLE);
        bottom.setTextSize(12);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        bottom.setTextColor(getResources().getColor(R.color.colorAccent));
        bottom.setText(R.string.dc_setting_adas_explain3);
        bottom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bottom.setOnClickListener(v -> onGuideClick(v));
        findViewById(R.id.setting_desc).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks the device through AdasMenuInteractor with argument "1" and only dismisses the progress
     * dialog on either outcome; neither hisiMenu nor the rows are changed here.
     */
    private void refreshAdasMenu() {
        new AdasMenuInteractor(this, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                dismissProgressDialog();
                result.booleanValue();
            }

            @Override
            public void onFailure(int errno, String errstr) {
                dismissProgressDialog();
            }
        }).request("1");
    }

    /**
     * Serializes the whole current hisiMenu under EXTRA_MENU with RESULT_OK. Each call replaces
     * the previous result, so the caller receives the state as of the last successful change.
     */
    private void setResultWithMenu() {
        Intent i = new Intent();
        i.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, i);
    }

    /**
     * Only the ADAS row sends a request; other menu values fall through without contacting the
     * device. On success, the local adas_on is set only after the device confirms. The rows are
     * then rebuilt, which adds or removes the alert and calibration rows, and the new menu becomes
     * the result. On failure, hisiMenu is left as it was, so the switch image keeps its old state.
     */
    private void switchAdas(final String value, SettingMenu menu, boolean showLoading) {
        if (showLoading) {
            showDefaultProgressDialog();
        }
        switch (menu) {
            case ADAS:
                new AdasSwitchInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int errno, String errstr) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        hisiMenu.setAdas_on(value);
                        refreshMenus();
                        showSnack(getString(R.string.modify_success));
                        setResultWithMenu();
                    }
                }).request(value);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING_ADAS) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Each of the two extras is optional and is merged on its own: the attribute
                    // JSON updates the seven ADAS fields and the "hisimenu" JSON updates only
                    // restrictionboard. The rows are not rebuilt here.
                    String adasAttr = data.getStringExtra(EXTRA_ADAS_ATTR);
                    if (!TextUtils.isEmpty(adasAttr)) {
                        HisiAdasAttr attr = JSON.parseObject(adasAttr, HisiAdasAttr.class);
                        hisiMenu.setAdas_on(attr.getAdas_on());
                        hisiMenu.setAdas_environment_lable(
                                attr.getAdas_environment_lable()
                        );
                        hisiMenu.setAdas_lane_departure(
                                attr.getAdas_lane_departure()
                        );
                        hisiMenu.setAdas_limber_crash(
                                attr.getAdas_limber_crash()
                        );
                        hisiMenu.setAdas_limber_launch(
                                attr.getAdas_limber_launch()
                        );
                        hisiMenu.setAdas_people_crash(
                                attr.getAdas_people_crash()
                        );
                        hisiMenu.setAdas_nonmotor_vehicle(
                                attr.getAdas_nonmotor_vehicle()
                        );
                    }
                    String m = data.getStringExtra("hisimenu");
                    if (!TextUtils.isEmpty(m)) {
                        HisiMenu menu = JSON.parseObject(m, HisiMenu.class);
                        hisiMenu.setRestrictionboard(menu.getRestrictionboard());
                    }
                    setResultWithMenu();
                }
            }
        } else if (requestCode == REQUEST_CODE_ADAS_SWITCH) {
            // Reached after the calibration started from the enable dialog. Only result code 20
            // turns ADAS on with "1" and a progress dialog; any other result leaves ADAS off.
            if (resultCode == REQUEST_CODE_ADAS_REFRESH) {
                switchAdas("1", SettingMenu.ADAS, true);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_ANGLE_CHECK) {
            // Reached after a calibration started from the calibration row. A result code of 20
            // asks the device for its ADAS menu again.
            if (resultCode == 20) {
                refreshAdasMenu();
            }
        }
    }

    /**
     * Saved state takes priority over the intent, so a recreated screen keeps the changes made
     * since launch. An empty or missing menu leaves hisiMenu null, which yields one non-clickable
     * ADAS row with a closed switch. initViews must come before refreshMenus because refreshMenus
     * notifies the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(getString(R.string.dc_setting_adas_title));
        String menu = null;
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menu = getIntent().getStringExtra(EXTRA_MENU);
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
        // Stores the current, possibly modified menu rather than the original intent extra, so
        // onCreate restores the latest values.
        outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
    }

    /**
     * Opens the shared helper screen with the ADAS guide model for this device.
     */
    private void onGuideClick(View v) {
        SettingCommonHelperActivity.launchWithModel(this, getDeviceIdOfDevice(), HelperModel.GUIDE_ADAS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every row inflates the same dc_item_setting layout; the row kind decides only what bindView
     * shows. The item count is the size of the outer menus list.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int variableWidth) {
            return new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dc_item_setting, viewGroup, false));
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

    /**
     * Caches the row's child views once and acts as the click listener for the whole row
     * container.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, valueView, explainView;
        View arrowView, dividerView, containerView;
        ImageView switchView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            explainView = itemView.findViewById(R.id.setting_explain);
            containerView = itemView.findViewById(R.id.setting_ll);
        }

        /**
         * Each case sets the visibility of the switch, arrow and explain views itself, because
         * recycled holders can arrive with another row type's settings still applied.
         */
        public void bindView(int index) {
            SettingMenu m = menus.get(index);
            switch (m) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_switch);
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    valueView.setText("");
                    explainView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The switch is clickable only when adas_on is known. "1" shows the open image
                    // with a single explanation. Any other value shows the closed image and a
                    // two-part explanation whose second part is coloured. A null menu or empty
                    // adas_on shows a closed switch with clicks removed.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        String adas_on = hisiMenu.getAdas_on();
                        if ("1".equals(adas_on)) {
                            SpannableString span = new SpannableString(getString(R.string.dc_setting_adas_switch_open_explain));
                            switchView.setImageResource(R.mipmap.ic_switch_open);
                            builder.append(span);
                            explainView.setText(builder);
                        } else {
                            SpannableString span = new SpannableString(getString(R.string.dc_setting_adas_switch_off_explain));
                            SpannableString span2 = new SpannableString(getString(R.string.dc_setting_adas_switch_off_explain2));
                            // The colour span covers the whole second string, from offset 0 to its
                            // length.
                            span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dc_color_ff8500)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            switchView.setImageResource(R.mipmap.ic_switch_close);
                            builder.append(span).append(span2);
                            explainView.setText(builder);
                        }
                        containerView.setOnClickListener(this);
                    } else {
                        switchView.setImageResource(R.mipmap.ic_switch_close);
                        containerView.setOnClickListener(null);
                    }
                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert);
                    valueView.setText("");
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    explainView.setVisibility(View.GONE);
                    if (hisiMenu != null) {
                        containerView.setOnClickListener(this);
                    } else {
                        containerView.setOnClickListener(null);
                    }
                    break;
                case ADAS_CAMERA_LENS_CALIBRATION:
                    nameView.setText(R.string.dc_setting_adas_camera_lens_calibration);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_adas_camera_lens_calibration_explain);
                    if (hisiMenu != null) {
                        containerView.setOnClickListener(this);
                    } else {
                        containerView.setOnClickListener(null);
                    }
                    break;
                default:
                    break;
            }

            // Hides the divider under the last row: with three rows only index 2 hides it, and
            // with one row index 0 does.
            if (index >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position selects the tapped row in menus, so the click
            // follows the row even after the list has been rebuilt.
            SettingMenu m = menus.get(getAbsoluteAdapterPosition());
            switch (m) {
                case ADAS:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        String adas_on = hisiMenu.getAdas_on();
                        // ADAS that is currently off is not enabled directly; the dialog's confirm
                        // button starts a calibration whose return switches it on. ADAS that is on
                        // is switched off immediately with "0".
                        if (!"1".equals(adas_on)) {
                            // Turning ADAS on requires a lens calibration first
                            ActionDialog dialog = new ActionDialog(SettingAdasActivity.this);
                            dialog.setTitle(getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_title));
                            dialog.setMessage(getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_message));
                            dialog.setLeftButton(getString(R.string.cancel), null);
                            dialog.setRightButton(getString(R.string.dc_setting_adas_camera_lens_calibration_start_correct),
                                    view -> launchCameraAngleCheck(view));
                            dialog.show();
                        } else {
                            switchAdas("0", m, true);
                        }
                    }
                    break;
                case ADAS_ALERT:
                    if (hisiMenu != null) {
                        // Copies the seven ADAS fields into a separate HisiAdasAttr. Both that
                        // object and the full menu are sent as JSON to the alert screen, and edits
                        // return through onActivityResult.
                        HisiAdasAttr attr = new HisiAdasAttr();
                        attr.setAdas_on(hisiMenu.getAdas_on());
                        attr.setAdas_environment_lable(
                                hisiMenu.getAdas_environment_lable()
                        );
                        attr.setAdas_lane_departure(
                                hisiMenu.getAdas_lane_departure()
                        );
                        attr.setAdas_limber_launch(
                                hisiMenu.getAdas_limber_launch()
                        );
                        attr.setAdas_limber_crash(
                                hisiMenu.getAdas_limber_crash()
                        );
                        attr.setAdas_people_crash(
                                hisiMenu.getAdas_people_crash()
                        );
                        attr.setAdas_nonmotor_vehicle(
                                hisiMenu.getAdas_nonmotor_vehicle()
                        );
                        SettingAdasAlertSettingActivity.start(SettingAdasActivity.this,
                                getDeviceIdOfDevice(),
                                JSON.toJSONString(attr),
                                JSON.toJSONString(hisiMenu));
                    }
                    break;
                case ADAS_CAMERA_LENS_CALIBRATION:
                    // Device category 3 uses CameraAngleCheckActivity, and every other category
                    // uses SettingDeviceCameraAngleCheckActivity with mode 1. Both use the
                    // angle-check request code, so a return only refreshes the device menu.
                    if (getCalveRel().getCalveRelCategory() == 3) {
                        CameraAngleCheckActivity.start(SettingAdasActivity.this, getDeviceIdOfDevice(), REQUEST_CODE_CAMERA_ANGLE_CHECK);
                    } else {
                        SettingDeviceCameraAngleCheckActivity.start3(SettingAdasActivity.this, getDeviceIdOfDevice(), 1, REQUEST_CODE_CAMERA_ANGLE_CHECK);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Takes the same category branch as the calibration row but uses REQUEST_CODE_ADAS_SWITCH.
         * A successful return therefore turns ADAS on instead of only refreshing the menu.
         */
        private void launchCameraAngleCheck(View v) {
            if (getCalveRel().getCalveRelCategory() == 3) {
                CameraAngleCheckActivity.start(SettingAdasActivity.this, getDeviceIdOfDevice(), REQUEST_CODE_ADAS_SWITCH);
            } else {
                SettingDeviceCameraAngleCheckActivity.start3(SettingAdasActivity.this, getDeviceIdOfDevice(), 1, REQUEST_CODE_ADAS_SWITCH);
            }
        }
    }

}
