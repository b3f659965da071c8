/*
 * Builds the ordered lists of SettingMenuItem rows that make up a device settings screen: one main
 * page split into sections, plus one list for each sub-page. Each builder starts a fresh
 * ArrayList, appends rows in display order, and returns it. Each row's Direction marks its place
 * in its group. The build region, read through CalveRelUtils.isIntlBuild, adds or drops rows,
 * which changes which row becomes a group's BOTTOM. Connection state reaches only the main page,
 * through withEnabledState.
 */
package app.calverel.menu;

import android.text.TextUtils;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.SettingMenuItem.Direction;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides SettingMenuProvider2's page builders. The menus a main-page route row lists through
 * addDependence4ActionMenu are the same menus its matching page builder below places; for example,
 * HDR_ROUTE lists WDR and getWdrItems builds its page from WDR.
 */
public class SettingMenuProvider extends SettingMenuProvider2 {

    /**
     * True exactly when CalveRelUtils.isIntlBuild() is false. Every region branch in this class
     * keys off this value, apart from getVoiceControlItems, which calls isIntlBuild directly.
     */
    private boolean isDomesticBuild() {
        return !CalveRelUtils.isIntlBuild();
    }


    public SettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }

    @Override
    public List<SettingMenuItem> getMainMenuItems(final Integer pageType, final Integer version, final Long timestampStart, final boolean isConnected) {
        // api is a stored preference read with 0 passed as the default. It only goes to
        // isOfflineWheelPathEnabled, which decides whether the Data group gets a
        // WHEELPATH_ENTRANCE row and which Direction GET_LOG takes.
        int api = (Integer) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0x00);
        List<SettingMenuItem> groupList = new ArrayList<>();
        // 视频组
        {
            // Every section below follows one pattern: a GROUP_ header item, then rows whose
            // Directions run TOP, CENTER and BOTTOM in that order, then a closing GROUP_DIVIDER.
            // Any row added under a condition must leave that sequence intact in both builds.
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
            SettingMenuItem item;
            // VIDEO_CODE, registered here, is the menu getVideoCodeItems builds its page from.
            item = new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE);
            groupList.add(item);
            groupList.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.RECORD_TIME, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, true, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, true, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.HDR_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.WDR));
            groupList.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
            // International builds insert two rows before ROTATE_PLAY_STREAM_ROUTE. Both are
            // CENTER, so the section's TOP and BOTTOM rows are the same in either build.
            if (!isDomesticBuild()) {
                groupList.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, true, Direction.CENTER));
                groupList.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
            }
            // While isConnected is false, the wrapped row is disabled and shows the connect-Wi-Fi
            // text; see withEnabledState.
            groupList.add(withEnabledState(new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, Direction.CENTER), isConnected));
            groupList.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // PTZ组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_CPT));
            // Both PTZ rows are wrapped, so while disconnected every row in this section is
            // disabled.
            groupList.add(withEnabledState(new SettingMenuItem(SettingMenu.PTZ, Direction.TOP), isConnected));
            groupList.add(withEnabledState(new SettingMenuItem(SettingMenu.PTZ_WATCH, Direction.BOTTOM), isConnected));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // PARK_GUARD组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD).rename(getString(R.string.dc_guard_pattern)));
            groupList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, Direction.TOP));
            // The two menus listed here are the pair getDetectCrashItems passes to
            // switchWithChild. PARK_MONITOR_COMMON_SENSITIVITY_MAX is also key 0 of
            // getSensitivityMenuMap.
            groupList.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX));
            // These menus match getBootItems, whose main switch is EVNET_DETECT_TOTAL_SWITCH and
            // whose child row is EVNET_DETECT_COMMON_FOUR_SENSITIVITY; that child menu is also key
            // 1 in getSensitivityMenuMap.
            groupList.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY));
            groupList.add(new SettingMenuItem(SettingMenu.MONITOR_LIGHT_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.MONITOR_LIGHT));
            groupList.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
            groupList.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // SMARTDRIVE组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
            groupList.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, Direction.TOP)
                    .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY));
            // Only domestic builds get the cloud electronic-dog entry. It is a CENTER row below
            // GSENSOR_ROUTE, so leaving it out does not change the group's TOP or BOTTOM row.
            if (isDomesticBuild())
                groupList.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.CLOUD_ELECTRONIC_DOG));
            groupList.add(withEnabledState(new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, Direction.CENTER).addDependence4ActionMenu(SettingMenu.ADAS), isConnected));
            // This route depends on VOICE_CONTROL_2, the menu getVoiceControlItems uses for
            // domestic builds, and also on LANGUAGE_SELECT.
            groupList.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, Direction.CENTER).addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2).addDependence4ActionMenu(SettingMenu.LANGUAGE_SELECT));
            groupList.add(new SettingMenuItem(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH, true, Direction.BOTTOM));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // SOUND组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
            groupList.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, Direction.TOP));
            groupList.add(new SettingMenuItem(SettingMenu.VOLUME_ROUTE, Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.VOLUME_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.VOLUME_SENS));
            // This row is CENTER in every build because VOLUME_ROUTE sits above
            // it.
            groupList.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, true, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.AUDIO_ROUTE, Direction.BOTTOM));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // SYSTEM组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
            groupList.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE_ROUTE, Direction.TOP).addDependence4ActionMenu(SettingMenu.SCREEN_STANDBY_MODE));
            groupList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
            groupList.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, Direction.CENTER));
            // International builds add date-format and speed-unit rows. Both are CENTER, so ABOUT
            // stays the BOTTOM row.
            if (!isDomesticBuild()) {
                groupList.add(new SettingMenuItem(SettingMenu.DATEFORMAT, Direction.CENTER));
                groupList.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, Direction.CENTER));
            }
            groupList.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, Direction.CENTER));
            groupList.add(new SettingMenuItem(SettingMenu.ABOUT, Direction.BOTTOM));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // Data组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
            // isOfflineWheelPathEnabled is called here and again on the GET_LOG line with the same
            // api. When it is true, the group is WHEELPATH_ENTRANCE as TOP followed by GET_LOG as
            // BOTTOM. When it is false, GET_LOG is the group's only row and takes ROUND.
            if (isOfflineWheelPathEnabled(api)) {
                groupList.add(withEnabledState(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, Direction.TOP), isConnected));
            }
            groupList.add(withEnabledState(new SettingMenuItem(SettingMenu.GET_LOG, isOfflineWheelPathEnabled(api) ? Direction.BOTTOM : Direction.ROUND), isConnected));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // RESET组
        {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
            groupList.add(new SettingMenuItem(SettingMenu.SD_FORMAT, Direction.TOP));
            groupList.add(new SettingMenuItem(SettingMenu.RESET, Direction.BOTTOM));
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        }

        // After the RESET group's divider, the list ends with three BG_LINE items.
        groupList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        groupList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        groupList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        return groupList;
    }

    /**
     * Sets the item's enabled flag to the connection flag. Only when disconnected does it fill the
     * static value display with the need-Wi-Fi string; when connected it leaves the display
     * untouched. Every caller passes a freshly built item, so there is no earlier display to
     * clear. It returns the same item, so a call can wrap a constructor inside groupList.add.
     */
    private SettingMenuItem withEnabledState(SettingMenuItem item, boolean connected) {
        item.setEnabled(connected);
        if (!connected) {
            item.setStaticValueDisplay(getString(R.string.need_connenct_wifi));
        }
        return item;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer pageType, Integer version, Long timestampStart) {
        List<SettingMenuItem> groupList = new ArrayList<>();
        SettingMenu settingMenu;
        settingMenu = SettingMenu.ADAS;
        // The ADAS switch heads the page with switchChanged set, and it passes separate on and off
        // explanations to addSwtichIntroduce. The two rows below name settingMenu in
        // dependOnSwtich4Display, which ties their display to this switch.
        groupList.add(new SettingMenuItem(settingMenu, true, Direction.TOP)
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_adas_switch))
                .addSwtichIntroduce(getString(R.string.dc_setting_adas_switch_open_explain),
                        getString(R.string.dc_setting_adas_switch_off_explain)));
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(settingMenu));
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, Direction.BOTTOM)
                .addIntroduce(getString(R.string.dc_setting_adas_camera_lens_calibration_explain), true)
                .dependOnSwtich4Display(settingMenu));
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getAdasItems(Integer pageType, Integer version, Long timestampStart) {
        List<SettingMenuItem> groupList = new ArrayList<>();
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, Direction.TOP));
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, Direction.CENTER).addIntroduce(getString(R.string.dc_setting_lane_departure_explain), true));
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, Direction.CENTER));
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, Direction.CENTER));
        // In international builds the rider-collision row closes the list as BOTTOM. Domestic
        // builds append SPEED_LIMIT_LABELS_REMIND as the new BOTTOM, so the rider row becomes
        // CENTER.
        groupList.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, isDomesticBuild() ? Direction.CENTER : Direction.BOTTOM));
        if (isDomesticBuild())
            groupList.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, Direction.BOTTOM).addIntroduce(getString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain), true));
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getElectronicDogItems(final HisiMenu subMenu, Integer pageType, Integer version, Long timestampStart) {
        List<SettingMenuItem> groupList = new ArrayList<>();
        SettingMenu settingMenu;
        // edog_on is true only when subMenu is non-null and getEdog_on returns exactly "1". A null
        // subMenu, an empty value, "0" or any other text all give false.
        boolean edog_on = subMenu != null && !TextUtils.isEmpty(subMenu.getEdog_on()) && "1".equals(subMenu.getEdog_on());
        settingMenu = SettingMenu.ELECTRONIC_DOG;
        // With edog_on false, this is the page's only row, so it takes ROUND. With edog_on true,
        // it becomes TOP above the broadcast rows.
        groupList.add(new SettingMenuItem(settingMenu, true, edog_on ? Direction.TOP : Direction.ROUND)
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        // Worked case with edog_on true: a domestic build gives four rows, ending with
        // CLOUD_ELECTRONIC_DOG_ROAD_CONDITION as BOTTOM. An international build makes that row
        // CENTER and closes with ELECTRONIC_DOG_RATELIMIT as BOTTOM, giving five rows.
        if (edog_on) {
            groupList.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER).dependOnSwtich4Display(settingMenu));
            groupList.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, Direction.CENTER).dependOnSwtich4Display(settingMenu));
            groupList.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isDomesticBuild() ? Direction.BOTTOM : Direction.CENTER).dependOnSwtich4Display(settingMenu)
                    .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (!isDomesticBuild()) {
                groupList.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, Direction.BOTTOM).dependOnSwtich4Display(settingMenu));
            }

        }
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getCloudElectronicDogItems(Integer pageType, Integer version, Long timestampStart) {
        // Unlike getElectronicDogItems, this page adds its child rows whatever the switch state
        // and leaves their display to dependOnSwtich4Display. Domestic builds end at
        // CLOUD_ELECTRONIC_DOG_ROAD_CONDITION as BOTTOM. International builds make it CENTER and
        // close with CLOUD_ELECTRONIC_DOG_ROAD_FACILITY. The main page adds
        // CLOUD_ELECTRONIC_DOG_ROUTE only in domestic builds.
        List<SettingMenuItem> groupList = new ArrayList<>();
        SettingMenu settingMenu;
        settingMenu = SettingMenu.CLOUD_ELECTRONIC_DOG;
        groupList.add(new SettingMenuItem(settingMenu, true, Direction.TOP)
                .rename(getString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        groupList.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, Direction.CENTER).dependOnSwtich4Display(settingMenu));
        groupList.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, Direction.CENTER).dependOnSwtich4Display(settingMenu));

        groupList.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, isDomesticBuild() ? Direction.BOTTOM : Direction.CENTER).dependOnSwtich4Display(settingMenu));
        if (!isDomesticBuild()) {
            groupList.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, Direction.BOTTOM).dependOnSwtich4Display(settingMenu));
        }
        return groupList;

    }

    @Override
    public List<SettingMenuItem> getBootItems(Integer pageType, Integer version, Long timestampStart) {
        // Uses the same two menus EVENT_DETECTION_ROUTE lists on the main page, plus a parking
        // response-strategy row. The three items are configured first and appended at the end, so
        // the three add calls alone fix the display order.
        List<SettingMenuItem> groupList = new ArrayList<>();
        SettingMenu dependMenu = SettingMenu.EVNET_DETECT_TOTAL_SWITCH;
        SettingMenuItem mainItem = new SettingMenuItem(dependMenu, true, Direction.TOP);
        // The sensitivity child is created with an empty string value. The strategy row instead
        // carries the crash-category dialog description string.
        SettingMenuItem childItem = new SettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY, "", Direction.CENTER);
        SettingMenuItem crashcAtegoryItem = new SettingMenuItem(
                SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY,
                getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                Direction.BOTTOM);
        // The main switch lists the sensitivity menu as its dependent action menu and is marked
        // switchChanged, like the ADAS switch in getAdasSwitchItems.
        mainItem.addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        mainItem.setSwitchChanged(true);
        // ^(?!0|OFF) is a negative lookahead anchored at the start. It matches any value that does
        // not begin with 0 or OFF: "1" and "ON" match, while "0", "OFF" and "05" do not.
        childItem.dependOn4Enable(dependMenu, "^(?!0|OFF)");
        childItem.dependOnSwtich4Display(dependMenu);
        childItem.showDivideLine(true);
        // The strategy row gets the same enable pattern and display dependency as the sensitivity
        // row, but it is not given showDivideLine.
        crashcAtegoryItem.dependOn4Enable(dependMenu, "^(?!0|OFF)");
        crashcAtegoryItem.dependOnSwtich4Display(dependMenu);
        groupList.add(mainItem);
        groupList.add(childItem);
        groupList.add(crashcAtegoryItem);
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getTimeItems(Integer pageType, Integer version, Long timestampStart) {
        // SCREEN_STANDBY_MODE is the menu SCREEN_STANDBY_MODE_ROUTE lists on the main page.
        return buildValueItems(SettingMenu.SCREEN_STANDBY_MODE);
    }

    @Override
    public List<SettingMenuItem> getDataItems(Integer pageType, Integer version, Long timestampStart) {
        return buildValueItems(SettingMenu.VOLUME_4);
    }

    @Override
    public List<SettingMenuItem> getVoltageProtectNineItems(Integer pageType, Integer version, Long timestampStart) {
        List<SettingMenuItem> groupList = new ArrayList<>();
        SettingMenu settingMenu = SettingMenu.VOLTAGE_PROTECT_NINE;
        // It is the only row on its page, so it takes ROUND. VOLTAGE_PROTECT_NINE is the menu
        // VOLTAGE_PROTECT_NINE_ROUTE depends on.
        groupList.add(new SettingMenuItem(settingMenu, "", Direction.ROUND));
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getWifiSettingItems(Integer pageType, Integer version, Long timestampStart) {
        // WIFI_BAND is appended to the list buildWifiItems returns, so that list must accept add.
        // The band row uses ROUND.
        List<SettingMenuItem> groupList = CommonSettingMenus.buildWifiItems();
        groupList.add(new SettingMenuItem(SettingMenu.WIFI_BAND, Direction.ROUND));
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getVoiceControlItems(Integer pageType, Integer version, Long timestampStart) {
        // Here the region is read through isIntlBuild directly. International builds get the
        // shared voice-control list; domestic builds get a value page for VOICE_CONTROL_2.
        if (CalveRelUtils.isIntlBuild()) {
            return CommonSettingMenus.buildVoiceControlItems();
        } else {
            return buildValueItems(SettingMenu.VOICE_CONTROL_2);
        }
    }

    @Override
    public List<SettingMenuItem> getWheelPathItems(Integer version, Integer pageType, Long timestampStart) {
        // Passes the domestic flag into the shared wheel-path builder.
        return CommonSettingMenus.buildWheelPathItems(isDomesticBuild());
    }

    @Override
    public List<SettingMenuItem> getTimeLapseItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.TIME_LAPSE);
    }

    @Override
    public List<SettingMenuItem> getGsensorItems(Integer version, Integer pageType, Long timestampStart) {
        return CommonSettingMenus.getCommonGsensorItems();
    }

    @Override
    public List<SettingMenuItem> getVideoCodeItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.VIDEO_CODE);
    }

    /** The collision page: the parking monitor's switch and its five-level sensitivity, as DETECT_CRASH_ROUTE depends on. */
    @Override
    public List<SettingMenuItem> getDetectCrashItems(Integer version, Integer pageType, Long timestampStart) {
        return CommonSettingMenus.switchWithChild(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
    }

    @Override
    public List<SettingMenuItem> getDetectionItems(Integer version, Integer pageType, Long timestampStart) {
        return CommonSettingMenus.buildDetectionItems();
    }

    @Override
    public List<SettingMenuItem> getTurnOnOffAlertItems(Integer version, Integer pageType, Long timestampStart) {
        List<SettingMenuItem> groupList = new ArrayList<>();
        // On its own page TURN_ON_OFF_ALERT is the only row, so it takes ROUND. On the main page
        // it is a CENTER row in the sound group.
        groupList.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, Direction.ROUND));
        return groupList;
    }

    @Override
    public List<SettingMenuItem> getWdrItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getMonitorLightItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer version, Integer pageType, Long timestampStart) {
        return CommonSettingMenus.buildParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getP1nItems(Integer version, Integer pageType, Long timestampStart) {
        // P1N_ROUTE, which lists P1N_N, is added to the main page only in international builds.
        return buildValueItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getAudioNItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getVoltageProtectItems(Integer version, Integer pageType, Long timestampStart) {
        return buildValueItems(SettingMenu.VOLTAGE_PROTECT);
    }

    @Override
    public List<SettingMenuItem> getSystemItems(Integer version, Integer pageType, Long timestampStart) {
        return CommonSettingMenus.buildSystemItems();
    }

    @Override
    public List<SettingMenuItem> getPowerItems(Integer version, Integer pageType, Long timestampStart) {
        return CommonSettingMenus.buildPowerItems();
    }


    @Override
    public Map<Integer, SettingMenu> getSensitivityMenuMap() {
        // Builds a new map on every call, with two keys. Key 0 maps to the parking-monitor
        // sensitivity that DETECT_CRASH_ROUTE lists, and key 1 maps to the event-detection
        // sensitivity used in getBootItems. A get on any other key returns null.
        Map<Integer, SettingMenu> map = new HashMap<>();
        map.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        map.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        return map;
    }
}
