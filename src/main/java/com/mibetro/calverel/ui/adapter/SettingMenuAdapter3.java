/*
 * Builds the device-settings list for a RecyclerView, where each SettingMenu entry in menus
 * becomes a separator line, a group label or a setting row. A row's displayed value comes from the
 * current MenuSettings snapshot: the raw device value is looked up in a values array, and the
 * label at the same index in the matching names array is shown. The constructor loads these
 * parallel name/value arrays once, picking some of them by the activity's plugin name. Tapping a
 * row opens a SelectDialog over the same arrays, asks for confirmation in an ActionDialog, starts
 * another activity or passes the menu straight on, and dialog choices reach
 * OnSettingSelectedListener.onMenuSelected. setMenus must run before the first layout, and
 * setSettings or setSettingsWithTimestamp then refresh the values.
 */
package com.mibetro.calverel.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.CarDVTimestamp;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.AboutActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.CamAngleCheckActivity;
import com.mibetro.calverel.ui.activity.DeviceSDCardActivity;
import com.mibetro.calverel.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.calverel.ui.view.PassportDialog;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingMenuAdapter3 extends RecyclerView.Adapter<SettingMenuAdapter3.SettingViewHolder> {

    /**
     * Receives every chosen value. It is called without a null check inside the click callbacks,
     * so it must be set through setListener before any row can be tapped.
     */
    private OnSettingSelectedListener listener;
    /**
     * Serves as the context for every dialog and the resource source for the arrays. It also
     * supplies the plugin name that picks array variants, and the device id used by the passport
     * dialog, the About screen and the SD card intent.
     */
    private final BaseDeviceActivity activity;
    /**
     * Latest settings snapshot; it stays null until setSettings or setSettingsWithTimestamp is
     * called. While it is null, every value-backed row binds with a blank value and no click
     * listener.
     */
    private MenuSettings settings;
    /**
     * Read only by the SET_WIFI_PASSPORT branch of onClick, where it seeds the PassportDialog; no
     * row displays it.
     */
    private String currentValue;
    /**
     * Ordered rows as supplied by the caller, mixing group markers, BG_LINE separators and setting
     * entries. getItemViewType and getItemCount read it directly, so it must not be null once the
     * adapter is attached.
     */
    private List<SettingMenu> menus;
    /**
     * Each names array is parallel to its values array: names[i] is the label for the raw device
     * value values[i]. findIndex returns an index into the values array, and that same index is
     * then used to read the names array, so the two arrays must stay aligned and the names array
     * must be at least as long.
     */
    private final String[] lcdPowerNames;
    private final String[] lcdPowerValues;
    private final String[] pwrOnWifiNames;
    private final String[] pwrOnWifiValues;
    /**
     * The microphone labels and values come from separately named resources, and index i of one
     * must still correspond to index i of the other.
     */
    private final String[] micNames;
    private final String[] micValues;
    private final String[] videoQualityNames;
    private final String[] videoQualityValues;
    /**
     * The choice between the two speech-sensitivity arrays is made in the constructor from the
     * plugin name. It does not change for the lifetime of the adapter.
     */
    private final String[] speechSenserNames;
    private final String[] speechSenserValues;
    private final String[] bootMusicNames;
    private final String[] bootMusicValues;
    private final String[] recordTimeNames;
    private final String[] recordTimeValues;
    private final String[] parkEnterTimeNames;
    private final String[] parkEnterTimeValues;
    /**
     * Loaded from plugin-specific resources in the constructor, together with the park enter time,
     * gsensor, watermark value and park monitoring arrays.
     */
    private final String[] volumeNames;
    private final String[] volumeValues;
    private final String[] gsensorNames;
    private final String[] gsensorValues;
    /**
     * The value half of the speed watermark pair. Its labels live in waterMarkNames further down,
     * and only this values array switches with the plugin name, so both variants must line up with
     * the same names.
     */
    private final String[] waterMarkValues;
    private final String[] parkMonitoringNames;
    private final String[] parkMonitoringValues;
    private final String[] wdrNames;
    private final String[] wdrValues;
    /**
     * Label/value pair for the P1N row, chosen by plugin name in the constructor.
     */
    private final String[] p1nNames;
    private final String[] p1nValues;
    private final String[] timeLapseNames;
    private final String[] timeLapseValues;
    private final String[] logoWaterMarkNames;
    private final String[] logoWaterMarkValues;
    /**
     * Labels for waterMarkValues; used only by the SPEED_WATERMARK row.
     */
    private final String[] waterMarkNames;
    private final String[] adasNames;
    private final String[] adasValues;
    private final String[] dateFormatNames;
    private final String[] dateFormatValues;

    /**
     * View types returned by getItemViewType and used by onCreateViewHolder to choose a layout: a
     * separator line, a group heading and a setting row.
     */
    private final int VIEW_TYPE_LINE = 0;
    private final int VIEW_TYPE_LABEL = 1;
    private final int VIEW_TYPE_ITEM = 2;
    /**
     * Device clock snapshot for the SYSTEMTIME row; only setSettingsWithTimestamp assigns it. The
     * SYSTEMTIME binding may call setType on this shared object before formatting it.
     */
    private CarDVTimestamp timestamp;

    /**
     * Reads every label/value array once from the activity's resources, so later resource or
     * plugin changes are not reflected in an existing adapter. Three separate plugin-name checks
     * pick variants for speech sensitivity, for the block of park/volume/gsensor/watermark/park
     * monitoring arrays, and for P1N.
     */
    public SettingMenuAdapter3(BaseDeviceActivity activity) {
        this.activity = activity;
        lcdPowerNames = activity.getResources().getStringArray(R.array.lcd_power_names);
        lcdPowerValues = activity.getResources().getStringArray(R.array.lcd_power_values);
        pwrOnWifiNames = activity.getResources().getStringArray(R.array.pwr_On_wifi_names);
        pwrOnWifiValues = activity.getResources().getStringArray(R.array.apk_pwr_On_wifi_values);
        micNames = activity.getResources().getStringArray(R.array.mic_names_fromdr1500);
        micValues = activity.getResources().getStringArray(R.array.apk_mic_values);
        videoQualityNames = activity.getResources().getStringArray(R.array.video_quality_names);
        videoQualityValues = activity.getResources().getStringArray(R.array.apk_video_quality_values);
        // One of three plugin names selects the alternate speech-sensitivity pair; any other name,
        // including a null one, gets the default pair because equals is called on the literal.
        if ("MAIDashCam1s".equals(activity.getPluginName())
                || "MaiCalveRelLowCostDown".equals(activity.getPluginName())
                || "Mai10A04MstarDashCam".equals(activity.getPluginName())) {
            speechSenserNames = activity.getResources().getStringArray(R.array.speech_senser_0008_names);
            speechSenserValues = activity.getResources().getStringArray(R.array.apk_speech_senser_0008_values);
        } else {
            speechSenserNames = activity.getResources().getStringArray(R.array.speech_senser_names);
            speechSenserValues = activity.getResources().getStringArray(R.array.apk_speech_senser_values);
        }
        bootMusicNames = activity.getResources().getStringArray(R.array.boot_music_names);
        bootMusicValues = activity.getResources().getStringArray(R.array.boot_music_values);
        recordTimeNames = activity.getResources().getStringArray(R.array.record_time_names);
        recordTimeValues = activity.getResources().getStringArray(R.array.record_time_values);
        // One plugin name swaps five pairs together. In that variant gsensor and park monitoring
        // share the same names resource while keeping their own values arrays.
        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            parkEnterTimeNames = activity.getResources().getStringArray(R.array.parking_entertime_names_2500);
            parkEnterTimeValues = activity.getResources().getStringArray(R.array.mstar_parking_entertime_values);
            volumeNames = activity.getResources().getStringArray(R.array.vol_names_0011);
            volumeValues = activity.getResources().getStringArray(R.array.new_apk_vol_values);
            gsensorNames = activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            gsensorValues = activity.getResources().getStringArray(R.array.mstar_four_item_gsensor_values);
            waterMarkValues = activity.getResources().getStringArray(R.array.mstar_water_mark_values);
            parkMonitoringNames = activity.getResources().getStringArray(R.array.common_redesign_four_with_off_names);
            parkMonitoringValues = activity.getResources().getStringArray(R.array.park_monitor_threshold_values);
        } else {
            parkEnterTimeNames = activity.getResources().getStringArray(R.array.parking_entertime_names);
            parkEnterTimeValues = activity.getResources().getStringArray(R.array.parking_entertime_values);
            volumeNames = activity.getResources().getStringArray(R.array.vol_names);
            volumeValues = activity.getResources().getStringArray(R.array.apk_vol_values);
            gsensorNames = activity.getResources().getStringArray(R.array.gsensor_names);
            gsensorValues = activity.getResources().getStringArray(R.array.gsensor_values);
            waterMarkValues = activity.getResources().getStringArray(R.array.water_mark_values);
            parkMonitoringNames = activity.getResources().getStringArray(R.array.park_monitoring_names);
            parkMonitoringValues = activity.getResources().getStringArray(R.array.park_monitoring_values);
        }
        wdrNames = activity.getResources().getStringArray(R.array.wdr_names);
        wdrValues = activity.getResources().getStringArray(R.array.wdr_values);
        // Only one plugin name gets the alternate P1N labels and frame-rate values; all others use
        // the default pair.
        if ("MAIDashCam1s".equals(activity.getPluginName())) {
            p1nNames = activity.getResources().getStringArray(R.array.p1n_hz_new_common_names);
            p1nValues = activity.getResources().getStringArray(R.array.mstar_video_frame_rate);
        } else {
            p1nNames = activity.getResources().getStringArray(R.array.p1n_hz_names);
            p1nValues = activity.getResources().getStringArray(R.array.p1n_hz_values);
        }
        timeLapseNames = activity.getResources().getStringArray(R.array.time_lapse_names);
        timeLapseValues = activity.getResources().getStringArray(R.array.time_lapse_valuse);
        logoWaterMarkNames = activity.getResources().getStringArray(R.array.logo_water_mark_names);
        logoWaterMarkValues = activity.getResources().getStringArray(R.array.logo_water_mark_values);
        waterMarkNames = activity.getResources().getStringArray(R.array.water_mark_names);
        adasNames = activity.getResources().getStringArray(R.array.adas_names);
        adasValues = activity.getResources().getStringArray(R.array.mstar_adas_values);
        dateFormatNames = activity.getResources().getStringArray(R.array.date_format_names);
        dateFormatValues = activity.getResources().getStringArray(R.array.mstar_date_format_values);
    }

    /**
     * Linear scan that returns the first index whose entry equals value, or 0 when nothing
     * matches. A null or unknown value therefore shows names[0] and preselects the first dialog
     * item. For example, value "b" in {"a","b","c"} gives 1, and "z" gives 0.
     */
    public int findIndex(String value, String[] refs) {
        for (int i = 0; i < refs.length; i++) {
            if (refs[i].equals(value)) return i;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        // Nothing is bound for a separator line. A line at position 0 matches this branch, and a
        // line anywhere else falls past both later branches because its type is neither label nor
        // item.
        if (position == 0 && getItemViewType(position) == VIEW_TYPE_LINE) {
            // a leading separator line needs no binding
        } else if (VIEW_TYPE_LABEL == getItemViewType(position)) {
            // Group headings only set their label text and register no click listener.
            holder.bindGroupLabel(menus.get(position));
        } else if (VIEW_TYPE_ITEM == getItemViewType(position)) {
            // A row's bottom divider is hidden when the next row is a separator line, because the
            // line already separates the groups. For example, in [GROUP_VIDEO, VIDEO_QUALITY,
            // AUDIO, BG_LINE], VIDEO_QUALITY shows its divider and AUDIO hides it.
            if (position < getItemCount() - 1) {
                if (getItemViewType(position + 1) == VIEW_TYPE_LINE) {
                    holder.bindMenu(menus.get(position), View.INVISIBLE);
                } else {
                    holder.bindMenu(menus.get(position), View.VISIBLE);
                }
            } else if (position == getItemCount() - 1 && VIEW_TYPE_ITEM == getItemViewType(position)) {
                holder.bindMenu(menus.get(position), View.INVISIBLE);
            }
        }
    }

    /**
     * All three layouts are wrapped in the same SettingViewHolder type. Each layout only needs the
     * views its binder uses: the label view for headings, and the name, value and divider views
     * for rows.
     */
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LINE) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_line, parent, false));
        } else if (VIEW_TYPE_LABEL == viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_lable, parent, false));
        }
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
    }

    /**
     * Replaces the settings snapshot and redraws the whole list. It leaves timestamp untouched, so
     * the SYSTEMTIME row keeps any earlier snapshot.
     */
    public void setSettings(MenuSettings settings, String currentValue) {
        this.settings = settings;
        this.currentValue = currentValue;
        notifyDataSetChanged();
    }

    /**
     * Same as setSettings, but it also replaces the clock snapshot that the SYSTEMTIME row
     * formats.
     */
    public void setSettingsWithTimestamp(MenuSettings settings, CarDVTimestamp timestamp, String currentValue) {
        this.settings = settings;
        this.timestamp = timestamp;
        this.currentValue = currentValue;
        notifyDataSetChanged();
    }

    /**
     * Classifies by menu identity: eleven group constants map to label, BG_LINE maps to line and
     * every other constant maps to item. A new group constant must be added both here and in
     * bindGroupLabel; otherwise it would be bound by bindMenu, which has no case for it and would
     * set no title.
     */
    @Override
    public int getItemViewType(int position) {
        if (SettingMenu.GROUP_SYSTEM.equals(menus.get(position)) || SettingMenu.GROUP_VIDEO.equals(menus.get(position))
                || SettingMenu.GROUP_INTERCONNECTION.equals(menus.get(position)) || SettingMenu.GROUP_OTHER.equals(menus.get(position))
                || SettingMenu.GROUP_CUSTOMIZATION.equals(menus.get(position))
        || SettingMenu.GROUP_CPT.equals(menus.get(position))
        || SettingMenu.GROUP_PARK_GUARD.equals(menus.get(position))
        || SettingMenu.GROUP_SMART_DRIVE.equals(menus.get(position))
        || SettingMenu.GROUP_SOUND.equals(menus.get(position))
        || SettingMenu.GROUP_DATA.equals(menus.get(position))
                || SettingMenu.GROUP_RESET_DEVICE.equals(menus.get(position))) {
            return VIEW_TYPE_LABEL;
        } else if (SettingMenu.BG_LINE.equals(menus.get(position))) {
            return VIEW_TYPE_LINE;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged. The new rows appear on the
     * next notify, for example from setSettings, or the caller must notify itself.
     */
    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
    }

    /**
     * Accepts the presenter, which is assigned to an OnSettingSelectedListener field and therefore
     * must implement that interface.
     */
    public void setListener(DeviceSettingPresenter listener) {
        this.listener = listener;
    }

    /**
     * The count includes group labels and separator lines, not just setting rows.
     */
    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * One holder class serves all three view types. For rows, the holder itself becomes the click
     * listener, and bindMenu attaches it only when the row can act.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;

        TextView labelView;
        View arrowView;
        View dividerView;

        /**
         * Looks up every optional view once. With the standard lookup, an id missing from the
         * inflated layout leaves its field null, which is harmless as long as each binder touches
         * only the views of its own layout.
         */
        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            labelView = (TextView) itemView.findViewById(R.id.lable);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Maps each group marker to its heading string. The default case leaves the text
         * unchanged, so a recycled holder would keep its previous heading for an unlisted group.
         */
        public void bindGroupLabel(SettingMenu menu) {
            switch (menu) {
                case GROUP_VIDEO:
                    labelView.setText(R.string.dc_setting_lable_video);
                    break;
                case GROUP_INTERCONNECTION:
                    labelView.setText(R.string.dc_setting_lable_interconnection);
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
                case GROUP_CPT:
                    labelView.setText(R.string.dc_setting_cpt_set);
                    break;
                case GROUP_PARK_GUARD:
                    labelView.setText(R.string.dc_park_guard);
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
        }

        /**
         * Each value-backed case follows one pattern: it sets the title, then shows a blank value
         * and clears the click listener when settings is null or the field is empty, or shows the
         * mapped label and attaches this holder as listener otherwise. Clearing the listener
         * matters because holders are recycled and would otherwise keep a previous row's listener.
         * Action rows always have a blank value and are always clickable. The state argument ends
         * up on the divider.
         */
        public void bindMenu(SettingMenu menu, int state) {
            switch (menu) {
                case SCREEN_POWER_DOWN_TIME:
                    nameView.setText(R.string.dc_screen_power_down_title);
                    if (settings == null || TextUtils.isEmpty(settings.getLCDPower())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // Example: if the device reports lcdPowerValues[2], findIndex returns 2
                        // and the row shows lcdPowerNames[2]; an unrecognised value falls back to
                        // lcdPowerNames[0].
                        valueView.setText(lcdPowerNames[findIndex(settings.getLCDPower(), lcdPowerValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case WIFI_SETTING:
                    nameView.setText(R.string.dc_wifi_setting);
                    // This row checks only for null, not for emptiness as the other rows do.
                    if (settings == null || settings.getApkPwrOnWifi() == null) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(pwrOnWifiNames[findIndex(settings.getApkPwrOnWifi(), pwrOnWifiValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // The passport row has no device value to display; the dialog it opens works from
                // currentValue instead.
                case SET_WIFI_PASSPORT:
                    nameView.setText(R.string.dc_wifi_passport_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case GSENSOR:
                    nameView.setText(R.string.dc_gsensor_title);
                    if (settings == null || TextUtils.isEmpty(settings.getGSensor())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(gsensorNames[findIndex(settings.getGSensor(), gsensorValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VIDEO_QUALITY:
                    nameView.setText(R.string.dc_video_quality_title);
                    if (settings == null || TextUtils.isEmpty(settings.getApkRecQuality())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(videoQualityNames[findIndex(settings.getApkRecQuality(), videoQualityValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case AUDIO:
                    nameView.setText(R.string.dc_audio_title);
                    if (settings == null || TextUtils.isEmpty(settings.getApkGetMic())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(micNames[findIndex(settings.getApkGetMic(), micValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VOLUME:
                    nameView.setText(R.string.dc_volume_title);
                    if (settings == null || TextUtils.isEmpty(settings.getApkGetVol())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(volumeNames[findIndex(settings.getApkGetVol(), volumeValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VOICE_CONTROL:
                    nameView.setText(R.string.dc_speech_senser_title);
                    if (settings == null || TextUtils.isEmpty(settings.getApkGetSpeechSens())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(speechSenserNames[findIndex(settings.getApkGetSpeechSens(), speechSenserValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // The SYSTEMTIME row needs both settings and a timestamp before it becomes
                // clickable; otherwise it is blanked.
                case SYSTEMTIME:
                    nameView.setText(R.string.dc_timeStamp_title);
                    // For this one plugin, the shared timestamp is given the device's date-time
                    // format type before formatting, so the displayed time follows the DATEFORMAT
                    // setting. Other plugins format the timestamp with whatever type it already
                    // carries.
                    if (settings != null && "Mai2800MstarDashCam".equals(activity.getPluginName())) {
                        String type = settings.getDateTimeFormat();
                        if (timestamp != null) {
                            timestamp.setType(type);
                            valueView.setText(timestamp.formatDateString(activity));
                            itemView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        }
                    } else {
                        if (settings == null || timestamp == null) {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        } else {
                            valueView.setText(timestamp.formatDateString(activity));
                            itemView.setOnClickListener(this);
                        }
                    }
                    break;
                // The calibrate, SD status, reset, about and advanced rows only show a title.
                // Their taps do not depend on settings.
                case CAMERA_CALIBRATE:
                    nameView.setText(R.string.dc_camera_calibrate_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SD_STATUS:
                    nameView.setText(R.string.dc_sd_status_title);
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
                case ADVANCED_SETTING:
                    nameView.setText(R.string.dc_advanced_setting_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case BOOT_MUSIC:
                    nameView.setText(R.string.dc_boot_music_title);
                    if (settings == null || TextUtils.isEmpty(settings.getBootMusic())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(bootMusicNames[findIndex(settings.getBootMusic(), bootMusicValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // Both park monitoring menus render identically and read the same setting and
                // arrays; onClick also treats them as one case.
                case PARK_MONITORING:
                case PARK_MONITORING_ACC:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    if (settings == null || TextUtils.isEmpty(settings.getParkMonitoring())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(parkMonitoringNames[findIndex(settings.getParkMonitoring(), parkMonitoringValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // The park enter time row reads the power-off delay setting, and its labels come
                // from the plugin-specific enter-time arrays.
                case PARK_MONITOR_ENTERTIME:
                    nameView.setText(R.string.dc_park_enter_time_title);
                    if (settings == null || TextUtils.isEmpty(settings.getPowerOffDelay())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(parkEnterTimeNames[findIndex(settings.getPowerOffDelay(), parkEnterTimeValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case TIME_LAPSE:
                    nameView.setText(R.string.dc_time_lapse_title);
                    if (settings == null || TextUtils.isEmpty(settings.getTimelapse())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(timeLapseNames[findIndex(settings.getTimelapse(), timeLapseValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case RECORD_TIME:
                    nameView.setText(R.string.dc_record_time_title);
                    if (settings == null || TextUtils.isEmpty(settings.getLoopingVideo())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(recordTimeNames[findIndex(settings.getLoopingVideo(), recordTimeValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case WDR:
                    nameView.setText(R.string.dc_wdr_title);
                    if (settings == null || TextUtils.isEmpty(settings.getWDR())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(wdrNames[findIndex(settings.getWDR(), wdrValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // The language is shown raw, without a names/values lookup, because the choices
                // come from the device's own language list.
                case VOICE_LANGUAGE:
                    nameView.setText(R.string.dc_voice_language_title);
                    if (settings == null || TextUtils.isEmpty(settings.getApkLanguage())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(settings.getApkLanguage());
                        itemView.setOnClickListener(this);
                    }
                    break;
                case SD_FORMAT:
                    nameView.setText(R.string.dc_sd_format_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                // The logo watermark row is driven by the timestamp-enable field and maps through
                // the logo watermark arrays.
                case LOGO_WATER_MARK:
                    nameView.setText(R.string.dc_logo_water_mark_title);
                    if (settings == null || TextUtils.isEmpty(settings.getApkTimeStampEn())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(logoWaterMarkNames[findIndex(settings.getApkTimeStampEn(), logoWaterMarkValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VIDEO_SETTING:
                    nameView.setText(R.string.dc_video_setting);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                // The speed watermark maps the speed stamp value through waterMarkValues, whose
                // variant depends on the plugin, onto the single waterMarkNames array.
                case SPEED_WATERMARK:
                    nameView.setText(R.string.speed_water_mark_settings);
                    if (settings == null || TextUtils.isEmpty(settings.getSpeedStamp())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(waterMarkNames[findIndex(settings.getSpeedStamp(), waterMarkValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    if (settings == null || TextUtils.isEmpty(settings.getADAS())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(adasNames[findIndex(settings.getADAS(), adasValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // The date format row maps the device's date-time format through the
                // plugin-independent names and the values read from resources.
                case DATEFORMAT:
                    nameView.setText(R.string.dc_date_format_unit);
                    if (settings == null || TextUtils.isEmpty(settings.getDateTimeFormat())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(dateFormatNames[findIndex(settings.getDateTimeFormat(), dateFormatValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case P1N:
                    nameView.setText(R.string.dc_p1n_title);
                    if (settings == null || TextUtils.isEmpty(settings.getP1N())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(p1nNames[findIndex(settings.getP1N(), p1nValues)]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                // The wheelpath entry is an action row with no value.
                case WHEELPATH_ENTRANCE:
                    nameView.setText(R.string.dc_setting_sync_wheelpath_support_data);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
            }
            // The divider is applied after the switch, so every row type gets its visibility reset
            // on rebind, whatever case ran.
            dividerView.setVisibility(state);
        }

        /**
         * The menu is resolved from the holder's current adapter position at tap time, not from
         * the binding, so a row that has moved still acts on the right entry. NO_POSITION is
         * returned while the item is being removed or the layout is pending, and the tap is
         * ignored then.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Declared final so that the anonymous dialog callbacks below can capture it and
            // report which menu was changed.
            final SettingMenu menu = menus.get(position);
            switch (menu) {
                // The guard repeats the bind-time check because settings may have been replaced
                // since the row was bound. The dialog preselects the current value's index. The
                // chosen index points into the names list, so values[index] is the raw value sent;
                // for example, tapping the third label sends lcdPowerValues[2].
                case SCREEN_POWER_DOWN_TIME:
                    if (settings != null && !TextUtils.isEmpty(settings.getLCDPower())) {
                        int selected = findIndex(settings.getLCDPower(), lcdPowerValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_screen_power_down_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(lcdPowerNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(lcdPowerValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The Wi-Fi dialog opens only for a non-empty value and reports the raw
                // pwrOnWifiValues entry at the picked index.
                case WIFI_SETTING:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkPwrOnWifi())) {
                        int selected = findIndex(settings.getApkPwrOnWifi(), pwrOnWifiValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_wifi_setting));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(pwrOnWifiNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(pwrOnWifiValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Opens the password dialog with the stored currentValue and the activity's device
                // id. This branch never calls the listener.
                case SET_WIFI_PASSPORT:
                    PassportDialog passportDialog = new PassportDialog(activity, currentValue, activity.deviceId);
                    passportDialog.setDialogTitle(activity.getString(R.string.dc_wifi_passport_title));
                    passportDialog.show();
                    break;
                // The gsensor value list depends on the plugin, while the dialog flow is the same
                // as for the other single-choice settings.
                case GSENSOR:
                    if (settings != null && !TextUtils.isEmpty(settings.getGSensor())) {
                        int selected = findIndex(settings.getGSensor(), gsensorValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_gsensor_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(gsensorNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(gsensorValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The video quality dialog lists videoQualityNames and sends the matching apk
                // value.
                case VIDEO_QUALITY:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkRecQuality())) {
                        int selected = findIndex(settings.getApkRecQuality(), videoQualityValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_video_quality_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(videoQualityNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(videoQualityValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The audio dialog uses the microphone arrays; the selection index maps straight
                // into micValues.
                case AUDIO:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetMic())) {
                        int selected = findIndex(settings.getApkGetMic(), micValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_audio_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(micNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(micValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The volume arrays differ by plugin, and the dialog index is read against
                // whichever variant the constructor loaded.
                case VOLUME:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetVol())) {
                        int selected = findIndex(settings.getApkGetVol(), volumeValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_volume_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(volumeNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(volumeValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The speech sensitivity dialog uses the variant chosen in the constructor, so
                // labels and sent values always come from the same pair.
                case VOICE_CONTROL:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetSpeechSens())) {
                        int selected = findIndex(settings.getApkGetSpeechSens(), speechSenserValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_speech_senser_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(speechSenserNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(speechSenserValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Asks for confirmation before syncing the time. Only the confirm button notifies
                // the listener, with a null value, and cancel passes a null handler so it does
                // nothing beyond what the dialog does itself.
                case SYSTEMTIME:
                    ActionDialog timeAD = new ActionDialog(activity);
                    timeAD.setTitle(activity.getString(R.string.dc_timeStamp_title));
                    timeAD.setMessage(activity.getString(R.string.dc_timeStamp_msg));
                    timeAD.setLeftButton(activity.getString(R.string.cancel), null);
                    timeAD.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMenuSelected(null, menu);
                        }
                    });
                    timeAD.show();
                    break;
                // Calibration is handed straight to its activity without involving the listener.
                case CAMERA_CALIBRATE:
                    CamAngleCheckActivity.start(activity);
                    break;
                // The SD card screen is opened through createDeviceIntent, so it is built for this
                // activity's device.
                case SD_STATUS:
                    Intent status = activity.createDeviceIntent(DeviceSDCardActivity.class);
                    activity.startActivity(status);
                    break;
                // The reset confirmation tells the listener with a null value. Keep-screen-on is
                // switched on as soon as the dialog is shown, not on confirm, and this adapter
                // never clears the flag.
                case RESET:
                    ActionDialog resetAD = new ActionDialog(activity);
                    resetAD.setMessage(activity.getString(R.string.dc_reset_dialog_title));
                    resetAD.setLeftButton(activity.getString(R.string.cancel), null);
                    resetAD.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMenuSelected(null, menu);
                        }
                    });
                    resetAD.show();
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                // The firmware date is treated as epoch milliseconds and formatted as yyyy.MM.dd
                // with English digits in the default time zone; for example, 0 gives 1970.01.01 in
                // UTC. The version is passed only when a date exists, and the branch id defaults
                // to -1 when it is absent or settings is null.
                case ABOUT:
                    String firmwareVersion = null;
                    String firmwareVersionDate = null;
                    long branchId = -1;
                    if (settings != null) {
                        firmwareVersionDate = settings.getFWversionDate() != null ?
                                new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(new Date(settings.getFWversionDate())) : null;
                        firmwareVersion = settings.getFWversionDate() != null ? settings.getFWversion() : null;
                        branchId = settings.getApkBranchId() != null ? settings.getApkBranchId() : -1;
                    }
                    AboutActivity.start(activity,
                            new AboutActivity.AboutActIntentData(
                                    firmwareVersion, firmwareVersionDate,
                                    null, null, null,
                                    CalveRelConstants.OPTION_36,
                                    activity.getDeviceIdOfDevice(), branchId));
                    break;
                // Advanced settings are reported to the listener with a null value, and the
                // listener decides what to open.
                case ADVANCED_SETTING:
                    listener.onMenuSelected(null, menu);
                    break;
                // Boot music follows the standard single-choice dialog flow over the bootMusic
                // pair.
                case BOOT_MUSIC:
                    if (settings != null && !TextUtils.isEmpty(settings.getBootMusic())) {
                        int selected = findIndex(settings.getBootMusic(), bootMusicValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_boot_music_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(bootMusicNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(bootMusicValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Both park monitoring menus open one dialog. The shared menu variable still
                // reports which of the two constants was tapped.
                case PARK_MONITORING:
                case PARK_MONITORING_ACC:
                    if (settings != null && !TextUtils.isEmpty(settings.getParkMonitoring())) {
                        int selected = findIndex(settings.getParkMonitoring(), parkMonitoringValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_praking_monitor_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(parkMonitoringNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(parkMonitoringValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // For one plugin the listener gets the menu with a null value instead of a dialog.
                // Other plugins get a dialog with its own title string and the enter-time arrays.
                case PARK_MONITOR_ENTERTIME:
                    if (settings != null && !TextUtils.isEmpty(settings.getPowerOffDelay())) {
                        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                            listener.onMenuSelected(null, menu);
                        } else {
                            int selected = findIndex(settings.getPowerOffDelay(), parkEnterTimeValues);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            selectDialog.setTitle(activity.getString(R.string.dc_park_enter_time_dilog_title));
                            selectDialog.setMultiStyle(true);
                            selectDialog.setItemsAndSelection(Arrays.asList(parkEnterTimeNames), selected);
                            selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                                @Override
                                public void onItemSelected(int index) {
                                    listener.onMenuSelected(parkEnterTimeValues[index], menu);
                                }
                            });
                            selectDialog.show();
                        }
                    }
                    break;
                // The time lapse dialog preselects the current time lapse value and sends the
                // picked raw value.
                case TIME_LAPSE:
                    if (settings != null && !TextUtils.isEmpty(settings.getTimelapse())) {
                        int selected = findIndex(settings.getTimelapse(), timeLapseValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_time_lapse_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(timeLapseNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(timeLapseValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The recording length dialog uses the looping video value as its current
                // selection.
                case RECORD_TIME:
                    if (settings != null && !TextUtils.isEmpty(settings.getLoopingVideo())) {
                        int selected = findIndex(settings.getLoopingVideo(), recordTimeValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_record_time_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(recordTimeNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(recordTimeValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The WDR dialog maps the current WDR value to its index the same way as the other
                // single-choice settings.
                case WDR:
                    if (settings != null && !TextUtils.isEmpty(settings.getWDR())) {
                        int selected = findIndex(settings.getWDR(), wdrValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_wdr_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(wdrNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(wdrValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // This dialog opens only when there is a current language and the list holds more
                // than one entry, since a single choice would offer nothing to change. The
                // preselected index is the first exact match and falls back to 0.
                case VOICE_LANGUAGE:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkLanguage())
                            && settings.getApkLanguageList() != null
                            && settings.getApkLanguageList().length > 1) {
                        int selected = 0;
                        for (int i = 0; i < settings.getApkLanguageList().length; i++) {
                            if (settings.getApkLanguageList()[i].equals(settings.getApkLanguage())) {
                                selected = i;
                                break;
                            }
                        }
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_voice_language_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(settings.getApkLanguageList()), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                // The list is read from settings when the choice is made, so the
                                // index refers to the snapshot that is current at that moment.
                                listener.onMenuSelected(settings.getApkLanguageList()[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Formatting needs an explicit confirm. Keep-screen-on is set as soon as the
                // dialog is shown, and only the format button reaches the listener.
                case SD_FORMAT:
                    ActionDialog sdFormatAD = new ActionDialog(activity);
                    sdFormatAD.setTitle(activity.getString(R.string.dc_execution_formatting));
                    sdFormatAD.setMessage(activity.getString(R.string.dc_sd_format_alert));
                    sdFormatAD.setLeftButton(activity.getString(R.string.cancel), null);
                    sdFormatAD.setRightButton(activity.getString(R.string.dc_format), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMenuSelected(null, menu);
                        }
                    });
                    sdFormatAD.show();
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                // The logo watermark dialog maps the timestamp-enable value through the logo
                // watermark arrays.
                case LOGO_WATER_MARK:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkTimeStampEn())) {
                        int selected = findIndex(settings.getApkTimeStampEn(), logoWaterMarkValues);
                        SelectDialog selectDialog = new SelectDialog(activity);
                        selectDialog.setTitle(activity.getString(R.string.dc_logo_water_mark_title));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(logoWaterMarkNames), selected);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(logoWaterMarkValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Video settings go straight to the listener with a null value.
                case VIDEO_SETTING:
                    listener.onMenuSelected(null, menu);
                    break;
                // Unlike the display, the tap does not check the speed stamp value and notifies
                // the listener unconditionally.
                case SPEED_WATERMARK:
                    //速度水印
                    listener.onMenuSelected(null, menu);
                    break;
                // ADAS needs a non-empty value to act, but opens no dialog here; the listener gets
                // a null value.
                case ADAS:
                    if (settings != null && !TextUtils.isEmpty(settings.getADAS())) {
                        listener.onMenuSelected(null, menu);
                    }
                    break;
                // This branch has no guard of its own and depends on bindMenu having attached the
                // click listener only while settings held a non-empty date format.
                case DATEFORMAT:
                    SelectDialog selectDialog = new SelectDialog(activity);
                    selectDialog.setTitle(activity.getString(R.string.dc_date_format_unit));
                    selectDialog.setMultiStyle(true);
                    selectDialog.setItemsAndSelection(Arrays.asList(dateFormatNames), findIndex(settings.getDateTimeFormat(), dateFormatValues));
                    selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            listener.onMenuSelected(dateFormatValues[index], menu);
                        }
                    });
                    selectDialog.show();
                    break;
                // The P1N dialog uses its own selection title string, which differs from the row
                // title.
                case P1N:
                    if (settings != null && !TextUtils.isEmpty(settings.getP1N())) {
                        int selected = findIndex(settings.getP1N(), p1nValues);
                        SelectDialog dialog = new SelectDialog(activity);
                        dialog.setTitle(activity.getString(R.string.dc_p1n_hz_select_title));
                        dialog.setMultiStyle(true);
                        dialog.setItemsAndSelection(Arrays.asList(p1nNames), selected);
                        dialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                            @Override
                            public void onItemSelected(int index) {
                                listener.onMenuSelected(p1nValues[index], menu);
                            }
                        });
                        dialog.show();
                    }
                    break;
                // The wheelpath entry is handed to the listener with a null value.
                case WHEELPATH_ENTRANCE:
                    listener.onMenuSelected(null, menu);
                    break;
            }
        }

    }

    /**
     * Callback for setting changes: value is the raw device value taken from a values array or
     * from the language list, or null for confirm-only and navigation menus, and menu identifies
     * the row.
     */
    public interface OnSettingSelectedListener {
        void onMenuSelected(String value, SettingMenu menu);
    }
}
