/*
 * Reads a dash cam's settings over a BLE connection into a local copy, shows them in a settings
 * list, and sends single changes back. The first load runs onDataChanged, then requestWwanInfo,
 * then fetchMenus, then applyMenus. applyMenus maps each received entry into hisiMenu or
 * deviceAttr, caches the menu, rebuilds the item list and passes the copy to the adapter. A click
 * either sends one set request and patches the copy when the reply code is 0, or opens a
 * sub-screen with the copy as JSON. Results from sub-screens come back through onActivityResult,
 * which either replaces the copy or fetches everything again.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.calverel.ui.activity.TimeZoneActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ParkMonitorSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCarBatteryProAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingHDRActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingP1nActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingRecordActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSystemTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingTimeLapseActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVideoCodeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVoiceControlActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingWifiActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.calverel.ui.adapter.DeviceSettingAdapter;
import com.mibetro.calverel.ui.presenter.BackPresenter;
import com.mibetro.calverel.ui.presenter.PresenterUtils;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.google.protobuf.nano.MessageNano;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the calverel settings screen reached over BLE. It keeps one HisiMenu and one
 * HisiDeviceAttr as the local copy of the device settings, fills them from menu responses and
 * hands both to the adapter. Each click either sends one set request or opens a sub-screen with
 * the JSON of that copy.
 */
public class BleSettingPresenterImpl implements BackPresenter, DeviceSettingAdapter.OnMenuItemClickListener {
    /**
     * Intent extra key read in onActivityResult. When it is true, the returned "menu" and
     * "deviceAttr" extras are ignored and all menus are fetched again from the device.
     */
    public static final String EXTRA_IS_REQUEST = "IS_REQUEST";
    private static final String TAG = "BleSettingPresenterImpl";
    /**
     * Host screen. It serves as Context and shows the progress dialog and snackbars. It also
     * supplies the plugin name that decides which items are built and the device channel used as
     * the menu cache key.
     */
    BleSettingActivity activity;
    /**
     * Separate blocking dialog used only while the SD card is formatted. It is null whenever no
     * such dialog is up, and showLoading and dismissLoading keep at most one alive.
     */
    LoadingDialog2 loadingDialog;


    /**
     * Request code used by the TIME_ZONE and PARK_MONITORING launches. onActivityResult ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE = 0x1;


    private DeviceSettingAdapter adapter;
    /**
     * Reused backing list: buildMenuList clears and refills it on each rebuild. onMenuItemClick
     * also searches it to find the position of a clicked item.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    /**
     * Stays null until the first menu reply or a returned "menu" extra. applyMenus then updates
     * the same instance in place, so a field whose mid is missing from a later reply keeps its
     * older value.
     */
    private HisiMenu hisiMenu;
    /**
     * Also acts as the marker for whether the initial load finished: while it is null,
     * onDataChanged starts the whole load again from the WWAN request.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Looked up once in the constructor. Every request in this class goes out through its
     * connection.
     */
    private final BleDeviceModel bleSession;
    private String deviceId;
    /**
     * Filled only by requestWwanInfo. applyWwanInfo copies it into deviceAttr after each menu
     * apply, and it stays null when the reply lacked device info.
     */
    private WwanProtos.Wwan.DeviceInfo wwanDeviceInfo;

    /**
     * Registers this object as the click listener and gives the adapter an item list before any
     * device data exists; that list depends only on the activity. The BLE session is then fetched
     * or created for deviceId together with the stored device record from DeviceDatabase.
     */
    public BleSettingPresenterImpl(BleSettingActivity activity, DeviceSettingAdapter adapter, String deviceId) {
        this.activity = activity;
        this.adapter = adapter;
        this.deviceId = deviceId;
        adapter.setOnMenuItemClickListener(this);
        adapter.setMenuItems(buildMenuList());
        bleSession = BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this.activity).getDevice(deviceId));
    }

    /**
     * Called after every applyMenus loop, so these four fields hold "#" whatever the device reply
     * carried for them. This happens before the menu is cached and passed to the adapter.
     */
    private void markUnsupportedItems() {
        hisiMenu.setMotor_boot_position("#");
        hisiMenu.setMotor_parking_position("#");
        hisiMenu.setAdas_on("#");
        hisiMenu.setSupport_device_log("#");
    }

    /**
     * First step of the initial load: ask for the WWAN info and only then fetch the menus. A reply
     * without device info still fetches the menus. A failure closes the dialog; deviceAttr then
     * stays null, so the next onDataChanged starts over here.
     */
    private void requestWwanInfo() {
        // The dialog shown here stays up through fetchMenus, because fetchMenus shows one only
        // when none is already showing.
        activity.showDefaultProgressDialog();
        CalverelProtos.CalverelPacket req = new CalverelProtos.CalverelPacket();
        req.type = 2;
        req.id = 0;
        // The request carries only a type and an id, with no payload message. The callback is
        // built from the same type and id.
        bleSession.getConnection().send(2, MessageNano.toByteArray(req), true, new CalverelResponseCallback(req.type, req.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                // Both levels must be present before anything is stored.
                if (packet.getWwan() != null && packet.getWwan().getDeviceInfo() != null) {
                    wwanDeviceInfo = packet.getWwan().getDeviceInfo();
                }
                // Runs on every successful reply, whether or not WWAN info was stored, so the
                // menus load even for devices that send none.
                fetchMenus();
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                // Ends the load with no retry. Calling onDataChanged again restarts from the WWAN
                // request, because deviceAttr is still null.
                activity.dismissProgressDialog();
            }
        });
    }

    /**
     * The entrance is added only when the scheme is allowed, the calverel supports offline wheel
     * paths and the stored upgrade flag is positive. The flag defaults to 0, so the entrance stays
     * hidden until a positive flag has been saved.
     */
    private void addWheelPathItem(int wheelPathFlag) {
        if (BaseApplication.fromContext(activity).isAllowedScheme("wheel-path")
                && activity.getCalveRel().supportOfflineWheelPath()
                && wheelPathFlag > 0) {
            // Added at the top of the data group, ahead of GET_LOG.
            menuItems.add(SettingMenu.WHEELPATH_ENTRANCE);
        }
    }

    /**
     * Rebuilds menuItems from scratch and returns it after CalveRelUtils.filterSettingMenus. Only
     * the two Mai2200 Hisi plugin names get real entries; any other plugin gets a list holding a
     * single BG_LINE before filtering.
     */
    private List<SettingMenu> buildMenuList() {
        // Cleared first because the same list is refilled by the constructor and by every
        // applyMenus; without this, items would pile up on each reply.
        menuItems.clear();
        menuItems.add(SettingMenu.BG_LINE);

        // Read each time the list is rebuilt, with 0 as the default. In applyMenus, a mid 41 entry
        // saves this flag through saveWheelPathUpgradeFlag before buildMenuList runs, so the
        // rebuild after that reply reads the flag saved from it.
        int upgradeWheelPathFlag = (Integer) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.wheelPath.upgrade", 0);

        // Exact, case-sensitive match on either of two plugin names. Any other name gets only the
        // leading BG_LINE, which is still passed through the filter.
        if ("Mai2200HisiDashCam".equals(activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.GROUP_VIDEO);
            menuItems.add(SettingMenu.VIDEO_CODE_ROUTE);
            menuItems.add(SettingMenu.VIDEO_RESOLUTION);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.HDR_ROUTE);
            menuItems.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            // isMai2200Hisi is true only for the first accepted name. So the logo watermark and
            // P1N entries are built only for the second name.
            if (!isMai2200Hisi()){
                menuItems.add(SettingMenu.LOGO_WATER_MARK);
                menuItems.add(SettingMenu.P1N_ROUTE);
            }
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            menuItems.add(SettingMenu.GROUP_CPT);
            menuItems.add(SettingMenu.PTZ);
            menuItems.add(SettingMenu.PTZ_WATCH);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            menuItems.add(SettingMenu.GROUP_PARK_GUARD);
            menuItems.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menuItems.add(SettingMenu.EVENT_DETECTION_ROUTE);
            menuItems.add(SettingMenu.MONITOR_LIGHT_ROUTE);
            menuItems.add(SettingMenu.TIME_LAPSE_ROUTE);
            menuItems.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            menuItems.add(SettingMenu.GROUP_SMART_DRIVE);
            menuItems.add(SettingMenu.GSENSOR_ROUTE);
            // The electronic dog entry goes only to the first accepted name. VOICE_LANGUAGE,
            // DATEFORMAT and SPEEDUNIT below go only to the second.
            if (isMai2200Hisi()) {
                menuItems.add(SettingMenu.ELECTRONIC_DOG);
            }
            menuItems.add(SettingMenu.ADAS);
            menuItems.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            menuItems.add(SettingMenu.GROUP_SOUND);
            if (!isMai2200Hisi()) {
                menuItems.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuItems.add(SettingMenu.TURN_ON_OFF_ALERT);
            menuItems.add(SettingMenu.VOLUME_ROUTE);
            menuItems.add(SettingMenu.AUDIO_ROUTE);
            menuItems.add(SettingMenu.BUTTON_VOICE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            menuItems.add(SettingMenu.GROUP_SYSTEM);
            menuItems.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menuItems.add(SettingMenu.WIFI_SETTING_ROUTE);
            menuItems.add(SettingMenu.SYSTEMTIME_ROUTE);
            if (!isMai2200Hisi()) {
                menuItems.add(SettingMenu.DATEFORMAT);
                menuItems.add(SettingMenu.SPEEDUNIT);
            }
            menuItems.add(SettingMenu.ABOUT);
            menuItems.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);


            menuItems.add(SettingMenu.GROUP_DATA);
            // May add nothing: the entrance depends on the scheme, device support and the stored
            // flag read above.
            addWheelPathItem(upgradeWheelPathFlag);
            menuItems.add(SettingMenu.GET_LOG);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            menuItems.add(SettingMenu.GROUP_RESET_DEVICE);
            menuItems.add(SettingMenu.SD_FORMAT);
            menuItems.add(SettingMenu.RESET);

            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.BG_LINE);
        }

        // Filtering applies to the list for every plugin name, including the one-item list for
        // names that are not matched.
        return CalveRelUtils.filterSettingMenus(activity,menuItems);
    }


    /**
     * Compares only the first of the two accepted names. The second name, and any other, gives
     * false.
     */
    private boolean isMai2200Hisi(){
        return "Mai2200HisiDashCam".equals(activity.getPluginName());
    }



    /**
     * Needs deviceAttr to be non-null. applyMenus calls this only after it has created deviceAttr,
     * so the 4G channel and version are reapplied after each menu reply.
     */
    private void applyWwanInfo() {
        if (wwanDeviceInfo != null) {
            deviceAttr.setmBle4gChannel(wwanDeviceInfo.channel4G);
            deviceAttr.setmBle4gVersion(wwanDeviceInfo.version4G);
        }
    }


    /**
     * Called from the fetchMenus callback and from GetAllMenuCallback. Both objects are created on
     * first use and then patched in place. Entries with a mid that has no case are skipped by the
     * default branch.
     */
    final void applyMenus(SettingMenuProtos.SettingMenu.Menu[] menus) {
        if (hisiMenu == null) {
            hisiMenu = new HisiMenu();
        }
        if (deviceAttr == null) {
            deviceAttr = new HisiDeviceAttr();
        }
        // each entry's mid tells which setting it carries
        for (SettingMenuProtos.SettingMenu.Menu menu : menus) {
            // Example: an entry with mid 3 and onoff true passes through toOnOff and stores "1" as
            // wdr_enable. An entry with mid 2 and 60 seconds stores "60" as splittime.
            switch (menu.mid) {
                case 0:
                    hisiMenu.setVideoencode(menu.getVideoEnc().s);
                    break;
                case 1:
                    hisiMenu.setResolution(menu.getVideoRes().s);
                    break;
                case 2:
                    // Kept as a seconds string; RECORD_TIME parses the chosen value back to an int
                    // before sending it.
                    hisiMenu.setSplittime(String.valueOf(menu.getVideoSplitTime().seconds));
                    break;
                case 3:
                    // Every switch entry goes through toOnOff, so hisiMenu holds switches only as
                    // "1" or "0".
                    hisiMenu.setWdr_enable(toOnOff(menu.getVideoHdrSiwtch().onoff));
                    break;
                case 4:
                    hisiMenu.setWatermark_on(toOnOff(menu.getVideoWatermarkSwitch().onoff));
                    break;
                case 5:
                    hisiMenu.setP1N0enable(String.valueOf(menu.getVideoAntiFlicker().type));
                    break;

                case 6:
                    hisiMenu.setCollision_detection_enable(toOnOff(menu.getParkingCollisionSwitch().onoff));
                    break;
                case 7:
                    hisiMenu.setCollision_detection_sens(String.valueOf(menu.getParkingCollisionSensitivity().level));
                    break;
                case 8:
                    hisiMenu.setCollision_response_strategy(String.valueOf(menu.getParkingCollisionReactTime().minutes));
                    break;
                case 9:
                    hisiMenu.setParking_activity_enable(toOnOff(menu.getParkingActivityDetectSiwtch().onoff));
                    break;
                case 10:
                    hisiMenu.setParking_light_enable(toOnOff(menu.getParkingLedLightEffectSwitch().onoff));
                    break;
                case 11:
                    hisiMenu.setLapserec_on(toOnOff(menu.getParkingTimeLapseSwitch().onoff));
                    break;
                case 12:
                    hisiMenu.setEmergency_video_enable(toOnOff(menu.getSmartgoEmerRecordSwitch().onoff));
                    break;
                case 13:
                    hisiMenu.setEmergency_video_sens(String.valueOf(menu.getSmartgoEmerRecordCollisionSensitivity().sens));
                    break;
                case 14:
                    hisiMenu.setEdog_on(toOnOff(menu.getSmartgoEdogSwitch().onoff));
                    break;
                case 15:
                    hisiMenu.setVoicecontrolenable(toOnOff(menu.getSmartgoVoiceControlSwitch().onoff));
                    break;
                case 16:
                    hisiMenu.setLanguage_default(menu.getSoundPlaybackLanguage().s);
                    break;
                case 25:
                    hisiMenu.setBleWifiPwd(String.valueOf(menu.getSysWifiApPasswd().s));
                    break;
                case 24:
                    hisiMenu.setWifibootenable(toOnOff(menu.getSysWifiApAutoBootSwitch().onoff));
                    break;
                case 73:
                    hisiMenu.setVoicecontrollanguage_default(menu.getSmartgoVoiceControlLanguage().s);
                    break;
                case 74:
                    hisiMenu.setVoicecontrollanguage_support(menu.getSmartgoVoiceControlLanguageSupport().languags);
                    break;
                case 30:
                    hisiMenu.setGpstime_enable(toOnOff(menu.getSysTimeSyncWithGpsSwitch().onoff));
                    break;
                case 31:
                    hisiMenu.setNetworktime_enable(toOnOff(menu.getSysTimeSyncWithNetworkSwitch().onoff));
                    break;
                case 32:
                    // The device time goes into both objects: hisiMenu for the menu and deviceAttr
                    // for the sub-screens that receive attributes.
                    hisiMenu.setSystime(menu.getSysTime().v);
                    deviceAttr.setDevts(menu.getSysTime().v);
                    break;

                case 35:
                    hisiMenu.setSpeed_unit(String.valueOf(menu.getSysSpeedUnit().v));
                    break;
                case 36:
                    deviceAttr.setName(menu.getSysDeviceName().s);
                    break;
                case 37:
                    deviceAttr.setSoftversion(menu.getSysDeviceSoftwareVer().ver);
                    break;
                case 38:
                    deviceAttr.setSoftversion_date(menu.getSysDeviceSoftwareDate().date);
                    break;
                case 39:
                    // The channel arrives as text and is stored as a long. It must be a decimal
                    // number, since Long.parseLong throws NumberFormatException otherwise.
                    deviceAttr.setDevchannel(Long.parseLong(menu.getSysDeviceChannel().channel));
                    break;
                case 23:
                    hisiMenu.setParking_entertime(String.valueOf(menu.getSysNoMoveAutoShutdownTimer().minutes));
                    break;
                case 21:
                    hisiMenu.setScreenoff_type(String.valueOf(menu.getSysScreenOffMode().mode));
                    break;
                case 20:
                    hisiMenu.setAudioin_mute(toOnOff(menu.getSoundRecordVoiceSwitch().onoff));
                    break;
                case 19:
                    hisiMenu.setVolume_level(String.valueOf(menu.getSoundSpeakerVolumeLevel().level));
                    break;
                case 18:
                    hisiMenu.setVolum_mute_enable(toOnOff(menu.getSoundSpeakerMute().onoff));
                    break;
                case 17:
                    // Only the first element of the list is read, so the list must not be empty.
                    // TURN_ON_OFF_ALERT sends both elements with the same flag, so after a change
                    // made here the first element stands for both.
                    hisiMenu.setSoundenable(toOnOff(menu.getSoundPowerOnoffToneSwitch().list[0].onoff));
                    break;
                case 44:
                    hisiMenu.setLanguage_support(menu.getSoundPlaybackLanguageSupported().languags);
                    break;
                case 45:
                    hisiMenu.setEdog_photo_enable(toOnOff(menu.getSmartgoEdogPhotoSwitch().onoff));
                    break;
                case 46:
                    hisiMenu.setEdog_ratelimit_enable(toOnOff(menu.getSmartgoEdogRatelimitSwitch().onoff));
                    break;
                case 47:
                    hisiMenu.setEdog_roadconditions_enable(toOnOff(menu.getSmartgoEdogRoadconditionsSwitch().onoff));
                    break;
                case 34:
                    hisiMenu.setDateformat(String.valueOf(menu.getSysTimeDateFormat().v));
                    break;
                case 48:
                    hisiMenu.setEdog_auth(toOnOff(menu.getSmartgoDataCollectAuthSwitch().onoff));
                    break;
                case 43:
                    // The VideoFormat and Front inner classes need an enclosing instance, which
                    // each throwaway new HisiMenu() supplies. Front is then attached to format by
                    // the setter.
                    HisiMenu.VideoFormat format = new HisiMenu().new VideoFormat();
                    HisiMenu.VideoFormat.Front front = new HisiMenu().new VideoFormat().new Front();
                    format.setFront(front);
                    for (SettingMenuProtos.SettingMenu.CameraVideoInfo cameraVideoInfo : menu.getCameraVideoInfo().list) {
                        // Only camera id 0 is read; entries for other cameras are skipped. If an
                        // encoder appears twice, the later list wins.
                        if (cameraVideoInfo.camid == 0) {
                            for (SettingMenuProtos.SettingMenu.VideoEncoderResolution videoEncoderResolution : cameraVideoInfo.resolutions.list) {    //编码信息
                                if ("h264".equals(videoEncoderResolution.encoder)) {   //加入h264支持列表
                                    front.setH264(videoEncoderResolution.resolutions);
                                }
                                if ("hevc".equals(videoEncoderResolution.encoder)) {   //加入hevc支持列表
                                    front.setHevc(videoEncoderResolution.resolutions);
                                }
                            }
                        }
                    }
                    // The whole video format is replaced on each mid 43 entry. Without a camera 0
                    // entry, Front keeps whatever its constructor leaves in it.
                    hisiMenu.setVideo_format(format);
                    break;
                case 49:
                    hisiMenu.setLogoshowenable(toOnOff(menu.getVideo70MaiLogo().onoff));
                    break;
                case 50:
                    hisiMenu.setKey_volume(toOnOff(menu.getSoundKeyToneSwitch().onoff));
                    break;
                case 51:
                    hisiMenu.setVoltage_threshold(String.valueOf(menu.getParkingVolProtectionThreshold().v));
                    break;
                case 52:
                    hisiMenu.setScreenautosleep_time(String.valueOf(menu.getSysScreenAutoSleepTime().time));
                    break;
                case 41:
                    String gpsdataversion = String.valueOf(menu.getSysDeviceGpsDataVersion().version);
                    deviceAttr.setGpsdataversion(gpsdataversion);
                    // Saved here so that buildMenuList, later in applyMenus, sees the flag derived
                    // from this GPS data version.
                    CalveRelUtils.saveWheelPathUpgradeFlag(activity, gpsdataversion);
                    break;
                case 54:
                    hisiMenu.setParking_activity_sens(String.valueOf(menu.getParkingActivityDetectSensitivity().level));
                    break;

                case 53:
                    SettingMenuProtos.SettingMenu.SysSatelitePositionInfo info = menu.getSysSatelitePositionStatus();
                    // Concatenating with an empty string turns the numeric status into text, so
                    // status 1 is stored as "1".
                    hisiMenu.setSatelite_position_status(""+info.status);
                    break;
                default:
                    break;
            }
        }
        // Must come after the loop, so these four values win over anything the reply set.
        markUnsupportedItems();
        // The menu is cached under the activity's device channel after the overrides are applied.
        CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), hisiMenu);
        // Rebuilt after the loop so that the wheel path flag saved by mid 41 can affect the list.
        adapter.setMenuItems(buildMenuList());
        // Applied before setMenuData so that the adapter receives deviceAttr with the 4G fields
        // already set.
        applyWwanInfo();
        adapter.setMenuData(hisiMenu, deviceAttr, deviceId);
        // Closes the dialog left open by requestWwanInfo, fetchMenus or getMenuObservable.
        activity.dismissProgressDialog();
    }


    /**
     * Turns device booleans into the string form that hisiMenu keeps: true gives "1" and false
     * gives "0".
     */
    private String toOnOff(boolean onoff) {
        return onoff ? "1" : "0";
    }

    @Override
    public void onMenuItemClick(final String value, final SettingMenu menu) {
        // Shows the shared progress dialog up front for most items. SD_FORMAT uses its own loading
        // dialog instead. AR_NAVIGATION opens a screen directly. GET_LOG and ADVANCED_SETTING
        // reach the default branch with no dialog shown.
        if (menu != SettingMenu.SD_FORMAT && menu != SettingMenu.ADVANCED_SETTING
                && menu != SettingMenu.GET_LOG && menu != SettingMenu.AR_NAVIGATION) {
            activity.showDefaultProgressDialog();
        }
        // indexOf returns the first match in the unfiltered menuItems, or -1 if the item is
        // absent. Only SCREEN_POWER_DOWN_TIME uses it, to redraw a single row.
        final int position = menuItems.indexOf(menu);
        switch (menu) {
            case VIDEO_RESOLUTION:
                SettingMenuProtos.SettingMenu.VideoResolution videoResolution = new SettingMenuProtos.SettingMenu.
                        VideoResolution();
                videoResolution.s = value;
                SettingMenuProtos.SettingMenu.MenuSetRequest request = CalveRelUtils.buildMenuSetRequest();
                request.menu.mid = 1;
                request.menu.setVideoRes(videoResolution);
                CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(request);
                // The only set request here sent with sendWithTimeout, with 10000 as the timeout
                // argument after the callback. Its result code is checked only after the reply
                // shape has passed isValidResponse.
                bleSession.getConnection().sendWithTimeout(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                if (!isValidResponse(packet) ||
                                        packet.getSettingMenu().getResult().code != 0) {
                                    activity.dismissProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                    return;
                                }
                                // Stores the value before the reload, so the copy shows the new
                                // resolution even if the reload fails. A successful reload then
                                // overwrites it with whatever the device reports.
                                hisiMenu.setResolution(value);
                                // reload all menus, then report the result
                                activity.addDisposable(getMenuObservable()
                                        .subscribe(success -> handleResult(success),
                                                throwable -> activity.showSnack(activity.getString(R.string.modify_fail))));
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            // A false value means the reload reply failed isValidResponse. It is
                            // reported as a failed change even though the set itself returned code
                            // 0.
                            private void handleResult(Boolean success) throws Exception {
                                if (success) {
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }
                        , 10000);
                break;

            case P1N_ROUTE:
                activity.dismissProgressDialog();
                // Sub-screens receive the device id, the whole hisiMenu as fastjson text and
                // CalveRelConstants.OPTION_37. The dialog is closed first because nothing is sent
                // from here.
                SettingP1nActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;
            case RECORD_TIME:
                SettingMenuProtos.SettingMenu.VideoSplitTime videoSplitTime = new SettingMenuProtos.SettingMenu.VideoSplitTime();
                // The value must be a decimal integer string, for example "120" for 120 seconds.
                // Integer.parseInt throws NumberFormatException otherwise, before any packet is
                // built.
                videoSplitTime.seconds = Integer.parseInt(value);
                SettingMenuProtos.SettingMenu.MenuSetRequest request1 = CalveRelUtils.buildMenuSetRequest();
                request1.menu.mid = 2;
                request1.menu.setVideoSplitTime(videoSplitTime);
                CalverelProtos.CalverelPacket packet1 = CalveRelUtils.wrapSetPacket(request1);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet1), true, new CalverelResponseCallback(packet1.type, packet1.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                // Unlike VIDEO_RESOLUTION, this reads the result code without
                                // calling isValidResponse first.
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    // The local copy changes only on code 0. Then the whole list
                                    // is redrawn, since menuItems gives no position for this item.
                                    hisiMenu.setSplittime(value);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;

            case TIME_ZONE:
                activity.dismissProgressDialog();
                Intent timeZone = activity.createDeviceIntent(TimeZoneActivity.class);

                // The menu travels under the "menu" extra. onActivityResult reads the same key
                // when this screen returns with REQUEST_CODE.
                timeZone.putExtra("menu", JSON.toJSONString(hisiMenu));
                activity.startActivityForResult(timeZone, REQUEST_CODE);
                break;
            case VOICE_LANGUAGE:
                // The dialog is closed before the request is sent, so no progress shows while it
                // is pending. On code 0, fetchMenus reloads the whole menu instead of patching the
                // language field.
                activity.dismissProgressDialog();
                SettingMenuProtos.SettingMenu.SoundPlaybackLanguage soundPlaybackLanguage = new SettingMenuProtos.SettingMenu.SoundPlaybackLanguage();
                soundPlaybackLanguage.s = value;
                SettingMenuProtos.SettingMenu.MenuSetRequest request2 = CalveRelUtils.buildMenuSetRequest();
                request2.menu.mid = 16;
                request2.menu.setSoundPlaybackLanguage(soundPlaybackLanguage);
                CalverelProtos.CalverelPacket packet2 = CalveRelUtils.wrapSetPacket(request2);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet2), true, new CalverelResponseCallback(packet2.type, packet2.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                    fetchMenus();
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;
            case PARK_MONITORING:
                activity.dismissProgressDialog();
                Intent p = activity.createDeviceIntent(ParkMonitorSettingActivity.class);
                p.putExtra("menu", JSON.toJSONString(hisiMenu));
                activity.startActivityForResult(p, REQUEST_CODE);
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.dismissProgressDialog();
                ParkActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.dismissProgressDialog();
                SettingParkMonitorEnterTimeActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;
            case RESET:
                // Keeps the screen on while the reset runs; both callbacks turn it off again.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                // system setting request: factory reset
                CalverelProtos.CalverelPacket packet10 = new CalverelProtos.CalverelPacket();
                packet10.type = 4;
                packet10.id = 5;
                SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
                packet10.setSystemSetting(systemSetting);
                // The third argument is false here, unlike every other send in this class. On
                // success the activity finishes, so no reload follows the reset.
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet10), false, new CalverelResponseCallback(packet10.type, packet10.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.getWindow().getDecorView().setKeepScreenOn(false);
                                activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                                activity.finish();
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.getWindow().getDecorView().setKeepScreenOn(false);
                                activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                            }
                        }
                );
                break;
            case SD_FORMAT:
                activity.dismissProgressDialog();
                // Uses the separate non-cancelable loading dialog, created after the shared dialog
                // is closed. The timeout argument of 40000 is four times the one VIDEO_RESOLUTION
                // uses.
                showLoading(CalveRelUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                // system setting request: format the SD card
                CalverelProtos.CalverelPacket packet8 = new CalverelProtos.CalverelPacket();
                packet8.type = 4;
                packet8.id = 4;
                SystemSettingProtos.SystemSetting systemSetting8 = new SystemSettingProtos.SystemSetting();
                packet8.setSystemSetting(systemSetting8);
                bleSession.getConnection().sendWithTimeout(2, MessageNano.toByteArray(packet8), true, new CalverelResponseCallback(packet8.type, packet8.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                dismissLoading();
                                activity.getWindow().getDecorView().setKeepScreenOn(false);
                                activity.showSnack(activity.getString(R.string.dc_sd_format_success));
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                // The loading dialog is closed first, so the failure dialog is not
                                // stacked on it. Its single button has a null listener, which only
                                // closes it.
                                dismissLoading();
                                activity.getWindow().getDecorView().setKeepScreenOn(false);
                                ActionDialog actionDialog = new ActionDialog(activity);
                                actionDialog.setMessage(activity.getString(R.string.dc_sd_format_fail));
                                actionDialog.setSingleButton(activity.getString(R.string.know), null);
                                actionDialog.show();
                            }
                        }
                        , 40000);
                break;
            case SCREEN_POWER_DOWN_TIME:
                SettingMenuProtos.SettingMenu.SysScreenSleepTime sleepTime = new SettingMenuProtos.SettingMenu.SysScreenSleepTime();
                // As with RECORD_TIME, the value must parse as an int, for example "60" becomes
                // 60.
                sleepTime.time = Integer.parseInt(value);
                SettingMenuProtos.SettingMenu.MenuSetRequest request3 = CalveRelUtils.buildMenuSetRequest();
                request3.menu.mid = 52;
                request3.menu.setSysScreenAutoSleepTime(sleepTime);
                CalverelProtos.CalverelPacket packet3 = CalveRelUtils.wrapSetPacket(request3);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet3), true, new CalverelResponseCallback(packet3.type, packet3.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    hisiMenu.setScreenautosleep_time(value);
                                    // Redraws only the row found by indexOf earlier, instead of
                                    // the whole list that other handlers refresh.
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );

                break;

            // Both routes open the same HDR screen with the same arguments.
            case WDR_ROUTE:
            case HDR_ROUTE:
                activity.dismissProgressDialog();
                SettingHDRActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case ELECTRONIC_DOG:
                activity.dismissProgressDialog();
                // Besides the menu, this screen also gets deviceAttr as JSON, which
                // SYSTEMTIME_ROUTE also receives.
                SettingCloudElectronicDogActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37, JSON.toJSONString(deviceAttr));
                break;
            case VOICE_CONTROL_ROUTE:
                activity.dismissProgressDialog();
                SettingVoiceControlActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);

                break;
            case LOGO_WATER_MARK:
                SettingMenuProtos.SettingMenu.Video70mailogoSwitch video70mailogoSwitch = new SettingMenuProtos.SettingMenu.Video70mailogoSwitch();
                // isEqualOne turns the clicked string into the boolean that is sent. After success
                // the same string is stored unchanged, matching the "1"/"0" form that toOnOff
                // produces.
                video70mailogoSwitch.onoff = CalveRelUtils.isEqualOne(value);
                SettingMenuProtos.SettingMenu.MenuSetRequest request9 = CalveRelUtils.buildMenuSetRequest();
                request9.menu.mid = 49;
                request9.menu.setVideo70MaiLogo(video70mailogoSwitch);
                CalverelProtos.CalverelPacket packet9 = CalveRelUtils.wrapSetPacket(request9);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet9), true, new CalverelResponseCallback(packet9.type, packet9.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    hisiMenu.setLogoshowenable(value);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;

            case BUTTON_VOICE:
                SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch soundKeyToneOnoffSwitch = new SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch();
                soundKeyToneOnoffSwitch.onoff = CalveRelUtils.isEqualOne(value);
                SettingMenuProtos.SettingMenu.MenuSetRequest request10 = CalveRelUtils.buildMenuSetRequest();
                request10.menu.mid = 50;
                request10.menu.setSoundKeyToneSwitch(soundKeyToneOnoffSwitch);
                CalverelProtos.CalverelPacket packet10_ = CalveRelUtils.wrapSetPacket(request10);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet10_), true, new CalverelResponseCallback(packet10_.type, packet10_.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    hisiMenu.setKey_volume(value);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;

            case VIDEO_CODE_ROUTE:
                activity.dismissProgressDialog();
                SettingVideoCodeActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case TURN_ON_OFF_ALERT:
                // One flag is sent in two entries, with types 0x01 and 0x00, so both share the
                // same setting. applyMenus later reads back only the first entry, the one with
                // type 0x01.
                boolean b = CalveRelUtils.isEqualOne(value);
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch soundPowerOnoffToneSwitch = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch soundPowerOnoffToneSwitch1 = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                soundPowerOnoffToneSwitch.type = 0x01;
                soundPowerOnoffToneSwitch.onoff = b;
                soundPowerOnoffToneSwitch1.type = 0x00;
                soundPowerOnoffToneSwitch1.onoff = b;

                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List list = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List();
                // The array is sized exactly to the two entries filled below.
                list.list = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[2];
                list.list[0] = soundPowerOnoffToneSwitch;
                list.list[1] = soundPowerOnoffToneSwitch1;


                SettingMenuProtos.SettingMenu.MenuSetRequest request11 = CalveRelUtils.buildMenuSetRequest();
                request11.menu.mid = 17;
                request11.menu.setSoundPowerOnoffToneSwitch(list);
                CalverelProtos.CalverelPacket packet11 = CalveRelUtils.wrapSetPacket(request11);

                bleSession.getConnection().send(2, MessageNano.toByteArray(packet11), true, new CalverelResponseCallback(packet11.type, packet11.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    // Stores the clicked string, which keeps the same "1"/"0" form
                                    // that applyMenus writes for mid 17.
                                    hisiMenu.setSoundenable(value);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;

            case
                    TURN_ON_OFF_ALERT_ROUTE:
                activity.dismissProgressDialog();
                TurnOnOffAlertActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;
            case SCREEN_STANDBY_MODE:
                activity.dismissProgressDialog();
                ScreenStandbyModeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case AUDIO_ROUTE:
                activity.dismissProgressDialog();
                // Opened with launchForResult, while most other routes here use launch or start.
                SettingRecordActivity.launchForResult(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);

                break;

            case SPEEDUNIT:
                SettingMenuProtos.SettingMenu.SysSpeedUnit sysSpeedUnit = new SettingMenuProtos.SettingMenu.SysSpeedUnit();
                // Sent as an int and stored back as the original string, matching the
                // String.valueOf form that applyMenus uses for mid 35.
                sysSpeedUnit.v = Integer.parseInt(value);
                SettingMenuProtos.SettingMenu.MenuSetRequest request12 = CalveRelUtils.buildMenuSetRequest();
                request12.menu.mid = 35;
                request12.menu.setSysSpeedUnit(sysSpeedUnit);
                CalverelProtos.CalverelPacket packet12 = CalveRelUtils.wrapSetPacket(request12);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet12), true, new CalverelResponseCallback(packet12.type, packet12.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    hisiMenu.setSpeed_unit(value);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;

            case VOLUME_ROUTE:
                activity.dismissProgressDialog();
                VolumeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);

                break;

            case DATEFORMAT:
                SettingMenuProtos.SettingMenu.SysTimeDateFormat sysTimeDateFormat = new SettingMenuProtos.SettingMenu.SysTimeDateFormat();
                // Same pattern as SPEEDUNIT, for mid 34: parsed to an int to send, and stored as
                // the clicked string on code 0.
                sysTimeDateFormat.v = Integer.parseInt(value);
                SettingMenuProtos.SettingMenu.MenuSetRequest request13 = CalveRelUtils.buildMenuSetRequest();
                request13.menu.mid = 34;
                request13.menu.setSysTimeDateFormat(sysTimeDateFormat);
                CalverelProtos.CalverelPacket packet13 = CalveRelUtils.wrapSetPacket(request13);
                bleSession.getConnection().send(2, MessageNano.toByteArray(packet13), true, new CalverelResponseCallback(packet13.type, packet13.id) {
                            @Override
                            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                if (packet.getSettingMenu().getResult().code == 0) {
                                    hisiMenu.setDateformat(value);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                );
                break;

            case WIFI_SETTING_ROUTE:
                activity.dismissProgressDialog();
                SettingWifiActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case SYSTEMTIME_ROUTE:
                activity.dismissProgressDialog();
                // The only route besides ELECTRONIC_DOG that also passes deviceAttr, which holds
                // the device time stored by mid 32.
                SettingSystemTimeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), JSON.toJSONString(deviceAttr), CalveRelConstants.OPTION_37);
                break;

            case SPEED_WATERMARK_ROUTE:
                activity.dismissProgressDialog();
                SettingSpeedPositionWatermarkActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case TIME_LAPSE_ROUTE:
                activity.dismissProgressDialog();
                SettingTimeLapseActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case GSENSOR_ROUTE:
                activity.dismissProgressDialog();
                GsensorActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);

                break;

            case SATELLITE_POS_STATUS_ROUTE:
                activity.dismissProgressDialog();
                SetSatelliteLocateAct.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            case VOLTAGE_PROTECT_ROUTE:
                activity.dismissProgressDialog();

                SetCarBatteryProAct.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;

            // No dialog was shown for this item and none is closed; it opens a helper screen for
            // the device.
            case AR_NAVIGATION:
                SettingCommonHelperActivity.launchWithModel(activity, activity.getDeviceIdOfDevice(), HelperModel.GUIDE_AR_NAV);
                break;

            // Only closes the dialog opened above; nothing is sent and no screen is opened.
            case PTZ:
                activity.dismissProgressDialog();
                break;

            // Every item without its own case, including GET_LOG and ADVANCED_SETTING, only closes
            // the dialog.
            default:
                activity.dismissProgressDialog();
                break;
        }
    }


    @Override
    public void onDataChanged() {
        if (deviceAttr == null) {
            requestWwanInfo();
        } else if (hisiMenu == null) {
            fetchMenus();
        }
    }


    /**
     * Public entry for a full menu reload. An invalid reply or a failure closes the dialog and
     * leaves the local copy as it was.
     */
    public void fetchMenus() {
        // The check avoids a second dialog when this runs right after requestWwanInfo or a set
        // request that already showed one.
        if (!activity.isProgressShowing()) {
            activity.showDefaultProgressDialog();
        }
        CalverelProtos.CalverelPacket packet = com.mibetro.calverel.utils.CalveRelUtils.createStatusPacket();
        bleSession.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket packet) {
                if (isValidResponse(packet)) {
                    // The menu array is taken from the setting-menu result that isValidResponse
                    // has just checked.
                    SettingMenuProtos.SettingMenu.Menu[] menuList = packet.getSettingMenu().getResult().menus.list;
                    applyMenus(menuList);
                } else {
                    activity.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
                activity.dismissProgressDialog();
            }
        });
    }

    /**
     * The dialog is shown as soon as this is called, but the packet goes out only when the
     * Observable is subscribed, once for each subscription.
     */
    public io.reactivex.Observable<Boolean> getMenuObservable() {
        if (!activity.isProgressShowing()) {
            activity.showDefaultProgressDialog();
        }
        CalverelProtos.CalverelPacket packet = com.mibetro.calverel.utils.CalveRelUtils.createStatusPacket();
        // Each subscription sends its own request. The emitter then gets one onNext or one onError
        // from GetAllMenuCallback, and no onComplete.
        return io.reactivex.Observable.create(e -> sendMenuRequest(packet, e));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three must hold. A cancelled result, a missing intent or another request code leaves
        // the copy unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String menu = data.getStringExtra("menu");
            String deviceAttr = data.getStringExtra("deviceAttr");
            // A true refresh flag comes first and returns straight after starting fetchMenus, so
            // any returned JSON is not used.
            boolean isRefresh = data.getBooleanExtra(EXTRA_IS_REQUEST, false);
            if (isRefresh) {
                fetchMenus();
                return;
            }
            // Each object is replaced only when its extra is non-empty. The adapter is given the
            // data again even if neither extra was present.
            if (!TextUtils.isEmpty(menu))
                hisiMenu = JSON.parseObject(menu, HisiMenu.class);
            if (!TextUtils.isEmpty(deviceAttr))
                this.deviceAttr = JSON.parseObject(deviceAttr, HisiDeviceAttr.class);
            adapter.setMenuData(hisiMenu, this.deviceAttr, deviceId);
        }

    }

    /**
     * Does nothing when no loading dialog is up, and it clears the field so a second call is a
     * no-op.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes any loading dialog already showing first, so only one exists at a time. The new one
     * cannot be cancelled by the user.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = new LoadingDialog2(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Package-private so the anonymous and inner callbacks can share it. It checks the packet, its
     * setting menu and that menu's result, in that order, before a caller reads the menus list.
     */
    final boolean isValidResponse(CalverelProtos.CalverelPacket response) {
        return response != null
                && response.getSettingMenu() != null
                && response.getSettingMenu().getResult() != null;
    }

    /**
     * Called inside Observable.create, so it runs on each subscription. The emitter is passed on
     * to the callback that finishes the stream.
     */
    private void sendMenuRequest(CalverelProtos.CalverelPacket packet, io.reactivex.ObservableEmitter<Boolean> e) throws Exception {
        bleSession.getConnection().send(2, MessageNano.toByteArray(packet),
                true,
                new GetAllMenuCallback(packet.type, packet.id, e));
    }

    /**
     * An inner class, so it can call applyMenus, isValidResponse and the activity of this
     * presenter while turning the BLE callback into emitter events.
     */
    class GetAllMenuCallback extends CalverelResponseCallback {
        final io.reactivex.ObservableEmitter<Boolean> emitter;

        GetAllMenuCallback(int type, int id, io.reactivex.ObservableEmitter<Boolean> e) {
            super(type, id);
            emitter = e;
        }

        @Override
        public void onSuccess(CalverelProtos.CalverelPacket packet) {
            if (isValidResponse(packet)) {
                SettingMenuProtos.SettingMenu.Menu[] menuList = packet.getSettingMenu().getResult().menus.list;
                // The copy is applied before onNext, so a subscriber sees the updated hisiMenu.
                // applyMenus also closes the dialog on this path.
                applyMenus(menuList);
                emitter.onNext(true);
            } else {
                activity.dismissProgressDialog();
                // An invalid reply is reported as false, not as an error, so subscribers tell it
                // apart from a transport failure.
                emitter.onNext(false);
            }
        }

        @Override
        public void onFailure(int errorCode, CalverelProtos.CalverelPacket packet) {
            activity.dismissProgressDialog();
            // The dialog is closed before onError, so the error handler of a subscriber does not
            // need to close it. The message contains TAG and the error code.
            emitter.onError(new Exception(TAG + " : ble request getAllMenu -------Error code " + errorCode));
        }
    }

    @Override
    public void onBack() {
        // Back handling is passed to PresenterUtils with this presenter as the argument.
        PresenterUtils.handleBack(this);
    }


}
