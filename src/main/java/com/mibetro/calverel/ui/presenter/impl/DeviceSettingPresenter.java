/*
 * Drives a device settings screen: it builds the list of setting entries for the connected plugin,
 * loads the device's timestamp, Wi-Fi password and menu settings one after another, and turns each
 * row selection into a device command. The calling activity picks the constructor, and so the
 * list. The main screen varies the list by plugin name, firmware version and a wheel-path
 * preference, while the advanced screen reuses state handed to it. onDataChanged starts the load
 * chain at the first missing value, and each load step moves to the next even on failure, ending
 * in loadMenuSettings, which also saves the device record. A selection either sends a command,
 * after whose acceptance the cached MenuSettings is updated and the row redrawn, or opens a
 * sub-screen whose returned settings arrive in onActivityResult; SD formatting polls the card
 * status through SdFormatRetry and SdFormatStatusCallback until it is ready or the attempts run
 * out.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommand;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandC;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandD;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandF;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandH;
import com.mibetro.calverel.interactor.cardvapi.BootMusicInteractor;
import com.mibetro.calverel.interactor.cardvapi.CardCommandRequest;
import com.mibetro.calverel.interactor.cardvapi.CardSwitchRequest;
import com.mibetro.calverel.interactor.cardvapi.CardToggleRequest;
import com.mibetro.calverel.interactor.cardvapi.GetMenuSettingsInteractor;
import com.mibetro.calverel.interactor.cardvapi.NoArgOkCommand;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandB;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandC;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandF;
import com.mibetro.calverel.interactor.cardvapi.ParamValueInteractorB;
import com.mibetro.calverel.interactor.cardvapi.RetryBoolCommand;
import com.mibetro.calverel.interactor.cardvapi.SetOptionStringRequest;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorB;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorG;
import com.mibetro.calverel.interactor.cardvapi.StringValueRequest;
import com.mibetro.calverel.interactor.cardvapi.TimelapseInteractor;
import com.mibetro.calverel.interactor.cardvapi.TimestampInteractor;
import com.mibetro.calverel.interactor.cardvapi.ToggleInteractor;
import com.mibetro.calverel.interactor.cardvapi.WifiSettingInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.CarDVTimestamp;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.AdvancedSettingActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarAdasSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarSpeedPositionWatermarkActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarVideoSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingSyncWheelPathActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter3;
import com.mibetro.calverel.ui.presenter.BackPresenter;
import com.mibetro.calverel.ui.presenter.PresenterUtils;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DeviceSettingPresenter implements BackPresenter, SettingMenuAdapter3.OnSettingSelectedListener {
    /**
     * Shared by every sub-screen this presenter starts for a result, so onActivityResult accepts a
     * 'menu' reply from any of them without telling them apart.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Package-private and typed as the common base activity, so both constructors can store their
     * screen here and SdFormatRetry and SdFormatStatusCallback, in this package, can reach it for
     * commands, the handler and snack messages.
     */
    BaseDeviceActivity activity;
    /**
     * Null until loadWifiPassword answers or the advanced constructor copies it from its activity;
     * while it is empty, onDataChanged starts the load chain at the Wi-Fi step.
     */
    private String wifiPassword;
    /**
     * Cached device settings that each accepted command updates in place before its row is
     * redrawn; null until loadMenuSettings gets a reply or the advanced constructor copies them,
     * and onDataChanged checks it before loading.
     */
    private MenuSettings menuSettings;
    /**
     * Device clock read by loadTimestamp; it stays null if that read fails or returns null, so the
     * next onDataChanged starts again at the timestamp step. An accepted SYSTEMTIME command
     * overwrites its fields with the phone's time.
     */
    private CarDVTimestamp timestamp;
    private SettingMenuAdapter3 menuAdapter;

    /**
     * Filled by a constructor and, for one plugin name, refilled by refreshMenus; onMenuSelected
     * takes row positions from indexOf on this list, so for a repeated entry such as BG_LINE only
     * the first index is ever found. The adapter receives the result of filterSettingMenus
     * instead.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * Main-screen constructor: registers itself as the adapter's selection listener, then builds
     * the entry list. The firmware version stored for the device, when it has a database record,
     * gates some entries; with no record every version-gated entry is left out.
     */
    public DeviceSettingPresenter(DeviceSettingActivity activity, SettingMenuAdapter3 menuAdapter) {
        this.activity = activity;
        this.menuAdapter = menuAdapter;
        menuAdapter.setListener(this);
        // Read once here only for its firmware version; null when the device has no saved record.
        DBDeviceInfo fromDB = DeviceDatabase.getInstance(activity).findDeviceInfo(activity.getDeviceIdOfDevice());
        // Every list starts with a BG_LINE separator, which has no case in onMenuSelected.
        menuItems.add(SettingMenu.BG_LINE);
        // Stored preference read with a default of 0 and cast to int; only the Mai2800MstarDashCam
        // branch uses it, through addWheelPathEntrance.
        int showWheelPath = (int) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.wheelPath.upgrade", 0);

        // Plugin names are matched exactly and in this order; an unmatched name, null included,
        // falls through to the last branch.
        if ("MJCalveRel".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.GSENSOR);
            // Added only when a record exists and isVersionAtLeast rejects 1.0.11 for its
            // firmware, so a device with no record gets no WIFI_SETTING entry on this plugin.
            if (fromDB != null && !VersionUtils.isVersionAtLeast(fromDB.getFWversion(), "1.0.11")) {
                menuItems.add(SettingMenu.WIFI_SETTING);
            }
            menuItems.add(SettingMenu.SYSTEMTIME);
        } else if ("MJMirrorCalveRel".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VIDEO_QUALITY);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("MJCalveRel1s".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.BOOT_MUSIC);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VIDEO_QUALITY);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.PARK_MONITORING);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("MAIDashCam1s".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.ADVANCED_SETTING);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("MaiCalveRelLowCostDown".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.BOOT_MUSIC);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.PARK_MONITORING);
            menuItems.add(SettingMenu.TIME_LAPSE);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuItems.add(SettingMenu.WDR);
            menuItems.add(SettingMenu.P1N);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.SD_FORMAT);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        } else if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.DATEFORMAT);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.VIDEO_SETTING);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.SPEED_WATERMARK);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.PARK_MONITORING_ACC);
            menuItems.add(SettingMenu.TIME_LAPSE);
            menuItems.add(SettingMenu.ADAS);
            menuItems.add(SettingMenu.ELECTRONIC_DOG);
            menuItems.add(SettingMenu.BG_LINE);
            addWheelPathEntrance(showWheelPath);
            menuItems.add(SettingMenu.SD_FORMAT);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        } else {
            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOLUME);
            if (fromDB != null && CalveRelUtils.isVersionAtLeast1_0_0(fromDB.getFWversion())) {
                menuItems.add(SettingMenu.VOICE_CONTROL);
            }
            if (fromDB != null && CalveRelUtils.isVersionAtLeast0_0_33(fromDB.getFWversion())) {
                menuItems.add(SettingMenu.VIDEO_QUALITY);
            }
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.CAMERA_CALIBRATE);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.ABOUT);
        }
        // Only the filtered result reaches the adapter; menuItems itself keeps the unfiltered list
        // that onMenuSelected searches.
        menuAdapter.setMenus(CalveRelUtils.filterSettingMenus(activity, menuItems));
    }

    /**
     * Called by the adapter with the chosen option value i and the entry. Most cases send i
     * through a command object whose callback dismisses the progress dialog, shows a result
     * message and, only when the device accepts, stores i in the matching MenuSettings field and
     * redraws the row at position, so the cache changes only after acceptance. Cases that open
     * another screen dismiss the dialog at once and pass the cached settings as JSON.
     */
    @Override
    public void onMenuSelected(String i, SettingMenu menuEnum) {
        // Advanced settings only opens another screen, so no progress dialog is shown; the other
        // screen-opening cases show it and dismiss it straight away.
        if (menuEnum != SettingMenu.ADVANCED_SETTING) {
            activity.showDefaultProgressDialog();
        }
        // Taken before any command is sent, so the callbacks redraw the index the entry had in
        // menuItems at selection time.
        int position = menuItems.indexOf(menuEnum);
        switch (menuEnum) {
            case SCREEN_POWER_DOWN_TIME:
                new ArgOkPrefixCommandH(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        // path is the command's yes/no answer; false keeps the cached setting
                        // unchanged and shows the same failure message as onError. The same
                        // pattern repeats in the cases below.
                        if (path) {
                            // Screen power-down time is cached in the LCDPower field.
                            menuSettings.setLCDPower(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            case WIFI_SETTING:
                new WifiSettingInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            // The Wi-Fi setting is cached in the ApkPwrOnWifi field.
                            menuSettings.setApkPwrOnWifi(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).execute(i);
                break;
            case GSENSOR:
                new ArgOkPrefixCommandC(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setGSensor(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            case VIDEO_QUALITY:
                new StringArgSetInteractorG(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            // Video quality is cached in the ApkRecQuality field.
                            menuSettings.setApkRecQuality(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(i);
                break;
            case AUDIO:
                new CardCommandRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            // Audio recording is cached in the ApkGetMic field.
                            menuSettings.setApkGetMic(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            case VOLUME:
                new ArgOkPrefixCommandD(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setApkGetVol(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            // Stored as ApkGetSpeechSens, the same field that VOICE_LANGUAGE refreshes from the
            // device after a language change.
            case VOICE_CONTROL:
                new ParamBoolCommandF(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setApkGetSpeechSens(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            // Takes no option value: request() sends no argument, and on acceptance the cached
            // timestamp is set from the phone's clock rather than read back from the device.
            case SYSTEMTIME:
                new ToggleInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.dc_set_timeStamp_error));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            Calendar cal = Calendar.getInstance();
                            // A fixed pattern and English locale give six numeric fields joined by
                            // '-', year first and second last, each padded to its pattern width
                            // (four digits for the year, two for the rest), so split yields
                            // indexes 0 to 5 whatever the phone's language.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
                            String[] split = sdf.format(cal.getTime()).split("-");
                            timestamp.setYear(split[0]);
                            timestamp.setMonth(split[1]);
                            timestamp.setDay(split[2]);
                            timestamp.setHour(split[3]);
                            timestamp.setMinute(split[4]);
                            timestamp.setSecond(split[5]);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request();
                break;
            case RESET:
                // The screen is kept on while the reset runs; both callbacks clear the flag again,
                // so it is not left set after success or failure.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new NoArgOkCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (path) {
                            // Only the exact plugin name "MAICalveRel" stays on this screen,
                            // showing an alert after 2000 ms. Every other plugin closes the screen
                            // and broadcasts the exit action.
                            if ("MAICalveRel".equals(activity.getPluginName())) {
                                activity.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActionDialog dialog = new ActionDialog(activity);
                                        dialog.setTitle(activity.getString(R.string.dc_set_factory_reset_success_alert_title));
                                        dialog.setMessage(activity.getString(R.string.dc_set_factory_reset_success_alert));
                                        dialog.setSingleButton(activity.getString(R.string.confirm), null);
                                        dialog.show();
                                    }
                                }, 2000);
                            } else {
                                activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                                // The activity finishes before the broadcast is sent; any receiver
                                // has to register for this identical action string to get it.
                                activity.finish();
                                LocalBroadcastManager.getInstance(activity)
                                        .sendBroadcast(new Intent("action.exit.devcice"));
                            }
                        } else {
                            activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                        }
                    }
                }).send();
                break;
            case BOOT_MUSIC:
                new BootMusicInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setBootMusic(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).execute(i);
                break;
            // Same command and field as setParkMonitoring, but sent straight away with no device
            // check, unlike PARK_MONITORING_ACC.
            case PARK_MONITORING:
                new SetOptionStringRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setParkMonitoring(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendRequest(i);
                break;
            // Hands over the cached settings as JSON and the Wi-Fi password; changes made there
            // come back through onActivityResult as a new 'menu' JSON that replaces the cache.
            case ADVANCED_SETTING:
                Intent intent = activity.createDeviceIntent(AdvancedSettingActivity.class);
                intent.putExtra("menu", JSON.toJSONString(menuSettings));
                intent.putExtra("wifi", wifiPassword);
                activity.startActivityForResult(intent, REQUEST_CODE);
                break;
            case PARK_MONITOR_ENTERTIME:
                // Mai2800MstarDashCam edits this value on its own screen and returns settings
                // through onActivityResult; other plugins send i directly and cache it in the
                // PowerOffDelay field.
                if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                    activity.dismissProgressDialog();
                    Intent intent2 = activity.createDeviceIntent(MstarParkMonitorEnterTimeActivity.class);
                    intent2.putExtra("menu", JSON.toJSONString(menuSettings));
                    activity.startActivityForResult(intent2, REQUEST_CODE);
                } else {
                    new ParamBoolCommandB(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(int code, String msg) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean path) {
                            activity.dismissProgressDialog();
                            if (path) {
                                menuSettings.setPowerOffDelay(i);
                                menuAdapter.notifyItemChanged(position);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(i);
                }
                break;
            case WDR:
                new ArgOkPrefixCommandF(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setWDR(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            case TIME_LAPSE:
                // Turning time-lapse off (i equal to STATE_OFF) is sent at once; any other value
                // first reads the device status and goes through handleTimelapseConfirm, which
                // asks the user before anything is sent.
                if (CalveRelConstants.STATE_OFF.equals(i)) {
                    setTimelapse(i, position);
                } else {
                    // The subscription is handed to the activity's disposables; a failed status
                    // read goes to onLoadError, which clears the progress dialog.
                    activity.addDisposable(new DeviceStatusPresenter(activity)
                            .observeEnabled()
                            .subscribe(enabled -> handleTimelapseConfirm(i, position, enabled)
                                    , throwable -> onLoadError(throwable)));
                }
                break;
            case RECORD_TIME:
                new ParamBoolCommandC(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            // Recording time is cached in the LoopingVideo field.
                            menuSettings.setLoopingVideo(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            // Two requests in a row: the language is set, then all menu settings are read back,
            // and the progress dialog stays up until the second request ends because the first
            // onResponse does not dismiss it on success.
            case VOICE_LANGUAGE:
                new ArgOkPrefixCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        if (path) {
                            new GetMenuSettingsInteractor(activity, new ResultCallback<MenuSettings>() {
                                @Override
                                public void onError(int code, String msg) {
                                    activity.dismissProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(MenuSettings menuSettings2) {
                                    activity.dismissProgressDialog();
                                    if (menuSettings2 != null) {
                                        // menuSettings here is the presenter's field and keeps its
                                        // own object with only the language and speech sensitivity
                                        // updated; menuSettings2 is the fresh read that
                                        // refreshMenus caches.
                                        menuSettings.setApkLanguage(i);
                                        menuSettings.setApkGetSpeechSens(menuSettings2.getApkGetSpeechSens());
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                        // refreshMenus caches the fresh settings and, for
                                        // MAICalveRel1s, rebuilds menuItems before the full redraw
                                        // below.
                                        refreshMenus(menuSettings2);
                                        // A full redraw, because refreshMenus may have replaced
                                        // menuItems.
                                        menuAdapter.notifyDataSetChanged();
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                }
                            }).execute();
                        } else {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            case PARK_MONITORING_ACC:
                // Enabling any mode other than the exact string 'OFF' first asks the device for a
                // string; only 'YES' goes on to setParkMonitoring, which keeps the progress dialog
                // up until its own reply.
                if (!"OFF".equals(i)) {
                    new StringValueRequest(activity, new ResultCallback<String>() {
                        @Override
                        public void onError(int code, String msg) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(String path) {
                            if ("YES".equals(path)) {
                                setParkMonitoring(i, position);
                            } else {
                                // Any answer other than 'YES', null included, shows an
                                // informational dialog and changes nothing on the device or in the
                                // cache.
                                activity.dismissProgressDialog();
                                ActionDialog dialog = new ActionDialog(activity);
                                dialog.setMessage(activity.getString(R.string.dc_park_monitor_fail));
                                dialog.setSingleButton(activity.getString(R.string.know), null);
                                dialog.show();
                            }
                        }
                    }).sendRequest();
                } else {
                    // Turning it off skips the device check.
                    setParkMonitoring(i, position);
                }
                break;
            case P1N:
                new CardToggleRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            // Cached in the P1N field once the device accepts.
                            menuSettings.setP1N(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(i);
                break;
            case SD_FORMAT:
                // Replaces the default progress dialog with a non-cancelable LoadingDialog2
                // showing the formatting message, and keeps the screen on while the format command
                // runs.
                activity.dismissProgressDialog();
                showProgress(activity.getString(R.string.dc_sd_formating));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new RetryBoolCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        // Also dismisses the default progress dialog and clears keep-screen-on
                        // again.
                        restoreScreenAndHideProgress();
                        activity.showSnack(activity.getString(R.string.dc_sd_format_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        // Both the LoadingDialog2 and the keep-screen-on flag are cleared before
                        // the branch, whatever the answer.
                        hideProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (path) {
                            // An accepted format starts status polling at attempt 0; the first
                            // status check runs 2000 ms later.
                            pollSdFormat(0);
                        } else {
                            restoreScreenAndHideProgress();
                            activity.showSnack(activity.getString(R.string.dc_sd_format_fail));
                        }
                    }
                }).send();
                break;
            // Listed only on the advanced screen built by the second constructor; the value is
            // cached in the ApkTimeStampEn field.
            case LOGO_WATER_MARK:
                new CardSwitchRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setApkTimeStampEn(i);
                            menuAdapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendCommand(i);
                break;
            case VIDEO_SETTING:
                // Opens MstarVideoSettingActivity with the cached settings as JSON; its result
                // returns through onActivityResult.
                activity.dismissProgressDialog();
                Intent intent3 = activity.createDeviceIntent(MstarVideoSettingActivity.class);
                intent3.putExtra("menu", JSON.toJSONString(menuSettings));
                activity.startActivityForResult(intent3, REQUEST_CODE);
                break;
            case SPEED_WATERMARK:
                // Uses the screen's own start helper with the device id and the settings JSON
                // instead of createDeviceIntent.
                activity.dismissProgressDialog();
                MstarSpeedPositionWatermarkActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(menuSettings));
                break;
            // Unlike the other set commands, acceptance redraws every row instead of only the one
            // at position.
            case DATEFORMAT:
                new StringArgSetInteractorB(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean path) {
                        activity.dismissProgressDialog();
                        if (path) {
                            menuSettings.setDateTimeFormat(i);
                            menuAdapter.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(i);
                break;
            case ADAS:
                // Opens MstarAdasSettingActivity with the cached settings as JSON; its result
                // returns through onActivityResult.
                activity.dismissProgressDialog();
                Intent intentAdas = activity.createDeviceIntent(MstarAdasSettingActivity.class);
                intentAdas.putExtra("menu", JSON.toJSONString(menuSettings));
                activity.startActivityForResult(intentAdas, REQUEST_CODE);
                break;
            case WHEELPATH_ENTRANCE:
                // Only reachable on Mai2800MstarDashCam when addWheelPathEntrance listed the
                // entry; launches the screen with the device id and settings JSON.
                activity.dismissProgressDialog();
                SettingSyncWheelPathActivity.launch(activity,activity.getDeviceIdOfDevice(),JSON.toJSONString(menuSettings));

                break;
        }
    }

    /**
     * Adds the wheel-path entry only when the app allows the 'wheel-path' scheme and the stored
     * preference is above 0; a preference of 0 hides it even when the scheme is allowed.
     */
    private void addWheelPathEntrance(int showWheelPath) {
        if (BaseApplication.fromContext(activity).isAllowedScheme("wheel-path")) {
            if (showWheelPath > 0) {
                menuItems.add(SettingMenu.WHEELPATH_ENTRANCE);
            }
        }
    }

    /**
     * Starts the load chain at the first missing value after a 400 ms delay on the activity
     * handler, with the progress dialog shown: timestamp, then Wi-Fi password, then menu settings.
     * Each load step calls the next even when it fails, so a chain started at the timestamp
     * reaches loadMenuSettings, whose callbacks dismiss the dialog. With all three present it does
     * nothing.
     */
    @Override
    public void onDataChanged() {
        if (timestamp == null) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTimestamp();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiPassword)) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWifiPassword();
                }
            }, 400);
        } else if (menuSettings == null) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMenuSettings();
                }
            }, 400);
        }
    }

    /**
     * Only a reply to REQUEST_CODE with RESULT_OK and a non-empty 'menu' extra replaces the cached
     * settings; a cancelled screen or missing extra leaves them as they were. The adapter is
     * refreshed with the current Wi-Fi password but not the timestamp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String settings = data.getStringExtra("menu");
            if (!TextUtils.isEmpty(settings)) {
                menuSettings = JSON.parseObject(settings, MenuSettings.class);
                menuAdapter.setSettings(menuSettings, wifiPassword);
            }
        }
    }

    /**
     * Error path of the TIME_LAPSE status read: clears the progress dialog and reports a failed
     * change; the throwable itself is not shown.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Called from PARK_MONITORING_ACC after its 'YES' check, or directly for 'OFF'; the progress
     * dialog is expected to be up already and is dismissed in both callbacks, and option is cached
     * only once the device accepts it.
     */
    public void setParkMonitoring(String option, int position) {
        new SetOptionStringRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean path) {
                activity.dismissProgressDialog();
                if (path) {
                    menuSettings.setParkMonitoring(option);
                    menuAdapter.notifyItemChanged(position);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).sendRequest(option);
    }

    /**
     * Sends the time-lapse option and, on acceptance, caches it and redraws the row; called
     * directly for STATE_OFF and through retryTimelapse after the user confirms.
     */
    public void setTimelapse(String option, int position) {
        new TimelapseInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean path) {
                activity.dismissProgressDialog();
                if (path) {
                    menuSettings.setTimelapse(option);
                    menuAdapter.notifyItemChanged(position);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).execute(option);
    }

    /**
     * Receives the status read by DeviceStatusPresenter; the progress dialog is cleared first
     * because either outcome shows a dialog. When enabled, the confirm action of the wire dialog
     * runs retryTimelapse; otherwise a not-connected dialog is shown and nothing is sent.
     */
    private void handleTimelapseConfirm(String option, int position, Boolean enabled) throws Exception {
        activity.dismissProgressDialog();
        if (enabled) {
            AlertDialogs.showWireOpenDialog(activity, null, () -> retryTimelapse(option, position));
        } else {
            AlertDialogs.showTimelapseNotConnected(activity);
        }
    }

    /**
     * Shows the progress dialog again, since handleTimelapseConfirm cleared it, before sending the
     * command.
     */
    private void retryTimelapse(String option, int position) throws Exception {
        activity.showDefaultProgressDialog();
        setTimelapse(option, position);
    }

    /**
     * Last step of the load chain and the one that dismisses its progress dialog. On a non-null
     * reply it caches the settings, updates or creates the device's database record from them,
     * saves it, and gives the adapter settings, timestamp and Wi-Fi password together. A null
     * reply shows the same connect error as onError and leaves the cache unchanged.
     */
    public void loadMenuSettings() {
        new GetMenuSettingsInteractor(activity, new ResultCallback<MenuSettings>() {
            @Override
            public void onError(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(MenuSettings menuSettings) {
                activity.dismissProgressDialog();
                if (menuSettings != null) {
                    // The callback parameter hides the field, so the field is set through the
                    // outer instance.
                    DeviceSettingPresenter.this.menuSettings = menuSettings;
                    DBDeviceInfo dbDeviceInfo = DeviceDatabase.getInstance(activity)
                            .findDeviceInfo(activity.getDeviceIdOfDevice());
                    // A device seen for the first time gets a new record keyed by its device id,
                    // with the device key stored as its bssid.
                    if (dbDeviceInfo == null) {
                        dbDeviceInfo = new DBDeviceInfo();
                        dbDeviceInfo.setBssid(activity.getDeviceKey());
                        dbDeviceInfo.setDeviceId(activity.getDeviceIdOfDevice());
                    }

                    CalveRelUtils.updateDeviceInfo(dbDeviceInfo, menuSettings);
                    // The record's timestamp is set here only when the chain has loaded one.
                    if (timestamp != null) {
                        dbDeviceInfo.setTimestamp(timestamp.getDate());
                    }

                    DeviceDatabase.getInstance(activity).saveDeviceInfo(dbDeviceInfo);
                    // The adapter gets whatever timestamp and password the chain holds, either of
                    // which may still be null.
                    menuAdapter.setSettingsWithTimestamp(DeviceSettingPresenter.this.menuSettings, timestamp, wifiPassword);
                } else {
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }
        }).execute();

    }

    /**
     * First step of the load chain. A null reply keeps any earlier timestamp, and both callbacks
     * go on to loadWifiPassword without dismissing the progress dialog.
     */
    public void loadTimestamp() {
        new TimestampInteractor(activity, new ResultCallback<CarDVTimestamp>() {
            @Override
            public void onError(int code, String msg) {
                loadWifiPassword();
            }

            @Override
            public void onResponse(CarDVTimestamp path) {
                if (path != null) {
                    timestamp = path;
                }
                loadWifiPassword();
            }
        }).request();
    }

    /**
     * Second step of the load chain. The reply is stored as it comes, null or empty included, and
     * both callbacks continue to loadMenuSettings.
     */
    public void loadWifiPassword() {
        new ParamValueInteractorB(activity, new ResultCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                loadMenuSettings();
            }

            @Override
            public void onResponse(String path) {
                wifiPassword = path;
                loadMenuSettings();
            }
        }).request();
    }

    //for SD format
    final void pollSdFormat(int retryCount) {
        // One round of SD-format polling: for retryCount 0 to 5 it posts an SdFormatRetry 2000 ms
        // later, whose status reply either ends the format or calls back here with retryCount + 1.
        // At 6 it stops with a failure message, so at most six status checks are made, each 2000
        // ms after the previous reply.
        if (retryCount > 5) {
            restoreScreenAndHideProgress();
            activity.showSnack(activity.getString(R.string.dc_sd_format_fail));
            return;
        }
        // Package-private and final, like restoreScreenAndHideProgress, so SdFormatStatusCallback
        // in this package can call back here.
        activity.handler.postDelayed(new SdFormatRetry(this, retryCount), 2000);
    }

    /**
     * Ends an SD-format or error path: dismisses the default progress dialog and stops keeping the
     * screen on. It does not touch the LoadingDialog2 held in progressDialog.
     */
    final void restoreScreenAndHideProgress() {
        activity.dismissProgressDialog();
        activity.getWindow().getDecorView().setKeepScreenOn(false);
    }

    /**
     * Separate from the activity's default progress dialog; only showProgress and hideProgress
     * manage it, and at most one instance is held at a time.
     */
    LoadingDialog2 progressDialog;

    /**
     * Dismisses any earlier dialog before creating a new one, so a second call replaces it instead
     * of stacking another. The dialog is not cancelable, so the user cannot close it while the
     * format runs.
     */
    public void showProgress(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog2(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();

    }

    /**
     * Does nothing when no dialog is held; clearing the reference lets the next showProgress start
     * fresh.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Caches the fresh settings for the device channel. For MAICalveRel1s it also rebuilds and
     * filters menuItems.
     */
    private void refreshMenus(MenuSettings menuSettings) {
        // Cached under the activity's device channel, for every plugin name.
        CalveRelUtils.cacheMenuSettings(activity, activity.getDeviceChannel(), menuSettings);

        // Keep this list identical to the MAICalveRel1s branch of the main constructor, so that
        // positions found by indexOf still match.
        if ("MAIDashCam1s".equals(activity.getPluginName())) {
            // Runs only when the plugin name is exactly MAIDashCam1s; for any other name menuItems
            // is left as it was. Clearing first restores the leading BG_LINE and the original
            // order.
            menuItems.clear();

            menuItems.add(SettingMenu.BG_LINE);
            menuItems.add(SettingMenu.AUDIO);
            menuItems.add(SettingMenu.VOICE_CONTROL);
            menuItems.add(SettingMenu.VOLUME);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.SYSTEMTIME);
            menuItems.add(SettingMenu.ADVANCED_SETTING);
            menuItems.add(SettingMenu.SD_STATUS);
            menuItems.add(SettingMenu.RESET);
            menuItems.add(SettingMenu.VOICE_LANGUAGE);
            menuItems.add(SettingMenu.ABOUT);

            // From here on menuItems holds the filtered result, so later indexOf positions are
            // searched in the filtered list.
            menuItems = CalveRelUtils.filterSettingMenus(activity, menuItems);
        }
    }

    /**
     * Builds the advanced menu from state AdvancedSettingActivity already holds, so no load chain
     * runs. Only MAICalveRel1s gets entries; any other plugin has an empty list before filtering.
     */
    public DeviceSettingPresenter(AdvancedSettingActivity activity, SettingMenuAdapter3 menuAdapter) {
        this.activity = activity;
        // Taken from the advanced activity; the ADVANCED_SETTING case hands these over as the
        // 'menu' and 'wifi' extras. timestamp stays null with this constructor.
        this.menuSettings = activity.getMenuSettings();
        this.wifiPassword = activity.getWifi();
        this.menuAdapter = menuAdapter;
        menuAdapter.setListener(this);

        // Unlike the main constructor, not even the leading BG_LINE is added unless this branch
        // runs.
        if ("MAIDashCam1s".equals(activity.getPluginName())) {
            menuItems.add(SettingMenu.BG_LINE);

            menuItems.add(SettingMenu.WIFI_SETTING);
            menuItems.add(SettingMenu.BOOT_MUSIC);
            menuItems.add(SettingMenu.VIDEO_QUALITY);
            menuItems.add(SettingMenu.GSENSOR);
            menuItems.add(SettingMenu.PARK_MONITORING_ACC);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menuItems.add(SettingMenu.TIME_LAPSE);
            menuItems.add(SettingMenu.WDR);
            menuItems.add(SettingMenu.LOGO_WATER_MARK);
            menuItems.add(SettingMenu.P1N);
            menuItems.add(SettingMenu.SET_WIFI_PASSPORT);
        }
        // menuItems stays unfiltered here, as in the main constructor, and onMenuSelected takes
        // its positions from it.
        menuAdapter.setMenus(CalveRelUtils.filterSettingMenus(activity, menuItems));
    }

    /**
     * Back handling is passed to PresenterUtils with this presenter.
     */
    @Override
    public void onBack() {
        PresenterUtils.handleBack(this);
    }
}
