/*
 * Builds the concrete rows of a settings screen. Each overridden getter returns a fresh list of
 * SettingMenuItem objects in one of three ways: it delegates to CommonSettingMenus, expands a
 * SettingMenu's display values through the inherited buildValueItems, or assembles the rows by
 * hand. getMainMenuItems lays out the whole top-level screen as one flat list. In that list a
 * group header row opens each section, a Direction value marks each row's place within the
 * section, and a GROUP_DIVIDER row closes it. Many rows are added, skipped or re-positioned
 * according to CalveRelUtils.isIntlBuild(). The connected flag passed to getMainMenuItems only
 * reaches the rows wrapped in applyEnabledStatus. None of the getters here read their
 * configVersion, capabilityVersion or menuDataVersion arguments.
 */
package app.calverel.menu;

import android.text.TextUtils;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits the stored CalveRel and application context from SettingMenuProvider2. Any section
 * getter not overridden here falls back to the base class's empty list.
 */
public class DefaultSettingMenuProvider extends SettingMenuProvider2 {

    public DefaultSettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }

    /**
     * True exactly when CalveRelUtils.isIntlBuild() is true. getWheelPathItems below passes its
     * negation, so CommonSettingMenus gets false on international builds and true otherwise.
     */
    private boolean hasNewFeatures() {
        return CalveRelUtils.isIntlBuild();
    }

    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        // Expands SPEED_WATERMARK into one ROUND choice row per display value. The main menu's
        // SPEED_WATERMARK_ROUTE_REDESIGN row names this same SettingMenu as its dependence.
        return buildValueItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getWheelPathItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildWheelPathItems(!hasNewFeatures());
    }

    @Override
    public List<SettingMenuItem> getDataItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildDataItems();
    }

    @Override
    public List<SettingMenuItem> getDetectionItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildDetectionItems();
    }

    @Override
    public List<SettingMenuItem> getVoiceControlItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getWdrItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getGsensorItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildGsensorItems();
    }

    @Override
    public List<SettingMenuItem> getTimeLapseItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildTimeLapseItems();
    }

    @Override
    public List<SettingMenuItem> getAudioNItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getTurnOnOffAlertItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // The switch is the only row in this list, so it uses ROUND, the same Direction the
        // electronic-dog switch gets when it stands alone.
        menuItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getVoltageProtectItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.VOLTAGE_PROTECT);
    }

    @Override
    public List<SettingMenuItem> getSystemItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildSystemItems();
    }

    @Override
    public List<SettingMenuItem> getBootItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildBootItems();
    }

    @Override
    public List<SettingMenuItem> getPowerItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return CommonSettingMenus.buildPowerItems();
    }

    @Override
    public List<SettingMenuItem> getAdasItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // Rows run TOP, then CENTER, then one closing BOTTOM row. The closing row depends on the
        // build type, as the next rows show.
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER)
                .addIntroduce(getAppString(R.string.dc_setting_lane_departure_explain), true));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        // On international builds the speed-limit row below is skipped, so rider collision takes
        // BOTTOM itself. On other builds it stays CENTER and the speed-limit row closes the group.
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_RIDER_COLLISION, true, CalveRelUtils.isIntlBuild() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));

        if (!CalveRelUtils.isIntlBuild()) {
            menuItems.add(new SettingMenuItem(SettingMenu.SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getAppString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // The ADAS switch heads the list with a custom title. It is given two explanation texts,
        // one for the switch's open state and one for its off state.
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getAppString(R.string.dc_adas_switch))
                .addSwtichIntroduce(getAppString(R.string.dc_setting_adas_switch_open_explain), getAppString(R.string.dc_setting_adas_switch_off_explain)));
        // Both rows after the switch name ADAS in dependOnSwtich4Display, tying their display to
        // that switch. Only this middle row asks for a divide line.
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS));
        menuItems.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getAppString(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(SettingMenu.ADAS));

        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getElectronicDogItems(HisiMenu hisiMenu, Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // Defaults to closed. It stays false for a null hisiMenu, a null or empty edog_on, or any
        // value other than exactly "1"; for example "0", "true" and " 1" all leave it false.
        boolean openEdog = false;
        if (hisiMenu != null) {
            openEdog = !TextUtils.isEmpty(hisiMenu.getEdog_on()) && "1".equals(hisiMenu.getEdog_on());
        }
        // With the feature closed the switch is the only row returned, so it is ROUND. When open
        // it becomes TOP and the sub-rows below follow it.
        menuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true,
                openEdog ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND)
                .rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        if (openEdog) {
            menuItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            menuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            // Closes the group with BOTTOM on non-international builds. On international builds it
            // stays CENTER, because the rate-limit row is appended after it as the last row.
            menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, !CalveRelUtils.isIntlBuild() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG)
                    .addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            if (CalveRelUtils.isIntlBuild()) {
                menuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
            }
        }
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getCloudElectronicDogItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // Unlike getElectronicDogItems, the sub-rows here are added whatever the switch state.
        // They are tied to CLOUD_ELECTRONIC_DOG only through dependOnSwtich4Display.
        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP)
                .rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open))
                .addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));

        menuItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG)
                .addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getMainMenuItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion, boolean connected) {
        // Reads the stored wheel-path upgrade version, falling back to 0 when nothing is stored. A
        // value of 0 makes isOfflineWheelPathEnabled return false further down.
        int wpVersion = (int) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0);

        List<SettingMenuItem> menuItemList = new ArrayList<>();

        // 基本功能
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));

        // Route rows name a SettingMenu through addDependence4ActionMenu. Several of them (WDR,
        // SPEED_WATERMARK, P1N_N, VOLTAGE_PROTECT, PARK_MONITOR_ENTERTIME_4, VOICE_CONTROL_2) are
        // menus whose choice rows this class builds with buildValueItems.
        menuItemList.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        menuItemList.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        menuItemList.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));

        menuItemList.add(new SettingMenuItem(SettingMenu.HDR_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.WDR));

        menuItemList.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));

        menuItemList.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, SettingMenuItem.Direction.CENTER));

        menuItemList.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, SettingMenuItem.Direction.CENTER));
        // LOGO_WATER_MARK and the P1N route below exist only on international builds. Both sit in
        // the middle of the group, so skipping them leaves the TOP and BOTTOM rows unchanged.
        if (CalveRelUtils.isIntlBuild()) {
            menuItemList.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
        }

        if (CalveRelUtils.isIntlBuild()) {
            menuItemList.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.P1N_N));
        }

        // Wrapped in applyEnabledStatus, so this row's enabled state follows connected, and when
        // not connected its static value text becomes the need-Wi-Fi string.
        menuItemList.add(applyEnabledStatus(
                new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.BOTTOM), connected));

        menuItemList.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));

        //分组
        SettingMenu groupDivier = SettingMenu.GROUP_DIVIDER;
        // Every divider reuses the same GROUP_DIVIDER value, but each divider is a new
        // SettingMenuItem, so no item object appears in the list twice.
        menuItemList.add(new SettingMenuItem(groupDivier));

        //停车守卫
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));

        menuItemList.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));

        if (CalveRelUtils.isIntlBuild()) {
            // This international-only route depends on the four-step sensitivity menu, which is
            // the same menu this class's getSensitivityMenuMap stores under key 1.
            menuItemList.add(new SettingMenuItem(SettingMenu.EVENT_DETECTION_ROUTE, SettingMenuItem.Direction.CENTER)
                    .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)
                    .addDependence4ActionMenu(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY));
        }
        menuItemList.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        menuItemList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.CENTER));

        menuItemList.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT));
        menuItemList.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM)
                .addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));

        //分组
        menuItemList.add(new SettingMenuItem(groupDivier));

        //智驾
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));

        menuItemList.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH)
                .addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));
        // setEnableAndShowValue(true) must run before applyEnabledStatus, because that helper
        // checks the flag. As a result the row is still disabled offline but gets a null static
        // value instead of the need-Wi-Fi hint. Its Direction is BOTTOM on international builds
        // because the voice-control row below is added only on other builds.
        menuItemList.add(applyEnabledStatus(
                new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, CalveRelUtils.isIntlBuild() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER)
                        .addDependence4ActionMenu(SettingMenu.ADAS)
                        .setEnableAndShowValue(true), connected));

        if (!CalveRelUtils.isIntlBuild()) {
            menuItemList.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM)
                    .addDependence4ActionMenu(SettingMenu.VOICE_CONTROL_2));
        }

        //分组
        menuItemList.add(new SettingMenuItem(groupDivier));

        //声音
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));

        // Here TURN_ON_OFF_ALERT appears as a plain TOP row of the sound group, whereas
        // getTurnOnOffAlertItems returns it as a lone ROUND switch row.
        menuItemList.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, SettingMenuItem.Direction.TOP));
        menuItemList.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        menuItemList.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, SettingMenuItem.Direction.CENTER));
        menuItemList.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));

        //分组
        menuItemList.add(new SettingMenuItem(groupDivier));

        //系统
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));

        if (CalveRelUtils.isIntlBuild()) {
            menuItemList.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        }
        // On international builds VOICE_LANGUAGE opens the system group, so the screen-timeout row
        // moves from TOP to CENTER.
        menuItemList.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, CalveRelUtils.isIntlBuild() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        menuItemList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER)
                .addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));

        menuItemList.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        menuItemList.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));

        if (CalveRelUtils.isIntlBuild()) {
            menuItemList.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            menuItemList.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }
        menuItemList.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.CENTER));

        menuItemList.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.BOTTOM));

        //分组
        menuItemList.add(new SettingMenuItem(groupDivier));

        //数据
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DATA));

        // The entrance needs the app feature flag, device support and a stored version above 0.
        // With wpVersion 0 the entrance is hidden and GET_LOG becomes the group's only row, as
        // ROUND. With wpVersion 2 and both other checks passing, the entrance is added as TOP and
        // GET_LOG closes the group as BOTTOM.
        boolean wpAvailable = isOfflineWheelPathEnabled(wpVersion);
        if (wpAvailable) {
            menuItemList.add(applyEnabledStatus(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP), connected));
        }
        menuItemList.add(applyEnabledStatus(new SettingMenuItem(SettingMenu.GET_LOG, wpAvailable ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.ROUND), connected));

        //分组
        menuItemList.add(new SettingMenuItem(groupDivier));


        //重置设备
        menuItemList.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));

        menuItemList.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        menuItemList.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));

        //分组
        menuItemList.add(new SettingMenuItem(groupDivier));

        //背景分隔线
        SettingMenu bgLine = SettingMenu.BG_LINE;
        menuItemList.add(new SettingMenuItem(bgLine));
        menuItemList.add(new SettingMenuItem(bgLine));
        menuItemList.add(new SettingMenuItem(bgLine));

        // A new list is built on every call, so a caller may modify it without affecting later
        // calls.
        return menuItemList;
    }

    // Items that keep showing their value only clear the hint; others show the "connect Wi-Fi" hint when offline.
    private SettingMenuItem applyEnabledStatus(SettingMenuItem settingMenuItem, boolean connected) {
        // Every wrapped row gets its enabled state from connected, including rows flagged
        // isEnableAndShowValue. Only the static value text differs between the two branches.
        settingMenuItem.setEnabled(connected);
        if (settingMenuItem.isEnableAndShowValue()) {
            return settingMenuItem.setStaticValueDisplay(null);
        } else {
            // Gives an empty string when connected and the need_connenct_wifi text when offline.
            // Unlike the branch above, it never passes null.
            String connectPrompt = connected ? "" : getAppString(R.string.need_connenct_wifi);
            return settingMenuItem.setStaticValueDisplay(connectPrompt);
        }
    }

    @Override
    public Map<Integer, SettingMenu> getSensitivityMenuMap() {
        Map<Integer, SettingMenu> menuMap = new HashMap<>();
        // Key 1 maps to EVNET_DETECT_COMMON_FOUR_SENSITIVITY instead of the base class's
        // EVNET_DETECT_COMMON_SENSITIVITY, matching the menu the EVENT_DETECTION_ROUTE row depends
        // on. Key 0 is the same as in the base class.
        menuMap.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        menuMap.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        return menuMap;
    }

    @Override
    public List<SettingMenuItem> getMonitorLightItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getP1nItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.P1N_N);
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return buildValueItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }
}
