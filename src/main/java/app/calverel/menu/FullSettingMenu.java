/*
 * Builds the settings lists for a CalveRel device in a grouped layout. getMainMenuItems assembles
 * the main page as titled sections: video, park guard, smart drive, sound, system, data and device
 * reset. Each section opens with a GROUP_ header item, and each one before the reset section ends
 * with GROUP_DIVIDER. The remaining overrides return the sub-lists, many keyed to the action
 * dependences declared on main-page rows, mostly by delegating to CommonSettingMenus or
 * SettingMenuProvider2.buildValueItems. CalveRelUtils.isIntlBuild() adds rows to several sections,
 * so directions are picked per build so that each section's first row is TOP and its last is
 * BOTTOM, or ROUND when alone. The isConnect flag reaches four rows through applyEnabledState.
 */
package app.calverel.menu;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * getParkMonitorItems and getParkEntertimeItems here have the same bodies as in
 * DefaultSettingMenu.
 */
public class FullSettingMenu extends SettingMenuProvider2 {

    public FullSettingMenu(CalveRel calveRel) {
        super(calveRel);
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer status, Integer mode, Long timeLeft) {
        return CommonSettingMenus.getCommonParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer status, Integer mode, Long timeLeft) {
        return SettingMenuProvider2.buildValueItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getTurnOnOffAlertItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> resultItems = new ArrayList<>();
        // This is a single row, so it uses ROUND. The main page's sound section lists the same
        // TURN_ON_OFF_ALERT key as its TOP row.
        resultItems.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, true, SettingMenuItem.Direction.ROUND));
        return resultItems;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> resultItems = new ArrayList<>();
        // The switch is renamed and given two explanatory texts through addSwtichIntroduce, with
        // the open text passed first and the off text second. Both rows below name ADAS in
        // dependOnSwtich4Display, which ties them to this switch.
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).rename(getAppString(R.string.dc_adas_switch)).addSwtichIntroduce(getAppString(R.string.dc_setting_adas_switch_open_explain), getAppString(R.string.dc_setting_adas_switch_off_explain)));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER).showDivideLine(true).dependOnSwtich4Display(SettingMenu.ADAS));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM).addIntroduce(getAppString(R.string.dc_setting_adas_camera_lens_calibration_explain)).dependOnSwtich4Display(SettingMenu.ADAS));
        return resultItems;
    }

    @Override
    public List<SettingMenuItem> getAdasItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> resultItems = new ArrayList<>();
        // The order here is crash, lane departure, then launch, which is the reverse of
        // DefaultSettingMenu.getAdasItems. Lane departure's introduce text is passed with an extra
        // true argument.
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER).addIntroduce(getAppString(R.string.dc_setting_lane_departure_explain), true));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.BOTTOM));
        return resultItems;
    }

    @Override
    public List<SettingMenuItem> getCloudElectronicDogItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> resultItems = new ArrayList<>();
        // The CLOUD_ELECTRONIC_DOG switch comes first and is renamed with its own introduce text.
        // Each of the four rows below names it in dependOnSwtich4Display. The broadcast explain
        // text hangs on the BOTTOM row.
        resultItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP).rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        resultItems.add(new SettingMenuItem(SettingMenu.GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        resultItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        resultItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG));
        resultItems.add(new SettingMenuItem(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.CLOUD_ELECTRONIC_DOG).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return resultItems;
    }

    /**
     * 主设置菜单
     */
    @Override
    public List<SettingMenuItem> getMainMenuItems(Integer status, Integer mode, Long timeLeft, boolean isConnect) {
        // The preference is read once per call, with 0 as the fallback, and is cast to int. It is
        // later passed to isOfflineWheelPathEnabled, which shapes the data section.
        int offlineUpgrade = (int) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0);
        List<SettingMenuItem> settingMenuItemList = new ArrayList<>();
        //视频
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_VIDEO));
        // The LOGO and P1N rows added for international builds sit mid-section, so the video
        // section's TOP and BOTTOM rows are the same on every build.
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.VIDEO_CODE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.DEMIST_CHOICE, SettingMenuItem.Direction.CENTER));//去雾
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.SPEED_MARK_CHOICE, SettingMenuItem.Direction.CENTER));//速度水印
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.LATITUDE_MARK_CHOICE, SettingMenuItem.Direction.CENTER));//经纬度水印
        if (CalveRelUtils.isIntlBuild()) {
            settingMenuItemList.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            settingMenuItemList.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        // Goes through applyEnabledState so this row's enabled flag and static value text follow
        // isConnect.
        settingMenuItemList.add(applyEnabledState(
                new SettingMenuItem(SettingMenu.ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER), isConnect));   // 录像视角
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));// 每个模块结尾一个分隔线
        //停车监控
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_PARK_GUARD));
        // Chaining addDependence4ActionMenu lets one row list several keys, here the park monitor
        // total switch and its common sensitivity.
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.DETECT_CRASH_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.TIME_LAPSE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.CENTER));
        // Example: on an international build VOLTAGE_PROTECT_NINE_ROUTE follows and closes the
        // section, so this row is CENTER. Otherwise this is the last park guard row and takes
        // BOTTOM.
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_ROUTE, CalveRelUtils.isIntlBuild() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT));
        if (CalveRelUtils.isIntlBuild()) {
            settingMenuItemList.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.VOLTAGE_PROTECT_NINE));
        }
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //智能行车
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_SMART_DRIVE));
        // Like the park guard route, this row chains two dependences: the G-sensor total switch
        // and its common sensitivity.
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(SettingMenu.GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(SettingMenu.GSENSOR_COMMON_SENSITIVITY));//g-sensor碰撞灵敏度
        // setEnableAndShowValue(true) has to be applied before applyEnabledState sees the item.
        // applyEnabledState then gives it a null static value instead of the connect hint, while
        // its enabled flag still follows isConnect.
        settingMenuItemList.add(applyEnabledState(
                new SettingMenuItem(SettingMenu.ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ADAS).setEnableAndShowValue(true),
                isConnect));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //声音
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_SOUND));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.TURN_ON_OFF_ALERT, SettingMenuItem.Direction.TOP));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BUTTON_VOICE, SettingMenuItem.Direction.CENTER));//按键声音
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.BOTTOM));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //系统
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_SYSTEM));
        if (CalveRelUtils.isIntlBuild()) {
            settingMenuItemList.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        }
        // VOICE_LANGUAGE opens the system section only on international builds, so on other builds
        // this row is TOP.
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, CalveRelUtils.isIntlBuild() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE, SettingMenuItem.Direction.CENTER));

        settingMenuItemList.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.WIFI_SETTING));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        // Both international-only rows sit mid-section, so no direction in the system section
        // changes with the build.
        if (CalveRelUtils.isIntlBuild()) {
            settingMenuItemList.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            settingMenuItemList.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));

        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DATA));
        // When wheel path is enabled, WHEELPATH_ENTRANCE is TOP and GET_LOG is BOTTOM. Otherwise
        // GET_LOG is the section's single row and takes ROUND. Both rows go through
        // applyEnabledState with isConnect.
        boolean wheelPathEnabled = isOfflineWheelPathEnabled(offlineUpgrade);
        if (wheelPathEnabled) {
            settingMenuItemList.add(applyEnabledState(
                    new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP),
                    isConnect));
        }
        settingMenuItemList.add(applyEnabledState(
                new SettingMenuItem(SettingMenu.GET_LOG, wheelPathEnabled ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.ROUND),
                isConnect));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_DIVIDER));
        //设备重置
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.GROUP_RESET_DEVICE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.SD_FORMAT, SettingMenuItem.Direction.TOP));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.BOTTOM));
        // The reset section has no GROUP_DIVIDER. Instead, six BG_LINE items end the list, and
        // changing their count changes the list's length after the last real row.
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItemList.add(new SettingMenuItem(SettingMenu.BG_LINE));
        return settingMenuItemList;
    }

    /**
     * Sets the enabled flag and the static value text from one boolean, then returns what
     * setStaticValueDisplay returns, so callers add the result straight to the list. Example: with
     * isConnect false, GET_LOG gets enabled false and the need_connenct_wifi string; with true, it
     * gets enabled true and an empty string. Items whose isEnableAndShowValue() is set get null in
     * both cases.
     */
    private SettingMenuItem applyEnabledState(SettingMenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        if (item.isEnableAndShowValue()) {
            return item.setStaticValueDisplay(null);
        }
        return item.setStaticValueDisplay(enabled ? "" : getAppString(R.string.need_connenct_wifi));
    }

    @Override
    public List<SettingMenuItem> getVoiceControlItems(Integer status, Integer mode, Long timeLeft) {
        // Builds the value list for VOICE_CONTROL_2, the key DefaultSettingMenu lists as a row on
        // Mai2500Hisi devices.
        return SettingMenuProvider2.buildValueItems(SettingMenu.VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getDetectionItems(Integer status, Integer mode, Long timeLeft) {
        return SettingMenuProvider2.buildValueItems(SettingMenu.EVENT_DETECTION);
    }

    @Override
    public List<SettingMenuItem> getTimeLapseItems(Integer status, Integer mode, Long timeLeft) {
        // TIME_LAPSE, which this shared list serves, is the dependence named by the main page's
        // TIME_LAPSE_ROUTE row.
        return CommonSettingMenus.getCommonTimeLapseItems();
    }

    @Override
    public List<SettingMenuItem> getVoltageProtectItems(Integer status, Integer mode, Long timeLeft) {
        // VOLTAGE_PROTECT is the key named by the main page's VOLTAGE_PROTECT_ROUTE row.
        return SettingMenuProvider2.buildValueItems(SettingMenu.VOLTAGE_PROTECT);
    }

    @Override
    public List<SettingMenuItem> getMonitorLightItems(Integer status, Integer mode, Long timeLeft) {
        return SettingMenuProvider2.buildValueItems(SettingMenu.MONITOR_LIGHT);
    }

    @Override
    public List<SettingMenuItem> getSystemItems(Integer status, Integer mode, Long timeLeft) {
        return CommonSettingMenus.getCommonSystemItems();
    }

    @Override
    public List<SettingMenuItem> getPowerItems(Integer status, Integer mode, Long timeLeft) {
        return CommonSettingMenus.getCommonPowerItems();
    }

    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer status, Integer mode, Long timeLeft) {
        // Here the speed watermark list is built from the key's values, whereas DefaultSettingMenu
        // builds it from explicit rows.
        return SettingMenuProvider2.buildValueItems(SettingMenu.SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getAudioNItems(Integer status, Integer mode, Long timeLeft) {
        return SettingMenuProvider2.buildValueItems(SettingMenu.AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getVideoCodeItems(Integer status, Integer mode, Long timeLeft) {
        // The flag passed to getCommonVideoCodeItems is true on non-international builds and false
        // on international ones.
        return CommonSettingMenus.getCommonVideoCodeItems(!CalveRelUtils.isIntlBuild());
    }

    @Override
    public List<SettingMenuItem> getDetectCrashItems(Integer status, Integer mode, Long timeLeft) {
        // This shared list pairs with the DETECT_CRASH_ROUTE row, whose dependences are the park
        // monitor switch and sensitivity keys.
        return CommonSettingMenus.getCommonDetectCrashItems();
    }

    @Override
    public List<SettingMenuItem> getWdrItems(Integer status, Integer mode, Long timeLeft) {
        return SettingMenuProvider2.buildValueItems(SettingMenu.WDR);
    }

    @Override
    public List<SettingMenuItem> getGsensorItems(Integer status, Integer mode, Long timeLeft) {
        // This shared list pairs with GSENSOR_ROUTE, whose dependences are the G-sensor switch and
        // sensitivity keys.
        return CommonSettingMenus.getCommonGsensorItems();
    }

    @Override
    public List<SettingMenuItem> getWifiSettingItems(Integer status, Integer mode, Long timeLeft) {
        // WIFI_SETTING is the dependence named by the main page's WIFI_SETTING_ROUTE row.
        return CommonSettingMenus.getCommonWifiSettingItems();
    }

    @Override
    public List<SettingMenuItem> getP1nItems(Integer status, Integer mode, Long timeLeft) {
        // P1N_N is the dependence of P1N_ROUTE, a row that getMainMenuItems adds only on
        // international builds.
        return SettingMenuProvider2.buildValueItems(SettingMenu.P1N_N);
    }
}
