/*
 * Builds the settings lists for a CalveRel device. getBaseItems assembles the top-level page, and
 * the other overrides return the sub-lists for park monitor, entry time, electronic dog, ADAS,
 * video and speed watermark. Within each run of rows between BG_LINE separators, the first row
 * gets Direction.TOP, the last gets BOTTOM, the rest get CENTER, and a lone row gets ROUND. Being
 * a Mai2500HisiCalveRel adds, drops or swaps rows, so several direction choices depend on the
 * device kind to keep that pattern for both kinds. Each call builds and returns a new ArrayList.
 */
package app.calverel.menu;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai2500HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own; the device kind comes from the calveRel field that isMai2500Hisi
 * reads.
 */
public class DefaultSettingMenu extends SettingMenuProvider2 {

    public DefaultSettingMenu(CalveRel calveRel) {
        super(calveRel);
    }

    @Override
    public List<SettingMenuItem> getBaseItems(Integer status, Integer mode, Long timeLeft) {
        // The preference is read on every call, with 0 as the fallback, and is cast to int. Later
        // it is handed to isOfflineWheelPathEnabled, whose answer decides both the wheel path row
        // and SD_FORMAT's direction.
        int offlineUpgrade = (int) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0);

        // SYSTEMTIME takes its direction from this local, which holds CENTER throughout the
        // method.
        SettingMenuItem.Direction direction = SettingMenuItem.Direction.CENTER;
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        settingMenuItems.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, direction));
        // DATEFORMAT is dropped on Mai2500Hisi devices. It sits mid-group, so leaving it out
        // changes no neighbour's direction.
        if (!isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
        }
        // This row closes the first group on both device kinds, so it is fixed at BOTTOM.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.BOTTOM));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        // The two device kinds get a different G-sensor key in the same TOP slot that opens the
        // second group.
        if (!isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_4, SettingMenuItem.Direction.TOP));
        } else {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.GSENSOR_N, SettingMenuItem.Direction.TOP));
        }
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        // Non-Mai devices get a route row that names SPEED_WATERMARK through
        // addDependence4ActionMenu. Mai devices get the SPEED_WATERMARK row itself.
        if (!isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        } else {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, SettingMenuItem.Direction.CENTER));
        }
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        if (isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.VOICE_CONTROL_2, SettingMenuItem.Direction.CENTER));
        }
        // On Mai devices LOGO_WATER_MARK below is skipped, so this row becomes the group's last
        // and takes BOTTOM. Otherwise LOGO_WATER_MARK closes the group and this row stays CENTER.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, isMai2500Hisi() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        if (!isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.LOGO_WATER_MARK, SettingMenuItem.Direction.BOTTOM));
        }
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_THRESHOLD, SettingMenuItem.Direction.TOP));
        // The ADAS route row that follows is CENTER on Mai devices, where the electronic dog route
        // closes the group as BOTTOM. On other devices the ADAS route row is the last one and
        // takes BOTTOM.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));

        // adas
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, isMai2500Hisi() ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ADAS));
        // 电子狗
        if (isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ELECTRONIC_DOG));
        }
        settingMenuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
        // Example: if isOfflineWheelPathEnabled returns false, the last group starts at SD_FORMAT,
        // which takes TOP. If it returns true, WHEELPATH_ENTRANCE is TOP and SD_FORMAT moves to
        // CENTER.
        boolean wheelPathEnabled = isOfflineWheelPathEnabled(offlineUpgrade);
        if (wheelPathEnabled) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP));
        }

        settingMenuItems.add(new SettingMenuItem(SettingMenu.SD_FORMAT, wheelPathEnabled ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return settingMenuItems;
    }

    /**
     * This is true for Mai2500HisiCalveRel and any subclass of it. It is evaluated on every call.
     */
    private boolean isMai2500Hisi() {
        return calveRel instanceof Mai2500HisiCalveRel;
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer status, Integer mode, Long timeLeft) {
        // This is the same shared park monitor list that FullSettingMenu returns.
        return CommonSettingMenus.getCommonParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer status, Integer mode, Long timeLeft) {
        // Returns the value list for the key that getBaseItems' PARK_MONITOR_ENTERTIME_ROUTE row
        // names as its action dependence.
        return SettingMenuProvider2.buildValueItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    @Override
    public List<SettingMenuItem> getResetItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // The ELECTRONIC_DOG switch comes first because the province cache row below names it in
        // dependOnSwtich4Display.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG, true, SettingMenuItem.Direction.TOP));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ELECTRONIC_DOG));
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> resultItems = new ArrayList<>();
        // Both rows below name ADAS in dependOnSwtich4Display. This switch row is also flagged
        // with setSwitchChanged(true).
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));
        // This middle row takes its title from the dc_adas_alert_title resource instead of its
        // default, and it shows a divide line.
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, SettingMenuItem.Direction.CENTER).showDivideLine(true).rename(getAppString(R.string.dc_adas_alert_title)).dependOnSwtich4Display(SettingMenu.ADAS));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(SettingMenu.ADAS));
        return resultItems;
    }

    @Override
    public List<SettingMenuItem> getAdasItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> resultItems = new ArrayList<>();
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, SettingMenuItem.Direction.TOP));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, SettingMenuItem.Direction.CENTER));
        resultItems.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, SettingMenuItem.Direction.BOTTOM));
        return resultItems;
    }

    @Override
    public List<SettingMenuItem> getVideoItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // The video code row is renamed from the dc_video_code_dr0016_title resource.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, SettingMenuItem.Direction.TOP).rename(getAppString(R.string.dc_video_code_dr0016_title)));
        settingMenuItems.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, SettingMenuItem.Direction.CENTER));
        // P1N_N is omitted on Mai devices, which leaves WDR as the last row with BOTTOM. Otherwise
        // P1N_N closes the list and WDR stays CENTER.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.WDR, isMai2500Hisi() ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER));
        if (!isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.P1N_N, SettingMenuItem.Direction.BOTTOM));
        }
        return settingMenuItems;
    }

    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer status, Integer mode, Long timeLeft) {
        List<SettingMenuItem> settingMenuItems = new ArrayList<>();
        // On Mai devices this is the only row, so it is ROUND. Otherwise SPEEDUNIT follows as
        // BOTTOM and this row is TOP.
        settingMenuItems.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, true, isMai2500Hisi() ? SettingMenuItem.Direction.ROUND : SettingMenuItem.Direction.TOP));
        if (!isMai2500Hisi()) {
            settingMenuItems.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.BOTTOM));
        }
        return settingMenuItems;
    }
}
