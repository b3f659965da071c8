/*
 * Builds the ordered setting rows for each section of a camera's settings screen by overriding the
 * section hooks of SettingMenuProvider2. Each hand-built method starts a new ArrayList and appends
 * SettingMenuItem rows in display order. Each row gets a Direction: a group opens with TOP,
 * continues with CENTER and closes with BOTTOM, and a lone row is ROUND. The product id, checked
 * through isSpecialModel, decides which optional rows appear. When a row is dropped, the Direction
 * of its neighbour changes too, so each group still closes on a BOTTOM or ROUND row.
 */
package app.calverel.menu;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields of its own; the calveRel passed in goes to the superclass.
 */
public class BasicSettingMenuProvider extends SettingMenuProvider2 {

    public BasicSettingMenuProvider(CalveRel calveRel) {
        super(calveRel);
    }

    /**
     * 速度水印, 特殊机型不提供速度单位设置
     */
    @Override
    public List<SettingMenuItem> getSpeedWatermarkItems(Integer category, Integer subCategory, Long pid) {
        // For pid 39001001 the watermark row is the only row, so it takes ROUND. For any other pid
        // it opens a TOP/BOTTOM pair with the speed unit row.
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, true, !isSpecialModel(pid) ? SettingMenuItem.Direction.TOP : SettingMenuItem.Direction.ROUND));
        if (!isSpecialModel(pid)) {
            items.add(new SettingMenuItem(SettingMenu.SPEEDUNIT, SettingMenuItem.Direction.BOTTOM));
        }
        return items;
    }

    /**
     * 视频压缩编码, 视频分辨率, 特殊机型不提供P1N设置
     */
    @Override
    public List<SettingMenuItem> getReservedItems(Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.VIDEO_CODE, SettingMenuItem.Direction.TOP).rename(getAppString(R.string.dc_video_code_dr0016_title)));
        // On special models resolution closes the group as BOTTOM because the P1N row below is
        // left out. Otherwise it sits in the middle and P1N closes the group.
        items.add(new SettingMenuItem(SettingMenu.VIDEO_RESOLUTION, !isSpecialModel(pid) ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM));
        if (!isSpecialModel(pid)) {
            items.add(new SettingMenuItem(SettingMenu.P1N_N, SettingMenuItem.Direction.BOTTOM));
        }
        return items;
    }

    /**
     * A fixed three-row group that does not look at pid: launch, lane departure, crash.
     */
    @Override
    public List<SettingMenuItem> getAdasItems(Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_LAUNCH, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LANE_DEPARTURE, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.ADAS_LIMBER_CRASH, SettingMenuItem.Direction.BOTTOM));
        return items;
    }

    @Override
    public List<SettingMenuItem> getAdasSwitchItems(Integer category, Integer subCategory, Long pid) {
        List<SettingMenuItem> items = new ArrayList<>();
        SettingMenu adasSwitchItem = SettingMenu.ADAS;
        // The switch row comes first and is marked with setSwitchChanged. The two rows after it
        // bind to the same SettingMenu value through dependOnSwtich4Display, so all three must use
        // adasSwitchItem.
        items.add(new SettingMenuItem(adasSwitchItem, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));
        items.add(new SettingMenuItem(SettingMenu.ADAS_ALERT, SettingMenuItem.Direction.CENTER).showDivideLine(true).rename(getAppString(R.string.dc_adas_alert_title)).dependOnSwtich4Display(adasSwitchItem));
        items.add(new SettingMenuItem(SettingMenu.ADAS_DISPLAY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(adasSwitchItem));
        return items;
    }

    @Override
    public List<SettingMenuItem> getBaseItems(Integer category, Integer subCategory, Long pid) {
        // Reads the stored wheel-path upgrade value, passing 0 as the default. The Integer cast
        // assumes the stored value is an int. The value is used only at the end, to decide on the
        // wheel-path entry.
        int upgrade = (Integer) PreferenceUtils.getDefaultValue(BaseApplication.getAppContext(), "com.mibetro.calverel.wheelPath.upgrade", 0);
        List<SettingMenuItem> items = new ArrayList<>();
        items.add(new SettingMenuItem(SettingMenu.WIFI_SETTING, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.AUDIO, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.SCREEN_POWER_DOWN_TIME, SettingMenuItem.Direction.CENTER));
        // On special models the date format and voice language rows are left out, so system time
        // becomes the last row of the first group and takes BOTTOM.
        items.add(new SettingMenuItem(SettingMenu.SYSTEMTIME, !isSpecialModel(pid) ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM));
        if (!isSpecialModel(pid)) {
            items.add(new SettingMenuItem(SettingMenu.DATEFORMAT, SettingMenuItem.Direction.CENTER));
            items.add(new SettingMenuItem(SettingMenu.VOICE_LANGUAGE, SettingMenuItem.Direction.BOTTOM));
        }
        // BG_LINE rows carry no Direction and split the list into groups; the next row restarts at
        // TOP.
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        items.add(new SettingMenuItem(SettingMenu.GSENSOR_4, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.VOLUME_4, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.VIDEO_SETTING, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.RECORD_TIME, SettingMenuItem.Direction.CENTER));
        // Non-special models get a route row that names SPEED_WATERMARK as its target through
        // addDependence4ActionMenu. Special models show SPEED_WATERMARK itself in its place, which
        // matches the single-row list getSpeedWatermarkItems returns for them.
        if (!isSpecialModel(pid)) {
            items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK_ROUTE, SettingMenuItem.Direction.CENTER).addDependence4ActionMenu(SettingMenu.SPEED_WATERMARK));
        } else {
            items.add(new SettingMenuItem(SettingMenu.SPEED_WATERMARK, SettingMenuItem.Direction.CENTER));
        }
        items.add(new SettingMenuItem(SettingMenu.SET_WIFI_PASSPORT, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.PARK_MONITOR_ENTERTIME_4));
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        items.add(new SettingMenuItem(SettingMenu.PARK_MONITORING_ACC, SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.TIME_LAPSE, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.ADAS_ROUTE, SettingMenuItem.Direction.BOTTOM).addDependence4ActionMenu(SettingMenu.ADAS));
        items.add(new SettingMenuItem(SettingMenu.BG_LINE));
        // When the wheel-path entry is shown, it opens the last group and SD format moves to
        // CENTER. When it is hidden, SD format opens the group as TOP.
        boolean matchUpgradeVersion = isOfflineWheelPathEnabled(upgrade);
        if (matchUpgradeVersion) {
            items.add(new SettingMenuItem(SettingMenu.WHEELPATH_ENTRANCE, SettingMenuItem.Direction.TOP));
        }
        items.add(new SettingMenuItem(SettingMenu.SD_FORMAT, matchUpgradeVersion ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.TOP));
        items.add(new SettingMenuItem(SettingMenu.RESET, SettingMenuItem.Direction.CENTER));
        items.add(new SettingMenuItem(SettingMenu.ABOUT, SettingMenuItem.Direction.BOTTOM));
        return items;
    }

    @Override
    public List<SettingMenuItem> getParkMonitorItems(Integer category, Integer subCategory, Long pid) {
        return CommonSettingMenus.createParkMonitorItems();
    }

    @Override
    public List<SettingMenuItem> getParkEntertimeItems(Integer category, Integer subCategory, Long pid) {
        // Value rows for the enter-time setting that the PARK_MONITOR_ENTERTIME_ROUTE row in
        // getBaseItems names as its target.
        return SettingMenuProvider2.buildValueItems(SettingMenu.PARK_MONITOR_ENTERTIME_4);
    }

    // Products 39001001 and 39001002 hide some of the settings
    private boolean isSpecialModel(Long pid) {
        // pid must not be null, because equals is called on it. The long literals are boxed to
        // Long, so equals compares values rather than references.
        return pid.equals(39001001L) || pid.equals(39001002L);
    }
}
