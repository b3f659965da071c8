/*
 * Backs a device settings screen by holding three pieces of device state: the menu settings, the
 * device clock and the Wi-Fi password. It renders option lists and current values for the adapter,
 * and sends each changed setting to the device through a command interactor. State first arrives
 * as JSON extras on the launching intent, and any missing piece is then fetched in a fixed chain
 * of timestamp, password and menu, started from onDataChanged. Sub-pages are opened with request
 * code 1 and carry the same extras, and onActivityResult reads the menu and timestamp back from
 * their result. A successful write updates only the matching menuSettings field and refreshes the
 * adapter rows depending on that item, while onDataLoaded returns the whole state to the caller as
 * the activity result.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommand;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandC;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandD;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandF;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandG;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommandH;
import com.mibetro.calverel.interactor.cardvapi.AdasMarkInteractor;
import com.mibetro.calverel.interactor.cardvapi.BootMusicInteractor;
import com.mibetro.calverel.interactor.cardvapi.CardCommandRequest;
import com.mibetro.calverel.interactor.cardvapi.CardSwitchRequest;
import com.mibetro.calverel.interactor.cardvapi.CardToggleRequest;
import com.mibetro.calverel.interactor.cardvapi.CardValueRequest;
import com.mibetro.calverel.interactor.cardvapi.GetMenuSettingsInteractor;
import com.mibetro.calverel.interactor.cardvapi.GetVideoResolutionRequest;
import com.mibetro.calverel.interactor.cardvapi.NoArgOkCommand;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandA;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandC;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandD;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandE;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandF;
import com.mibetro.calverel.interactor.cardvapi.ParamValueInteractorB;
import com.mibetro.calverel.interactor.cardvapi.RetryBoolCommand;
import com.mibetro.calverel.interactor.cardvapi.SetFormatNoteRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionBoolRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionStringRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionXRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionYRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionZRequest;
import com.mibetro.calverel.interactor.cardvapi.SetPowerOffDelayRequest;
import com.mibetro.calverel.interactor.cardvapi.SetVideoCodeRequest;
import com.mibetro.calverel.interactor.cardvapi.SetVideoQualityRequest;
import com.mibetro.calverel.interactor.cardvapi.SetVoiceLanguageRequest;
import com.mibetro.calverel.interactor.cardvapi.SetWdrRequest;
import com.mibetro.calverel.interactor.cardvapi.SpeedStampRequest;
import com.mibetro.calverel.interactor.cardvapi.SpeedUnitInteractor;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorB;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorC;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorF;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorH;
import com.mibetro.calverel.interactor.cardvapi.StringArgSetInteractorI;
import com.mibetro.calverel.interactor.cardvapi.StringValueRequest;
import com.mibetro.calverel.interactor.cardvapi.TimelapseInteractor;
import com.mibetro.calverel.interactor.cardvapi.TimestampInteractor;
import com.mibetro.calverel.interactor.cardvapi.ToggleInteractor;
import com.mibetro.calverel.interactor.cardvapi.WifiSettingInteractor;
import com.mibetro.calverel.model.CarDVTimestamp;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.AboutActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.CamAngleCheckActivity;
import com.mibetro.calverel.ui.activity.DeviceSDCardActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.ParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.ui.presenter.BaseSettingPresenter;
import com.mibetro.calverel.ui.view.PassportDialog;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;
import com.mibetro.calverel.utils.DeviceActionUtils;
import com.mibetro.calverel.utils.ResolutionFormatter;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import callback.ResultCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Builds on BaseSettingPresenter, whose activity, adapter, onShow, closeSync, setDialog and
 * createIntent members are used throughout. Most device callbacks write into menuSettings without
 * a null check, so they rely on the menu having been loaded before the user can pick an item.
 */
public class DeviceSettingsPresenter extends BaseSettingPresenter {

    /**
     * Extra keys used on both sides of every hand-off: loadFromIntent and onActivityResult read
     * them, while createIntent and onDataLoaded write them. The menu and timestamp travel as
     * fastjson strings and the password as plain text, so renaming a key on one side only silently
     * drops that value.
     */
    public static final String TIME_EXTRA = "time";
    public static final String MENU_EXTRA = "menu";
    public static final String WIFI_PWD_EXTRA = "wifi_pwd";
    /**
     * Parsed device menu. Intent extras, fetchMenuSettings and sub-page results replace it whole,
     * and saveValue callbacks change it one field at a time after a true reply. It is
     * package-private, so other classes in this package can read or set it directly.
     */
    MenuSettings menuSettings;
    /**
     * Device clock. It stays null until it is parsed from the intent, fetched by fetchTimestamp or
     * returned by a sub-page, and onDataChanged treats null as the first thing to fetch.
     */
    private CarDVTimestamp timestamp;
    /**
     * The one loading dialog tracked by showDialog and dismissDialog. It is null while nothing is
     * shown, and both methods reset it to null after closing.
     */
    LoadingDialog2 loadingDialog;
    /**
     * Parallel to micValues, both loaded in loadFromIntent. getTitle finds the device's mic value
     * in micValues and shows the name at the same index here, so the two resource arrays must keep
     * the same order and length.
     */
    private String[] micNames;
    private String[] micValues;
    /**
     * Cached Wi-Fi password, taken from the intent or from fetchWifiPassword. When it is null or
     * empty, onDataChanged starts the fetch chain at the password step.
     */
    private String wifiPassword;

    /**
     * super must run first because it provides the activity field that loadFromIntent reads for
     * the intent and the resource arrays. OPTION_36 is passed to the base class unchanged.
     */
    public DeviceSettingsPresenter(BaseDeviceActivity activity, SettingMenuAdapter2 adapter) {
        super(activity, adapter, CalveRelConstants.OPTION_36);
        loadFromIntent(activity.getIntent());
    }

    @Override
    public String[] getOptions() {
        // Only the exact codec string "H265" selects the H.265 list. Any other codec value, an
        // absent codec or a menu that has not loaded yet falls back to the H.264 list.
        if (menuSettings != null && "H265".equals(menuSettings.getVideoCode())) {
            return getH265Resolutions();
        }
        return getH264Resolutions();
    }

    @Override
    public String[] getOptionsFor(boolean refreshView) {
        // Builds an array parallel to getOptions, one display string per raw option. refreshView
        // is passed through as the title flag and the frame form is never requested. An empty
        // option list gives an empty array, and the order is kept, so index i here matches index i
        // of getOptions.
        String[] source = getOptions();
        String[] target = new String[source.length];
        for (int index = 0; index < source.length; index++) {
            target[index] = formatValue(source[index], refreshView, false);
        }
        return target;
    }

    @Override
    public String[] getOptionNames() {
        return new String[0];
    }

    @Override
    public String[] getEntries() {
        // Language entries come from the device menu. Before the menu loads the list is empty, not
        // null, so callers can iterate it directly.
        if (menuSettings != null) {
            return menuSettings.getApkLanguageList();
        }
        return new String[0];
    }

    @Override
    public String[] getValues(SettingMenu menuItem) {
        // Values come straight from the enum item, not from device state, so they are available
        // before anything has loaded.
        return menuItem.getMstarValues();
    }

    @Override
    public String getTitle() {
        // For example, if the device reports the value found at position 2 of micValues, the title
        // is micNames[2]. A value not found maps to position 0 through indexOfValue, and a missing
        // or empty mic value gives an empty title.
        String micValue = null;
        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetMic())) {
            micValue = menuSettings.getApkGetMic();
        }
        return micValue != null ? micNames[indexOfValue(micValue, micValues)] : "";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public Object getCurrentValue(SettingMenu menuItem) {
        // This is the same lookup that saveValue uses to decide whether a picked value is
        // unchanged. Both must pass null as the second argument, or an unchanged value could be
        // sent to the device again.
        return CalveRelUtils.getMenuValue(menuItem, null, menuSettings);
    }

    @Override
    public String[] getDefaultValues() {
        // Returns an empty array, never null, unless the menu carries a parking limit hours list.
        String[] parkingLimitHours = new String[]{};
        if (menuSettings != null && menuSettings.getParkingLimitHoursList() != null) {
            parkingLimitHours = menuSettings.getParkingLimitHoursList();
        }
        return parkingLimitHours;
    }

    @Override
    public String getPrefix() {
        // The menu's date format is pushed into the timestamp before formatting, so a DATEFORMAT
        // change shows on the next redraw. Any exception thrown while formatting is printed and
        // turned into an empty prefix, as is a missing timestamp.
        if (timestamp != null && menuSettings != null && !TextUtils.isEmpty(menuSettings.getDateTimeFormat())) {
            timestamp.setType(menuSettings.getDateTimeFormat());
        }
        try {
            return timestamp != null ? timestamp.formatDateString(activity) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String formatValue(Object value, boolean isTitle, boolean isShowFrame) {
        if (value == null) {
            return "";
        }
        // For the "Mai2800MstarDashCam" plugin, the position of the value in the codec's value
        // list picks the entry from the matching names resource, so each values and names pair
        // must match in order and length. Other plugins go to ResolutionFormatter, which needs the
        // value as a String because of the cast.
        String[] options;
        int index;
        if (menuSettings != null && "H265".equals(menuSettings.getVideoCode())) {
            options = getH265Resolutions();
            index = indexOfValue(options, value);
            if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_265_dr2800_resolution_names)[index];
            }
        } else {
            options = getH264Resolutions();
            index = indexOfValue(options, value);
            if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_264_dr2800_resolution_names)[index];
            }
        }

        return ResolutionFormatter.formatResolution((String) value, isTitle, isShowFrame);
    }

    /**
     * The plugin name check takes priority over the device's own list. Otherwise the
     * comma-separated list is split without trimming: for example "1080P30,720P30" gives two
     * entries, but "1080P30, 720P30" keeps a leading space on the second. An empty or absent list
     * gives an empty array.
     */
    private String[] getH264Resolutions() {
        String[] arrays = new String[]{};

        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            arrays = activity.getResources().getStringArray(R.array.hisi_video_264_dr2800_resolution_values);
        } else if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getH264VideoResList())) {
            arrays = menuSettings.getH264VideoResList().split(",");
        }
        return arrays;
    }

    /**
     * Same rules as the H.264 list: the plugin resource takes priority, then the device's
     * comma-separated H.265 list is split without trimming, and otherwise the result is empty.
     */
    private String[] getH265Resolutions() {
        String[] arrays = new String[]{};
        if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            arrays = activity.getResources().getStringArray(R.array.video_265_dr2800_resolution_values);
        } else if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getH265VideoResList())) {
            arrays = menuSettings.getH265VideoResList().split(",");
        }
        return arrays;
    }

    @Override
    public boolean shouldAutoRefresh() {
        // Becomes true once either resolution list field is non-null, even when that field holds
        // an empty string. It stays false until a menu has been loaded.
        return menuSettings != null && (menuSettings.getH264VideoResList() != null || menuSettings.getH265VideoResList() != null);
    }

    /**
     * Each JSON extra is parsed only when it is non-empty, so a missing extra leaves its field
     * null for onDataChanged to fetch. The password is copied as is and may be null. The mic
     * arrays are read only when an intent exists, and getTitle relies on them being set.
     */
    private void loadFromIntent(Intent intent) {
        if (intent != null) {
            String timeStr = intent.getStringExtra(TIME_EXTRA);
            String menuStr = intent.getStringExtra(MENU_EXTRA);
            wifiPassword = intent.getStringExtra(WIFI_PWD_EXTRA);
            if (!TextUtils.isEmpty(timeStr)) {
                timestamp = JSON.parseObject(timeStr, CarDVTimestamp.class);
            }
            if (!TextUtils.isEmpty(menuStr)) {
                menuSettings = JSON.parseObject(menuStr, MenuSettings.class);
            }
            micNames = activity.getResources().getStringArray(R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(R.array.apk_mic_values);
        }
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Packs the current state into the activity result under the same keys that loadFromIntent
     * reads, so whoever launched this screen gets the refreshed menu, clock and password. Null
     * fields are left out rather than written as empty strings. Each call replaces the previous
     * result.
     */
    @Override
    public void onDataLoaded() {
        Intent intent = new Intent();
        if (timestamp != null) {
            intent.putExtra(TIME_EXTRA, JSON.toJSONString(timestamp));
        }
        if (menuSettings != null) {
            intent.putExtra(MENU_EXTRA, JSON.toJSONString(menuSettings));
        }
        if (wifiPassword != null) {
            intent.putExtra(WIFI_PWD_EXTRA, wifiPassword);
        }
        activity.setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void applyValue(SettingMenu menuItem) {
        // Handles items that act rather than store a value. Commands run at once, and routes open
        // a sub-page through createIntent with request code 1, so onActivityResult can read the
        // edited state back. The number given to createIntent is forwarded to the base class as
        // the request type, and each route uses its own number.
        switch (menuItem) {
            case RESET:
                // The screen is kept on while the reset command runs, and both callbacks release
                // it. The progress dialog is closed in both callbacks as well.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                NoArgOkCommand noArgCmd = new NoArgOkCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        // On success the "MAICalveRel" plugin stays on this screen and shows a
                        // confirmation dialog after 2000 ms on the activity handler. Other plugins
                        // show a snack, finish this screen and send "action.exit.devcice" through
                        // LocalBroadcastManager, so local receivers of that action can react.
                        if (response) {
                            if ("MAICalveRel".equals(activity.getPluginName())) {
                                activity.handler.postDelayed(this::showResetSuccessDialog, 2000);
                            } else {
                                activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                                activity.finish();
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.exit.devcice"));
                            }
                        } else {
                            activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                        }
                    }

                    // showResetSuccessDialog is referenced above as this::showResetSuccessDialog,
                    // which binds to the anonymous callback, so it has to stay a member of the
                    // callback class.
                    private void showResetSuccessDialog() {
                        ActionDialog actionDialog = new ActionDialog(activity);
                        actionDialog.setTitle(activity.getString(R.string.dc_set_factory_reset_success_alert_title));
                        actionDialog.setMessage(activity.getString(R.string.dc_set_factory_reset_success_alert));
                        actionDialog.setSingleButton(activity.getString(R.string.confirm), null);
                        actionDialog.show();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }
                });
                noArgCmd.send();
                break;
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 102), 1);
                break;
            case VIDEO_SETTING:
                // VIDEO_SETTING, ADVANCED_SETTING, ADAS_ROUTE, ADAS_ALERT and
                // SPEED_WATERMARK_ROUTE open CommonSettingActivity, while most other routes open
                // CommonRedesignSettingActivity. Within each group only the request type differs,
                // and all routes use request code 1.
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 1), 1);
                break;
            case ADVANCED_SETTING:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 2), 1);
                break;
            case ADAS_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 4), 1);
                break;
            case ADAS_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 5), 1);
                break;
            case GET_LOG:
                // requestDeviceLog is passed as the action of the storage permission request, and
                // null is passed for the other outcome.
                activity.requestPermissions(this::requestDeviceLog, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case SPEED_WATERMARK_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 8), 1);
                break;
            case SYNC_WHEELPATH_IMMEDIATELY:
                closeSync();
                break;
            case SET_WIFI_PASSPORT:
                LogUtils.e("dadadada", " SET_WIFI_PASSPORT ");
                // The dialog is pre-filled with the cached password and the device id. Nothing in
                // this class updates wifiPassword from what the dialog does.
                PassportDialog dialog = new PassportDialog(activity, wifiPassword, activity.getDeviceIdOfDevice());
                dialog.setDialogTitle(activity.getString(R.string.dc_wifi_passport_title));
                dialog.show();
                break;
            case SD_FORMAT:
                // The shared progress dialog is swapped for this class's own non-cancelable
                // loading dialog, which the callbacks close through dismissDialog. The screen
                // stays on until a reply arrives.
                activity.dismissProgressDialog();
                showDialog(CalveRelUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                RetryBoolCommand formatCmd = new RetryBoolCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        dismissDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (response) {
                            // A true reply starts the follow-up step: retryFactoryReset(0) posts
                            // SdFormatRetryTask after 2000 ms, and it reports the format failure
                            // once the count passes 5.
                            retryFactoryReset(0);
                        } else {
                            clearKeepScreenOn();
                            activity.showSnack(CalveRelUtils.getFormatFailMessage(activity));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        dismissDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        clearKeepScreenOn();
                        activity.showSnack(CalveRelUtils.getFormatFailMessage(activity));
                    }
                });
                formatCmd.send();
                break;
            case SD_STATUS:
                // The SD status page is started with createDeviceIntent and not for a result, so
                // nothing from it reaches onActivityResult.
                Intent intent = activity.createDeviceIntent(DeviceSDCardActivity.class);
                activity.startActivity(intent);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                // The park-monitor entry time route uses its own activity with request type 9, but
                // still request code 1, so its result goes through the same onActivityResult path.
                activity.startActivityForResult(createIntent(ParkMonitorEnterTimeActivity.class, 9), 1);
                break;
            case VIDEO_CODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 111), 1);
                break;
            case CAMERA_CALIBRATE:
                // Calibration starts without the state extras and without a result request.
                CamAngleCheckActivity.start(activity);
                break;
            case ABOUT:
                String time = null;
                // The firmware date is treated as milliseconds since the epoch and shown as
                // year.month.day with the English locale. Without it the date slot passed to
                // AboutActivity is null. This case reads menuSettings directly, so it needs the
                // menu loaded.
                if (menuSettings.getFWversionDate() != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
                    time = simpleDateFormat.format(new Date(menuSettings.getFWversionDate()));
                }
                AboutActivity.start(activity, new AboutActivity.AboutActIntentData(
                        menuSettings.getFWversion(), time,
                        null, null, null,
                        CalveRelConstants.OPTION_36, activity.getDeviceIdOfDevice(), menuSettings.getApkBranchId()
                ));
                break;
            // After the device accepts the phone's time, the local timestamp is filled from the
            // phone clock instead of being re-read. A timestamp that was never loaded stays unset.
            case SYSTEMTIME:
                // Formatting with "yyyy-MM-dd-HH-mm-ss" and splitting on "-" gives exactly six
                // zero-padded parts in year, month, day, hour, minute and second order, which the
                // setters below take by position. The English locale keeps the digits ASCII, so
                // the split cannot shift.
                ToggleInteractor systemTimeCommand = new ToggleInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
                            String date = simpleDateFormat.format(calendar.getTime());
                            String[] dateFormat = date.split("-");
                            if (timestamp != null) {
                                timestamp.setYear(dateFormat[0]);
                                timestamp.setMonth(dateFormat[1]);
                                timestamp.setDay(dateFormat[2]);
                                timestamp.setHour(dateFormat[3]);
                                timestamp.setMinute(dateFormat[4]);
                                timestamp.setSecond(dateFormat[5]);
                            }
                            // Both the time item and its route row are refreshed because both show
                            // the device clock through getPrefix.
                            adapter.notifyItemsDependingOn(menuItem);
                            adapter.notifyItemsDependingOn(SettingMenu.SYSTEMTIME_ROUTE);
                            activity.showSnack(activity.getString(R.string.dc_already_correct_time));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.dc_set_timeStamp_error));
                    }
                });
                systemTimeCommand.request();
                break;
            case SET_WIFI_PASSPORT_REDESIGN:
                // The redesigned password page gets the whole menu as JSON and OPTION_38 instead
                // of OPTION_36. It is not started for a result, so a changed password does not
                // come back through onActivityResult.
                ChangePwdActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(menuSettings), CalveRelConstants.OPTION_38);
                break;
            case WIFI_SETTING_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 117), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 109), 1);
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 110), 1);
                break;
            case WDR_ROUTE:
            case HDR_ROUTE:
                // HDR_ROUTE uses request type 101 and WDR_ROUTE uses 100. The page opens only
                // through the callback given to DeviceActionUtils.runIfHdrSupported with the
                // current resolution, and openWdrSettings adds its own WDR check.
                int requestCode = SettingMenu.HDR_ROUTE.equals(menuItem) ? 101 : 100;
                DeviceActionUtils.runIfHdrSupported(activity, menuSettings.getVideoResolution(), () -> openWdrSettings(requestCode));
                break;
            case TIME_LAPSE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 104), 1);
                break;
            case GSENSOR_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 105), 1);
                break;
            case WHEELPATH_ENTRANCE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 118), 1);
                break;
            case VOLUME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 106), 1);
                break;
            case AUDIO_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 107), 1);
                break;
            case P1N_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 103), 1);
                break;
            case SCREEN_POWER_DOWN_TIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 108), 1);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 120), 1);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 119), 1);
                break;
            case SYSTEMTIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 116), 1);
                break;
            case VOICE_CONTROL_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 112), 1);
                break;
            case DETECT_CRASH_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 123), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the fetch chain at the first missing piece, checked in the order timestamp, password,
     * menu, after 400 ms with the progress dialog shown. Only one branch runs per call, but each
     * fetch continues down the chain. For example, an empty password causes the menu to be fetched
     * again even when a menu is already held. With all three present, nothing happens.
     */
    @Override
    public void onDataChanged() {
        if (timestamp == null) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTimestamp();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiPassword)) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWifiPassword();
                }
            }, 400);
        } else if (menuSettings == null) {
            activity.showDefaultProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchMenuSettings();
                }
            }, 400);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, which matches the code every route in
        // applyValue uses. Each non-empty extra replaces its whole field and redraws the full
        // list. The password extra is not read back.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String menuStr = data.getStringExtra(MENU_EXTRA);
                String timeStr = data.getStringExtra(TIME_EXTRA);
                if (!TextUtils.isEmpty(menuStr)) {
                    menuSettings = JSON.parseObject(menuStr, MenuSettings.class);
                    adapter.notifyDataSetChanged();
                }
                if (!TextUtils.isEmpty(timeStr)) {
                    timestamp = JSON.parseObject(timeStr, CarDVTimestamp.class);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public Intent createIntent(Class intentClass, Integer requestType) {
        Intent intent = super.createIntent(intentClass, requestType);
        if (timestamp != null) {
            intent.putExtra(TIME_EXTRA, JSON.toJSONString(timestamp));
        }
        if (menuSettings != null) {
            intent.putExtra(MENU_EXTRA, JSON.toJSONString(menuSettings));
        }
        if (wifiPassword != null) {
            intent.putExtra(WIFI_PWD_EXTRA, wifiPassword);
        }
        return intent;
    }

    /**
     * Sends one changed value to the device. The progress dialog is shown before the switch, and
     * each case's callbacks close it. A true reply writes only the matching menuSettings field and
     * notifies the dependent rows, while a false reply or a failure leaves local state as it was.
     * settingValue must not be null because equals is called on it first. The interactors are
     * started through send, request, execute or sendRequest, whichever the class offers.
     */
    @Override
    public void saveValue(SettingMenu menuItem, String settingValue) {
        // Nothing to send when the value is unchanged
        if (settingValue.equals(CalveRelUtils.getMenuValue(menuItem, null, menuSettings))) {
            onShow();
            return;
        }
        activity.showDefaultProgressDialog();
        switch (menuItem) {
            // Items that share a case also share one menuSettings field, so GSENSOR and GSENSOR_4
            // write the same value. The same holds for the other paired cases below.
            case GSENSOR:
            case GSENSOR_4:
                new ArgOkPrefixCommandC(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setGSensor(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        // In this case onShow runs after a true reply, a false reply and a failure
                        // alike. Some other cases never call it, so copy the pattern of the case
                        // being edited.
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case P1N:
            case P1N_N:
                new CardToggleRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setP1N(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                // Turning time-lapse off skips the device state check and calls setTimelapse
                // directly. Any other value first asks for the device state through
                // createDeviceStateObservable, and only a connected state leads to the
                // confirmation dialog and then the write.
                if (CalveRelConstants.STATE_OFF.equals(settingValue)) {
                    setTimelapse(settingValue, menuItem);
                    break;
                }
                activity.addDisposable(createDeviceStateObservable().subscribe(isConnected -> onTimeLapseConfirmed(settingValue, menuItem, isConnected), throwable -> onTimeLapseError(throwable)));
                break;
            case VOLUME:
            case VOLUME_4:
                new ArgOkPrefixCommandD(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setApkGetVol(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case VOICE_CONTROL_2:
            case VOICE_CONTROL:
                new ParamBoolCommandF(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setApkGetSpeechSens(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case AUDIO:
            case AUDIO_N:
                new CardCommandRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setApkGetMic(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case BOOT_MUSIC:
                new BootMusicInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setBootMusic(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).execute(settingValue);
                break;
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS:
                new StringArgSetInteractorI(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            // The resolution is stored locally only after a true reply, so
                            // formatValue keeps showing the old one until the device confirms.
                            menuSettings.setVideoResolution(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).request(settingValue);
                break;
            case SPEED_WATERMARK:
                new SpeedStampRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setSpeedStamp(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        // Error code -9 gets its own message, the dc_setting_gps_close string,
                        // instead of the generic failure text. onShow runs on every outcome.
                        if (errCode == -9) {
                            activity.showSnack(activity.getString(R.string.dc_setting_gps_close));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }
                }).execute(settingValue);
                break;
            case DATEFORMAT:
                new StringArgSetInteractorB(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setDateTimeFormat(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            // The time rows are refreshed as well because getPrefix formats the
                            // clock with the date format just stored.
                            adapter.notifyItemsDependingOn(SettingMenu.SYSTEMTIME);
                            adapter.notifyItemsDependingOn(SettingMenu.SYSTEMTIME_ROUTE);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).request(settingValue);
                break;
            case SPEEDUNIT:
                new SpeedUnitInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setSpeedUnit(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).execute(settingValue);
                break;
            case TOUCH_SCREEN_VOICE:
                new StringArgSetInteractorC(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setTouchTone(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).request(settingValue);
                break;
            case SOUNDENABLE:
            case TURN_ON_OFF_ALERT:
                new ParamBoolCommandA(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setApkPowerTone(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case LOGO_WATER_MARK:
                new CardSwitchRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            // Whether the menu has a logo stamp field decides both the flag sent
                            // with the request and which field a success writes: the logo stamp
                            // when that field exists, otherwise the time stamp enable field. The
                            // flag is read when the request is sent and the branch is read again
                            // when the reply arrives.
                            if (menuSettings.getApkLogoStamp() != null) {
                                menuSettings.setApkLogoStamp(settingValue);
                            } else {
                                menuSettings.setApkTimeStampEn(settingValue);
                            }
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).request(settingValue, menuSettings.getApkLogoStamp() != null);
                break;
            // After the language is set, the full menu is re-read. Only the language and speech
            // sensitivity are copied into the local settings, while the per-channel cache receives
            // the complete reply. The progress dialog is dismissed on every outcome.
            case VOICE_LANGUAGE:
                new SetVoiceLanguageRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        if (response) {
                            new GetMenuSettingsInteractor(activity, new ResultCallback<MenuSettings>() {
                                @Override
                                public void onResponse(MenuSettings response) {
                                    activity.dismissProgressDialog();
                                    if (response != null) {
                                        // The language is taken from the value the user picked,
                                        // and the speech sensitivity is taken from the fresh
                                        // reply. A false reply from the language command skips the
                                        // re-read altogether.
                                        menuSettings.setApkLanguage(settingValue);
                                        menuSettings.setApkGetSpeechSens(response.getApkGetSpeechSens());
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                        updateSettingsCache(response);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    activity.dismissProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }).load();
                        } else {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case PARK_MONITORING_ACC:
            case PARK_MONITOR_THRESHOLD_4:
                // Any value other than "OFF" is first gated by a StringValueRequest. Only the
                // exact reply "YES" goes on to setParkMonitoring, and any other reply shows a
                // dialog and stops. The progress dialog stays up between the check and the write,
                // and setParkMonitoring's callbacks close it.
                if (!"OFF".equals(settingValue)) {
                    new StringValueRequest(activity, new ResultCallback<String>() {
                        @Override
                        public void onResponse(String response) {
                            if ("YES".equals(response)) {
                                setParkMonitoring(settingValue, menuItem);
                            } else {
                                activity.dismissProgressDialog();
                                ActionDialog actionDialog = new ActionDialog(activity);
                                actionDialog.setMessage(activity.getString(R.string.dc_park_monitor_fail));
                                actionDialog.setSingleButton(activity.getString(R.string.know), null);
                                actionDialog.show();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }).sendRequest();
                } else {
                    setParkMonitoring(settingValue, menuItem);
                }
                break;
            case PARK_MONITORING_3:
            case PARK_MONITORING:
                // Uses the same request class as setParkMonitoring, but sends at once without the
                // check that PARK_MONITORING_ACC does.
                new SetOptionStringRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setParkMonitoring(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(settingValue);
                break;
            case RECORD_TIME:
                new ParamBoolCommandC(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setLoopingVideo(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case PARK_MONITOR_RECORD_TIME:
                new SetOptionZRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setParkingLimitHours(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).sendRequest(settingValue);
                break;
            case ADAS:
                new ParamBoolCommandE(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setADAS(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case ADAS_DISPLAY:
                new AdasMarkInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setAdasMark(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).execute(settingValue);
                break;
            case ADAS_LIMBER_LAUNCH:
                new ParamBoolCommandD(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setSAG(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case ADAS_LANE_DEPARTURE:
                new ArgOkPrefixCommandG(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setLDWS(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case ADAS_LIMBER_CRASH:
                new StringArgSetInteractorH(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setFCWS(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).request(settingValue);
                break;
            case SCREEN_STANDBY_MODE2_CHOICE:
                new ArgOkPrefixCommandF(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setLcdStandbyMode(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case WDR:
                new SetWdrRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            // The stored WDR value is the one openWdrSettings checks before
                            // opening the WDR or HDR page.
                            menuSettings.setWDR(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case AUTO_SYNC_WHEELPATH:
                // Flips a local preference instead of sending anything to the device. The stored
                // boolean, false when absent, is read and its negation written, then true is
                // emitted; the chain is composed with RxSchedulers.ioToMainTransformer before
                // subscribing. settingValue is not used, so each call simply alternates the stored
                // value, for example false becomes true. addDisposable registers the subscription
                // with the activity.
                activity.addDisposable(Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        Boolean enabled = (Boolean) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.auto_synchronize", false);
                        PreferenceUtils.putDefaultValue(activity, "com.mibetro.calverel.auto_synchronize", !enabled);
                        e.onNext(true);
                        e.onComplete();
                    }
                })
                        .compose(RxSchedulers.ioToMainTransformer())
                        .subscribe(aBoolean -> onAutoSyncResult(menuItem, aBoolean), throwable -> onAutoSyncError(throwable)));
                break;
            case PARK_MONITOR_TOTAL_SWITCH:
                // Follows the same pattern as time-lapse: off goes straight to setParkingEnable,
                // and other values need a connected device state. No confirmation dialog is shown,
                // and the progress dialog stays up into the write.
                if (CalveRelConstants.STATE_OFF.equals(settingValue)) {
                    setParkingEnable(settingValue, menuItem);
                    break;
                }
                activity.addDisposable(createDeviceStateObservable().subscribe(isConnected -> onParkSwitchResult(settingValue, menuItem, isConnected), throwable -> onParkSwitchError(throwable)));
                break;
            case PARK_MONITOR_COMMON_SENSITIVITY:
                // Sensitivity always needs the device state check; no value skips it. On a
                // connected state, onSensitivityResult sends the value.
                activity.addDisposable(createDeviceStateObservable().subscribe(isConnected -> onSensitivityResult(settingValue, menuItem, isConnected), throwable -> onSensitivityError(throwable)));
                break;
            case SCREEN_POWER_DOWN_TIME:
                new ArgOkPrefixCommandH(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setLCDPower(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case GSENSOR_TOTAL_SWITCH:
                new ArgOkPrefixCommand(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setEmergencyEn(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case GSENSOR_COMMON_SENSITIVITY:
                new StringArgSetInteractorF(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setEmergencySens(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).request(settingValue);
                break;
            case CRASH_RESPONSE_STRATEGY:
                // Always checks the device state first; on a connected state,
                // onCrashResponseResult sends the value through SetOptionYRequest.
                activity.addDisposable(createDeviceStateObservable().subscribe(isConnected -> onCrashResponseResult(settingValue, menuItem, isConnected), throwable -> onCrashStrategyError(throwable)));
                break;
            case SD_FORMAT_ALERT:
                new SetFormatNoteRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setFormatNoteEn(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case VIDEO_CODE:
                new SetVideoCodeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            // The codec is stored before the resolution is read again, so
                            // getOptions already switches lists by the time the second reply
                            // redraws everything. The progress dialog closes at the first reply,
                            // and the success snack waits for the resolution reply. If the second
                            // request fails, the new codec stays stored.
                            menuSettings.setVideoCode(settingValue);
                            // The resolution list depends on the codec, so read the current resolution again
                            new GetVideoResolutionRequest(activity, new ResultCallback<String>() {
                                @Override
                                public void onResponse(String resolution) {
                                    if (resolution != null) {
                                        menuSettings.setVideoResolution(resolution);
                                        adapter.notifyDataSetChanged();
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                    onShow();
                                }

                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }).send();
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            case WIFI_SETTING:
                new WifiSettingInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setApkPwrOnWifi(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case VIDEO_QUALITY:
                new SetVideoQualityRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            menuSettings.setApkRecQuality(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }).send(settingValue);
                break;
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
                new SetPowerOffDelayRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        activity.dismissProgressDialog();
                        if (response) {
                            // Both entry time items write the same powerOffDelay field and call
                            // onShow on every outcome.
                            menuSettings.setPowerOffDelay(settingValue);
                            adapter.notifyItemsDependingOn(menuItem);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        onShow();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        onShow();
                    }
                }).send(settingValue);
                break;
            default:
                break;
        }

    }

    /**
     * Writes the parking enable field and notifies the item on a true reply. A false reply only
     * closes the progress dialog and shows no message.
     */
    private void setParkingEnable(String settingValue, SettingMenu menuItem) {
        new SetOptionBoolRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                if (response) {
                    menuSettings.setParkingEn(settingValue);
                    adapter.notifyItemsDependingOn(menuItem);
                    activity.showSnack(activity.getString(R.string.modify_success));
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        }).sendRequest(settingValue);
    }

    /**
     * Close-button action of the log download dialog: dismissDialog clears the dialog field, and
     * the manager cancels the transfer by its url. The view argument is not used.
     */
    private void cancelDownload(DownloadManager downloadManager, String url, View view) {
        dismissDialog();
        downloadManager.cancel(url);
    }

    /**
     * Gives up once times is above 5, releasing the screen and showing the format failure message.
     * Otherwise it posts SdFormatRetryTask with this presenter and the count after 2000 ms on the
     * activity handler. Being package-private and final, it can be called from other classes in
     * this package.
     */
    final void retryFactoryReset(int times) {
        if (times > 5) {
            clearKeepScreenOn();
            activity.showSnack(CalveRelUtils.getFormatFailMessage(activity));
            return;
        }
        activity.handler.postDelayed(new SdFormatRetryTask(this, times), 2000L);
    }

    /**
     * Closes the shared progress dialog and releases the screen-on flag set by the reset and
     * format paths. It can be called more than once.
     */
    final void clearKeepScreenOn() {
        activity.dismissProgressDialog();
        activity.getWindow().getDecorView().setKeepScreenOn(false);
    }

    @Override
    public void dismissDialog() {
        // With no dialog held this does nothing. The field is cleared so that showDialog and later
        // calls start fresh.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showDialog(String message) {
        // Any dialog already held is closed first, so only one is ever tracked. The new dialog
        // cannot be cancelled by the user and must be closed through dismissDialog.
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
     * Last step of the fetch chain. A non-null reply replaces the menu, caches it under the device
     * channel, and saves a device record found by device id, or a new one built from the device
     * key and id. Then the list redraws and onDataLoaded publishes the state. A null reply or a
     * failure keeps the old menu and shows a connection error, and the progress dialog closes in
     * every case.
     */
    public void fetchMenuSettings() {
        new GetMenuSettingsInteractor(activity, new ResultCallback<MenuSettings>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(MenuSettings response) {
                activity.dismissProgressDialog();
                if (response != null) {
                    menuSettings = response;
                    CalveRelUtils.cacheMenuSettings(activity, activity.getDeviceChannel(), menuSettings);
                    DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(activity).findDeviceInfo(activity.getDeviceIdOfDevice());
                    if (deviceInfo == null) {
                        deviceInfo = new DBDeviceInfo();
                        deviceInfo.setBssid(activity.getDeviceKey());
                        deviceInfo.setDeviceId(activity.getDeviceIdOfDevice());
                    }
                    // Menu fields are copied into the record by CalveRelUtils.updateDeviceInfo
                    // before the timestamp, so the timestamp line below overrides whatever that
                    // call set for it.
                    CalveRelUtils.updateDeviceInfo(deviceInfo, menuSettings);
                    // The timestamp is copied into the record only if the earlier fetch produced
                    // one, so a failed timestamp fetch leaves that column as
                    // CalveRelUtils.updateDeviceInfo left it.
                    if (timestamp != null) {
                        deviceInfo.setTimestamp(timestamp.getDate());
                    }
                    DeviceDatabase.getInstance(activity).saveDeviceInfo(deviceInfo);
                    adapter.notifyDataSetChanged();
                    // onDataLoaded runs only after the record is saved, so the activity result
                    // never carries a menu that was not stored.
                    onDataLoaded();
                } else {
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }
        }).load();
    }

    /**
     * Linear scan for the first equal entry. A miss returns 0 rather than -1, so callers fall back
     * to the first entry instead of failing. For example, "b" in {"a","b"} gives 1 and "z" gives
     * 0. Entries must not be null because equals is called on them.
     */
    public int indexOfValue(String value, String[] options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * First step of the chain. A null reply keeps any earlier timestamp, and the chain moves on to
     * the password on success and failure alike.
     */
    public void fetchTimestamp() {
        new TimestampInteractor(activity, new ResultCallback<CarDVTimestamp>() {
            @Override
            public void onResponse(CarDVTimestamp response) {
                if (response != null) {
                    timestamp = response;
                }
                fetchWifiPassword();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                fetchWifiPassword();
            }
        }).request();
    }

    /**
     * Stores the reply as is, null included, and moves on to the menu whether or not the request
     * succeeded. A password that is still empty makes a later onDataChanged start the chain here
     * again.
     */
    public void fetchWifiPassword() {
        new ParamValueInteractorB(activity, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                wifiPassword = response;
                fetchMenuSettings();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                fetchMenuSettings();
            }
        }).request();
    }

    /**
     * Opens the page only when the menu is loaded and has a non-empty WDR value. Otherwise nothing
     * happens and no message is shown.
     */
    private void openWdrSettings(int requestCode) {
        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getWDR())) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, requestCode), 1);
        }
    }

    /**
     * Used by the PARK_MONITORING_ACC case of saveValue on both the "OFF" path and the gated path.
     * It closes the progress dialog on every outcome.
     */
    public void setParkMonitoring(String settingValue, SettingMenu menuItem) {
        new SetOptionStringRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                if (response) {
                    menuSettings.setParkMonitoring(settingValue);
                    adapter.notifyItemsDependingOn(menuItem);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }
        }).sendRequest(settingValue);
    }

    /**
     * Called directly for an off value and after the user confirms otherwise. onShow runs after
     * every outcome, as in the other time-lapse paths.
     */
    public void setTimelapse(String settingValue, SettingMenu menuItem) {
        new TimelapseInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                if (response) {
                    menuSettings.setTimelapse(settingValue);
                    adapter.notifyItemsDependingOn(menuItem);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
                onShow();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
                onShow();
            }
        }).execute(settingValue);
    }

    /**
     * The state reply is delivered to the emitter through ConnectionCheckCallback.
     */
    private void checkDeviceState(ObservableEmitter<Boolean> emitter) throws Exception {
        // Each subscription sends a fresh request, so subscribing twice asks the device twice.
        new StringValueRequest(activity, new ConnectionCheckCallback(this, emitter)).sendRequest();
    }

    /**
     * Observable.create delays the request until subscribe is called. The four saveValue callers
     * each subscribe once and register the result with addDisposable. No scheduler is applied
     * here.
     */
    private Observable<Boolean> createDeviceStateObservable() {
        return Observable.create(this::checkDeviceState);
    }

    /**
     * Writes the full given menu to the per-channel cache, as fetchMenuSettings does, but leaves
     * menuSettings untouched.
     */
    private void updateSettingsCache(MenuSettings settings) {
        CalveRelUtils.cacheMenuSettings(activity, activity.getDeviceChannel(), settings);
    }

    /**
     * The error handlers for the state-check subscriptions close the progress dialog and show the
     * generic failure message. The time-lapse handler also calls onShow.
     */
    private void onCrashStrategyError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void onTimeLapseError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        onShow();
    }

    /**
     * The progress dialog closes before either dialog is shown. The confirmation action reopens it
     * and sends the value through onWireOpenConfirmed.
     */
    private void onTimeLapseConfirmed(String settingValue, SettingMenu menuItem, Boolean isConnected) throws Exception {
        activity.dismissProgressDialog();
        if (isConnected) {
            AlertDialogs.showWireOpenDialog(activity, null, () -> onWireOpenConfirmed(settingValue, menuItem));
        } else {
            AlertDialogs.showTimelapseNotConnected(activity);
        }
    }

    private void onWireOpenConfirmed(String settingValue, SettingMenu menuItem) throws Exception {
        activity.showDefaultProgressDialog();
        setTimelapse(settingValue, menuItem);
    }

    /**
     * The emitted value is always true and is not inspected here.
     */
    private void onAutoSyncResult(SettingMenu menuItem, Boolean result) throws Exception {
        activity.dismissProgressDialog();
        adapter.notifyItemsDependingOn(menuItem);
        activity.showSnack(activity.getString(R.string.modify_success));
    }

    private void onAutoSyncError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * A connected state sends the switch with the progress dialog still up. Otherwise the dialog
     * closes and a park monitor failure alert is shown.
     */
    private void onParkSwitchResult(String settingValue, SettingMenu menuItem, Boolean isConnected) throws Exception {
        if (isConnected) {
            setParkingEnable(settingValue, menuItem);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
        }
    }

    private void onParkSwitchError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * A connected state sends the value through SetOptionXRequest, with ParkingSensCallback
     * holding the value and item, and this method leaves the progress dialog up. Otherwise the
     * dialog closes and a failure alert is shown.
     */
    private void onSensitivityResult(String settingValue, SettingMenu menuItem, Boolean isConnected) throws Exception {
        if (isConnected) {
            new SetOptionXRequest(activity, new ParkingSensCallback(this, settingValue, menuItem)).sendRequest(settingValue);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
        }
    }

    private void onSensitivityError(Throwable throwable) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Same shape as the sensitivity path, using SetOptionYRequest and ParkRespStrategyCallback.
     */
    private void onCrashResponseResult(String settingValue, SettingMenu menuItem, Boolean isConnected) throws Exception {
        if (isConnected) {
            new SetOptionYRequest(activity, new ParkRespStrategyCallback(this, settingValue, menuItem)).sendRequest(settingValue);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
        }
    }

    /**
     * Shows a non-cancelable, indeterminate dialog with no close button, then asks the device for
     * a log path. A null reply or a failure closes it with a failure snack, and a path goes on to
     * downloadDeviceLog. dismissDialog is called too, clearing any dialog held in the field.
     */
    private void requestDeviceLog() {
        LoadingDialog2 dialog = new LoadingDialog2.Builder().setIndeterminate(true).setShowClose(false).create(activity);
        dialog.setCancelable(false);
        dialog.show();
        new CardValueRequest(activity, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    dismissDialog();
                    dialog.dismiss();
                    activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
                    return;
                }
                dismissDialog();
                dialog.dismiss();
                downloadDeviceLog(response);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                dismissDialog();
                dialog.dismiss();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
            }
        }).load();
    }

    private void downloadDeviceLog(String response) {
        // Logs are stored under the app's device_log directory, in a folder named after
        // activity.deviceId, which is created when missing.
        File dirFile = new File(FileUtil.getAppSubDirPath("device_log") + File.separator + activity.deviceId);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        DownloadManager downloadManager = new DownloadManager.Builder(activity)
                .setDirectory(dirFile)
                .setNameGenerator(new FileNameGenerator2()).build();
        String bssid = activity.getDeviceKey();
        // Builds a short id from the device key: two characters starting five from the end, plus
        // the last two. For example, "ABCDEFGHIJ" gives "FG" + "IJ" = "FGIJ". The key needs at
        // least five characters.
        String deviceId = bssid.substring(bssid.length() - 5, bssid.length() - 3) + bssid.substring(bssid.length() - 2);
        Date date = new Date();
        // The file name is the plugin name, the short id, the date and the time, joined by
        // underscores. The yyyyMMdd and HHmmss patterns make the names sort by time.
        String filename = activity.getCalveRel().getPluginName() + "_" + deviceId + "_" + DateUtils.formatDate(date, "yyyyMMdd") + "_" + DateUtils.formatDate(date, "HHmmss");
        // The suffix is taken from the last dot in the device path, so a path ending in
        // "log.tar.gz" keeps only ".gz". A path with no dot gets ".zip".
        int index = response.lastIndexOf(".");
        String suffix = ".zip";
        if (index >= 0) {
            suffix = response.substring(index);
        }
        File file = new File(dirFile, filename + suffix);
        String url = "http://" + ApiUrls.getHost(activity) + response;
        // This local dialog has a close button wired to cancelDownload. It hides the field of the
        // same name, so the callbacks close it directly and also call dismissDialog for whatever
        // the field holds.
        LoadingDialog2 loadingDialog = new LoadingDialog2.Builder()
                .setIndeterminate(false)
                .setShowClose(true)
                .setCloseListener(v -> cancelDownload(downloadManager, url, v))
                .create(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        setDialog(loadingDialog);

        downloadManager.download(url, null, new DownloadListener() {
            @Override
            public void onCancel() {
                // On cancel both dialogs close and no message is shown.
                loadingDialog.dismiss();
                dismissDialog();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailed() {
                dismissDialog();
                loadingDialog.dismiss();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onComplete(File downloadedFile) {
                // The downloaded file is moved to the name built above, and then a success dialog
                // is shown.
                downloadedFile.renameTo(file);
                dismissDialog();
                loadingDialog.dismiss();
                ActionDialog actionDialog = new ActionDialog(activity);
                actionDialog.setMessage(activity.getString(R.string.dc_get_device_log_success));
                actionDialog.setSingleButton(activity.getString(R.string.dc_know), null);
                actionDialog.show();
            }

            @Override
            public void onError() {
                dismissDialog();
                loadingDialog.dismiss();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));

                LogUtils.e("sss", "===> : onError");
            }

            @Override
            public void onProgress(long totalLength, long writeLength) {
                // Converts bytes to a whole percentage, reusing writeLength to hold it. For
                // example, 512 of 2048 written gives 25, which is shown in both the progress bar
                // and the message.
                writeLength = Math.round(writeLength / (totalLength * 1.0f) * 100);
                loadingDialog.setProgress((int) writeLength);
                loadingDialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(writeLength)));
            }
        }, true);
    }
}
