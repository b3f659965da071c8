/*
 * Keeps a settings screen in step with a device reached through a BleDeviceModel connection,
 * holding the device's values in a local HisiMenu and HisiDeviceAttr. Values arrive as JSON intent
 * extras or as a protobuf menu list. parseMenus maps that list, entry by entry by menu id, onto
 * string fields, then caches the menu per device channel and rebuilds the adapter. A user edit
 * reaches saveValue, which encodes the value into a MenuSetRequest under the same menu id and
 * sends it. hisiMenu changes only after the reply carries result code 0. applyValue runs actions
 * and opens child screens, handing state across through putDeviceExtras, while checkDeviceState
 * loads attributes first and the menu second.
 */
package com.mibetro.calverel.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.CalverelResponseCallback;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.mibetro.calverel.ui.activity.AboutActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.HeartbeatSender;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceActionUtils;
import com.mibetro.calverel.utils.ResolutionFormatter;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.google.protobuf.nano.MessageNano;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import contract.HeartbeatCallback;
import functions.ThrowingRunnable;

public class HisiSettingPresenter extends BaseSettingPresenter {

    /**
     * Local copy of the device's settings, every value kept as a string. Switches are "1" or "0"
     * (boolToFlag), numbers are decimal strings, and EMPTY_MARK is written into fields that the
     * device reports with supportble -1 or does not report. It is filled from the intent, from
     * onActivityResult or by parseMenus, and each successful setter writes into it. While it is
     * null, checkDeviceState asks the device for the menu.
     */
    private HisiMenu hisiMenu;
    /**
     * Device attributes such as name, software version, channel, device time and 4G info. It stays
     * null until the intent supplies it or parseMenus creates it, and checkDeviceState loads it
     * before anything else when it is null.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Lets cancelTimer call heartbeatSender.start() at most once for this presenter; it is set
     * once and never reset to false.
     */
    private boolean heartbeatStarted = false;
    /**
     * Read from the intent and only handed on again by putDeviceExtras; no other code here reads
     * it.
     */
    private String wifiPwd;
    /**
     * Scratch value shared by the switch setters. Each branch writes it from isEqualOne(v) and
     * copies it into a proto onoff field within the same call, so its value between calls carries
     * no meaning.
     */
    private boolean switchOn;
    /**
     * Same value as Android's Activity.RESULT_OK. onDataLoaded sets it as the activity result, and
     * onActivityResult compares incoming result codes against it.
     */
    public static final int RESULT_OK = -1;
    public static final int ZERO = 0;
    /**
     * Written into hisiMenu fields that parseMenus finds absent or flagged with supportble -1, and
     * by clearMenuValues.
     */
    public static final String EMPTY_MARK = "#";
    /**
     * Boolean result extra. When a child screen returns it as true, onActivityResult reloads the
     * menu from the device and ignores any JSON sent back with it.
     */
    public static final String EXTRA_IS_REQUEST = "IS_REQUEST";
    /**
     * Formats the phone's current time for the SYSTEMTIME request. getPrefix parses
     * deviceAttr.getDevts() with the same 14-digit pattern, so a time sent here can be shown again
     * without reloading.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    /**
     * Connection used by every request in this class and shared with heartbeatSender.
     */
    private final BleDeviceModel bleDevice;
    private final HeartbeatSender heartbeatSender;
    /**
     * Paired by index with micValues: getTitle finds a value in micValues and shows the name at
     * the same index here.
     */
    private String[] micNames;
    private String[] micValues;
    /**
     * Last 4G device info received by requestWwanInfo; it stays cached until parseMenus copies it
     * into deviceAttr through applyWwanInfo.
     */
    private WwanProtos.Wwan.DeviceInfo wwanDeviceInfo;

    /**
     * The activity's device id keys both the BleDeviceManager lookup and the DeviceDatabase record
     * passed to getOrCreateDevice. heartbeatSender is built on that same device object.
     * readIntentExtras reads resources through activity, so it runs only after super(...) has been
     * called.
     */
    public HisiSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter2 adapter) {
        super(activity, adapter, CalveRelConstants.OPTION_37);
        bleDevice = BleDeviceManager.getInstance()
                .getOrCreateDevice(activity.getDeviceIdOfDevice(), DeviceDatabase.getInstance(activity).getDevice(activity.getDeviceIdOfDevice()));
        heartbeatSender = new HeartbeatSender(bleDevice);
        readIntentExtras(activity.getIntent());

    }

    /**
     * Restores state from the launching screen. The "menu" and "deviceAttr" extras are the JSON
     * strings that putDeviceExtras writes, parsed back with fastjson. An empty or missing extra
     * leaves its field null, so checkDeviceState will ask the device for it. The mic arrays are
     * loaded only when an intent is present.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            String menu = intent.getStringExtra("menu");
            String devAttr = intent.getStringExtra("deviceAttr");
            wifiPwd = intent.getStringExtra("wifi_pwd");

            if (!TextUtils.isEmpty(menu))
                hisiMenu = JSON.parseObject(menu, HisiMenu.class);

            if (!TextUtils.isEmpty(devAttr))
                deviceAttr = JSON.parseObject(devAttr, HisiDeviceAttr.class);

            // Both arrays come from resources and must keep the same length and order, because
            // getTitle takes an index from micValues and reads micNames at that index.
            micNames = activity.getResources().getStringArray(R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(R.array.hisi_apk_mic_values);
        }
    }

    /**
     * checkDeviceState posts this with a 500 ms delay. The check is repeated here so that no
     * request is sent when a menu arrived in the meantime, for example through onActivityResult.
     */
    private void requestMenuIfNull() {
        if (hisiMenu == null) {
            requestSettingMenu();
        }
    }

    /**
     * The progress dialog is dismissed on both outcomes. A reply stores its wwan device info, if
     * it carries any, and then requests the menu. A failure requests nothing, and deviceAttr stays
     * as it was, possibly null.
     */
    private void requestWwanInfo() {
        // Packet type 2 with id 0. The same type and id are given to CalverelResponseCallback for
        // this exchange. Only this success path goes on to requestSettingMenu, so attributes and
        // menu load in that order.
        CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
        packet.type = 2;
        packet.id = 0;
        bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket p) {
                activity.dismissProgressDialog();
                // A reply replaces the cached info only when it carries both a wwan part and its
                // device info. Otherwise any earlier info stays and is applied later.
                if (p.getWwan() != null && p.getWwan().getDeviceInfo() != null) {
                    wwanDeviceInfo = p.getWwan().getDeviceInfo();
                }
                requestSettingMenu();
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                activity.dismissProgressDialog();
            }
        });
    }

    /**
     * Runs action once the heartbeat sender reports back, on success or failure alike (see
     * startWithCallback). runQuietly prints any exception, so none reaches the heartbeat callback.
     */
    private void runWithHeartbeat(ThrowingRunnable action) throws Exception {
        startWithCallback(() -> runQuietly(action));
    }

    /**
     * Result path for most saveValue branches. On result code 0 the modify_success snackbar
     * appears before onSuccess writes the new value into hisiMenu.
     */
    private void handleSimpleResult(CalverelProtos.CalverelPacket packet, ThrowingRunnable onSuccess) {
        handleResultWithToast(packet, onSuccess, true);
    }

    /**
     * Success requires a setting-menu result with code 0 (isSuccessResult). An exception from
     * onSuccess is only printed, so a partly applied update still keeps any success snackbar
     * already shown. On failure only modify_fail is shown; unlike showModifyFailed, this path does
     * not re-render the current item. The two menu loaders pass false, so a reload shows no
     * snackbar.
     */
    private void handleResultWithToast(CalverelProtos.CalverelPacket packet, ThrowingRunnable onSuccess, boolean showToastOnSuccess) {
        activity.dismissProgressDialog();
        if (isSuccessResult(packet)) {
            if (showToastOnSuccess) {
                activity.showSnack(activity.getString(R.string.modify_success));
            }
            try {
                onSuccess.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.showSnack(activity.getString(R.string.modify_fail));
        }
    }

    /**
     * Sorts a set reply three ways. Code 0 shows modify_success, then runs onSuccess. Code 7 or 8
     * runs onRetry, which every caller here uses to open an explanatory dialog. Any other code, a
     * packet without a result, or an exception from either callback ends in showModifyFailed.
     * Example: code 8 opens the dialog with no snackbar, while code 3 shows modify_fail and
     * re-renders settingMenu.
     */
    public void handleResultWithRetry(CalverelProtos.CalverelPacket packet, ThrowingRunnable onSuccess, ThrowingRunnable onRetry) {
        activity.dismissProgressDialog();
        try {
            if (hasSettingMenuResult(packet)) {
                int resultCode = packet.getSettingMenu().getResult().code;
                if (isSuccessResult(packet)) {
                    activity.showSnack(activity.getString(R.string.modify_success));
                    onSuccess.run();
                } else if (isRetryCode(resultCode)) {
                    onRetry.run();
                } else {
                    showModifyFailed();
                }
            } else {
                showModifyFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showModifyFailed();
        }
    }

    /**
     * Makes the same three-way split as handleResultWithRetry but shows no success snackbar. Its
     * callers, the parking activity detect setter and the time-lapse setter, show their own
     * snackbar depending on the value and on isSingle.
     */
    public void handleSettingResult(CalverelProtos.CalverelPacket packet, ThrowingRunnable onSuccess, ThrowingRunnable onRetry) {
        activity.dismissProgressDialog();
        try {
            if (hasSettingMenuResult(packet)) {
                int resultCode = packet.getSettingMenu().getResult().code;
                if (isSuccessResult(packet)) {
                    onSuccess.run();
                } else if (isRetryCode(resultCode)) {
                    onRetry.run();
                } else {
                    showModifyFailed();
                }
            } else {
                showModifyFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showModifyFailed();
        }
    }

    /**
     * Null-safe walk from packet to settingMenu to result. Every reader of result.code here calls
     * this first.
     */
    private boolean hasSettingMenuResult(CalverelProtos.CalverelPacket packet) {
        return packet != null
                && packet.getSettingMenu() != null
                && packet.getSettingMenu().getResult() != null;
    }

    /**
     * Only code 0 (ERROR_CODE_OK) counts as success. A packet without a result is never a success.
     */
    private boolean isSuccessResult(CalverelProtos.CalverelPacket packet) {
        return hasSettingMenuResult(packet)
                && packet.getSettingMenu().getResult().code == ERROR_CODE_OK;
    }

    /**
     * Codes 7 and 8 are the only ones that run a retry callback instead of the generic failure
     * path.
     */
    private boolean isRetryCode(int resultCode) {
        return resultCode == ERROR_CODE_FAILED_TO_AWAKE
                || resultCode == ERROR_CODE_LOW_BATTERY_WAKE_FAILURE;
    }

    /**
     * The "1"/"0" flags match what CalveRelUtils.isEqualOne reads back in saveValue.
     */
    private String boolToFlag(boolean on) {
        return on ? "1" : "0";
    }

    /**
     * Common failure path. It dismisses the progress dialog, shows modify_fail, then calls
     * onItemClick for the item saveValue recorded last, so that item is drawn again from hisiMenu,
     * which still holds the old value.
     */
    private void showModifyFailed() {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        onItemClick(settingMenu);
    }

    /**
     * Although declared to throw, it catches and prints every Exception, so callers never receive
     * one from runnable.
     */
    private static void runQuietly(ThrowingRunnable runnable) throws Exception {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * configure sets the data type on intentData, and the redesigned settings screen starts only
     * if configure returns without throwing. Any exception, including one from startByPresenter,
     * is printed and not rethrown.
     */
    private void runThenStart(ThrowingRunnable configure, ComRdnIntentData intentData) {
        try {
            configure.run();
            CommonRedesignSettingActivity.startByPresenter(intentData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the redesigned screen with data type 101, but only when the menu has a non-empty
     * wdr_enable value. A null menu or an empty value does nothing. applyValue reaches this
     * through DeviceActionUtils.runIfHdrSupported.
     */
    private void startWdr(ComRdnIntentData intentData) throws Exception {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
            runThenStart(() -> setDataType101(intentData), intentData);
        }
    }

    /**
     * Each static setDataTypeNNN writes one fixed data type into the intent data and serves as a
     * ThrowingRunnable body for runThenStart; applyValue pairs each route with one of them.
     */
    private static void setDataType101(ComRdnIntentData data) throws Exception {
        data.setDataType(101);
    }

    private static void setDataType102(ComRdnIntentData data) throws Exception {
        data.setDataType(102);
    }

    private static void setDataType103(ComRdnIntentData data) throws Exception {
        data.setDataType(103);
    }

    private static void setDataType104(ComRdnIntentData data) throws Exception {
        data.setDataType(104);
    }

    private static void setDataType105(ComRdnIntentData data) throws Exception {
        data.setDataType(105);
    }

    private static void setDataType106(ComRdnIntentData data) throws Exception {
        data.setDataType(106);
    }

    private static void setDataType107(ComRdnIntentData data) throws Exception {
        data.setDataType(107);
    }

    private static void setDataType109(ComRdnIntentData data) throws Exception {
        data.setDataType(109);
    }

    private static void setDataType111(ComRdnIntentData data) throws Exception {
        data.setDataType(111);
    }

    private static void setDataType112(ComRdnIntentData data) throws Exception {
        data.setDataType(112);
    }

    private static void setDataType113(ComRdnIntentData data) throws Exception {
        data.setDataType(113);
    }

    private static void setDataType116(ComRdnIntentData data) throws Exception {
        data.setDataType(116);
    }

    private static void setDataType117(ComRdnIntentData data) throws Exception {
        data.setDataType(117);
    }

    private static void setDataType119(ComRdnIntentData data) throws Exception {
        data.setDataType(119);
    }

    private static void setDataType120(ComRdnIntentData data) throws Exception {
        data.setDataType(120);
    }

    private static void setDataType121(ComRdnIntentData data) throws Exception {
        data.setDataType(121);
    }

    private static void setDataType122(ComRdnIntentData data) throws Exception {
        data.setDataType(122);
    }

    private static void setDataType123(ComRdnIntentData data) throws Exception {
        data.setDataType(123);
    }

    private static void setDataType124(ComRdnIntentData data) throws Exception {
        data.setDataType(124);
    }

    private static void setDataType125(ComRdnIntentData data) throws Exception {
        data.setDataType(125);
    }

    private static void setDataType126(ComRdnIntentData data) throws Exception {
        data.setDataType(126);
    }

    /**
     * Sets the motor boot and parking positions, adas_on, support_device_log, camera setting and
     * back mirror to EMPTY_MARK. parseMenus calls it when none of mids 61, 62 and 64 arrived, or
     * when the last of them has supportble 0.
     */
    private void clearMenuValues() {
        hisiMenu.setMotor_boot_position(EMPTY_MARK);
        hisiMenu.setMotor_parking_position(EMPTY_MARK);
        hisiMenu.setAdas_on(EMPTY_MARK);
        hisiMenu.setSupport_device_log(EMPTY_MARK);
        setCameraAndMirror(EMPTY_MARK);
    }

    private void setCameraAndMirror(String value) {
        hisiMenu.setCamera_setting_enable(value);
        hisiMenu.setBack_mirror_enable(value);
    }

    /**
     * Copies the 4G channel and version from the cached reply into deviceAttr and leaves them as
     * they are when nothing is cached. It needs a non-null deviceAttr, which parseMenus guarantees
     * before calling it.
     */
    private void applyWwanInfo() {
        if (wwanDeviceInfo != null) {
            deviceAttr.setmBle4gChannel(wwanDeviceInfo.channel4G);
            deviceAttr.setmBle4gVersion(wwanDeviceInfo.version4G);
        }
    }

    /**
     * Shared by both success paths of setTimeLapseRecord. It stores the lapse value, redraws the
     * rows that depend on the item, then re-renders settingMenu.
     */
    private void applyLapseRecord(String value, SettingMenu menuItem) {
        hisiMenu.setLapserec_on(value);
        adapter.notifyItemsDependingOn(menuItem);
        onItemClick(settingMenu);
    }

    /**
     * Writes the three extras that readIntentExtras and onActivityResult read, skipping null
     * values so that the receiver finds them empty. hisiMenu and deviceAttr are serialized with
     * fastjson. createIntent uses it for child screens, and onDataLoaded for the result returned
     * to the parent.
     */
    private void putDeviceExtras(Intent intent) {
        if (hisiMenu != null) {
            intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        }
        if (deviceAttr != null) {
            intent.putExtra("deviceAttr", JSON.toJSONString(deviceAttr));
        }
        if (wifiPwd != null) {
            intent.putExtra("wifi_pwd", wifiPwd);
        }
    }

    /**
     * Linear search using String.equals. A target that is not found, or a null target, gives 0
     * rather than -1, so callers can index a parallel array directly. Example: "1" in
     * {"0","1","2"} gives 1, and "5" gives 0.
     */
    public int indexOfOption(String target, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(target)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Result codes read from packet.getSettingMenu().getResult().code. Code 0 is success, 7 and 8
     * trigger the retry callbacks, and every other code is a failure.
     */
    private static final int ERROR_CODE_FAILED_TO_AWAKE = 7;
    private static final int ERROR_CODE_LOW_BATTERY_WAKE_FAILURE = 8;
    private static final int ERROR_CODE_OK = 0;

    /**
     * Chooses the resolution list for the stored encoder. Exactly "hevc" selects the hevc list;
     * anything else, including null or no menu, selects the h264 list. parseMenus case 43 fills
     * both lists from camera 0.
     */
    @Override
    public String[] getOptions() {
        return hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())
                ? getHevcOptions() : getH264Options();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Maps each reported Menu onto hisiMenu or deviceAttr by its mid, first creating either one if
     * it is null so later steps can rely on both. Most branches copy a value only when their
     * sub-message is present, so an absent one keeps the previous value. Unknown mids are ignored.
     * An exception here, for example from Long.parseLong or an empty list, is caught by
     * handleResultWithToast and skips the caching and adapter refresh at the end.
     */
    private void parseMenus(SettingMenuProtos.SettingMenu.Menu[] menus) {
        if (hisiMenu == null) {
            hisiMenu = new HisiMenu();
        }
        if (deviceAttr == null) {
            deviceAttr = new HisiDeviceAttr();
        }

        // Remembers the last entry that carries the BLE support check done after the loop
        SettingMenuProtos.SettingMenu.Menu last = null;
        for (SettingMenuProtos.SettingMenu.Menu menu : menus) {
            // Logs every entry before it is mapped, including mids that no branch handles.
            LogUtils.log("ble com set ", "parseMenu " + menu);
            // Mids 22, 26 to 29, 33, 40, 42 and 63 have no branch and fall through to default
            // untouched.
            switch (menu.mid) {
                case 0:
                    if (menu.getVideoEnc() != null)
                        hisiMenu.setVideoencode(menu.getVideoEnc().s);
                    break;
                case 1:
                    if (menu.getVideoRes() != null)
                        hisiMenu.setResolution(menu.getVideoRes().s);
                    break;
                case 2:
                    if (menu.getVideoSplitTime() != null)
                        hisiMenu.setSplittime(String.valueOf(menu.getVideoSplitTime().seconds));
                    break;
                case 3:
                    if (menu.getVideoHdrSiwtch() != null)
                        hisiMenu.setWdr_enable(boolToFlag(menu.getVideoHdrSiwtch().onoff));
                    break;
                case 4:
                    if (menu.getVideoWatermarkSwitch() != null)
                        hisiMenu.setWatermark_on(boolToFlag(menu.getVideoWatermarkSwitch().onoff));
                    break;
                case 5:
                    if (menu.getVideoAntiFlicker() != null)
                        hisiMenu.setP1N0enable(String.valueOf(menu.getVideoAntiFlicker().type));
                    break;
                case 6:
                    if (menu.getParkingCollisionSwitch() != null)
                        hisiMenu.setCollision_detection_enable(boolToFlag(menu.getParkingCollisionSwitch().onoff));
                    break;
                case 7:
                    if (menu.getParkingCollisionSensitivity() != null)
                        hisiMenu.setCollision_detection_sens(String.valueOf(menu.getParkingCollisionSensitivity().level));
                    break;
                case 8:
                    if (menu.getParkingCollisionReactTime() != null)
                        hisiMenu.setCollision_response_strategy(String.valueOf(menu.getParkingCollisionReactTime().minutes));
                    break;
                case 9:
                    if (menu.getParkingActivityDetectSiwtch() != null)
                        hisiMenu.setParking_activity_enable(boolToFlag(menu.getParkingActivityDetectSiwtch().onoff));
                    break;
                case 10:
                    if (menu.getParkingLedLightEffectSwitch() != null)
                        hisiMenu.setParking_light_enable(boolToFlag(menu.getParkingLedLightEffectSwitch().onoff));
                    break;
                case 11:
                    if (menu.getParkingTimeLapseSwitch() != null)
                        hisiMenu.setLapserec_on(boolToFlag(menu.getParkingTimeLapseSwitch().onoff));
                    break;
                case 12:
                    if (menu.getSmartgoEmerRecordSwitch() != null)
                        hisiMenu.setEmergency_video_enable(boolToFlag(menu.getSmartgoEmerRecordSwitch().onoff));
                    break;
                case 13:
                    if (menu.getSmartgoEmerRecordCollisionSensitivity() != null)
                        hisiMenu.setEmergency_video_sens(String.valueOf(menu.getSmartgoEmerRecordCollisionSensitivity().sens));
                    break;
                case 14:
                    if (menu.getSmartgoEdogSwitch() != null)
                        hisiMenu.setEdog_on(boolToFlag(menu.getSmartgoEdogSwitch().onoff));
                    break;
                case 15:
                    if (menu.getSmartgoVoiceControlSwitch() != null)
                        hisiMenu.setVoicecontrolenable(boolToFlag(menu.getSmartgoVoiceControlSwitch().onoff));
                    break;
                case 16:
                    if (menu.getSoundPlaybackLanguage() != null)
                        hisiMenu.setLanguage_default(menu.getSoundPlaybackLanguage().s);
                    break;
                case 17:
                    // Only the first list entry is read. saveValue sends two entries, types 1 and
                    // 0, with the same onoff, so the first one reflects the value the app set. An
                    // empty list throws an index exception, which ends parsing early.
                    if (menu.getSoundPowerOnoffToneSwitch() != null)
                        hisiMenu.setSoundenable(boolToFlag(menu.getSoundPowerOnoffToneSwitch().list[0].onoff));
                    break;
                case 18:
                    if (menu.getSoundSpeakerMute() != null)
                        hisiMenu.setVolum_mute_enable(boolToFlag(menu.getSoundSpeakerMute().onoff));
                    break;
                case 19:
                    if (menu.getSoundSpeakerVolumeLevel() != null)
                        hisiMenu.setVolume_level(String.valueOf(menu.getSoundSpeakerVolumeLevel().level));
                    break;
                case 20:
                    if (menu.getSoundRecordVoiceSwitch() != null)
                        hisiMenu.setAudioin_mute(boolToFlag(menu.getSoundRecordVoiceSwitch().onoff));
                    break;
                case 21:
                    if (menu.getSysScreenOffMode() != null)
                        hisiMenu.setScreenoff_type(String.valueOf(menu.getSysScreenOffMode().mode));
                    break;
                case 23:
                    if (menu.getSysNoMoveAutoShutdownTimer() != null)
                        hisiMenu.setParking_entertime(String.valueOf(menu.getSysNoMoveAutoShutdownTimer().minutes));
                    break;
                case 24:
                    if (menu.getSysWifiApAutoBootSwitch() != null)
                        hisiMenu.setWifibootenable(boolToFlag(menu.getSysWifiApAutoBootSwitch().onoff));
                    break;
                case 25:
                    if (menu.getSysWifiApPasswd() != null)
                        hisiMenu.setBleWifiPwd(String.valueOf(menu.getSysWifiApPasswd().s));
                    break;
                case 30:
                    if (menu.getSysTimeSyncWithGpsSwitch() != null)
                        hisiMenu.setGpstime_enable(boolToFlag(menu.getSysTimeSyncWithGpsSwitch().onoff));
                    break;
                case 31:
                    if (menu.getSysTimeSyncWithNetworkSwitch() != null)
                        hisiMenu.setNetworktime_enable(boolToFlag(menu.getSysTimeSyncWithNetworkSwitch().onoff));
                    break;
                case 32:
                    // The device time is written to both systime and devts; getPrefix formats
                    // devts for display.
                    if (menu.getSysTime() != null) {
                        hisiMenu.setSystime(menu.getSysTime().v);
                        deviceAttr.setDevts(menu.getSysTime().v);
                    }
                    break;
                case 34:
                    if (menu.getSysTimeDateFormat() != null)
                        hisiMenu.setDateformat(String.valueOf(menu.getSysTimeDateFormat().v));
                    break;
                case 35:
                    if (menu.getSysSpeedUnit() != null)
                        hisiMenu.setSpeed_unit(String.valueOf(menu.getSysSpeedUnit().v));
                    break;
                case 36:
                    if (menu.getSysDeviceName() != null)
                        deviceAttr.setName(menu.getSysDeviceName().s);
                    break;
                case 37:
                    if (menu.getSysDeviceSoftwareVer() != null)
                        deviceAttr.setSoftversion(menu.getSysDeviceSoftwareVer().ver);
                    break;
                case 38:
                    if (menu.getSysDeviceSoftwareDate() != null)
                        deviceAttr.setSoftversion_date(menu.getSysDeviceSoftwareDate().date);
                    break;
                case 39:
                    // The channel arrives as a string and is parsed with Long.parseLong. A
                    // non-numeric value throws NumberFormatException, which stops parseMenus
                    // before caching and redraw.
                    if (menu.getSysDeviceChannel() != null)
                        deviceAttr.setDevchannel(Long.parseLong(menu.getSysDeviceChannel().channel));
                    break;
                case 41:
                    // Unlike the other branches, this one writes even when the sub-message is
                    // absent: gpsdataversion becomes null and saveWheelPathUpgradeFlag also
                    // receives null.
                    String gpsVersion = menu.getSysDeviceGpsDataVersion() != null ?
                            String.valueOf(menu.getSysDeviceGpsDataVersion().version) : null;
                    deviceAttr.setGpsdataversion(gpsVersion);
                    CalveRelUtils.saveWheelPathUpgradeFlag(activity, gpsVersion);
                    break;
                case 43:
                    // VideoFormat and Front are inner classes, so each needs an enclosing
                    // instance, which the throwaway new HisiMenu() objects supply. A fresh
                    // VideoFormat replaces the old one on each pass, so a reply without camera
                    // info leaves both resolution lists unset.
                    HisiMenu.VideoFormat videoFormat = new HisiMenu().new VideoFormat();
                    HisiMenu.VideoFormat.Front front = new HisiMenu().new VideoFormat().new Front();
                    videoFormat.setFront(front);
                    if (menu.getCameraVideoInfo() != null)
                        for (SettingMenuProtos.SettingMenu.CameraVideoInfo videoInfo : menu.getCameraVideoInfo().list) {
                            // Only camera id 0 fills the front lists, and other cameras are
                            // skipped. Encoder names must equal "h264" or "hevc" exactly;
                            // getOptions checks the same "hevc" string.
                            if (videoInfo.camid == 0) {
                                for (SettingMenuProtos.SettingMenu.VideoEncoderResolution encoderResolution : videoInfo.resolutions.list) {
                                    if ("h264".equals(encoderResolution.encoder)) {
                                        front.setH264(encoderResolution.resolutions);
                                    }

                                    if ("hevc".equals(encoderResolution.encoder)) {
                                        front.setHevc(encoderResolution.resolutions);
                                    }
                                }

                            }
                        }

                    hisiMenu.setVideo_format(videoFormat);
                    break;
                case 44:
                    if (menu.getSoundPlaybackLanguageSupported() != null)
                        hisiMenu.setLanguage_support(menu.getSoundPlaybackLanguageSupported().languags);
                    break;
                case 45:
                    if (menu.getSmartgoEdogPhotoSwitch() != null)
                        hisiMenu.setEdog_photo_enable(boolToFlag(menu.getSmartgoEdogPhotoSwitch().onoff));
                    break;
                case 46:
                    if (menu.getSmartgoEdogRatelimitSwitch() != null)
                        hisiMenu.setEdog_ratelimit_enable(boolToFlag(menu.getSmartgoEdogRatelimitSwitch().onoff));
                    break;
                case 47:
                    if (menu.getSmartgoEdogRoadconditionsSwitch() != null)
                        hisiMenu.setEdog_roadconditions_enable(boolToFlag(menu.getSmartgoEdogRoadconditionsSwitch().onoff));
                    break;
                case 48:
                    if (menu.getSmartgoDataCollectAuthSwitch() != null)
                        hisiMenu.setEdog_auth(boolToFlag(menu.getSmartgoDataCollectAuthSwitch().onoff));
                    break;
                case 49:
                    if (menu.getVideo70MaiLogo() != null)
                        hisiMenu.setLogoshowenable(boolToFlag(menu.getVideo70MaiLogo().onoff));
                    break;
                case 50:
                    if (menu.getSoundKeyToneSwitch() != null)
                        hisiMenu.setKey_volume(boolToFlag(menu.getSoundKeyToneSwitch().onoff));
                    break;
                case 51:
                    if (menu.getParkingVolProtectionThreshold() != null)
                        hisiMenu.setVoltage_threshold(String.valueOf(menu.getParkingVolProtectionThreshold().v));
                    break;
                case 52:
                    if (menu.getSysScreenAutoSleepTime() != null)
                        hisiMenu.setScreenautosleep_time(String.valueOf(menu.getSysScreenAutoSleepTime().time));
                    break;
                case 53:
                    if (menu.getSysSatelitePositionStatus() != null)
                        hisiMenu.setSatelite_position_status(String.valueOf(menu.getSysSatelitePositionStatus().status));
                    break;
                case 54:
                    if (menu.getParkingActivityDetectSensitivity() != null)
                        hisiMenu.setParking_activity_sens(String.valueOf(menu.getParkingActivityDetectSensitivity().level));
                    break;
                case 55:
                    if (menu.getVideoTakeStyleMode() != null)
                        hisiMenu.setTakestyle_mode(String.valueOf(menu.getVideoTakeStyleMode().mode));
                    break;
                case 56:
                    if (menu.getSysScreenProtectionMode() != null)
                        hisiMenu.setScreen_protection_mode(String.valueOf(menu.getSysScreenProtectionMode().mode));
                    break;
                case 57:
                    if (menu.getSoundAudioOutVolumeLevel() != null)
                        hisiMenu.setVolume(String.valueOf(menu.getSoundAudioOutVolumeLevel().level));
                    break;
                case 58:
                    SettingMenuProtos.SettingMenu.VideoDemistSwitch videoDemistSwitch = menu.getVideoDemistSwitch();
                    if (videoDemistSwitch != null)
                        hisiMenu.setDemist_enable(boolToFlag(videoDemistSwitch.onoff));
                    break;
                case 59:
                    SettingMenuProtos.SettingMenu.VideoSpeedMarkSwitch videoSpeedMarkSwitch = menu.getVideoSpeedMarkSwitch();
                    if (videoSpeedMarkSwitch != null)
                        hisiMenu.setSpeed_mark_enable(boolToFlag(videoSpeedMarkSwitch.onoff));
                    break;
                case 60:
                    SettingMenuProtos.SettingMenu.VideoLatitudeMarkSwitch videoLatitudeMarkSwitch = menu.getVideoLatitudeMarkSwitch();
                    if (videoLatitudeMarkSwitch != null)
                        hisiMenu.setLatitude_mark_enable(boolToFlag(videoLatitudeMarkSwitch.onoff));
                    break;

                case 61:
                    // supportble -1 blanks only this entry's own fields at once. supportble 0 on
                    // the last of mids 61, 62 and 64 blanks all of them after the loop. Example:
                    // 61 with supportble 1 followed by 64 with supportble 0 leaves last at 64, so
                    // clearMenuValues also blanks the camera and mirror fields.
                    if (menu.supportble == -1) {
                        setCameraAndMirror(EMPTY_MARK);
                    }
                    last = menu;
                    break;
                case 62:
                    if (menu.supportble == -1) {
                        hisiMenu.setAdas_on(EMPTY_MARK);
                    }
                    last = menu;
                    break;
                case 64:
                    if (menu.supportble == -1) {
                        hisiMenu.setSupport_device_log(EMPTY_MARK);
                    }
                    last = menu;
                    break;
                case 65:
                    SettingMenuProtos.SettingMenu.VideoRemoteLiveSwitch videoRemoteLiveSwitch = menu.getVideoRemoteLiveSwitch();
                    if (videoRemoteLiveSwitch != null) {
                        hisiMenu.setRemote_live_enable(boolToFlag(videoRemoteLiveSwitch.onoff));
                    }
                    break;
                case 66:
                    SettingMenuProtos.SettingMenu.ParkingMonitorDuration parkingMonitorDuration = menu.getParkingMonitorDuration();
                    if (parkingMonitorDuration != null) {
                        // The default duration is always stored. The list of choices, turned into
                        // decimal strings for getDefaultValues, is replaced only when it is
                        // non-empty, so an empty list keeps the previous choices.
                        hisiMenu.setDefault_duration(String.valueOf(parkingMonitorDuration.defaultvalue));
                        if (parkingMonitorDuration.value != null && parkingMonitorDuration.value.length > 0) {
                            String[] d = new String[parkingMonitorDuration.value.length];
                            for (int i = 0; i < d.length; i++) {
                                d[i] = String.valueOf(parkingMonitorDuration.value[i]);
                            }
                            hisiMenu.setParking_duration(d);
                        }
                    }
                    break;
                case 67:
                    SettingMenuProtos.SettingMenu.SysWfiBandSwitch sysWfiBandSwitch = menu.getSysWifiBandSwitch();
                    if (sysWfiBandSwitch != null) {
                        hisiMenu.setWifi_band(String.valueOf(sysWfiBandSwitch.band));
                    }
                    break;
                case 68:
                    SettingMenuProtos.SettingMenu.Parking_protection_threshold batteryThershold = menu.getParkingProtectionThreshold();
                    if (batteryThershold != null) {
                        hisiMenu.setBattery_protection_level(String.valueOf(batteryThershold.level));
                    }
                    break;
                case 69:
                    SettingMenuProtos.SettingMenu.ParkingDrivingReminder drivingReminder = menu.getParkingDrivingReminder();
                    if (drivingReminder != null) {
                        hisiMenu.setDriving_reminder_enable(boolToFlag(drivingReminder.onoff));
                    }
                    break;
                case 70:
                    SettingMenuProtos.SettingMenu.ParkingActivityDetectReactTime reactTime = menu.getParkingActivityDetectReactTime();
                    if (reactTime != null) {
                        hisiMenu.setParking_activity_res_strategy(String.valueOf(reactTime.minutes));
                    }
                    break;
                case 71:
                    // Mids 71 and 72 carry no value that is read: their presence alone sets the
                    // motor positions to EMPTY_MARK.
                    hisiMenu.setMotor_boot_position(EMPTY_MARK);
                    break;
                case 72:
                    hisiMenu.setMotor_parking_position(EMPTY_MARK);
                    break;
                case 73:
                    SettingMenuProtos.SettingMenu.SmartVoiceControlLanguage controlLanguage = menu.getSmartgoVoiceControlLanguage();
                    if (controlLanguage != null) {
                        hisiMenu.setVoicecontrollanguage_default(controlLanguage.s);
                    }
                    break;
                case 74:
                    if (menu.getSmartgoVoiceControlLanguageSupport() != null) {
                        hisiMenu.setVoicecontrollanguage_support(menu.getSmartgoVoiceControlLanguageSupport().languags);
                    }
                    break;
                default:
                    break;
            }
        }
        // last is null when none of mids 61, 62 and 64 arrived. Null and supportble 0 both blank
        // every field that clearMenuValues covers.
        if (last == null || last.supportble == 0) {
            clearMenuValues();
        }
        // The order matters. applyWwanInfo needs the non-null deviceAttr made above, and the cache
        // and the adapter items are built only after every entry has been applied.
        applyWwanInfo();
        CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), hisiMenu);
        adapter.setItems(buildMenuItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the full menu with a status packet. A success reply runs through parseMenus with no
     * snackbar, and a result code other than 0 shows modify_fail through handleResultWithToast. A
     * transport failure is only logged.
     */
    public void requestSettingMenu() {
        CalverelProtos.CalverelPacket packet = CalveRelUtils.createStatusPacket();
        bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket p) {
                handleResultWithToast(p, () -> parseMenus(p.getSettingMenu().getResult().menus.list), false);
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                LogUtils.i("ble com set ", " menu proto err " + errorCode + (errorPacket == null ? " null " : errorPacket));
            }
        });
    }

    /**
     * Same request as requestSettingMenu, but after parsing it also calls onItemClick for
     * settingMenu so the item being edited is drawn from the fresh menu. saveValue uses it after
     * encoder and screen sleep time changes.
     */
    public void refreshSettingMenu() {
        CalverelProtos.CalverelPacket packet = CalveRelUtils.createStatusPacket();
        bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {
            @Override
            public void onSuccess(CalverelProtos.CalverelPacket p) {
                handleResultWithToast(p, () -> {
                    parseMenus(p.getSettingMenu().getResult().menus.list);
                    onItemClick(settingMenu);
                }, false);
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                LogUtils.i("ble com set ", " menu proto err " + errorCode + (errorPacket == null ? " null " : errorPacket));
            }
        });
    }

    /**
     * Sends mid 9, the id parseMenus maps to parking_activity_enable, with the switch taken from
     * v. Replies go through handleSettingResult, so codes 7 and 8 open the park monitor failure
     * dialog. setting is reused across the retry call, with its mid and switch overwritten each
     * time.
     */
    private void setParkingActivityDetect(SettingMenu menuItem, String v, SettingMenuProtos.SettingMenu.MenuSetRequest setting, boolean isSingle) {
        switchOn = CalveRelUtils.isEqualOne(v);
        SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch parkingActivityDetectSwitch = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSwitch();
        parkingActivityDetectSwitch.onoff = switchOn;
        setting.menu.mid = 9;
        setting.menu.setParkingActivityDetectSiwtch(parkingActivityDetectSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(setting);
        bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket p) {
                handleSettingResult(p, () -> applyWithConfirm(v, menuItem, setting, isSingle), () -> showParkMonitorFail());
            }

            private void applyWithConfirm(String v, SettingMenu menuItem, SettingMenuProtos.SettingMenu.MenuSetRequest setting, boolean isSingle) throws Exception {
                // Turning on ("1") first shows a wire alert. One of its actions calls
                // retryWithOff, which sends "0" through this same method; the other stores "1" and
                // shows modify_success.
                if (CalveRelConstants.STRING_ONE.equals(v)) {
                    AlertDialogs.showWireOpenAlert(activity, () -> retryWithOff(menuItem, setting),
                            () -> apply(v, menuItem), activity.getPluginName());
                } else {
                    // isSingle is false on the retryWithOff path, so switching back off after the
                    // alert shows no second snackbar.
                    if (isSingle) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                    }
                    hisiMenu.setParking_activity_enable(v);
                    adapter.notifyItemsDependingOn(menuItem);
                }
            }

            private void showParkMonitorFail() throws Exception {
                AlertDialogs.showParkMonitorFail(activity);
            }

            private void retryWithOff(SettingMenu menuItem, SettingMenuProtos.SettingMenu.MenuSetRequest setting) throws Exception {
                // Recursion ends at once, because "0" takes the branch without an alert.
                setParkingActivityDetect(menuItem, CalveRelConstants.STRING_ZERO, setting, false);
            }

            private void apply(String v, SettingMenu menuItem) throws Exception {
                activity.showSnack(activity.getString(R.string.modify_success));

                hisiMenu.setParking_activity_enable(v);
                adapter.notifyItemsDependingOn(menuItem);
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                showModifyFailed();
            }
        });
    }

    /**
     * Follows the same flow as setParkingActivityDetect for mid 11, the time-lapse switch. "1"
     * goes through showWireOpenDialog and "0" applies directly, while codes 7 and 8 open the
     * time-lapse not-connected alert. Applying always goes through applyLapseRecord, which also
     * re-renders the current item.
     */
    private void setTimeLapseRecord(SettingMenu menuItem, String v, SettingMenuProtos.SettingMenu.MenuSetRequest setting, boolean isSingle) {
        switchOn = CalveRelUtils.isEqualOne(v);
        SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch parkingTimeLapseSwitch = new SettingMenuProtos.SettingMenu.ParkingTimeLapseSwitch();
        parkingTimeLapseSwitch.onoff = switchOn;
        setting.menu.mid = 11;
        setting.menu.setParkingTimeLapseSwitch(parkingTimeLapseSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(setting);
        bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket p) {
                handleSettingResult(p, () -> applyWithConfirm(v, menuItem, setting, isSingle), () -> showTimeLapseFail());
            }

            private void applyWithConfirm(String v, SettingMenu menuItem, SettingMenuProtos.SettingMenu.MenuSetRequest setting, boolean isSingle) throws Exception {
                if (CalveRelConstants.STRING_ONE.equals(v)) {
                    AlertDialogs.showWireOpenDialog(activity, () -> retryWithOff(menuItem, setting),
                            () -> apply(v, menuItem));
                } else {
                    if (isSingle) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                    }
                    applyLapseRecord(v, menuItem);
                }
            }

            private void showTimeLapseFail() throws Exception {
                AlertDialogs.showTimelapseNotConnected(activity);
            }

            private void retryWithOff(SettingMenu menuItem, SettingMenuProtos.SettingMenu.MenuSetRequest setting) throws Exception {
                setTimeLapseRecord(menuItem, CalveRelConstants.STRING_ZERO, setting, false);
            }

            private void apply(String v, SettingMenu menuItem) throws Exception {
                activity.showSnack(activity.getString(R.string.modify_success));
                applyLapseRecord(v, menuItem);
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                showModifyFailed();
            }
        });
    }

    @Override
    public String formatValue(Object value, boolean k, boolean showKbps) {
        // A null value gives an empty string. Any other value is cast to String, so a non-String
        // throws ClassCastException. k and showKbps go to ResolutionFormatter unchanged.
        if (value == null) return "";
        return ResolutionFormatter.formatResolution((String) value, k, showKbps);
    }

    @Override
    public String getTitle() {
        // Shows the mic name for the stored audioin_mute value. Its index in micValues picks the
        // name in micNames, and an unknown value falls back to index 0. With no menu or an empty
        // value the title is empty.
        return hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute()) ? micNames[indexOfOption(hisiMenu.getAudioin_mute(), micValues)] : "";
    }

    /**
     * Turns deviceAttr.devts, a 14-digit yyyyMMddHHmmss string, into the display pattern from the
     * date_format_yyyyMMddHHmmss resource. A null deviceAttr or an empty or unparsable value gives
     * "". A local formatter with the same pattern as the timeFormat field does the parsing.
     */
    @Override
    public String getPrefix() {
        if (deviceAttr != null) {
            Date date = null;

            try {
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                if (!TextUtils.isEmpty(deviceAttr.getDevts())) {
                    date = timeFormat.parse(deviceAttr.getDevts());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (date != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(activity.getString(R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH);
                return dateFormat.format(date.getTime());
            }
        }
        return "";
    }

    /**
     * Returns the front list filled by parseMenus case 43, or an empty array when there is no menu
     * or no video format yet.
     */
    private String[] getH264Options() {
        return hisiMenu != null && hisiMenu.getVideo_format() != null
                ? hisiMenu.getVideo_format().getFront().getH264()
                : new String[0];
    }

    private String[] getHevcOptions() {
        return hisiMenu != null && hisiMenu.getVideo_format() != null
                ? hisiMenu.getVideo_format().getFront().getHevc()
                : new String[0];
    }

    @Override
    public String[] getOptionNames() {
        // Languages supported for voice control, filled from mid 74, or an empty array before any
        // menu exists.
        return hisiMenu != null ? hisiMenu.getVoicecontrollanguage_support() : new String[0];
    }

    @Override
    public String[] getEntries() {
        // Playback languages supported, filled from mid 44, or an empty array before any menu
        // exists.
        return hisiMenu != null ? hisiMenu.getLanguage_support() : new String[0];
    }

    @Override
    public String[] getValues(SettingMenu item) {
        // The allowed values come from the menu item itself, not from the device menu.
        return item.getHisiValues();
    }

    @Override
    public String[] getDefaultValues() {
        // Parking monitor duration choices from mid 66, as decimal strings.
        return hisiMenu != null && hisiMenu.getParking_duration() != null ? hisiMenu.getParking_duration() : new String[0];
    }

    @Override
    public Intent createIntent(Class clazz, Integer requestCode) {
        // Adds the current menu, attributes and wifi password to the base intent, so a child
        // screen starts from the same state.
        Intent intent = super.createIntent(clazz, requestCode);
        putDeviceExtras(intent);
        return intent;
    }

    @Override
    public void onBack() {
        // Going back re-checks loading state and fetches whatever is still missing.
        checkDeviceState();
    }

    /**
     * Loads what is missing in a fixed order. A null deviceAttr starts requestWwanInfo, whose
     * success reply then requests the menu. Only when attributes exist and the menu is null is the
     * menu requested on its own, 500 ms later, through requestMenuIfNull. When both exist nothing
     * is sent. The reply handlers dismiss the progress dialog shown here.
     */
    private void checkDeviceState() {
        if (deviceAttr == null) {
            activity.showDefaultProgressDialog();
            requestWwanInfo();
        } else if (hisiMenu == null) {
            activity.showDefaultProgressDialog();
            handler.postDelayed(this::requestMenuIfNull, 500);
        }
    }

    @Override
    public void onDataLoaded() {
        // Sets RESULT_OK with the current state as extras, in the format that onActivityResult and
        // readIntentExtras parse, so a parent screen can take over changes made here.
        Intent intent = new Intent();
        putDeviceExtras(intent);
        this.activity.setResult(RESULT_OK, intent);
    }

    @Override
    public void onDataChanged() {
        checkDeviceState();
    }

    @Override
    public void refreshView() {
        // Schedules a delayed message through the base class with its numeric arguments passed
        // unchanged. Its action runs under runWithHeartbeat, so each run waits for the heartbeat
        // sender's callback.
        postDelayedMessage(new BaseSettingPresenter.DelayedMessage(0, 1073741823, 3000L, 1, action -> runWithHeartbeat(action::run)));
    }

    @Override
    public boolean isLocked() {
        // True only when edog_auth is "1" per isEqualOne. It reads hisiMenu directly, so the menu
        // must already be loaded.
        return CalveRelUtils.isEqualOne(hisiMenu.getEdog_auth());
    }

    @Override
    public Object getCurrentValue(SettingMenu menu) {
        // Reads the stored value for the item from hisiMenu. saveValue compares an incoming value
        // against it to skip unchanged settings.
        return CalveRelUtils
                .getMenuValue(menu, hisiMenu, null);
    }

    /**
     * Modal with a title, a message and a single button labelled with R.string.know that has no
     * click listener. The cloud edog branch of saveValue uses it for codes 7 and 8.
     */
    public void showInfoDialog(int titleResId, int contentResId) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setTitle(activity.getString(titleResId));
        dialog.setMessage(activity.getString(contentResId));
        dialog.setSingleButton(activity.getString(R.string.know), null);
        dialog.show();
    }

    @Override
    public String[] getOptionsFor(boolean landscape) {
        // Formats each raw option from getOptions with the landscape flag as k and kbps display
        // off. The result has the same length and order, so an index chosen in this list also
        // picks the raw value.
        String[] options = getOptions();
        String[] formattedOptions = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            formattedOptions[i] = formatValue(options[i], landscape, false);
        }
        return formattedOptions;
    }

    /**
     * Sends mid 48, the id that parseMenus reads into edog_auth. Success shows no snackbar, stores
     * value and refreshes the cloud dog help on a CommonRedesignSettingActivity. A transport
     * failure goes to showModifyFailed. The cloud edog branch of saveValue calls it with "0" when
     * that switch is turned off.
     */
    public void setDataCollectAuth(String value) {
        boolean b = CalveRelUtils.isEqualOne(value);
        SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch smartgoDataCollectAuthSwitch = new SettingMenuProtos.SettingMenu.SmartgoDataCollectAuthSwitch();
        smartgoDataCollectAuthSwitch.onoff = b;
        SettingMenuProtos.SettingMenu.MenuSetRequest setting = CalveRelUtils.buildMenuSetRequest();
        setting.menu.mid = 48;
        setting.menu.setSmartgoDataCollectAuthSwitch(smartgoDataCollectAuthSwitch);
        CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(setting);
        bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

            @Override
            public void onSuccess(CalverelProtos.CalverelPacket p) {
                handleResultWithToast(p, () -> apply(value), false);
            }

            private void apply(String value) throws Exception {
                hisiMenu.setEdog_auth(value);
                if (activity instanceof CommonRedesignSettingActivity) {
                    ((CommonRedesignSettingActivity) activity).updateCloudDogHelp();
                }
            }

            @Override
            public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                showModifyFailed();
            }
        });
    }

    @Override
    public void applyValue(SettingMenu menuItem) {
        // A fresh intent data object for this presenter is built on every call, even for branches
        // that do not use it; most route branches only set its data type and start the redesigned
        // screen through runThenStart.
        ComRdnIntentData intentData = new ComRdnIntentData(activity, false, CalveRelConstants.OPTION_37, this);
        SettingMenuProtos.SettingMenu.MenuSetRequest setting = CalveRelUtils.buildMenuSetRequest();
        // Left empty; only the SD_FORMAT and RESET packets carry it.
        SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
        switch (menuItem) {
            case SYSTEMTIME:
                SettingMenuProtos.SettingMenu.SysTime sysTime = new SettingMenuProtos.SettingMenu.SysTime();
                // Pushes the phone's current time, in the yyyyMMddHHmmss pattern, under mid 32. On
                // success the same string is written to systime and to devts, so getPrefix shows
                // the time just sent without reloading.
                Date current = Calendar.getInstance().getTime();
                sysTime.v = timeFormat.format(current);

                setting.menu.mid = 32;
                setting.menu.setSysTime(sysTime);
                CalverelProtos.CalverelPacket packet = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(packet), true, new CalverelResponseCallback(packet.type, packet.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleResultWithToast(p, () -> apply(sysTime.v, menuItem), false);
                    }

                    private void apply(String value, SettingMenu menuItem) throws Exception {
                        hisiMenu.setSystime(value);
                        if (deviceAttr != null) {
                            deviceAttr.setDevts(value);
                        }
                        adapter.notifyItemsDependingOn(menuItem);
                        activity.showSnack(activity.getString(R.string.dc_already_correct_time));

                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            case SD_FORMAT:
                // Shows a formatting dialog and keeps the screen on until a reply arrives. The
                // request is type 4, id 4, with a timeout of 1000 * 40 = 40 000 ms. Both outcomes
                // dismiss the dialog and clear keep-screen-on again.
                activity.dismissProgressDialog();

                showDialog(CalveRelUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                CalverelProtos.CalverelPacket formatPacket = new CalverelProtos.CalverelPacket();
                formatPacket.type = 4;
                formatPacket.id = 4;
                formatPacket.setSystemSetting(systemSetting);
                bleDevice.getConnection().sendWithTimeout(2, MessageNano.toByteArray(formatPacket), true, new CalverelResponseCallback(formatPacket.type, formatPacket.id) {
                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        dismissDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_sd_format_success));
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        dismissDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        // The fail dialog's action runs the whole SD_FORMAT branch again,
                        // including the formatting dialog and keep-screen-on.
                        CalveRelUtils.showFormatFailDialog(activity, () -> apply());
                    }

                    private void apply() throws Exception {
                        applyValue(SettingMenu.SD_FORMAT);
                    }
                }, 1000 * 40);
                break;
            case RESET:
                // Type 4, id 5. Its third send argument is false, unlike every other request here.
                // On success CalveRelUtils.onDeviceReset receives the device id and the activity
                // finishes; on failure only a snackbar appears and the screen stays.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                CalverelProtos.CalverelPacket resetPacket = new CalverelProtos.CalverelPacket();
                resetPacket.type = 4;
                resetPacket.id = 5;
                resetPacket.setSystemSetting(systemSetting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(resetPacket), false, new CalverelResponseCallback(resetPacket.type, resetPacket.id) {
                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        CalveRelUtils.onDeviceReset(activity, activity.getDeviceIdOfDevice());
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                        activity.finish();
                    }
                });
                break;
            case ABOUT:
                // Reads deviceAttr directly, so the attributes must already be loaded. The 4G
                // values are the ones that applyWwanInfo copied from the last wwan reply.
                AboutActivity.start(activity,
                        new AboutActivity.AboutActIntentData(deviceAttr.getSoftversion(), deviceAttr.getSoftversion_date(),
                                deviceAttr.getEdogversion(), deviceAttr.getmBle4gChannel(), deviceAttr.getmBle4gVersion(),
                                CalveRelConstants.OPTION_37, activity.getDeviceIdOfDevice(), deviceAttr.getDevchannel()));
                break;
            case SET_WIFI_PASSPORT_REDESIGN:
                // The child screen gets the whole menu as JSON rather than through
                // putDeviceExtras.
                ChangePwdActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;
            case SPEED_WATERMARK_ROUTE:
                // Started for result with request code 1, which onActivityResult handles by taking
                // back the returned menu and attributes or by reloading.
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 0x08), 1);
                break;
            case P1N_ROUTE:
                runThenStart(() -> setDataType103(intentData), intentData);
                break;
            case VIDEO_CODE_ROUTE:
                runThenStart(() -> setDataType111(intentData), intentData);
                break;
            case GSENSOR_ROUTE:
                runThenStart(() -> setDataType105(intentData), intentData);
                break;
            case TIME_LAPSE_ROUTE:
                runThenStart(() -> setDataType104(intentData), intentData);
                break;
            case HDR_ROUTE:
            case WDR_ROUTE:
                HisiSettingPresenter hisiSettingPresenter = this;
                // Both routes first pass the current resolution to runIfHdrSupported; startWdr
                // then also requires a non-empty wdr_enable.
                DeviceActionUtils.runIfHdrSupported(activity, hisiMenu.getResolution(), () -> hisiSettingPresenter.startWdr(intentData));
                break;
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                runThenStart(() -> setDataType102(intentData), intentData);
                break;
            case VOICE_CONTROL_ROUTE:
                runThenStart(() -> setDataType112(intentData), intentData);
                break;
            case AUDIO_ROUTE:
                runThenStart(() -> setDataType107(intentData), intentData);
                break;
            case CLOUD_ELECTRONIC_DOG_ROUTE:
                runThenStart(() -> setDataType113(intentData), intentData);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                runThenStart(() -> setDataType109(intentData), intentData);
                break;
            case SYSTEMTIME_ROUTE:
                runThenStart(() -> setDataType116(intentData), intentData);
                break;
            case WIFI_SETTING_ROUTE:
                runThenStart(() -> setDataType117(intentData), intentData);
                break;
            case VOLUME_ROUTE:
                // Only Mai4800HisiCalveRel opens VolumeActivity with the serialized menu. Every
                // other device uses the redesigned screen with data type 106.
                if (activity.getCalveRel() instanceof Mai4800HisiCalveRel) {
                    VolumeActivity.launch(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                } else {
                    runThenStart(() -> setDataType106(intentData), intentData);
                }
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                runThenStart(() -> setDataType119(intentData), intentData);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                runThenStart(() -> setDataType120(intentData), intentData);
                break;
            case EVENT_DETECTION_ROUTE:
                runThenStart(() -> setDataType121(intentData), intentData);
                break;
            case MONITOR_LIGHT_ROUTE:
                runThenStart(() -> setDataType122(intentData), intentData);
                break;
            case DETECT_CRASH_ROUTE:
                runThenStart(() -> setDataType123(intentData), intentData);
                break;
            case VOLTAGE_PROTECT_ROUTE:
                runThenStart(() -> setDataType124(intentData), intentData);
                break;
            case VOLTAGE_PROTECT_NINE_ROUTE:
                runThenStart(() -> setDataType126(intentData), intentData);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                // Like the wifi password and volume screens, this one gets the serialized menu and
                // the option constant directly.
                SetSatelliteLocateAct.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_37);
                break;
            case BOOT_UP_ALLOW_P2P_ROUTE:
                runThenStart(() -> setDataType125(intentData), intentData);
                break;
            default:
                break;
        }
    }

    @Override
    public void saveValue(SettingMenu menuItem, String v) {
        settingMenu = menuItem;
        // v must be non-null, since equals is called on it. Example: v "1" against a stored "1"
        // calls onItemClick and sends nothing, not even the progress dialog.
        if (v.equals(CalveRelUtils.getMenuValue(menuItem, hisiMenu, null))) {
            onItemClick(settingMenu);
            return;
        }
        activity.showDefaultProgressDialog();
        // One request object shared by the branches below; DATEFORMAT builds its own instead.
        SettingMenuProtos.SettingMenu.MenuSetRequest setting = CalveRelUtils.buildMenuSetRequest();
        switch (menuItem) {
            // The date format is sent as an int under mid 34; a non-numeric v throws
            // NumberFormatException from parseInt before anything is sent. getDateFormat reads
            // this value, and SYSTEMTIME_ROUTE is redrawn along with the item.
            case DATEFORMAT:
                SettingMenuProtos.SettingMenu.SysTimeDateFormat dateFormat = new SettingMenuProtos.SettingMenu.SysTimeDateFormat();
                dateFormat.v = Integer.parseInt(v);
                SettingMenuProtos.SettingMenu.MenuSetRequest dateFormatRequest = CalveRelUtils.buildMenuSetRequest();
                dateFormatRequest.menu.mid = 34;
                dateFormatRequest.menu.setSysTimeDateFormat(dateFormat);
                CalverelProtos.CalverelPacket dateFormatPacket = CalveRelUtils.wrapSetPacket(dateFormatRequest);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(dateFormatPacket), true, new CalverelResponseCallback(dateFormatPacket.type, dateFormatPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        activity.dismissProgressDialog();
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String value, SettingMenu menuItem) throws Exception {
                        hisiMenu.setDateformat(value);
                        adapter.notifyItemsDependingOn(menuItem);
                        adapter.notifyItemsDependingOn(SettingMenu.SYSTEMTIME_ROUTE);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Wifi auto-start switch under mid 24, stored as wifibootenable.
            case WIFI_SETTING:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch sysWifiApAutoBootSwitch = new SettingMenuProtos.SettingMenu.SysWifiApAutoBootSwitch();
                sysWifiApAutoBootSwitch.onoff = switchOn;
                setting.menu.mid = 24;
                setting.menu.setSysWifiApAutoBootSwitch(sysWifiApAutoBootSwitch);
                CalverelProtos.CalverelPacket sysWifiApAutoBootSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(sysWifiApAutoBootSwitchPacket), true, new CalverelResponseCallback(sysWifiApAutoBootSwitchPacket.type, sysWifiApAutoBootSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setWifibootenable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });

                break;
            // Both audio items share mid 20, stored as audioin_mute, which getTitle maps to a mic
            // name; success also re-renders settingMenu.
            case AUDIO:
            case AUDIO_N:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SoundRecordVoiceSwitch voiceSwitch = new SettingMenuProtos.SettingMenu.SoundRecordVoiceSwitch();
                voiceSwitch.onoff = switchOn;
                setting.menu.mid = 20;
                setting.menu.setSoundRecordVoiceSwitch(voiceSwitch);
                CalverelProtos.CalverelPacket soundPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(soundPacket), true, new CalverelResponseCallback(soundPacket.type, soundPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setAudioin_mute(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // isSingle is true, so switching off directly shows its own success snackbar.
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                setTimeLapseRecord(menuItem, v, setting, true);
                break;
            // Cloud edog switch under mid 14. Codes 7 and 8 show the 4G info dialog instead of the
            // failure snackbar.
            case CLOUD_ELECTRONIC_DOG:
                switchOn = CalveRelUtils.isEqualOne(v);

                SettingMenuProtos.SettingMenu.SmartgoEdogSwitch smartgoEdogSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogSwitch();
                smartgoEdogSwitch.onoff = switchOn;
                setting.menu.mid = 14;
                setting.menu.setSmartgoEdogSwitch(smartgoEdogSwitch);
                CalverelProtos.CalverelPacket eDogPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(eDogPacket), true, new CalverelResponseCallback(eDogPacket.type, eDogPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleResultWithRetry(p, () -> apply(v), this::showDogDialog);
                    }

                    private void showDogDialog() throws Exception {
                        showInfoDialog(R.string.dc_setting_cloud_electronic_4g_dialog_title, R.string.dc_setting_cloud_electronic_dog_4g_dialog_content);
                    }

                    // Turning off also sends a separate mid 48 request that resets data collection
                    // auth to "0"; turning on opens the agreement screen with the current auth
                    // state. notifyDataSetChanged then redraws the whole list rather than only the
                    // dependent rows.
                    private void apply(String v) throws Exception {
                        hisiMenu.setEdog_on(v);
                        if (CalveRelConstants.STRING_ZERO.equals(v)) {
                            setDataCollectAuth(CalveRelConstants.STRING_ZERO);
                        }
                        if (CalveRelUtils.isSwitchOn(v)) {
                            SetCloudDogAgreementAct.launchWithAnimation(activity, activity.getDeviceIdOfDevice(), CalveRelUtils.isEqualOne(hisiMenu.getEdog_auth()), 2, CalveRelConstants.OPTION_37);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both items send mid 45 and write the same edog_photo_enable field.
            case ELECTRONIC_DOG_PHOTO:
            case CLOUD_ELECTRONIC_DOG_EYE:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch edogPhotoSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogPhotoSwitch();
                edogPhotoSwitch.onoff = switchOn;
                setting.menu.mid = 45;
                setting.menu.setSmartgoEdogPhotoSwitch(edogPhotoSwitch);
                CalverelProtos.CalverelPacket edogPhotoPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(edogPhotoPacket), true, new CalverelResponseCallback(edogPhotoPacket.type, edogPhotoPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String value, SettingMenu menuItem) throws Exception {
                        hisiMenu.setEdog_photo_enable(value);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Road condition switch under mid 47, stored as edog_roadconditions_enable.
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch edogRoadconditionsSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogRoadconditionsSwitch();
                edogRoadconditionsSwitch.onoff = switchOn;
                setting.menu.mid = 47;
                setting.menu.setSmartgoEdogRoadconditionsSwitch(edogRoadconditionsSwitch);

                CalverelProtos.CalverelPacket edogRoadPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(edogRoadPacket), true, new CalverelResponseCallback(edogRoadPacket.type, edogRoadPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setEdog_roadconditions_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both items send mid 46 and write the same edog_ratelimit_enable field.
            case ELECTRONIC_DOG_RATELIMIT:
            case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch serSwitch = new SettingMenuProtos.SettingMenu.SmartgoEdogRatelimitSwitch();
                serSwitch.onoff = switchOn;
                setting.menu.mid = 46;
                setting.menu.setSmartgoEdogRatelimitSwitch(serSwitch);

                CalverelProtos.CalverelPacket edogRateLimitPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(edogRateLimitPacket), true, new CalverelResponseCallback(edogRateLimitPacket.type, edogRateLimitPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setEdog_ratelimit_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Voice control switch under mid 15; success also re-renders settingMenu.
            case VOICE_CONTROL_2:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch vcSwitch = new SettingMenuProtos.SettingMenu.SmartgoVoiceControlSwitch();
                vcSwitch.onoff = switchOn;
                setting.menu.mid = 15;
                setting.menu.setSmartgoVoiceControlSwitch(vcSwitch);
                CalverelProtos.CalverelPacket vcPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(vcPacket), true, new CalverelResponseCallback(vcPacket.type, vcPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setVoicecontrolenable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Split time in whole seconds under mid 2; v must be a decimal string, since parseInt
            // throws on anything else.
            case RECORD_TIME:
                SettingMenuProtos.SettingMenu.VideoSplitTime splitTime = new SettingMenuProtos.SettingMenu.VideoSplitTime();
                splitTime.seconds = Integer.parseInt(v);
                setting.menu.mid = 2;
                setting.menu.setVideoSplitTime(splitTime);
                CalverelProtos.CalverelPacket splitTimePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(splitTimePacket), true, new CalverelResponseCallback(splitTimePacket.type, splitTimePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setSplittime(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // All three entry time items send mid 23 as minutes and write the same
            // parking_entertime field.
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
            case PARK_MONITOR_ENTERTIME_NO_OFF:
                SettingMenuProtos.SettingMenu.SysNoMoveAutoShutdownTimer sysNoMoveAutoShutdownTimer = new SettingMenuProtos.SettingMenu.SysNoMoveAutoShutdownTimer();
                sysNoMoveAutoShutdownTimer.minutes = Integer.parseInt(v);
                setting.menu.mid = 23;
                setting.menu.setSysNoMoveAutoShutdownTimer(sysNoMoveAutoShutdownTimer);
                CalverelProtos.CalverelPacket sysEnterTimePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(sysEnterTimePacket), true, new CalverelResponseCallback(sysEnterTimePacket.type, sysEnterTimePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setParking_entertime(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // WDR switch under mid 3, the same id parseMenus reads into wdr_enable.
            case WDR:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.VideoHdrSwitch videoHdrSwitch = new SettingMenuProtos.SettingMenu.VideoHdrSwitch();
                videoHdrSwitch.onoff = switchOn;
                setting.menu.mid = 3;
                setting.menu.setVideoHdrSiwtch(videoHdrSwitch);
                CalverelProtos.CalverelPacket wdrPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(wdrPacket), true, new CalverelResponseCallback(wdrPacket.type, wdrPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setWdr_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Watermark switch under mid 4, stored as watermark_on.
            case SPEED_WATERMARK:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.VideoWatermarkSwitch videoWatermarkSwitch = new SettingMenuProtos.SettingMenu.VideoWatermarkSwitch();
                videoWatermarkSwitch.onoff = switchOn;
                setting.menu.mid = 4;
                setting.menu.setVideoWatermarkSwitch(videoWatermarkSwitch);
                CalverelProtos.CalverelPacket speedWMPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(speedWMPacket), true, new CalverelResponseCallback(speedWMPacket.type, speedWMPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setWatermark_on(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Speed unit as an int under mid 35.
            case SPEEDUNIT:
                SettingMenuProtos.SettingMenu.SysSpeedUnit sysSpeedUnit = new SettingMenuProtos.SettingMenu.SysSpeedUnit();
                sysSpeedUnit.v = Integer.parseInt(v);
                setting.menu.mid = 35;
                setting.menu.setSysSpeedUnit(sysSpeedUnit);
                CalverelProtos.CalverelPacket speedUnitPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(speedUnitPacket), true, new CalverelResponseCallback(speedUnitPacket.type, speedUnitPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setSpeed_unit(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // The encoder name is sent as a string under mid 0. Success reloads the menu with
            // refreshSettingMenu instead of storing v, so videoencode and the resolution lists
            // that getOptions reads both come from the device.
            case VIDEO_CODE:
                SettingMenuProtos.SettingMenu.VideoEncoder videoEncoder = new SettingMenuProtos.SettingMenu.VideoEncoder();
                videoEncoder.s = v;
                setting.menu.mid = 0;
                setting.menu.setVideoEnc(videoEncoder);
                CalverelProtos.CalverelPacket videoEncoderPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(videoEncoderPacket), true, new CalverelResponseCallback(videoEncoderPacket.type, videoEncoderPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, this::apply);
                    }

                    private void apply() throws Exception {
                        refreshSettingMenu();
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both items send mid 1. The new resolution is stored locally at once and the full
            // menu is then requested, which replaces it with the device's value.
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS:
                SettingMenuProtos.SettingMenu.VideoResolution videoResolution = new SettingMenuProtos.SettingMenu.VideoResolution();
                videoResolution.s = v;
                setting.menu.mid = 1;
                setting.menu.setVideoRes(videoResolution);
                CalverelProtos.CalverelPacket videoResolutionPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(videoResolutionPacket), true, new CalverelResponseCallback(videoResolutionPacket.type, videoResolutionPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v));
                    }

                    private void apply(String v) throws Exception {
                        hisiMenu.setResolution(v);
                        requestSettingMenu();
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Sends a two-entry list, types 1 and 0, both with the same onoff. parseMenus reads
            // back only the first entry into soundenable.
            case TURN_ON_OFF_ALERT:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch soundPowerOnoffToneSwitch = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch soundPowerOnoffToneSwitch1 = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                soundPowerOnoffToneSwitch.type = 1;
                soundPowerOnoffToneSwitch.onoff = switchOn;
                soundPowerOnoffToneSwitch1.type = 0;
                soundPowerOnoffToneSwitch1.onoff = switchOn;
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List soundPowerList = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List();
                soundPowerList.list = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[]{soundPowerOnoffToneSwitch, soundPowerOnoffToneSwitch1};
                setting.menu.mid = 17;
                setting.menu.setSoundPowerOnoffToneSwitch(soundPowerList);
                CalverelProtos.CalverelPacket soundListPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(soundListPacket), true, new CalverelResponseCallback(soundListPacket.type, soundListPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setSoundenable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Collision reaction time in minutes under mid 8.
            case CRASH_RESPONSE_STRATEGY:
                SettingMenuProtos.SettingMenu.ParkingCollisionReactTime collisionReactTime = new SettingMenuProtos.SettingMenu.ParkingCollisionReactTime();
                collisionReactTime.minutes = Integer.parseInt(v);
                setting.menu.mid = 8;
                setting.menu.setParkingCollisionReactTime(collisionReactTime);
                CalverelProtos.CalverelPacket collisionReactTimePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(collisionReactTimePacket), true, new CalverelResponseCallback(collisionReactTimePacket.type, collisionReactTimePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setCollision_response_strategy(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // GPS time sync switch under mid 30.
            case SYSTEMTIME_BY_GPS:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch timeSyncWithGpsSwitch = new SettingMenuProtos.SettingMenu.SysTimeSyncWithGpsSwitch();
                timeSyncWithGpsSwitch.onoff = switchOn;
                setting.menu.mid = 30;
                setting.menu.setSysTimeSyncWithGpsSwitch(timeSyncWithGpsSwitch);
                CalverelProtos.CalverelPacket timeSyncWithGpsPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(timeSyncWithGpsPacket), true, new CalverelResponseCallback(timeSyncWithGpsPacket.type, timeSyncWithGpsPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setGpstime_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Network time sync switch under mid 31.
            case SYSTEMTIME_BY_INTERNET:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch timeSyncWithNetworkSwitch = new SettingMenuProtos.SettingMenu.SysTimeSyncWithNetworkSwitch();
                timeSyncWithNetworkSwitch.onoff = switchOn;
                setting.menu.mid = 31;
                setting.menu.setSysTimeSyncWithNetworkSwitch(timeSyncWithNetworkSwitch);
                CalverelProtos.CalverelPacket timeSyncWithNetPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(timeSyncWithNetPacket), true, new CalverelResponseCallback(timeSyncWithNetPacket.type, timeSyncWithNetPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setNetworktime_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Emergency recording switch under mid 12, stored as emergency_video_enable.
            case GSENSOR_TOTAL_SWITCH:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch emergencyRecordSwitch = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordSwitch();
                emergencyRecordSwitch.onoff = switchOn;
                setting.menu.mid = 12;
                setting.menu.setSmartgoEmerRecordSwitch(emergencyRecordSwitch);
                CalverelProtos.CalverelPacket emergencyRecordSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(emergencyRecordSwitchPacket), true, new CalverelResponseCallback(emergencyRecordSwitchPacket.type, emergencyRecordSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setEmergency_video_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Sends mid 13, like EVNET_DETECT_COMMON_FIVE_SENSITIVITY, but uses plain result
            // handling with no retry dialog.
            case GSENSOR_COMMON_SENSITIVITY:
                SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity emergencySensitivity = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity();
                emergencySensitivity.sens = Integer.parseInt(v);
                setting.menu.mid = 13;
                setting.menu.setSmartgoEmerRecordCollisionSensitivity(emergencySensitivity);
                CalverelProtos.CalverelPacket emergencySensitivityPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(emergencySensitivityPacket), true, new CalverelResponseCallback(emergencySensitivityPacket.type, emergencySensitivityPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(menuItem, v));
                    }

                    private void apply(SettingMenu menuItem, String v) throws Exception {
                        adapter.notifyItemsDependingOn(menuItem);
                        hisiMenu.setEmergency_video_sens(v);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Speaker mute switch under mid 18, stored as volum_mute_enable.
            case VOLUME_SWITCH:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.SoundSpeakerMute soundSpeakerMute = new SettingMenuProtos.SettingMenu.SoundSpeakerMute();
                soundSpeakerMute.onoff = switchOn;
                setting.menu.mid = 18;
                setting.menu.setSoundSpeakerMute(soundSpeakerMute);
                CalverelProtos.CalverelPacket soundSpeakerMutePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(soundSpeakerMutePacket), true, new CalverelResponseCallback(soundSpeakerMutePacket.type, soundSpeakerMutePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setVolum_mute_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Speaker volume level under mid 19.
            case VOLUME_SENS:
                SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel sVol = new SettingMenuProtos.SettingMenu.SoundSpeakerVolumeLevel();
                sVol.level = Integer.parseInt(v);
                setting.menu.mid = 19;
                setting.menu.setSoundSpeakerVolumeLevel(sVol);
                CalverelProtos.CalverelPacket sVolPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(sVolPacket), true, new CalverelResponseCallback(sVolPacket.type, sVolPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setVolume_level(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Screen-off mode under mid 21; success also re-renders settingMenu.
            case SCREEN_STANDBY_MODE:
                SettingMenuProtos.SettingMenu.SysScreenOffMode screenOn = new SettingMenuProtos.SettingMenu.SysScreenOffMode();
                setting.menu.mid = 21;
                screenOn.mode = Integer.parseInt(v);
                setting.menu.setSysScreenOffMode(screenOn);
                CalverelProtos.CalverelPacket sysScreenPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(sysScreenPacket), true, new CalverelResponseCallback(sysScreenPacket.type, sysScreenPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setScreenoff_type(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both event detection items go through setParkingActivityDetect with isSingle true.
            case EVENT_DETECTION:
            case EVNET_DETECT_TOTAL_SWITCH:
                setParkingActivityDetect(menuItem, v, setting, true);
                break;
            // LED light switch under mid 10; success also re-renders settingMenu.
            case MONITOR_LIGHT:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.ParkingLedLightEffectSwitch parkingLedLightEffectSwitch = new SettingMenuProtos.SettingMenu.ParkingLedLightEffectSwitch();
                parkingLedLightEffectSwitch.onoff = switchOn;
                setting.menu.mid = 10;
                setting.menu.setParkingLedLightEffectSwitch(parkingLedLightEffectSwitch);
                CalverelProtos.CalverelPacket parkingLedEffectSwitch = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(parkingLedEffectSwitch), true, new CalverelResponseCallback(parkingLedEffectSwitch.type, parkingLedEffectSwitch.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(menuItem, v));
                    }

                    private void apply(SettingMenu menuItem, String v) throws Exception {
                        adapter.notifyItemsDependingOn(menuItem);
                        hisiMenu.setParking_light_enable(v);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Parking collision switch under mid 6; codes 7 and 8 open the park monitor failure
            // dialog.
            case PARK_MONITOR_TOTAL_SWITCH:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.ParkingCollisionSwitch parkingCollisionSwitch = new SettingMenuProtos.SettingMenu.ParkingCollisionSwitch();
                parkingCollisionSwitch.onoff = switchOn;
                setting.menu.mid = 6;
                setting.menu.setParkingCollisionSwitch(parkingCollisionSwitch);
                CalverelProtos.CalverelPacket parkingCollisionSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(parkingCollisionSwitchPacket), true, new CalverelResponseCallback(parkingCollisionSwitchPacket.type, parkingCollisionSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleResultWithRetry(p, () -> apply(v, menuItem), this::showParkMonitorFail);
                    }

                    private void showParkMonitorFail() throws Exception {
                        AlertDialogs.showParkMonitorFail(activity);
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setCollision_detection_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both sensitivity items send mid 7 and write collision_detection_sens.
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                SettingMenuProtos.SettingMenu.ParkingCollisionSensitivity parkingCollisionSensitivity = new SettingMenuProtos.SettingMenu.ParkingCollisionSensitivity();
                parkingCollisionSensitivity.level = Integer.parseInt(v);
                setting.menu.mid = 7;
                setting.menu.setParkingCollisionSensitivity(parkingCollisionSensitivity);
                CalverelProtos.CalverelPacket parkingColSenPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(parkingColSenPacket), true, new CalverelResponseCallback(parkingColSenPacket.type, parkingColSenPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setCollision_detection_sens(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both items send a voltage threshold under mid 51. VOLTAGE_PROTECT_NINE below writes
            // a different field, battery_protection_level, under mid 68.
            case VOLTAGE_PROTECT:
            case VOLTAGE_PROTECT_CLONED:
                SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold voltage = new SettingMenuProtos.SettingMenu.ParkingVolProtectionThreshold();
                voltage.v = Integer.parseInt(v);
                setting.menu.mid = 51;
                setting.menu.setParkingVolProtectionThreshold(voltage);
                CalverelProtos.CalverelPacket voltagePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(voltagePacket), true, new CalverelResponseCallback(voltagePacket.type, voltagePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setVoltage_threshold(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            case VOLTAGE_PROTECT_NINE:
                SettingMenuProtos.SettingMenu.Parking_protection_threshold protection = new SettingMenuProtos.SettingMenu.Parking_protection_threshold();
                protection.level = Integer.parseInt(v);
                setting.menu.mid = 68;
                setting.menu.setParkingProtectionThreshold(protection);
                CalverelProtos.CalverelPacket protectionPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(protectionPacket), true, new CalverelResponseCallback(protectionPacket.type, protectionPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setBattery_protection_level(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Key tone switch under mid 50, stored as key_volume.
            case BUTTON_VOICE:
                SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch keyToneOnoffSwitch = new SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch();
                keyToneOnoffSwitch.onoff = CalveRelUtils.isEqualOne(v);
                setting.menu.mid = 50;
                setting.menu.setSoundKeyToneSwitch(keyToneOnoffSwitch);
                CalverelProtos.CalverelPacket keyToneOnoffSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(keyToneOnoffSwitchPacket), true, new CalverelResponseCallback(keyToneOnoffSwitchPacket.type, keyToneOnoffSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setKey_volume(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Logo watermark switch under mid 49, stored as logoshowenable.
            case LOGO_WATER_MARK:
                switchOn = CalveRelUtils.isEqualOne(v);
                SettingMenuProtos.SettingMenu.Video70mailogoSwitch logoSwitch = new SettingMenuProtos.SettingMenu.Video70mailogoSwitch();
                logoSwitch.onoff = switchOn;
                setting.menu.mid = 49;
                setting.menu.setVideo70MaiLogo(logoSwitch);
                CalverelProtos.CalverelPacket logoSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(logoSwitchPacket), true, new CalverelResponseCallback(logoSwitchPacket.type, logoSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setLogoshowenable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Anti-flicker type as an int under mid 5, stored as P1N0enable.
            case P1N_N:
                SettingMenuProtos.SettingMenu.VideoAntiFlickerSwitch videoAntiLighting = new SettingMenuProtos.SettingMenu.VideoAntiFlickerSwitch();
                videoAntiLighting.type = Integer.parseInt(v);
                setting.menu.mid = 5;
                setting.menu.setVideoAntiFlicker(videoAntiLighting);
                CalverelProtos.CalverelPacket p1nOpt = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(p1nOpt), true, new CalverelResponseCallback(p1nOpt.type, p1nOpt.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setP1N0enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Playback language under mid 16. Success reloads the whole menu instead of storing v.
            case VOICE_LANGUAGE:
                SettingMenuProtos.SettingMenu.SoundPlaybackLanguage sound = new SettingMenuProtos.SettingMenu.SoundPlaybackLanguage();
                sound.s = v;
                setting.menu.mid = 16;
                setting.menu.setSoundPlaybackLanguage(sound);

                CalverelProtos.CalverelPacket soundPlayLanguagePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(soundPlayLanguagePacket), true, new CalverelResponseCallback(soundPlayLanguagePacket.type, soundPlayLanguagePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, this::apply);
                    }

                    private void apply() throws Exception {
                        requestSettingMenu();
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Screen sleep time under mid 52. Success reloads through refreshSettingMenu, which
            // also re-renders settingMenu.
            case SCREEN_POWER_DOWN_TIME:
                SettingMenuProtos.SettingMenu.SysScreenSleepTime screenSleepTime = new SettingMenuProtos.SettingMenu.SysScreenSleepTime();
                screenSleepTime.time = Integer.parseInt(v);
                setting.menu.mid = 52;
                setting.menu.setSysScreenAutoSleepTime(screenSleepTime);
                CalverelProtos.CalverelPacket screenSleepTimePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(screenSleepTimePacket), true, new CalverelResponseCallback(screenSleepTimePacket.type, screenSleepTimePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, this::apply);
                    }

                    private void apply() throws Exception {
                        refreshSettingMenu();
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Both items send mid 54 with retry handling. When "4" is stored, the
            // over-high-temperature tip is shown after the redraw.
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity activitySensitivity = new SettingMenuProtos.SettingMenu.ParkingActivityDetectSensitivity();
                activitySensitivity.level = Integer.parseInt(v);
                setting.menu.mid = 54;
                setting.menu.setParkingActivityDetectSensitivity(activitySensitivity);
                CalverelProtos.CalverelPacket activitySensitivityPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(activitySensitivityPacket), true, new CalverelResponseCallback(activitySensitivityPacket.type, activitySensitivityPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleResultWithRetry(p, () -> apply(v, menuItem), this::showParkMonitorFail);
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setParking_activity_sens(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        if ("4".equals(v)) {
                            AlertDialogs.showOverHighTempTip(activity);
                        }
                    }

                    private void showParkMonitorFail() throws Exception {
                        AlertDialogs.showParkMonitorFail(activity);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Shares mid 13 and the emergency_video_sens field with GSENSOR_COMMON_SENSITIVITY,
            // but uses retry handling and the "4" tip.
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity fiveLevelSensitivity = new SettingMenuProtos.SettingMenu.SmartgoEmergencyRecordCollisionSensitivity();
                fiveLevelSensitivity.sens = Integer.parseInt(v);
                setting.menu.mid = 13;
                setting.menu.setSmartgoEmerRecordCollisionSensitivity(fiveLevelSensitivity);
                CalverelProtos.CalverelPacket fiveLevelSensitivityPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(fiveLevelSensitivityPacket), true, new CalverelResponseCallback(fiveLevelSensitivityPacket.type, fiveLevelSensitivityPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleResultWithRetry(p, () -> apply(v, menuItem), this::showParkMonitorFail);
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setEmergency_video_sens(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        if ("4".equals(v)) {
                            AlertDialogs.showOverHighTempTip(activity);
                        }
                    }

                    private void showParkMonitorFail() throws Exception {
                        AlertDialogs.showParkMonitorFail(activity);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Activity reaction time in minutes under mid 70, with the park monitor failure dialog
            // on codes 7 and 8.
            case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                SettingMenuProtos.SettingMenu.ParkingActivityDetectReactTime activityReactTime = new SettingMenuProtos.SettingMenu.ParkingActivityDetectReactTime();
                activityReactTime.minutes = Integer.parseInt(v);
                setting.menu.mid = 70;
                setting.menu.setParkingActivityDetectReactTime(activityReactTime);
                CalverelProtos.CalverelPacket activityReactTimePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(activityReactTimePacket), true, new CalverelResponseCallback(activityReactTimePacket.type, activityReactTimePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleResultWithRetry(p, () -> apply(v, menuItem), this::showParkMonitorFail);
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setParking_activity_res_strategy(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    private void showParkMonitorFail() throws Exception {
                        AlertDialogs.showParkMonitorFail(activity);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // This branch and the ones that follow convert v with CalveRelUtils.toInt rather than
            // Integer.parseInt; this one sends mid 55.
            case PHOTO_STYLE_CHOICE:
                SettingMenuProtos.SettingMenu.VideoTakeStyleMode takeStyleMode = new SettingMenuProtos.SettingMenu.VideoTakeStyleMode();
                takeStyleMode.mode = CalveRelUtils.toInt(v);
                setting.menu.mid = 55;
                setting.menu.setVideoTakeStyleMode(takeStyleMode);
                CalverelProtos.CalverelPacket takeStyleModePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(takeStyleModePacket), true, new CalverelResponseCallback(takeStyleModePacket.type, takeStyleModePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setTakestyle_mode(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Screen protection mode under mid 56.
            case SCREEN_STANDBY_MODE2_CHOICE:
                SettingMenuProtos.SettingMenu.SysScreenProtectionMode screenProtectionMode = new SettingMenuProtos.SettingMenu.SysScreenProtectionMode();
                screenProtectionMode.mode = CalveRelUtils.toInt(v);
                setting.menu.mid = 56;
                setting.menu.setSysScreenProtectionMode(screenProtectionMode);
                CalverelProtos.CalverelPacket screenProtectionModePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(screenProtectionModePacket), true, new CalverelResponseCallback(screenProtectionModePacket.type, screenProtectionModePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setScreen_protection_mode(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Audio out volume level under mid 57, stored as volume.
            case VOLUME_4:
                SettingMenuProtos.SettingMenu.SoundAudioOutVolumeLevel audioOutVolumeLevel = new SettingMenuProtos.SettingMenu.SoundAudioOutVolumeLevel();
                audioOutVolumeLevel.level = CalveRelUtils.toInt(v);
                setting.menu.mid = 57;
                setting.menu.setSoundAudioOutVolumeLevel(audioOutVolumeLevel);
                CalverelProtos.CalverelPacket audioOutVolumePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(audioOutVolumePacket), true, new CalverelResponseCallback(audioOutVolumePacket.type, audioOutVolumePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setVolume(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Demist switch under mid 58.
            case DEMIST_CHOICE:
                SettingMenuProtos.SettingMenu.VideoDemistSwitch demistSwitch = new SettingMenuProtos.SettingMenu.VideoDemistSwitch();
                demistSwitch.onoff = CalveRelUtils.isEqualOne(v);
                setting.menu.mid = 58;
                setting.menu.setVideoDemistSwitch(demistSwitch);
                CalverelProtos.CalverelPacket demistSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(demistSwitchPacket), true, new CalverelResponseCallback(demistSwitchPacket.type, demistSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setDemist_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Speed mark switch under mid 59.
            case SPEED_MARK_CHOICE:
                SettingMenuProtos.SettingMenu.VideoSpeedMarkSwitch speedMarkSwitch = new SettingMenuProtos.SettingMenu.VideoSpeedMarkSwitch();
                speedMarkSwitch.onoff = CalveRelUtils.isEqualOne(v);
                setting.menu.mid = 59;
                setting.menu.setVideoSpeedMarkSwitch(speedMarkSwitch);
                CalverelProtos.CalverelPacket speedMarkSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(speedMarkSwitchPacket), true, new CalverelResponseCallback(speedMarkSwitchPacket.type, speedMarkSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setSpeed_mark_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Latitude mark switch under mid 60.
            case LATITUDE_MARK_CHOICE:
                SettingMenuProtos.SettingMenu.VideoLatitudeMarkSwitch latitudeMarkSwitch = new SettingMenuProtos.SettingMenu.VideoLatitudeMarkSwitch();
                latitudeMarkSwitch.onoff = CalveRelUtils.isEqualOne(v);
                setting.menu.mid = 60;
                setting.menu.setVideoLatitudeMarkSwitch(latitudeMarkSwitch);
                CalverelProtos.CalverelPacket latitudeMarkSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(latitudeMarkSwitchPacket), true, new CalverelResponseCallback(latitudeMarkSwitchPacket.type, latitudeMarkSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setLatitude_mark_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Only defaultvalue is set under mid 66. The local list of duration choices stays as
            // parseMenus left it, and only default_duration is updated.
            case PARK_MONITOR_RECORD_TIME:
                SettingMenuProtos.SettingMenu.ParkingMonitorDuration monitorDuration = new SettingMenuProtos.SettingMenu.ParkingMonitorDuration();
                monitorDuration.defaultvalue = CalveRelUtils.toInt(v);
                setting.menu.mid = 66;
                setting.menu.setParkingMonitorDuration(monitorDuration);
                CalverelProtos.CalverelPacket monitorDurationPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(monitorDurationPacket), true, new CalverelResponseCallback(monitorDurationPacket.type, monitorDurationPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setDefault_duration(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Remote live switch under mid 65; success also re-renders settingMenu.
            case BOOT_UP_ALLOW_P2P_CHOICE:
                SettingMenuProtos.SettingMenu.VideoRemoteLiveSwitch remoteLiveSwitch = new SettingMenuProtos.SettingMenu.VideoRemoteLiveSwitch();
                remoteLiveSwitch.onoff = CalveRelUtils.isEqualOne(v);
                setting.menu.mid = 65;
                setting.menu.setVideoRemoteLiveSwitch(remoteLiveSwitch);
                CalverelProtos.CalverelPacket remoteLiveSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(remoteLiveSwitchPacket), true, new CalverelResponseCallback(remoteLiveSwitchPacket.type, remoteLiveSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setRemote_live_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Driving reminder switch under mid 69; success also re-renders settingMenu.
            case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH:
                SettingMenuProtos.SettingMenu.ParkingDrivingReminder reminder = new SettingMenuProtos.SettingMenu.ParkingDrivingReminder();
                reminder.onoff = CalveRelUtils.isEqualOne(v);
                setting.menu.mid = 69;
                setting.menu.setParkingDrivingReminder(reminder);
                CalverelProtos.CalverelPacket reminderPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(reminderPacket), true, new CalverelResponseCallback(reminderPacket.type, reminderPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setDriving_reminder_enable(v);
                        adapter.notifyItemsDependingOn(menuItem);
                        onItemClick(settingMenu);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Voice control language under mid 73. On success the value is also saved in default
            // preferences and, on a CommonRedesignSettingActivity, the voice footer is refreshed.
            case LANGUAGE_SELECT:
                SettingMenuProtos.SettingMenu.SmartVoiceControlLanguage smartVoiceControlLanguage = new SettingMenuProtos.SettingMenu.SmartVoiceControlLanguage();
                smartVoiceControlLanguage.s = v;
                setting.menu.mid = 73;
                setting.menu.setSmartgoVoiceControlLanguage(smartVoiceControlLanguage);
                CalverelProtos.CalverelPacket smartVoiceControlLanguagePacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(smartVoiceControlLanguagePacket), true, new CalverelResponseCallback(smartVoiceControlLanguagePacket.type, smartVoiceControlLanguagePacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        activity.dismissProgressDialog();
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        PreferenceUtils.putDefaultValue(activity, "saved.app.intl.default_language", v);
                        hisiMenu.setVoicecontrollanguage_default(v);
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).refreshVoiceFooter();
                        }
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            // Wifi band as an int under mid 67.
            case WIFI_BAND:
                SettingMenuProtos.SettingMenu.SysWfiBandSwitch wifiBandSwitch = new SettingMenuProtos.SettingMenu.SysWfiBandSwitch();
                wifiBandSwitch.band = CalveRelUtils.toInt(v);
                setting.menu.mid = 67;
                setting.menu.setSysWifiBandSwitch(wifiBandSwitch);
                CalverelProtos.CalverelPacket wifiBandSwitchPacket = CalveRelUtils.wrapSetPacket(setting);
                bleDevice.getConnection().send(2, MessageNano.toByteArray(wifiBandSwitchPacket), true, new CalverelResponseCallback(wifiBandSwitchPacket.type, wifiBandSwitchPacket.id) {

                    @Override
                    public void onSuccess(CalverelProtos.CalverelPacket p) {
                        handleSimpleResult(p, () -> apply(v, menuItem));
                    }

                    private void apply(String v, SettingMenu menuItem) throws Exception {
                        hisiMenu.setWifi_band(v);
                        adapter.notifyItemsDependingOn(menuItem);
                    }

                    @Override
                    public void onFailure(int errorCode, CalverelProtos.CalverelPacket errorPacket) {
                        showModifyFailed();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Chooses a display pattern from the stored DATEFORMAT value. "0", any unknown value or a
     * missing value give yyyy-MM-dd, "1" gives MM-dd-yyyy and "2" gives dd-MM-yyyy, each followed
     * by HH:mm:ss. Example: "2" formats the day first.
     */
    public SimpleDateFormat getDateFormat() {
        Object dateFormat = getCurrentValue(SettingMenu.DATEFORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(dateFormat)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        } else if ("2".equals(dateFormat)) {
            format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(dateFormat)) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return format;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from SPEED_WATERMARK_ROUTE. A returned IS_REQUEST flag triggers a
        // reload from the device. Otherwise non-empty JSON extras replace the local copies, and an
        // empty extra keeps the current one.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String menu = data.getStringExtra("menu");
            String devAttr = data.getStringExtra("deviceAttr");

            if (data.getBooleanExtra(EXTRA_IS_REQUEST, false)) {
                requestSettingMenu();
                return;
            }

            if (!TextUtils.isEmpty(menu))
                hisiMenu = JSON.parseObject(menu, HisiMenu.class);

            if (!TextUtils.isEmpty(devAttr))
                deviceAttr = JSON.parseObject(devAttr, HisiDeviceAttr.class);
            adapter.notifyDataSetChanged();
        }

        // Request codes 2 and 3 carry an agreement result in the "isAgree" extra; edog_auth
        // becomes "1" or "0" to match, and the cloud dog help is refreshed on a
        // CommonRedesignSettingActivity.
        if ((requestCode == 2 || requestCode == 3)
                && resultCode == RESULT_OK) {
            boolean isAgreement = data.getBooleanExtra("isAgree", false);
            hisiMenu.setEdog_auth(isAgreement ? "1" : "0");
            if (activity instanceof CommonRedesignSettingActivity) {
                ((CommonRedesignSettingActivity) activity).updateCloudDogHelp();
            }
        }
    }

    /**
     * task runs whether the heartbeat succeeds or fails, so the callback only decides when it
     * runs. Exceptions from task are printed and not passed back to the heartbeat sender.
     */
    public void startWithCallback(ThrowingRunnable task) {
        heartbeatSender.startWithCallback(new HeartbeatCallback() {
            @Override
            public void onSuccess() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The base timer is cancelled on every call, while the heartbeat sender is started only on the
     * first call, as heartbeatStarted records.
     */
    @Override
    public void cancelTimer() {
        super.cancelTimer();
        if (!heartbeatStarted) {
            heartbeatStarted = true;
            heartbeatSender.start();
        }
    }
}
