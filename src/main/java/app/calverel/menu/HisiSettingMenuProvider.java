/*
 * Builds the section lists of setting rows for another camera family, and assembles the full
 * grouped main screen in getMainMenuItems. Many section hooks return value rows from
 * buildValueItems or shared builders in CommonSettingMenus. Those lists are the targets that
 * main-menu route rows name through addDependence4ActionMenu. Rows that depend on the
 * upgradeWheelConvert flag pass through applyEnabledState before they are added. isHisiDevice is
 * checked again at each decision point, so row presence and Direction follow the current calveRel.
 * A stored wheel-path upgrade value decides whether the wheel-path entry appears.
 */
package app.calverel.menu;

import android.text.TextUtils;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai2810HisiCalveRelIntl;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setting lists for Hisi-based cameras. Several rows and their directions depend on whether the
 * connected camera is a Mai2810HisiCalveRelIntl.
 */
public class HisiSettingMenuProvider extends SettingMenuProvider2 {

    public HisiSettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }

    /**
     * Sets the row's enabled flag and its static value text, then returns the same item so it can
     * be added inline. A row already flagged with setEnableAndShowValue gets null text. Any other
     * row shows an empty string when enabled, or the need_connenct_wifi text when disabled. The
     * flag must be set before this call, as the ADAS route in getMainMenuItems does, or the row
     * gets the prompt text instead.
     */
    private SettingMenuItem applyEnabledState(SettingMenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        if (item.isEnableAndShowValue()) {
            return item.setStaticValueDisplay(null);
        }
        return item.setStaticValueDisplay(enabled ? "" : getAppString(R.string.need_connenct_wifi));
    }

    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer category, Integer subCategory, Long pid) {
        // Value rows for the setting that SPEED_WATERMARK_ROUTE_REDESIGN names in the main menu.
        return buildValueItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getWheelPathItems(Integer category, Integer subCategory, Long pid) {
        // Passes true for cameras that are not Mai2810HisiCalveRelIntl and false for those that
        // are.
        return CommonSettingMenus.createWheelPathItems(!isHisiDevice());
    }

    @Override
    public List<SettingMenuItem> getGsensorItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createGsensorItems();
    }

    @Override
    public List<SettingMenuItem> getDetectionItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createDetectionItems();
    }

    @Override
    public List<SettingMenuItem> getVoiceControlItems(Integer category, Integer subCategory, Long pid) {
        // Target of VOICE_CONTROL_ROUTE, which the main menu adds only for cameras that are not
        // Mai2810HisiCalveRelIntl.
        return buildValueItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getDataItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createDataItems();
    }

    @Override
    public List<SettingMenuItem> getWdrItems(Integer category, Integer subCategory, Long pid) {
        // Target of HDR_ROUTE in the main menu's video group.
        return SettingMenuProvider2.buildValueItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getTimeLapseItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createTimeLapseItems();
    }

    @Override
    public List<SettingMenuItem> getAudioNItems(Integer category, Integer subCategory, Long pid) {
        return buildValueItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getVoltageProtectItems(Integer category, Integer subCategory, Long pid) {
        // Target of VOLTAGE_PROTECT_ROUTE in the park guard group.
        return buildValueItems(SettingMenu.VOLTAGE_PROTECT);
    }

    @Override
    public List<SettingMenuItem> getSystemItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createSystemItems();
    }

    @Override
    public List<SettingMenuItem> getBootItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createBootItems();
    }

    @Override
    public List<SettingMenuItem> getPowerItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createPowerItems();
    }

    @Override
    public List<SettingMenuItem> getMonitorLightItems(Integer category, Integer subCategory, Long pid) {
        return SettingMenuProvider2.buildValueItems(SettingMenu.MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer category, Integer subCategory, Long pid) {
        // Target of PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN in the system group.
        return SettingMenuProvider2.buildValueItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getP1nItems(Integer category, Integer subCategory, Long pid) {
        // Target of P1N_ROUTE, which the main menu adds only on Hisi cameras.
        return buildValueItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getTurnOnOffAlertItems(Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        // A single row, so it takes ROUND.
        items.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));
        return items;
    }

    @Override
    public List<SettingMenuItem> getAdasItems(Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getAppString(R.string.dc_setting_lane_departure_explain), true));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        // Hisi cameras end the group at rider collision as BOTTOM. Other cameras add the
        // speed-limit label row as the closing BOTTOM row, which moves rider collision to CENTER.
        // The result is five rows or six.
        items.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isHisiDevice() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isHisiDevice()) {
            items.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM).addIntroduce(getAppString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }
        return items;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenu adasSwitchItem = SettingMenu.ADAS;
        // The switch row is renamed and given separate explanation texts for its on and off
        // states. The two rows below bind to it through the shared adasSwitchItem value.
        items.add(new SettingMenuItem(adasSwitchItem, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).rename(getAppString(R.string.dc_adas_switch)).addSwtichIntroduce(getAppString(R.string.dc_setting_adas_switch_open_explain), getAppString(R.string.dc_setting_adas_switch_off_explain)));
        items.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(adasSwitchItem));
        items.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM).addIntroduce(getAppString(R.string.dc_setting_adas_camera_lens_calibration_explain)).dependOnSwtich4Display(adasSwitchItem));
        return items;
    }

    @Override
    public List<SettingMenuItem> getElectronicDogItems(HisiMenu hisiMenu, Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        // Edog counts as open only when hisiMenu is not null and edog_on is exactly "1". A null
        // hisiMenu, or edog_on that is empty, "0" or any other text, leaves it closed. Worked
        // cases: closed gives one ROUND row. Open on a Hisi camera gives five rows, closed by the
        // rate-limit row. Open on another camera gives four rows, with road condition as BOTTOM.
        boolean isEdogOpen = hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on());
        SettingMenu electronicDogItem = SettingMenu.ELECTRONIC_DOG;
        items.add(new SettingMenuItem(electronicDogItem, true, isEdogOpen ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND)
                .rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        // Sub-rows are built only while edog is open. getCloudElectronicDogItems, by contrast,
        // lists its sub-rows unconditionally and relies on dependOnSwtich4Display.
        if (isEdogOpen) {
            items.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(electronicDogItem));
            items.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(electronicDogItem));
            items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, !isHisiDevice() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(electronicDogItem).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (isHisiDevice()) {
                items.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(electronicDogItem));
            }
        }
        return items;
    }

    @Override
    public List<SettingMenuItem> getCloudElectronicDogItems(Integer category, Integer subCategory, Long pid) {
        // A fixed five-row group. Every row after the switch binds to CLOUD_ELECTRONIC_DOG for
        // display, and the last row carries the explanation text.
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenu electronicDogItem = SettingMenu.CLOUD_ELECTRONIC_DOG;
        items.add(new SettingMenuItem(electronicDogItem, true, SettingMenuItem.Direction.TOP)
                .rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        items.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(electronicDogItem));
        items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(electronicDogItem));
        items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(electronicDogItem));
        items.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(electronicDogItem).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return items;
    }

    @Override
    public List<SettingMenuItem> getMainMenuItems(Integer category, Integer subCategory, Long pid, boolean upgradeWheelConvert) {
        // Same stored upgrade value and Integer cast as elsewhere. It decides only whether the
        // wheel-path entry in the data group appears.
        int upgrade = (Integer) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0);
        List<SettingMenuItem> items = new ArrayList<>();
        // Each GROUP_* header starts a section and GROUP_DIVIDER rows separate sections;
        // Directions restart at TOP after each header.
        items.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.HDR_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.WDR));
        items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        items.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, SettingMenuItem.Direction.CENTER));
        // Logo watermark and the P1N route are added only on Hisi cameras. Both are CENTER, so
        // BOOT_UP_ALLOW_P2P_ROUTE stays the BOTTOM row either way.
        if (isHisiDevice()) {
            items.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            items.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        // Enabled only when upgradeWheelConvert is true. When false, applyEnabledState shows the
        // need_connenct_wifi text.
        items.add(applyEnabledState(new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER), upgradeWheelConvert));
        items.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        // This route names two targets, the total switch and the shared sensitivity.
        // PARK_MONITOR_COMMON_SENSITIVITY is also key 0 of getSensitivityMenuMap.
        items.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        if (isHisiDevice()) {
            // Added only on Hisi cameras. Its sensitivity target is key 1 of
            // getSensitivityMenuMap.
            items.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY));
        }
        items.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT));
        items.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        items.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        // On Hisi cameras the ADAS route closes the smart-drive group, because the voice-control
        // route below is added only for other cameras. setEnableAndShowValue(true) runs before
        // applyEnabledState, so this row gets null static text even when upgradeWheelConvert is
        // false.
        items.add(applyEnabledState(new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, !isHisiDevice() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ADAS).setEnableAndShowValue(true), upgradeWheelConvert));
        if (!isHisiDevice()) {
            items.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        }
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        items.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        // On Hisi cameras voice language opens the system group, which moves screen power-down
        // time to CENTER; on other cameras screen power-down time is TOP.
        if (isHisiDevice()) {
            items.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        }
        items.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, isHisiDevice() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        items.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        if (isHisiDevice()) {
            items.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            items.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }
        items.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.BOTTOM));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // When the wheel-path entry is shown it is TOP and the log row closes the group as BOTTOM.
        // When hidden, the log row stands alone as ROUND. Both rows go through applyEnabledState
        // with upgradeWheelConvert.
        boolean matchUpgradeVersion = isOfflineWheelPathEnabled(upgrade);
        if (matchUpgradeVersion) {
            items.add(applyEnabledState(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP), upgradeWheelConvert));
        }
        items.add(applyEnabledState(new SettingMenuItem(SettingMenu.GET_LOG, matchUpgradeVersion ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.ROUND), upgradeWheelConvert));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        // Reset group: SD format opens it and reset closes it; neither depends on the camera type
        // or the upgrade flag.
        items.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));
        items.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        return items;
    }

    @Override
    public Map<Integer, SettingMenu> getSensitivityMenuMap() {
        // A new map on each call, keyed by sensitivity index. Key 0 is the park-monitor
        // sensitivity and key 1 the event-detection one. Any other key returns null from
        // HashMap.get.
        Map<Integer, SettingMenu> map = new HashMap<>();
        map.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        map.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        return map;
    }

    private boolean isHisiDevice() {
        // Subclasses of Mai2810HisiCalveRelIntl also count, and a null calveRel gives false.
        return (calveRel instanceof Mai2810HisiCalveRelIntl);
    }
}
