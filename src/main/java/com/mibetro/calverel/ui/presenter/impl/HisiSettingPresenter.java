/*
 * Drives a device settings list: it decides which setting rows appear, loads the device's current
 * values, and turns each row change into a device command or a sub-screen. Rows are chosen by
 * plugin name, device channel and module, then filtered through CalveRelUtils before the adapter
 * gets them. Loading runs as a chain: device attributes first, then the Wi-Fi key, then the menu
 * values, which are cached and pushed to the adapter together. When the user edits a row,
 * onSettingChanged either sends a command and writes the accepted value into hisiMenu, or opens a
 * screen with hisiMenu serialized as JSON. Edits made on screens started for a result come back
 * through onActivityResult. The fields hisiMenu, deviceAttr, wifiKey, menuList and loadingDialog
 * are shared by all of these callbacks.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.AudioSetter;
import com.mibetro.calverel.interactor.hisicardvapi.BackSensorQuery;
import com.mibetro.calverel.interactor.hisicardvapi.DeviceAttrQuery;
import com.mibetro.calverel.interactor.hisicardvapi.DeviceBoolSetter;
import com.mibetro.calverel.interactor.hisicardvapi.FormatCardRequest;
import com.mibetro.calverel.interactor.hisicardvapi.FormatSdTask;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogOptionInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.HisiMenuQuery;
import com.mibetro.calverel.interactor.hisicardvapi.LogFileQuery;
import com.mibetro.calverel.interactor.hisicardvapi.ParkModeSetter;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.RearviewSetTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetFatigueDrivingTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorFive;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorNine;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorOne;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorSeven;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorSix;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorTwelve;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagPairInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetRecordTimeTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetSpeedWatermarkTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetVideoCodeInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetVoiceControlInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetWdrTask;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagElevenCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagFourCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagSevenCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagThirteenCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagThreeCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagTwelveCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagTwoCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SpeedUnitSetter;
import com.mibetro.calverel.interactor.hisicardvapi.StopRequest;
import com.mibetro.calverel.interactor.hisicardvapi.VoiceSetter;
import com.mibetro.calverel.interactor.hisicardvapi.WifiInfoQuery;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.model.LogFileBean;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;
import com.mibetro.calverel.ui.activity.AdvancedSettingActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.ElectronicDogSettingActivity;
import com.mibetro.calverel.ui.activity.ParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.TimeZoneActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.AdasSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ParkMonitorSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.SpeedPositionWatermarkActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.VideoSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCarBatteryProAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetImageStyleAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingAdasActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingEventDetectionActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingGsensorActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingHDRActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingMonitorLightActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingP1nActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingParkMonitorThresholdActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingRecordActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSyncWheelPathActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSystemTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingTimeLapseActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVideoCodeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVoiceControlActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingWifiActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter4;
import com.mibetro.calverel.ui.presenter.BackPresenter;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import callback.ResultCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the adapter's change listener and as the activity's back handler; every network
 * callback runs against the same activity and adapter passed to a constructor.
 */
public class HisiSettingPresenter implements BackPresenter, SettingMenuAdapter4.OnSettingChangeListener {

    /**
     * Current menu values as reported by the device; null until fetched, passed in by
     * AdvancedSettingActivity, or parsed from a result Intent. Most success callbacks write
     * straight into it.
     */
    private HisiMenu hisiMenu;
    /**
     * Wi-Fi key shown by the adapter; onDataChanged treats an empty or null value as "not yet
     * loaded" and fetches it again.
     */
    private String wifiKey;
    /**
     * Device attributes; only filled by a successful DeviceAttrQuery or by a "deviceAttr" result
     * extra. SYSTEMTIME writes its time stamp here.
     */
    private HisiDeviceAttr deviceAttr;

    /**
     * Unfiltered row list in display order; onSettingChanged looks up row positions in this list
     * with indexOf, and buildSettingMenus clears and refills it each time it runs.
     */
    private List<SettingMenu> menuList = new ArrayList<>();
    private SettingMenuAdapter4 adapter;
    private BaseDeviceActivity activity;
    /**
     * At most one loading dialog is kept: showLoading dismisses any previous one before creating a
     * new one, and dismissLoading nulls the field so repeated calls do nothing.
     */
    LoadingDialog2 loadingDialog;
    /**
     * Request code for every sub-screen started with startActivityForResult here; onActivityResult
     * ignores results carrying any other code.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Constructor for the advanced-settings screen. The menu and Wi-Fi key come from the activity,
     * and attributes stay null until fetched. Rows are listed only for MAIHisiCalveRel2, the one
     * plugin whose main list contains ADVANCED_SETTING; for any other plugin the list is empty.
     */
    public HisiSettingPresenter(AdvancedSettingActivity activity, SettingMenuAdapter4 adapter) {
        this.activity = activity;
        this.hisiMenu = activity.getHisiMenu();
        this.wifiKey = activity.getWifi();
        this.adapter = adapter;
        // Registering first means any change the adapter reports from the initial menus already
        // reaches onSettingChanged.
        this.adapter.setListener(this);
        // Exact string match, so a plugin name that differs in case or suffix gets no rows at all.
        if ("MAIHisiDashCam2".equals(this.activity.getPluginName())) {
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.BOOT_MUSIC);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuList.add(SettingMenu.TIME_LAPSE);
            menuList.add(SettingMenu.WDR);
            menuList.add(SettingMenu.P1N);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            menuList.add(SettingMenu.FATIGUE_DRIVING);
        }
        // The adapter receives the filtered copy, while menuList keeps the unfiltered rows used
        // for index lookups.
        this.adapter.setMenus(CalveRelUtils.filterSettingMenus(activity, menuList));
    }

    /**
     * Main settings screen: hisiMenu, wifiKey and deviceAttr all start null here, so the rows are
     * shown first and the values arrive later through onDataChanged or loadDeviceStep.
     */
    public HisiSettingPresenter(DeviceSettingActivity activity, SettingMenuAdapter4 adapter) {
        this.activity = activity;
        this.adapter = adapter;
        this.adapter.setListener(this);
        // Rows are built before any device data exists; filtering and display depend only on
        // plugin name, channel, module and preferences at this point.
        this.adapter.setMenus(buildSettingMenus());
    }

    /**
     * Safe to call when nothing is showing; fetchDeviceLog and the SD format path call it from
     * several callbacks that can fire one after another.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Clears and rebuilds menuList from scratch, so repeated calls never duplicate rows. Each
     * branch matches one plugin name (or a plain/Intl pair) exactly; the order of add calls is the
     * display order. A plugin that matches no branch ends up with only the leading BG_LINE. The
     * return value is the filtered list; fetchMenu calls this only to refresh menuList and ignores
     * the return.
     */
    private List<SettingMenu> buildSettingMenus() {
        menuList.clear();
        menuList.add(SettingMenu.BG_LINE);
        // Reads a stored integer with default 0; only a value above 0 lets addWheelPathEntrance
        // add its row, so with no stored preference the entrance never appears.
        int wheelPathUpgrade = ((Integer) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.wheelPath.upgrade", 0)).intValue();
        if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            menuList.add(SettingMenu.LOGO_WATER_MARK);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            // VOICE_CONTROL and ELECTRONIC_DOG are added in this branch only when the device
            // channel is one of the two IDs listed in isModel35001Series.
            if (isModel35001Series()) {
                menuList.add(SettingMenu.VOICE_CONTROL);
            }
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.ADAS);
            if (isModel35001Series()) {
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            // Channel comparisons use Long.equals against long literals, which autobox to Long, so
            // equal values compare true.
            if (activity.getDeviceChannel().equals(37001001L) || activity.getDeviceChannel().equals(37001002L)) {
                menuList.add(SettingMenu.VOICE_CONTROL);
            }
            menuList.add(SettingMenu.VOICE_LANGUAGE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.TIME_LAPSE);
            menuList.add(SettingMenu.ADAS);
            menuList.add(SettingMenu.ELECTRONIC_DOG);
            menuList.add(SettingMenu.BG_LINE);
            // The wheel-path row, when allowed, sits directly above SD_FORMAT in this layout.
            addWheelPathEntrance(wheelPathUpgrade);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if (isMai2500IntlModel() || isMai2500Model()) {
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            if (isMai2500IntlModel()) {
                menuList.add(SettingMenu.DATEFORMAT);
            }
            menuList.add(SettingMenu.VOICE_LANGUAGE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.RECORD_TIME);
            if (isMai2500IntlModel()) {
                menuList.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            } else {
                menuList.add(SettingMenu.SPEED_WATERMARK);
            }
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            if (isMai2500Model()) {
                menuList.add(SettingMenu.VOICE_CONTROL);
            }
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            if (isMai2500IntlModel()) {
                menuList.add(SettingMenu.LOGO_WATER_MARK);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.TIME_LAPSE);
            menuList.add(SettingMenu.ADAS);
            if (isMai2500Model()) {
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GET_LOG);
            addWheelPathEntrance(wheelPathUpgrade);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("MAIStreamMediaCalveRel".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.GROUP_VIDEO);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.TIME_LAPSE);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GROUP_SYSTEM);
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_SAVER);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            // VOICE_CONTROL appears here only for the two channel IDs tested on this line.
            if (activity.getDeviceChannel().equals(30001001L) || activity.getDeviceChannel().equals(30001002L)) {
                menuList.add(SettingMenu.VOICE_CONTROL);
            }
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            menuList.add(SettingMenu.VOICE_LANGUAGE);
            menuList.add(SettingMenu.P1N);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("MAIHisiDashCam2".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            menuList.add(SettingMenu.ADVANCED_SETTING);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.VOICE_LANGUAGE);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("Mai2400HisiDashCam".equals(activity.getPluginName()) || "Mai2401HisiDashCam".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            // Channels in the "second" group get DATEFORMAT and VOICE_LANGUAGE; a channel in
            // neither group gets neither these nor the "first" group rows below.
            if (isModel40Or49Second()) {
                menuList.add(SettingMenu.DATEFORMAT);
                menuList.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            if (isModel40Or49First()) {
                menuList.add(SettingMenu.SPEED_WATERMARK);
                menuList.add(SettingMenu.VOICE_CONTROL);
            }
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            if (isModel40Or49First()) {
                menuList.add(SettingMenu.TIME_LAPSE);
                menuList.add(SettingMenu.ADAS);
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.GET_LOG);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("Mai1300HisDashCam".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuList.add(SettingMenu.TIME_LAPSE);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.VIDEO_CODE);
            menuList.add(SettingMenu.VIDEO_RESOLUTION);
            if (isModel38Series()) {
                menuList.add(SettingMenu.P1N);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.BOOT_MUSIC);
            menuList.add(SettingMenu.AUDIO);
            // VOICE_CONTROL is the one row here added only when isModel38Series is false.
            if (!isModel38Series()) {
                menuList.add(SettingMenu.VOICE_CONTROL);
            }
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.SYSTEMTIME);
            if (isModel38Series()) {
                menuList.add(SettingMenu.DATEFORMAT);
                menuList.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.GROUP_VIDEO);
            menuList.add(SettingMenu.VIDEO_CODE_ROUTE);
            menuList.add(SettingMenu.VIDEO_RESOLUTION);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menuList.add(SettingMenu.GSENSOR_ROUTE);
            menuList.add(SettingMenu.TIME_LAPSE_ROUTE);
            menuList.add(SettingMenu.HDR_ROUTE);
            // Example: the Intl name adds LOGO_WATER_MARK here and P1N_ROUTE below, while the
            // plain name adds IMAGE_FORMATION_STYLE_ROUTE and ELECTRONIC_DOG instead.
            if (!isMai1500Model()) {
                menuList.add(SettingMenu.LOGO_WATER_MARK);
            }
            menuList.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            if (isMai1500Model()) {
                menuList.add(SettingMenu.IMAGE_FORMATION_STYLE_ROUTE);
            }
            if (!isMai1500Model()) {
                menuList.add(SettingMenu.P1N_ROUTE);
            }
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SYSTEM);
            menuList.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menuList.add(SettingMenu.AUDIO);
            if (isMai1500Model()) {
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.ADAS);
            menuList.add(SettingMenu.VOLUME);
            if (!isMai1500Model()) {
                menuList.add(SettingMenu.TURN_ON_OFF_ALERT);
            }
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.SYSTEMTIME_ROUTE);
            menuList.add(SettingMenu.WIFI_SETTING_ROUTE);
            if (!isMai1500Model()) {
                menuList.add(SettingMenu.DATEFORMAT);
                menuList.add(SettingMenu.SPEEDUNIT);
                menuList.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_OTHER);
            addWheelPathEntrance(wheelPathUpgrade);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
            menuList.add(SettingMenu.GET_LOG);
            // Three BG_LINE rows close this layout, as in the 4800 and 2200 layouts.
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.BG_LINE);
        } else if ("Mai4800HisiDashCam".equals(activity.getPluginName()) || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.GROUP_VIDEO);
            menuList.add(SettingMenu.VIDEO_CODE_ROUTE);
            menuList.add(SettingMenu.VIDEO_RESOLUTION);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.HDR_ROUTE);
            menuList.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            // An intl build adds LOGO_WATER_MARK, P1N_ROUTE, VOICE_LANGUAGE, DATEFORMAT and
            // SPEEDUNIT; a non-intl build adds ELECTRONIC_DOG instead.
            if (CalveRelUtils.isIntlBuild()) {
                menuList.add(SettingMenu.LOGO_WATER_MARK);
                menuList.add(SettingMenu.P1N_ROUTE);
            }
            menuList.add(SettingMenu.GROUP_DIVIDER);
            // PTZ and PTZ_WATCH rows both go through confirmAdasThenPtz when tapped.
            menuList.add(SettingMenu.GROUP_CPT);
            menuList.add(SettingMenu.PTZ);
            menuList.add(SettingMenu.PTZ_WATCH);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_PARK_GUARD);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menuList.add(SettingMenu.EVENT_DETECTION_ROUTE);
            menuList.add(SettingMenu.MONITOR_LIGHT_ROUTE);
            menuList.add(SettingMenu.TIME_LAPSE_ROUTE);
            menuList.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SMART_DRIVE);
            menuList.add(SettingMenu.GSENSOR_ROUTE);
            if (!CalveRelUtils.isIntlBuild()) {
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.ADAS);
            menuList.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SOUND);
            if (CalveRelUtils.isIntlBuild()) {
                menuList.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuList.add(SettingMenu.TURN_ON_OFF_ALERT);
            menuList.add(SettingMenu.VOLUME_ROUTE);
            menuList.add(SettingMenu.AUDIO_ROUTE);
            menuList.add(SettingMenu.BUTTON_VOICE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SYSTEM);
            menuList.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.WIFI_SETTING_ROUTE);
            menuList.add(SettingMenu.SYSTEMTIME_ROUTE);
            if (CalveRelUtils.isIntlBuild()) {
                menuList.add(SettingMenu.DATEFORMAT);
                menuList.add(SettingMenu.SPEEDUNIT);
            }
            menuList.add(SettingMenu.ABOUT);
            menuList.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_DATA);
            addWheelPathEntrance(wheelPathUpgrade);
            menuList.add(SettingMenu.GET_LOG);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_RESET_DEVICE);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.BG_LINE);
        } else if ("Mai2200HisiDashCam".equals(activity.getPluginName()) || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.GROUP_VIDEO);
            menuList.add(SettingMenu.VIDEO_CODE_ROUTE);
            menuList.add(SettingMenu.VIDEO_RESOLUTION);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.HDR_ROUTE);
            menuList.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            if (!isMai2200Model()) {
                menuList.add(SettingMenu.LOGO_WATER_MARK);
                menuList.add(SettingMenu.P1N_ROUTE);
            }
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_CPT);
            menuList.add(SettingMenu.PTZ);
            menuList.add(SettingMenu.PTZ_WATCH);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_PARK_GUARD);
            menuList.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menuList.add(SettingMenu.EVENT_DETECTION_ROUTE);
            menuList.add(SettingMenu.MONITOR_LIGHT_ROUTE);
            menuList.add(SettingMenu.TIME_LAPSE_ROUTE);
            menuList.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SMART_DRIVE);
            menuList.add(SettingMenu.GSENSOR_ROUTE);
            if (isMai2200Model()) {
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.ADAS);
            menuList.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SOUND);
            if (!isMai2200Model()) {
                menuList.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuList.add(SettingMenu.TURN_ON_OFF_ALERT);
            menuList.add(SettingMenu.VOLUME_ROUTE);
            menuList.add(SettingMenu.AUDIO_ROUTE);
            menuList.add(SettingMenu.BUTTON_VOICE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_SYSTEM);
            menuList.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            menuList.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuList.add(SettingMenu.WIFI_SETTING_ROUTE);
            menuList.add(SettingMenu.SYSTEMTIME_ROUTE);
            if (!isMai2200Model()) {
                menuList.add(SettingMenu.DATEFORMAT);
                menuList.add(SettingMenu.SPEEDUNIT);
            }
            menuList.add(SettingMenu.ABOUT);
            menuList.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_DATA);
            addWheelPathEntrance(wheelPathUpgrade);
            menuList.add(SettingMenu.GET_LOG);
            menuList.add(SettingMenu.GROUP_DIVIDER);
            menuList.add(SettingMenu.GROUP_RESET_DEVICE);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.BG_LINE);
            menuList.add(SettingMenu.BG_LINE);
        } else if ("MAIHisiCalveRel".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.BOOT_MUSIC);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            menuList.add(SettingMenu.VOICE_CONTROL);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.LOGO_WATER_MARK);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            menuList.add(SettingMenu.P1N);
            menuList.add(SettingMenu.PARK_MONITORING);
            if (isModel16001Series()) {
                menuList.add(SettingMenu.TIME_LAPSE);
            }
            menuList.add(SettingMenu.ADAS);
            menuList.add(SettingMenu.VOICE_LANGUAGE);
            if (isModel16001Series()) {
                menuList.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        } else if ("MAIHisiMirrorCalveRel".equals(activity.getPluginName())) {
            menuList.add(SettingMenu.WIFI_SETTING);
            menuList.add(SettingMenu.BOOT_MUSIC);
            menuList.add(SettingMenu.AUDIO);
            menuList.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuList.add(SettingMenu.SYSTEMTIME);
            menuList.add(SettingMenu.VOICE_CONTROL);
            menuList.add(SettingMenu.GSENSOR);
            menuList.add(SettingMenu.VOLUME);
            menuList.add(SettingMenu.VIDEO_SETTING);
            menuList.add(SettingMenu.RECORD_TIME);
            menuList.add(SettingMenu.LOGO_WATER_MARK);
            menuList.add(SettingMenu.SET_WIFI_PASSPORT);
            menuList.add(SettingMenu.P1N);
            menuList.add(SettingMenu.PARK_MONITORING);
            menuList.add(SettingMenu.TIME_LAPSE);
            menuList.add(SettingMenu.ADAS);
            menuList.add(SettingMenu.ELECTRONIC_DOG);
            menuList.add(SettingMenu.BACKSENSORREC);
            menuList.add(SettingMenu.REARVIEW);
            menuList.add(SettingMenu.SD_FORMAT);
            menuList.add(SettingMenu.RESET);
            menuList.add(SettingMenu.ABOUT);
        }
        return CalveRelUtils.filterSettingMenus(activity, menuList);
    }

    /**
     * This is an exact match, so "Mai1500HisiCalveRelIntl" does not count.
     */
    private boolean isMai1500Model() {
        // Compares the exact plugin name, so the Intl 1500 name returns false.
        return "Mai1500HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * Exact match on the plain 2200 name; the Intl 2200 name returns false, which is what splits
     * the 2200 layout.
     */
    private boolean isMai2200Model() {
        return "Mai2200HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * Matches only the Intl 2500 name; used both for row choice and for which watermark and
     * park-entry screen opens.
     */
    private boolean isMai2500IntlModel() {
        return "Mai2500HisiDashCamIntl".equals(activity.getPluginName());
    }

    /**
     * Matches only the plain 2500 name; the 2500 branch is entered when either this or
     * isMai2500IntlModel holds.
     */
    private boolean isMai2500Model() {
        return "Mai2500HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * True for exactly two channel IDs; getDeviceChannel must return a non-null Long, since equals
     * is called on it.
     */
    private boolean isModel16001Series() {
        Long channel = activity.getDeviceChannel();
        return channel.equals(16001001L) || channel.equals(16001002L);
    }

    /**
     * True for exactly two channel IDs, used only in the 4K layout.
     */
    private boolean isModel35001Series() {
        Long channel = activity.getDeviceChannel();
        return channel.equals(35001001L) || channel.equals(35001002L);
    }

    /**
     * True when the module is one of two values or the channel is one specific ID; either test
     * alone is enough. The module is compared as Integer against int literals, which autobox.
     */
    private boolean isModel38Series() {
        Long channel = activity.getDeviceChannel();
        Integer module = activity.getDeviceModule();
        return module.equals(38002) || module.equals(38004) || channel.equals(38001003L);
    }

    /**
     * Four channel IDs form this group; it does not overlap the group in isModel40Or49First.
     */
    private boolean isModel40Or49Second() {
        Long channel = activity.getDeviceChannel();
        return channel.equals(40001003L) || channel.equals(40001004L)
                || channel.equals(49001003L) || channel.equals(49001004L);
    }

    /**
     * Four channel IDs form this group; a channel in it gets SPEED_WATERMARK, VOICE_CONTROL,
     * TIME_LAPSE, ADAS and ELECTRONIC_DOG in the 2400/2401 layout.
     */
    private boolean isModel40Or49First() {
        Long channel = activity.getDeviceChannel();
        return channel.equals(40001001L) || channel.equals(40001002L)
                || channel.equals(49001001L) || channel.equals(49001002L);
    }

    /**
     * All three conditions must hold: the application allows the "wheel-path" scheme, the device
     * supports offline wheel paths, and the stored upgrade value is positive. If any fails, no row
     * is added.
     */
    private void addWheelPathEntrance(int wheelPathUpgrade) {
        if (BaseApplication.fromContext(activity).isAllowedScheme("wheel-path") && activity.getCalveRel().supportOfflineWheelPath() && wheelPathUpgrade > 0) {
            menuList.add(SettingMenu.WHEELPATH_ENTRANCE);
        }
    }

    /**
     * Attempts numbered 0 to 3 are allowed, so at most four attribute queries run. Trace: step 0
     * fails, retryLoadStep waits 1000 ms and calls step 1, and so on; a failing step 3 schedules
     * step 4, which returns at once. A successful query stops the retries and continues into the
     * Wi-Fi and menu fetches.
     */
    public void loadDeviceStep(int step) {
        if (step > 3) {
            return;
        }
        fetchDeviceAttr(ok -> retryLoadStep(step, ok));
    }

    /**
     * Going back to this screen restarts the whole load from attempt 0, so values changed on other
     * screens are read again from the device.
     */
    @Override
    public void onBack() {
        loadDeviceStep(0);
    }

    /**
     * The action learns only whether the query succeeded. A non-null response is stored, reported
     * as true, then fetchWifiInfo runs, which in turn runs fetchMenu. A null response calls
     * neither the action nor the chain, so no retry is scheduled for it.
     */
    public void fetchDeviceAttr(Consumer<Boolean> action) {
        new DeviceAttrQuery(activity, new ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onResponse(HisiDeviceAttr o) {
                if (o != null) {
                    deviceAttr = o;
                    action.accept(true);
                    // The Wi-Fi and menu fetches start only after deviceAttr is set, so the
                    // adapter later gets both together.
                    fetchWifiInfo();
                }
            }

            @Override
            public void onFailure(int id, String npe) {
                action.accept(false);
            }
        }).send();
    }

    /**
     * Final step of the loading chain. Both outcomes dismiss the activity's progress dialog. On
     * success the menu is stored, cached per device channel, menuList is rebuilt so row indexes
     * line up, and the adapter receives menu, attributes and Wi-Fi key in one call. A null body is
     * treated like a failure.
     */
    public void fetchMenu() {
        new HisiMenuQuery(activity, new ResultCallback<HisiMenu>() {

            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu hisiMenu) {
                activity.dismissProgressDialog();
                if (hisiMenu != null) {
                    HisiSettingPresenter.this.hisiMenu = hisiMenu;
                    // Caching happens before the adapter update, keyed by the current channel.
                    CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), hisiMenu);
                    buildSettingMenus();
                    adapter.setMenuAndAttr(HisiSettingPresenter.this.hisiMenu, deviceAttr, wifiKey);
                } else {
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }
        }).send();
    }

    /**
     * A response with a non-null key stores it and moves on to fetchMenu. A transport failure also
     * moves on to fetchMenu, keeping whatever wifiKey was already held. A null response or a null
     * key ends the chain there, so the menu is not fetched.
     */
    public void fetchWifiInfo() {
        new WifiInfoQuery(activity, new ResultCallback<HisiWifiInfo>() {
            @Override
            public void onResponse(HisiWifiInfo object) {
                if (object != null && object.getWifikey() != null) {
                    wifiKey = object.getWifikey();
                    fetchMenu();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                fetchMenu();
            }
        }).fetchWifiInfo();
    }

    /**
     * Fills in only the first missing piece, checked in the order attributes, Wi-Fi key, menu,
     * each after a 400 ms delay on the activity's handler with the progress dialog shown. Example:
     * deviceAttr set, wifiKey empty → only fetchWifiInfo runs, which then fetches the menu. If all
     * three are present, nothing happens.
     */
    @Override
    public void onDataChanged() {
        if (deviceAttr == null) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the variant that keeps going to the Wi-Fi fetch even when the attribute
                    // query fails.
                    fetchDeviceAttrAndWifi();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiKey)) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWifiInfo();
                }
            }, 400);
        } else if (hisiMenu == null) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchMenu();
                }
            }, 400);
        }
    }

    /**
     * Returns without calling the action when no menu is loaded or adas_on is empty. When adas_on
     * is "1" a dialog is shown: its right button calls the action with true, and the cancel button
     * calls nothing. Any other non-empty value calls the action with false at once. The tag fills
     * the placeholder in the note text.
     */
    public void confirmAdasThenPtz(Consumer<Boolean> action, String tag) {
        if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getAdas_on())) {
            return;
        }
        if ("1".equals(hisiMenu.getAdas_on())) {
            final ActionDialog actionDialog = new ActionDialog(activity);
            actionDialog.setTitle(activity.getString(R.string.dc_please_note));
            actionDialog.setMessage(String.format(activity.getString(R.string.dc_ptz_note_adas_open), tag));
            actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
            actionDialog.setRightButton(activity.getString(R.string.setting), view -> confirmAdasYes(action, view));
            actionDialog.show();
        } else {
            action.accept(false);
        }
    }

    /**
     * Only RESULT_OK results with data and this presenter's request code are handled. If the
     * screen sets IS_REQUEST, the menu is fetched again from the device. Otherwise the "menu" and
     * "deviceAttr" extras, when non-empty, replace the current objects by JSON parsing and the
     * adapter is refreshed; wifiKey is kept as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            boolean isRequest = data.getBooleanExtra("IS_REQUEST", false);
            if (isRequest) {
                fetchMenu();
            } else {
                String hisiTemp = data.getStringExtra("menu");
                String deviceAttrTemp = data.getStringExtra("deviceAttr");
                // An empty extra leaves the existing object untouched, so a screen may return only
                // one of the two.
                if (!TextUtils.isEmpty(hisiTemp)) {
                    hisiMenu = JSON.parseObject(hisiTemp, HisiMenu.class);
                }
                if (!TextUtils.isEmpty(deviceAttrTemp)) {
                    deviceAttr = JSON.parseObject(deviceAttrTemp, HisiDeviceAttr.class);
                }
                adapter.setMenuAndAttr(HisiSettingPresenter.this.hisiMenu, deviceAttr, wifiKey);
            }

        }
    }

    /**
     * Unlike fetchDeviceAttr, a failed attribute query still moves on to fetchWifiInfo, so the
     * Wi-Fi key and menu can load without attributes. A null response stops the chain.
     */
    public void fetchDeviceAttrAndWifi() {
        new DeviceAttrQuery(activity, new ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onResponse(HisiDeviceAttr o) {
                if (o != null) {
                    deviceAttr = o;
                    fetchWifiInfo();
                }
            }

            @Override
            public void onFailure(int id, String npe) {
                fetchWifiInfo();
            }
        }).send();

    }

    /**
     * The dialog cannot be cancelled by the user; only dismissLoading or a later showLoading
     * removes it.
     */
    public void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        this.loadingDialog = new LoadingDialog2(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * Called by the adapter with the row's new value as a string. Rows that send a command follow
     * one pattern: the callback dismisses the progress dialog; a true response writes value into
     * the matching hisiMenu field and redraws the row at index; false or a failure shows
     * modify_fail. Route rows only dismiss the progress dialog and open a screen.
     */
    @Override
    public void onSettingChanged(final String value, final SettingMenu menu) {
        // These five rows skip the generic progress dialog: SD_FORMAT and GET_LOG show their own
        // loading dialog, ADVANCED_SETTING opens a screen, and AR_NAVIGATION and BUTTON_VOICE do
        // not show it.
        if (menu != SettingMenu.SD_FORMAT && menu != SettingMenu.ADVANCED_SETTING && menu != SettingMenu.GET_LOG && menu != SettingMenu.AR_NAVIGATION && menu != SettingMenu.BUTTON_VOICE) {
            activity.showDefaultProgressDialog();
        }
        // Position in the unfiltered menuList; a row absent from it gives -1, which is what
        // notifyItemChanged then receives.
        final int index = menuList.indexOf(menu);
        switch (menu) {
            // The value is sent as is and copied into hisiMenu only after the device confirms with
            // true.
            case BOOT_MUSIC:
                new SettingFlagFourCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setBootmusic(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SCREEN_SAVER:
                new SettingFlagElevenCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setScreensaver_time(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // The on/off value is sent as a flag; the row shows the new state only after a true
            // response.
            case WIFI_SETTING:
                new SetFlagInteractorSeven(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setWifibootenable(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendFlag(value);
                break;
            case WIFI_SETTING_ROUTE:
                activity.dismissProgressDialog();
                // Route rows only open a screen, passing the menu as JSON with
                // CalveRelConstants.OPTION_36; nothing is sent to the device from here.
                SettingWifiActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case AUDIO:
                new SetFlagInteractorOne(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setAudioin_mute(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendFlag(value);
                break;
            case AUDIO_ROUTE:
                activity.dismissProgressDialog();
                // Started for a result, so changes made there reach onActivityResult.
                SettingRecordActivity.launchForResult(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            // Auto screen-off time; the chosen value goes to the device and, on success, into
            // screenautosleep_time.
            case SCREEN_POWER_DOWN_TIME:
                //自动关屏
                new SettingFlagThirteenCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setScreenautosleep_time(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Sent with request(value) rather than send; success updates watermark_on only.
            case SPEED_WATERMARK:
                new SetSpeedWatermarkTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setWatermark_on(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Both checks run, but the plugin sets they test do not overlap, so at most one screen
            // opens. For any plugin in neither set only the break runs, and the progress dialog
            // shown above stays up.
            case SPEED_WATERMARK_ROUTE:
                // The two checks are independent. The newer families open the redesigned watermark
                // screen. MAI4KHisiCalveRel, Mai16HisCalveRel and the 2500 Intl plugin open the
                // older screen, keyed by activity.deviceId.
                if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                        || "Mai4800HisiDashCam".equals(activity.getPluginName()) || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                        || "Mai2200HisiDashCam".equals(activity.getPluginName()) || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                    activity.dismissProgressDialog();
                    SettingSpeedPositionWatermarkActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                }

                if ("MAI4KHisiDashCam".equals(activity.getPluginName()) || "Mai16HisDashCam".equals(activity.getPluginName()) || isMai2500IntlModel()) {
                    activity.dismissProgressDialog();
                    // The older screen receives activity.deviceId, while the redesigned one above
                    // receives getDeviceIdOfDevice().
                    SpeedPositionWatermarkActivity.launch(activity, activity.deviceId, JSON.toJSONString(hisiMenu));
                }
                break;
            case LOGO_WATER_MARK:
                new SettingFlagTwoCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setLogoshowenable(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Volume level is sent as a flag; the stored value in hisiMenu changes only on a true
            // reply.
            case VOLUME:
                new SetFlagInteractorFive(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setVolume(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendFlag(value);
                break;
            // No value is sent. On a true reply the phone's current time, formatted as 14 digits
            // (four-digit year, then two digits each for month, day, 24-hour hour, minute and
            // second, English locale), is written into deviceAttr, so deviceAttr must already be
            // loaded.
            case SYSTEMTIME:
                new FormatCardRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                            String date = sdf1.format(cal.getTime());
                            deviceAttr.setDevts(date);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send();
                break;
            case SYSTEMTIME_ROUTE:
                activity.dismissProgressDialog();
                // Also passes deviceAttr as JSON, unlike most route rows, which pass only the
                // menu.
                SettingSystemTimeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), JSON.toJSONString(deviceAttr), CalveRelConstants.OPTION_36);
                break;
            // The listed older plugins open the enter-time screen for a result, so its changes
            // come back through onActivityResult; every other plugin opens the redesigned screen.
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.dismissProgressDialog();
                if ("Mai16HisDashCam".equals(activity.getPluginName()) || "MAI4KHisiDashCam".equals(activity.getPluginName()) || isMai2500IntlModel()  || isMai2500Model() || "Mai2400HisiDashCam".equals(activity.getPluginName()) || "Mai2401HisiDashCam".equals(activity.getPluginName()) || "Mai1300HisDashCam".equals(activity.getPluginName())) {
                    Intent intent = activity.createDeviceIntent(ParkMonitorEnterTimeActivity.class);
                    intent.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent, REQUEST_CODE);
                } else {
                    SettingParkMonitorEnterTimeActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                }
                break;
            // An empty or missing collision_detection_enable selects the threshold screen started
            // for a result; any non-empty value selects ParkActivity.
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.dismissProgressDialog();
                if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
                    SettingParkMonitorThresholdActivity.launchForResult(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu));
                } else {
                    ParkActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                }
                break;
            // Parking entry time is sent through VoiceSetter and stored in parking_entertime on
            // success.
            case PARK_MONITOR_ENTERTIME:
                new VoiceSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setParking_entertime(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // For the listed plugins a non-"0" value first asks the device about the parking wire:
            // true goes on to save the threshold, false shows the park-monitor-failure dialog. A
            // value of "0" saves directly. Example: value "2" on a listed plugin → wire query →
            // true → saveParkMonitorThreshold("2", index). Other plugins always save directly.
            case PARK_MONITOR_THRESHOLD:
                if ("MAIStreamMediaCalveRel".equals(activity.getPluginName()) || "MAI4KHisiDashCam".equals(activity.getPluginName()) || isMai2500IntlModel() || isMai2500Model() || "Mai2400HisiDashCam".equals(activity.getPluginName()) || "Mai2401HisiDashCam".equals(activity.getPluginName()) || "Mai1300HisDashCam".equals(activity.getPluginName())) {
                    if (!"0".equals(value)) {
                        new ParkingWireInteractor(activity, new ResultCallback<Boolean>() {
                            @Override
                            public void onFailure(int statusCode, String error) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean object) {
                                // The progress dialog stays up across the wire query and is
                                // dismissed by the save callback on this path.
                                if(object) {
                                    saveParkMonitorThreshold(value, index);
                                } else {
                                    activity.dismissProgressDialog();
                                    ActionDialog actionDialog = new ActionDialog(activity);
                                    actionDialog.setMessage(activity.getString(R.string.dc_park_monitor_fail));
                                    actionDialog.setSingleButton(activity.getString(R.string.know),null);
                                    actionDialog.show();
                                }
                            }
                        }).requestParkingWire();
                    } else {
                        saveParkMonitorThreshold(value, index);
                    }
                } else {
                    saveParkMonitorThreshold(value, index);
                }
                break;
            // Redraws every row rather than only the row at index.
            case SPEEDUNIT:
                new SpeedUnitSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setSpeed_unit(value);
                            adapter.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Date format goes through ParkModeSetter; success stores it in dateformat and redraws
            // the whole list.
            case DATEFORMAT:
                new ParkModeSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setDateformat(value);
                            adapter.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Record segment length; success stores the value in splittime.
            case RECORD_TIME:
                new SetRecordTimeTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setSplittime(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case WDR:
                new SetWdrTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setWdr_enable(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Both route rows open the same HDR screen.
            case HDR_ROUTE:
            case WDR_ROUTE:
                activity.dismissProgressDialog();
                SettingHDRActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case FATIGUE_DRIVING:
                new SetFatigueDrivingTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setCar_warning(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // A value of "0" is sent directly. Any other value first queries the back sensor: true
            // sends the flag, false shows the back-sensor-failure dialog. In both send paths the
            // Boolean returned by the set command is not checked, so any response updates hisiMenu
            // and shows success.
            case BACKSENSORREC:
                if ("0".equals(value)) {
                    new SetFlagInteractorTwelve(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int statusCode, String error) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean object) {
                            activity.dismissProgressDialog();
                            hisiMenu.setBacksensorrec(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).sendFlag(value);
                } else {
                    new BackSensorQuery(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int statusCode, String error) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean object) {
                            // The progress dialog is left up here until the inner set command
                            // answers.
                            if (object) {
                                new SetFlagInteractorTwelve(activity, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onFailure(int statusCode, String error) {
                                        activity.dismissProgressDialog();
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }

                                    @Override
                                    public void onResponse(Boolean object) {
                                        activity.dismissProgressDialog();
                                        hisiMenu.setBacksensorrec(value);
                                        adapter.notifyItemChanged(index);
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    }
                                }).sendFlag(value);
                            } else {
                                activity.dismissProgressDialog();
                                ActionDialog actionDialog = new ActionDialog(activity);
                                actionDialog.setMessage(activity.getString(R.string.dc_backsensor_fail));
                                actionDialog.setSingleButton(activity.getString(R.string.know), null);
                                actionDialog.show();
                            }
                        }
                    }).queryBackSensor();


                }
                break;
            // Same two-step flow as BACKSENSORREC, using the back-sensor query as the gate and
            // RearviewSetTask to apply the value; any response from the set task counts as
            // success.
            case REARVIEW:
                if ("0".equals(value)) {
                    new RearviewSetTask(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int statusCode, String error) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean object) {
                            activity.dismissProgressDialog();
                            hisiMenu.setRearview(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).request(value);
                } else {
                    new BackSensorQuery(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int statusCode, String error) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean object) {
                            if (object) {
                                new RearviewSetTask(activity, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onFailure(int statusCode, String error) {
                                        activity.dismissProgressDialog();
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }

                                    @Override
                                    public void onResponse(Boolean object) {
                                        activity.dismissProgressDialog();
                                        hisiMenu.setRearview(value);
                                        adapter.notifyItemChanged(index);
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    }
                                }).request(value);
                            } else {
                                activity.dismissProgressDialog();
                                ActionDialog actionDialog = new ActionDialog(activity);
                                actionDialog.setMessage(activity.getString(R.string.dc_rearview_fail));
                                actionDialog.setSingleButton(activity.getString(R.string.know), null);
                                actionDialog.show();
                            }
                        }
                    }).queryBackSensor();


                }
                break;
            // The menu JSON and Wi-Fi key go in as "hisi_menu" and "wifi" extras, and the screen
            // is started for a result so its changes return through onActivityResult.
            case ADVANCED_SETTING:
                activity.dismissProgressDialog();
                Intent intent = activity.createDeviceIntent(AdvancedSettingActivity.class);
                intent.putExtra("hisi_menu", JSON.toJSONString(hisiMenu));
                intent.putExtra("wifi", wifiKey);
                activity.startActivityForResult(intent, REQUEST_CODE);
                break;
            // The 1500, 4800 and 2200 plugin names (plain and Intl) open the cloud screen with
            // menu and attributes; all others open the older screen for a result with only the
            // menu.
            case ELECTRONIC_DOG:
                activity.dismissProgressDialog();
                if ("Mai1500HisiDashCam".equals(activity.getPluginName())  || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                        || "Mai4800HisiDashCam".equals(activity.getPluginName()) || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                        || "Mai2200HisiDashCam".equals(activity.getPluginName()) || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                    SettingCloudElectronicDogActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36, JSON.toJSONString(deviceAttr));
                } else {
                    Intent intent5 = activity.createDeviceIntent(ElectronicDogSettingActivity.class);
                    intent5.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent5, REQUEST_CODE);
                }
                break;
            // No row list here adds TIME_ZONE, so this branch runs only if the adapter reports it.
            case TIME_ZONE:
                activity.dismissProgressDialog();
                Intent intent1 = activity.createDeviceIntent(TimeZoneActivity.class);
                intent1.putExtra("menu", JSON.toJSONString(hisiMenu));
                activity.startActivityForResult(intent1, REQUEST_CODE);
                break;
            // Turning off (value equal to CalveRelConstants.STRING_ZERO) is sent at once. Turning
            // on first subscribes to observeEnabled: true shows the wire-open dialog, whose
            // confirm sends the value; false shows the not-connected dialog; an error shows
            // modify_fail. The subscription is handed to the activity through addDisposable.
            case TIME_LAPSE:
                if (CalveRelConstants.STRING_ZERO.equals(value)) {
                    saveLapseRecordOn(value, index);
                } else {
                    activity.addDisposable(new ObservableStatusPresenter(activity).observeEnabled()
                            .subscribe(aBoolean -> confirmTimeLapseSwitch(value, index, aBoolean),
                                    throwable -> showModifyError(throwable)));
                }
                break;
            case TIME_LAPSE_ROUTE:
                activity.dismissProgressDialog();
                SettingTimeLapseActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            // Voice control on/off, sent with request(value); success stores voicecontrolenable.
            case VOICE_CONTROL:
                new SetVoiceControlInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setVoicecontrolenable(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case VOICE_CONTROL_ROUTE:
                activity.dismissProgressDialog();
                SettingVoiceControlActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case VIDEO_SETTING:
                activity.dismissProgressDialog();
                // Reuses the intent variable declared in the ADVANCED_SETTING case, which is in
                // scope across the whole switch block.
                intent = activity.createDeviceIntent(VideoSettingActivity.class);
                intent.putExtra("menu", JSON.toJSONString(hisiMenu));
                activity.startActivityForResult(intent, REQUEST_CODE);
                break;
            case PARK_MONITORING:
                activity.dismissProgressDialog();
                // Only the plain 4800 and 2200 names open ParkActivity; the Intl names and all
                // others open the older screen for a result.
                if ("Mai4800HisiDashCam".equals(activity.getPluginName()) || "Mai2200HisiDashCam".equals(activity.getPluginName()) ) {
                    ParkActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                } else {
                    Intent intent2 = activity.createDeviceIntent(ParkMonitorSettingActivity.class);
                    intent2.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent2, REQUEST_CODE);
                }
                break;
            // The six newer plugin names open the redesigned ADAS screen without a result; others
            // open the older screen for a result.
            case ADAS:
                activity.dismissProgressDialog();
                if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName()) || "Mai4800HisiDashCam".equals(activity.getPluginName()) || "Mai4800HisiDashCamIntl".equals(activity.getPluginName()) || "Mai2200HisiDashCam".equals(activity.getPluginName()) || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                    SettingAdasActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu));
                } else {
                    Intent intent3 = activity.createDeviceIntent(AdasSettingActivity.class);
                    intent3.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent3, REQUEST_CODE);
                }
                break;
            // Collision sensitivity goes through AudioSetter; success stores collision_level.
            case GSENSOR:
                new AudioSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setCollision_level(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // The choice rests on emergency_video_enable: empty or no menu opens the older
            // G-sensor screen, any value opens GsensorActivity.
            case GSENSOR_ROUTE:
                activity.dismissProgressDialog();
                if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getEmergency_video_enable())) {
                    SettingGsensorActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu));
                } else {
                    GsensorActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                }
                break;
            case SCREEN_BRIGHTLNESS:
                new SettingFlagThreeCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setLcdbrightness(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // SOUNDENABLE and TURN_ON_OFF_ALERT both send through DeviceBoolSetter and both write
            // soundenable, then redraw the whole list.
            case SOUNDENABLE:
                new DeviceBoolSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setSoundenable(value);
                            adapter.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // After a true reply the whole menu is fetched again instead of writing one field, so
            // every row picks up the device's new state.
            case VIDEO_CODE:
                new SetVideoCodeInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            fetchMenu();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            // Uses its own non-cancelable loading dialog and keeps the screen on while the card is
            // formatted; both outcomes clear the dialog and the keep-screen-on flag.
            case SD_FORMAT:
                activity.dismissProgressDialog();
                showLoading(activity.getString(R.string.dc_sd_formating));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FormatSdTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        final ActionDialog actionDialog = new ActionDialog(activity);
                        actionDialog.setMessage(activity.getString(R.string.dc_sd_format_fail));
                        actionDialog.setSingleButton(activity.getString(R.string.know), null);
                        actionDialog.show();
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_sd_format_success));
                    }
                }).request();
                break;
            case VIDEO_CODE_ROUTE:
                activity.dismissProgressDialog();
                SettingVideoCodeActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            // Sends the current videoencode together with the new resolution, so hisiMenu must be
            // loaded. On success the value is stored locally and the menu is fetched again.
            case VIDEO_RESOLUTION:
                new SetFlagPairInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setResolution(value);
                            activity.showSnack(activity.getString(R.string.modify_success));
                            fetchMenu();
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendFlagPair(hisiMenu.getVideoencode(), value);
                break;
            // The progress dialog is dismissed before the command is sent. Any response counts as
            // success and triggers a full menu fetch; only a failure shows modify_fail.
            case VOICE_LANGUAGE:
                activity.dismissProgressDialog();
                new SetFlagInteractorSix(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                        fetchMenu();
                    }
                }).sendFlag(value);
                break;
            // Keeps the screen on during the reset. On any response the activity finishes and a
            // local broadcast with action "action.exit.devcice" is sent to receivers in this app;
            // on failure the flag is cleared and an error is shown.
            case RESET:
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new StopRequest(activity, new ResultCallback<Boolean>() {

                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                        activity.finish();
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.exit.devcice"));
                    }
                }).send();
                break;
            // The log is fetched only after the storage permission request grants access; no
            // progress dialog was shown for this row.
            case GET_LOG:
                activity.requestPermissions(() -> fetchDeviceLog(), null, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            case TURN_ON_OFF_ALERT:
                new DeviceBoolSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setSoundenable(value);
                            adapter.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case VOLUME_ROUTE:
                activity.dismissProgressDialog();
                VolumeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            // Excluded from the generic progress dialog, yet its callbacks still call
            // dismissProgressDialog, which then finds nothing shown by this handler.
            case BUTTON_VOICE:
                new SettingFlagSevenCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setKey_volume(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Sends the P1N flag; success stores it in P1N0enable.
            case P1N:
                new SettingFlagTwelveCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, String error) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean object) {
                        activity.dismissProgressDialog();
                        if (object) {
                            hisiMenu.setP1N0enable(value);
                            adapter.notifyItemChanged(index);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case P1N_ROUTE:
                activity.dismissProgressDialog();
                SettingP1nActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case VOLTAGE_PROTECT_ROUTE:
                activity.dismissProgressDialog();
                SetCarBatteryProAct.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case IMAGE_FORMATION_STYLE_ROUTE:
                activity.dismissProgressDialog();
                SetImageStyleAct.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                activity.dismissProgressDialog();
                ScreenStandbyModeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.dismissProgressDialog();
                TurnOnOffAlertActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case EVENT_DETECTION_ROUTE:
                activity.dismissProgressDialog();
                SettingEventDetectionActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case MONITOR_LIGHT_ROUTE:
                activity.dismissProgressDialog();
                SettingMonitorLightActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                activity.dismissProgressDialog();
                SetSatelliteLocateAct.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            // Opens the AR navigation helper without touching hisiMenu and without any progress
            // dialog.
            case AR_NAVIGATION:
                SettingCommonHelperActivity.launchWithModel(activity, activity.getDeviceIdOfDevice(), HelperModel.GUIDE_AR_NAV);
                break;
            case WHEELPATH_ENTRANCE:
                activity.dismissProgressDialog();
                SettingSyncWheelPathActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu));
                break;
            // Boot position: if ADAS is on and the user taps Settings, the ADAS screen opens; with
            // ADAS off the PTZ screen opens with mode 0.
            case PTZ:
                activity.dismissProgressDialog();
                confirmAdasThenPtz((b) -> {
                    openAdasOrPtzBootPosition(b);
                }, activity.getString(R.string.dc_default_boot_position));
                break;
            // Guard position follows the same flow but opens the PTZ screen with mode 1.
            case PTZ_WATCH:
                activity.dismissProgressDialog();
                confirmAdasThenPtz((b) -> {
                    openAdasOrPtzGuardPosition(b);
                }, activity.getString(R.string.dc_ptz_stop_guard_position));
                break;
            default:
                break;
        }

    }

    /**
     * Dialog button handler: ignores the clicked view and reports true to the waiting action.
     */
    private static void confirmAdasYes(Consumer<Boolean> action, View o1) {
        action.accept(true);
    }

    /**
     * True opens the ADAS settings screen so the user can change ADAS first; false opens the PTZ
     * screen at mode 0.
     */
    private void openAdasOrPtzBootPosition(Boolean b1) {
        if (b1) {
            SettingAdasActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu));
        } else {
            PTZSettingActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), 0);
        }
    }

    /**
     * Same choice as the boot-position helper, but the PTZ screen gets mode 1.
     */
    private void openAdasOrPtzGuardPosition(Boolean b) {
        if (b) {
            SettingAdasActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu));
        } else {
            PTZSettingActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), 1);
        }
    }

    /**
     * Moves to the next attempt number; loadDeviceStep stops once it passes 3.
     */
    private void loadNextStep(int step) {
        loadDeviceStep(step + 1);
    }

    // On failure, tries the next step after a delay
    private void retryLoadStep(int step, Boolean b) {
        if (!b) {
            // Waits 1000 ms on the activity's handler; a true result schedules nothing.
            activity.handler.postDelayed(() -> loadNextStep(step), 1000);
        }
    }

    /**
     * Shows the progress dialog again, since confirmTimeLapseSwitch dismissed it before the
     * confirm dialog, then sends the time-lapse value.
     */
    private void applySettingAndReload(String value, int index) throws Exception {
        activity.showDefaultProgressDialog();
        saveLapseRecordOn(value, index);
    }

    /**
     * Called with the result of observeEnabled: true asks for confirmation before sending, false
     * only tells the user that nothing is connected and sends nothing.
     */
    private void confirmTimeLapseSwitch(String value, int index, Boolean aBoolean) throws Exception {
        activity.dismissProgressDialog();
        if (aBoolean) {
            AlertDialogs.showWireOpenDialog(activity, null, () -> applySettingAndReload(value, index));
        } else {
            AlertDialogs.showTimelapseNotConnected(activity);
        }
    }

    /**
     * Error path of the time-lapse subscription; the throwable is not inspected, the user only
     * sees modify_fail.
     */
    private void showModifyError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Sends the threshold through HisiEdogOptionInteractor; success stores parking_threshold and
     * redraws the row at index. All three PARK_MONITOR_THRESHOLD paths end here.
     */
    private void saveParkMonitorThreshold(String value, int index) {
        new HisiEdogOptionInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean object) {
                activity.dismissProgressDialog();
                if (object) {
                    hisiMenu.setParking_threshold(value);
                    adapter.notifyItemChanged(index);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).applyOption(value);
    }

    /**
     * Sends the time-lapse flag; success stores lapserec_on. Used for both the direct "off" path
     * and the confirmed "on" path.
     */
    private void saveLapseRecordOn(String value, int index) {
        new SetFlagInteractorNine(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int statusCode, String error) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean object) {
                activity.dismissProgressDialog();
                if (object) {
                    hisiMenu.setLapserec_on(value);
                    adapter.notifyItemChanged(index);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).sendFlag(value);
    }


    /**
     * Opens a loading dialog that stays up through both the query and the download. A null or
     * failed query closes it and shows the fetch error; otherwise the returned file is downloaded.
     */
    private void fetchDeviceLog() {
        showLoading(activity.getString(R.string.dc_getting_device_log));
        new LogFileQuery(activity, new ResultCallback<LogFileBean>() {
            @Override
            public void onFailure(int statusCode, String error) {
                dismissLoading();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onResponse(LogFileBean object) {
                if (object != null) {
                    downloadDeviceLog(object);
                } else {
                    dismissLoading();
                    activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
                }
            }
        }).send();
    }

    private void downloadDeviceLog(final LogFileBean object) {
        // Logs are saved under the app's "device_log" folder, one subfolder per activity.deviceId,
        // created when absent.
        File dirFile = new File(FileUtil.getAppSubDirPath("device_log") + File.separator + activity.deviceId);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final DownloadManager downloadManager = new DownloadManager.Builder(activity).setDirectory(dirFile).setNameGenerator(new FileNameGenerator2() {
            @Override
            public String generate(String url) {
                String deviceKey = activity.getDeviceKey();
                // Takes two characters ending three before the end of the device key plus the last
                // two. Example: key "ABCDEFGHIJ" (length 10) gives substring(5, 7) = "FG" and
                // substring(8) = "IJ", so sn = "FGIJ". A key shorter than five characters makes
                // substring throw.
                String sn = deviceKey.substring(deviceKey.length() - 5, deviceKey.length() - 3) + deviceKey.substring(deviceKey.length() - 2);
                // File name is plugin name, then sn, then the URL from its last dot onward; a URL
                // without a dot makes lastIndexOf return -1 and substring throw.
                return activity.getCalveRel().getPluginName() + sn + url.substring(url.lastIndexOf("."));
            }
        }).build();

        // The device is reached over plain HTTP at HisiCommands.getDeviceHost(), with the query's
        // file path appended directly.
        String url = "http://" + HisiCommands.getDeviceHost() + object.getFile();
        downloadManager.download(url, null, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long count) {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onFailure() {
                dismissLoading();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
            }

            // onFinish and onComplete both dismiss the loading dialog; dismissLoading tolerates
            // the second call because it nulls the field.
            @Override
            public void onFinish() {
                dismissLoading();
            }

            @Override
            public void onComplete(File file) {
                // The success dialog is shown only from onComplete, after the file is written.
                dismissLoading();
                ActionDialog actionDialog = new ActionDialog(activity);
                actionDialog.setMessage(activity.getString(R.string.dc_get_device_log_success));
                actionDialog.setSingleButton(activity.getString(R.string.dc_know), null);
                actionDialog.show();
            }

            @Override
            public void onError() {
                // Same user message as onFailure, with an extra log entry.
                dismissLoading();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
                LogUtils.e("sss", "===> : onError");
            }

        }, true);
    }
}
