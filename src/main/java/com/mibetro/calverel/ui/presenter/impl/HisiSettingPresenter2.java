/*
 * Edits the settings of a recording device that the app reaches over Wi-Fi, and keeps the local
 * copy of those settings in step with the device. The device's menu (HisiMenu), its attributes
 * (HisiDeviceAttr) and its Wi-Fi key arrive as JSON Intent extras. When they are missing,
 * onDataChanged fetches them in a fixed chain: fetchDeviceAttr, then fetchWifiInfo, then loadMenu.
 * saveValue turns a user's change into one device request; after a successful reply it writes the
 * matching HisiMenu field and redraws the rows that depend on it. applyValue opens the page,
 * dialog or action a row leads to. Some switches are gated first on GPS, 4G or the parking wire
 * through RxJava Observables, and child pages get the state through createIntent and return it to
 * onActivityResult.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.hisicardvapi.FactoryResetRequest;
import com.mibetro.calverel.interactor.hisicardvapi.FormatSdTask;
import com.mibetro.calverel.interactor.hisicardvapi.Get4gStatusRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetAdasAttrRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetBackCamStateRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetCloudDogAgreementRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetDeviceAttrRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetEdogAttrRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetGpsStatusRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GetLogFileRequest;
import com.mibetro.calverel.interactor.hisicardvapi.HisiMenuQuery;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.RearviewSetTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetAdasCalibrationRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetAdasRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetAudioMuteRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetBackSensorRecRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetBootMusicRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetCgiParamRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetCloudDogAgreementRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetCollisionDetectionRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetCollisionLevelRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetCrashResponseStrategyRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetDateFormatRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetDemistRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetDrivingReminderRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetEdogRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetEmergencyVideoInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetEmergencyVideoSensRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetFatigueDrivingTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetGpsTimeInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetKeyVolumeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetLanguageRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetLatitudeMarkRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetLogoWatermarkRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetNetworkTimeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetP1nRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkMonitorSensitivityRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkMonitoringRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkRecordDurationRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivityEnableRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivityResponseRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivitySensitivityRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingEnterTimeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingLightRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingThresholdRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetPhotoStyleRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetPreRecordRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetRecordTimeTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetRemoteLiveInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetRestrictionBoardRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetScreenAutoSleepRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetScreenBrightnessRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetScreenOffTypeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetScreenProtectionModeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetScreenSaverRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetSdFormatReminderRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetSoundEnableRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetSpeedMarkRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetSpeedWatermarkTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetTimeLapseRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetVideoCodeInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetVideoEncodeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetVoiceControlInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetVoiceLanguageRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetVoltageThresholdRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetVolumeLevelInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetVolumeMuteRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetVolumeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetWdrTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetWifiBandRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetWifiBootRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SpeedUnitSetter;
import com.mibetro.calverel.interactor.hisicardvapi.SyncTimeRequest;
import com.mibetro.calverel.interactor.hisicardvapi.WifiInfoQuery;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.ConnectionManager;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.model.LogFileBean;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiEdogAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;
import com.mibetro.calverel.model.hisi.Status4g;
import com.mibetro.calverel.present.impl.HisiDvrStatePresenter;
import com.mibetro.calverel.ui.activity.AboutActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.TimeZoneActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.ParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.calverel.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.CameraAngleCheckActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.RotateCamActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingDeviceCameraAngleCheckActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.ui.presenter.BaseSettingPresenter;
import com.mibetro.calverel.ui.view.WifiPasswordDialog;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceActionUtils;
import com.mibetro.calverel.utils.ParkingDialogs;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.ResolutionFormatter;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.CommonDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtil;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.FileDownloader;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import callback.ResultCallback;

import com.mibetro.calverel.present.DvrStatePresenter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.mibetro.calverel.ui.helper.DvrStateHolder;

import io.reactivex.functions.Action;

public class HisiSettingPresenter2 extends BaseSettingPresenter {
    /**
     * Loads the DVR state for the repeating check that refreshView posts. A result that carries a
     * non-empty back camera field is published to DvrStateHolder, and the observer set up in
     * initFromIntent turns it into backCamSupported.
     */
    DvrStatePresenter dvrStatePresenter;
    /**
     * The device menu that all reads and writes go through. loadMenu, reloadMenu, initFromIntent
     * and onActivityResult replace it whole, and saveValue patches one field after each successful
     * set. It stays null until an Intent extra or a load fills it, which is why getters such as
     * getOptions, getTitle and getEntries test it before use.
     */
    HisiMenu hisiMenu;
    /**
     * The row of the change in progress, set by onMenuValueChanged and redrawn when it answers.
     */
    SettingMenu currentMenu;
    /**
     * Drives the auto-sync switch. It is built once in initFromIntent with whatever hisiMenu was
     * at that moment, and it reports back through onAutoSyncToggled, onAutoSyncSaved and
     * showModifyFailure.
     */
    private AutoSyncController menuPresenter;
    /**
     * Parallel resource arrays. getSubtitle finds the screen protection value in
     * screenStandbyValues and shows the name at the same index in screenStandbyNames, so the two
     * arrays must keep the same length and order.
     */
    private String[] screenStandbyNames;
    private String[] screenStandbyValues;
    /**
     * The same pairing for the microphone row shown by getTitle. All four arrays are filled only
     * in initFromIntent, and only when the activity's Intent is non-null.
     */
    private String[] micNames;
    private String[] micValues;
    /**
     * Device attributes such as devts, the software and edog versions and the channel. It is null
     * until an Intent extra, fetchDeviceAttr, pollDeviceAttr or a child page's result supplies it.
     * onShow and onDataChanged treat null as the cue to fetch, and ABOUT and SYSTEMTIME
     * dereference it without a check.
     */
    private HisiDeviceAttr deviceAttr;
    /**
     * Wi-Fi key, taken from the Intent or from fetchWifiInfo. It is forwarded to child pages and
     * to the password dialog, and an empty value makes onDataChanged fetch it again.
     */
    private String wifiPwd;
    /**
     * Local mirror of the device's cloud edog agreement. queryCloudDogAgreement sets it to true
     * for the reply "1", and a reply to revokeCloudDogAgreement clears it. openCloudDogAgreement
     * passes it to the agreement page, and isLocked returns it.
     */
    private boolean cloudDogAgreed = false;
    /**
     * Rewritten from each DvrState posted to DvrStateHolder. ROTATE_PLAY_STREAM_ROUTE consults it
     * only when the menu has neither a flip nor a mirror value.
     */
    private boolean backCamSupported = false;

    public HisiSettingPresenter2(BaseDeviceActivity activity, SettingMenuAdapter2 adapter) {
        // The super call must come first: initFromIntent reads activity, which is used here and
        // whose Intent and resources the base class must make available before they are read.
        super(activity, adapter, CalveRelConstants.OPTION_36);
        initFromIntent(activity.getIntent());
    }

    /**
     * Fetches the path of a device log, then downloads the file. A modal spinner without a close
     * button covers the request. Each outcome dismisses both that spinner and any dialog
     * registered with the base class, and only then does downloadLogFile start its own progress
     * dialog. It is reached through GET_LOG once the storage permission request has run.
     */
    private void fetchDeviceLog() {
        LoadingDialog2 dialog = new LoadingDialog2.Builder().setIndeterminate(true).setShowClose(false).create(activity);
        dialog.setCancelable(false);
        dialog.show();
        new GetLogFileRequest(activity, new ResultCallback<LogFileBean>() {
            @Override
            public void onFailure(int code, String msg) {
                dismissDialog();
                dialog.dismiss();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onResponse(LogFileBean bean) {
                // A null bean gives no file path to download, so it is reported with the same
                // message as a failed request.
                if (bean == null) {
                    dismissDialog();
                    dialog.dismiss();
                    activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
                    return;
                }
                dismissDialog();
                dialog.dismiss();
                downloadLogFile(bean);
            }
        }).send();
    }

    /**
     * Re-reads the ADAS attributes after the master switch has been set on page 4. The five switch
     * fields in hisiMenu then hold what the device reports rather than only the value just sent.
     * This method, not setAdasOn, closes the progress dialog in that case.
     */
    private void refreshAdasAttr() {
        new GetAdasAttrRequest(activity, new ResultCallback<HisiAdasAttr>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(HisiAdasAttr attr) {
                activity.dismissProgressDialog();
                hisiMenu.setAdas_on(attr.getAdas_on());
                hisiMenu.setAdas_environment_lable(attr.getAdas_environment_lable());
                hisiMenu.setAdas_lane_departure(attr.getAdas_lane_departure());
                hisiMenu.setAdas_limber_crash(attr.getAdas_limber_crash());
                hisiMenu.setAdas_limber_launch(attr.getAdas_limber_launch());
                // The whole list is redrawn, because up to five ADAS rows may have changed at
                // once.
                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send();
    }

    /**
     * Edog counterpart of refreshAdasAttr, used by setEdogOn on page 6. It copies the master,
     * photo and speed-limit switches from the reply and then redraws the whole list.
     */
    private void refreshEdogAttr() {
        new GetEdogAttrRequest(activity, new ResultCallback<HisiEdogAttr>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(HisiEdogAttr attr) {
                activity.dismissProgressDialog();
                hisiMenu.setEdog_on(attr.getEdog_on());
                hisiMenu.setEdog_photo_enable(attr.getEdog_photo_enable());
                hisiMenu.setEdog_ratelimit_enable(attr.getEdog_ratelimit_enable());
                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send();
    }

    /**
     * Reads the cloud edog agreement flag. Inside a CommonRedesignSettingActivity the cloud dog
     * help is then refreshed so it matches cloudDogAgreed. A failed query leaves the flag as it
     * was.
     */
    private void queryCloudDogAgreement() {
        new GetCloudDogAgreementRequest(activity, new ResultCallback<String>() {
            @Override
            public void onResponse(String state) {
                cloudDogAgreed = "1".equals(state);
                if (activity instanceof CommonRedesignSettingActivity) {
                    ((CommonRedesignSettingActivity) activity).updateCloudDogHelp();
                }
            }

            @Override
            public void onFailure(int code, String msg) {}
        }).query();
    }

    /**
     * Tells the device that lens calibration has finished by sending "1". onActivityResult calls
     * it for request code 4 with result 20. Neither outcome is shown to the user, and no progress
     * dialog is involved.
     */
    private void setAdasCalibrated() {
        new SetAdasCalibrationRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {}

            @Override
            public void onResponse(Boolean ok) {}
        }).send("1");
    }

    /**
     * Chooses the H.264 resolution list by plugin name. Mai2400HisiCalveRel and Mai2401HisiCalveRel
     * each switch to the inland arrays for two specific device channel values. The final else uses
     * the list the device reported in video_format, or an empty array when the menu or
     * video_format is missing.
     */
    private String[] getH264ResolutionValues() {
        // Stays empty unless a branch below fills it. So a plugin that reaches the video_format
        // branch before the menu has loaded gets no options, and indexing into the result would
        // fail.
        String[] values = new String[0];
        // These three plugins share one H.264 resource list.
        if ("MAIHisiCalveRel".equals(activity.getPluginName()) || "MAIHisiMirrorCalveRel".equals(activity.getPluginName()) || "MAIHisiDashCam2".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(R.array.hisi_video_264_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(R.array.hisi_video_264_dr0016_resolution_values);
        } else if (!"Mai2500HisiDashCamIntl".equals(activity.getPluginName()) && !"Mai2500HisiDashCam".equals(activity.getPluginName())) {
            if ("Mai2400HisiDashCam".equals(activity.getPluginName())) {
                // One pair of channel numbers selects the inland array for this plugin. For
                // example, channel 40001001 gives hisi_video_264_dr2400_inland_resolution_values,
                // while any channel outside the pair gives
                // hisi_video_264_dr2400_resolution_values.
                values = !activity.getDeviceChannel().equals(Long.valueOf(40001001L)) && !activity.getDeviceChannel().equals(Long.valueOf(40001002L))
                        ? activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values)
                        : activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else if ("Mai2401HisiDashCam".equals(activity.getPluginName())) {
                // The same rule as above, using this plugin's own pair of channel numbers.
                values = !activity.getDeviceChannel().equals(Long.valueOf(49001001L)) && !activity.getDeviceChannel().equals(Long.valueOf(49001002L))
                        ? activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values)
                        : activity.getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                // Plugins not named above use the H.264 list that the device itself reported for
                // the front camera.
                if (hisiMenu != null && hisiMenu.getVideo_format() != null) {
                    values = hisiMenu.getVideo_format().getFront().getH264();
                }
            }
        } else {
            values = activity.getResources().getStringArray(R.array.hisi_video_264_dr2500_resolution_values);
        }
        return values;
    }

    /**
     * Sends the event-detection switch, showing the progress dialog itself. Only a true reply
     * stores the value as parking_activity_enable and redraws the dependent rows. A false reply or
     * a failed request leaves the menu unchanged and shows the failure message.
     */
    private void setParkingActivityEnable(String value, SettingMenu menu) {
        activity.showProgressDialog();
        new SetParkingActivityEnableRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean ok) {
                activity.dismissProgressDialog();
                if (ok) {
                    hisiMenu.setParking_activity_enable(value);
                    adapter.notifyItemsDependingOn(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showModifyFailure();
            }
        }).send(value);
    }

    /**
     * H.265 counterpart of getH264ResolutionValues. MAIHisiMirrorCalveRel and MAIHisiCalveRel2 share
     * the 006 array. The Mai2400/Mai2401 channel rule and the video_format fallback are the same
     * as for H.264.
     */
    private String[] getH265ResolutionValues() {
        // Only the video_format fallback can leave this empty, when the menu or its video_format
        // is not yet loaded.
        String[] values = new String[0];
        // Unlike the H.264 method, MAIHisiCalveRel has its own H.265 array here.
        // MAIHisiMirrorCalveRel and MAIHisiDashCam2 skip the whole nested block and take the 006
        // array in the outer else.
        if ("MAIHisiCalveRel".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(R.array.hisi_video_265_resolution_values);
        } else if (!"MAIHisiMirrorCalveRel".equals(activity.getPluginName()) && !"MAIHisiDashCam2".equals(activity.getPluginName())) {
            if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                values = activity.getResources().getStringArray(R.array.video_265_dr0011_resolution_values);
            } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                values = activity.getResources().getStringArray(R.array.video_265_dr0016_resolution_values);
            } else if (!"Mai2500HisiDashCamIntl".equals(activity.getPluginName()) && !"Mai2500HisiDashCam".equals(activity.getPluginName())) {
                if ("Mai2400HisiDashCam".equals(activity.getPluginName())) {
                    // The same channel pair rule as in getH264ResolutionValues, choosing between
                    // the two H.265 dr2400 arrays.
                    values = !activity.getDeviceChannel().equals(Long.valueOf(40001001L)) && !activity.getDeviceChannel().equals(Long.valueOf(40001002L))
                            ? activity.getResources().getStringArray(R.array.video_265_dr2400_resolution_values)
                            : activity.getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
                } else if ("Mai2401HisiDashCam".equals(activity.getPluginName())) {
                    values = !activity.getDeviceChannel().equals(Long.valueOf(49001001L)) && !activity.getDeviceChannel().equals(Long.valueOf(49001002L))
                            ? activity.getResources().getStringArray(R.array.video_265_dr2400_resolution_values)
                            : activity.getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
                } else {
                    if (hisiMenu != null && hisiMenu.getVideo_format() != null) {
                        // Falls back to the hevc list that the device reported for the front
                        // camera.
                        values = hisiMenu.getVideo_format().getFront().getHevc();
                    }
                }
            } else {
                values = activity.getResources().getStringArray(R.array.video_265_dr2500_resolution_values);
            }
        } else {
            values = activity.getResources().getStringArray(R.array.hisi_video_265_006_resolution_values);
        }
        return values;
    }

    /**
     * Sends the parking threshold without a wire check of its own. saveValue decides whether
     * onParkingThresholdWireChecked has to approve the value first. Both callbacks dismiss the
     * progress dialog, so the caller must have shown it.
     */
    private void setParkingThreshold(String value, SettingMenu menu) {
        new SetParkingThresholdRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean ok) {
                activity.dismissProgressDialog();
                if (ok) {
                    hisiMenu.setParking_threshold(value);
                    adapter.notifyItemsDependingOn(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).send(value);
    }

    /**
     * Sends the time-lapse switch into lapserec_on. Both outcomes end with refreshItem on
     * currentMenu, so after a refusal or a failure the row is redrawn from the unchanged stored
     * value and a switch the user flipped returns to its old position.
     */
    private void setTimeLapse(String value, SettingMenu menu) {
        new SetTimeLapseRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
                refreshItem(currentMenu);
            }

            @Override
            public void onResponse(Boolean ok) {
                activity.dismissProgressDialog();
                if (ok) {
                    hisiMenu.setLapserec_on(value);
                    adapter.notifyItemsDependingOn(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
                refreshItem(currentMenu);
            }
        }).send(value);
    }

    /**
     * Sends the ADAS master switch. On page 4, the number applyValue passes for ADAS_ROUTE, the
     * reply triggers refreshAdasAttr, which closes the dialog itself. On any other page the value
     * is stored locally, and on page 114 the redesign activity's ADAS help is refreshed as well.
     */
    private void setAdasOn(String value, SettingMenu menu) {
        new SetAdasRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean ok) {
                if (getDataType() == 4) {
                    refreshAdasAttr();
                } else {
                    activity.dismissProgressDialog();
                    hisiMenu.setAdas_on(value);
                    adapter.notifyItemsDependingOn(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                    if (getDataType() == 114) {
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).updateAdasHelp();
                        }
                    }
                }
            }
        }).send(value);
    }

    /**
     * Restores the state that the previous screen passed as JSON extras under "menu", "deviceAttr"
     * and "wifi_pwd", the keys that createIntent and onDataLoaded write. Extras that are missing
     * or empty leave the fields null, so onDataChanged fetches them. The controller, the DVR
     * presenter and the live-data observer are created even when there is no Intent.
     */
    private void initFromIntent(Intent intent) {
        if (intent != null) {
            String menuJson = intent.getStringExtra("menu");
            String attrJson = intent.getStringExtra("deviceAttr");
            wifiPwd = intent.getStringExtra("wifi_pwd");
            if (!TextUtils.isEmpty(menuJson)) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(attrJson)) {
                deviceAttr = JSON.parseObject(attrJson, HisiDeviceAttr.class);
            }
            micNames = activity.getResources().getStringArray(R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(R.array.hisi_apk_mic_values);
            screenStandbyNames = activity.getResources().getStringArray(R.array.screen_standby_mode2_names);
            screenStandbyValues = activity.getResources().getStringArray(R.array.screen_standby_mode2_values);
        }
        // Receives hisiMenu as it is now, which is null when the Intent carried no menu.
        menuPresenter = new AutoSyncController(activity, hisiMenu, this::onAutoSyncToggled, this::onAutoSyncSaved, this::showModifyFailure);
        dvrStatePresenter = new HisiDvrStatePresenter(activity);
        // Observed with the activity as lifecycle owner, so LiveData stops delivering once the
        // activity is destroyed. Each state that checkDvrState posts updates backCamSupported.
        DvrStateHolder.getLiveData().observe(activity, state -> onDvrStateChanged(state));
    }

    /**
     * Sends the edog master switch; the CLOUD_ELECTRONIC_DOG row uses it too. On page 6 the reply
     * leads to refreshEdogAttr. Anywhere else the value is stored, switching off with "0" also
     * revokes the cloud agreement on the device, and on page 113 the cloud dog help is refreshed.
     */
    private void setEdogOn(String value, SettingMenu menu) {
        new SetEdogRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean ok) {
                if (getDataType() == 6) {
                    refreshEdogAttr();
                } else {
                    activity.dismissProgressDialog();
                    hisiMenu.setEdog_on(value);
                    adapter.notifyItemsDependingOn(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                    if ("0".equals(value)) {
                        revokeCloudDogAgreement();
                    }
                    if (getDataType() == 113) {
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).updateCloudDogHelp();
                        }
                    }
                }
            }
        }).send(value);
    }

    /**
     * Puts an ADAS check in front of both PTZ pages. With ADAS on, a dialog names the chosen
     * position, and its setting button passes TRUE to onChecked. With ADAS off, FALSE goes
     * straight to onChecked. When the menu has no ADAS value at all, nothing happens, and
     * cancelling the dialog only closes it.
     */
    private void checkAdasBeforePtz(Consumer<Boolean> onChecked, String positionName) {
        SettingMenu menu = SettingMenu.ADAS;
        if (getCurrentValue(menu) != null) {
            if (isSelected(menu)) {
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitleText(activity.getString(R.string.dc_please_note));
                dialog.setContent(String.format(activity.getString(R.string.dc_ptz_note_adas_open), positionName));
                dialog.setLeftButton(activity.getString(R.string.cancel), null);
                dialog.setRightButton(activity.getString(R.string.setting), view -> onPtzAdasConfirm(onChecked, view));
                dialog.show();
            } else {
                onChecked.accept(Boolean.FALSE);
            }
        }
    }

    /**
     * Writes the parking-monitor total switch into collision_detection_enable. It redraws the
     * whole list rather than only the dependent rows. Callers must already show the progress
     * dialog.
     */
    private void setCollisionDetection(String value, SettingMenu menu) {
        new SetCollisionDetectionRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean ok) {
                activity.dismissProgressDialog();
                hisiMenu.setCollision_detection_enable(value);
                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send(value);
    }

    /**
     * Stores pre_record_enable after the device replies and redraws the dependent rows. Both
     * callers show the progress dialog first, either in saveValue or in onPreRecordConfirmed.
     */
    private void setPreRecord(String value, SettingMenu menu) {
        new SetPreRecordRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean ok) {
                activity.dismissProgressDialog();
                hisiMenu.setPre_record_enable(value);
                adapter.notifyItemsDependingOn(menu);
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send(value);
    }

    /**
     * Action for the connection check that refreshView posts. It asks ConnectionManager for a
     * timed connect, and onConnectionChecked runs the action only when that connect reports
     * failure.
     */
    private void checkConnection(Action action) throws Exception {
        ConnectionManager.getInstance(activity).connectTimed((ok, code) -> onConnectionChecked(action, ok, code), false);
    }

    /**
     * Through this path, only a successful state with a non-empty backcam field is published, so a
     * partial reply does not change backCamSupported. The action runs after the state is posted.
     */
    private static void onDvrStateResult(Action action, Boolean ok, DvrState state) throws Exception {
        if (ok && state != null && !TextUtils.isEmpty(state.getBackcam())) {
            DvrStateHolder.getLiveData().postValue(state);
            action.run();
        }
    }

    /**
     * Close button of the log download dialog: it dismisses the base-class dialog and cancels the
     * transfer for that URL.
     */
    private void onDownloadCancelClick(FileDownloader downloader, String url, View view) {
        dismissDialog();
        downloader.cancel(url);
    }

    /**
     * Runs after the delay in disconnectAndOpenWifiSettings. It opens the system Wi-Fi settings
     * and schedules the device network to be released. The application context is used so the
     * scheduled work does not hold on to the activity.
     */
    private void openWifiSettingsAndUnbind() {
        WifiUtils.openWifiSettings(activity);
        CalveRelUtils.scheduleWifiUnbind(activity.getApplicationContext());
    }

    /**
     * Handles the result of pollDeviceAttr in the poll that onShow starts. The action runs only
     * when the fetch failed. An exception from the action is printed and not rethrown.
     */
    private static void onDeviceAttrResult(Action action, Boolean ok) {
        if (!ok) {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumer for the boot-position PTZ row. TRUE, meaning the user chose settings in the ADAS
     * note, opens the ADAS redesign page 114 for result. FALSE opens PTZSettingActivity at
     * position index 0 with the current menu as JSON.
     */
    private void openPtzBootPosition(Boolean adasFirst) {
        if (adasFirst) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(114)), 1);
        } else {
            PTZSettingActivity.start(activity, activity.deviceId, JSON.toJSONString(hisiMenu), 0);
        }
    }

    /**
     * Same as openPtzBootPosition, but for the guard position, index 1.
     */
    private void openPtzGuardPosition(Boolean adasFirst) {
        if (adasFirst) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(114)), 1);
        } else {
            PTZSettingActivity.start(activity, activity.deviceId, JSON.toJSONString(hisiMenu), 1);
        }
    }

    /**
     * Opens the WDR page (100) or HDR page (101) only when the menu is loaded and has a wdr_enable
     * value; otherwise it does nothing. DeviceActionUtils.runIfHdrSupported decides whether this
     * runs at all.
     */
    private void openHdrSetting(int page) throws Exception {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(page)), 1);
        }
    }

    /**
     * Error path of the edog GPS check: the switch is not sent, and the dialog that saveValue
     * opened is closed.
     */
    private void onEdogGpsCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Runs when the cloud edog is switched on, after the 4G check. When the device is online, the
     * agreement page opens with request code 2, and onActivityResult then sends the switch. When
     * it is offline, the 4G notice explains why, and nothing is sent.
     */
    private void onCloudDog4gChecked(Boolean online) throws Exception {
        activity.dismissProgressDialog();
        if (online) {
            openCloudDogAgreement(2);
        } else {
            show4gRequiredDialog();
        }
    }

    /**
     * A failed 4G query is reported as a failed change, and the switch is not sent.
     */
    private void onCloudDog4gCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Result of the wire check for a non-zero parking threshold. Only a connected parking wire
     * lets the value through. Otherwise the progress dialog closes and the wire notice appears.
     */
    private void onParkingThresholdWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            setParkingThreshold(value, menu);
        } else {
            activity.dismissProgressDialog();
            ParkingDialogs.showWireRequired(activity);
        }
    }

    /**
     * The wire query itself failed, so the threshold is not sent.
     */
    private void onParkingThresholdWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * The parking-activity response strategy needs the parking wire. After a true reply the
     * progress dialog stays up until reloadMenu's reply closes it. A false reply closes it here.
     */
    private void onParkingResponseWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            new SetParkingActivityResponseRequest(activity, new ResultCallback<Boolean>() {
                @Override
                public void onFailure(int code, String msg) {
                    activity.dismissProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean success) {
                    if (success) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                        reloadMenu();
                    } else {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            }).request(value);
        } else {
            activity.dismissProgressDialog();
            ParkingDialogs.showWireRequired(activity);
        }
    }

    /**
     * The wire query failed, so the response strategy is not sent.
     */
    private void onParkingResponseWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Crash response strategy, with the same wire gate and reload as the parking response. The
     * second send argument tells the request whether the current menu already has a
     * collision_response_strategy value.
     */
    private void onCrashResponseWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            new SetCrashResponseStrategyRequest(activity, new ResultCallback<Boolean>() {
                @Override
                public void onFailure(int code, String msg) {
                    activity.dismissProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean success) {
                    if (success) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                        reloadMenu();
                    } else {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            }).send(value, hisiMenu.getCollision_response_strategy() != null);
        } else {
            activity.dismissProgressDialog();
            ParkingDialogs.showWireRequired(activity);
        }
    }

    /**
     * The wire query failed, so the crash strategy is not sent.
     */
    private void onCrashResponseWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Turns the park monitor total switch on through setCollisionDetection, but only after the
     * wire check passes.
     */
    private void onParkMonitorWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            setCollisionDetection(value, menu);
        } else {
            activity.dismissProgressDialog();
            ParkingDialogs.showWireRequired(activity);
        }
    }

    /**
     * The wire query failed, so the total switch is not sent.
     */
    private void onParkMonitorWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Confirm button of the pre-record dialog. saveValue closed the progress dialog before opening
     * the dialog, so it is shown again here before sending.
     */
    private void onPreRecordConfirmed(String value, SettingMenu menu, View view) {
        activity.showProgressDialog();
        setPreRecord(value, menu);
    }

    /**
     * Park monitor sensitivity is gated on the wire for every value. After a true reply,
     * reloadMenu refreshes all rows and closes the progress dialog.
     */
    private void onParkSensitivityWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            new SetParkMonitorSensitivityRequest(activity, new ResultCallback<Boolean>() {
                @Override
                public void onFailure(int code, String msg) {
                    activity.dismissProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean success) {
                    if (success) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                        reloadMenu();
                    } else {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            }).send(value);
        } else {
            activity.dismissProgressDialog();
            ParkingDialogs.showWireRequired(activity);
        }
    }

    /**
     * The wire query failed, so the sensitivity is not sent.
     */
    private void onParkSensitivityWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Runs after the user confirms event detection. onEventDetectionWireChecked closed the
     * progress dialog before showing the confirm dialog, so it is shown again here.
     */
    private void applyEventDetection(String value, SettingMenu menu) throws Exception {
        activity.showProgressDialog();
        setParkingActivityEnable(value, menu);
    }

    /**
     * The progress dialog closes before either dialog appears. With the wire connected, a confirm
     * dialog (given the plugin name) calls applyEventDetection. Without it, the wire notice
     * appears and nothing is sent.
     */
    private void onEventDetectionWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        activity.dismissProgressDialog();
        if (ok) {
            ParkingDialogs.showEventDetectionConfirm(activity, null, () -> applyEventDetection(value, menu), activity.getPluginName());
        } else {
            ParkingDialogs.showWireRequired(activity);
        }
    }

    /**
     * The wire query failed, so event detection is not sent.
     */
    private void onEventDetectionWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Runs after the user confirms time lapse. It shows the progress dialog again, which
     * onTimeLapseWireChecked had closed, and then sends.
     */
    private void applyTimeLapse(String value, SettingMenu menu) throws Exception {
        activity.showProgressDialog();
        setTimeLapse(value, menu);
    }

    /**
     * With the wire connected, a confirm dialog calls applyTimeLapse. Without it, a notice
     * specific to time lapse appears, and the row keeps its stored value.
     */
    private void onTimeLapseWireChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        activity.dismissProgressDialog();
        if (ok) {
            ParkingDialogs.showTimeLapseConfirm(activity, null, () -> applyTimeLapse(value, menu));
        } else {
            ParkingDialogs.showTimeLapseWireRequired(activity);
        }
    }

    /**
     * Besides the failure message, the row is redrawn from the stored value, so a switch the user
     * flipped returns to its previous state.
     */
    private void onTimeLapseWireCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        refreshItem(currentMenu);
    }

    /**
     * Emits whether GPS can be relied on. Plugins with an external GPS module ask the device,
     * through an Observable composed with RxSchedulers.ioToMain(). Other plugins emit TRUE at once
     * without a request. A failed query becomes onError carrying the message.
     */
    private Observable<Boolean> checkGps() {
        if (activity.getDevicePlugin().externalGpsModule()) {
            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    new GetGpsStatusRequest(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok) {
                            emitter.onNext(ok);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            emitter.onError(new Exception(msg));
                        }
                    }).send();
                }
            }).compose(RxSchedulers.ioToMain());
        }
        return Observable.just(Boolean.TRUE);
    }

    /**
     * Emits TRUE only when the Status4g reply reports "1". A null reply emits FALSE, and a failed
     * request reaches the subscriber's error handler.
     */
    private Observable<Boolean> check4gStatus() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                new Get4gStatusRequest(activity, new ResultCallback<Status4g>() {
                    @Override
                    public void onResponse(Status4g status4g) {
                        emitter.onNext(status4g != null && "1".equals(status4g.getStatus4G()));
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        emitter.onError(new Exception(msg));
                    }
                }).send();
            }
        }).compose(RxSchedulers.ioToMain());
    }

    /**
     * Result of the GPS check when ADAS is switched on. On page 114, a dialog offers lens
     * calibration instead of sending the switch directly: its start button opens the angle check
     * with request code 5, and onActivityResult then calls setAdasOn("1"). On other pages the
     * switch is sent at once. Without GPS, a notice appears and nothing is sent.
     */
    private void onAdasGpsChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            if (getDataType() == 114) {
                activity.dismissProgressDialog();
                CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitleText(activity.getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_title));
                dialog.setContent(activity.getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_message));
                dialog.setLeftButton(activity.getString(R.string.cancel), null);
                dialog.setRightButton(activity.getString(R.string.dc_setting_adas_camera_lens_calibration_start_correct), view -> onStartCalibrationClick(view));
                dialog.show();
            } else {
                setAdasOn(value, menu);
            }
        } else {
            activity.dismissProgressDialog();
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setContent(activity.getString(R.string.dc_gps_close_adas_alert));
            dialog.setSingleButton(activity.getString(R.string.know), null);
            dialog.show();
        }
    }

    private void onAdasGpsCheckError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Sends "0" for the cloud agreement. Any reply clears cloudDogAgreed, while a failed request
     * leaves it unchanged. No dialog or message is shown.
     */
    private void revokeCloudDogAgreement() {
        new SetCloudDogAgreementRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {}

            @Override
            public void onResponse(Boolean ok) {
                cloudDogAgreed = false;
            }
        }).send("0");
    }

    /**
     * Result of the GPS check when the edog is switched on. With GPS the switch goes through
     * setEdogOn; without it, a notice appears and the progress dialog closes.
     */
    private void onEdogGpsChecked(String value, SettingMenu menu, Boolean ok) throws Exception {
        if (ok) {
            setEdogOn(value, menu);
        } else {
            activity.dismissProgressDialog();
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setContent(activity.getString(R.string.dc_gps_close_edog_alert));
            dialog.setSingleButton(activity.getString(R.string.know), null);
            dialog.show();
        }
    }

    /**
     * Downloads the device log over HTTP into app storage. A progress dialog with a close button
     * shows the percentage, and the close button cancels the transfer. A failure or an error shows
     * the fetch-failure message. Completion shows a confirmation dialog.
     */
    private void downloadLogFile(LogFileBean bean) {
        // Logs are stored per device under device_log, in a folder named by the device key. mkdirs
        // also creates any missing parent folders.
        File dir = new File(FileUtil.getStoragePath("device_log") + File.separator + activity.getDeviceKey());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileDownloader downloader = new FileDownloader.Builder(activity).setDirectory(dir).setFileNameGenerator(new FileNameGenerator2() {
            @Override
            public String generate(String url) {
                // plugin name plus characters taken from the end of the device SSID
                String ssid = activity.getDeviceSsid();
                // Takes the two characters four and five from the end plus the last two, skipping
                // the third from the end. For an SSID of CAM_AB1C2D the suffix is B12D. The SSID
                // must have at least five characters, or substring throws.
                String suffix = ssid.substring(ssid.length() - 5, ssid.length() - 3) + ssid.substring(ssid.length() - 2);
                // The extension is everything from the last dot in the URL onward.
                return activity.getDevicePlugin().getPluginName() + suffix + url.substring(url.lastIndexOf("."));
            }
        }).build();
        // The file path from the reply is joined to the device IP with no separator added.
        String url = "http://" + ApiUrls.getDeviceIp(activity) + bean.getFile();
        LoadingDialog2 dialog = new LoadingDialog2.Builder().setIndeterminate(false).setShowClose(true).setCloseListener(view -> onDownloadCancelClick(downloader, url, view)).create(activity);
        dialog.setCancelable(false);
        dialog.show();
        // Registering the dialog with the base class lets dismissDialog close it too, as every
        // listener callback does.
        setDialog(dialog);
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                dismissDialog();
            }

            @Override
            public void onFail() {
                dismissDialog();
                dialog.dismiss();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onComplete(File file) {
                dismissDialog();
                dialog.dismiss();
                CommonDialog doneDialog = new CommonDialog(activity);
                doneDialog.setContent(activity.getString(R.string.dc_get_device_log_success));
                doneDialog.setSingleButton(activity.getString(R.string.dc_know), null);
                doneDialog.show();
            }

            @Override
            public void onError() {
                dismissDialog();
                dialog.dismiss();
                activity.showSnack(activity.getString(R.string.dc_4g_p2p_get_fail));
                LogUtil.e("sss", "===> : onError");
            }

            @Override
            public void onProgress(long total, long current) {
                // Percent done, rounded. For example, 500 of 2000 bytes gives 0.25 × 100 = 25. The
                // same number fills the bar and the message.
                int round = Math.round(current / (total * 1.0F) * 100.0F);
                dialog.setProgress(round);
                dialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(round)));
            }

            @Override
            public void onStart() {}

            @Override
            public void onPause() {}
        }, true);
    }

    @Override
    public String[] getDefaultValues() {
        String[] values = new String[0];
        // Parking duration choices reported by the device. An empty array is returned before the
        // menu loads or when the device sends none.
        return hisiMenu != null && hisiMenu.getParking_duration() != null ? hisiMenu.getParking_duration() : values;
    }

    /**
     * Leaves the device network. When the phone is not on the device SSID, the state and
     * connection managers are reset and Wi-Fi settings open at once. When it is connected,
     * recording stops and the session ends first, and settings open 300 ms later through
     * openWifiSettingsAndUnbind. onBack and a successful WIFI_BAND change call it.
     */
    public void disconnectAndOpenWifiSettings() {
        if (!WifiUtils.isConnectedTo(activity, activity.getDeviceSsid())) {
            CardvStateManager.getInstance(activity).reset();
            ConnectionManager.getInstance(activity).reset();
            WifiUtils.openWifiSettings(activity);
            return;
        }
        CardvStateManager.getInstance(activity).stopRecording();
        ConnectionManager.getInstance(activity).endSession();
        handler.postDelayed(() -> openWifiSettingsAndUnbind(), 300L);
    }

    @Override
    public String getTitle() {
        // Shows the microphone name for audioin_mute. indexOfValue returns 0 for a value that is
        // not in micValues, so an unknown value shows the first name rather than failing.
        return hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute()) ? micNames[indexOfValue(hisiMenu.getAudioin_mute(), micValues)] : "";
    }

    /**
     * Shared failure handler: it closes the progress dialog and shows the modify-failure message.
     * It is also the error callback handed to AutoSyncController.
     */
    public void showModifyFailure() {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    @Override
    public String getSubtitle() {
        // Screen protection name chosen the same way. An empty or missing value gives "".
        return hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreen_protection_mode())
                ? screenStandbyNames[indexOfValue(hisiMenu.getScreen_protection_mode(), screenStandbyValues)] : "";
    }

    /**
     * First link of the loading chain that onDataChanged starts. A non-null reply is stored and
     * followed by fetchWifiInfo. A failure still goes on to fetchWifiInfo, but a null reply ends
     * the chain there.
     */
    public void fetchDeviceAttr() {
        new GetDeviceAttrRequest(activity, new ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onResponse(HisiDeviceAttr attr) {
                if (attr != null) {
                    deviceAttr = attr;
                    fetchWifiInfo();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                fetchWifiInfo();
            }
        }).send();
    }

    /**
     * Used by the repeating poll from onShow. onResult receives TRUE for a non-null reply, and the
     * Wi-Fi and menu loads then follow. A failure gives FALSE. A null reply calls neither onResult
     * nor anything else.
     */
    public void pollDeviceAttr(Consumer<Boolean> onResult) {
        new GetDeviceAttrRequest(activity, new ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onResponse(HisiDeviceAttr attr) {
                if (attr != null) {
                    deviceAttr = attr;
                    onResult.accept(Boolean.TRUE);
                    fetchWifiInfo();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                onResult.accept(Boolean.FALSE);
            }
        }).send();
    }

    /**
     * Sends the event-detection sensitivity with its own progress dialog. A true reply stores
     * parking_activity_sens and redraws the dependent rows. A false reply or a failure changes
     * nothing locally.
     */
    public void setParkingActivitySensitivity(String value, SettingMenu menu) {
        activity.showProgressDialog();
        new SetParkingActivitySensitivityRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean ok) {
                activity.dismissProgressDialog();
                if (ok) {
                    hisiMenu.setParking_activity_sens(value);
                    adapter.notifyItemsDependingOn(menu);
                    // The value "4" additionally shows the high-temperature tip before the success
                    // message.
                    if ("4".equals(value)) {
                        AlertDialogs.showOverHighTempTip(activity);
                    }
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showModifyFailure();
            }
        }).request(value);
    }

    @Override
    public String getPrefix() {
        // Reformats the device clock from devts, read as yyyyMMddHHmmss, into the pattern from the
        // date_format_yyyyMMddHHmmss string resource. A missing deviceAttr or an unparsable devts
        // gives "". A parse failure is printed rather than thrown.
        if (deviceAttr != null) {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(deviceAttr.getDevts());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                return new SimpleDateFormat(activity.getString(R.string.date_format_yyyyMMddHHmmss), Locale.ENGLISH)
                        .format(Long.valueOf(date.getTime()));
            }
        }
        return "";
    }

    /**
     * Turns a resolution value into its display name. With hevc encoding the index is looked up in
     * the H.265 list, otherwise in the H.264 list, and the name at that index comes from the
     * plugin's names array. Plugins without a names array, including the Mai2500 and Mai2400
     * family, fall to ResolutionFormatter.
     */
    @Override
    public String formatValue(Object value, boolean withFps, boolean compact) {
        if (value == null) {
            return "";
        }
        if (hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())) {
            int index = indexOfValue(getH265ResolutionValues(), value);
            if ("MAIHisiCalveRel".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_265_resolution_names)[index];
            }
            if ("MAIHisiMirrorCalveRel".equals(activity.getPluginName()) || "MAIHisiDashCam2".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_265_006_resolution_names)[index];
            }
            if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_265_dr0011_resolution_names)[index];
            }
            if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_265_dr0016_resolution_names)[index];
            }
        } else {
            int index = indexOfValue(getH264ResolutionValues(), value);
            if ("MAIHisiCalveRel".equals(activity.getPluginName()) || "MAIHisiMirrorCalveRel".equals(activity.getPluginName())
                    || "MAIHisiDashCam2".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_264_resolution_names)[index];
            }
            if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_264_dr0011_resolution_names)[index];
            }
            if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(R.array.video_264_dr0016_resolution_names)[index];
            }
        }
        // Reached by every plugin that has no names array in the branch taken. value must be a
        // String here because of the cast.
        return ResolutionFormatter.formatResolution((String) value, withFps, compact);
    }

    /**
     * Resolution values for the codec the menu reports. Anything other than "hevc", including no
     * menu, uses the H.264 list.
     */
    @Override
    public String[] getOptions() {
        if (hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())) {
            return getH265ResolutionValues();
        }
        return getH264ResolutionValues();
    }

    /**
     * Last link of the loading chain. It replaces the menu, caches it under the device channel,
     * rebuilds the adapter's items from buildMenuItems and redraws. A null reply or a failure
     * keeps the old menu and shows a connection error. Each path closes the progress dialog.
     */
    public void loadMenu() {
        new HisiMenuQuery(activity, new ResultCallback<HisiMenu>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu response) {
                activity.dismissProgressDialog();
                if (response != null) {
                    hisiMenu = response;
                    // The cached copy is keyed by the device channel.
                    CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), response);
                    BaseSettingPresenter presenter = HisiSettingPresenter2.this;
                    presenter.adapter.setItems(presenter.buildMenuItems());
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }
        }).send();
    }

    /**
     * Display names parallel to getOptions. Index i of the result names value i, formatted with or
     * without fps and never compact.
     */
    @Override
    public String[] getOptionsFor(boolean withFps) {
        String[] values = getOptions();
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = formatValue(values[i], withFps, false);
        }
        return names;
    }

    /**
     * Same as loadMenu, but it also redraws currentMenu afterwards. It is used after changes that
     * can reshape other rows: parking strategies, sensitivity, park monitoring and the video
     * codec.
     */
    public void reloadMenu() {
        new HisiMenuQuery(activity, new ResultCallback<HisiMenu>() {
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissProgressDialog();
                activity.showSnack(activity.getString(R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu response) {
                activity.dismissProgressDialog();
                if (response != null) {
                    hisiMenu = response;
                    CalveRelUtils.cacheHisiMenus(activity, activity.getDeviceChannel(), response);
                    BaseSettingPresenter presenter = HisiSettingPresenter2.this;
                    presenter.adapter.setItems(presenter.buildMenuItems());
                    adapter.notifyDataSetChanged();
                    refreshItem(currentMenu);
                } else {
                    activity.showSnack(activity.getString(R.string.dc_connect_device_error));
                }
            }
        }).send();
    }

    /**
     * Explains that the cloud edog needs 4G. It has a single acknowledge button and changes no
     * state.
     */
    public void show4gRequiredDialog() {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitleText(activity.getString(R.string.dc_setting_cloud_electronic_4g_dialog_title));
        dialog.setContent(activity.getString(R.string.dc_setting_cloud_electronic_dog_4g_dialog_content));
        dialog.setSingleButton(activity.getString(R.string.dc_i_know), null);
        dialog.show();
    }

    /**
     * Linear search that returns the first match. A missing value gives 0, not -1, so callers that
     * index with the result show the first entry. For example, "x" in ["a","b"] gives 0. values
     * must not contain null.
     */
    public int indexOfValue(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Category 3 plugins use CameraAngleCheckActivity. Any other category opens
     * SettingDeviceCameraAngleCheckActivity with mode 1. requestCode 4 comes from the calibration
     * row and 5 from the ADAS switch-on dialog, and onActivityResult handles both.
     */
    public void openCameraAngleCheck(int requestCode) {
        if (3 == activity.getDevicePlugin().getCalveRelCategory()) {
            CameraAngleCheckActivity.start(activity, activity.deviceId, requestCode);
        } else {
            SettingDeviceCameraAngleCheckActivity.start3(activity, activity.deviceId, 1, requestCode);
        }
    }

    /**
     * Maps the DATEFORMAT value to a pattern: "0" gives year-month-day, "1" month-day-year and "2"
     * day-month-year, each with 24-hour time. Any other value, including no menu, falls back to
     * year-month-day. The English locale keeps the digits and separators fixed.
     */
    public SimpleDateFormat getDateFormat() {
        Object value = getCurrentValue(SettingMenu.DATEFORMAT);
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        if ("0".equals(value)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        } else if ("2".equals(value)) {
            format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", locale);
        } else if ("1".equals(value)) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", locale);
        }
        return format;
    }

    /**
     * Opens the cloud edog agreement page, which gets the current agreement state as "isAgree".
     * requestCode 2 makes onActivityResult send the edog switch afterwards.
     */
    public void openCloudDogAgreement(int requestCode) {
        Intent intent = createIntent(SetCloudDogAgreementAct.class, null);
        intent.putExtra("isAgree", cloudDogAgreed);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.second_activity_in, R.anim.first_activity_out);
    }

    /**
     * The password is stored and the menu loaded only when the reply and its wifikey are
     * non-null. A null reply stops the chain. A failed request still loads the menu.
     */
    public void fetchWifiInfo() {
        // Second link of the loading chain, run after fetchDeviceAttr or pollDeviceAttr, or
        // directly from onDataChanged when only the password is missing.
        new WifiInfoQuery(activity, new ResultCallback<HisiWifiInfo>() {
            @Override
            public void onResponse(HisiWifiInfo info) {
                if (info != null && info.getWifikey() != null) {
                    wifiPwd = info.getWifikey();
                    loadMenu();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadMenu();
            }
        }).fetchWifiInfo();
    }

    /**
     * Handles rows that act rather than hold a value. It starts device operations (log download,
     * time sync, SD format, factory reset) or opens a page. Most routes open a child page with
     * request code 1 through createIntent, so the current state travels with them and comes back
     * through onActivityResult.
     */
    @Override
    public void applyValue(SettingMenu menu) {
        switch (menu) {
            case AR_NAVIGATION:
                SettingCommonHelperActivity.launchWithModel(activity, activity.deviceId, HelperModel.GUIDE_AR_NAV);
                break;
            case GET_LOG:
                // fetchDeviceLog runs through runWithPermissions, which is asked for
                // WRITE_EXTERNAL_STORAGE.
                activity.runWithPermissions(() -> fetchDeviceLog(), null, "android.permission.WRITE_EXTERNAL_STORAGE");
                break;
            case PTZ:
                // The consumer receives TRUE when the user chose to open ADAS settings from the
                // note and FALSE when ADAS is off.
                checkAdasBeforePtz(adasFirst -> openPtzBootPosition(adasFirst), activity.getString(R.string.dc_default_boot_position));
                break;
            case PTZ_WATCH:
                checkAdasBeforePtz(adasFirst -> openPtzGuardPosition(adasFirst), activity.getString(R.string.dc_ptz_stop_guard_position));
                break;
            case SYSTEMTIME:
                // The progress dialog is closed by whichever SyncTimeRequest callback arrives.
                activity.showProgressDialog();
                new SyncTimeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            // After a successful sync, devts is set to the phone's current time in
                            // the same yyyyMMddHHmmss form that getPrefix parses, so the shown
                            // device time updates without another request. deviceAttr must be
                            // loaded.
                            Calendar instance = Calendar.getInstance();
                            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                                    .format(instance.getTime());
                            deviceAttr.setDevts(time);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.dc_already_correct_time));
                        } else {
                            activity.showSnack(activity.getString(R.string.dc_correct_time_fail));
                        }
                    }
                }).send();
                break;
            case SD_FORMAT:
                // Shows the formatting message and keeps the screen on while the format runs. Both
                // outcomes clear the keep-on flag.
                showDialog(CalveRelUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FormatSdTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        dismissDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        // The failure dialog's retry action re-enters applyValue with SD_FORMAT,
                        // which starts the whole sequence again.
                        CalveRelUtils.showSdFormatFailDialog(activity, () -> applyValue(SettingMenu.SD_FORMAT));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        dismissDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_sd_format_success));
                    }
                }).request();
                break;
            case RESET:
                // The screen stays on during the reset, and both callbacks turn that off.
                activity.showProgressDialog();
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FactoryResetRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        // On success the device's local records are reset first. The activity then
                        // finishes, and the "action.exit.devcice" local broadcast is sent so
                        // listeners can leave the device screens as well.
                        CalveRelUtils.onDeviceReset(activity, activity.deviceId);
                        activity.dismissProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(R.string.dc_set_factory_reset_success));
                        activity.finish();
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action.exit.devcice"));
                    }
                }).send();
                break;
            case ELECTRONIC_DOG_CACHE_PROVINCE:
                activity.startActivity(createIntent(ElectronicDogCacheProvinceActivity.class, null));
                break;
            case SET_WIFI_PASSPORT:
                {
                    // The dialog starts from the password held in wifiPwd, which may be null if it
                    // was never fetched.
                    WifiPasswordDialog dialog = new WifiPasswordDialog(activity, wifiPwd, activity.deviceId);
                    dialog.setTitleText(activity.getString(R.string.dc_wifi_passport_title));
                    dialog.show();
                    break;
                }
            case ABOUT:
                // Builds the about page from deviceAttr, which must be loaded, or this throws.
                AboutActivity.start(activity,
                        new AboutActivity.AboutActIntentData(deviceAttr.getSoftversion(), deviceAttr.getSoftversion_date(),
                        deviceAttr.getEdogversion(), null, null, CalveRelConstants.OPTION_36, activity.deviceId,
                        deviceAttr.getDevchannel()));
                break;
            case ADAS_CAMERA_LENS_CALIBRATION:
                // Request code 4 makes onActivityResult report calibration as finished when the
                // page returns 20.
                openCameraAngleCheck(4);
                break;
            case SET_WIFI_PASSPORT_REDESIGN:
                ChangePwdActivity.start(activity, activity.deviceId, JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case SYNC_WHEELPATH_IMMEDIATELY:
                // Immediate path sync is delegated to closeSync.
                closeSync();
                break;
            case VIDEO_SETTING:
                // CommonSettingActivity pages 1 to 8 cover the video, advanced, park monitoring,
                // ADAS, ADAS alert, edog, edog alert and speed watermark groups. Each opens with
                // request code 1.
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(1)), 1);
                break;
            case PARK_MONITORING_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(3)), 1);
                break;
            case ADAS_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(4)), 1);
                break;
            case ADAS_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(5)), 1);
                break;
            case ELECTRONIC_DOG_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(6)), 1);
                break;
            case ELECTRONIC_DOG_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(7)), 1);
                break;
            case ADVANCED_SETTING:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(2)), 1);
                break;
            case SPEED_WATERMARK_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, Integer.valueOf(8)), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                // The park monitor entry time page uses page 9 in its own activity.
                activity.startActivityForResult(createIntent(ParkMonitorEnterTimeActivity.class, Integer.valueOf(9)), 1);
                break;
            case VIDEO_CODE_ROUTE:
                // The redesigned routes open CommonRedesignSettingActivity with page numbers from
                // 100 upward. The same numbers come back through getDataType, where setAdasOn
                // checks 114 and setEdogOn checks 113.
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(111)), 1);
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(110)), 1);
                break;
            case GSENSOR_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(105)), 1);
                break;
            case TIME_LAPSE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(104)), 1);
                break;
            case WDR_ROUTE:
            case HDR_ROUTE:
                {
                    // HDR_ROUTE opens page 101 and WDR_ROUTE page 100. runIfHdrSupported checks
                    // the current resolution first, and openHdrSetting also requires wdr_enable.
                    int page = SettingMenu.HDR_ROUTE.equals(menu) ? 101 : 100;
                    DeviceActionUtils.runIfHdrSupported(activity, hisiMenu.getResolution(), () -> openHdrSetting(page));
                    break;
                }
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(102)), 1);
                break;
            case P1N_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(103)), 1);
                break;
            case VOICE_CONTROL_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(112)), 1);
                break;
            case AUDIO_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(107)), 1);
                break;
            case CLOUD_ELECTRONIC_DOG_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(113)), 1);
                break;
            case ADAS_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(114)), 1);
                break;
            case ADAS_ALERT_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(115)), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(109)), 1);
                break;
            case SYSTEMTIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(116)), 1);
                break;
            case WIFI_SETTING_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(117)), 1);
                break;
            case WHEELPATH_ENTRANCE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(118)), 1);
                break;
            case VOLUME_ROUTE:
                // Mai4800HisiCalveRel gets its own volume page; all other plugins use page 106.
                if (activity.getDevicePlugin() instanceof Mai4800HisiCalveRel) {
                    VolumeActivity.launch(activity, activity.deviceId, JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                    break;
                }
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(106)), 1);
                break;
            case SCREEN_PROTECTION_MODE_CHOICE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(127)), 1);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(119)), 1);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(120)), 1);
                break;
            case EVENT_DETECTION_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(121)), 1);
                break;
            case MONITOR_LIGHT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(122)), 1);
                break;
            case DETECT_CRASH_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(123)), 1);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                // Started without a request code, with the menu as JSON.
                SetSatelliteLocateAct.start(activity, activity.deviceId, JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                break;
            case VOLTAGE_PROTECT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(124)), 1);
                break;
            case ROTATE_PLAY_STREAM_ROUTE:
                {
                    // With neither a flip nor a mirror value in the menu, rotation depends on a
                    // back camera. The page opens only when backCamSupported is set; otherwise a
                    // notice appears. With either value present, the page opens directly.
                    if (TextUtils.isEmpty(hisiMenu.getFront_flip_enable()) && TextUtils.isEmpty(hisiMenu.getFront_mirror_enable())) {
                        if (backCamSupported) {
                            RotateCamActivity.launch(activity, activity.deviceId, JSON.toJSONString(hisiMenu),
                                    CalveRelConstants.OPTION_36);
                            break;
                        }
                        activity.showSnackById(R.string.dc_rotate_play_stream_no_backcam);
                        break;
                    }
                    RotateCamActivity.launch(activity, activity.deviceId, JSON.toJSONString(hisiMenu), CalveRelConstants.OPTION_36);
                    break;
                }
            case BOOT_UP_ALLOW_P2P_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(125)), 1);
                break;
            case VOLTAGE_PROTECT_NINE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, Integer.valueOf(126)), 1);
                break;
            default:
                break;
        }
    }

    /**
     * After the base class handles back, the phone leaves the device network and Wi-Fi settings
     * open.
     */
    @Override
    public void onBack() {
        super.onBack();
        disconnectAndOpenWifiSettings();
    }

    /**
     * Publishes the current menu, attributes and password as this activity's result under the keys
     * initFromIntent and onActivityResult read, so the launching screen receives the latest state.
     * Null parts are left out. onAutoSyncSaved calls it after each saved sync change.
     */
    @Override
    public void onDataLoaded() {
        Intent intent = new Intent();
        if (hisiMenu != null) {
            intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        }
        if (deviceAttr != null) {
            intent.putExtra("deviceAttr", JSON.toJSONString(deviceAttr));
        }
        if (wifiPwd != null) {
            intent.putExtra("wifi_pwd", wifiPwd);
        }
        activity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Sends one changed value to the device. currentMenu is recorded first so that later
     * callbacks, reloadMenu and wire-check errors can redraw this row. A value equal to the stored
     * one sends nothing and only redraws. Otherwise the progress dialog opens, and each branch's
     * callbacks or dialogs close it. Only a true reply writes hisiMenu, except for the few setters
     * noted below.
     */
    @Override
    public void saveValue(SettingMenu menu, String value) {
        currentMenu = menu;
        // value must be non-null. For example, choosing "1" on a switch that already holds "1"
        // returns here without a request.
        if (value.equals(CalveRelUtils.getMenuValue(menu, hisiMenu, null))) {
            refreshItem(currentMenu);
            return;
        }
        activity.showProgressDialog();
        switch (menu) {
            // Driving reminder switch, stored in driving_reminder_enable.
            case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH:
                new SetDrivingReminderRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setDriving_reminder_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // SD format reminder, stored in reminder_enable.
            case SD_FORMAT_ALERT:
                new SetSdFormatReminderRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setReminder_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Wi-Fi at boot, stored in wifibootenable.
            case WIFI_SETTING:
                new SetWifiBootRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setWifibootenable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Boot music, stored in bootmusic.
            case BOOT_MUSIC:
                new SetBootMusicRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setBootmusic(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Both microphone rows write audioin_mute, the field getTitle reads. Both callbacks
            // redraw the row, so a refused change returns it to the stored value.
            case AUDIO:
            case AUDIO_N:
                new SetAudioMuteRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAudioin_mute(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            // Screen auto-sleep time, stored in screenautosleep_time.
            case SCREEN_POWER_DOWN_TIME:
                new SetScreenAutoSleepRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setScreenautosleep_time(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // All three G-sensor rows write the same collision_level field.
            case GSENSOR:
            case GSENSOR_N:
            case GSENSOR_4:
                new SetCollisionLevelRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setCollision_level(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            // Both volume rows write volume.
            case VOLUME:
            case VOLUME_4:
                new SetVolumeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setVolume(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                {
                    // Switching off needs no wire and is sent at once. Switching on goes through
                    // the wire check, then the confirm dialog, then applyTimeLapse.
                    if (CalveRelConstants.FLAG_OFF.equals(value)) {
                        setTimeLapse(value, menu);
                        break;
                    }
                    activity.addDisposable(checkParkingWire().subscribe(ok -> onTimeLapseWireChecked(value, menu, ok), e -> onTimeLapseWireCheckError(e)));
                    break;
                }
            case PARK_MONITORING:
                // A true reply keeps the progress dialog up and reloads the whole menu, because
                // park monitoring affects other rows. reloadMenu then closes the dialog.
                new SetParkMonitoringRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        if (ok) {
                            activity.showSnack(activity.getString(R.string.modify_success));
                            reloadMenu();
                        } else {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case ADAS:
                // Only switching ADAS on checks GPS first. The subscription is tied to the
                // activity through addDisposable. Switching off is sent directly.
                if ("1".equals(value)) {
                    activity.addDisposable(checkGps().subscribe(ok -> onAdasGpsChecked(value, menu, ok), e -> onAdasGpsCheckError(e)));
                    break;
                }
                setAdasOn(value, menu);
                break;
            case ADAS_DISPLAY:
                // Each ADAS sub-switch uses SetAdasRequest with its own send method and stores
                // only its own field. This one is environment_lable, spelled as in the model.
                new SetAdasRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAdas_environment_lable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendEnvironmentLabel(value);
                break;
            case ADAS_LIMBER_LAUNCH:
                // Limber launch switch, stored in adas_limber_launch.
                new SetAdasRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAdas_limber_launch(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendLimberLaunch(value);
                break;
            case ADAS_LANE_DEPARTURE:
                // Lane departure switch, stored in adas_lane_departure.
                new SetAdasRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAdas_lane_departure(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendLaneDeparture(value);
                break;
            case ADAS_LIMBER_CRASH:
                // Limber crash switch, stored in adas_limber_crash.
                new SetAdasRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAdas_limber_crash(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendLimberCrash(value);
                break;
            case ADAS_PEDESTRIAN_COLLISION:
                // Pedestrian collision switch, stored in adas_people_crash.
                new SetAdasRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAdas_people_crash(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendPeopleCrash(value);
                break;
            case ADAS_RIDER_COLLISION:
                // Rider collision switch, stored in adas_nonmotor_vehicle.
                new SetAdasRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setAdas_nonmotor_vehicle(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendNonmotorVehicle(value);
                break;
            case SPEED_LIMIT_LABELS_REMIND:
                // Speed-limit sign reminder, stored in restrictionboard.
                new SetRestrictionBoardRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setRestrictionboard(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case ELECTRONIC_DOG:
                // Only switching the edog on checks GPS first, through onEdogGpsChecked.
                if ("1".equals(value)) {
                    activity.addDisposable(checkGps().subscribe(ok -> onEdogGpsChecked(value, menu, ok), e -> onEdogGpsCheckError(e)));
                    break;
                }
                setEdogOn(value, menu);
                break;
            case ELECTRONIC_DOG_PHOTO:
            case CLOUD_ELECTRONIC_DOG_EYE:
                // The classic edog photo row and the cloud eye row share edog_photo_enable.
                new SetEdogRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setEdog_photo_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendPhotoEnable(value);
                break;
            case ELECTRONIC_DOG_RATELIMIT:
            case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
                // The classic speed-limit row and the cloud road facility row share
                // edog_ratelimit_enable.
                new SetEdogRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setEdog_ratelimit_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendRatelimitEnable(value);
                break;
            case CLOUD_ELECTRONIC_DOG:
                // Switching the cloud edog on goes through the 4G check and the agreement page
                // before setEdogOn runs from onActivityResult. Switching off is sent directly, and
                // setEdogOn then revokes the agreement.
                if ("1".equals(value)) {
                    activity.addDisposable(check4gStatus().subscribe(online -> onCloudDog4gChecked(online), e -> onCloudDog4gCheckError(e)));
                    break;
                }
                setEdogOn(value, menu);
                break;
            case VOICE_CONTROL_2:
                // Voice control switch, stored in voicecontrolenable. Both callbacks redraw the
                // row.
                new SetVoiceControlInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setVoicecontrolenable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).request(value);
                break;
            case P1N:
            case P1N_N:
                // Both rows write P1N0enable, and both callbacks redraw the row.
                new SetP1nRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setP1N0enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            case BACKSENSORREC:
                // Turning back-sensor recording off is sent directly.
                if ("0".equals(value)) {
                    new SetBackSensorRecRequest(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean ok) {
                            activity.dismissProgressDialog();
                            hisiMenu.setBacksensorrec(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).send(value);
                    break;
                }
                // Turning it on first asks for the back camera state. A failed query, a null state
                // or an empty backcam field shows the failure message and sends nothing.
                new GetBackCamStateRequest(activity, new ResultCallback<DvrState>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showModifyFailure();
                    }

                    @Override
                    public void onResponse(DvrState state) {
                        if (state == null || TextUtils.isEmpty(state.getBackcam())) {
                            showModifyFailure();
                            return;
                        }
                        new SetBackSensorRecRequest(activity, new ResultCallback<Boolean>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean ok) {
                                activity.dismissProgressDialog();
                                hisiMenu.setBacksensorrec(value);
                                adapter.notifyItemsDependingOn(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            }
                        }).send(value);
                    }
                }).query();
                break;
            case REARVIEW:
                // The rear view follows the same rule: off is sent directly, and on requires a
                // non-empty backcam from GetBackCamStateRequest first.
                if ("0".equals(value)) {
                    new RearviewSetTask(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean ok) {
                            activity.dismissProgressDialog();
                            hisiMenu.setRearview(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        }
                    }).request(value);
                    break;
                }
                new GetBackCamStateRequest(activity, new ResultCallback<DvrState>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showModifyFailure();
                    }

                    @Override
                    public void onResponse(DvrState state) {
                        if (state == null || TextUtils.isEmpty(state.getBackcam())) {
                            showModifyFailure();
                            return;
                        }
                        new RearviewSetTask(activity, new ResultCallback<Boolean>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean ok) {
                                activity.dismissProgressDialog();
                                hisiMenu.setRearview(value);
                                adapter.notifyItemsDependingOn(menu);
                                activity.showSnack(activity.getString(R.string.modify_success));
                            }
                        }).request(value);
                    }
                }).query();
                break;
            case RECORD_TIME:
                // Loop recording split time, stored in splittime.
                new SetRecordTimeTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setSplittime(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case PARK_MONITOR_THRESHOLD:
            case PARK_MONITOR_THRESHOLD_2:
            case PARK_MONITOR_THRESHOLD_4:
                // These four plugins set the threshold without a wire check. For any other plugin,
                // a non-zero threshold needs the parking wire, while "0" is sent directly. For
                // example, on MAI4KHisiDashCam a value of "2" goes through
                // onParkingThresholdWireChecked.
                if (!"MAIHisiCalveRel".equals(activity.getPluginName()) && !"MAIHisiMirrorCalveRel".equals(activity.getPluginName())
                        && !"MAIHisiDashCam2".equals(activity.getPluginName()) && !"Mai16HisDashCam".equals(activity.getPluginName())) {
                    if (!"0".equals(value)) {
                        activity.addDisposable(checkParkingWire().subscribe(ok -> onParkingThresholdWireChecked(value, menu, ok), e -> onParkingThresholdWireCheckError(e)));
                        break;
                    }
                    setParkingThreshold(value, menu);
                    break;
                }
                setParkingThreshold(value, menu);
                break;
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
            case PARK_MONITOR_ENTERTIME_NO_OFF:
                // The device uses either nomove_autoshutdown_time or parking_entertime. The flag
                // passed to send and the field written after a true reply both follow whichever
                // one the current menu has. Both callbacks redraw the row.
                new SetParkingEnterTimeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            if (hisiMenu.getNomove_autoshutdown_time() != null) {
                                hisiMenu.setNomove_autoshutdown_time(value);
                            } else {
                                hisiMenu.setParking_entertime(value);
                            }
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value, hisiMenu.getNomove_autoshutdown_time() != null);
                break;
            case WDR:
                // WDR switch, stored in wdr_enable, the field openHdrSetting requires. Both
                // callbacks redraw the row.
                new SetWdrTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setWdr_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).request(value);
                break;
            case FATIGUE_DRIVING:
                // Fatigue driving, stored in car_warning.
                new SetFatigueDrivingTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setCar_warning(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case VOICE_LANGUAGE:
                // The progress dialog closes before the request, so this change runs without it. A
                // reply reloads the whole menu through loadMenu rather than patching one field.
                activity.dismissProgressDialog();
                new SetVoiceLanguageRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.showSnack(activity.getString(R.string.modify_success));
                        loadMenu();
                    }
                }).send(value);
                break;
            case LANGUAGE_SELECT:
                // This also sends without the progress dialog. A true reply saves the value as the
                // app's default language preference, stores it in voicecontrollanguage_default and
                // refreshes the voice footer inside the redesign activity.
                activity.dismissProgressDialog();
                new SetLanguageRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            PreferenceUtils.putDefaultValue(activity, "saved.app.intl.default_language", value);
                            hisiMenu.setVoicecontrollanguage_default(value);
                            if (activity instanceof CommonRedesignSettingActivity) {
                                ((CommonRedesignSettingActivity) activity).refreshVoiceFooter();
                            }
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SCREEN_BRIGHTLNESS:
                // Screen brightness, stored in lcdbrightness.
                new SetScreenBrightnessRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setLcdbrightness(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SCREEN_SAVER:
                // Screen saver time, stored in screensaver_time.
                new SetScreenSaverRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setScreensaver_time(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case LOGO_WATER_MARK:
                // Logo watermark, stored in logoshowenable.
                new SetLogoWatermarkRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setLogoshowenable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case TIME_ZONE:
                {
                    // Nothing is sent here. The time zone page opens with the menu and request
                    // code 1, and its result is handled in onActivityResult.
                    activity.dismissProgressDialog();
                    Intent intent = activity.newIntent(TimeZoneActivity.class);
                    intent.putExtra("menu", JSON.toJSONString(hisiMenu));
                    activity.startActivityForResult(intent, 1);
                    break;
                }
            case SPEED_WATERMARK:
                // Speed watermark, stored in watermark_on. Both callbacks redraw the row.
                new SetSpeedWatermarkTask(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setWatermark_on(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).request(value);
                break;
            case DATEFORMAT:
                // A true reply stores dateformat, which getDateFormat reads, and redraws the whole
                // list rather than only the dependent rows.
                new SetDateFormatRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setDateformat(value);
                            adapter.notifyDataSetChanged();
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case VIDEO_CODE:
                {
                    // The plugins named here switch codec through SetVideoCodeInteractor, which
                    // also takes a resolution. Any other plugin sends only the codec through
                    // SetVideoEncodeRequest and redraws the row if that fails.
                    if (!"MAIHisiCalveRel".equals(activity.getPluginName()) && !"MAIHisiMirrorCalveRel".equals(activity.getPluginName())
                            && !"MAIHisiDashCam2".equals(activity.getPluginName()) && !"MAI4KHisiDashCam".equals(activity.getPluginName())
                            && !"Mai16HisDashCam".equals(activity.getPluginName()) && !"Mai2500HisiDashCamIntl".equals(activity.getPluginName())
                            && !"Mai2500HisiDashCam".equals(activity.getPluginName()) && !"Mai2400HisiDashCam".equals(activity.getPluginName())
                            && !"Mai2401HisiDashCam".equals(activity.getPluginName())) {
                        new SetVideoEncodeRequest(activity, new ResultCallback<Boolean>() {
                            @Override
                            public void onFailure(int code, String msg) {
                                activity.dismissProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                                refreshItem(currentMenu);
                            }

                            @Override
                            public void onResponse(Boolean ok) {
                                activity.dismissProgressDialog();
                                if (ok) {
                                    // After a true reply the menu is reloaded, so the resolution
                                    // rows follow the new codec.
                                    reloadMenu();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                    refreshItem(currentMenu);
                                }
                            }
                        }).send(value);
                        break;
                    }
                    // Pairs the new codec with the first entry of its resolution list. Each plugin
                    // named above gets a resource array from both resolution methods, so this
                    // element does not come from video_format. For example, switching to "hevc" on
                    // Mai16HisDashCam sends the first value of video_265_dr0016_resolution_values.
                    String resolution = "hevc".equals(value) ? getH265ResolutionValues()[0] : getH264ResolutionValues()[0];
                    new SetVideoCodeInteractor(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onFailure(int code, String msg) {
                            activity.dismissProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean ok) {
                            activity.dismissProgressDialog();
                            if (ok) {
                                reloadMenu();
                                activity.showSnack(activity.getString(R.string.modify_success));
                            } else {
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }
                        }
                    }).send(value, resolution);
                    break;
                }
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS:
                // Both resolution rows send the current codec with the new resolution. A true
                // reply stores the resolution and then reloads the menu through loadMenu.
                new SetVideoCodeInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setResolution(value);
                            activity.showSnack(activity.getString(R.string.modify_success));
                            loadMenu();
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(hisiMenu.getVideoencode(), value);
                break;
            case SPEEDUNIT:
                // Speed unit, stored in speed_unit.
                new SpeedUnitSetter(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setSpeed_unit(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SOUNDENABLE:
            case TURN_ON_OFF_ALERT:
                // Both rows share soundenable.
                new SetSoundEnableRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setSoundenable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                // Gated on the parking wire. A true reply reloads the menu.
                activity.addDisposable(checkParkingWire().subscribe(ok -> onParkingResponseWireChecked(value, menu, ok), e -> onParkingResponseWireCheckError(e)));
                break;
            case CRASH_RESPONSE_STRATEGY:
                // Gated on the parking wire. A true reply reloads the menu.
                activity.addDisposable(checkParkingWire().subscribe(ok -> onCrashResponseWireChecked(value, menu, ok), e -> onCrashResponseWireCheckError(e)));
                break;
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                // Cloud road condition switch, stored in edog_roadconditions_enable.
                new SetEdogRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setEdog_roadconditions_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).sendRoadConditionsEnable(value);
                break;
            case SYSTEMTIME_BY_GPS:
                // Time from GPS, stored in gpstime_enable.
                new SetGpsTimeInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setGpstime_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SYSTEMTIME_BY_INTERNET:
                // Time from the network, stored in networktime_enable.
                new SetNetworkTimeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setNetworktime_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case AUTO_SYNC_WHEELPATH:
                // The controller sends the switch and answers through onAutoSyncToggled,
                // onAutoSyncSaved or showModifyFailure, which close the progress dialog.
                menuPresenter.toggleAutoSync();
                break;
            case GSENSOR_TOTAL_SWITCH:
                // Emergency video master switch, stored in emergency_video_enable.
                new SetEmergencyVideoInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setEmergency_video_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case GSENSOR_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                // Both sensitivity rows write emergency_video_sens. The value "4" also shows the
                // high-temperature tip.
                new SetEmergencyVideoSensRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setEmergency_video_sens(value);
                            adapter.notifyItemsDependingOn(menu);
                            if ("4".equals(value)) {
                                AlertDialogs.showOverHighTempTip(activity);
                            }
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case VOLUME_SWITCH:
                // Volume mute, stored in volum_mute_enable as the model spells it.
                new SetVolumeMuteRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setVolum_mute_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case VOLUME_SENS:
                // Volume level, stored in volume_level.
                new SetVolumeLevelInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setVolume_level(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case SCREEN_STANDBY_MODE:
                // Screen off type, stored in screenoff_type. Both callbacks redraw the row.
                new SetScreenOffTypeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setScreenoff_type(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            case EVENT_DETECTION:
                // This row sends event detection directly, without the wire check and confirmation
                // that EVNET_DETECT_TOTAL_SWITCH uses. Both callbacks redraw the row.
                new SetParkingActivityEnableRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setParking_activity_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            case MONITOR_LIGHT:
                // Parking light, stored in parking_light_enable. Both callbacks redraw the row.
                new SetParkingLightRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setParking_light_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            case PARK_MONITOR_TOTAL_SWITCH:
                // Switching the park monitor on, with any non-zero value, needs the parking wire.
                // "0" is sent directly through setCollisionDetection.
                if (!"0".equals(value)) {
                    activity.addDisposable(checkParkingWire().subscribe(ok -> onParkMonitorWireChecked(value, menu, ok), e -> onParkMonitorWireCheckError(e)));
                    break;
                }
                setCollisionDetection(value, menu);
                break;
            case PARK_MONITOR_PRERECORD_SWITCH:
                // Enabling pre-record first closes the progress dialog and asks for confirmation.
                // Cancel sends nothing, and the open button calls onPreRecordConfirmed. Turning it
                // off with "0" is sent directly.
                if (!"0".equals(value)) {
                    activity.dismissProgressDialog();
                    CommonDialog dialog = new CommonDialog(activity);
                    dialog.setTitleText(activity.getString(R.string.dc_setting_park_monitor_prerecord));
                    dialog.setContent(activity.getString(R.string.dc_setting_park_monitor_prerecord_alert));
                    dialog.setLeftButton(activity.getString(R.string.cancel), null);
                    dialog.setRightButton(activity.getString(R.string.dc_open), view -> onPreRecordConfirmed(value, menu, view));
                    dialog.show();
                    break;
                }
                setPreRecord(value, menu);
                break;
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                // Both sensitivity rows are gated on the parking wire for every value, including
                // low ones.
                activity.addDisposable(checkParkingWire().subscribe(ok -> onParkSensitivityWireChecked(value, menu, ok), e -> onParkSensitivityWireCheckError(e)));
                break;
            case BUTTON_VOICE:
                // Key tone volume, stored in key_volume.
                new SetKeyVolumeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setKey_volume(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case EVNET_DETECT_TOTAL_SWITCH:
                {
                    // Switching off needs no wire. Switching on checks the wire through
                    // ParkingWireChecker, and onEventDetectionWireChecked then asks for
                    // confirmation before applyEventDetection sends it.
                    if (CalveRelConstants.FLAG_OFF.equals(value)) {
                        setParkingActivityEnable(value, menu);
                        break;
                    }
                    BaseProjectActivity projectActivity = activity;
                    projectActivity.addDisposable(new ParkingWireChecker(projectActivity).checkWired().subscribe(ok -> onEventDetectionWireChecked(value, menu, ok), e -> onEventDetectionWireCheckError(e)));
                    break;
                }
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                // Both sensitivity rows go through setParkingActivitySensitivity, which opens its
                // own progress dialog on top of the one above.
                setParkingActivitySensitivity(value, menu);
                break;
            case PHOTO_STYLE_CHOICE:
                // Photo style, stored in takestyle_mode.
                new SetPhotoStyleRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setTakestyle_mode(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SCREEN_STANDBY_MODE2_CHOICE:
                // Screen protection mode, stored in the field getSubtitle reads.
                new SetScreenProtectionModeRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setScreen_protection_mode(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case VOLTAGE_PROTECT:
            case VOLTAGE_PROTECT_CLONED:
                // Both voltage rows write voltage_threshold. Both callbacks redraw the row.
                new SetVoltageThresholdRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setVoltage_threshold(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            case VOLTAGE_PROTECT_NINE:
                // Sent as a generic CGI call: setbatteryprotection.cgi with the parameter level. A
                // true reply stores battery_protection_level, and both callbacks redraw the row.
                new SetCgiParamRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setBattery_protection_level(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send("setbatteryprotection.cgi", "level", value);
                break;
            case DEMIST_CHOICE:
                // Demist, stored in demist_enable.
                new SetDemistRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setDemist_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case SPEED_MARK_CHOICE:
                // Speed mark, stored in speed_mark_enable.
                new SetSpeedMarkRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setSpeed_mark_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case LATITUDE_MARK_CHOICE:
                // Latitude mark, stored in latitude_mark_enable.
                new SetLatitudeMarkRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setLatitude_mark_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case PARK_MONITOR_RECORD_TIME:
                // The record duration is stored in default_duration. The choices come from
                // parking_duration through getDefaultValues.
                new SetParkRecordDurationRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setDefault_duration(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            case BOOT_UP_ALLOW_P2P_CHOICE:
                // Remote live at boot, stored in remote_live_enable. Both callbacks redraw the
                // row.
                new SetRemoteLiveInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                        refreshItem(currentMenu);
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setRemote_live_enable(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                        refreshItem(currentMenu);
                    }
                }).send(value);
                break;
            case WIFI_BAND:
                // A true reply stores the band and tells the user to reconnect. It then leaves the
                // device network through disconnectAndOpenWifiSettings.
                new SetWifiBandRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        activity.dismissProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean ok) {
                        activity.dismissProgressDialog();
                        if (ok) {
                            hisiMenu.setWifi_band(value);
                            adapter.notifyItemsDependingOn(menu);
                            activity.showSnack(activity.getString(R.string.dc_reconnect_calverel));
                            disconnectAndOpenWifiSettings();
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).send(value);
                break;
            default:
                break;
        }
    }

    /**
     * When the attributes are still missing, it posts a repeating message whose action is
     * checkDeviceAttr. That action polls the device through pollDeviceAttr, and the posted action
     * runs only when a poll fails.
     */
    @Override
    public void onShow() {
        if (deviceAttr == null) {
            postDelayedMessage(new DelayedMessage(0, 10, 1000L, 2, action -> checkDeviceAttr(action)));
        }
    }

    /**
     * Fills in missing state one step at a time, each 400 ms after showing the progress dialog.
     * The first missing part decides the entry point: no attributes starts at fetchDeviceAttr, no
     * password at fetchWifiInfo and no menu at loadMenu. The later steps then chain on from there.
     */
    @Override
    public void onDataChanged() {
        if (deviceAttr == null) {
            activity.showProgressDialog();
            activity.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchDeviceAttr();
                }
            }, 400L);
        } else if (TextUtils.isEmpty(wifiPwd)) {
            activity.showProgressDialog();
            activity.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWifiInfo();
                }
            }, 400L);
        } else if (hisiMenu == null) {
            activity.showProgressDialog();
            activity.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMenu();
                }
            }, 400L);
        }
        // Page 113 also refreshes the cloud agreement flag, whatever the other state is.
        if (getDataType() == 113) {
            queryCloudDogAgreement();
        }
    }

    @Override
    public void refreshView() {
        // Posts two repeating checks through the base class. checkConnection runs its action when
        // a connect attempt fails. checkDvrState publishes each complete DVR state and runs its
        // action after publishing.
        postDelayedMessage(new DelayedMessage(0, 3, 3000L, 1, action -> checkConnection(action)));
        postDelayedMessage(new DelayedMessage(0, Integer.MAX_VALUE, 3000L, 3, action -> checkDvrState(action)));
    }

    @Override
    public String[] getOptionNames() {
        // Voice control languages reported by the device. An empty array is returned before the
        // menu loads.
        if (hisiMenu != null) {
            return hisiMenu.getVoicecontrollanguage_support();
        }
        return new String[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Child pages opened with request code 1 return their edited menu and attributes as JSON,
        // under the same keys saveResult writes. Only non-empty extras
        // replace the local copies, so a child that returns only "menu" keeps the current
        // deviceAttr.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && intent != null) {
            String menuJson = intent.getStringExtra("menu");
            String attrJson = intent.getStringExtra("deviceAttr");
            if (!TextUtils.isEmpty(menuJson)) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(attrJson)) {
                deviceAttr = JSON.parseObject(attrJson, HisiDeviceAttr.class);
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode != 2 && requestCode != 3) {
            // Request code 5 is the angle check opened from the ADAS switch-on dialog. Result 20
            // turns ADAS on.
            if (requestCode == 5 && resultCode == 20) {
                activity.showProgressDialog();
                setAdasOn("1", SettingMenu.ADAS);
            } else if (requestCode == 4 && resultCode == 20) {
                setAdasCalibrated();
            }
        } else {
            // Codes 2 and 3 come from agreement pages. An OK result re-reads the agreement flag
            // from the device.
            if (resultCode == Activity.RESULT_OK) {
                queryCloudDogAgreement();
            }
            // For code 2 the cloud edog switch is then sent whatever result the page returned.
            if (requestCode == 2) {
                activity.showProgressDialog();
                setEdogOn("1", SettingMenu.CLOUD_ELECTRONIC_DOG);
            }
        }
    }

    /**
     * Adds the current menu, attributes and password to the base Intent under the keys a child
     * page reads back, so the page starts from this presenter's state. Null parts are left out.
     */
    @Override
    public Intent createIntent(Class cls, Integer page) {
        Intent intent = super.createIntent(cls, page);
        if (hisiMenu != null) {
            intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        }
        if (deviceAttr != null) {
            intent.putExtra("deviceAttr", JSON.toJSONString(deviceAttr));
        }
        if (wifiPwd != null) {
            intent.putExtra("wifi_pwd", wifiPwd);
        }
        return intent;
    }

    @Override
    public String[] getEntries() {
        // Languages the device supports. An empty array is returned before the menu loads.
        if (hisiMenu != null) {
            return hisiMenu.getLanguage_support();
        }
        return new String[0];
    }

    /**
     * Auto-sync callback: it closes the dialog, redraws the sync row and flips the controller's
     * switch model. hisiMenu is not changed here.
     */
    public void onAutoSyncToggled() {
        activity.dismissProgressDialog();
        adapter.notifyItemsDependingOn(SettingMenu.AUTO_SYNC_WHEELPATH);
        menuPresenter.getSyncPathModel().setSwitchOpen(!menuPresenter.getSyncPathModel().isSwitchOpen());
        activity.showSnack(activity.getString(R.string.modify_success));
    }

    /**
     * Auto-sync save callback. It flips the switch model first, then writes autosync_enable from
     * the flipped state, then redraws. Finally onDataLoaded publishes the new menu as the activity
     * result.
     */
    public void onAutoSyncSaved() {
        activity.dismissProgressDialog();
        menuPresenter.getSyncPathModel().setSwitchOpen(!menuPresenter.getSyncPathModel().isSwitchOpen());
        hisiMenu.setAutosync_enable(CalveRelUtils.toSwitchValue(menuPresenter.getSyncPathModel().isSwitchOpen()));
        adapter.notifyItemsDependingOn(SettingMenu.AUTO_SYNC_WHEELPATH);
        activity.showSnack(activity.getString(R.string.modify_success));
        onDataLoaded();
    }

    /**
     * A successful connect does nothing. Only a failed one runs the action.
     */
    private static void onConnectionChecked(Action action, Boolean ok, Integer code) throws Exception {
        if (!ok) {
            action.run();
        }
    }

    /**
     * Loads the DVR state, and onDvrStateResult decides whether to publish it and run the action.
     */
    private void checkDvrState(Action action) throws Exception {
        dvrStatePresenter.loadDvrState((ok, state) -> onDvrStateResult(action, ok, state));
    }

    /**
     * Adapts pollDeviceAttr to the delayed-message action: onDeviceAttrResult runs the action only
     * when ok is false.
     */
    private void checkDeviceAttr(Action action) throws Exception {
        pollDeviceAttr(ok -> onDeviceAttrResult(action, ok));
    }

    /**
     * Confirm button of the PTZ note. TRUE tells the PTZ consumer to open the ADAS page instead of
     * the PTZ page.
     */
    private static void onPtzAdasConfirm(Consumer consumer, View view) {
        consumer.accept(Boolean.TRUE);
    }

    /**
     * Start button of the calibration dialog. It uses request code 5, so a result of 20 later
     * turns ADAS on.
     */
    private void onStartCalibrationClick(View view) {
        openCameraAngleCheck(5);
    }

    /**
     * Emits whether the parking wire is connected, or an error with the request's message. No
     * scheduler is applied here, unlike checkGps, so the subscriber runs on whichever thread
     * ParkingWireInteractor calls back on.
     */
    private Observable<Boolean> checkParkingWire() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                new ParkingWireInteractor(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean ok) {
                        emitter.onNext(ok);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        emitter.onError(new Exception(msg));
                    }
                }).requestParkingWire();
            }
        });
    }

    /**
     * Called for each DvrState posted to DvrStateHolder, including those that checkDvrState
     * publishes.
     */
    private void onDvrStateChanged(DvrState state) {
        backCamSupported = state.supportBack();
    }

    @Override
    public String[] getValues(SettingMenu menu) {
        // Allowed values come from the SettingMenu constant's Hisi list, not from the device menu.
        return menu.getHisiValues();
    }

    @Override
    public boolean isLocked() {
        // The row is reported as locked while the cloud edog agreement is held.
        return cloudDogAgreed;
    }

    @Override
    public Object getCurrentValue(SettingMenu menu) {
        // Reads the row's current value from hisiMenu through CalveRelUtils. saveValue compares a
        // new value against the same lookup.
        return CalveRelUtils.getMenuValue(menu, hisiMenu, null);
    }

    /**
     * Redraws the row of menu and every row that depends on it, from the values held now.
     */
    void refreshItem(SettingMenu menu) {
        // Called after changes the device may refuse, so the row falls back to the value hisiMenu
        // still holds.
        adapter.notifyItemsDependingOn(menu);
    }
}
