/*
 * Manages three device clock settings: correcting the device time to the phone's time, and two
 * switches for taking time from GPS and from the network. Each clickable view carries an integer
 * tag: 1 for the correction icon, 2 and 3 for the two switch rows. onClick dispatches on that tag
 * to the presenter chosen by the connection type. The presenter answers through
 * onCorrectTimeResult, onGpsTimeResult, onInternetTimeResult or onModifyFail, which update the
 * inherited hisiMenu and, for the correction, the device attributes, then return both as JSON. The
 * two switch rows are made visible only for the plugin names checked in isMaiDevice.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.SystemTimePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.SystemTimePresenter2;
import com.mibetro.calverel.ui.helper.DateTextBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import contract.SystemTimeContract;

public class SettingSystemTimeActivity extends BleSettingActivity implements View.OnClickListener {

    private static final int REQUEST_CODE = 1;

    /**
     * Extra key for the device-attribute JSON, used both in the launch intent and in a saved
     * bundle.
     */
    public static final String EXTRA_DEVICE_ATTR = "deviceAttr";

    private RelativeLayout timeCorrectLayout;
    private RelativeLayout gpsTimeLayout;
    private RelativeLayout internetTimeLayout;
    private ImageView gpsSwitch;
    private ImageView internetSwitch;
    private TextView correctTimeValue;

    private HisiDeviceAttr deviceAttr;
    private DateTextBinder deviceTimeHelper;
    private TextView belowNameView;

    SystemTimeContract presenter;

    /**
     * Compact 14-digit format for the time sent to the device; the English locale keeps the digits
     * ASCII whatever the phone's language.
     */
    SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static void launch(Activity activity, String deviceId, String menu, String deviceAttr,int con_type) {
        Intent intent = new Intent(activity, SettingSystemTimeActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra(EXTRA_DEVICE_ATTR, deviceAttr);
        intent.putExtra("con_type",con_type);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Leaves presenter null unless the connection type is OPTION_36 or OPTION_37; the second
     * variant works through a BLE device looked up or created for deviceId.
     */
    private void initPresenter(){
        if (conType==CalveRelConstants.OPTION_36){
            presenter=new SystemTimePresenter(this);
        }

        if (conType==CalveRelConstants.OPTION_37){
            presenter =new SystemTimePresenter2(this,
                    BleDeviceManager.getInstance().getOrCreateDevice(deviceId,
                            DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
    }

    private void initView() {
        ImageView settingTopIv = findViewById(R.id.setting_top_iv);
        settingTopIv.setImageResource(R.mipmap.dc_ic_setting_system_time);
        TextView settingTopTv = (TextView) findViewById(R.id.setting_top_tv);
        settingTopTv.setText(R.string.dc_setting_system_time_explain);

        timeCorrectLayout = (RelativeLayout) findViewById(R.id.set_menu_time_correct_include);
        gpsTimeLayout = (RelativeLayout) findViewById(R.id.set_menu_gps_time_include);
        internetTimeLayout = (RelativeLayout) findViewById(R.id.set_menu_internet_time_include);

        // The two named plugins get the GPS and network rows; other devices keep only the
        // correction row and show the correction text at the top.
        if (isMaiDevice()) {
            gpsTimeLayout.setVisibility(View.VISIBLE);
            internetTimeLayout.setVisibility(View.VISIBLE);
            internetTimeLayout.findViewById(R.id.divide).setVisibility(View.GONE);
        } else {
            settingTopTv.setText(R.string.dc_setting_correct_system_time_explain);
        }
        if (!isMaiDevice()) {
            timeCorrectLayout.findViewById(R.id.divide).setVisibility(View.GONE);
        }
        correctTimeValue = (TextView) timeCorrectLayout.findViewById(R.id.value);
        gpsSwitch = (ImageView) gpsTimeLayout.findViewById(R.id.btn_switch);
        internetSwitch = (ImageView) internetTimeLayout.findViewById(R.id.btn_switch);
        ((TextView) timeCorrectLayout.findViewById(R.id.name)).setText(R.string.dc_setting_correct_system_time);
        ((TextView) gpsTimeLayout.findViewById(R.id.name)).setText(R.string.dc_setting_get_gps_system_time);
        ((TextView) internetTimeLayout.findViewById(R.id.name)).setText(R.string.dc_setting_keep_internet_time);

        TextView tv_correct_explain = (TextView) timeCorrectLayout.findViewById(R.id.setting_explain);
        TextView tv_gps_explain = (TextView) gpsTimeLayout.findViewById(R.id.setting_explain);
        TextView tv_internet_explain = (TextView) internetTimeLayout.findViewById(R.id.setting_explain);
        tv_correct_explain.setVisibility(View.VISIBLE);
        tv_gps_explain.setVisibility(View.VISIBLE);
        tv_internet_explain.setVisibility(View.VISIBLE);
        tv_correct_explain.setText(R.string.dc_setting_correct_system_time_explain);
        tv_gps_explain.setText(R.string.dc_setting_get_gps_time_explain);
        tv_internet_explain.setText(R.string.dc_setting_keep_internet_time_explain);

        timeCorrectLayout.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        View synIv = timeCorrectLayout.findViewById(R.id.syn_iv);
        synIv.setVisibility(View.VISIBLE);
        // onClick reads tags back as ints, so each clickable view needs one; 1 means correct the
        // time now.
        synIv.setTag(1);
        synIv.setOnClickListener(this);
        correctTimeValue.setText("");

        //时间展示
        belowNameView = timeCorrectLayout.findViewById(R.id.below_name_tv);
        belowNameView.setVisibility(View.VISIBLE);
        deviceTimeHelper = new DateTextBinder();
        // Renders the device time from deviceAttr and hisiMenu into the line under the name.
        // deviceAttr must already be parsed, which is why onCreate reads it before calling
        // initView.
        deviceTimeHelper.bind(deviceAttr, hisiMenu, null, belowNameView, null);

        // GPS自动同步时间开关
        gpsTimeLayout.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        // 联网自动同步时间开关
        internetTimeLayout.findViewById(R.id.list_arrow).setVisibility(View.GONE);

        timeCorrectLayout.findViewById(R.id.setting_ll);
        View gpsSettingLl = gpsTimeLayout.findViewById(R.id.setting_ll);
        gpsSettingLl.setTag(2);
        View internetSettingLl = internetTimeLayout.findViewById(R.id.setting_ll);
        internetSettingLl.setTag(3);

        internetTimeLayout.findViewById(R.id.divide).setVisibility(View.GONE);

        ((TextView) gpsTimeLayout.findViewById(R.id.value)).setText("");
        ((TextView) internetTimeLayout.findViewById(R.id.value)).setText("");
        gpsSwitch.setVisibility(View.VISIBLE);
        internetSwitch.setVisibility(View.VISIBLE);


        // A switch row becomes clickable only when its menu field is non-empty. An empty field
        // shows the closed icon and removes the listener, so tags 2 and 3 reach onClick only when
        // a value is present.
        if (null != hisiMenu) {
            if (!TextUtils.isEmpty(hisiMenu.getGpstime_enable())) {
                gpsSwitch.setImageResource("1".equals(hisiMenu.getGpstime_enable()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                gpsSettingLl.setOnClickListener(this);
            } else {
                gpsSwitch.setImageResource(R.mipmap.ic_switch_close);
                gpsSettingLl.setOnClickListener(null);
            }
            if (!TextUtils.isEmpty(hisiMenu.getNetworktime_enable())) {
                internetSwitch.setImageResource("1".equals(hisiMenu.getNetworktime_enable()) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                internetSettingLl.setOnClickListener(this);
            } else {
                internetSwitch.setImageResource(R.mipmap.ic_switch_close);
                internetSettingLl.setOnClickListener(null);
            }
        }
    }

    /**
     * Compares the plugin name supplied by the base class with two fixed names.
     */
    private boolean isMaiDevice() {
        return "Mai1500HisiDashCam".equals(getPluginName()) || "Mai2200HisiDashCam".equals(getPluginName());
    }

    /**
     * Returns both the menu and the device attributes as JSON, so the caller sees the new switch
     * states and the corrected time together.
     */
    private void putSettingsResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("menu", JSON.toJSONString(hisiMenu));
        resultIntent.putExtra("deviceAttr", JSON.toJSONString(deviceAttr));
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onClick(View view) {
        // Unboxes the Integer tag set in initView; every view given this listener has a tag of 1,
        // 2 or 3.
        int type = (int) view.getTag();
        showDefaultProgressDialog();
        if (type == 1) {
            // Sends the phone's current local time in yyyyMMddHHmmss form, 14 digits with no
            // separators.
            String dateStr = compactDateFormat.format(Calendar.getInstance().getTime());
            presenter.setSystemTime(dateStr);
        } else if (type == 2) {
            // Toggle rule: "1" becomes "0", and any other stored value, such as "0", becomes "1".
            String newValue = !"1".equals(hisiMenu.getGpstime_enable()) ? "1" : "0";
            presenter.setGpsTimeEnable(newValue);
        } else if (type == 3) {
            String newValue = !"1".equals(hisiMenu.getNetworktime_enable()) ? "1" : "0";
            presenter.setNetworkTimeEnable(newValue);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system_time);
        setTitle(R.string.dc_setting_system_time);
        String deviceAttrStr = null;
        // After recreation the attribute string is read from the saved bundle, defaulting to empty
        // so parsing is skipped.
        if (savedInstanceState != null) {
            deviceAttrStr = savedInstanceState.getString(EXTRA_DEVICE_ATTR, "");
        } else {
            deviceAttrStr = getIntent().getStringExtra(EXTRA_DEVICE_ATTR);
        }
        if (!TextUtils.isEmpty(deviceAttrStr)) {
            deviceAttr = JSON.parseObject(deviceAttrStr, HisiDeviceAttr.class);
        }
        // initView runs before initPresenter: the views need only the parsed data, and the
        // presenter is not used until a click.
        initView();

        initPresenter();
    }

    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    public void onGpsTimeResult(Boolean state, String value) {
        dismissProgressDialog();
        if (state) {
            // Stores the confirmed value so the next tap toggles from it.
            hisiMenu.setGpstime_enable(value);
            // 设置图标
            gpsSwitch.setImageResource("1".equals(value) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
            putSettingsResult();
            showSnack(getString(R.string.modify_success));
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    public void onInternetTimeResult(Boolean state, String value) {
        dismissProgressDialog();
        if (state) {
            hisiMenu.setNetworktime_enable(value);
            // 设置图标
            internetSwitch.setImageResource("1".equals(value) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
            putSettingsResult();
            showSnack(getString(R.string.modify_success));
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    public void onCorrectTimeResult(Boolean state, String value) {
        dismissProgressDialog();
        if (state) {
            // The same value goes into the menu's systime and, when attributes are present, into
            // devts; the date line is then redrawn from both.
            hisiMenu.setSystime(value);
            if (null != deviceAttr)
                deviceAttr.setDevts(value);
            deviceTimeHelper.bind(deviceAttr, hisiMenu, null, belowNameView, null);
            putSettingsResult();
            showSnack(getString(R.string.dc_already_correct_time));
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

}
