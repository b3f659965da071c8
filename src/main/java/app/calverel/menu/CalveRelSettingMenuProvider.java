/*
 * Supplies the per-camera lists of SettingMenuItem that the settings screens render, as overrides
 * of SettingMenuProvider2. Each getter builds a new list in display order, calls a
 * CommonSettingMenus helper, or calls the superclass's buildValueItems for one SettingMenu. Route
 * items in the main menu are tied through addDependence4ActionMenu to the menus that other getters
 * here fill, such as TIME_LAPSE or VOICE_CONTROL_2. The only state involved is the inherited
 * calveRel, which is read through isMai1800Cam, plus the settingVal argument and a stored wheel
 * path preference. No getter relies on another being called first.
 */
package app.calverel.menu;

import android.text.TextUtils;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai1800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import static com.mibetro.calverel.model.SettingMenu.*;

/**
 * Builds the settings menus for a CalveRel. Mai1800HisiCalveRel instances get a shorter main menu
 * and an extra ADAS item. Most overrides ignore entryType, cameraLocation and currTime, so every
 * call returns the same list for a given camera.
 */
public class CalveRelSettingMenuProvider extends SettingMenuProvider2 {

    /**
     * The camera is handed to the superclass, and isMai1800Cam reads it again on every call, so
     * each list follows the camera given here.
     */
    public CalveRelSettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }

    /**
     * Decided by the runtime type of calveRel, so subclasses of Mai1800HisiCalveRel take the same
     * branches.
     */
    private boolean isMai1800Cam() {
        return calveRel instanceof Mai1800HisiCalveRel;
    }

    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // The value options come from the superclass's buildValueItems for SPEED_WATERMARK. None
        // of the three arguments are used.
        return buildValueItems(SPEED_WATERMARK);
    }

    @Override
    public List<SettingMenuItem> getWheelPathItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // Only the camera-type flag is passed on, so a Mai1800HisiCalveRel can get a different
        // wheel path list from CommonSettingMenus than other cameras.
        return CommonSettingMenus.getWheelPathItems(isMai1800Cam());
    }

    @Override
    public List<SettingMenuItem> getGsensorItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return CommonSettingMenus.getGsensorItems();
    }

    @Override
    public List<SettingMenuItem> getDetectionItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return CommonSettingMenus.getDetectionItems();
    }

    @Override
    public List<SettingMenuItem> getElectronicDogItems(HisiMenu settingVal, Integer entryType, Integer cameraLocation, Long currTime) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // True only when settingVal is non-null and its edog_on is exactly "1". A null settingVal,
        // an empty value or "0" all give false.
        boolean isEdogOpen = settingVal != null && !TextUtils.isEmpty(settingVal.getEdog_on()) && "1".equals(settingVal.getEdog_on());
        // The switch is TOP when its four children follow it and ROUND when it stands alone. With
        // edog_on "1" the list has 5 items; otherwise it has 1.
        menuItems.add(new SettingMenuItem(ELECTRONIC_DOG, true, isEdogOpen ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND).rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        if (isEdogOpen) {
            // The children are added only while edog_on is "1", so the list matches settingVal at
            // call time, and a later change needs a new call. Each child also depends on the
            // ELECTRONIC_DOG switch for display, and the last one closes the group as BOTTOM.
            menuItems.add(new SettingMenuItem(GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(ELECTRONIC_DOG));
            menuItems.add(new SettingMenuItem(ELECTRONIC_DOG_PHOTO, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(ELECTRONIC_DOG));
            menuItems.add(new SettingMenuItem(CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(ELECTRONIC_DOG).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
            menuItems.add(new SettingMenuItem(ELECTRONIC_DOG_RATELIMIT, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(ELECTRONIC_DOG));
        }
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getCloudElectronicDogItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // Unlike getElectronicDogItems, this list always has all five items. Showing the four
        // children is left to their dependOnSwtich4Display link to CLOUD_ELECTRONIC_DOG. It reuses
        // the switch's rename and explain strings, but puts the broadcast explanation on the last
        // item rather than on the road condition item.
        List<SettingMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new SettingMenuItem(CLOUD_ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP).rename(getAppString(R.string.dc_setting_cloud_electronic_dog_open)).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_open_explain)));
        menuItems.add(new SettingMenuItem(GROUP_EDOG_BROADCAST, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(CLOUD_ELECTRONIC_DOG_EYE, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(CLOUD_ELECTRONIC_DOG_ROAD_CONDITION, true, SettingMenuItem.Direction.CENTER).dependOnSwtich4Display(CLOUD_ELECTRONIC_DOG));
        menuItems.add(new SettingMenuItem(CLOUD_ELECTRONIC_DOG_ROAD_FACILITY, true, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(CLOUD_ELECTRONIC_DOG).addIntroduce(getAppString(R.string.dc_setting_cloud_electronic_dog_broadcast_explain)));
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getVoiceControlItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // VOICE_CONTROL_2 is the action menu that VOICE_CONTROL_ROUTE in the main menu depends on.
        return buildValueItems(VOICE_CONTROL_2);
    }

    @Override
    public List<SettingMenuItem> getDataItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return CommonSettingMenus.getDataItems();
    }

    @Override
    public List<SettingMenuItem> getWdrItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return buildValueItems(WDR);
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return CommonSettingMenus.getParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getAudioNItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return buildValueItems(AUDIO_N);
    }

    @Override
    public List<SettingMenuItem> getVoltageProtectItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // VOLTAGE_PROTECT is the action menu behind VOLTAGE_PROTECT_ROUTE in the park guard group.
        return buildValueItems(VOLTAGE_PROTECT);
    }

    @Override
    public List<SettingMenuItem> getSystemItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return CommonSettingMenus.getSystemItems();
    }

    @Override
    public List<SettingMenuItem> getPowerItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return CommonSettingMenus.getPowerItems();
    }

    /**
     * P1N_N backs P1N_ROUTE. The main menu leaves that route out for Mai1800 cameras, but this
     * getter returns the options for any camera.
     */
    @Override
    public List<SettingMenuItem> getP1nItems(Integer entryType, Integer cameraLocation, Long currTime) {
        return buildValueItems(P1N_N);
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // PARK_MONITOR_ENTERTIME_4 backs PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN in the system
        // group.
        return buildValueItems(PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getMainMenuItems(Integer entryType, Integer cameraLocation, Long currTime, boolean isSupportSimCard) {
        // Reads the stored preference, defaulting to 0. The value is used only by
        // isOfflineWheelPathEnabled to decide whether WHEELPATH_ENTRANCE appears in the data
        // group.
        int wheelPathAvailableVersion = (Integer) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0);
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // Each group is a GROUP_* header followed by its items and is separated from the next
        // group by a GROUP_DIVIDER item. The order of the adds is the order shown.
        menuItems.add(new SettingMenuItem(GROUP_VIDEO));
        // Route items record the setting menus they lead to or summarise through
        // addDependence4ActionMenu; here that menu is VIDEO_CODE.
        menuItems.add(new SettingMenuItem(VIDEO_CODE_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(VIDEO_CODE));
        menuItems.add(new SettingMenuItem(VIDEO_RESOLUTION_AND_FPS, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(RECORD_TIME, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(DEMIST_CHOICE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SPEED_MARK_CHOICE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(LATITUDE_MARK_CHOICE, SettingMenuItem.Direction.CENTER));
        // Both skipped items are CENTER items, so the video group keeps its TOP first item and its
        // BOTTOM last item on either camera type.
        if (!isMai1800Cam()) {
            menuItems.add(new SettingMenuItem(LOGO_WATER_MARK, SettingMenuItem.Direction.CENTER));
            menuItems.add(new SettingMenuItem(P1N_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(P1N_N));
        }
        // The superclass's getEnabledItem receives isSupportSimCard along with the item. The ADAS,
        // wheel path and log items get the same treatment.
        menuItems.add(getEnabledItem(isSupportSimCard, new SettingMenuItem(ROTATE_PLAY_STREAM_ROUTE, SettingMenuItem.Direction.CENTER)));
        menuItems.add(new SettingMenuItem(BOOT_UP_ALLOW_P2P_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(BOOT_UP_ALLOW_P2P_CHOICE));

        menuItems.add(new SettingMenuItem(GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(GROUP_PARK_GUARD));
        menuItems.add(new SettingMenuItem(PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(DETECT_CRASH_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(PARK_MONITOR_TOTAL_SWITCH).addDependence4ActionMenu(PARK_MONITOR_COMMON_SENSITIVITY));
        menuItems.add(new SettingMenuItem(TIME_LAPSE_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(TIME_LAPSE));
        menuItems.add(new SettingMenuItem(VOLTAGE_PROTECT_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(VOLTAGE_PROTECT));
        menuItems.add(new SettingMenuItem(VOLTAGE_PROTECT_NINE_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(VOLTAGE_PROTECT_NINE));

        menuItems.add(new SettingMenuItem(GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(GROUP_SMART_DRIVE));
        menuItems.add(new SettingMenuItem(GSENSOR_ROUTE, SettingMenuItem.Direction.TOP).addDependence4ActionMenu(GSENSOR_TOTAL_SWITCH).addDependence4ActionMenu(GSENSOR_COMMON_SENSITIVITY));

        menuItems.add(getEnabledItem(isSupportSimCard, new SettingMenuItem(ADAS_ROUTE_REDESIGN, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(ADAS).setEnableAndShowValue(true)));
        menuItems.add(new SettingMenuItem(VOICE_CONTROL_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(VOICE_CONTROL_2));

        menuItems.add(new SettingMenuItem(GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(GROUP_SOUND));
        menuItems.add(new SettingMenuItem(TURN_ON_OFF_ALERT, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(BUTTON_VOICE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(VOLUME_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(VOLUME_SWITCH).addDependence4ActionMenu(VOLUME_SENS));
        menuItems.add(new SettingMenuItem(AUDIO, SettingMenuItem.Direction.BOTTOM));

        menuItems.add(new SettingMenuItem(GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(GROUP_SYSTEM));
        // On a Mai1800 camera, VOICE_LANGUAGE, the TOP item, is dropped, and the entertime route
        // that follows takes TOP instead of CENTER. Any other camera gets VOICE_LANGUAGE as TOP
        // and the route as CENTER.
        if (!isMai1800Cam()) {
            menuItems.add(new SettingMenuItem(VOICE_LANGUAGE, SettingMenuItem.Direction.TOP));
        }

        menuItems.add(new SettingMenuItem(PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN, isMai1800Cam() ? SettingMenuItem.Direction.TOP :SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(PARK_MONITOR_ENTERTIME_4));
        menuItems.add(new SettingMenuItem(WIFI_SETTING_ROUTE, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(SYSTEMTIME_ROUTE, SettingMenuItem.Direction.CENTER));
        // DATEFORMAT and SPEEDUNIT are CENTER items, so leaving them out needs no direction change
        // elsewhere in the system group.
        if (!isMai1800Cam()) {
            menuItems.add(new SettingMenuItem(DATEFORMAT, SettingMenuItem.Direction.CENTER));
            menuItems.add(new SettingMenuItem(SPEEDUNIT, SettingMenuItem.Direction.CENTER));
        }
        menuItems.add(new SettingMenuItem(SATELLITE_POS_STATUS_ROUTE, SettingMenuItem.Direction.CENTER));

        menuItems.add(new SettingMenuItem(ABOUT, SettingMenuItem.Direction.BOTTOM));

        menuItems.add(new SettingMenuItem(GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(GROUP_DATA));
        // GET_LOG starts as ROUND for a group of one. If wheel path is enabled, WHEELPATH_ENTRANCE
        // is added before it as TOP and GET_LOG becomes BOTTOM, giving a two-item group.
        SettingMenuItem.Direction getLogDirection = SettingMenuItem.Direction.ROUND;
        boolean isSupportWheelPath = isOfflineWheelPathEnabled(wheelPathAvailableVersion);
        if (isSupportWheelPath) {
            getLogDirection = SettingMenuItem.Direction.BOTTOM;
            menuItems.add(getEnabledItem(isSupportSimCard, new SettingMenuItem(WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP)));
        }
        menuItems.add(getEnabledItem(isSupportSimCard, new SettingMenuItem(GET_LOG, getLogDirection)));

        menuItems.add(new SettingMenuItem(GROUP_DIVIDER));
        menuItems.add(new SettingMenuItem(GROUP_RESET_DEVICE));
        menuItems.add(new SettingMenuItem(SD_FORMAT, SettingMenuItem.Direction.TOP));
        menuItems.add(new SettingMenuItem(RESET, SettingMenuItem.Direction.BOTTOM));
        // Three BG_LINE items close the list after the reset group, with no divider before them.
        menuItems.add(new SettingMenuItem(BG_LINE));
        menuItems.add(new SettingMenuItem(BG_LINE));
        menuItems.add(new SettingMenuItem(BG_LINE));
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getExtraItemsX(Integer entryType, Integer cameraLocation, Long currTime) {
        // Delegates to CommonSettingMenus.getExtraItems and ignores all three arguments.
        return CommonSettingMenus.getExtraItems();
    }

    @Override
    public List<SettingMenuItem> getAdasItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // A camera that is not a Mai1800 gets five items ending with rider collision as BOTTOM. A
        // Mai1800 gets six: rider collision moves to CENTER and SPEED_LIMIT_LABELS_REMIND is
        // appended as the BOTTOM item.
        List<SettingMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new SettingMenuItem(ADAS_LIMBER_CRASH, true, SettingMenuItem.Direction.TOP));
        // Lane departure uses the two-argument addIntroduce with true, while the other introduced
        // items here use the one-argument form.
        menuItems.add(new SettingMenuItem(ADAS_LANE_DEPARTURE, true, SettingMenuItem.Direction.CENTER)
                .addIntroduce(getAppString(R.string.dc_setting_lane_departure_explain), true));
        menuItems.add(new SettingMenuItem(ADAS_LIMBER_LAUNCH, true, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(ADAS_PEDESTRIAN_COLLISION, true, SettingMenuItem.Direction.CENTER));
        menuItems.add(new SettingMenuItem(ADAS_RIDER_COLLISION, true, isMai1800Cam() ? SettingMenuItem.Direction.CENTER :SettingMenuItem.Direction.BOTTOM));
        if (isMai1800Cam()) {
            menuItems.add(new SettingMenuItem(SPEED_LIMIT_LABELS_REMIND, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getAppString(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain)));
        }
        return menuItems;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer entryType, Integer cameraLocation, Long currTime) {
        List<SettingMenuItem> menuItems = new ArrayList<>();
        // Holding ADAS in parentMenu makes both children depend on the same switch that the first
        // item sets.
        SettingMenu parentMenu = ADAS;
        // The switch item is marked with setSwitchChanged(true) and given two explanations, the
        // open text first and the off text second.
        menuItems.add(new SettingMenuItem(ADAS, true, SettingMenuItem.Direction.TOP)
                .setSwitchChanged(true)
                .rename(getAppString(R.string.dc_adas_switch))
                .addSwtichIntroduce(getAppString(R.string.dc_setting_adas_switch_open_explain), getAppString(R.string.dc_setting_adas_switch_off_explain)));
        // Only the alert item asks for a divide line. Both it and the calibration item are shown
        // according to the ADAS switch, and the calibration item closes the group as BOTTOM.
        menuItems.add(new SettingMenuItem(ADAS_ALERT_REDESIGN, SettingMenuItem.Direction.CENTER)
                .showDivideLine(true)
                .dependOnSwtich4Display(parentMenu));
        menuItems.add(new SettingMenuItem(ADAS_CAMERA_LENS_CALIBRATION, SettingMenuItem.Direction.BOTTOM)
                .addIntroduce(getAppString(R.string.dc_setting_adas_camera_lens_calibration_explain))
                .dependOnSwtich4Display(parentMenu));
        return menuItems;
    }

    /**
     * Like the other buildValueItems getters, this ignores entryType, cameraLocation and currTime.
     */
    @Override
    public List<SettingMenuItem> getTimeLapseItems(Integer entryType, Integer cameraLocation, Long currTime) {
        // Lists the value options of TIME_LAPSE, the action menu behind TIME_LAPSE_ROUTE.
        return buildValueItems(TIME_LAPSE);
    }
}
