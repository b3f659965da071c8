package app.calverel.menu;

import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.SettingMenuItem.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting lists shared by several menu providers. Every call builds a new, mutable list, so a
 * provider may append rows to it (the Wi-Fi list gets WIFI_BAND added, for example).
 * The providers were written at different times and call the same list under several names
 * (get..., getCommon..., build..., create...); those names all lead to one builder here.
 */
public final class CommonSettingMenus {

    private CommonSettingMenus() {
    }

    /**
     * A switch row (TOP) and a row under it (BOTTOM) that is shown only while the switch is on
     * and enabled only while its value is not 0/OFF.
     */
    static List<SettingMenuItem> switchWithChild(SettingMenu switchMenu, SettingMenu childMenu) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(switchMenu, true, Direction.TOP)
                .setSwitchChanged(true)
                .addDependence4ActionMenu(childMenu));
        items.add(new SettingMenuItem(childMenu, "", Direction.BOTTOM)
                .showDivideLine(true)
                .dependOnSwtich4Display(switchMenu)
                .dependOn4Enable(switchMenu, SettingMenuProvider2.NOT_ZERO_OR_OFF_PATTERN));
        return items;
    }

    private static List<SettingMenuItem> singleSwitch(SettingMenu menu) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(menu, true, Direction.ROUND));
        return items;
    }

    // ---- park monitoring (collision while parked): main switch + sensitivity

    public static List<SettingMenuItem> getCommonParkMonitorItems() {
        return switchWithChild(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
    }

    public static List<SettingMenuItem> getParkMonitorItems() {
        return getCommonParkMonitorItems();
    }

    public static List<SettingMenuItem> buildParkMonitorItems() {
        return getCommonParkMonitorItems();
    }

    public static List<SettingMenuItem> createParkMonitorItems() {
        return getCommonParkMonitorItems();
    }

    /**
     * The detect-crash route opens the park monitor switch and its sensitivity (see the
     * DETECT_CRASH_ROUTE dependencies), so it is the same list.
     */
    public static List<SettingMenuItem> getCommonDetectCrashItems() {
        return getCommonParkMonitorItems();
    }

    // ---- g-sensor (emergency recording): main switch + sensitivity

    public static List<SettingMenuItem> getCommonGsensorItems() {
        return switchWithChild(SettingMenu.GSENSOR_TOTAL_SWITCH, SettingMenu.GSENSOR_COMMON_SENSITIVITY);
    }

    public static List<SettingMenuItem> getGsensorItems() {
        return getCommonGsensorItems();
    }

    public static List<SettingMenuItem> buildGsensorItems() {
        return getCommonGsensorItems();
    }

    public static List<SettingMenuItem> createGsensorItems() {
        return getCommonGsensorItems();
    }

    // ---- event detection while parked: main switch + sensitivity

    public static List<SettingMenuItem> getDetectionItems() {
        return switchWithChild(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY);
    }

    public static List<SettingMenuItem> buildDetectionItems() {
        return getDetectionItems();
    }

    public static List<SettingMenuItem> createDetectionItems() {
        return getDetectionItems();
    }

    // ---- Wi-Fi: the switch alone; callers may append WIFI_BAND

    public static List<SettingMenuItem> getWifiItems() {
        return singleSwitch(SettingMenu.WIFI_SETTING);
    }

    public static List<SettingMenuItem> buildWifiItems() {
        return getWifiItems();
    }

    public static List<SettingMenuItem> getCommonWifiSettingItems() {
        return getWifiItems();
    }

    // ---- time-lapse recording

    public static List<SettingMenuItem> getCommonTimeLapseItems() {
        return SettingMenuProvider2.buildValueItems(SettingMenu.TIME_LAPSE);
    }

    public static List<SettingMenuItem> buildTimeLapseItems() {
        return getCommonTimeLapseItems();
    }

    public static List<SettingMenuItem> createTimeLapseItems() {
        return getCommonTimeLapseItems();
    }

    // ---- system time: keep in sync with GPS / internet time

    public static List<SettingMenuItem> getCommonSystemItems() {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_GPS, true, Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME_BY_INTERNET, true, Direction.BOTTOM));
        return items;
    }

    public static List<SettingMenuItem> getSystemItems() {
        return getCommonSystemItems();
    }

    public static List<SettingMenuItem> buildSystemItems() {
        return getCommonSystemItems();
    }

    public static List<SettingMenuItem> createSystemItems() {
        return getCommonSystemItems();
    }

    // ---- power: screen power-down time choices

    public static List<SettingMenuItem> getCommonPowerItems() {
        return SettingMenuProvider2.buildValueItems(SettingMenu.SCREEN_POWER_DOWN_TIME);
    }

    public static List<SettingMenuItem> getPowerItems() {
        return getCommonPowerItems();
    }

    public static List<SettingMenuItem> buildPowerItems() {
        return getCommonPowerItems();
    }

    public static List<SettingMenuItem> createPowerItems() {
        return getCommonPowerItems();
    }

    // ---- boot: the boot music switch

    public static List<SettingMenuItem> buildBootItems() {
        return singleSwitch(SettingMenu.BOOT_MUSIC);
    }

    public static List<SettingMenuItem> createBootItems() {
        return buildBootItems();
    }

    // ---- sound: mute switch + volume level (the VOLUME_ROUTE page)

    public static List<SettingMenuItem> getDataItems() {
        return switchWithChild(SettingMenu.VOLUME_SWITCH, SettingMenu.VOLUME_SENS);
    }

    public static List<SettingMenuItem> buildDataItems() {
        return getDataItems();
    }

    public static List<SettingMenuItem> createDataItems() {
        return getDataItems();
    }

    // ---- voice control: the switch and, under it, the language choice

    public static List<SettingMenuItem> buildVoiceControlItems() {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, true, Direction.TOP)
                .setSwitchChanged(true));
        items.add(new SettingMenuItem(SettingMenu.LANGUAGE_SELECT, Direction.BOTTOM)
                .dependOnSwtich4Display(SettingMenu.VOICE_CONTROL_2));
        return items;
    }

    // ---- wheel path (track) sync

    /**
     * With withAutoSync the auto-sync switch opens the group above the sync-now row; without it
     * the sync-now row stands alone.
     */
    public static List<SettingMenuItem> getWheelPathItems(boolean withAutoSync) {
        List<SettingMenuItem> items = new ArrayList<>();
        if (withAutoSync) {
            items.add(new SettingMenuItem(SettingMenu.AUTO_SYNC_WHEELPATH, true, Direction.TOP));
        }
        items.add(new SettingMenuItem(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY,
                withAutoSync ? Direction.BOTTOM : Direction.ROUND));
        return items;
    }

    public static List<SettingMenuItem> buildWheelPathItems(boolean withAutoSync) {
        return getWheelPathItems(withAutoSync);
    }

    public static List<SettingMenuItem> createWheelPathItems(boolean withAutoSync) {
        return getWheelPathItems(withAutoSync);
    }

    // ---- video code

    /**
     * The codec choices; withP1n adds the P1N row under them.
     */
    public static List<SettingMenuItem> getCommonVideoCodeItems(boolean withP1n) {
        List<SettingMenuItem> items = SettingMenuProvider2.buildValueItems(SettingMenu.VIDEO_CODE);
        if (withP1n) {
            items.add(new SettingMenuItem(SettingMenu.P1N_ROUTE, Direction.ROUND)
                    .addDependence4ActionMenu(SettingMenu.P1N_N));
        }
        return items;
    }

    // ---- extra: fatigue driving reminder and screen saver switches

    public static List<SettingMenuItem> getExtraItems() {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.FATIGUE_DRIVING, true, Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.SCREEN_SAVER, true, Direction.BOTTOM));
        return items;
    }
}
