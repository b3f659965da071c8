/*
 * Static helpers that map plugin-name strings to per-model settings and run several device flows.
 * Model-name tables give firmware file names, OTA settings, categories and player choice, and
 * getPluginForType returns the first registered plugin whose support list holds a device type.
 * cacheHisiMenus and cacheMenuSettings store each device's supported menu entries as JSON in
 * preferences. filterSettingMenus and filterMenuItems read that list back to prune a screen, and
 * getMenuValue supplies each entry's current value. Wi-Fi helpers bind and unbind the process
 * network through the shared wifiUnbindTask and can switch a camera's Wi-Fi off over BLE, while
 * RxJava helpers fetch RS data, post-process downloads and register local media items.
 */
package com.mibetro.calverel.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.MJCalveRel;
import com.mibetro.calverel.MJCalveRel1s;
import com.mibetro.calverel.MJMirrorCalveRel;
import com.mibetro.calverel.Mai10A04MstarCalveRel;
import com.mibetro.calverel.Mai1200MstarCalveRel;
import com.mibetro.calverel.Mai1200MstarCalveRelIntl;
import com.mibetro.calverel.Mai1300HisCalveRel;
import com.mibetro.calverel.Mai1310MstarCalveRel;
import com.mibetro.calverel.Mai1500HisiCalveRel;
import com.mibetro.calverel.Mai1500HisiCalveRelIntl;
import com.mibetro.calverel.Mai16HisCalveRel;
import com.mibetro.calverel.Mai1800HisiCalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRelIntl;
import com.mibetro.calverel.Mai2210HisiCalveRel;
import com.mibetro.calverel.Mai2210HisiCalveRelIntl;
import com.mibetro.calverel.Mai2211HisiCalveRel;
import com.mibetro.calverel.Mai2400HisiCalveRel;
import com.mibetro.calverel.Mai2401HisiCalveRel;
import com.mibetro.calverel.Mai2500HisiCalveRel;
import com.mibetro.calverel.Mai2500HisiCalveRelIntl;
import com.mibetro.calverel.Mai2510HisiCalveRel;
import com.mibetro.calverel.Mai2510HisiCalveRelIntl;
import com.mibetro.calverel.Mai2800MstarCalveRel;
import com.mibetro.calverel.Mai2810HisiCalveRel;
import com.mibetro.calverel.Mai2810HisiCalveRelIntl;
import com.mibetro.calverel.Mai3500MstarCalveRel;
import com.mibetro.calverel.Mai3500MstarCalveRelIntl;
import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.Mai4800HisiCalveRelIntl;
import com.mibetro.calverel.Mai4KHisCalveRel;
import com.mibetro.calverel.Mai5800HisiCalveRel;
import com.mibetro.calverel.MaiCalveRel;
import com.mibetro.calverel.MaiCalveRel1s;
import com.mibetro.calverel.MaiCalveRelLowCostDown;
import com.mibetro.calverel.MaiHisiCalveRel;
import com.mibetro.calverel.MaiHisiCalveRel2;
import com.mibetro.calverel.MaiHisiMirrorCalveRel;
import com.mibetro.calverel.MaiStreamMediaCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.manager.BackgroundCheckManager;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DeviceAlarm;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.helper.VideoFilterTask;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.viewer.PlayerFactory;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;

import functions.ThrowingRunnable;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import listener.ChoiceListener;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.viewer.RsData;

/**
 * All members are static. wifiUnbindTask is read and replaced without locking by
 * scheduleWifiUnbind and cancelWifiUnbind, so callers on different threads can race on it.
 */
public class CalveRelUtils {
    private static long lastSyncTime;

    /**
     * Handle of the pending unbind schedule. While it is not disposed, scheduleWifiUnbind does
     * nothing. cancelWifiUnbind disposes it so the next call starts a fresh schedule.
     */
    private static Disposable wifiUnbindTask;

    /**
     * Disk limit for RS data responses: 10 * 1024 * 1024 = 10,485,760 bytes, handed to the OkHttp
     * Cache in buildRsDataRequest.
     */
    private static final long RS_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Subdirectory name passed to FileUtil.getCachePath; every RS request's cache lives there.
     */
    private static final String RS_CACHE_DIR = "rs_cache";
    /**
     * isFpsBelowLimit passes only rates strictly below this value, so 60 itself fails, and
     * isWdrAllowed inherits that cut-off.
     */
    private static final int FPS_LIMIT = 60;

    /**
     * Exact, case-sensitive match on the plugin name, so names starting "MAI" and "Mai" are
     * distinct keys. Each domestic/Intl pair shares one firmware file. getOtaConfig stores the
     * result as otaFileName.
     */
    public static String getFirmwareFileName(String model) {
        if ("Mai1300HisDashCam".equals(model)) {
            return "FW_DR1300";
        }
        if ("Mai2800MstarDashCam".equals(model)) {
            return "FW_DR2800.lzma";
        }
        if ("Mai2400HisiDashCam".equals(model)) {
            return "FW_DR2400";
        }
        if ("Mai2401HisiDashCam".equals(model)) {
            return "FW_DR2401";
        }
        if ("Mai2500HisiDashCamIntl".equals(model) || "Mai2500HisiDashCam".equals(model)) {
            return "FW_DR2500";
        }
        if ("Mai16HisDashCam".equals(model)) {
            return "FW_DR0016.zip";
        }
        if ("MAI4KHisiDashCam".equals(model)) {
            return "FW_DR0011.zip";
        }

        if ("MaiCalveRelLowCostDown".equals(model)) {
            return "FW_DR0010.lzma";
        }
        if ("Mai10A04MstarDashCam".equals(model)) {
            return "FW_DR0010_A04.lzma";
        }
        if ("MAIStreamMediaCalveRel".equals(model)) {
            return "FW_DR0009.zip";
        }
        if ("MAIDashCam1s".equals(model)) {
            return "FW_DR0008.lzma";
        }
        if ("MAIHisiDashCam2".equals(model)) {
            return "FW_DR0007.zip";
        }
        if ("MAIHisiMirrorCalveRel".equals(model)) {
            return "FW_DR0006.zip";
        }
        if ("MAIHisiCalveRel".equals(model)) {
            return "FW_DR0005.zip";
        }
        if ("MJCalveRel1s".equals(model)) {
            return "CalveRel1s_0004.lzma";
        }
        if ("MJMirrorCalveRel".equals(model)) {
            return "FW_DR0003.lzma";
        }
        if ("Mai1500HisiDashCam".equals(model) || "Mai1500HisiDashCamIntl".equals(model)) {
            return "FW_DR1500";
        }
        if ("Mai2200HisiDashCam".equals(model) || "Mai2200HisiDashCamIntl".equals(model)) {
            return "FW_DR2200";
        }
        if ("Mai2810HisiDashCamIntl".equals(model) || "Mai2810HisiDashCam".equals(model)) {
            return "FW_DR2810";
        }
        if ("Mai3500MstarDashCam".equals(model) || "Mai3500MstarDashCamIntl".equals(model)) {
            return "FW_DR3500.lzma";
        }
        if ("Mai2210HisiDashCamIntl".equals(model) || "Mai2210HisiDashCam".equals(model)) {
            return "FW_DR2210";
        }
        if ("Mai2510HisiDashCamIntl".equals(model) || "Mai2510HisiDashCam".equals(model)) {
            return "FW_DR2510";
        }
        if ("Mai1200MstarDashCamIntl".equals(model) || "Mai1200MstarDashCam".equals(model)) {
            return "FW_DR1200.lzma";
        }
        if ("Mai1310MstarDashCam".equals(model)) {
            return "FW_DR1310.lzma";
        }
        if ("Mai1800HisiDashCam".equals(model)) {
            return "FW_DR1800";
        }
        if ("Mai2211HisiDashCam".equals(model)) {
            return "FW_DR2211";
        }
        // Default for any other name, null included, because every check calls equals on the
        // literal rather than on model.
        return "SD_CarDV.bin";
    }

    /**
     * LocalBroadcastManager keeps this inside the process, and plain sendBroadcast queues
     * delivery, unlike the synchronous sends in sendDeleteFileBroadcast.
     */
    public static void sendRefreshFileBroadcast(Context context) {
        Intent intent = new Intent("action.refresh.device.file");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Always broadcasts the deletion of the given item first. It then tries to derive the paired
     * front/back file and broadcasts that too. A null calveRel goes on to the paired deletion, so
     * only a CalveRel whose deleteLinkBackCam() is false stops after the first broadcast.
     */
    public static void sendDeleteFileBroadcast(MediaFileItem item, LocalBroadcastManager localBroadcastManager, CalveRel calveRel) {
        // 删除原文件
        Intent intent = new Intent("action.delete.device.file");
        // The item travels as fastjson text under the "file" extra, and receivers parse it back
        // from there.
        intent.putExtra("file", JSON.toJSONString(item));
        // sendBroadcastSync runs matching receivers before returning, so the original deletion is
        // handled before the paired file is even worked out.
        localBroadcastManager.sendBroadcastSync(intent);
        if(calveRel != null && !calveRel.deleteLinkBackCam()){
            return;
        }
        // 删除链接文件
        Intent deleteIntent = new Intent("action.delete.device.file");
        MediaFileItem disMediaFileItem = new MediaFileItem();
        LogUtils.e("delete file origin ", JSON.toJSONString(item));
        // The first rules derive the partner from the item's own name. Example:
        // "NOR_Front_0001F.MP4" holds "Front" and "F.", skips the ".s_Front" branch and becomes
        // "NOR_Back_0001R.MP4". A name with ".s_Front" instead has that part turned into "Back"
        // and "F." into "B.".
        if (item.getFileName().contains(".s_Front") && item.getFileName().contains("F.")) {
            disMediaFileItem.setFileName(item.getFileName().replace(".s_Front", "Back").replace("F.", "B."));
        } else if (item.getFileName().contains("Front") && item.getFileName().contains("F.")) {
            disMediaFileItem.setFileName(item.getFileName().replace("Front", "Back").replace("F.", "R."));
        }
        // These checks test the original name again, not the name just derived. A name holding
        // both Front and Back markers therefore ends with the Back-side result, which overwrites
        // the earlier one.
        if (item.getFileName().contains("Back") && item.getFileName().contains("B.")) {
            // Example: "xBack1B.mp4" becomes "x.s_Front1F.mp4", the reverse of the ".s_Front" rule
            // above.
            disMediaFileItem.setFileName(item.getFileName().replace("Back", ".s_Front").replace("B.", "F."));
        } else if (item.getFileName().contains("Back") && item.getFileName().contains("R.")) {
            disMediaFileItem.setFileName(item.getFileName().replace("Back", "Front").replace("R.", "F."));
        }
        // In this branch only the name is set on the partner item; its file path stays empty in
        // the broadcast.
        if (!TextUtils.isEmpty(disMediaFileItem.getFileName())) {
            deleteIntent.putExtra("file", JSON.toJSONString(disMediaFileItem));
            localBroadcastManager.sendBroadcastSync(deleteIntent);
        } else {
            // Fallback when no marker pair matched. The name swaps its "F."/"B." part and the path
            // swaps Front/Back, and each later check overwrites the earlier ones. Example: name
            // "0001F.mp4" becomes "0001B.mp4".
            if (item.getFileName().contains("F.")) {
                disMediaFileItem.setFileName(item.getFileName().replace("F.", "B."));
            }
            if (item.getFileName().contains("B.")) {
                disMediaFileItem.setFileName(item.getFileName().replace("B.", "F."));
            }
            if (item.getFileName().contains("Front")) {
                disMediaFileItem.setFilePath(item.getFilePath().replace("Front", "Back"));
            }
            if (item.getFileName().contains("Back") && !TextUtils.isEmpty(item.getFilePath())) {
                disMediaFileItem.setFilePath(item.getFilePath().replace("Back", "Front"));
            }
            if (!TextUtils.isEmpty(item.getFilePath()) && item.getFilePath().contains("Front")) {
                disMediaFileItem.setFilePath(item.getFilePath().replace("Front", "Back"));
            }
            if (!TextUtils.isEmpty(item.getFilePath()) && item.getFilePath().contains("Back")) {
                disMediaFileItem.setFilePath(item.getFilePath().replace("Back", "Front"));
            }
            // Nothing goes out unless both a partner name and a partner path were set, so the
            // fallback can end with only the first broadcast sent.
            if (!TextUtils.isEmpty(disMediaFileItem.getFileName()) && !TextUtils.isEmpty(disMediaFileItem.getFilePath())) {
                LogUtils.e("delete file  new ", JSON.toJSONString(disMediaFileItem));
                deleteIntent.putExtra("file", JSON.toJSONString(disMediaFileItem));
                localBroadcastManager.sendBroadcastSync(deleteIntent);
            }
        }
    }

    /**
     * Wraps the item's path and name in a HisiFileNode, downloads its RS data with fetchRsData,
     * then gives the bytes to combineRsBytes to write into file. A non-success reply still yields
     * an empty array, so the combine step runs with no data. An exception thrown by the HTTP call
     * itself ends the chain in onError.
     */
    @SuppressLint("CheckResult")
    static Observable<Object> combineRsData(MediaFileItem item, File file) {
        HisiFileNode node = new HisiFileNode();
        node.setPath(item.getFilePath());
        node.setName(item.getFileName());
        return Observable.just(node).flatMap(fileNode -> fetchRsData(fileNode)).flatMap(bytes -> combineRsBytes(item, file, bytes));
    }

    /**
     * After a factory reset the camera is back on its default Wi-Fi password, so the one saved for
     * it no longer applies and is cleared, as after a failed password change.
     */
    public static void onDeviceReset(Context context, String deviceId) {
        // A null password goes through saveWifiPassword and is stored as null on the device's
        // DBDeviceInfo, if one exists.
        saveWifiPassword(deviceId, null, context);
    }

    /**
     * Looks up the stored DBDeviceInfo and overwrites its Wi-Fi password, null included; with no
     * record nothing is written. subscribe() has no scheduler, so the database work runs on the
     * calling thread. With no error consumer, an exception reaches RxJava's global error handler.
     */
    public static void saveWifiPassword(String deviceId, String password, Context context) {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(context).findDeviceInfo(deviceId);
                if (deviceInfo != null) {
                    deviceInfo.setWifiPwd(password);
                    DeviceDatabase.getInstance(context).saveDeviceInfo(deviceInfo);
                }
                e.onComplete();
            }
        }).subscribe();

    }

    /**
     * Uses the application context, so any component can call it. The clip has a null label and
     * replaces the current primary clip.
     */
    public static void copyToClipboard(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, content);
        clipboardManager.setPrimaryClip(mClipData);
    }


    /**
     * A null version is unsupported. A version of 32001001 or more passes whatever the module;
     * below that only modules 29002, 29003, 27003 and 27002 pass. Example: version 32000999 with
     * module 27002 passes, while the same version with module 27001 fails.
     */
    public static boolean isFirmwareSupported(Integer deviceType, Integer module, Long fwversion) {
        if (fwversion == null) {
            return false;
        }
        if (fwversion >= 32001001L) {
            return true;
        }

        // Testing module != null first prevents a NullPointerException, because == between an
        // Integer and an int literal unboxes.
        return module != null && (module == 29002 || module == 29003 || module == 27003 || module == 27002);
    }

    /**
     * Turns a HisiMenu into the SettingMenu entries this device supports. Each group is added when
     * its backing field is non-empty, then a fixed set is always added. The list is saved as
     * fastjson text in default preferences, keyed by the decimal id, where filterSettingMenus and
     * filterMenuItems read it back under activity.getModelKey(). A null id or menu leaves any
     * stored list as it was.
     */
    public static void cacheHisiMenus(Context context, Long deviceId, HisiMenu menu) {
        if (deviceId == null || menu == null) {
            return;
        }
        List<SettingMenu> menus = new ArrayList<>();
        // TextUtils.isEmpty treats null and "" alike, so a field the device omits and a field it
        // sends empty both keep the entry out.
        if (!TextUtils.isEmpty(menu.getReminder_enable())) {
            menus.add(SettingMenu.SD_FORMAT_ALERT);
        }
        if(!TextUtils.isEmpty(menu.getDriving_reminder_enable())){
            menus.add(SettingMenu.PARKING_FATIGUE_DRIVING_REMINDER_SWITCH);
        }
        if (!TextUtils.isEmpty(menu.getWifibootenable())) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.WIFI_SETTING_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getBootmusic())) {
            menus.add(SettingMenu.BOOT_MUSIC);
        }
        if (!TextUtils.isEmpty(menu.getAudioin_mute())) {
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.AUDIO_N);
            menus.add(SettingMenu.AUDIO_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getScreenautosleep_time())) {
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        }
        // Either of two fields enables this group. Some entries, such as
        // GSENSOR_COMMON_SENSITIVITY, can be added again by a later check. That does no harm,
        // because the readers only test membership with contains.
        if (!TextUtils.isEmpty(menu.getCollision_level()) || !TextUtils.isEmpty(menu.getEmergency_video_enable())) {
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.GSENSOR_N);
            menus.add(SettingMenu.GSENSOR_4);
            menus.add(SettingMenu.GSENSOR_ROUTE);
            menus.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(menu.getVolume()) || !TextUtils.isEmpty(menu.getVolum_mute_enable()) || !TextUtils.isEmpty(menu.getVolume_level())) {
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.VOLUME_4);
        }
        if (!TextUtils.isEmpty(menu.getParking_on())) {
            menus.add(SettingMenu.PARK_MONITORING);
            menus.add(SettingMenu.PARK_MONITORING_3);
            menus.add(SettingMenu.PARK_MONITORING_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getLapserec_on())) {
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.TIME_LAPSE_ROUTE);
            menus.add(SettingMenu.TIME_LAPSE_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(menu.getAdas_on())) {
            menus.add(SettingMenu.ADAS);
            menus.add(SettingMenu.ADAS_ROUTE);
            menus.add(SettingMenu.ADAS_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(menu.getAdas_environment_lable())) {
            menus.add(SettingMenu.ADAS_DISPLAY);
        }
        if (!TextUtils.isEmpty(menu.getAdas_limber_launch())) {
            menus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        }
        if (!TextUtils.isEmpty(menu.getAdas_lane_departure())) {
            menus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        }
        if (!TextUtils.isEmpty(menu.getAdas_limber_crash())) {
            menus.add(SettingMenu.ADAS_LIMBER_CRASH);
        }
        if (!TextUtils.isEmpty(menu.getEdog_on())) {
            menus.add(SettingMenu.ELECTRONIC_DOG);
            menus.add(SettingMenu.ELECTRONIC_DOG_ROUTE);
            menus.add(SettingMenu.CLOUD_ELECTRONIC_DOG);
            menus.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROUTE);
        }

        if (!TextUtils.isEmpty(menu.getEdog_photo_enable())){
            menus.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
            menus.add(SettingMenu.CLOUD_ELECTRONIC_DOG_EYE);
        }

        if (!TextUtils.isEmpty(menu.getEdog_ratelimit_enable())){
            menus.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);
            menus.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_FACILITY);
        }

        if (!TextUtils.isEmpty(menu.getEdog_roadconditions_enable())){
            menus.add(SettingMenu.CLOUD_ELECTRONIC_DOG_ROAD_CONDITION);
        }


        if (!TextUtils.isEmpty(menu.getP1N0enable())) {
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.P1N_N);
            menus.add(SettingMenu.P1N_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getVoicecontrolenable())) {
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.VOICE_CONTROL_2);
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getRearview())) {
            menus.add(SettingMenu.REARVIEW);
        }
        if (!TextUtils.isEmpty(menu.getBacksensorrec())) {
            menus.add(SettingMenu.BACKSENSORREC);
        }
        if (!TextUtils.isEmpty(menu.getSplittime())) {
            menus.add(SettingMenu.RECORD_TIME);
        }
        if (!TextUtils.isEmpty(menu.getWdr_enable())) {
            menus.add(SettingMenu.WDR);
            menus.add(SettingMenu.WDR_ROUTE);
            menus.add(SettingMenu.HDR_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getCar_warning())) {
            menus.add(SettingMenu.FATIGUE_DRIVING);
        }
        if (!TextUtils.isEmpty(menu.getParking_entertime()) || !TextUtils.isEmpty(menu.getNomove_autoshutdown_time())) {
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_4);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(menu.getParking_threshold()) || !TextUtils.isEmpty(menu.getCollision_detection_enable())) {
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_2);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_4);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
        }
        // Both language entries need a default plus a non-empty support array. cacheMenuSettings
        // is stricter and needs more than one listed language.
        if (menu.getLanguage_default() != null && menu.getLanguage_support().length > 0) {
            menus.add(SettingMenu.VOICE_LANGUAGE);
        }
        if (menu.getVoicecontrollanguage_default() != null && menu.getVoicecontrollanguage_support().length > 0) {
            menus.add(SettingMenu.LANGUAGE_SELECT);
        }
        if (!TextUtils.isEmpty(menu.getLcdbrightness())) {
            menus.add(SettingMenu.SCREEN_BRIGHTLNESS);
        }
        if (!TextUtils.isEmpty(menu.getScreensaver_time())) {
            menus.add(SettingMenu.SCREEN_SAVER);
        }
        if (!TextUtils.isEmpty(menu.getLogoshowenable())) {
            menus.add(SettingMenu.LOGO_WATER_MARK);
        }
        if (!TextUtils.isEmpty(menu.getTimezone())) {
            menus.add(SettingMenu.TIME_ZONE);
        }
        if (!TextUtils.isEmpty(menu.getWatermark_on())) {
            menus.add(SettingMenu.SPEED_WATERMARK);
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(menu.getVideoencode())) {
            menus.add(SettingMenu.VIDEO_CODE);
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getResolution())) {
            menus.add(SettingMenu.VIDEO_RESOLUTION);
            menus.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS);
        }
        if (!TextUtils.isEmpty(menu.getDateformat())) {
            menus.add(SettingMenu.DATEFORMAT);
        }
        if (!TextUtils.isEmpty(menu.getAdas_people_crash())) {
            menus.add(SettingMenu.ADAS_PEDESTRIAN_COLLISION);
        }

        if (!TextUtils.isEmpty(menu.getAdas_nonmotor_vehicle())) {
            menus.add(SettingMenu.ADAS_RIDER_COLLISION);
        }
        if (!TextUtils.isEmpty(menu.getMotor_boot_position())) {
            menus.add(SettingMenu.PTZ);
        }
        if (!TextUtils.isEmpty(menu.getMotor_parking_position())) {
            menus.add(SettingMenu.PTZ_WATCH);
        }
        if (!TextUtils.isEmpty(menu.getScreenoff_type())) {
            menus.add(SettingMenu.SCREEN_STANDBY_MODE);
            menus.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getSupport_device_log())) {
            menus.add(SettingMenu.GET_LOG);
        }
        if (!TextUtils.isEmpty(menu.getAr_navigation())) {
            menus.add(SettingMenu.AR_NAVIGATION);
        }
        if (!TextUtils.isEmpty(menu.getSpeed_unit())) {
            menus.add(SettingMenu.SPEEDUNIT);
        }
        if (!TextUtils.isEmpty(menu.getSoundenable())) {
            menus.add(SettingMenu.SOUNDENABLE);
            menus.add(SettingMenu.TURN_ON_OFF_ALERT_ROUTE);
            menus.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        if (!TextUtils.isEmpty(menu.getCollision_response_strategy()) || !TextUtils.isEmpty(menu.getParking_delaytime())) {
            menus.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        }

        if (!TextUtils.isEmpty(menu.getGpstime_enable())) {
            menus.add(SettingMenu.SYSTEMTIME_BY_GPS);
        }
        if (!TextUtils.isEmpty(menu.getNetworktime_enable())) {
            menus.add(SettingMenu.SYSTEMTIME_BY_INTERNET);
        }

        if (!TextUtils.isEmpty(menu.getParking_activity_enable())) {
            menus.add(SettingMenu.EVENT_DETECTION);
            menus.add(SettingMenu.EVENT_DETECTION_ROUTE);
        }

        if (!TextUtils.isEmpty(menu.getParking_light_enable())) {
            menus.add(SettingMenu.MONITOR_LIGHT);
            menus.add(SettingMenu.MONITOR_LIGHT_ROUTE);
        }

        if (!TextUtils.isEmpty(menu.getRestrictionboard())) {
            menus.add(SettingMenu.SPEED_LIMIT_LABELS_REMIND);
        }

        if (!TextUtils.isEmpty(menu.getEmergency_video_enable())) {
            menus.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(menu.getEmergency_video_sens())) {
            menus.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
            menus.add(SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY);
        }

        if (!TextUtils.isEmpty(menu.getVolum_mute_enable())) {
            menus.add(SettingMenu.VOLUME_ROUTE);
            menus.add(SettingMenu.VOLUME_SWITCH);
        }
        if (!TextUtils.isEmpty(menu.getVolume_level())) {
            menus.add(SettingMenu.VOLUME_SENS);
        }
        if (!TextUtils.isEmpty(menu.getCollision_detection_enable())) {
            menus.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(menu.getPre_record_enable())) {
            menus.add(SettingMenu.PARK_MONITOR_PRERECORD_SWITCH);
        }
        if(!TextUtils.isEmpty(menu.getCollision_detection_sens())){
            menus.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
            menus.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX);
        }

        if (!TextUtils.isEmpty(menu.getKey_volume())){
            menus.add(SettingMenu.BUTTON_VOICE);
        }
        if (!TextUtils.isEmpty(menu.getVoltage_threshold())){
            menus.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            menus.add(SettingMenu.VOLTAGE_PROTECT);
            menus.add(SettingMenu.VOLTAGE_PROTECT_CLONED);
        }
        if (!TextUtils.isEmpty(menu.getBattery_protection_level())){
            menus.add(SettingMenu.VOLTAGE_PROTECT_NINE_ROUTE);
            menus.add(SettingMenu.VOLTAGE_PROTECT_NINE);
        }
        if (!TextUtils.isEmpty(menu.getImaging_style())){
            menus.add(SettingMenu.IMAGE_FORMATION_STYLE_ROUTE);
            menus.add(SettingMenu.IMAGE_FORMATION_STYLE);
        }
        if (!TextUtils.isEmpty(menu.getSatelite_position_status())){
            menus.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
        }
        if (!TextUtils.isEmpty(menu.getParking_activity_enable())){
            menus.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        }
        if (!TextUtils.isEmpty(menu.getParking_activity_sens())){
            menus.add(SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY);
            menus.add(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
        }
        if (!TextUtils.isEmpty(menu.getParking_activity_res_strategy())){
            menus.add(SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY);
        }
        if (!TextUtils.isEmpty(menu.getTakestyle_mode())){
            menus.add(SettingMenu.PHOTO_STYLE_CHOICE);
        }

        if (!TextUtils.isEmpty(menu.getScreen_protection_mode())){
            menus.add(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
            menus.add(SettingMenu.SCREEN_PROTECTION_MODE_CHOICE);
        }

        // ROTATE_PLAY_STREAM_ROUTE needs both the camera-setting flag and at least one non-empty
        // mirror or flip field, checked by hasMirrorOrFlipSetting.
        if (!TextUtils.isEmpty(menu.getCamera_setting_enable())){
            if(hasMirrorOrFlipSetting(menu)){
                menus.add(SettingMenu.ROTATE_PLAY_STREAM_ROUTE);
            }
        }

        if(!TextUtils.isEmpty(menu.getDemist_enable())){
            menus.add(SettingMenu.DEMIST_CHOICE);
        }
        if(!TextUtils.isEmpty(menu.getSpeed_mark_enable())){
            menus.add(SettingMenu.SPEED_MARK_CHOICE);
        }
        if(!TextUtils.isEmpty(menu.getLatitude_mark_enable())){
            menus.add(SettingMenu.LATITUDE_MARK_CHOICE);
        }
        if(!TextUtils.isEmpty(menu.getDemist_enable())){
            menus.add(SettingMenu.DEMIST_CHOICE);
        }

        if(!TextUtils.isEmpty(menu.getDefault_duration())){
            menus.add(SettingMenu.PARK_MONITOR_RECORD_TIME);
        }

        if(!TextUtils.isEmpty(menu.getRemote_live_enable())){
            menus.add(SettingMenu.BOOT_UP_ALLOW_P2P_ROUTE);
            menus.add(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE);
        }

        if(!TextUtils.isEmpty(menu.getWifi_band())){
            menus.add(SettingMenu.WIFI_BAND);
        }
        // Entries from here down are added for every HisiMenu, whatever its fields hold.
        menus.add(SettingMenu.WHEELPATH_ENTRANCE);
        menus.add(SettingMenu.SYSTEMTIME);
        menus.add(SettingMenu.SYSTEMTIME_ROUTE);
        menus.add(SettingMenu.VIDEO_SETTING);
        menus.add(SettingMenu.SET_WIFI_PASSPORT);
        menus.add(SettingMenu.SET_WIFI_PASSPORT_REDESIGN);
        menus.add(SettingMenu.SD_FORMAT);
        menus.add(SettingMenu.RESET);
        menus.add(SettingMenu.ABOUT);

        menus.add(SettingMenu.ADVANCED_SETTING);
        menus.add(SettingMenu.ADAS_ALERT);
        menus.add(SettingMenu.ELECTRONIC_DOG_ALERT);
        menus.add(SettingMenu.ELECTRONIC_DOG_CACHE_PROVINCE);
        menus.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        menus.add(SettingMenu.ADAS_ALERT_REDESIGN);
        menus.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        menus.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);

        menus.add(SettingMenu.DETECT_CRASH_ROUTE);
        // Readers only test membership, so the order of this list has no effect on what they keep.
        String content = JSON.toJSONString(menus);
        // Overwrites any earlier list under the same key, so a field the device stops reporting
        // drops its entry on the next cache.
        PreferenceUtils.putDefaultValue(context, longToString(deviceId), content);
    }

    /**
     * Rounds half up to one decimal through BigDecimal. new BigDecimal(float) carries the float's
     * exact binary value, so 2.25f gives 2.3. 1.15f is stored just below 1.15, so it gives 1.1.
     */
    public static float roundOneDecimal(float value, int divisor) {
        BigDecimal b = new BigDecimal(value);
        //保留1位小数，四舍五入
        return b.setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Reports whether any track's MIME type equals video/hevc, returning at the first match. A
     * failed setDataSource is only printed. Once the loop is entered, the finally block releases
     * the extractor on every exit, including the early return.
     */
    public static boolean hasHevcTrack(@NonNull String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            for (int index = 0; index < extractor.getTrackCount(); index++) {
                MediaFormat trackFormat = extractor.getTrackFormat(index);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
                    return true;
                }
            }
        } finally {
            extractor.release();
        }
        return false;
    }

    /**
     * Counterpart of cacheHisiMenus for MenuSettings, writing under the same kind of key. A null
     * deviceMenuInfo throws. A null deviceId is not checked, and longToString turns it into the
     * key "null". Before saving, it also records the wheel path upgrade flag from
     * getGpsdataversion.
     */
    public static void cacheMenuSettings(Context context, Long deviceId, MenuSettings deviceMenuInfo) {
        List<SettingMenu> menus = new ArrayList<>();
        if (!TextUtils.isEmpty(deviceMenuInfo.getParkingLimitHours())) {
            menus.add(SettingMenu.PARK_MONITOR_RECORD_TIME);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getFormatNoteEn())) {
            menus.add(SettingMenu.SD_FORMAT_ALERT);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getLCDPower())) {
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkPwrOnWifi())) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.WIFI_SETTING_ROUTE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getGSensor())) {
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.GSENSOR_N);
            menus.add(SettingMenu.GSENSOR_4);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkRecQuality())) {
            menus.add(SettingMenu.VIDEO_QUALITY);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkGetMic())) {
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.AUDIO_N);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkGetVol())) {
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.VOLUME_4);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkGetSpeechSens())) {
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.VOICE_CONTROL_2);
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getBootMusic())) {
            menus.add(SettingMenu.BOOT_MUSIC);
        }
        // Park monitoring also enables the threshold entries here, and getMenuValue reads
        // PARK_MONITOR_THRESHOLD_* for MenuSettings devices from the same getParkMonitoring value.
        if (!TextUtils.isEmpty(deviceMenuInfo.getParkMonitoring())) {
            menus.add(SettingMenu.PARK_MONITORING);
            menus.add(SettingMenu.PARK_MONITORING_3);
            menus.add(SettingMenu.PARK_MONITORING_ACC);
            menus.add(SettingMenu.PARK_MONITORING_ROUTE);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_4);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getPowerOffDelay())) {
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_4);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_NO_OFF);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getTimelapse())) {
            menus.add(SettingMenu.TIME_LAPSE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getWDR())) {
            menus.add(SettingMenu.WDR);
            menus.add(SettingMenu.WDR_ROUTE);
            menus.add(SettingMenu.HDR_ROUTE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getP1N())) {
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.P1N_N);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getLoopingVideo())) {
            menus.add(SettingMenu.RECORD_TIME);
        }
        // More than one language is required, so a device that reports a single language gets no
        // VOICE_LANGUAGE entry.
        if (deviceMenuInfo.getApkLanguageList() != null && deviceMenuInfo.getApkLanguageList().length > 1) {
            menus.add(SettingMenu.VOICE_LANGUAGE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkLogoStamp()) || !TextUtils.isEmpty(deviceMenuInfo.getApkTimeStampEn())) {
            menus.add(SettingMenu.LOGO_WATER_MARK);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getSpeedUnit())) {
            menus.add(SettingMenu.SPEEDUNIT);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getVideoCode())) {
            menus.add(SettingMenu.VIDEO_CODE);
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getVideoResolution())) {
            menus.add(SettingMenu.VIDEO_RESOLUTION);
            menus.add(SettingMenu.VIDEO_RESOLUTION_AND_FPS);
        }

        if (!TextUtils.isEmpty(deviceMenuInfo.getSpeedStamp())) {
            menus.add(SettingMenu.SPEED_WATERMARK);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getADAS())) {
            menus.add(SettingMenu.ADAS);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getAdasMark())) {
            menus.add(SettingMenu.ADAS_DISPLAY);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getSAG())) {
            menus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getLDWS())) {
            menus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getFCWS())) {
            menus.add(SettingMenu.ADAS_LIMBER_CRASH);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getDateTimeFormat())) {
            menus.add(SettingMenu.DATEFORMAT);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getApkPowerTone())) {
            menus.add(SettingMenu.SOUNDENABLE);
            menus.add(SettingMenu.TURN_ON_OFF_ALERT_ROUTE);
            menus.add(SettingMenu.TURN_ON_OFF_ALERT);
        }
        if (!TextUtils.isEmpty(deviceMenuInfo.getDeviceLog())) {
            menus.add(SettingMenu.GET_LOG);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getParkingEn())){
            menus.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
        }

        if(!TextUtils.isEmpty(deviceMenuInfo.getParkingSens())){
            menus.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getParkRespStrategy())){
            menus.add(SettingMenu.CRASH_RESPONSE_STRATEGY);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getEmergencyEn())){
            menus.add(SettingMenu.GSENSOR_TOTAL_SWITCH);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getEmergencySens())){
            menus.add(SettingMenu.GSENSOR_COMMON_SENSITIVITY);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getLcdStandbyMode())){
            menus.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            menus.add(SettingMenu.SCREEN_STANDBY_MODE2_CHOICE);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getTouchTone())){
            menus.add(SettingMenu.TOUCH_SCREEN_VOICE);
        }
        if(!TextUtils.isEmpty(deviceMenuInfo.getParkingSens())){
            menus.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        }
        // Always-present entries, a different fixed set from cacheHisiMenus. This one includes
        // CAMERA_CALIBRATE and SD_STATUS, plus route entries such as P1N_ROUTE and GSENSOR_ROUTE
        // that the Hisi path adds only conditionally.
        menus.add(SettingMenu.VIDEO_SETTING);
        menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
        menus.add(SettingMenu.SPEED_WATERMARK_ROUTE_REDESIGN);
        menus.add(SettingMenu.SET_WIFI_PASSPORT);
        menus.add(SettingMenu.SET_WIFI_PASSPORT_REDESIGN);
        menus.add(SettingMenu.SYSTEMTIME);
        menus.add(SettingMenu.SYSTEMTIME_ROUTE);
        menus.add(SettingMenu.CAMERA_CALIBRATE);
        menus.add(SettingMenu.SD_STATUS);
        menus.add(SettingMenu.RESET);
        menus.add(SettingMenu.ABOUT);
        menus.add(SettingMenu.SD_FORMAT);

        menus.add(SettingMenu.ADVANCED_SETTING);
        menus.add(SettingMenu.ADAS_ROUTE);
        menus.add(SettingMenu.ADAS_ROUTE_REDESIGN);
        menus.add(SettingMenu.ADAS_ALERT);
        menus.add(SettingMenu.WHEELPATH_ENTRANCE);
        menus.add(SettingMenu.P1N_ROUTE);
        menus.add(SettingMenu.TIME_LAPSE_ROUTE);
        menus.add(SettingMenu.GSENSOR_ROUTE);
        menus.add(SettingMenu.VOLUME_ROUTE);
        menus.add(SettingMenu.AUDIO_ROUTE);
        menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME_ROUTE);
        menus.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        menus.add(SettingMenu.ADAS_ALERT_REDESIGN);

        menus.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        menus.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);

        menus.add(SettingMenu.DETECT_CRASH_ROUTE);

        // Runs before the preference write. An empty version leaves the stored upgrade flag as it
        // was.
        saveWheelPathUpgradeFlag(context, deviceMenuInfo.getGpsdataversion());


        String content = JSON.toJSONString(menus);
        PreferenceUtils.putDefaultValue(context, longToString(deviceId), content);
    }

    /**
     * Empty input changes nothing. Otherwise the flag is first reset to 0 and then replaced by the
     * parsed number. So "2" stores 2, while a non-numeric value such as "v2" leaves 0 stored.
     */
    public static void saveWheelPathUpgradeFlag(Context context, String oldUpgradeStatus) {
        if(TextUtils.isEmpty(oldUpgradeStatus)){
            return;
        }
        PreferenceUtils.putDefaultValue(context, "com.mibetro.calverel.wheelPath.upgrade", 0);
        int status;
        try {
            status = Integer.parseInt(oldUpgradeStatus);
        }catch (Exception e){
            return;
        }
        PreferenceUtils.putDefaultValue(context, "com.mibetro.calverel.wheelPath.upgrade", status);
    }


    /**
     * Plain string concatenation: 27003001L gives "27003001", and a null Long gives "null" instead
     * of throwing.
     */
    public static String longToString(Long num) {
        return num + "";
    }

    /**
     * Does nothing when no task exists or when it has already run all its ticks, since a completed
     * subscription reports itself as disposed.
     */
    public static void cancelWifiUnbind() {
        if (wifiUnbindTask != null && !wifiUnbindTask.isDisposed()) {
            wifiUnbindTask.dispose();
        }
    }

    /**
     * Unbinds the process from the Wi-Fi network one or more times. intervalRange(0, count, 0, 3
     * s) fires at 0 s, 3 s and 6 s when the SDK is 33 or higher, and once at 0 s otherwise. Ticks
     * run on RxJava's computation scheduler. While an earlier schedule is still running, a new
     * call is ignored, so repeated calls do not stack.
     */
    public static void scheduleWifiUnbind(Context context) {
        int count = ActivityNavigator.getSdkVersion() >= 33 ? 3 : 1;
        Disposable task = wifiUnbindTask;
        if (task == null || task.isDisposed()) {
            // The context is held for the whole schedule, up to 6 s on the three-tick path.
            wifiUnbindTask = Observable.intervalRange(0L, count, 0L, 3L, TimeUnit.SECONDS).subscribe(new io.reactivex.functions.Consumer<Long>() {
                @Override
                public void accept(Long tick) throws Exception {
                    LogUtils.e("Util", " unbindWifiProcess " + tick);
                    WifiNetworkUtils.unbindProcessFromNetwork(context);
                }
            });
        }
    }


    /**
     * Acts only when a Wi-Fi network is present and its SSID belongs to a known camera. It then
     * binds the process to Wi-Fi on a new thread. Unless AppWifiManager reports a connection in
     * progress, it looks the camera up by lower-cased BSSID and asks turnOffWifiViaBle to switch
     * its Wi-Fi off. The bind thread starts before the BLE step, and neither waits for the other.
     */
    public static void checkWifiConnection(Context context) {
        if (WifiNetworkUtils.hasWifiNetwork(context)) {
            WifiInfo wifiInfo = WifiNetworkUtils.getWifiInfo(context);
            String currentSsid = null;
            if (wifiInfo != null) {
                currentSsid = wifiInfo.getSSID();
            }
            String currentBssid = null;
            if (wifiInfo != null) {
                currentBssid = wifiInfo.getBSSID();
            }
            // When the WifiInfo could not be read, the SSID is null and is passed to the lookup as
            // is.
            List<CalveRel> cams = CalveRelManager.getInstance(context).findByWifiSsid(currentSsid);
            if (cams != null && cams.size() > 0) {
                runAsyncWifiTask(context, currentSsid);
                if (currentBssid != null) {
                    // Leaves the camera's Wi-Fi alone while a connection attempt is in progress,
                    // so only the bind step above has run.
                    boolean b = AppWifiManager.getInstance(context).isConnecting();
                    if (b) {
                        return;
                    }
                    // The BSSID is lower-cased before matching against device ids or stored Wi-Fi
                    // MACs.
                    turnOffWifiViaBle(DeviceDatabase.getInstance(BaseApplication.getAppContext()).findDeviceByIdOrWifiMac(currentBssid.toLowerCase()));
                }
            }
        }
    }

    /**
     * Sends a Wi-Fi-off system setting over BLE only when every gate passes. The device must exist
     * with a Bluetooth MAC, the database must not ask to keep its Wi-Fi, and its BLE model must be
     * registered and in state 4. A failed gate returns silently.
     */
    private static void turnOffWifiViaBle(DBDevice device) {
        if (device == null || TextUtils.isEmpty(device.getBtMac())) {
            return;
        }

        boolean b = DeviceDatabase.getInstance(BaseApplication.getAppContext()).shouldKeepWifi(device.getDeviceId());
        if(b){
            return;
        }

        BleDeviceModel model = BleDeviceManager.getInstance().getDevice(device.getDeviceId());
        if (model == null || model.getState() != 4) {
            return;
        }

        // Packet header type 4, id 1, carrying a SystemSetting whose only field set here is Wi-Fi
        // off.
        CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
        packet.type = 4;
        packet.id = 1;

        SystemSettingProtos.SystemSetting systemSetting = new SystemSettingProtos.SystemSetting();
        systemSetting.setWifiOnoff(false);
        packet.setSystemSetting(systemSetting);
        // Serialized with MessageNano and sent with first argument 2, false and a null callback,
        // so no reply is handled here.
        model.getConnection().send(2, MessageNano.toByteArray(packet), false, null);

    }

    /**
     * Starts a new plain thread on each call to bind the process to the Wi-Fi network. Nothing
     * tracks these threads, so repeated calls run their binds concurrently.
     */
    public static void runAsyncWifiTask(Context context, String currentSsid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiNetworkUtils.bindProcessToWifiNetwork(context);
            }
        }).start();
    }

    /**
     * Linear search using equals on each element. An item that is not found yields 0, not -1, so
     * getValueText and getEdogAdName fall back to the first label. A null element in list throws.
     */
    public static int indexOfString(String[] list, String item) {
        for (int i = 0; i < list.length; i++) {
            String string = list[i];
            if (string.equals(item)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Reads the frame rate from the third number of a "WxHPfps" string and compares it with
     * FPS_LIMIT. Example: "1920x1080P30" gives 30, true; "3840x2160P60" gives 60, false. Null or
     * empty input, and non-matching text containing "P", count as unlimited and give false.
     * Non-matching text without "P" keeps 0 and gives true.
     */
    public static boolean isFpsBelowLimit(String selectedResolution, String fps) {
        int fpsValue = 0;
        if (!TextUtils.isEmpty(fps)) {
            // \D* at both ends allows non-digit text around the value, so "HD 1920x1080P30" still
            // matches.
            Pattern pattern = Pattern.compile("^\\D*(\\d+)x(\\d+)P(\\d+)\\D*$");
            Matcher matcher = pattern.matcher(fps);
            if(matcher.matches()) {
                String fpsStr = matcher.group(3);
                // A run of digits too long for an int makes parseInt throw NumberFormatException
                // here.
                fpsValue = Integer.parseInt(fpsStr);
            }else if(fps.contains("P")){
                fpsValue = Integer.MAX_VALUE;
            }
        }else {
            fpsValue = Integer.MAX_VALUE;
        }
        return fpsValue < FPS_LIMIT;
    }

    /**
     * Returns the current value of one setting from the device's menu source: HisiMenu when it is
     * non-null, otherwise MenuSettings. A null result means the device does not report that
     * setting, and filterVisibleMenus then drops the type-0 entry. With both sources null, every
     * menu gives null.
     */
    public static Object getMenuValue(SettingMenu menu, HisiMenu hisiMenu, MenuSettings mDevMenu) {
        if (hisiMenu == null && mDevMenu == null) {
            return null;
        }
        // AUTO_SYNC_WHEELPATH is answered before the switch. A non-empty device value wins.
        // Otherwise the app preference becomes "1"/"0" for HisiMenu devices and "ON"/"OFF" for the
        // others, giving each source its own spelling.
        if(menu == SettingMenu.AUTO_SYNC_WHEELPATH){
            if(hisiMenu != null){
                if(!TextUtils.isEmpty(hisiMenu.getAutosync_enable())){
                    return hisiMenu.getAutosync_enable();
                }
            }
            Context appContext = BaseApplication.getAppContext();
            // The cast unboxes the stored object, and the Boolean.FALSE default covers a missing
            // key.
            boolean object = (Boolean) PreferenceUtils.getDefaultValue(appContext, "com.mibetro.calverel.auto_synchronize", Boolean.FALSE);
            if(hisiMenu != null){
                return object ? "1" : "0";
            }else{
                return object ? "ON" : "OFF";
            }
        }
        // Cases that name only a Hisi getter return null for MenuSettings devices, which keeps
        // those entries hidden there.
        switch (menu) {
            case PARKING_FATIGUE_DRIVING_REMINDER_SWITCH:
                if (hisiMenu != null) {
                    return hisiMenu.getDriving_reminder_enable();
                }
                return null;
            case SD_FORMAT_ALERT:
                if (hisiMenu != null) {
                    return hisiMenu.getReminder_enable();
                } else {
                    return mDevMenu.getFormatNoteEn();
                }
            case SCREEN_POWER_DOWN_TIME:
                if (hisiMenu != null) {
                    return hisiMenu.getScreenautosleep_time();
                } else {
                    return mDevMenu.getLCDPower();
                }
            case WIFI_SETTING:
                if (hisiMenu != null) {
                    return hisiMenu.getWifibootenable();
                } else {
                    return mDevMenu.getApkPwrOnWifi();
                }
            case GSENSOR:
            case GSENSOR_N:
            case GSENSOR_4:
                if (hisiMenu != null) {
                    return hisiMenu.getCollision_level();
                } else {
                    return mDevMenu.getGSensor();
                }
            case GSENSOR_TOTAL_SWITCH:
                if(hisiMenu != null){
                    return hisiMenu.getEmergency_video_enable();
                }else{
                    return mDevMenu.getEmergencyEn();
                }
            case GSENSOR_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FIVE_SENSITIVITY:
                if(hisiMenu != null){
                    return hisiMenu.getEmergency_video_sens();
                }else{
                    return mDevMenu.getEmergencySens();
                }
            case VIDEO_QUALITY:
                if (hisiMenu != null) {
                    return null;
                } else {
                    return mDevMenu.getApkRecQuality();
                }
            case AUDIO:
            case AUDIO_N:
                if (hisiMenu != null) {
                    return hisiMenu.getAudioin_mute();
                } else {
                    return mDevMenu.getApkGetMic();
                }
            case VOLUME:
            case VOLUME_4:
                if (hisiMenu != null) {
                    return hisiMenu.getVolume();
                } else {
                    return mDevMenu.getApkGetVol();
                }
            case VOLUME_SWITCH:
                if (hisiMenu != null) {
                    return hisiMenu.getVolum_mute_enable();
                }
                return null;
            case VOLUME_SENS:
                if (hisiMenu != null) {
                    return hisiMenu.getVolume_level();
                } else {
                    // For MenuSettings devices VOLUME_SENS reads the same getApkGetVol value as
                    // VOLUME.
                    return mDevMenu.getApkGetVol();
                }
            case LANGUAGE_SELECT:
                if (hisiMenu != null) {
                    return hisiMenu.getVoicecontrollanguage_default();
                }
                return null;
            case VOICE_CONTROL:
            case VOICE_CONTROL_2:
                if (hisiMenu != null) {
                    return hisiMenu.getVoicecontrolenable();
                } else {
                    return mDevMenu.getApkGetSpeechSens();
                }
            case BOOT_MUSIC:
                if (hisiMenu != null) {
                    return hisiMenu.getBootmusic();
                } else {
                    return mDevMenu.getBootMusic();
                }
            case VIDEO_CODE:
                if (hisiMenu != null) {
                    return hisiMenu.getVideoencode();
                } else {
                    return mDevMenu.getVideoCode();
                }
            case VIDEO_RESOLUTION:
            case VIDEO_RESOLUTION_AND_FPS:
                if (hisiMenu != null) {
                    return hisiMenu.getResolution();
                } else {
                    return mDevMenu.getVideoResolution();
                }
            case PARK_MONITORING:
            case PARK_MONITORING_3:
                if (hisiMenu != null) {
                    return hisiMenu.getParking_on();
                } else {
                    return mDevMenu.getParkMonitoring();
                }
            case PARK_MONITOR_ENTERTIME:
            case PARK_MONITOR_ENTERTIME_4:
            case PARK_MONITOR_ENTERTIME_NO_OFF:
                if (hisiMenu != null) {
                    // Prefers the no-move shutdown time and falls back to the parking enter time
                    // only when it is null. An empty string is not null and is returned as is.
                    return hisiMenu.getNomove_autoshutdown_time() != null
                            ? hisiMenu.getNomove_autoshutdown_time() : hisiMenu.getParking_entertime();
                } else {
                    return mDevMenu.getPowerOffDelay();
                }
            case PARK_MONITOR_THRESHOLD:
            case PARK_MONITOR_THRESHOLD_2:
            case PARK_MONITOR_THRESHOLD_4:
                if (hisiMenu != null) {
                    return hisiMenu.getParking_threshold();
                } else {
                    // The threshold entries read getParkMonitoring, the same value PARK_MONITORING
                    // returns for these devices.
                    return mDevMenu.getParkMonitoring();
                }
            case PARK_MONITOR_TOTAL_SWITCH:
                if(hisiMenu != null){
                    return hisiMenu.getCollision_detection_enable();
                }else{
                    return mDevMenu.getParkingEn();
                }
            case PARK_MONITOR_PRERECORD_SWITCH:
                if(hisiMenu != null){
                    return hisiMenu.getPre_record_enable();
                }
                return null;
            case TIME_LAPSE:
            case TIME_LAPSE_TOTAL_SWITCH:
                if (hisiMenu != null) {
                    return hisiMenu.getLapserec_on();
                } else {
                    return mDevMenu.getTimelapse();
                }
            case ADAS:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_on();
                } else {
                    return mDevMenu.getADAS();
                }
            case ADAS_DISPLAY:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_environment_lable();
                } else {
                    return mDevMenu.getAdasMark();
                }
            case ADAS_LIMBER_LAUNCH:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_limber_launch();
                } else {
                    return mDevMenu.getSAG();
                }
            case ADAS_LANE_DEPARTURE:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_lane_departure();
                } else {
                    return mDevMenu.getLDWS();
                }
            case ADAS_LIMBER_CRASH:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_limber_crash();
                } else {
                    return mDevMenu.getFCWS();
                }
            case ADAS_PEDESTRIAN_COLLISION:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_people_crash();
                } else {
                    return null;
                }
            case ADAS_RIDER_COLLISION:
                if (hisiMenu != null) {
                    return hisiMenu.getAdas_nonmotor_vehicle();
                } else {
                    return null;
                }
            case ELECTRONIC_DOG:
            case CLOUD_ELECTRONIC_DOG:
                if (hisiMenu != null) {
                    return hisiMenu.getEdog_on();
                } else {
                    return null;
                }
            case ELECTRONIC_DOG_PHOTO:
            case CLOUD_ELECTRONIC_DOG_EYE:
                if (hisiMenu != null){
                    return hisiMenu.getEdog_photo_enable();
                } else {
                    return null;
                }
            case ELECTRONIC_DOG_RATELIMIT:
            case CLOUD_ELECTRONIC_DOG_ROAD_FACILITY:
                if (hisiMenu != null) {
                    return hisiMenu.getEdog_ratelimit_enable();
                } else {
                    return null;
                }
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                if (hisiMenu != null) {
                    return hisiMenu.getEdog_roadconditions_enable();
                } else {
                    return null;
                }
            case P1N:
            case P1N_N:
                if (hisiMenu != null) {
                    return hisiMenu.getP1N0enable();
                } else {
                    return mDevMenu.getP1N();
                }
            case REARVIEW:
                if (hisiMenu != null) {
                    return hisiMenu.getRearview();
                }
                return null;
            case BACKSENSORREC:
                if (hisiMenu != null) {
                    return hisiMenu.getBacksensorrec();
                }
                return null;
            case RECORD_TIME:
                if (hisiMenu != null) {
                    return hisiMenu.getSplittime();
                } else {
                    return mDevMenu.getLoopingVideo();
                }
            case WDR:
                if (hisiMenu != null) {
                    return hisiMenu.getWdr_enable();
                } else {
                    return mDevMenu.getWDR();
                }
            case FATIGUE_DRIVING:
                if (hisiMenu != null) {
                    return hisiMenu.getCar_warning();
                } else {
                    return null;
                }
            case VOICE_LANGUAGE:
                if (hisiMenu != null) {
                    return hisiMenu.getLanguage_default();
                } else {
                    return mDevMenu.getApkLanguage();
                }
            case PARK_MONITORING_ACC:
                if (hisiMenu != null) {
                    return null;
                } else {
                    return mDevMenu.getParkMonitoring();
                }
            case SCREEN_BRIGHTLNESS:
                if (hisiMenu != null) {
                    return hisiMenu.getLcdbrightness();
                } else {
                    return null;
                }
            case SCREEN_SAVER:
                if (hisiMenu != null) {
                    return hisiMenu.getScreensaver_time();
                } else {
                    return null;
                }
            case LOGO_WATER_MARK:
                if (hisiMenu != null) {
                    return hisiMenu.getLogoshowenable();
                } else {
                    // Logo stamp first, then the time stamp when the logo value is null. These are
                    // the two fields that enable the entry in cacheMenuSettings.
                    return mDevMenu.getApkLogoStamp() != null ?
                            mDevMenu.getApkLogoStamp() :
                            mDevMenu.getApkTimeStampEn();
                }
            case TIME_ZONE:
                if (hisiMenu != null) {
                    return hisiMenu.getTimezone();
                } else {
                    return null;
                }
            case SPEED_WATERMARK:
                if (hisiMenu != null) {
                    return hisiMenu.getWatermark_on();
                } else {
                    return mDevMenu.getSpeedStamp();
                }
            case SPEEDUNIT:
                if (hisiMenu != null) {
                    return hisiMenu.getSpeed_unit();
                } else {
                    return mDevMenu.getSpeedUnit();
                }
            case DATEFORMAT:
                if (hisiMenu != null) {
                    return hisiMenu.getDateformat();
                } else {
                    return mDevMenu.getDateTimeFormat();
                }
            case SPEED_LIMIT_LABELS_REMIND:
                if(hisiMenu != null){
                    return hisiMenu.getRestrictionboard();
                }
                return null;
            case CRASH_RESPONSE_STRATEGY:
                if (hisiMenu != null) {
                    // Collision response strategy first, then parking delay time when it is null.
                    // These match the two fields that enable the entry in cacheHisiMenus.
                    return hisiMenu.getCollision_response_strategy() != null
                            ? hisiMenu.getCollision_response_strategy() : hisiMenu.getParking_delaytime();
                } else {
                    return mDevMenu.getParkRespStrategy();
                }
            case SCREEN_STANDBY_MODE:
                if (hisiMenu != null) {
                    return hisiMenu.getScreenoff_type();
                } else {
                    return null;
                }
            case SOUNDENABLE:
            case TURN_ON_OFF_ALERT:
                if (hisiMenu != null) {
                    return hisiMenu.getSoundenable();
                } else {
                    return mDevMenu.getApkPowerTone();
                }
            case SYSTEMTIME_BY_GPS:
                if(hisiMenu != null){
                    return hisiMenu.getGpstime_enable();
                }
                return null;
            case SYSTEMTIME_BY_INTERNET:
                if(hisiMenu != null){
                    return hisiMenu.getNetworktime_enable();
                }
                return null;
            case EVENT_DETECTION:
            case EVNET_DETECT_TOTAL_SWITCH:
                if(hisiMenu != null){
                    return hisiMenu.getParking_activity_enable();
                }
                return null;
            case MONITOR_LIGHT:
                if(hisiMenu != null){
                    return hisiMenu.getParking_light_enable();
                }
                return null;
            case PARK_MONITOR_COMMON_SENSITIVITY:
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
                if(hisiMenu != null){
                    return hisiMenu.getCollision_detection_sens();
                }else{
                    return mDevMenu.getParkingSens();
                }
            case VOLTAGE_PROTECT:
            case VOLTAGE_PROTECT_CLONED:
                if(hisiMenu != null){
                    return hisiMenu.getVoltage_threshold();
                }
                return null;
            case VOLTAGE_PROTECT_NINE:
                if(hisiMenu != null){
                    return hisiMenu.getBattery_protection_level();
                }
                return null;
            case BUTTON_VOICE:
                if(hisiMenu != null){
                    return hisiMenu.getKey_volume();
                }
                return null;
            case TOUCH_SCREEN_VOICE:
                if(hisiMenu != null){
                    return null;
                }else{
                    return mDevMenu.getTouchTone();
                }
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                if(hisiMenu != null){
                    return hisiMenu.getParking_activity_sens();
                }
                return null;
            case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                if(hisiMenu != null){
                    return hisiMenu.getParking_activity_res_strategy();
                }
                return null;
            case PHOTO_STYLE_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getTakestyle_mode();
                }
                return null;
            case SCREEN_STANDBY_MODE2_CHOICE:
            case SCREEN_PROTECTION_MODE_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getScreen_protection_mode();
                }
                return mDevMenu.getLcdStandbyMode();
            case FRONT_CAM_MIRROR_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getFront_mirror_enable();
                }
                return null;
            case FRONT_CAM_ROTATE_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getFront_flip_enable();
                }
                return null;
            case BACK_CAM_MIRROR_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getBack_mirror_enable();
                }
                return null;
            case BACK_CAM_ROTATE_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getBack_flip_enable();
                }
                return null;
            case DEMIST_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getDemist_enable();
                }
                return null;
            case SPEED_MARK_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getSpeed_mark_enable();
                }
                return null;
            case LATITUDE_MARK_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getLatitude_mark_enable();
                }
                return null;
            case PARK_MONITOR_RECORD_TIME:
                if(hisiMenu != null){
                    return hisiMenu.getDefault_duration();
                }else{
                    return mDevMenu.getParkingLimitHours();
                }
            case BOOT_UP_ALLOW_P2P_CHOICE:
                if(hisiMenu != null){
                    return hisiMenu.getRemote_live_enable();
                }
                return null;
            case WIFI_BAND:
                if(hisiMenu != null){
                    return hisiMenu.getWifi_band();
                }
                return null;
            // Menus not listed give null, including route entries and the always-added entries, so
            // a filter based on this method would hide them.
            default:
                return null;
        }
    }

    /**
     * Removes from menuList, in place, each entry whose type is not 2 or 3 and that is missing
     * from the list cached under activity.getModelKey(). Entries of type 2 and 3 always stay. With
     * nothing cached the list is returned untouched, so every entry shows. The same list object is
     * returned.
     */
    public static List<SettingMenu> filterSettingMenus(BaseDeviceActivity activity, List<SettingMenu> menuList) {

        String menuStr = (String) PreferenceUtils.getDefaultValue(activity, longToString(activity.getModelKey()), "");
        if (TextUtils.isEmpty(menuStr)) {
            return menuList;
        }

        // Parsed with fastjson here, while filterMenuItems parses the same stored text with Gson
        // through JsonUtils.
        List<SettingMenu> mustShowMenusList = JSON.parseArray(menuStr, SettingMenu.class);
        Iterator<SettingMenu> iterator = menuList.iterator();
        while (iterator.hasNext()) {
            SettingMenu menu = iterator.next();
            if (menu.getType() == 2 || menu.getType() == 3) {
                continue;
            }
            // Only membership is tested, so duplicates and order in the cached list make no
            // difference.
            if (!mustShowMenusList.contains(menu)) {
                iterator.remove();
            }
        }
        return menuList;
    }


    /**
     * Same pruning as filterSettingMenus, applied to SettingMenuItem rows, which also carry a
     * direction. When a removed row is marked BOTTOM, the mark moves to the last kept row before
     * it. Example: rows A, B, C with C marked BOTTOM and C not cached: C is removed and B becomes
     * BOTTOM. Type 2 and 3 rows are skipped before lastItem is updated, so they never receive the
     * mark.
     */
    public static List<SettingMenuItem> filterMenuItems(BaseDeviceActivity activity, List<SettingMenuItem> menuList) {
        String menuStr = (String) PreferenceUtils.getDefaultValue(activity, longToString(activity.getModelKey()), "");
        if (TextUtils.isEmpty(menuStr)) {
            return menuList;
        }

        Type type = new TypeToken<List<SettingMenu>>(){}.getType();
        List<SettingMenu> mustShowMenusList = (List<SettingMenu>) JsonUtils.fromJson(menuStr, type);
        Iterator<SettingMenuItem> iterator = menuList.iterator();
        SettingMenuItem lastItem = null;
        while (iterator.hasNext()) {
            SettingMenuItem item = iterator.next();
            SettingMenu menu = item.getSettingMenu();
            if (menu.getType() == 2 || menu.getType() == 3) {
                continue;
            }
            if (!mustShowMenusList.contains(menu)) {
                if(lastItem != null){
                    // Only BOTTOM is passed back. Removing a row with any other direction leaves
                    // the previous kept row unchanged.
                    SettingMenuItem.Direction direction = item.getmDirection();
                    if(direction == SettingMenuItem.Direction.BOTTOM){
                        lastItem.setmDirection(direction);
                    }
                }
                // Removal must go through the iterator; calling menuList.remove inside the loop
                // would make the next iterator call throw ConcurrentModificationException.
                iterator.remove();
                continue;
            }
            // lastItem is only set to an item that is kept.
            lastItem = item;
        }
        return menuList;
    }


    /**
     * Walks every SettingMenu value in declaration order and keeps the type-0 entries for which
     * getMenuValue returns non-null. An entry is kept only when the device reports a value, and
     * entries of other types never enter the result.
     */
    private static List<SettingMenu> filterVisibleMenus(HisiMenu hisiMenu, MenuSettings mDevMenu) {
        List<SettingMenu> menuList = new ArrayList<>();
        for(SettingMenu menu : SettingMenu.values()){
            if(menu.getType() == 0){
                Object menuValue = getMenuValue(menu, hisiMenu, mDevMenu);
                if(menuValue != null){
                    menuList.add(menu);
                }
            }else {
                menu.getType();
            }
        }
        return menuList;
    }

    /**
     * Splits the numeric key into type = key / 1,000,000 and module = key / 1,000; for example
     * 27003001 gives type 27 and module 27003. The pair must be in plugin.supportList(). If the
     * plugin has an overwrite list, the first pair for this type decides: a null or empty key list
     * allows it, otherwise the exact key must be listed. A type absent from a non-empty overwrite
     * list is rejected.
     */
    public static boolean isDeviceSupported(long key, IPlatformPlugin plugin) {
        DeviceType deviceType = new DeviceType();
        deviceType.setType((int) (key / 1000000));
        deviceType.setModule(((int) (key / 1000)));
        boolean isSupported = false;
        for (DeviceType supportType : plugin.supportList()) {
            if (supportType.equals(deviceType)) {
                isSupported = true;
                break;
            }
        }
        if (!isSupported) {
            return false;
        }
        List<Pair<DeviceType, List<Long>>> overwriteSupportList = plugin.getOverWriteSupportList();
        if (overwriteSupportList != null && overwriteSupportList.size() > 0) {
            for (Pair<DeviceType, List<Long>> pair : overwriteSupportList) {
                if (pair.first.equals(deviceType)) {
                    if (pair.second == null || pair.second.size() <= 0) {
                        return true;
                    }
                    for (Long keyL : pair.second) {
                        // key is a long and keyL a Long, so == unboxes and compares by value
                        // rather than by reference.
                        if (key == keyL) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any value other than VALUE_ON, null included, toggles to VALUE_ON.
     */
    public static String toggleSwitchValue(String status) {
        return CalveRelConstants.VALUE_ON.equals(status) ? CalveRelConstants.VALUE_OFF : CalveRelConstants.VALUE_ON;
    }

    /**
     * Same rule with the flag pair: anything but FLAG_ON, null included, becomes FLAG_ON.
     */
    public static String toggleFlagValue(String status) {
        return CalveRelConstants.FLAG_ON.equals(status) ? CalveRelConstants.FLAG_OFF : CalveRelConstants.FLAG_ON;
    }

    /**
     * A result of "0" gives the dc_close string whatever value is. Otherwise array1 holds the raw
     * values and array the labels in the same order, and value's index in array1 picks the label.
     * An unknown or null value falls back to index 0. array must be at least as long as array1.
     */
    public static String getValueText(Context context, String result, String value, String[] array, String[] array1) {
        if ("0".equals(result)) {
            return context.getString(R.string.dc_close);
        }
        return array[indexOfString(array1, value)];
    }

    /**
     * ORs the immersive-sticky and hide-navigation bits into the decor view's current flags, so
     * any other bits already set are kept.
     */
    public static void hideSystemUi(Window window) {
        int uiVisibility = window.getDecorView().getSystemUiVisibility();
        uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Clears only the two bits hideSystemUi sets, so other flags survive a hide and show cycle.
     */
    public static void showSystemUi(Window window) {
        int uiVisibility = window.getDecorView().getSystemUiVisibility();
        uiVisibility &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }


    /**
     * Shows a SelectDialog with checkedItem preselected. The single button only dismisses, and
     * picking an item reports its position to choiceListener.
     */
    public static void showChoiceDialog(Context context, String title, String subTitle, int checkedItem, String[] items, ChoiceListener choiceListener) {
        SelectDialog dialog = new SelectDialog(context);
        dialog.setTitle(title);
        dialog.setSubTitle(subTitle, R.color.textColorSecondary);
        dialog.setSingleButtonListener(v -> dialog.dismiss());
        dialog.setItemsAndSelection(Arrays.asList(items), checkedItem);
        dialog.setOnSingleSelectListener(pos -> notifyChoiceSelected(choiceListener, pos));
        dialog.show();
    }

    /**
     * Same dialog with an empty subtitle.
     */
    public static void showSimpleChoiceDialog(CustomActivity activity, String title, int checkedItem, String[] items, ChoiceListener choiceListener) {
        showChoiceDialog(activity, title, "", checkedItem, items, choiceListener);
    }


    /**
     * For the two response-strategy menus, the subtitle moves into a two-entry title list passed
     * with the items, the first entry empty and the second subTitle. Every other menu shows
     * subTitle as a subtitle in R.color.black_40_transparent.
     */
    public static void showSingleChoiceDialog(Context activity, String title, String subTitle, int checkedItem, String[] items, SettingMenu menu, ChoiceListener choiceListener) {
        SelectDialog dialog = new SelectDialog(activity);
        dialog.setTitle(title);
        dialog.setSingleButtonListener(v -> dialog.dismiss());
        if(menu == SettingMenu.CRASH_RESPONSE_STRATEGY || menu == SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY){
            List<String> titles = new ArrayList<>();
            titles.add("");
            titles.add(subTitle);
            dialog.setSubItemsAndSelection(Arrays.asList(items), titles, checkedItem);
        }else{
            dialog.setSubTitle(subTitle, R.color.black_40_transparent);
            dialog.setItemsAndSelection(Arrays.asList(items), checkedItem);
        }


        // The listener gets the raw position, so mapping it back to a setting value is left to the
        // caller.
        dialog.setOnSingleSelectListener(pos -> notifyChoiceConfirmed(choiceListener, pos));
        dialog.show();
    }

    /**
     * The left button has no listener. The right button runs retry through runSafely, so an
     * exception from retry is printed instead of escaping the click handler.
     */
    public static void showFormatFailDialog(BaseDeviceActivity activity, ThrowingRunnable retry) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_format_emmc_fail), 1);
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(R.string.retry), v -> runSafely(retry, v));
        dialog.show();
    }

    /**
     * The right button calls openDownloadedMedia, whose path depends on fromGuideDownload.
     */
    public static void showDownloadSuccessDialog(BaseDeviceActivity activity, MediaFileItem item, boolean fromGuideDownload) {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_media_download_success));
        dialog.setLeftButton(activity.getString(R.string.cancel), null);
        dialog.setRightButton(activity.getString(R.string.dc_notify_see), v -> openDownloadedMedia(fromGuideDownload, activity, item, v));
        dialog.show();
    }

    /**
     * Takes a boxed Short, and showMediaDownloadDialog passes a primitive short that autoboxes
     * here.
     */
    public static void showMediaDownloadedDialog(Context context, Short mediaType) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_media_download_success));
        dialog.setLeftButton(context.getString(R.string.cancel), null);
        dialog.setRightButton(context.getString(R.string.dc_notify_see), v -> openMediaAfter(context, mediaType, v));
        dialog.show();
    }

    /**
     * From the guide flow, LocalMediaSubscriber emits through ILocalGalleryProvide for this item.
     * LocalMediaConsumer takes the result and LocalMediaErrorHandler handles failure, with threads
     * switched by RxSchedulers.ioToMain and the subscription registered through addDisposable.
     * Otherwise the app returns to the main screen and opens the local gallery for the item's
     * media type.
     */
    private static void openDownloadedMedia(boolean fromGuideDownload, BaseDeviceActivity activity, MediaFileItem item, View v) {
        if (fromGuideDownload) {
            ILocalGalleryProvide iLocalGalleryProvide = RouteNavigator.getService(ILocalGalleryProvide.class);
            activity.addDisposable(
                    Observable.create(new LocalMediaSubscriber(iLocalGalleryProvide, item))
                            .compose(RxSchedulers.ioToMain())
                            .subscribe(new LocalMediaConsumer(iLocalGalleryProvide, activity), new LocalMediaErrorHandler(iLocalGalleryProvide, item)));
        }else{
            // The gallery opens at once, while returnToMainActivity's two broadcasts follow 300 ms
            // later.
            CalveRelUtils.returnToMainActivity(activity);
            BaseApplication baseApplication = BaseApplication.fromContext(activity);
            baseApplication.openLocalGallery(item.getMediaType());
        }
    }

    /**
     * Catches Exception only, so an Error thrown by the runnable still propagates.
     */
    private static void runSafely(ThrowingRunnable runnable, View v) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order as in openDownloadedMedia: the gallery opens immediately and the return
     * broadcasts follow after the 300 ms delay.
     */
    private static void openMediaAfter(Context context, Short mediaType, View v) {
        returnToMainActivity(context);
        BaseApplication baseApplication = BaseApplication.fromContext(context);
        baseApplication.openLocalGallery(mediaType);
    }

    /**
     * Acts only on a BaseDeviceActivity; any other context does nothing. For plugins whose model
     * type code is 1, card state is verified first with a null callback. After 300 ms on the
     * activity's handler it sends two synchronous local broadcasts, back-to-main and then
     * exit-device.
     */
    public static void returnToMainActivity(Context context) {
        if (context instanceof BaseDeviceActivity) {
            BaseDeviceActivity activity = (BaseDeviceActivity) context;
            if (getModelTypeCodeOf(activity.getCalveRel().getPlugin()) == 1) {
                CardvStateManager cardvStateManager = CardvStateManager.getInstance(activity);
                cardvStateManager.verifyStatus(null);
            }
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    // Each sendBroadcastSync finishes its receivers before the next line runs, so
                    // back-to-main is handled before exit-device goes out.
                    localBroadcastManager.sendBroadcastSync(new Intent("com.midr.cardvr.backto.main"));
                    localBroadcastManager.sendBroadcastSync(new Intent("action.exit.devcice"));
                }
            }, 300L);
        }
    }

    /**
     * A failed lookup gives the network-error text. Success with an empty address gives the
     * unknown-location text. A nearby result gets the nearby suffix appended to the address.
     */
    public static String getLocationAddress(Context context, GeocodeResult location) {
        if (location.isSuccess()) {
            if (TextUtils.isEmpty(location.getAddress())) {
                return context.getString(R.string.dc_location_unknow);
            }
            if (location.isNearby()) {
                return location.getAddress() + context.getString(R.string.dc_loocation_nearby);
            }
            return location.getAddress();
        }
        return context.getString(R.string.dc_location_net_error);
    }

    /**
     * Same rules using the short address, and the nearby suffix is never added.
     */
    public static String getLocationName(Context context, GeocodeResult location) {
        if (location.isSuccess()) {
            if (TextUtils.isEmpty(location.getSimpleAddress())) {
                return context.getString(R.string.dc_location_unknow);
            }
            return location.getSimpleAddress();
        }
        return context.getString(R.string.dc_location_net_error);
    }

    /**
     * Null bitmaps are ignored. Otherwise a new thread writes the file, so the bitmap has to stay
     * unrecycled until that thread has compressed it.
     */
    public static void saveBitmapAsync(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        new Thread(() -> saveBitmap(name, bitmap)).start();
    }


    /**
     * Writes name as a PNG into the public DCIM directory, replacing any file of that name, then
     * asks the media scanner to index it. The scan broadcast is sent after the finally block
     * whether or not the write succeeded. A name with separators points into a subfolder that must
     * already exist, or the FileNotFoundException is only printed.
     */
    private static void saveBitmap(String name, Bitmap bitmap) {
        File saveFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (saveFile != null) {
            FileOutputStream outputStream = null;
            File file = new File(saveFile, name);
            try {
                outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            BaseApplication.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. A view not yet laid out has
     * width or height 0, and createBitmap then throws IllegalArgumentException. Memory is 4 bytes
     * per pixel, so 1080 × 1920 takes 8,294,400 bytes.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void notifyChoiceSelected(ChoiceListener choiceListener, int pos) {
        choiceListener.onChoice(pos);
    }

    private static void notifyChoiceConfirmed(ChoiceListener choiceListener, int pos) {
        choiceListener.onChoice(pos);
    }

    /**
     * Gives "ota/calverel" where File.separator is "/".
     */
    public static String getOtaPath() {
        return "ota" + File.separator + "calverel";
    }

    /**
     * Gives "data/calverel/province" where File.separator is "/".
     */
    public static String getProvinceDataPath() {
        String separator = File.separator;
        return "data" + separator + "calverel" + separator + "province";
    }

    /**
     * A config supplied by the CalveRel itself is returned as is. Otherwise one is derived from the
     * plugin name on every call. A null calveRel throws.
     */
    public static OtaConfig getOtaConfig(CalveRel calveRel) {
        if (calveRel == null) {
            throw new IllegalArgumentException("not find CalveRel");
        }
        if(calveRel.getOtaConfig() != null){
            return calveRel.getOtaConfig();
        }
        // Every derived field keys on the plugin name. An unlisted name gets firmware
        // "SD_CarDV.bin", mode 3, an empty type and empty 4G fields. A null plugin name throws
        // NullPointerException in the 4G lookups, which switch on the string.
        OtaConfig otaConfig = new OtaConfig();
        otaConfig.otaMode = getOtaMode(calveRel.getPlugin());
        otaConfig.otaFileName = getFirmwareFileName(calveRel.getPlugin());
        otaConfig.deviceType = getDeviceTypeCode(calveRel.getPlugin());
        otaConfig.ota4gFileName = get4GFirmwareName(calveRel.getPlugin());
        otaConfig.device4GType = get4GDeviceType(calveRel.getPlugin());
        otaConfig.cancelOtaCgi = isCancelOtaModel(calveRel.getPlugin());
        return otaConfig;
    }

    /**
     * True only for the five listed names, all of which getOtaMode also places in mode 1. The
     * result is stored as cancelOtaCgi.
     */
    private static boolean isCancelOtaModel(String model) {
        return "Mai1310MstarDashCam".equals(model) || "Mai1200MstarDashCamIntl".equals(model) ||
                "Mai3500MstarDashCam".equals(model) || "Mai3500MstarDashCamIntl".equals(model)
                || "Mai1200MstarDashCam".equals(model);
    }



    /**
     * Sorts plugin names into the numeric modes 0, 1 and 2 by exact membership in three groups.
     * Any other name, null included, gets 3.
     */
    public static int getOtaMode(String model) {
        if ("MJMirrorCalveRel".equals(model) || "MJCalveRel1s".equals(model) ||
                "MJCalveRel".equals(model) || "MAICalveRel".equals(model)) {
            return 0;
        } else if ("Mai1310MstarDashCam".equals(model) ||
                "Mai10A04MstarDashCam".equals(model) ||
                "Mai1200MstarDashCamIntl".equals(model) ||
                "Mai3500MstarDashCamIntl".equals(model) ||
                "MAIDashCam1s".equals(model) ||
                "Mai3500MstarDashCam".equals(model) ||
                "MaiCalveRelLowCostDown".equals(model)
                || "Mai2800MstarDashCam".equals(model)
                || "Mai1200MstarDashCam".equals(model)) {
            return 1;
        } else if ("MAIHisiCalveRel".equals(model) ||
                "MAIHisiMirrorCalveRel".equals(model)) {
            return 2;
        }
        return 3;
    }

    /**
     * Domestic and Intl names map to the same 4G type; for example both 5800 names give
     * "DR5800_4G". Any other name gives "". A null name throws, because a switch on a String calls
     * hashCode.
     */
    private static String get4GDeviceType(String model) {
        switch (model) {
            case "Mai5800HisiDashCam":
                return "DR5800_4G";
            case "Mai4800HisiDashCam":
                return "DR4800_4G";
            case "Mai2510HisiDashCam":
                return "DR2510_4G";
            case "Mai2810HisiDashCam":
                return "DR2810_4G";
            case "Mai2200HisiDashCam":
                return "DR2200_4G";
            case "Mai1800HisiDashCam":
                return "DR1800_4G";
            case "Mai5800HisiDashCamIntl":
                return "DR5800_4G";
            case "Mai4800HisiDashCamIntl":
                return "DR4800_4G";
            case "Mai2510HisiDashCamIntl":
                return "DR2510_4G";
            case "Mai2810HisiDashCamIntl":
                return "DR2810_4G";
            case "Mai2200HisiDashCamIntl":
                return "DR2200_4G";
            default:
                return "";
        }
    }

    /**
     * Covers exactly the names get4GDeviceType covers, and each result is that type with "FW_" in
     * front. A null name throws for the same reason.
     */
    private static String get4GFirmwareName(String model) {
        switch (model) {
            case "Mai5800HisiDashCam":
                return "FW_DR5800_4G";
            case "Mai4800HisiDashCam":
                return "FW_DR4800_4G";
            case "Mai2510HisiDashCam":
                return "FW_DR2510_4G";
            case "Mai2810HisiDashCam":
                return "FW_DR2810_4G";
            case "Mai2200HisiDashCam":
                return "FW_DR2200_4G";
            case "Mai1800HisiDashCam":
                return "FW_DR1800_4G";
            case "Mai5800HisiDashCamIntl":
                return "FW_DR5800_4G";
            case "Mai4800HisiDashCamIntl":
                return "FW_DR4800_4G";
            case "Mai2510HisiDashCamIntl":
                return "FW_DR2510_4G";
            case "Mai2810HisiDashCamIntl":
                return "FW_DR2810_4G";
            case "Mai2200HisiDashCamIntl":
                return "FW_DR2200_4G";
            default:
                return "";
        }
    }

    /**
     * Returns -1 when the service is missing. Display.getSize reports the app's usable area, which
     * can be smaller than the panel that getRealScreenWidth measures with getRealSize.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.x;
    }

    /**
     * Same as getDisplayWidth for the y axis, including the -1 result.
     */
    public static int getDisplayHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * Returns null for a null context or when the label lookup throws. String.valueOf turns a
     * styled label into plain text.
     */
    public static String getAppLabel(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * true locks portrait, clears FULLSCREEN, LAYOUT_NO_LIMITS and KEEP_SCREEN_ON, and shows
     * system UI, the title container and the status bar view. false locks landscape and reverses
     * each of those steps. A null status bar view is skipped.
     */
    public static void setFullScreen(BaseProjectActivity baseProjectActivity, boolean isFullScreen) {
        Window window = baseProjectActivity.getWindow();
        if (isFullScreen) {
            baseProjectActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            WindowManager.LayoutParams attrs = window.getAttributes();
            // FLAG_FULLSCREEN is changed on the attributes object and written back with
            // setAttributes, while the other two flags go through clearFlags and addFlags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showSystemUi(window);
            baseProjectActivity.showTitleContainer();

            View statusBarView = baseProjectActivity.getStatusBarView();
            if (statusBarView != null) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        } else {
            baseProjectActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            hideSystemUi(window);
            baseProjectActivity.hideTitleContainer();
            View statusBarView = baseProjectActivity.getStatusBarView();
            if (statusBarView != null) {
                statusBarView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the 15 characters just before the last "-". It returns null when that dash is at
     * index 14 or earlier, or absent (lastIndexOf gives -1). Example: a dash at index 20 gives
     * characters 5 to 19. A null id throws.
     */
    public static String parseDeviceSerial(String deviceId) {
        int i = deviceId.lastIndexOf("-");
        if (i > 14) {
            return deviceId.substring(i - 15, i);
        }
        return null;
    }

    /**
     * Resets four per-device tip flags to false. Three keys append deviceId directly, so a null id
     * becomes "null". The browser dialog key adds an underscore and drops the suffix when the id
     * is empty.
     */
    public static void clearDeviceTips(Context context, String deviceId) {
        PreferenceUtils.putDefaultValue(context, "com.mibetro.calverel.device.lock.tip" + deviceId, Boolean.FALSE);
        PreferenceUtils.putDefaultValue(context, "com.mibetro.calverel.browser.tip" + deviceId, Boolean.FALSE);
        PreferenceUtils.putDefaultValue(context, TextUtils.isEmpty(deviceId) ? "com.mibetro.calverel.browser.dialog" : "com.mibetro.calverel.browser.dialog_" + deviceId, Boolean.FALSE);
        PreferenceUtils.putDefaultValue(context, "com.mibetro.calverel.image_compressed.tip" + deviceId, Boolean.FALSE);
    }

    /**
     * Cancels background checks first. FLAG_ACTIVITY_NEW_TASK is added only for non-Activity
     * contexts, because the platform requires it when an activity is started from outside an
     * activity.
     */
    public static void startMainActivity(Context context, String deviceId) {
        BackgroundCheckManager.getInstance(context).cancelChecks();
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }


    /**
     * Same launch as startMainActivity with one extra boolean, from_device_user_guide.
     */
    public static void startMainActivityWithGuide(Context context, String deviceId, boolean fromDeviceUserGuide) {
        BackgroundCheckManager.getInstance(context).cancelChecks();
        Intent intent = new Intent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("from_device_user_guide", fromDeviceUserGuide);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Divides width by height from two numeric strings; "1920" and "1080" give about 1.778. A
     * value that is non-numeric, zero or negative falls back to 16/9.
     */
    public static float calcAspectRatio(String viewWidth, String viewHeight) {
        int width = parseIntOrZero(viewWidth);
        int height = parseIntOrZero(viewHeight);
        if (width > 0 && height > 0) {
            return width * 1f / height;
        }
        return 16 * 1f / 9;
    }

    /**
     * Builds a LocalMediaItem for a saved file, hands it to the application through
     * onMediaSelected and emits TRUE. The HEVC probe runs in the create block, ahead of the
     * ioToMain transformer, and the item is built in the map after it. extFile is recorded only if
     * it exists on disk.
     */
    public static Observable<Boolean> saveLocalMediaItem(File file, short type, long createTime, long channel, int deviceModule,
            int deviceType, String deviceId, File extFile, boolean notify) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    // && short-circuits, so only type 0 opens the file with MediaExtractor; other
                    // types record hevc as false.
                    emitter.onNext(type == 0 && CalveRelUtils.hasHevcTrack(file.getAbsolutePath()));
                    emitter.onComplete();
                })
                .compose(RxSchedulers.ioToMain())
                .map((io.reactivex.functions.Function<Boolean, Boolean>) hevc -> {
                    LocalMediaItem item = new LocalMediaItem();
                    item.setName(file.getName());
                    item.setPath(file.getPath());
                    item.setType(type);
                    item.setSize(file.length());
                    item.setCreateTimeStamp(createTime);
                    item.setChannel(channel);
                    item.setDeviceModule(deviceModule);
                    item.setDeviceType(deviceType);
                    item.setDeviceId(deviceId);
                    item.setHevc(hevc);
                    item.setFrom((short) 0);
                    item.setExtFile(extFile != null && extFile.exists() ? extFile.getAbsolutePath() : null);
                    BaseApplication.fromContext(BaseApplication.getAppContext()).onMediaSelected(item, notify);
                    return Boolean.TRUE;
                });
    }

    /**
     * Exact match against six names, the 2200, 1500 and 4800 domestic and Intl pairs.
     * isNotSpecialHisiModel is its negation, and isLegacyModel adds the 1800 name.
     */
    public static boolean isSpecialHisiModel(String model) {

        if ("Mai2200HisiDashCamIntl".equals(model) || "Mai2200HisiDashCam".equals(model)
                || "Mai1500HisiDashCam".equals(model) || "Mai1500HisiDashCamIntl".equals(model)
                || "Mai4800HisiDashCam".equals(model) || "Mai4800HisiDashCamIntl".equals(model)) {
            return true;
        }
        return false;
    }

    /**
     * LiveData.postValue delivers on the main thread. Several posts before delivery reach
     * observers as only the last value.
     */
    public static void postAutoRefresh(Context context) {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * getRealSize gives the full panel width, including system decorations; -1 when the service is
     * missing.
     */
    public static int getRealScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point point = new Point();
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * Converts the context's height and the real panel width to dp with the system density and
     * returns the smaller. Example: 1080 px wide and 2200 px high at density 2.75 give 392.7 and
     * 800.0, so 392.7. A missing WindowManager makes the width -1 and the result negative.
     */
    public static float getSmallestWidthDp(Context context) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenHeight = getScreenHeight(context);
        int screenWidth = getRealScreenWidth(context);
        float screenHeightDp = screenHeight / dm.density;
        float screenWidthDp = screenWidth / dm.density;
        if (screenWidthDp < screenHeightDp) {
            return screenWidthDp;
        }
        return screenHeightDp;
    }

    /**
     * VersionUtils.isAtLeast takes the fixed minimum first and the device version second.
     */
    public static boolean isVersionAtLeast1_0_0(String hisiVersion) {
        return VersionUtils.isAtLeast("1.0.0", hisiVersion);
    }

    public static boolean isVersionAtLeast0_0_33(String hisiVersion) {
        return VersionUtils.isAtLeast("0.0.33", hisiVersion);
    }

    /**
     * Any channel code other than 2001001 and 2001002 counts as an Intl build.
     */
    public static boolean isIntlBuild() {
        BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        long channelData = application.getChannelCode();

        return channelData != 2001001 && channelData != 2001002;
    }

    /**
     * Picks between two icon resources on isIntlBuild; getSensorIconRes delegates here.
     */
    @DrawableRes
    public static int getAddSensorIcon() {
        return isIntlBuild() ? R.mipmap.dc_ic_add_ex_sensor_id : R.mipmap.dc_ic_add_sensor_id;
    }


    /**
     * calveRel must exist for deviceModel. Debug builds raise native logging to level 6.
     */
    public static StreamingVideoPlayer createPlayerSettings(Context context, String deviceModel, boolean pause) {
        CalveRel calveRel = CalveRelManager.getInstance(context).findByPlugin(deviceModel);
        // pause goes straight to PlayerFactory. Codec low delay is switched on per model through
        // rtspLowDelay().
        StreamingVideoPlayer player = PlayerFactory.createPlayer(pause);
        if (calveRel.rtspLowDelay()) {
            player.codecLowDelay();
        }
        boolean debug = BaseApplication.fromContext(context).isDebug();

        if (debug) {
            player.setNativeLogLevel(6);
        }
        return player;
    }

    /**
     * A null model, or any model outside the listed names, gets the default player. Listed models
     * get an RTSP player, with codec low delay when their CalveRel asks for it and native log
     * level 6 in debug builds. That is the same tuning createPlayerSettings applies.
     */
    public static StreamingVideoPlayer createViewer(Context context, String deviceModel) {
        if (deviceModel == null) {
            return PlayerFactory.createDefaultPlayer();
        }
        CalveRel mJCalveRel = CalveRelManager.getInstance(context).findByPlugin(deviceModel);

        if ("Mai2500HisiDashCamIntl".equals(deviceModel)
                || "Mai2500HisiDashCam".equals(deviceModel)

                || "Mai2400HisiDashCam".equals(deviceModel) || "Mai2401HisiDashCam".equals(deviceModel)
                || "Mai4800HisiDashCam".equals(deviceModel) || "Mai4800HisiDashCamIntl".equals(deviceModel)
                || "Mai5800HisiDashCam".equals(deviceModel) || "Mai5800HisiDashCamIntl".equals(deviceModel)
                || "Mai2200HisiDashCam".equals(deviceModel) || "Mai2200HisiDashCamIntl".equals(deviceModel)
                || "Mai2810HisiDashCamIntl".equals(deviceModel) || "Mai2810HisiDashCam".equals(deviceModel)
                || "Mai3500MstarDashCam".equals(deviceModel) || "Mai3500MstarDashCamIntl".equals(deviceModel)
                || "Mai2210HisiDashCam".equals(deviceModel) || "Mai2210HisiDashCamIntl".equals(deviceModel)
                || "Mai2211HisiDashCam".equals(deviceModel)
                || "Mai2510HisiDashCamIntl".equals(deviceModel) || "Mai2510HisiDashCam".equals(deviceModel)
                || "Mai1200MstarDashCamIntl".equals(deviceModel) || "Mai1200MstarDashCam".equals(deviceModel)
                || "Mai1310MstarDashCam".equals(deviceModel)
                || "Mai1800HisiDashCam".equals(deviceModel)) {

            StreamingVideoPlayer player = PlayerFactory.createRtspPlayer();
            if (mJCalveRel.rtspLowDelay()) {
                player.codecLowDelay();
            }
            boolean debug = BaseApplication.fromContext(context).isDebug();

            if (debug) {
                player.setNativeLogLevel(6);
            }
            return player;
        }

        return PlayerFactory.createDefaultPlayer();
    }

    /**
     * Build.VERSION_CODES.N is API 24.
     */
    public static boolean isAndroidNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Exact match on eight names. It differs from getOtaMode's mode-1 group, which also holds
     * MAIDashCam1s.
     */
    public static boolean isMstarModel(String model) {
        return "MaiCalveRelLowCostDown".equals(model) || "Mai10A04MstarDashCam".equals(model)
                || "Mai2800MstarDashCam".equals(model) || "Mai3500MstarDashCam".equals(model) ||
                "Mai3500MstarDashCamIntl".equals(model)
                || "Mai1310MstarDashCam".equals(model)
                || "Mai1200MstarDashCamIntl".equals(model) || "Mai1200MstarDashCam".equals(model);
    }

    /**
     * Four names give 4/3 ≈ 1.333 and every other name 16/9 ≈ 1.778. A null name throws in the
     * switch.
     */
    public static double getAspectRatioOf(String model) {
        switch (model) {
            case "MAIHisiDashCam2":
            case "MAIStreamMediaCalveRel":
            case "MAI4KHisiDashCam":
            case "Mai16HisDashCam":
                return 4.0 / 3;

            default:
                return 16.0 / 9;
        }
    }

    public static boolean isNotSpecialHisiModel(String model) {
        return !("Mai2200HisiDashCamIntl".equals(model) || "Mai2200HisiDashCam".equals(model)
                || "Mai1500HisiDashCam".equals(model) || "Mai1500HisiDashCamIntl".equals(model)
                || "Mai4800HisiDashCam".equals(model) || "Mai4800HisiDashCamIntl".equals(model));
    }

    /**
     * True when width × height exceeds 8,000,000 pixels. Example: 3840 × 2160 = 8,294,400 passes,
     * while 2560 × 1440 = 3,686,400 does not. A missing width or height gives false.
     */
    public static boolean isHighResolution(MediaFileItem item) {
        return item != null && item.getWidth() != null && item.getHeight() != null
                && item.getHeight() * item.getWidth() > 8000000;
    }

    /**
     * True for the three listed names only; a null name throws in the switch.
     */
    public static boolean isPrimaryCategory(String plugin) {
        switch (plugin) {
            case "MAIHisiDashCam2":
            case "MAI4KHisiDashCam":
            case "MAIStreamMediaCalveRel":
                return true;
        }
        return false;
    }

    /**
     * Codes 2 and 4 share one icon; codes outside 0–4 throw IllegalArgumentException.
     */
    @DrawableRes
    public static int getCategoryIcon(Context context, int category) {
        switch (category) {
            case 0:
                return R.mipmap.dc_ic_category_screen;
            case 1:
                return R.mipmap.dc_ic_category_no_screen;
            case 2:
            case 4:
                return R.mipmap.dc_ic_category_mirror;
            case 3:
                return R.mipmap.dc_ic_category_ptz;
            default:
                throw new IllegalArgumentException(category + " is not an available CalveRelCategory!");
        }
    }

    /**
     * Unlike getCategoryIcon, code 4 has its own name string. Codes outside 0–4 throw.
     */
    public static String getCategoryName(Context context, int category) {
        switch (category) {
            case 0:
                return context.getString(R.string.dc_category_screen);
            case 1:
                return context.getString(R.string.dc_category_no_screen);
            case 2:
                return context.getString(R.string.dc_category_mirror);
            case 3:
                return context.getString(R.string.dc_category_ptz);
            case 4:
                return context.getString(R.string.dc_category_touchscreen);
            default:
                throw new IllegalArgumentException(category + " is not an available CalveRelCategory!");
        }

    }

    /**
     * Returns the same connecting string for every device.
     */
    public static String getConnectingText(Context context, String deviceId) {
        return context.getString(R.string.connecting);
    }

    /**
     * A null value throws NullPointerException. Only the exact text "1" is true, so " 1" and "01"
     * are false.
     */
    public static boolean isEqualOne(String value) {
        return value.equals("1");
    }

    /**
     * Starts with the explanation string and a newline, then adds one "• command" line per
     * command, each ending in a newline. Null or empty commands leave only the header. Example:
     * {"A", "B"} gives the header, "• A" and "• B".
     */
    public static StringBuilder buildVoiceCommandText(Context context, String[] commands, String language) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.dc_setting_voice_control_explain3));
        builder.append("\n");
        if (commands != null && commands.length != 0) {
            for (String command : commands) {
                builder.append("\u2022 ");
                builder.append(command);
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * Joins with " | ", so {"a", "b"} gives "a | b"; null or empty gives "".
     */
    public static String joinWithPipe(Context context, String[] li) {
        if (li == null || li.length == 0) {
            return "";
        }
        return String.join(" | ", li);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Case-insensitive, so "h265" also gives "hevc". Any other value, null included, gives "h264".
     */
    public static String getCodecName(String codec) {
        if ("H265".equalsIgnoreCase(codec)) {
            return "hevc";
        }
        return "h264";
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to nearest. Example: 10 dp at density
     * 2.75 is 27.5 + 0.5 = 28. Uses the system density, not a context's.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Divides by density, so this turns pixels into dp. Example: 28 / 2.75 =
     * 10.18 + 0.5 gives 10.
     */
    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses scaledDensity, so the result follows the user's font size setting as well as screen
     * density.
     */
    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Looks up the stored device and resolves its plugin by type and module. Returns null for an
     * unknown id or when no plugin claims the type.
     */
    public static IPlatformPlugin getPluginById(Context context, String deviceId) {
        DBDevice dbDevice = DeviceDatabase.getInstance(context).getDevice(deviceId);
        if (dbDevice !=null) {
            return getPluginForDevice(context, dbDevice);
        }
        return null;
    }

    /**
     * Copies module and type into a fresh DeviceType and delegates to getPluginForType.
     */
    public static IPlatformPlugin getPluginForDevice(Context context, DBDevice dbDevice) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(dbDevice.getModule());
        deviceType.setType(dbDevice.getType());
        return getPluginForType(context, deviceType);
    }


    /**
     * Tries each plugin singleton in a fixed order and returns the first whose supportList
     * contains the type, which relies on DeviceType.equals. If two lists held the same type, the
     * earlier plugin here would win, so reordering can change results. getInstance is called on
     * every plugin tried. Returns null when none matches.
     */
    public static IPlatformPlugin getPluginForType(Context context, DeviceType deviceType) {
        if (MJCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return MJCalveRel.getInstance(context);
        } else if (MaiCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return MaiCalveRel.getInstance(context);
        } else if (MJMirrorCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return MJMirrorCalveRel.getInstance(context);
        } else if (MJCalveRel1s.getInstance(context).supportList().contains(deviceType)) {
            return MJCalveRel1s.getInstance(context);
        } else if (MaiHisiCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiCalveRel.getInstance(context);
        } else if (MaiHisiMirrorCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiMirrorCalveRel.getInstance(context);
        } else if (MaiHisiCalveRel2.getInstance(context).supportList().contains(deviceType)) {
            return MaiHisiCalveRel2.getInstance(context);
        } else if (MaiCalveRel1s.getInstance(context).supportList().contains(deviceType)) {
            return MaiCalveRel1s.getInstance(context);
        } else if (MaiCalveRelLowCostDown.getInstance(context).supportList().contains(deviceType)) {
            return MaiCalveRelLowCostDown.getInstance(context);
        } else if (MaiStreamMediaCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return MaiStreamMediaCalveRel.getInstance(context);
        } else if (Mai4KHisCalveRel.getInstance(context).supportList().contains(deviceType)) {
            return Mai4KHisCalveRel.getInstance(context);
        } else if(Mai16HisCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai16HisCalveRel.getInstance(context);
        } else if(Mai1300HisCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai1300HisCalveRel.getInstance(context);
        } else if(Mai2500HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2500HisiCalveRelIntl.getInstance(context);
        } else if(Mai2500HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2500HisiCalveRel.getInstance(context);
        } else if(Mai2800MstarCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2800MstarCalveRel.getInstance(context);
        } else if(Mai2400HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2400HisiCalveRel.getInstance(context);
        }  else if(Mai2401HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2401HisiCalveRel.getInstance(context);
        }  else if(Mai1500HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai1500HisiCalveRel.getInstance(context);
        }  else if(Mai1500HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai1500HisiCalveRelIntl.getInstance(context);
        }  else if(Mai2200HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2200HisiCalveRel.getInstance(context);
        }  else if(Mai2200HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2200HisiCalveRelIntl.getInstance(context);
        }  else if(Mai10A04MstarCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai10A04MstarCalveRel.getInstance(context);
        }  else if(Mai2810HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2810HisiCalveRelIntl.getInstance(context);
        }  else if(Mai2810HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2810HisiCalveRel.getInstance(context);
        }  else if(Mai3500MstarCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai3500MstarCalveRel.getInstance(context);
        }  else if(Mai3500MstarCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai3500MstarCalveRelIntl.getInstance(context);
        }  else if(Mai2210HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2210HisiCalveRelIntl.getInstance(context);
        }  else if(Mai2510HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai2510HisiCalveRelIntl.getInstance(context);
        }  else if(Mai2510HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2510HisiCalveRel.getInstance(context);
        }  else if(Mai1200MstarCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai1200MstarCalveRelIntl.getInstance(context);
        }  else if(Mai1200MstarCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai1200MstarCalveRel.getInstance(context);
        }  else if(Mai1310MstarCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai1310MstarCalveRel.getInstance(context);
        }  else if(Mai1800HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai1800HisiCalveRel.getInstance(context);
        }  else if(Mai2210HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2210HisiCalveRel.getInstance(context);
        }  else if(Mai2211HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai2211HisiCalveRel.getInstance(context);
        }  else if(Mai4800HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai4800HisiCalveRel.getInstance(context);
        }  else if(Mai4800HisiCalveRelIntl.getInstance(context).supportList().contains(deviceType)){
            return Mai4800HisiCalveRelIntl.getInstance(context);
        }  else if(Mai5800HisiCalveRel.getInstance(context).supportList().contains(deviceType)){
            return Mai5800HisiCalveRel.getInstance(context);
        }
        return null;
    }

    /**
     * Fetches the stored device and returns getDeviceKey for it; null for an unknown id.
     */
    public static String getDeviceIdById(String deviceId) {
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDevice(deviceId);
        return getDeviceKey(device);
    }

    /**
     * Chooses which identifier stands for a device. A null device or an unregistered type gives
     * null. A BLE-capable model always uses the Wi-Fi MAC, even when that is null or empty. Other
     * models use the Wi-Fi MAC when it is present and the device id otherwise.
     */
    public static String getDeviceKey(DBDevice device) {
        if (device == null) {
            return null;
        }
        Context context = BaseApplication.getAppContext();
        CalveRel calveRel = CalveRelManager.getInstance(context).findByDeviceType(new DeviceType(device.getType(), device.getModule()));
        if (calveRel == null) {
            return null;
        }
        if (calveRel.supportBLE()) {
            return device.getWifiMac();
        } else {
            if (!TextUtils.isEmpty(device.getWifiMac())) {
                // When the two values are equal, both branches return the same text, so the result
                // is the Wi-Fi MAC either way.
                if (device.getWifiMac().equals(device.getDeviceId())) {
                    return device.getDeviceId();
                }
                return device.getWifiMac();
            } else {
                return device.getDeviceId();
            }
        }
    }

    /**
     * A set nickname wins. Otherwise the plugin's display name is used, followed by "-" and four
     * characters from the device key. Example: key "aa:bb:cc:dd:ee:ff" gives "eeff", from
     * characters 12–13 and 15–16. A key shorter than 5 characters throws, and so does a type with
     * no plugin.
     */
    public static String getDeviceDisplayName(DBDevice device) {
        if (device == null) {
            return "";
        }
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String deviceKey = getDeviceKey(device);
        IPlatformPlugin plugin = CalveRelManager.getInstance(BaseApplication.getAppContext())
                .findByTypeAndModule(device.getType(), device.getModule());
        if (!TextUtils.isEmpty(deviceKey)) {
            String suffix = deviceKey.substring(deviceKey.length() - 5, deviceKey.length() - 3) + deviceKey.substring(deviceKey.length() - 2);
            return getPluginName(BaseApplication.getAppContext(), plugin.getPlugin()) + "-" + suffix;
        }
        return getPluginName(BaseApplication.getAppContext(), plugin.getPlugin());
    }

    /**
     * True for an item isHighResolution accepts on a build isIntlBuild rejects.
     */
    public static boolean isHighResNonDebug(MediaFileItem item) {
        return CalveRelUtils.isHighResolution(item) && !CalveRelUtils.isIntlBuild();
    }

    public static void removeDevice(Context context, String deviceId) {
        DeviceDatabase.getInstance(context).deleteDevice(deviceId);
    }

    /**
     * Copies MenuSettings values into a DBDeviceInfo in memory only; nothing is saved here. Most
     * fields are copied only when non-empty, so a blank report keeps the stored value. Language,
     * language list, speech sensitivity and park monitor are always overwritten, possibly with
     * null or "". The password value goes to setWifiPwd.
     */
    public static void updateDeviceInfo(DBDeviceInfo deviceInfo, MenuSettings deviceMenuInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceMenuInfo != null) {
            if (!TextUtils.isEmpty(deviceMenuInfo.getLCDPower())) {
                deviceInfo.setLCDPower(deviceMenuInfo.getLCDPower());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getGSensor())) {
                deviceInfo.setGSensor(deviceMenuInfo.getGSensor());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getFWversion())) {
                deviceInfo.setFWversion(deviceMenuInfo.getFWversion());
            }
            if (deviceMenuInfo.getFWversionDate() != null) {
                deviceInfo.setFWversionDate(deviceMenuInfo.getFWversionDate());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getApkPwrOnWifi())) {
                deviceInfo.setApkPwrOnWifi(deviceMenuInfo.getApkPwrOnWifi());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getApkTFStatus())) {
                deviceInfo.setApkTFStatus(deviceMenuInfo.getApkTFStatus());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getApkEventStorageAvailable())) {
                deviceInfo.setApkEventStorageAvailable(deviceMenuInfo.getApkEventStorageAvailable());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getApkNormalStorageAvailable())) {
                deviceInfo.setApkNormalStorageAvailable(deviceMenuInfo.getApkNormalStorageAvailable());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getPassWD())) {
                deviceInfo.setWifiPwd(deviceMenuInfo.getPassWD());
            }
            if (!TextUtils.isEmpty(deviceMenuInfo.getSsid())) {
                deviceInfo.setSsid(deviceMenuInfo.getSsid());
            }
            deviceInfo.setApkLanguage(deviceMenuInfo.getApkLanguage());
            // The language array is stored as dash-joined text, so {"zh", "en"} becomes "zh-en";
            // splitByDash reverses it.
            deviceInfo.setApkLanguageList(joinWithDash(deviceMenuInfo.getApkLanguageList()));
            deviceInfo.setApkGetSpeechSens(deviceMenuInfo.getApkGetSpeechSens());
            deviceInfo.setApkParkMonitor(deviceMenuInfo.getParkMonitoring());
        }
    }

    /**
     * A non-empty software version becomes FWversion. devts is read as yyyyMMddHHmmss, with
     * English locale in the default time zone, and stored as epoch milliseconds. Text that fails
     * to parse is printed and the old timestamp kept.
     */
    public static void updateDeviceInfoFromAttr(DBDeviceInfo deviceInfo, HisiDeviceAttr deviceAttr) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceAttr != null) {
            if (!TextUtils.isEmpty(deviceAttr.getSoftversion())) {
                deviceInfo.setFWversion(deviceAttr.getSoftversion());
            }
            if (!TextUtils.isEmpty(deviceAttr.getDevts())) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(deviceAttr.getDevts());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    deviceInfo.setTimestamp(date.getTime());
                }
            }
        }
    }

    /**
     * Copies seven HisiMenu fields without empty checks, so a missing field clears the stored
     * value. The park monitor field takes parking_threshold, and a null language support array
     * becomes "".
     */
    public static void updateDeviceInfoFromMenu(DBDeviceInfo deviceInfo, HisiMenu deviceMenuInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceMenuInfo != null) {
            deviceInfo.setLCDPower(deviceMenuInfo.getScreenautosleep_time());
            deviceInfo.setApkPwrOnWifi(deviceMenuInfo.getWifibootenable());
            deviceInfo.setGSensor(deviceMenuInfo.getCollision_level());
            deviceInfo.setApkParkMonitor(deviceMenuInfo.getParking_threshold());
            deviceInfo.setApkGetSpeechSens(deviceMenuInfo.getVoicecontrolenable());
            deviceInfo.setApkLanguage(deviceMenuInfo.getLanguage_default());
            deviceInfo.setApkLanguageList(joinWithDash(deviceMenuInfo.getLanguage_support()));
        }
    }

    /**
     * Accepts codes above 42 except 49: 43–48 and 50 upward pass, while null and 49 fail.
     */
    public static boolean isSupportedCode(Integer code) {
        if (code == null) {
            return false;
        }
        if (code == 49) {
            return false;
        }
        return code > 42;
    }

    /**
     * Any parse failure returns defaultValue. null, "", "12a" and " 5" all fail, since parseInt
     * does not trim, and so does a number beyond int range.
     */
    public static int parseIntOrDefault(String numStr, int defaultValue) {
        int num = defaultValue;
        try {
            num = Integer.parseInt(numStr);
        } catch (Exception e) {
            // 解析失败时返回默认值
        }
        return num;
    }

    public static int parseIntOrZero(String numStr) {
        return parseIntOrDefault(numStr, 0);
    }

    /**
     * Reads the int as four bytes, lowest first. Example: 0x0100A8C0 gives 192.168.0.1. The
     * unsigned shifts keep sign bits from spreading, and & 0xff trims each byte.
     */
    public static String intToIp(int ip) {
        int second = ip >>> 8;
        int third = second >>> 8;
        return (ip & 0xff) + "." + (second & 0xff) + "." + (third & 0xff) + "." + (third >>> 8 & 0xff);
    }

    /**
     * This and the four helpers after it each match one pair of literal codes and return false
     * otherwise. A null key throws, because a switch on a String calls hashCode.
     */
    public static boolean isCodeType1Or6(String key) {
        switch (key) {
            case "1":
            case "6":
                return true;
        }
        return false;
    }

    public static boolean isCodeType4Or8(String key) {
        switch (key) {
            case "4":
            case "8":
                return true;
        }
        return false;
    }

    public static boolean isCodeType5Or9(String key) {
        switch (key) {
            case "5":
            case "9":
                return true;
        }
        return false;
    }

    public static boolean isCodeType2Or7(String key) {
        switch (key) {
            case "2":
            case "7":
                return true;
        }
        return false;
    }

    public static boolean isCodeType12Or13(String key) {
        switch (key) {
            case "12":
            case "13":
                return true;
        }
        return false;
    }

    /** A switch flag as the device menu stores it ("1" on, "0" off); isEqualOne reads it back. */
    public static String toSwitchValue(boolean enabled) {
        return enabled ? CalveRelConstants.SWITCH_ON : CalveRelConstants.SWITCH_OFF;
    }

    /**
     * Uses VALUE_ON/VALUE_OFF, the pair toggleSwitchValue flips, whereas toSwitchValue uses
     * SWITCH_ON/SWITCH_OFF.
     */
    public static String getSwitchValue(boolean enabled) {
        return enabled ? CalveRelConstants.VALUE_ON : CalveRelConstants.VALUE_OFF;
    }


    /**
     * The three named groups give 1, 2 and 5, and any other name gives 3. A null name throws in
     * the switch.
     */
    public static int getCategoryCode(String plugin) {
        switch (plugin) {
            case "MJCalveRel":
            case "MAICalveRel":
                return 1;
            case "MJMirrorCalveRel":
            case "MJCalveRel1s":
            case "Mai10A04MstarDashCam":
            case "MAIDashCam1s":
            case "MaiCalveRelLowCostDown":
            case "Mai2800MstarDashCam":
                return 2;
            case "Mai1310MstarDashCam":
            case "Mai2510HisiDashCam":
            case "Mai1200MstarDashCamIntl":
            case "Mai2810HisiDashCamIntl":
            case "Mai2200HisiDashCamIntl":
            case "Mai5800HisiDashCamIntl":
            case "Mai3500MstarDashCamIntl":
            case "Mai2210HisiDashCam":
            case "Mai1800HisiDashCam":
            case "Mai2211HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai3500MstarDashCam":
            case "Mai2210HisiDashCamIntl":
            case "Mai2810HisiDashCam":
            case "Mai1200MstarDashCam":
            case "Mai5800HisiDashCam":
            case "Mai2510HisiDashCamIntl":
                return 5;
            default:
                return 3;

        }
    }

    /**
     * Parallel resource arrays: the code's index in edog_ad_code picks the name in edog_ad_name.
     * An unknown code gives the first name.
     */
    public static String getEdogAdName(Context mActivity, String selectedAd) {
        String[] eDogCloudAdName = mActivity.getResources()
                .getStringArray(R.array.edog_ad_name);
        String[] provinceCodeList = mActivity.getResources()
                .getStringArray(R.array.edog_ad_code);
        return eDogCloudAdName[CalveRelUtils.indexOfString(
                provinceCodeList, selectedAd)];
    }

    /**
     * Maps a plugin name to its display string by exact match. Only the 1310 entry depends on
     * isIntlBuild. An unlisted name, null included, throws IllegalArgumentException, and
     * getDeviceDisplayName passes that on.
     */
    public static String getPluginName(Context context, String x){
        BaseApplication.fromContext(context).getChannelCode();
        if("MJCalveRel".equals(x)){
            return context.getString(R.string.dc_mj_plugin_name);
        }
        if("MAICalveRel".equals(x)){
            return context.getString(R.string.dc_70mai_plugin_name);
        }
        if("MJMirrorCalveRel".equals(x)){
            return context.getString(R.string.dc_mj_mirror_plugin_name);
        }
        if("MJCalveRel1s".equals(x)){
            return context.getString(R.string.dc_mj_s1_plugin_name);
        }
        if("MAIHisiCalveRel".equals(x)){
            return context.getString(R.string.dc_70mai_hisi_plugin_name);
        }
        if("MAIHisiMirrorCalveRel".equals(x)){
            return context.getString(R.string.dc_70mai_hisi_mirror_plugin_name);
        }
        if("MAIHisiDashCam2".equals(x)){
            return context.getString(R.string.dc_70mai_hisi_2_plugin_name);
        }
        if("MAIDashCam1s".equals(x)){
            return context.getString(R.string.dc_70mai_1s_plugin_name);
        }
        if("MAIStreamMediaCalveRel".equals(x)){
            return context.getString(R.string.dc_70mai_stream_media_plugin_name);
        }
        if("MaiCalveRelLowCostDown".equals(x)){
            return context.getString(R.string.dc_70mai_costdown_plugin_name);
        }
        if("Mai10A04MstarDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_mstar_10_a04_plugin_name);
        }
        if("MAI4KHisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_4k_plugin_name);
        }
        if("Mai16HisDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_hisi_16_plugin_name);
        }
        if("Mai1300HisDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_hisi_1300_plugin_name);
        }
        if("Mai2500HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_2500_plugin_name_overseas);
        }
        if("Mai2500HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_2500_plugin_name);
        }
        if("Mai2800MstarDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_mstar_2800_plugin_name);
        }
        if("Mai2400HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_2400_plugin_name);
        }
        if("Mai2401HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_2401_plugin_name);
        }
        if("Mai1500HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_1500_plugin_name);
        }
        if("Mai1500HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_1500_plugin_name_overseas);
        }
        if("Mai2200HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_2200_plugin_name);
        }
        if("Mai2200HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_2200_plugin_name_overseas);
        }
        if("Mai2810HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_2810_plugin_name);
        }
        if("Mai2810HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_2810_plugin_name_inland);
        }
        if("Mai3500MstarDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_3500_plugin_name_inland);
        }
        if("Mai3500MstarDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_3500_plugin_name);
        }
        if("Mai2210HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_2210_plugin_name);
        }
        if("Mai2210HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_2210_plugin_name_intl);
        }
        if("Mai2510HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_2510_plugin_name_intl);
        }
        if("Mai2510HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_2510_plugin_name);
        }
        if("Mai1200MstarDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_1200_plugin_name_intl);
        }
        if("Mai1200MstarDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_1200_plugin_name);
        }
        if("Mai1800HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_1800_plugin_name);
        }
        if("Mai2211HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_2211_plugin_name);
        }
        if("Mai1310MstarDashCam".equals(x)){
            return context.getString(CalveRelUtils.isIntlBuild() ?
                    R.string.dc_70mai_1310_plugin_name_intl :
                    R.string.dc_70mai_1310_plugin_name);
        }
        if("Mai4800HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_4800_plugin_name_overseas);
        }
        if("Mai4800HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_novatek_4800_plugin_name);
        }
        if("Mai5800HisiDashCamIntl".equals(x)){
            return context.getString(R.string.dc_70mai_5800_plugin_name);
        }
        if("Mai5800HisiDashCam".equals(x)){
            return context.getString(R.string.dc_70mai_5800_plugin_name_inland);
        }
        throw new IllegalArgumentException(x+" is not an available device!");

    }

    /**
     * On S and above, the app context must exist and hold the permission; a null context gives
     * false.
     */
    public static boolean hasBluetoothConnectPermission(){
        Context appContext = BaseApplication.getAppContext();
        if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.S){//Android 12
            return true;//11及以下，默认有权利
        }else {
            return appContext != null && ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT)== PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * True when any one of the four mirror or flip fields is non-empty. hisiMenu must not be null.
     */
    public static boolean hasMirrorOrFlipSetting(HisiMenu hisiMenu) {
        return !TextUtils.isEmpty(hisiMenu.getFront_mirror_enable())
                || !TextUtils.isEmpty(hisiMenu.getFront_flip_enable())
                || !TextUtils.isEmpty(hisiMenu.getBack_mirror_enable())
                || !TextUtils.isEmpty(hisiMenu.getBack_flip_enable());
    }

    // 仅在 API 30 以上的魅族设备上返回 false
    public static boolean isLegacyMeizu(Context context){
        String meizu = "Meizu";
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        // Brand and manufacturer are each compared ignoring case, and either one matching is
        // enough.
        boolean b = meizu.equalsIgnoreCase(brand)
                || meizu.equalsIgnoreCase(manufacturer);
        return ActivityNavigator.getSdkVersion() <= Build.VERSION_CODES.R || !b;
    }


    /**
     * The six models of isSpecialHisiModel plus Mai1800HisiCalveRel. These get the eMMC wording in
     * the format messages. A null name throws.
     */
    public static boolean isLegacyModel(String hisiModel) {
        switch (hisiModel){
            case "Mai2200HisiDashCamIntl":
            case "Mai1800HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
                return true;
        }
        return false;
    }


    /**
     * Models whose CalveRel does not tie WDR to frame rate always allow it. The others allow it
     * only below FPS_LIMIT: "1920x1080P30" allows WDR, while "1920x1080P60" does not.
     */
    public static boolean isWdrAllowed(CalveRel calveRel, String currentSize, String currentFps) {
        if(!calveRel.isRelateWdr()){
            return true;
        }
        return CalveRelUtils.isFpsBelowLimit(currentSize, currentFps);
    }

    /**
     * isLegacyModel plugins get the eMMC wording. A null plugin name throws in that switch.
     */
    public static String getFormattingMessage(BaseDeviceActivity activity) {
        return CalveRelUtils.isLegacyModel(activity.getPlugin()) ? activity.getString(R.string.dc_sd_formating_emmc) : activity.getString(R.string.dc_sd_formating);
    }

    /**
     * Same split as getFormattingMessage, applied to the failure text.
     */
    public static String getFormatFailMessage(BaseDeviceActivity activity) {
        return CalveRelUtils.isLegacyModel(activity.getPlugin()) ? activity.getString(R.string.dc_format_emmc_fail) : activity.getString(R.string.dc_sd_format_fail);
    }


    /**
     * ASCII letters and digits only. The * lets the empty string pass, and a null string throws.
     * The pattern is compiled on every call.
     */
    public static boolean isAlphanumeric(String str){
        Pattern p=Pattern.compile("^[a-zA-Z0-9]*$");
        Matcher m=p.matcher(str);
        return m.matches();
    }


    /**
     * Gives 1 for the listed names and 2 for any other; returnToMainActivity verifies card state
     * only for 1. A null name throws.
     */
    public static int getModelTypeCodeOf(String pluginName) {
        switch (pluginName){
            case "MAIHisiDashCam2":
            case "Mai1300HisDashCam":
            case "Mai2510HisiDashCam":
            case "Mai2500HisiDashCam":
            case "MAIHisiCalveRel":
            case "MAI4KHisiDashCam":
            case "Mai2810HisiDashCamIntl":
            case "Mai2400HisiDashCam":
            case "Mai2401HisiDashCam":
            case "Mai2200HisiDashCamIntl":
            case "Mai5800HisiDashCamIntl":
            case "MAIStreamMediaCalveRel":
            case "Mai2210HisiDashCam":
            case "Mai1800HisiDashCam":
            case "Mai2211HisiDashCam":
            case "Mai4800HisiDashCam":
            case "Mai2200HisiDashCam":
            case "Mai4800HisiDashCamIntl":
            case "Mai2500HisiDashCamIntl":
            case "Mai2210HisiDashCamIntl":
            case "Mai16HisDashCam":
            case "Mai2810HisiDashCam":
            case "Mai1500HisiDashCam":
            case "Mai1500HisiDashCamIntl":
            case "Mai5800HisiDashCam":
            case "MAIHisiMirrorCalveRel":
            case "Mai2510HisiDashCamIntl":
                return 1;
        }
        return 2;
    }

    /**
     * Domestic and Intl names share one code, and unknown names give "". getOtaConfig stores the
     * result as deviceType.
     */
    private static String getDeviceTypeCode(String deviceName) {
        if("MAIHisiDashCam2".equals(deviceName)){
            return "DR0007";
        }
        if("MAIStreamMediaCalveRel".equals(deviceName)){
            return "DR0009";
        }
        if("MAI4KHisiDashCam".equals(deviceName)){
            return "DR0011";
        }
        if("Mai16HisDashCam".equals(deviceName)){
            return "DR0016";
        }
        if("Mai1300HisDashCam".equals(deviceName)){
            return "DR1300";
        }
        if("Mai2500HisiDashCamIntl".equals(deviceName) || "Mai2500HisiDashCam".equals(deviceName)){
            return "DR2500";
        }
        if("Mai2400HisiDashCam".equals(deviceName)){
            return "DR2400";
        }
        if("Mai2401HisiDashCam".equals(deviceName)){
            return "DR2401";
        }
        if("Mai1500HisiDashCam".equals(deviceName) || "Mai1500HisiDashCamIntl".equals(deviceName)){
            return "DR1500";
        }
        if("Mai2200HisiDashCam".equals(deviceName) || "Mai2200HisiDashCamIntl".equals(deviceName)){
            return "DR2200";
        }
        if("Mai2810HisiDashCamIntl".equals(deviceName) || "Mai2810HisiDashCam".equals(deviceName)){
            return "DR2810";
        }
        if("Mai2210HisiDashCamIntl".equals(deviceName) || "Mai2210HisiDashCam".equals(deviceName)){
            return "DR2210";
        }
        if("Mai2510HisiDashCamIntl".equals(deviceName) || "Mai2510HisiDashCam".equals(deviceName)){
            return "DR2510";
        }
        if("Mai1800HisiDashCam".equals(deviceName)){
            return "DR1800";
        }
        if("Mai2211HisiDashCam".equals(deviceName)){
            return "DR2211";
        }
        if("Mai4800HisiDashCam".equals(deviceName) || "Mai4800HisiDashCamIntl".equals(deviceName)){
            return "DR4800";
        }
        if("Mai5800HisiDashCam".equals(deviceName) || "Mai5800HisiDashCamIntl".equals(deviceName)){
            return "DR5800";
        }
        return "";
    }

    /**
     * 生成带-分割的String
     */
    public static String joinWithDash(String[] strArray) {
        // Example: {"zh", "en", "fr"} gives "zh-en-fr", and a single element comes back without a
        // dash. A null element is appended as "null".
        if(strArray == null || !(strArray.length > 0)){
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for(int i =0; i < strArray.length; i++){
            sb.append(strArray[i]);
            if(i == strArray.length - 1){
                break;
            }
            sb.append("-");
        }
        return sb.toString();
    }

    /**
     * Inverse of joinWithDash, except that "" yields one empty element and split drops trailing
     * empty parts. A null argument throws.
     */
    public static String[] splitByDash(String lang) {
        return lang.split("-");
    }

    /**
     * Empty input or either of the two fixed addresses counts as invalid, matched ignoring case.
     */
    public static boolean isInvalidMac(String mac) {
        return TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equalsIgnoreCase(mac)
                || "00:00:00:00:00:00".equalsIgnoreCase(mac) ;
    }

    /**
     * On Intl builds, copies the synchronized flag and the two timestamps into their sibling
     * fields. The argument itself is modified and returned, and other builds get it back
     * unchanged.
     */
    public static DeviceAlarm fixAlarmTimestamps(DeviceAlarm deviceAlarm) {
        if(CalveRelUtils.isIntlBuild()){
            deviceAlarm.setQiniuSychronized(deviceAlarm.getSychronized());
            deviceAlarm.setCreateTime(deviceAlarm.getCreateTimestamp());
            deviceAlarm.setUpdateTime(deviceAlarm.getUpdateTimestamp());
        }
        return deviceAlarm;
    }

    /**
     * Several device spellings map to each status; for example "SDOK" and "Normal" both give OK.
     * Matching is case-sensitive, and null or unknown text gives UNKNOW.
     */
    public static SDSTATUS parseSdStatus(String status) {
        if (status == null) {
            return SDSTATUS.UNKNOW;
        }
        switch (status) {
            case "Normal":
            case "SDOK":
                return SDSTATUS.OK;
            case "SDNONE":
            case "NotFound":
                return SDSTATUS.NONO;
            case "LowClass":
            case "SDLOWCLASS":
                return SDSTATUS.LOWCLASS;
            case "LowSpace":
            case "STGMNG_SD_LOWCAP_STATE":
            case "SDLOWCAP":
                return SDSTATUS.LOWCAP;
            case "LowWrSpd":
            case "Aged":
            case "SDLOWWRSPD":
                return SDSTATUS.LOWSPD;
            case "SDERROR":
            case "Error":
            case "Broken":
                return SDSTATUS.BREAKEN;
            case "TooManyOtherFiles":
            case "SDUNRECOGNITION":
            case "SDTOOMANYOTHERFILES":
                return SDSTATUS.ILLEGALFILE;
            case "Optimizing":
            case "SDCHECKING":
            case "SDOPTIMIZING":
                return SDSTATUS.CHECKING;
            case "FirstUse":
            case "SDNEEDFORMAT":
                return SDSTATUS.UNUSE;
            case "USE_LONG_TIME":
                return SDSTATUS.USE_LONG_TIME;
            default:
                return SDSTATUS.UNKNOW;
        }
    }

    /**
     * Within the current calendar year: up to 24 h old gives "today" when the day of month
     * matches, otherwise "yesterday". Up to 48 h gives "yesterday" when the days differ by one,
     * otherwise the short format, and anything older also gets the short format. Other years use
     * the full format. Example: 35 h ago, from the 3rd to the 5th, gives the short format.
     */
    public static String formatRelativeDate(Context context, Date date) {
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat fullFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMddHHmm), locale);
        SimpleDateFormat shortFormat = new SimpleDateFormat(context.getString(R.string.date_format_MMdd_HHmm), locale);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        if (target.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // A date in the future gives a negative diff and so takes the 24-hour branch.
            long diff = now.getTimeInMillis() - target.getTimeInMillis();
            if (diff <= 86400000L) {
                if (now.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH)) {
                    return context.getString(R.string.today) + " " + shortFormat.format(date);
                }
                return context.getString(R.string.yesterday) + " " + shortFormat.format(date);
            }
            if (diff <= 172800000L) {
                // The day-of-month difference ignores months: the 1st minus the 31st is -30, so
                // such a pair gets the short format.
                if (now.get(Calendar.DAY_OF_MONTH) - target.get(Calendar.DAY_OF_MONTH) == 1) {
                    return context.getString(R.string.yesterday) + " " + shortFormat.format(date);
                }
                return shortFormat.format(date);
            }
            return shortFormat.format(date);
        }
        return fullFormat.format(date);
    }

    /**
     * 生成Menu请求：可以获取对应的Menu的配置
     */
    public static SettingMenuProtos.SettingMenu wrapMenuGetRequest(SettingMenuProtos.SettingMenu.MenuGetRequest menu) {
        SettingMenuProtos.SettingMenu settingMenu = new SettingMenuProtos.SettingMenu();
        settingMenu.setMenuGet(menu);
        return settingMenu;
    }

    /**
     * Only mid is set; wrapGetPacket turns the request into a full packet.
     */
    public static SettingMenuProtos.SettingMenu.MenuGetRequest buildMenuGetRequest(int mid) {
        SettingMenuProtos.SettingMenu.MenuGetRequest menuGetRequest = new SettingMenuProtos.SettingMenu.MenuGetRequest();
        menuGetRequest.mid = mid;
        return menuGetRequest;
    }

    /**
     * 创建get SettingMenu的请求
     */
    public static CalverelProtos.CalverelPacket buildSettingMenuPacketId1(SettingMenuProtos.SettingMenu settingMenu) {
        // Get packets are type 6 with id 1. Set packets use id 0, and the status packet uses id 3.
        CalverelProtos.CalverelPacket configPacket = new CalverelProtos.CalverelPacket();
        configPacket.type = 6;
        configPacket.id = 1;
        configPacket.setSettingMenu(settingMenu);
        return configPacket;
    }

    /**
     * 生成Menu设置请求
     */
    public static SettingMenuProtos.SettingMenu wrapMenuSetRequest(SettingMenuProtos.SettingMenu.MenuSetRequest menu) {
        SettingMenuProtos.SettingMenu settingMenu = new SettingMenuProtos.SettingMenu();
        settingMenu.setMenuSet(menu);
        return settingMenu;
    }

    /**
     * Pre-fills an empty Menu, so callers can assign fields on request.menu without a null check.
     */
    public static SettingMenuProtos.SettingMenu.MenuSetRequest buildMenuSetRequest() {
        SettingMenuProtos.SettingMenu.MenuSetRequest menuSetRequest = new SettingMenuProtos.SettingMenu.MenuSetRequest();
        SettingMenuProtos.SettingMenu.Menu menu = new SettingMenuProtos.SettingMenu.Menu();
        menuSetRequest.menu = menu;
        return menuSetRequest;
    }

    /**
     * 创建set SettingMenu的请求
     */
    public static CalverelProtos.CalverelPacket buildSettingMenuPacketId0(SettingMenuProtos.SettingMenu settingMenu) {
        CalverelProtos.CalverelPacket configPacket = new CalverelProtos.CalverelPacket();
        configPacket.type = 6;
        configPacket.id = 0;
        configPacket.setSettingMenu(settingMenu);
        return configPacket;
    }


    /**
     * Carries no payload; only type 6 and id 3 are set.
     */
    public static CalverelProtos.CalverelPacket createStatusPacket(){
        CalverelProtos.CalverelPacket packet = new CalverelProtos.CalverelPacket();
        packet.type = 6;
        packet.id = 3;
        return packet;
    }

    /**
     * Chains a set request into a SettingMenu with menuSet, then into a packet of type 6, id 0.
     */
    public static CalverelProtos.CalverelPacket wrapSetPacket(SettingMenuProtos.SettingMenu.MenuSetRequest request){
        return buildSettingMenuPacketId0(wrapMenuSetRequest(request));
    }

    /**
     * Chains a get request into a SettingMenu with menuGet, then into a packet of type 6, id 1.
     */
    public static CalverelProtos.CalverelPacket wrapGetPacket(SettingMenuProtos.SettingMenu.MenuGetRequest request) {
        return buildSettingMenuPacketId1(wrapMenuGetRequest(request));
    }

    /**
     * Fills target in place from src and returns target, which needs at least src.length slots.
     * Example: "1920x1080P30" becomes "1920 x 1080".
     */
    public static String[] formatResolutions(String[] src, String[] target){
        for(int i = 0; i < src.length; i++){
            target[i] = formatResolution(src[i]);
        }
        return target;
    }

    /**
     * Each slot is written twice, and the value kept is ResolutionFormatter's because it is
     * assigned last. formatResolutionFps still runs first, so input it cannot parse throws before
     * ResolutionFormatter is reached.
     */
    public static String[] formatResolutionsWithFps(String[] src, String[] target){
        for(int i = 0; i < src.length; i++){
            target[i] = formatResolutionFps(src[i]);
            target[i] = ResolutionFormatter.formatResolution(src[i], true, true);
        }
        return target;
    }



    /**
     * Example: "1920x1080P30" becomes "1920 x 1080 30fps (16:9)". P turns into a space for the
     * first part, and the ratio uses the text before the last P, floored to one decimal: 1920 /
     * 1080 = 1.77 → 1.7 → "16:9", and 1.3 gives "4:3". Other ratios add nothing and leave a
     * trailing space. Input without "x" or "P" throws.
     */
    public static String formatResolutionFps(String src) {
        String[] split = src.replace("P", " ").split("x");
        StringBuilder sb = new StringBuilder();
        sb.append(split[0]);
        sb.append(" x ");
        sb.append(split[1]);
        sb.append("fps");
        sb.append(" ");
        src = src.substring(0, src.lastIndexOf("P"));
        split = src.split("x");
        String ratio = "";
        if(split.length == 2){
            double value = Math.floor(Double.parseDouble(split[0]) /Double.parseDouble(split[1]) * 10d) / 10d;
            if(value == 1.3){
                ratio = "4:3";
            }
            if(value == 1.7){
                ratio = "16:9";
            }
        }
        if(!TextUtils.isEmpty(ratio)){
            sb.append("(");
            sb.append(ratio);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Drops everything from the last "P", then joins the two sides of "x" with " x ". Example:
     * "2560x1440P30" gives "2560 x 1440". Input without "P" or "x" throws.
     */
    public static String formatResolution(String src) {
        src = src.substring(0, src.lastIndexOf("P"));
        String[] split = src.split("x");
        StringBuilder sb = new StringBuilder();
        sb.append(split[0]);
        sb.append(" x ");
        sb.append(split[1]);
        return sb.toString();
    }

    /**
     * The request accepts a cached response up to 365 days stale, so a fetched RS file can be
     * served from disk afterwards. Each call builds a new OkHttpClient with a 5 s connect timeout
     * and a Cache over the same rs_cache directory, limited to RS_CACHE_SIZE.
     */
    public static Pair<Request, OkHttpClient> buildRsDataRequest(HisiFileNode node) {
        Request request = new Request.Builder().url(HisiCommands.getRsDataUrl(node))
                .cacheControl(new CacheControl.Builder().maxStale(365, TimeUnit.DAYS).build()).get().build();
        File cacheDir = new File(FileUtil.getCachePath(RS_CACHE_DIR));
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5L, TimeUnit.SECONDS).cache(new Cache(cacheDir, RS_CACHE_SIZE)).build();
        return new Pair<>(request, client);
    }

    /**
     * Blocking call on the subscribing thread. A non-success reply, a missing body or a failed
     * body read each emit an empty array and complete, so the chain goes on. An exception from
     * execute() ends in onError through Observable.create. Once execute has returned, the response
     * is closed in every case.
     */
    private static Observable<byte[]> fetchRsData(HisiFileNode node) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                Pair<Request, OkHttpClient> pair = CalveRelUtils.buildRsDataRequest(node);
                Response response = pair.second.newCall(pair.first).execute();
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            emitter.onNext(response.body().bytes());
                            emitter.onComplete();
                        } catch (IOException e) {
                            e.printStackTrace();
                            emitter.onNext(new byte[0]);
                            emitter.onComplete();
                        }
                    } else {
                        LogUtils.i("BatchTask", "Failed to get RS data");
                        emitter.onNext(new byte[0]);
                        emitter.onComplete();
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Passes one (bytes, duration) pair covering 0 to the item's duration to RsData, which writes
     * into file. The resulting stream goes through ioToMain.
     */
    private static ObservableSource combineRsBytes(MediaFileItem item, File file, byte[] bytes) throws Exception {
        return RsData.combineRsDataFromBytes(Collections.singletonList(new Pair<>(bytes, item.getDuration())), 0L,
                item.getDuration(), file).compose(RxSchedulers.ioToMain());
    }

    /**
     * Two stages on the downloaded file. MediaProcessSubscriber runs first, driven by process and
     * mode. Then, if filter is set, a VideoFilterTask with "v:1" runs and its callback emits the
     * result; without filter, the first stage's result is emitted as a File. The whole chain goes
     * through ioToMain.
     */
    public static Observable<File> processDownloadedFile(Integer mode, File file, MediaFileItem item, boolean process, boolean filter) {
        return Observable.just(file).flatMap(source -> createProcessSource(file, process, mode, item, source))
                .flatMap(result -> createFilterSource(filter, file, result))
                .compose(RxSchedulers.ioToMain());
    }

    private static ObservableSource createProcessSource(File file, boolean process, Integer mode, MediaFileItem item, File source) throws Exception {
        return Observable.create(new MediaProcessSubscriber(file, process, mode, item));
    }

    private static ObservableSource createFilterSource(boolean filter, File file, Object result) throws Exception {
        return Observable.create(emitter -> runFilter(filter, result, file, emitter));
    }

    /**
     * The non-filter path casts result to File, so the processing stage must emit a File or this
     * throws ClassCastException.
     */
    private static void runFilter(boolean filter, Object result, File file, ObservableEmitter emitter) throws Exception {
        if (filter) {
            // run() is called directly on the current thread; FilterResultCallback holds the
            // emitter and the earlier result.
            new VideoFilterTask(new FilterResultCallback(emitter, result), file, "v:1").run();
        } else {
            emitter.onNext((File) result);
            emitter.onComplete();
        }
    }

    // Callers elsewhere in the plugin use these names for the helpers above.

    public static int getModelTypeCode(String pluginName) {
        return getModelTypeCodeOf(pluginName);
    }

    public static StringBuilder buildVoiceExplain(Context context, String[] commands, String language) {
        return buildVoiceCommandText(context, commands, language);
    }

    public static SettingMenuProtos.SettingMenu.MenuSetRequest newMenuSetRequest() {
        return buildMenuSetRequest();
    }

    public static CalverelProtos.CalverelPacket buildPacket(SettingMenuProtos.SettingMenu.MenuSetRequest request) {
        return wrapSetPacket(request);
    }

    public static SDSTATUS toSdStatus(String status) {
        return parseSdStatus(status);
    }

    public static int toInt(String numStr) {
        return parseIntOrZero(numStr);
    }

    /** BLE menu switches travel as the flags "1" (on) and "0" (off). */
    public static boolean toSwitchState(String flag) {
        return CalveRelConstants.FLAG_ON.equals(flag);
    }

    /**
     * Same as toSwitchState: only the exact FLAG_ON value is true, and null gives false.
     */
    public static boolean isSwitchOn(String flag) {
        return toSwitchState(flag);
    }

    public static String getOppositeSwitchValue(String status) {
        return toggleSwitchValue(status);
    }

    public static String getOppositeV6Value(String status) {
        return toggleFlagValue(status);
    }

    public static void showSdFormatFailDialog(BaseDeviceActivity activity, ThrowingRunnable retry) {
        showFormatFailDialog(activity, retry);
    }

    public static void showMediaDownloadDialog(Context context, short mediaType) {
        showMediaDownloadedDialog(context, mediaType);
    }

    public static void showChoiceDialogNoSub(CustomActivity activity, String title, int checkedItem, String[] items, ChoiceListener choiceListener) {
        showSimpleChoiceDialog(activity, title, checkedItem, items, choiceListener);
    }

    @DrawableRes
    public static int getSensorIconRes() {
        return getAddSensorIcon();
    }

    /**
     * Null-tolerant entry to saveLocalMediaItem: a null createTime becomes the current time, and
     * null channel, module and type become 0.
     */
    public static Observable<Boolean> addLocalMediaItem(File file, short type, Long createTime, Long channel, Integer deviceModule,
            Integer deviceType, String deviceId, File extFile, boolean notify) {
        return saveLocalMediaItem(file, type, createTime == null ? System.currentTimeMillis() : createTime,
                channel == null ? 0L : channel, deviceModule == null ? 0 : deviceModule,
                deviceType == null ? 0 : deviceType, deviceId, extFile, notify);
    }

    public static Observable<File> processFileObservable(Integer mode, File file, MediaFileItem item, boolean process, boolean filter) {
        return processDownloadedFile(mode, file, item, process, filter);
    }
}
