/*
 * Drives a RecyclerView settings screen for a connected camera device. A list of SettingMenu
 * entries is shown as group labels, separator lines, dividers and setting rows, and each setting
 * row shows the device's current value taken from a HisiMenu snapshot or from HisiDeviceAttr. The
 * constructor loads pairs of display-name and device-value string arrays from resources, choosing
 * some pairs by the activity's plugin name. bindItem turns a raw device value into its display
 * label through indexOfValue, and onClick turns the user's choice back into the raw value. Changes
 * leave through OnSettingChangeListener, either with the chosen value or with null when the
 * listener must handle the entry itself; callers set the menu list and listener first, then push
 * device state with setMenuAndModel or setMenuAndAttr, which rebind every row.
 */
package com.mibetro.calverel.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.AboutActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.view.ModifyPassportDialog;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceActionUtils;
import com.mibetro.calverel.utils.ResolutionFormatter;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses one SettingViewHolder class for all four row types; onCreateViewHolder picks the layout
 * from getItemViewType, and because the holder is an inner class its bind and click code read the
 * adapter's fields directly. A row becomes clickable only when bindItem registers the holder as
 * its click listener, which many entries do just when the field they display is non-empty.
 */
public class SettingMenuAdapter4 extends RecyclerView.Adapter<SettingMenuAdapter4.SettingViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the numbers only have to be distinct. A TYPE_DIVIDER row is inflated but
     * onBindViewHolder never binds it.
     */
    private final int TYPE_LINE = 0;

    private final int TYPE_LABEL = 1;

    private final int TYPE_ITEM = 2;

    private final int TYPE_DIVIDER = 3;

    /**
     * Ordered entries the list renders, one row per entry; set by setMenus and read by
     * getItemCount, getItemViewType and onClick, so it must be assigned before the RecyclerView
     * first queries the adapter.
     */
    private List<SettingMenu> menus;
    /**
     * Receives the setting changes and delegated clicks; it is called without a null check, so
     * setListener must run before any row can be clicked.
     */
    private OnSettingChangeListener listener;
    /**
     * Current device settings snapshot; when it is null most data-driven rows show an empty value
     * and get no click listener. It is replaced as a whole by setMenuAndModel or setMenuAndAttr.
     */
    private HisiMenu hisiMenu;
    /**
     * Device attributes used by the system time row and the About screen; only setMenuAndAttr
     * assigns it, so after setMenuAndModel alone it keeps whatever it held before, possibly null.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Each Names array holds display labels and its matching Values array holds the strings the
     * device uses, paired by index: indexOfValue finds a device value's position in the Values
     * array and the same index picks the label, and in the other direction a dialog index picks
     * the value to send. Editing one resource array of a pair without the other shifts the labels
     * and sends wrong values back to the device.
     */
    private String[] wifiPowerOnNames;
    private String[] wifiPowerOnValues;
    private String[] bootMusicNames;
    private String[] bootMusicValues;
    private String[] micNames;
    private String[] micValues;
    private String[] lcdPowerNames;
    private String[] lcdPowerValues;
    private String[] gsensorNames;
    private String[] gsensorValues;
    private String[] volumeNames;
    private String[] volumeValues;
    private String[] parkingMonitorNames;
    private String[] parkingMonitorValues;
    private String[] timeLapseNames;
    private String[] timeLapseValues;
    private String[] adasNames;
    private String[] adasValues;
    private String[] edogNames;
    private String[] edogValues;
    private String[] voiceControlNames;
    private String[] voiceControlValues;
    private String[] p1nHzNames;
    private String[] p1nValues;
    private String[] backSensorRecNames;
    private String[] backSensorRecValues;
    private String[] rearviewNames;
    private String[] rearviewValues;
    private String[] recordTimeNames;
    private String[] recordTimeValues;
    private String[] commonSwitchNames;
    private String[] commonSwitchValues;
    private String[] parkingThresholdNames;
    private String[] parkingThresholdValues;
    private String[] parkingEnterTimeNames;
    private String[] parkingEnterTimeValues;
    private String[] wdrNames;
    private String[] wdrValues;
    private String[] fatigueDrivingNames;
    private String[] fatigueDrivingValues;
    private String[] screenBrightnessNames;
    private String[] screenBrightnessValues;
    private String[] screenSaverNames;
    private String[] screenSaverValues;
    private String[] logoWaterMarkNames;
    private String[] logoWaterMarkValues;
    private String[] timeZoneNames;
    private String[] timeZoneValues;
    private String[] waterMarkNames;
    private String[] waterMarkValues;
    /**
     * Declared final; the constructor assigns them once and nothing else in the class writes them.
     */
    private final String[] dateFormatNames;
    private final String[] dateFormatValues;
    private String[] videoCodeNames;
    private String[] videoCodeValues;
    /**
     * Display labels for the frame-rate form of the P1N row; they are paired by index with
     * videoFrameRates, not with an array of a matching name.
     */
    private String[] p1nHzNewNames;
    private String[] videoFrameRates;
    private String[] screenStandbyNames;
    private String[] screenStandbyValues;
    private String[] speedUnitNames;
    private String[] speedUnitValues;
    private String[] soundNames;
    private String[] soundValues;
    private String[] gsensorSwitchNames;
    private String[] gsensorSwitchValues;
    private String[] volumeSwitchNames;
    private String[] volumeSwitchValues;
    private String[] sensitivityNames;
    private String[] sensitivityValues;
    private String[] voltageNames;
    private String[] voltageValues;
    private String[] imageFormationNames;
    private String[] imageFormationValues;
    /**
     * Shared formatter that the system time case reassigns twice on each bind, first to parse the
     * device's 14-character yyyyMMddHHmmss timestamp and then to format it for display.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Host activity that supplies resources, the plugin name, the device id and the context for
     * dialogs; the plugin name is compared against fixed strings throughout to pick arrays, titles
     * and divider visibility.
     */
    private BaseDeviceActivity activity;
    /**
     * Model string handed to ModifyPassportDialog; both setMenuAndModel and setMenuAndAttr assign
     * it.
     */
    private String deviceModel;

    /**
     * Loads every option pair once, so a later change of getPluginName is not reflected in these
     * arrays, while the titles and divider choices in the bind methods re-read it on each bind.
     * Four pairs differ by plugin: gsensor, volume, parking threshold and parking enter time.
     */
    public SettingMenuAdapter4(BaseDeviceActivity activity) {
        this.activity = activity;
        wifiPowerOnNames = this.activity.getResources().getStringArray(R.array.pwr_On_wifi_names);
        wifiPowerOnValues = this.activity.getResources().getStringArray(R.array.hisi_pwr_On_wifi_values);
        bootMusicNames = this.activity.getResources().getStringArray(R.array.boot_music_names);
        bootMusicValues = this.activity.getResources().getStringArray(R.array.hisi_boot_music_values);
        micNames = this.activity.getResources().getStringArray(R.array.mic_names);
        micValues = this.activity.getResources().getStringArray(R.array.hisi_mic_values);
        lcdPowerNames = this.activity.getResources().getStringArray(R.array.lcd_power_names);
        lcdPowerValues = this.activity.getResources().getStringArray(R.array.hisi_lcd_power_values);
        // Default gsensor labels, kept by the second and third branches below and replaced in the
        // first branch, which swaps both labels and values; a plugin in neither list gets the
        // newer value set with these default labels.
        gsensorNames = this.activity.getResources().getStringArray(R.array.gsensor_names);
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName())
            || "MAIStreamMediaCalveRel".equals(this.activity.getPluginName())
            || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
            || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())) {
            gsensorNames = this.activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            gsensorValues = this.activity.getResources().getStringArray(R.array.four_item_gsensor_values);
        } else if ("MAIHisiCalveRel".equals(this.activity.getPluginName())
            || "MAIHisiMirrorCalveRel".equals(this.activity.getPluginName())) {
            // These two plugin names keep the default labels but use the older value set, so a
            // collision level reported for them is looked up in hisi_old_gsensor_values.
            gsensorValues = this.activity.getResources().getStringArray(R.array.hisi_old_gsensor_values);
        } else {
            gsensorValues = this.activity.getResources().getStringArray(R.array.hisi_new_gsensor_values);
        }

        // Chooses between two volume pairs; this list of plugin names is not the same as the
        // gsensor list above (it adds one name and drops another), so a plugin can get the
        // redesigned gsensor arrays with the default volume arrays, or the reverse.
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName())
            || "Mai16HisDashCam".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
            || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())) {
            volumeNames = this.activity.getResources().getStringArray(R.array.vol_names_0011);
            volumeValues = this.activity.getResources().getStringArray(R.array.hisi_vol_values_0011);
        } else {
            volumeNames = this.activity.getResources().getStringArray(R.array.vol_names);
            volumeValues = this.activity.getResources().getStringArray(R.array.hisi_vol_values);
        }
        parkingMonitorNames = this.activity.getResources().getStringArray(R.array.parking_monitor_names);
        parkingMonitorValues = this.activity.getResources().getStringArray(R.array.hisi_praking_monitor_values);
        timeLapseNames = this.activity.getResources().getStringArray(R.array.time_lapse_names);
        timeLapseValues = this.activity.getResources().getStringArray(R.array.hisi_time_lapse_valuse);
        adasNames = this.activity.getResources().getStringArray(R.array.adas_names);
        adasValues = this.activity.getResources().getStringArray(R.array.hisi_adas_values);
        edogNames = this.activity.getResources().getStringArray(R.array.edog_names);
        edogValues = this.activity.getResources().getStringArray(R.array.hisi_edog_values);
        voiceControlNames = this.activity.getResources().getStringArray(R.array.voice_control_names);
        voiceControlValues = this.activity.getResources().getStringArray(R.array.hisi_voice_control_values);
        p1nHzNames = this.activity.getResources().getStringArray(R.array.p1n_hz_names);
        p1nValues = this.activity.getResources().getStringArray(R.array.hisi_p1n_values);
        backSensorRecNames = this.activity.getResources().getStringArray(R.array.backsensorrec_names);
        backSensorRecValues = this.activity.getResources().getStringArray(R.array.hisi_backsensorrec_values);
        rearviewNames = this.activity.getResources().getStringArray(R.array.rearview_names);
        rearviewValues = this.activity.getResources().getStringArray(R.array.hisi_rearview_values);
        recordTimeNames = this.activity.getResources().getStringArray(R.array.record_time_names);
        recordTimeValues = this.activity.getResources().getStringArray(R.array.hisi_record_time_values);
        commonSwitchNames = this.activity.getResources().getStringArray(R.array.common_switch_names);
        commonSwitchValues = this.activity.getResources().getStringArray(R.array.hisi_common_switch_values);
        // Parking threshold pair: a shorter list of plugins than the gsensor one shares the
        // four-with-off labels but uses its own threshold values.
        if ("MAI4KHisiDashCam".equals(this.activity.getPluginName())
            || "MAIStreamMediaCalveRel".equals(this.activity.getPluginName())
            || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())) {
            parkingThresholdNames = this.activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            parkingThresholdValues = this.activity.getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        } else {
            parkingThresholdNames = this.activity.getResources().getStringArray(R.array.parking_threshold_names);
            parkingThresholdValues = this.activity.getResources().getStringArray(R.array.hisi_parking_threshold_values);
        }
        //此处按照设备类型不同初始化数据
        if ("MAIStreamMediaCalveRel".equals(this.activity.getPluginName())
            || "MAI4KHisiDashCam".equals(this.activity.getPluginName())
            || "Mai16HisDashCam".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2400HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2401HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1300HisDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCam".equals(this.activity.getPluginName())
            || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
            || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
            || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
            || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())) {
            // Plugins in this list use the alternative enter-time labels and values; bindItem and
            // onClick decode both nomove_autoshutdown_time and parking_entertime through this one
            // pair.
            parkingEnterTimeNames = this.activity.getResources().getStringArray(R.array.parking_entertime_names_2500);
            parkingEnterTimeValues = this.activity.getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);
        } else {
            parkingEnterTimeNames = this.activity.getResources().getStringArray(R.array.parking_entertime_names);
            parkingEnterTimeValues = this.activity.getResources().getStringArray(R.array.hisi_parking_entertime_values);
        }
        wdrNames = this.activity.getResources().getStringArray(R.array.wdr_names);
        wdrValues = this.activity.getResources().getStringArray(R.array.hisi_wdr_values);
        fatigueDrivingNames = this.activity.getResources().getStringArray(R.array.datigue_driving_names);
        fatigueDrivingValues = this.activity.getResources().getStringArray(R.array.hisi_datigue_driving_values);
        screenBrightnessNames = this.activity.getResources().getStringArray(R.array.screen_brightness_names);
        screenBrightnessValues = this.activity.getResources().getStringArray(R.array.hisi_screen_brightness_values);
        screenSaverNames = this.activity.getResources().getStringArray(R.array.screen_saver_names);
        screenSaverValues = this.activity.getResources().getStringArray(R.array.hisi_screen_saver_values);
        logoWaterMarkNames = this.activity.getResources().getStringArray(R.array.logo_water_mark_names);
        logoWaterMarkValues = this.activity.getResources().getStringArray(R.array.hisi_logo_water_mark_values);
        timeZoneNames = this.activity.getResources().getStringArray(R.array.time_zone_names);
        timeZoneValues = this.activity.getResources().getStringArray(R.array.time_zone_values);
        waterMarkNames = this.activity.getResources().getStringArray(R.array.water_mark_names);
        waterMarkValues = this.activity.getResources().getStringArray(R.array.water_mark_values);
        dateFormatNames = this.activity.getResources().getStringArray(R.array.date_format_names);
        dateFormatValues = this.activity.getResources().getStringArray(R.array.date_format_values);
        // Video encoding labels and device values; the VIDEO_RESOLUTION click also reads the raw
        // encoding to choose between the hevc and h264 resolution lists.
        videoCodeNames = this.activity.getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = this.activity.getResources().getStringArray(R.array.hisi_video_code_values);
        p1nHzNewNames = this.activity.getResources().getStringArray(R.array.p1n_hz_new_common_names);
        videoFrameRates = this.activity.getResources().getStringArray(R.array.video_frame_rate);
        screenStandbyNames = this.activity.getResources().getStringArray(R.array.screen_standby_mode_names);
        screenStandbyValues = this.activity.getResources().getStringArray(R.array.screen_standby_mode_values);

        speedUnitNames = this.activity.getResources().getStringArray(R.array.speed_unit_names);
        speedUnitValues = this.activity.getResources().getStringArray(R.array.speed_unit_values);
        soundNames = this.activity.getResources().getStringArray(R.array.sound_names);
        soundValues = this.activity.getResources().getStringArray(R.array.sound_values);
        gsensorSwitchNames = this.activity.getResources().getStringArray(R.array.gsensor_switch_names);
        gsensorSwitchValues = this.activity.getResources().getStringArray(R.array.gsensor_switch_values);
        volumeSwitchNames = this.activity.getResources().getStringArray(R.array.volume_switch_names);
        volumeSwitchValues = this.activity.getResources().getStringArray(R.array.volume_switch_values);
        // Sensitivity pair, passed with an enable flag and a sensitivity level to
        // CalveRelUtils.getValueText for the emergency-video and crash-detection fields.
        sensitivityNames = this.activity.getResources().getStringArray(R.array.common_redesign_sensitivity_names);
        sensitivityValues = this.activity.getResources().getStringArray(R.array.hisi_common_rdn_sensitivity_values);
        voltageNames = this.activity.getResources().getStringArray(R.array.voltage_names);
        voltageValues = this.activity.getResources().getStringArray(R.array.voltage_values);
        imageFormationNames = this.activity.getResources().getStringArray(R.array.image_formation_names);
        imageFormationValues = this.activity.getResources().getStringArray(R.array.image_formation_values);
    }

    /**
     * True for the two listed plugin names; bindLabel uses it to swap the park-guard group title.
     */
    private boolean isMai2200Device() {
        return "Mai2200HisiDashCam".equals(activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName());
    }

    /**
     * Callback contract: value is the device-side string the user picked, or null when this
     * adapter has no picker for the entry and the implementer has to act on the SettingMenu by its
     * type.
     */
    public interface OnSettingChangeListener {
        /**
         * @param value 参数值
         * @param type  {@link SettingMenu}设置项对应类型
         */
        void onSettingChanged(String value, SettingMenu type);
    }

    /**
     * Linear search by equals that returns the first matching index, so a duplicated value
     * resolves to its earliest entry. Example: value "1" in {"0","1","2"} returns 1, and the
     * caller then reads names[1].
     */
    public int indexOfValue(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        // No match, including a null value, falls back to 0, so an unknown device value is shown
        // and preselected as the first option instead of throwing.
        return 0;
    }

    /**
     * Binds by row type: labels get their group title, items get value text and divider
     * visibility, and line and divider rows are left as inflated.
     */
    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        // A leading separator line is skipped early; a line anywhere else falls through both
        // branches below and is likewise left untouched.
        if (position == 0 && getItemViewType(position) == TYPE_LINE) {
            return;
        }
        if (TYPE_LABEL == getItemViewType(position)) {
            holder.bindLabel(menus.get(position));
        } else if (TYPE_ITEM == getItemViewType(position)) {
            // An item hides its bottom divider when the next row is a separator line, so the
            // divider and the line are not both drawn. Example: for [GROUP_VIDEO, VIDEO_SETTING,
            // AUDIO, BG_LINE], VIDEO_SETTING at 1 sees an item next and gets VISIBLE, while AUDIO
            // at 2 sees the line and gets INVISIBLE.
            if (position < getItemCount() - 1) {
                if (getItemViewType(position + 1) == TYPE_LINE) {
                    holder.bindItem(menus.get(position), View.INVISIBLE);
                } else {
                    holder.bindItem(menus.get(position), View.VISIBLE);
                }
            } else if (position == getItemCount() - 1 && TYPE_ITEM == getItemViewType(position)) {
                holder.bindItem(menus.get(position), View.INVISIBLE);
            }
        }
    }

    /**
     * Inflates one layout per view type without attaching it to parent, as RecyclerView requires;
     * any type other than line, label or divider becomes a setting row.
     */
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LINE)
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_line, parent, false));
        if (TYPE_LABEL == viewType)
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_lable, parent, false));
        else if (TYPE_DIVIDER == viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_from_dr1500_divider, parent, false));
        }
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
    }

    /**
     * One holder class for all row types: findViewById returns null for ids a layout lacks, so
     * label rows rely on their layout having lable and divide, setting rows on name, value and
     * divide, and line or divider rows are never bound, so their null fields are not touched.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        TextView labelView;
        View arrowView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            labelView = (TextView) itemView.findViewById(R.id.lable);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Sets the group title from the enum: every group that getItemViewType classifies as a
         * label has a case here, so the default branch is not reached from onBindViewHolder. It
         * then hides the divider for six plugin names and shows it for all others.
         */
        public void bindLabel(SettingMenu menu) {
            switch (menu) {
                case GROUP_VIDEO:
                    labelView.setText(R.string.dc_setting_lable_video);
                    break;
                case GROUP_SYSTEM:
                    labelView.setText(R.string.dc_setting_lable_system);
                    break;
                case GROUP_OTHER:
                    labelView.setText(R.string.dc_other_setting);
                    break;
                case GROUP_CUSTOMIZATION:
                    labelView.setText(R.string.dc_group_customization_setting);
                    break;
                case GROUP_INTERCONNECTION:
                    labelView.setText(R.string.dc_setting_lable_interconnection);
                    break;
                case GROUP_CPT:
                    labelView.setText(R.string.dc_setting_cpt_set);
                    break;
                case GROUP_PARK_GUARD:
                    labelView.setText(R.string.dc_park_guard);
                    // The park-guard group first takes the general title, then the second setText
                    // overwrites it with the guard-pattern title for isMai2200Device and two
                    // further plugin names.
                    if (isMai2200Device()
                            || "Mai4800HisiDashCam".equals(activity.getPluginName())
                            || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())) {
                        labelView.setText(R.string.dc_guard_pattern);
                    }
                    break;
                case GROUP_SMART_DRIVE:
                    labelView.setText(R.string.dc_smart_drive);
                    break;
                case GROUP_SOUND:
                    labelView.setText(R.string.dc_sound);
                    break;
                case GROUP_DATA:
                    labelView.setText(R.string.dc_data);
                    break;
                case GROUP_RESET_DEVICE:
                    labelView.setText(R.string.dc_reset_device);
                    break;
                default:
                    break;
            }
            // Label dividers follow the same six-name list as the item dividers at the end of
            // bindItem; editing one list without the other makes label rows and item rows
            // disagree.
            if ("Mai1500HisiDashCam".equals(activity.getPluginName())
                || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                || "Mai4800HisiDashCam".equals(activity.getPluginName())
                || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                || "Mai2200HisiDashCam".equals(activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Most cases follow one shape: set the title; if the backing HisiMenu field is non-empty,
         * map it through indexOfValue into the matching Names array and make the row clickable;
         * otherwise blank the value and remove the click listener. Clearing both matters because
         * holders are recycled and would otherwise keep a previous row's text and listener.
         * dividerVisibility comes from onBindViewHolder but is replaced by GONE for six plugin
         * names.
         */
        public void bindItem(SettingMenu menu, int dividerVisibility) {
            // Stays null unless the device timestamp parses, and that null is what selects the
            // blank value in the system time case.
            Date date = null;
            switch (menu) {
                case WIFI_SETTING:
                case WIFI_SETTING_ROUTE:
                    // The Wi-Fi entry and its route variant share the clickability test but differ
                    // in title; the route variant shows no value, and getWifibootenable is tested
                    // for null rather than for emptiness.
                    if (menu == SettingMenu.WIFI_SETTING) {
                        nameView.setText(R.string.dc_wifi_setting);
                        if (hisiMenu != null && hisiMenu.getWifibootenable() != null) {
                            valueView.setText(wifiPowerOnNames[indexOfValue(hisiMenu.getWifibootenable(), wifiPowerOnValues)]);
                        } else {
                            valueView.setText("");
                        }
                    } else {
                        nameView.setText(R.string.dc_new_wifi_setting);
                        valueView.setText("");
                    }
                    if (hisiMenu != null && hisiMenu.getWifibootenable() != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                case BOOT_MUSIC:
                    nameView.setText(R.string.dc_boot_music_title);
                    // Standard pattern: a null snapshot or an empty field blanks the value and
                    // detaches the click listener.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getBootmusic())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(hisiMenu.getBootmusic(), bootMusicValues);
                        valueView.setText(bootMusicNames[index]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case AUDIO:
                case AUDIO_ROUTE:
                    // Both audio variants read audioin_mute through the mic pair and differ only
                    // in title here, while onClick opens a picker for AUDIO and delegates
                    // AUDIO_ROUTE to the listener.
                    if (menu == SettingMenu.AUDIO) {
                        nameView.setText(R.string.dc_audio_title);
                    } else {
                        nameView.setText(R.string.dc_audio_title_fromdr1500);
                    }
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(hisiMenu.getAudioin_mute(), micValues);
                        valueView.setText(micNames[index]);
                        itemView.setOnClickListener(this);
                    }

                    break;
                case SCREEN_POWER_DOWN_TIME:
                    nameView.setText(R.string.dc_screen_power_down_title);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getScreenautosleep_time())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(hisiMenu.getScreenautosleep_time(), lcdPowerValues);
                        valueView.setText(lcdPowerNames[index]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case SYSTEMTIME:
                case SYSTEMTIME_ROUTE:
                    if (menu == SettingMenu.SYSTEMTIME) {
                        nameView.setText(R.string.synchronised_time);
                    } else {
                        nameView.setText(R.string.dc_setting_system_time);
                    }

                    // Without device attributes the time row is blank and not clickable; with them
                    // it is clickable even when the timestamp fails to parse.
                    if (deviceAttr == null) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        try {
                            // The device timestamp is parsed as yyyyMMddHHmmss with
                            // Locale.ENGLISH, so the fixed numeric input format does not depend on
                            // the user's locale; a ParseException is printed and leaves date null.
                            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                            date = dateFormat.parse(deviceAttr.getDevts());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (date != null) {
                            // Reformats the parsed instant with a display pattern from string
                            // resources, so the shown layout can vary with the app language while
                            // the input format stays fixed; format receives the epoch milliseconds
                            // as a Long, which DateFormat accepts as a Number.
                            dateFormat = new SimpleDateFormat(valueView.getContext().getString(R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH);
                            String deviceTime = dateFormat.format(date.getTime());
                            valueView.setText(deviceTime);
                        } else {
                            valueView.setText("");
                        }
                        itemView.setOnClickListener(this);
                    }

                    break;
                case GSENSOR:
                case GSENSOR_ROUTE:

                    nameView.setText(R.string.dc_gsensor_title);
                    // When emergency_video_enable is present it takes priority, and the value text
                    // combines the enable state with emergency_video_sens through getValueText;
                    // otherwise the older collision_level is mapped through the plugin-specific
                    // gsensor pair.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
                        valueView.setText(CalveRelUtils.getValueText(activity, hisiMenu.getEmergency_video_enable(),
                                hisiMenu.getEmergency_video_sens(), sensitivityNames, sensitivityValues));
                        itemView.setOnClickListener(this);
                    } else if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getCollision_level())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(hisiMenu.getCollision_level(), gsensorValues);
                        valueView.setText(gsensorNames[index]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VOLUME:
                    nameView.setText(R.string.dc_volume_title);
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getVolume())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        int index = indexOfValue(hisiMenu.getVolume(), volumeValues);
                        valueView.setText(volumeNames[index]);
                        itemView.setOnClickListener(this);
                    }

                    break;
                // Entries with no device value of their own show a blank value and are made
                // clickable unconditionally; onClick handles them, mostly by passing them to the
                // listener.
                case VIDEO_SETTING:
                    nameView.setText(R.string.dc_video_setting);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SET_WIFI_PASSPORT:
                    nameView.setText(R.string.dc_wifi_passport_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PARK_MONITORING:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    // Bound like a picker entry with a mapped value, but onClick passes it to the
                    // listener with null instead of opening a dialog.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_on())) {
                        int index = indexOfValue(hisiMenu.getParking_on(), parkingMonitorValues);
                        valueView.setText(parkingMonitorNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TIME_LAPSE:
                case TIME_LAPSE_ROUTE:
                    nameView.setText(R.string.dc_time_lapse_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
                        int index = indexOfValue(hisiMenu.getLapserec_on(), timeLapseValues);
                        valueView.setText(timeLapseNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        int index = indexOfValue(hisiMenu.getAdas_on(), adasValues);
                        valueView.setText(adasNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG:
                    // The same six-name plugin list that hides dividers also gets the cloud form
                    // of this title.
                    if ("Mai1500HisiDashCam".equals(activity.getPluginName())
                        || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                        || "Mai4800HisiDashCam".equals(activity.getPluginName())
                        || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                        || "Mai2200HisiDashCam".equals(activity.getPluginName())
                        || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                        nameView.setText(R.string.dc_cloud_electronic_dog_title);
                    } else {
                        nameView.setText(R.string.dc_electronic_dog_title);
                    }

                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        int index = indexOfValue(hisiMenu.getEdog_on(), edogValues);
                        valueView.setText(edogNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case BACKSENSORREC:
                    nameView.setText(R.string.dc_backsensor_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBacksensorrec())) {
                        int index = indexOfValue(hisiMenu.getBacksensorrec(), backSensorRecValues);
                        valueView.setText(backSensorRecNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case REARVIEW:
                    nameView.setText(R.string.dc_rearview_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getRearview())) {
                        int index = indexOfValue(hisiMenu.getRearview(), rearviewValues);
                        valueView.setText(rearviewNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SD_FORMAT:
                    // CalveRelUtils.isLegacyModel chooses this title and, in onClick, which
                    // confirmation text and button label the format dialog uses.
                    if (CalveRelUtils.isLegacyModel(activity.getPluginName())) {
                        nameView.setText(R.string.dc_sd_format_dr1500_title);
                    } else {
                        nameView.setText(R.string.dc_sd_format_title);
                    }
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case RESET:
                    nameView.setText(R.string.dc_reset_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case ABOUT:
                    nameView.setText(R.string.dc_about_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case VOICE_CONTROL:
                case VOICE_CONTROL_ROUTE:
                    nameView.setText(R.string.dc_speech_senser_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
                        int index = indexOfValue(hisiMenu.getVoicecontrolenable(), voiceControlValues);
                        valueView.setText(voiceControlNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case P1N:
                case P1N_ROUTE:
                    // The route variant, or the one plugin named here for either variant, treats
                    // P1N0enable as a frame rate: it is looked up in videoFrameRates and labelled
                    // from p1nHzNewNames, while every other case uses the p1n pair. onClick
                    // follows the same split, except that P1N_ROUTE is delegated there instead of
                    // opening a picker.
                    if (menu == SettingMenu.P1N_ROUTE || "Mai1300HisDashCam".equals(activity.getPluginName())) {
                        nameView.setText(R.string.video_frame_rate_dr0016);
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            int index = indexOfValue(hisiMenu.getP1N0enable(), videoFrameRates);
                            valueView.setText(p1nHzNewNames[index]);
                            itemView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        }
                    } else {
                        nameView.setText(R.string.dc_p1n_title);
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            int index = indexOfValue(hisiMenu.getP1N0enable(), p1nValues);
                            valueView.setText(p1nHzNames[index]);
                            itemView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        }
                    }
                    break;
                case RECORD_TIME:
                    nameView.setText(R.string.dc_record_time_dr1500_title);

                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSplittime())) {
                        int index = indexOfValue(hisiMenu.getSplittime(), recordTimeValues);
                        valueView.setText(recordTimeNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADVANCED_SETTING:
                    nameView.setText(R.string.dc_advanced_setting_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PARK_MONITOR_THRESHOLD:
                case PARK_MONITOR_THRESHOLD_ROUTE:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    // The first title is replaced by the crash-detection title when
                    // collision_detection_enable is present, which also takes priority over
                    // parking_threshold; the same entry therefore shows different titles depending
                    // on device data.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
                        nameView.setText(R.string.dc_detect_crash_title);
                        valueView.setText(CalveRelUtils.getValueText(activity, hisiMenu.getCollision_detection_enable(),
                                hisiMenu.getCollision_detection_sens(), sensitivityNames, sensitivityValues));
                        itemView.setOnClickListener(this);
                    } else if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_threshold())) {
                        int index = indexOfValue(hisiMenu.getParking_threshold(), parkingThresholdValues);
                        valueView.setText(parkingThresholdNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                case PARK_MONITOR_ENTERTIME_ROUTE:
                    nameView.setText(R.string.dc_park_enter_time_title);
                    // nomove_autoshutdown_time takes priority over parking_entertime; both are
                    // decoded with the same enter-time pair, so they must use one value
                    // vocabulary.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time())) {
                        int index = indexOfValue(hisiMenu.getNomove_autoshutdown_time(), parkingEnterTimeValues);
                        valueView.setText(parkingEnterTimeNames[index]);
                        itemView.setOnClickListener(this);
                    } else if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_entertime())) {
                        int index = indexOfValue(hisiMenu.getParking_entertime(), parkingEnterTimeValues);
                        valueView.setText(parkingEnterTimeNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WDR:
                case WDR_ROUTE:
                case HDR_ROUTE:
                    // Three entries share wdr_enable; the title comes from the enum's own name
                    // string, so each variant keeps its own label.
                    nameView.setText(menu.getNameString());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        int index = indexOfValue(hisiMenu.getWdr_enable(), wdrValues);
                        valueView.setText(wdrNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case FATIGUE_DRIVING:
                    nameView.setText(R.string.dc_datigue_driving_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCar_warning())) {
                        int index = indexOfValue(hisiMenu.getCar_warning(), fatigueDrivingValues);
                        valueView.setText(fatigueDrivingNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    itemView.setOnClickListener(this);
                    break;
                case SD_STATUS:
                    nameView.setText(R.string.dc_sd_status);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case VOICE_LANGUAGE:
                    nameView.setText(R.string.dc_voice_language_title);
                    // The language string is shown as the device sent it, with no Names lookup;
                    // onClick offers language_support as both labels and values.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLanguage_default())) {
                        valueView.setText(hisiMenu.getLanguage_default());
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SCREEN_BRIGHTLNESS:
                    nameView.setText(R.string.dc_screen_brightlness_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLcdbrightness())) {
                        int index = indexOfValue(hisiMenu.getLcdbrightness(), screenBrightnessValues);
                        valueView.setText(screenBrightnessNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SCREEN_SAVER:
                    nameView.setText(R.string.dc_screen_saver_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreensaver_time())) {
                        int index = indexOfValue(hisiMenu.getScreensaver_time(), screenSaverValues);
                        valueView.setText(screenSaverNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case LOGO_WATER_MARK:
                    nameView.setText(R.string.dc_logo_water_mark_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLogoshowenable())) {
                        int index = indexOfValue(hisiMenu.getLogoshowenable(), logoWaterMarkValues);
                        valueView.setText(logoWaterMarkNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TIME_ZONE:
                    nameView.setText(R.string.time_zone_settings);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getTimezone())) {
                        int index = indexOfValue(hisiMenu.getTimezone(), timeZoneValues);
                        valueView.setText(timeZoneNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SPEED_WATERMARK:
                case SPEED_WATERMARK_ROUTE:
                    if (menu == SettingMenu.SPEED_WATERMARK) {
                        nameView.setText(R.string.speed_water_mark_settings);
                    } else {
                        nameView.setText(R.string.speed_water_mark_settings_dr1500);
                    }

                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        int index = indexOfValue(hisiMenu.getWatermark_on(), waterMarkValues);
                        valueView.setText(waterMarkNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case DATEFORMAT:
                    nameView.setText(R.string.dc_date_format_unit);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getDateformat())) {
                        int index = indexOfValue(hisiMenu.getDateformat(), dateFormatValues);
                        valueView.setText(dateFormatNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_CODE:
                case VIDEO_CODE_ROUTE:
                    nameView.setText(R.string.dc_70mai_device1500_guide_videocode_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        int index = indexOfValue(hisiMenu.getVideoencode(), videoCodeValues);
                        valueView.setText(videoCodeNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    nameView.setText(R.string.dc_video_resolution_title);
                    // Requires both resolution and video encoding, because the click handler needs
                    // the encoding to choose the resolution list; with either one missing the row
                    // is blank and not clickable.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution())
                            && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        if ("Mai1500HisiDashCam".equals(activity.getPluginName())
                                || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai4800HisiDashCam".equals(activity.getPluginName())
                                || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai2200HisiDashCam".equals(activity.getPluginName())
                                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                            nameView.setText(R.string.dc_video_resolution_dr1500_title);
                            // For the six listed plugins the raw resolution goes through
                            // ResolutionFormatter with two flags and the row gets the alternative
                            // title; other plugins use CalveRelUtils.formatResolution.
                            String text = ResolutionFormatter.formatResolution(hisiMenu.getResolution(),
                                    true,
                                    false);
                            valueView.setText(text);
                        } else {
                            String text = CalveRelUtils.formatResolution(hisiMenu.getResolution());
                            valueView.setText(text);
                        }
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }

                    break;
                case WHEELPATH_ENTRANCE:
                    nameView.setText(R.string.dc_setting_sync_wheelpath_support_data);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PTZ:
                    nameView.setText(R.string.dc_ptz_default_position);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case PTZ_WATCH:
                    nameView.setText(R.string.dc_ptz_watch);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SCREEN_STANDBY_MODE_ROUTE:
                    nameView.setText(R.string.dc_screen_standby_mode_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
                        int index = indexOfValue(hisiMenu.getScreenoff_type(), screenStandbyValues);
                        valueView.setText(screenStandbyNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TURN_ON_OFF_ALERT_ROUTE:
                case TURN_ON_OFF_ALERT:
                    nameView.setText(R.string.dc_turn_on_off_alert_title);
                    // Reads soundenable through the generic on/off pair; SOUNDENABLE below reads
                    // the same field through the sound pair, so the two entries can label one
                    // device value differently.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSoundenable())) {
                        int index = indexOfValue(hisiMenu.getSoundenable(), commonSwitchValues);
                        valueView.setText(commonSwitchNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    itemView.setOnClickListener(this);
                    break;
                case GET_LOG:
                    nameView.setText(R.string.dc_get_device_log);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case AR_NAVIGATION:
                    nameView.setText(R.string.dc_AMAP);
                    // The value text is a fixed resource string rather than device data, and the
                    // row is clickable whatever the snapshot holds.
                    valueView.setText(R.string.dc_ar_navigation);
                    itemView.setOnClickListener(this);
                    break;
                case SPEEDUNIT:
                    nameView.setText(R.string.dc_speed_unit);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSpeed_unit())) {
                        int index = indexOfValue(hisiMenu.getSpeed_unit(), speedUnitValues);
                        valueView.setText(speedUnitNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SOUNDENABLE:
                    nameView.setText(R.string.dc_sound_switch);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSoundenable())) {
                        int index = indexOfValue(hisiMenu.getSoundenable(), soundValues);
                        valueView.setText(soundNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                case VOLUME_ROUTE:
                    nameView.setText(R.string.dc_volume_title);
                    // The route volume row shows the mute switch, not the level: volum_mute_enable
                    // is mapped through the volume switch pair, with a silence title for four
                    // plugin names.
                    if ("Mai4800HisiDashCam".equals(activity.getPluginName())
                            || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                            || "Mai2200HisiDashCam".equals(activity.getPluginName())
                            || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                        nameView.setText(R.string.dc_setting_volume_silence_title);
                    }
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())) {
                        int index = indexOfValue(hisiMenu.getVolum_mute_enable(), volumeSwitchValues);
                        valueView.setText(volumeSwitchNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case EVENT_DETECTION_ROUTE:
                    nameView.setText(R.string.dc_event_detection);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_activity_enable())) {
                        int index = indexOfValue(hisiMenu.getParking_activity_enable(), commonSwitchValues);
                        valueView.setText(commonSwitchNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                case MONITOR_LIGHT_ROUTE:
                    nameView.setText(R.string.dc_monitor_light);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_light_enable())) {
                        int index = indexOfValue(hisiMenu.getParking_light_enable(), commonSwitchValues);
                        valueView.setText(commonSwitchNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case BUTTON_VOICE:
                    // Takes the title, the device values and the display labels from the
                    // SettingMenu constant itself instead of adapter fields, so this entry's
                    // options live with the enum.
                    nameView.setText(menu.getNameRes());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getKey_volume())) {
                        int index = indexOfValue(hisiMenu.getKey_volume(), menu.getHisiValues());
                        valueView.setText(menu.getValuesDisplay()[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOLTAGE_PROTECT_ROUTE:
                    nameView.setText(menu.getNameRes());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoltage_threshold())) {
                        int index = indexOfValue(hisiMenu.getVoltage_threshold(), voltageValues);
                        valueView.setText(voltageNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case IMAGE_FORMATION_STYLE_ROUTE:
                case IMAGE_FORMATION_STYLE:
                    nameView.setText(R.string.dc_image_formation_title);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getImaging_style())) {
                        int index = indexOfValue(hisiMenu.getImaging_style(), imageFormationValues);
                        valueView.setText(imageFormationNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SATELLITE_POS_STATUS_ROUTE:
                    nameView.setText(R.string.dc_satellite_status_title);
                    valueView.setText("");
                    // The value stays blank; the satellite status field decides only whether the
                    // row is clickable.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSatelite_position_status())) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Item dividers: the six listed plugins hide them entirely, since GONE also removes
            // their space, and all other plugins take the visibility onBindViewHolder computed
            // from the next row.
            if ("Mai1500HisiDashCam".equals(activity.getPluginName())
                || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                || "Mai4800HisiDashCam".equals(activity.getPluginName())
                || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                || "Mai2200HisiDashCam".equals(activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(dividerVisibility);
            }
        }

        /**
         * Dispatches on the row's entry. Picker entries open a SelectDialog preselected at the
         * current value's index and, on selection, send the matching raw value; route and
         * navigation entries call the listener with null. The guards mostly repeat bindItem's, so
         * a click with missing data does nothing.
         */
        @Override
        public void onClick(View v) {
            // Resolves the entry at click time from the holder's current adapter position, so a
            // row that moved since binding acts on the entry it now shows.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case WIFI_SETTING:
                    // Template for picker entries: the dialog lists the Names array, preselects
                    // indexOfValue's result (0 when the device value is unknown), and the callback
                    // turns the chosen index back into wifiPowerOnValues[index].
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                        int index = indexOfValue(hisiMenu.getWifibootenable(), wifiPowerOnValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_wifi_setting));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(wifiPowerOnNames), index);
                        // menu is final so the lambda can capture it; the index it receives is
                        // valid for the Names array shown, which is why each pair needs equal
                        // length.
                        dialog.setOnSingleSelectListener(which -> onWifiSelected(menu, which));
                        dialog.show();
                    }
                    break;
                case WIFI_SETTING_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWifibootenable())) {
                        // Route variant: same guard as the picker, but the listener receives null
                        // and decides how the setting is edited.
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case BOOT_MUSIC:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBootmusic())) {
                        int index = indexOfValue(hisiMenu.getBootmusic(), bootMusicValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_boot_music_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(bootMusicNames), index);
                        dialog.setOnSingleSelectListener((value) -> onBootMusicSelected(menu, value));
                        dialog.show();
                    }
                    break;
                case AUDIO:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
                        int index = indexOfValue(hisiMenu.getAudioin_mute(), micValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_audio_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(micNames),
                                index);
                        dialog.setOnSingleSelectListener(which -> onAudioSelected(menu, which));
                        dialog.show();
                    }
                    break;
                case AUDIO_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case SCREEN_POWER_DOWN_TIME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenautosleep_time())) {
                        int index = indexOfValue(hisiMenu.getScreenautosleep_time(), lcdPowerValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_screen_power_down_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(lcdPowerNames), index);
                        dialog.setOnSingleSelectListener(value -> onPowerDownSelected(menu, value));
                        dialog.show();
                    }
                    break;
                case SYSTEMTIME:
                    // System time asks for confirmation first; cancel has no callback, and confirm
                    // reports the entry with a null value, leaving the action to the listener.
                    ActionDialog actionDialog = new ActionDialog(activity);
                    actionDialog.setTitle(activity.getString(R.string.dc_timeStamp_title));
                    actionDialog.setMessage(activity.getString(R.string.dc_timeStamp_msg));
                    actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    actionDialog.setRightButton(activity.getString(R.string.confirm), view -> onSystemTimeConfirm(menu, view));
                    actionDialog.show();
                    break;
                case SYSTEMTIME_ROUTE:
                    // The route variant skips the confirmation dialog and passes the entry to the
                    // listener right away, with no deviceAttr check.
                    listener.onSettingChanged(null, menu);
                    break;
                case GSENSOR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_level())) {
                        int index = indexOfValue(hisiMenu.getCollision_level(), gsensorValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_gsensor_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(gsensorNames), index);
                        dialog.setOnSingleSelectListener(value -> onGsensorSelected(menu, value));
                        dialog.show();

                    }
                    break;
                case GSENSOR_ROUTE:
                    // Accepts either field, matching bindItem, which can show this row from
                    // emergency_video_enable alone; plain GSENSOR above checks collision_level
                    // only.
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getCollision_level()) || !TextUtils.isEmpty(hisiMenu.getEmergency_video_enable()))) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case VOLUME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVolume())) {
                        int index = indexOfValue(hisiMenu.getVolume(), volumeValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_volume_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(volumeNames), index);
                        // Same mapping as the other pickers, written as an anonymous class: which
                        // indexes volumeValues.
                        dialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                listener.onSettingChanged(volumeValues[which], menu);
                            }
                        });
                        dialog.show();

                    }
                    break;
                // Entries without an inline editor go straight to the listener with null and with
                // no data check.
                case VIDEO_SETTING:
                case ADVANCED_SETTING:
                case WHEELPATH_ENTRANCE:
                case GET_LOG:
                case AR_NAVIGATION:
                case SPEED_LIMIT_LABELS_REMIND:
                    listener.onSettingChanged(null, menu);
                    break;
                case SET_WIFI_PASSPORT:
                    // Opens the passport dialog directly with the model from setMenuAndModel or
                    // setMenuAndAttr and the activity's device id; nothing is reported to the
                    // listener from here.
                    ModifyPassportDialog dialog = new ModifyPassportDialog(activity, deviceModel, activity.deviceId);
                    dialog.setTitle(activity.getString(R.string.dc_wifi_passport_title));
                    dialog.show();
                    break;
                // Parking monitoring, ADAS and electronic dog show mapped values in bindItem but
                // are passed to the listener here instead of getting a picker.
                case PARK_MONITORING:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_on())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case TIME_LAPSE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
                        int index = indexOfValue(hisiMenu.getLapserec_on(), timeLapseValues);
                        SelectDialog dialog1 = new SelectDialog(activity);
                        dialog1.setTitle(activity.getString(R.string.dc_time_lapse_title));
                        dialog1.setMultiStyle(true);
                        dialog1.setItemsAndSelection(Arrays.asList(timeLapseNames), index);
                        dialog1.setOnSingleSelectListener(value -> onTimeLapseSelected(menu, value));
                        dialog1.show();

                    }
                    break;
                case TIME_LAPSE_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLapserec_on())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case ADAS:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case ELECTRONIC_DOG:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case BACKSENSORREC:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getBacksensorrec())) {
                        int index = indexOfValue(hisiMenu.getBacksensorrec(), backSensorRecValues);
                        SelectDialog dialog1 = new SelectDialog(activity);
                        dialog1.setTitle(activity.getString(R.string.dc_backsensor_title));
                        dialog1.setMultiStyle(true);
                        dialog1.setItemsAndSelection(Arrays.asList(backSensorRecNames), index);
                        dialog1.setOnSingleSelectListener(value -> onBackSensorSelected(menu, value));
                        dialog1.show();

                    }
                    break;
                case REARVIEW:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getRearview())) {
                        int index = indexOfValue(hisiMenu.getRearview(), rearviewValues);
                        SelectDialog dialog2 = new SelectDialog(activity);
                        dialog2.setTitle(activity.getString(R.string.dc_rearview_title));
                        dialog2.setMultiStyle(true);
                        dialog2.setItemsAndSelection(Arrays.asList(rearviewNames), index);
                        dialog2.setOnSingleSelectListener(value -> onRearviewSelected(menu, value));
                        dialog2.show();

                    }
                    break;
                case SD_FORMAT:
                    // The legacy-model check mirrors bindItem's title choice; both dialogs report
                    // the entry with null through onSecondDialogConfirm, and only when confirmed.
                    if (CalveRelUtils.isLegacyModel(activity.getPluginName())) {
                        showConfirmDialogWithMessage(menu,
                                R.string.dc_execution_formatting,
                                R.string.dc_sd_format_emmc_content,
                                R.string.confirm);
                    } else {
                        showConfirmDialogWithMessage(menu,
                                R.string.dc_execution_formatting,
                                R.string.dc_sd_format_alert,
                                R.string.dc_format);
                    }
                    //在弹出格式化提示框时保持屏幕常亮
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                case RESET:
                    showConfirmDialog(menu, R.string.dc_reset_dialog_title, R.string.confirm);
                    //在弹出恢复出厂设置提示框时保持屏幕常亮
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                // Collects version strings from deviceAttr, leaving each null when the attribute
                // is missing or empty; mapVersion and onceVersion are passed to AboutActivity as
                // null.
                case ABOUT:
                    String version = null;
                    String dateVersion = null;
                    String eDogVersion = null;
                    String mapVersion = null;
                    String onceVersion = null;
                    // -1 stands for a channel that getDevchannel did not provide; getDevchannel
                    // returns an object type, since it is compared with null and then unboxed into
                    // the long.
                    long channel = -1L;

                    if (deviceAttr != null) {
                        if (!TextUtils.isEmpty(deviceAttr.getSoftversion())) {
                            version = deviceAttr.getSoftversion();
                        }
                        if (!TextUtils.isEmpty(deviceAttr.getSoftversion_date())) {
                            dateVersion = deviceAttr.getSoftversion_date();
                        }
                        if (deviceAttr.getDevchannel() != null) {
                            channel = deviceAttr.getDevchannel();
                        }
                        if (!TextUtils.isEmpty(deviceAttr.getEdogversion())) {
                            eDogVersion = deviceAttr.getEdogversion();
                        }
                    }

                    // Hands the collected versions, CalveRelConstants.OPTION_36, the device's id
                    // and the channel to AboutActivity; nothing comes back to this adapter.
                    AboutActivity.start(activity,
                            new AboutActivity.AboutActIntentData(
                                    version,
                                    dateVersion,
                                    eDogVersion,
                                    mapVersion,
                                    onceVersion,
                                    CalveRelConstants.OPTION_36,
                                    activity.getDeviceIdOfDevice(),
                                    channel));
                    break;
                case VOICE_CONTROL:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
                        int index = indexOfValue(hisiMenu.getVoicecontrolenable(), voiceControlValues);
                        SelectDialog dialog3 = new SelectDialog(activity);
                        dialog3.setTitle(activity.getString(R.string.dc_speech_senser_title));
                        dialog3.setMultiStyle(true);
                        dialog3.setItemsAndSelection(Arrays.asList(voiceControlNames), index);
                        dialog3.setOnSingleSelectListener(value -> onVoiceControlSelected(menu, value));
                        dialog3.show();

                    }
                    break;
                case VOICE_CONTROL_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case P1N:
                    // The plugin named here uses the frame-rate arrays, matching bindItem; all
                    // other plugins get the p1n picker with its own dialog title.
                    if ("Mai1300HisDashCam".equals(activity.getPluginName())) {
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            int index = indexOfValue(hisiMenu.getP1N0enable(), videoFrameRates);
                            SelectDialog dialog4 = new SelectDialog(activity);
                            dialog4.setTitle(activity.getString(R.string.video_frame_rate_dr0016));
                            dialog4.setMultiStyle(true);
                            dialog4.setItemsAndSelection(Arrays.asList(p1nHzNewNames), index);
                            dialog4.setOnSingleSelectListener(value -> onP1nFrameRateSelected(menu, value));
                            dialog4.show();

                        }
                    } else {
                        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                            int index = indexOfValue(hisiMenu.getP1N0enable(), p1nValues);
                            SelectDialog dialog4 = new SelectDialog(activity);
                            dialog4.setTitle(activity.getString(R.string.dc_p1n_hz_select_title));
                            dialog4.setMultiStyle(true);
                            dialog4.setItemsAndSelection(Arrays.asList(p1nHzNames), index);
                            dialog4.setOnSingleSelectListener(value -> onP1nHzSelected(menu, value));
                            dialog4.show();

                        }
                    }
                    break;
                case P1N_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case RECORD_TIME:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getSplittime())) {
                        int index = indexOfValue(hisiMenu.getSplittime(), recordTimeValues);
                        SelectDialog dialog5 = new SelectDialog(activity);
                        dialog5.setTitle(activity.getString(R.string.dc_record_time_dr1500_title));
                        dialog5.setMultiStyle(true);
                        dialog5.setItemsAndSelection(Arrays.asList(recordTimeNames), index);
                        dialog5.setOnSingleSelectListener(value -> onRecordTimeSelected(menu, value));

                        dialog5.show();

                    }
                    break;
                case PARK_MONITOR_THRESHOLD:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getParking_threshold())) {
                        int index = indexOfValue(hisiMenu.getParking_threshold(), parkingThresholdValues);
                        SelectDialog dialog5 = new SelectDialog(activity);
                        dialog5.setTitle(activity.getString(R.string.dc_praking_monitor_title));
                        dialog5.setMultiStyle(true);
                        dialog5.setItemsAndSelection(Arrays.asList(parkingThresholdNames), index);
                        dialog5.setOnSingleSelectListener(value -> onParkingThresholdSelected(menu, value));
                        dialog5.show();
                    }
                    break;
                case PARK_MONITOR_THRESHOLD_ROUTE:
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getParking_threshold())
                            || !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable()))) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                    // Preselects from the same field bindItem showed, nomove_autoshutdown_time if
                    // non-empty and otherwise parking_entertime; the chosen value goes back
                    // through onParkingEnterTimeSelected without any note of which field it came
                    // from.
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time())
                            || !TextUtils.isEmpty(hisiMenu.getParking_entertime()))) {
                        int index = indexOfValue(!TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time())
                                ? hisiMenu.getNomove_autoshutdown_time() : hisiMenu.getParking_entertime(), parkingEnterTimeValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_park_enter_time_dilog_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(parkingEnterTimeNames), index);
                        dialog6.setOnSingleSelectListener(value -> onParkingEnterTimeSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case PARK_MONITOR_ENTERTIME_ROUTE:
                    if (hisiMenu != null && (!TextUtils.isEmpty(hisiMenu.getParking_entertime())
                            || !TextUtils.isEmpty(hisiMenu.getNomove_autoshutdown_time()))) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case WDR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        int index = indexOfValue(hisiMenu.getWdr_enable(), wdrValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_wdr_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(wdrNames), index);
                        dialog6.setOnSingleSelectListener(value -> onWdrSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case WDR_ROUTE:
                case HDR_ROUTE:
                    // DeviceActionUtils.runIfHdrSupported gets the current resolution and a
                    // callback; when it runs the callback, notifyWdrSetting checks wdr_enable
                    // again before passing the entry on.
                    DeviceActionUtils.runIfHdrSupported(activity, hisiMenu.getResolution(), () -> notifyWdrSetting(menu));
                    break;
                case FATIGUE_DRIVING:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCar_warning())) {
                        int index = indexOfValue(hisiMenu.getCar_warning(), fatigueDrivingValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_datigue_driving_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(fatigueDrivingNames), index);
                        dialog6.setOnSingleSelectListener(value -> onFatigueSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case VOICE_LANGUAGE:
                    // A picker is offered only when the device lists more than one language; with
                    // a single language the row shows its value but a click does nothing.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLanguage_default())
                            && hisiMenu.getLanguage_support() != null && hisiMenu.getLanguage_support().length > 1) {
                        int index = 0;
                        // Finds the default language's position; if it is absent, index stays 0
                        // and the first supported language is preselected, the same fallback
                        // indexOfValue uses.
                        for (int i = 0; i < hisiMenu.getLanguage_support().length; i++) {
                            if (hisiMenu.getLanguage_support()[i].equals(hisiMenu.getLanguage_default())) {
                                index = i;
                                break;
                            }
                        }
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_voice_language_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(hisiMenu.getLanguage_support()), index);
                        dialog6.setOnSingleSelectListener(value -> onVoiceLanguageSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case SCREEN_BRIGHTLNESS:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLcdbrightness())) {
                        int index = indexOfValue(hisiMenu.getLcdbrightness(), screenBrightnessValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_screen_brightlness_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(screenBrightnessNames), index);
                        dialog6.setOnSingleSelectListener(value -> onScreenBrightnessSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case SCREEN_SAVER:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreensaver_time())) {
                        int index = indexOfValue(hisiMenu.getScreensaver_time(), screenSaverValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_screen_saver_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(screenSaverNames), index);
                        dialog6.setOnSingleSelectListener(value -> onScreenSaverSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case LOGO_WATER_MARK:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getLogoshowenable())) {
                        int index = indexOfValue(hisiMenu.getLogoshowenable(), logoWaterMarkValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.dc_logo_water_mark_title));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(logoWaterMarkNames), index);
                        dialog6.setOnSingleSelectListener(value -> onLogoSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case TIME_ZONE:
                    String timezone = hisiMenu.getTimezone();
                    if (hisiMenu != null && !TextUtils.isEmpty(timezone)) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case SPEED_WATERMARK:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        int index = indexOfValue(hisiMenu.getWatermark_on(), waterMarkValues);
                        SelectDialog dialog6 = new SelectDialog(activity);
                        dialog6.setTitle(activity.getString(R.string.speed_water_mark_settings));
                        dialog6.setMultiStyle(true);
                        dialog6.setItemsAndSelection(Arrays.asList(waterMarkNames), index);
                        dialog6.setOnSingleSelectListener(value -> onWatermarkSelected(menu, value));
                        dialog6.show();
                    }
                    break;
                case SPEED_WATERMARK_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case DATEFORMAT:
                    // index and dialog6 are declared at switch-block scope in this case, so the
                    // later VIDEO_RESOLUTION, TURN_ON_OFF_ALERT, SPEEDUNIT and SOUNDENABLE cases
                    // reuse index by assignment, and later cases pick names such as index1 and
                    // dialog7 to avoid clashing; moving this declaration into braces would break
                    // those cases.
                    int index = indexOfValue(hisiMenu.getDateformat(), dateFormatValues);
                    SelectDialog dialog6 = new SelectDialog(activity);
                    dialog6.setTitle(activity.getString(R.string.dc_date_format_unit));
                    dialog6.setMultiStyle(true);
                    dialog6.setItemsAndSelection(Arrays.asList(dateFormatNames), index);
                    dialog6.setOnSingleSelectListener(value -> onDateFormatSelected(menu, value));
                    dialog6.show();
                    break;
                case VIDEO_CODE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        int index1 = indexOfValue(hisiMenu.getVideoencode(), videoCodeValues);
                        SelectDialog dialog7 = new SelectDialog(activity);
                        dialog7.setTitle(activity.getString(R.string.dc_70mai_device1500_guide_videocode_title));
                        dialog7.setMultiStyle(true);
                        dialog7.setItemsAndSelection(Arrays.asList(videoCodeNames), index1);
                        dialog7.setOnSingleSelectListener(value -> onVideoCodeSelected(menu, value));
                        dialog7.show();
                    }
                    break;
                case VIDEO_CODE_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    String videocode = hisiMenu.getVideoencode();
                    String resolution = hisiMenu.getResolution();
                    if (hisiMenu != null && !TextUtils.isEmpty(resolution) && !TextUtils.isEmpty(videocode)) {
                        String tip = "";
                        String[] resolutions;
                        // An encoding of exactly "hevc" selects the hevc list from video_format's
                        // front entry; any other encoding uses the h264 list and adds a tip, which
                        // only the choice-dialog branch below shows.
                        if ("hevc".equals(videocode)) {
                            resolutions = hisiMenu.getVideo_format().getFront().getHevc();
                        } else {
                            resolutions = hisiMenu.getVideo_format().getFront().getH264();
                            tip = activity.getString(R.string.dc_setting_video_resolution_tip);
                        }

                        // The preselection is the raw resolution's index in the list for the
                        // current encoding, or 0 when the resolution is not in it.
                        index = indexOfValue(resolution, resolutions);
                        // displayResolutions matches resolutions index by index: the formatter
                        // fills the labels, while the callbacks send the raw string at the chosen
                        // index.
                        String[] displayResolutions = new String[resolutions.length];
                        if ("Mai1500HisiDashCam".equals(activity.getPluginName())
                                || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai4800HisiDashCam".equals(activity.getPluginName())
                                || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                                || "Mai2200HisiDashCam".equals(activity.getPluginName())
                                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                            // The six listed plugins get labels with frame rates and the choice
                            // dialog with the tip; other plugins get plain formatting in a
                            // SelectDialog. Both return raw resolutions.
                            CalveRelUtils.formatResolutionsWithFps(resolutions, displayResolutions);
                            String finalTip = tip;
                            // The selection lambda captures this array so the chosen index maps to
                            // a raw resolution, not to a display label.
                            String[] finalResolutions = resolutions;
                            CalveRelUtils.showChoiceDialog(activity,
                                    activity.getString(R.string.dc_video_resolution_dr1500_title),
                                    finalTip,
                                    index,
                                    displayResolutions,
                                    which -> onResolutionSelected(finalResolutions, menu, which));
                        } else {
                            CalveRelUtils.formatResolutions(resolutions, displayResolutions);
                            SelectDialog dialog7 = new SelectDialog(activity);
                            dialog7.setTitle(activity.getString(R.string.dc_video_resolution_title));
                            dialog7.setMultiStyle(true);
                            final String[] finalResolutions1 = resolutions;
                            dialog7.setItemsAndSelection(Arrays.asList(displayResolutions), index);
                            dialog7.setOnSingleSelectListener(value -> onResolutionListSelected(finalResolutions1, menu, value));
                            dialog7.show();
                        }
                    }
                    break;
                case PTZ:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getMotor_boot_position())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case PTZ_WATCH:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getMotor_parking_position())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case SCREEN_STANDBY_MODE_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreenoff_type())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case TURN_ON_OFF_ALERT_ROUTE:
                    // Only a null check here, so an empty soundenable still delegates, and in the
                    // picker case below indexOfValue then preselects option 0.
                    if (hisiMenu != null && hisiMenu.getSoundenable() != null) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case TURN_ON_OFF_ALERT:
                    if (hisiMenu != null && hisiMenu.getSoundenable() != null) {
                        index = indexOfValue(hisiMenu.getSoundenable(), commonSwitchValues);
                        SelectDialog dialog7 = new SelectDialog(activity);
                        dialog7.setTitle(SettingMenu.TURN_ON_OFF_ALERT.getNameString());
                        dialog7.setMultiStyle(true);
                        final String[] finalCommonSwitchNames = commonSwitchNames;
                        dialog7.setItemsAndSelection(Arrays.asList(finalCommonSwitchNames), index);
                        dialog7.setOnSingleSelectListener(value -> onSoundAlertSelected(menu, value));
                        dialog7.show();
                    }
                    break;
                case SPEEDUNIT:
                    // Speed unit picker: the value is read from the snapshot, and an unknown unit
                    // preselects the first option.
                    index = indexOfValue(hisiMenu.getSpeed_unit(), speedUnitValues);
                    SelectDialog dialog8 = new SelectDialog(activity);
                    dialog8.setTitle(activity.getString(R.string.dc_speed_unit));
                    dialog8.setMultiStyle(true);
                    dialog8.setItemsAndSelection(Arrays.asList(speedUnitNames), index);
                    dialog8.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            listener.onSettingChanged(speedUnitValues[which], menu);
                        }
                    });
                    dialog8.show();
                    break;
                case SOUNDENABLE:
                    // Same soundenable field as the alert entries, decoded through the sound pair.
                    index = indexOfValue(hisiMenu.getSoundenable(), soundValues);
                    SelectDialog dialog9 = new SelectDialog(activity);
                    dialog9.setTitle(activity.getString(R.string.dc_sound_switch));
                    dialog9.setMultiStyle(true);
                    dialog9.setItemsAndSelection(Arrays.asList(soundNames), index);
                    dialog9.setOnSingleSelectListener(value -> onSoundSelected(menu, value));
                    dialog9.show();
                    break;
                case VOLUME_ROUTE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVolum_mute_enable())) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case EVENT_DETECTION_ROUTE:
                    // Event detection, the monitor light and the last three route entries test
                    // their field for null only, unlike earlier guards that also reject empty
                    // strings, so an empty field still passes the entry to the listener.
                    if (hisiMenu != null && hisiMenu.getParking_activity_enable() != null) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;

                case MONITOR_LIGHT_ROUTE:
                    if (hisiMenu != null && hisiMenu.getParking_light_enable() != null) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case BUTTON_VOICE:
                    // The choice dialog takes the enum's display labels and preselects the
                    // key_volume index; the callback sends the enum's device value at the chosen
                    // index.
                    CalveRelUtils.showChoiceDialogNoSub(activity,
                            menu.getNameString(),
                            indexOfValue(hisiMenu.getKey_volume(), menu.getHisiValues()),
                            menu.getValuesDisplay(),
                            (value) -> onButtonVoiceSelected(menu, value));
                    break;
                case VOLTAGE_PROTECT_ROUTE:
                    if (hisiMenu != null && hisiMenu.getVoltage_threshold() != null) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case IMAGE_FORMATION_STYLE_ROUTE:
                    if (hisiMenu != null && hisiMenu.getImaging_style() != null) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
                case SATELLITE_POS_STATUS_ROUTE:
                    if (hisiMenu != null && hisiMenu.getSatelite_position_status() != null) {
                        listener.onSettingChanged(null, menu);
                    }
                    break;
            }
        }

        /**
         * Runs as the HDR-support callback and checks wdr_enable again before passing the entry
         * on; it declares throws Exception although its body throws no checked exception.
         */
        private void notifyWdrSetting(SettingMenu menu) throws Exception {
            if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                listener.onSettingChanged(null, menu);
            }
        }

        /**
         * The on...Selected helpers below share one rule: the int is an index into the Names array
         * the dialog showed, and the helper sends the Values entry at that index together with the
         * entry that opened the dialog.
         */
        private void onWifiSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(wifiPowerOnValues[index],
                    menu);
        }

        private void onBootMusicSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(bootMusicValues[index], menu);
        }

        private void onBackSensorSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(backSensorRecValues[index], menu);
        }

        private void onRearviewSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(rearviewValues[index], menu);
        }

        private void onRecordTimeSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(recordTimeValues[index], menu);
        }

        private void onParkingThresholdSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(parkingThresholdValues[index], menu);
        }

        private void onParkingEnterTimeSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(parkingEnterTimeValues[index], menu);
        }

        private void onWdrSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(wdrValues[index], menu);
        }

        private void onFatigueSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(fatigueDrivingValues[index], menu);
        }

        /**
         * Reads language_support from hisiMenu at selection time, so if a setMenuAnd call replaced
         * the snapshot while the dialog was open, the index refers to the new list.
         */
        private void onVoiceLanguageSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(hisiMenu.getLanguage_support()[index], menu);
        }

        private void onScreenBrightnessSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(screenBrightnessValues[index], menu);
        }

        private void onAudioSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(micValues[index], menu);
        }

        private void onScreenSaverSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(screenSaverValues[index], menu);
        }

        private void onLogoSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(logoWaterMarkValues[index], menu);
        }

        private void onWatermarkSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(waterMarkValues[index], menu);
        }

        private void onDateFormatSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(dateFormatValues[index], menu);
        }

        private void onVideoCodeSelected(SettingMenu menu, int index) {
            listener.onSettingChanged(videoCodeValues[index], menu);
        }

        /**
         * Two helpers with the same effect for the two resolution dialog styles; items is the raw
         * list onClick chose by encoding.
         */
        private void onResolutionSelected(String[] items, SettingMenu menu, int index) {
            listener.onSettingChanged(items[index], menu);
        }

        private void onResolutionListSelected(String[] items, SettingMenu menu, int value) {
            listener.onSettingChanged(items[value], menu);
        }

        private void onSoundAlertSelected(SettingMenu menu, int which) {
            listener.onSettingChanged(commonSwitchValues[which], menu);
        }

        private void onSoundSelected(SettingMenu menu, int which) {
            listener.onSettingChanged(soundValues[which], menu);
        }

        /**
         * Sends the enum's own device value at the chosen index, the counterpart of the lookup
         * bindItem does with getHisiValues.
         */
        private void onButtonVoiceSelected(SettingMenu menu, int which) {
            listener.onSettingChanged(menu.getHisiValues()[which], menu);
        }

        private void onPowerDownSelected(SettingMenu menu, int value) {
            listener.onSettingChanged(lcdPowerValues[value], menu);
        }

        /**
         * The clicked view is ignored; confirming only reports the entry.
         */
        private void onSystemTimeConfirm(SettingMenu menu, View view) {
            listener.onSettingChanged(null, menu);
        }

        private void onGsensorSelected(SettingMenu menu, int value) {
            listener.onSettingChanged(gsensorValues[value], menu);
        }

        private void onTimeLapseSelected(SettingMenu menu, int which) {
            listener.onSettingChanged(timeLapseValues[which], menu);
        }

        private void onVoiceControlSelected(SettingMenu menu, int value) {
            listener.onSettingChanged(voiceControlValues[value], menu);
        }

        /**
         * The frame-rate picker sends the raw string from videoFrameRates, the values array paired
         * with p1nHzNewNames.
         */
        private void onP1nFrameRateSelected(SettingMenu menu, int value) {
            listener.onSettingChanged(videoFrameRates[value], menu);
        }

        private void onP1nHzSelected(SettingMenu menu, int value) {
            listener.onSettingChanged(p1nValues[value], menu);
        }
    }

    /**
     * Stores the list without notifying the RecyclerView; a later setMenuAndModel or
     * setMenuAndAttr call, or an explicit notify, is needed for a changed list to appear.
     */
    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
    }

    /**
     * Must be set before the user can click, since every change and delegated click calls it
     * directly.
     */
    public void setListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Counts every entry, labels and lines included; a null list throws here, so setMenus has to
     * come first.
     */
    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Maps the eleven group constants to labels, BG_LINE to a line and GROUP_DIVIDER to a divider;
     * everything else is a setting row bound by bindItem. A new group constant has to be added
     * both here and in bindLabel.
     */
    @Override
    public int getItemViewType(int position) {
        SettingMenu menu = menus.get(position);
        if (SettingMenu.GROUP_SYSTEM.equals(menu)
                || SettingMenu.GROUP_VIDEO.equals(menu)
                || SettingMenu.GROUP_INTERCONNECTION.equals(menu)
                || SettingMenu.GROUP_OTHER.equals(menu)
                || SettingMenu.GROUP_CUSTOMIZATION.equals(menu)
                || SettingMenu.GROUP_CPT.equals(menu)
                || SettingMenu.GROUP_PARK_GUARD.equals(menu)
                || SettingMenu.GROUP_SMART_DRIVE.equals(menu)
                || SettingMenu.GROUP_SOUND.equals(menu)
                || SettingMenu.GROUP_DATA.equals(menu)
                || SettingMenu.GROUP_RESET_DEVICE.equals(menu)) {
            return TYPE_LABEL;
        } else if (SettingMenu.BG_LINE.equals(menu)) {
            return TYPE_LINE;
        } else if (SettingMenu.GROUP_DIVIDER.equals(menu)) {
            return TYPE_DIVIDER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces the settings snapshot and the model without touching deviceAttr, then rebinds all
     * rows so that value texts and click handlers are worked out again.
     */
    public void setMenuAndModel(HisiMenu hisiMenu, String deviceModel) {
        this.hisiMenu = hisiMenu;
        this.deviceModel = deviceModel;
        notifyDataSetChanged();
    }

    /**
     * Message-only confirmation used for reset; cancel has no callback, and confirm reports the
     * entry through onDialogConfirm.
     */
    private void showConfirmDialog(SettingMenu menu, int title, int confirm) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(activity.getString(title), 1);
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(confirm),
                view -> onDialogConfirm(menu, view));
        dialog.show();
    }

    /**
     * Titled confirmation used for SD format; the confirm button reports the entry through
     * onSecondDialogConfirm.
     */
    private void showConfirmDialogWithMessage(SettingMenu menu, int title, int message, int confirm) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setTitle(activity.getString(title));
        dialog.setMessage(activity.getString(message));
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(confirm), view -> onSecondDialogConfirm(menu, view));
        dialog.show();
    }

    /**
     * Both confirm handlers send a null value, so the listener tells reset from format by the
     * SettingMenu alone.
     */
    private void onDialogConfirm(SettingMenu menu, View v) {
        listener.onSettingChanged(null, menu);
    }

    private void onSecondDialogConfirm(SettingMenu menu, View v) {
        listener.onSettingChanged(null, menu);
    }

    /**
     * Full refresh of the snapshot, the device attributes and the model, followed by
     * notifyDataSetChanged; this is the path that gives the system time row and the About screen
     * their data.
     */
    public void setMenuAndAttr(HisiMenu hisiMenu, HisiDeviceAttr deviceAttr, String deviceModel) {
        this.hisiMenu = hisiMenu;
        this.deviceAttr = deviceAttr;
        this.deviceModel = deviceModel;
        notifyDataSetChanged();
    }
}
