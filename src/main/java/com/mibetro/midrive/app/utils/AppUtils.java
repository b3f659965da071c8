/*
 * Static helpers for the app: plugin catalogue loading and filtering, account and e-mail checks,
 * file sharing, media metadata extraction and reverse geocoding, data reset, date and time
 * formatting, and region lookup. The plugin catalogue is parsed once from the plugins.xml asset
 * into a static cache, and the plugin helpers read that same instance. The media and region
 * methods return RxJava Observables built from chained flatMap steps. Those steps do their work
 * only when subscribed, and extractMediaInfo moves its work to the io scheduler and its results to
 * the main thread. The reset methods keep a few preference values, clear everything else and write
 * the kept values back, so their order of steps matters.
 */
package com.mibetro.midrive.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.CountryCode;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.model.RegionModel;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.model.UserConfigResult;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.BitmapUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import com.google.gson.reflect.TypeToken;

import map.view.TrackingCallback;

import listener.GeocodeCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import account.service.RecoverUnsubscribeMailSender;

import functions.ResultCallback;
import functions.Mapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtils {

    /**
     * Parsed plugin catalogue, filled on the first loadPluginList call and then returned as the
     * same instance every time; null means not yet loaded, or a load that failed before the
     * document start was seen.
     */
    private static PluginList cachedPluginList;

    /**
     * Walks the plugin XML as a pull-parser event stream and keeps the open category, plugin and
     * overwrite_support block in locals. A start tag opens a container, and its end tag attaches
     * it to its parent. For leaf elements such as type or channel, next() is called once to reach
     * the TEXT event, and the loop's own next() then moves past it. A number that does not parse
     * throws NumberFormatException, which is not caught here. On an IO or XML error the trace is
     * printed and whatever was built so far is returned.
     */
    private static PluginList loadPluginList(Context context) {
        if (cachedPluginList == null) {
            try (InputStream pluginXml = context.getAssets().open("plugins.xml")) {
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(pluginXml, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                List<PluginList.Plugin> pluginList = null;
                String category = null;
                PluginList.Plugin plugin = null;
                Pair<DeviceType, List<Long>> overwriteSupport = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        // The catalogue object is created only when the parser reports the
                        // document start, so the cache stays null if the stream fails before that.
                        case XmlPullParser.START_DOCUMENT:
                            cachedPluginList = new PluginList();
                            break;
                        case XmlPullParser.START_TAG:
                            if (xmlPullParser.getName().equals("category")) {
                                // The category name is read from the first attribute by position,
                                // whatever that attribute is called.
                                category = xmlPullParser.getAttributeValue(0);
                                pluginList = new ArrayList<>();
                            } else if (xmlPullParser.getName().equals("plugin")) {
                                plugin = new PluginList.Plugin();
                            } else if (xmlPullParser.getName().equals("description") && plugin != null) {
                                eventType = xmlPullParser.next();
                                plugin.setDescription(xmlPullParser.getText());
                            } else if (xmlPullParser.getName().equals("type") && plugin != null) {
                                eventType = xmlPullParser.next();
                                plugin.setType(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("model") && plugin != null) {
                                eventType = xmlPullParser.next();
                                plugin.setModule(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("channel") && plugin != null) {
                                eventType = xmlPullParser.next();
                                plugin.setChannel(Long.parseLong(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("overwrite_support") && plugin != null) {
                                // Each overwrite_support block collects one device type plus any
                                // number of overwrite_channel values, for example two
                                // overwrite_channel tags give a list of two longs.
                                overwriteSupport = new Pair<>(new DeviceType(), new ArrayList<>());
                            } else if (xmlPullParser.getName().equals("overwrite_type") && overwriteSupport != null) {
                                eventType = xmlPullParser.next();
                                overwriteSupport.first.setType(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("overwrite_model") && overwriteSupport != null) {
                                eventType = xmlPullParser.next();
                                overwriteSupport.first.setModule(Integer.parseInt(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("overwrite_channel") && overwriteSupport != null) {
                                eventType = xmlPullParser.next();
                                overwriteSupport.second.add(Long.parseLong(xmlPullParser.getText()));
                            } else if (xmlPullParser.getName().equals("status") && plugin != null) {
                                eventType = xmlPullParser.next();
                                plugin.setStatus(Integer.parseInt(xmlPullParser.getText()));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // A finished category is stored with the list gathered since its start
                            // tag. Plugins outside any category have no list to join and are
                            // dropped when their tag closes.
                            if (xmlPullParser.getName().equals("category")) {
                                if (cachedPluginList != null) {
                                    cachedPluginList.addPlugin(category, pluginList);
                                }
                            } else if (xmlPullParser.getName().equals("plugin")) {
                                if (pluginList != null) {
                                    pluginList.add(plugin);
                                }
                            } else if (xmlPullParser.getName().equals("overwrite_support") && plugin != null) {
                                plugin.addOverWriteSupport(overwriteSupport);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        return cachedPluginList;
    }

    /**
     * Debug builds get the whole cached catalogue unchanged. Other builds get a regrouped copy
     * from which each plugin is removed unless it is released or its type and module pair appears
     * in the user's beta list.
     */
    public static PluginList getVisiblePluginList(Context context) {
        PluginList pluginList = loadPluginList(context);
        if (MiDrive.getFromContext(context).isDebug()) {
            return pluginList;
        }
        // Plugins are regrouped into a fresh PluginList, category by category, and the filtering
        // below then removes from that object rather than from the cached one.
        PluginList tmp = new PluginList();
        for (String category : pluginList.getCategoryList()) {
            tmp.addPlugin(category, pluginList.getPluginListByCategory(category));
        }
        UserConfigResult userConfigResult = AppConfigManager.getInstance().getUserConfigResult();
        for (PluginList.Plugin p : tmp.getPluginList()) {
            if (!p.isRelease() && !isInBetaList(p, userConfigResult)) {
                LogUtils.e("Util", "updateWhitePluginList need remove " + JsonUtils.toJson(p));
                tmp.remove(p);
            }
        }
        return tmp;
    }

    /**
     * Each pair is a link target (first) and link text (second); the built anchors are passed as
     * positional format arguments to resId, and the result is wrapped in the html_document_tag
     * template.
     */
    @SafeVarargs
    public static String buildLinkedText(Context context, @StringRes Integer resId, Pair<String, String>... links) {
        List<String> arguments = new ArrayList<>();
        for (Pair<String,String> link : links) {
            arguments.add(AppUtils.buildLink(link.first, link.second));
        }
        String text = context.getString(resId, arguments.toArray());
        return context.getString(R.string.html_document_tag, text);
    }

    /**
     * Pushes catalogue settings into the loaded platform plugins: for every catalogue entry that
     * has a channel or overwrite list, each platform plugin whose supportList contains that
     * entry's device type receives them. With an empty or null plugin map nothing happens and the
     * catalogue is not loaded.
     */
    public static void applyPluginSettings(Context context) {
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(context).getPlatformPlugins();
        if (platformPluginMap != null && platformPluginMap.size() > 0) {
            PluginList pluginList = loadPluginList(context);
            for (PluginList.Plugin plugin : pluginList.getPluginList()) {
                // Entries with neither value are skipped so platform plugins keep their own
                // defaults.
                if (plugin.getChannel() != null || plugin.getOverWriteSupportList() != null) {
                    for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
                        if (platformPlugin.supportList().contains(plugin.getDeviceType())) {
                            if (plugin.getChannel() != null) {
                                platformPlugin.setDefaultChannel(plugin.getChannel());
                            }
                            if (plugin.getOverWriteSupportList() != null) {
                                platformPlugin.overWriteSupportList(plugin.getOverWriteSupportList());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the activity that the class resolves to is the base activity of one of at
     * most 10 running tasks. A class that resolves to no activity gives false at once.
     */
    public static boolean isActivityInTasks(Context context, Class<?> cls) {
        ComponentName activity = new Intent(context, cls).resolveActivity(context.getPackageManager());
        if (activity != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks is deprecated, and on newer platform levels it reports only the
            // caller's own tasks.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
                if (info.baseActivity.equals(activity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans every running process and reports whether any has the app's package name as its
     * process name; the loop does not stop at the first match.
     */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
        boolean isExist = false;
        for (ActivityManager.RunningAppProcessInfo info : infoList) {
            if (info.processName.equals(MiDrive.getFromContext(context).getPackageName())) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * True for channel 2001013 in any locale, or for channel 2001005 when the default locale's
     * country is RU (any case); every other channel gives false.
     */
    public static boolean isSpecialRegionApp(Context context) {
        long channelCode = MiDrive.getFromContext(context).getChannelCode();
        boolean regionalChannel = channelCode == 2001005L;
        boolean exclusiveChannel = channelCode == 2001013L;
        boolean isRussia = Locale.getDefault().getCountry().equalsIgnoreCase("RU");
        return (regionalChannel && isRussia) || exclusiveChannel;
    }

    /**
     * A plugin is in the beta list when some entry has both fields set and matches the plugin's
     * type and module. Objects.equals is used, so boxed values compare by value. A missing config
     * or list gives false.
     */
    private static boolean isInBetaList(PluginList.Plugin plugin, UserConfigResult userConfigResult) {
        if (userConfigResult == null || userConfigResult.betaDeviceModuleList == null) {
            return false;
        }

        for (UserConfigResult.BetaDeviceModule deviceModule : userConfigResult.betaDeviceModuleList) {
            if (deviceModule.deviceModule == null) {
                continue;
            }
            if (deviceModule.deviceType == null) {
                continue;
            }
            if (Objects.equals(deviceModule.deviceType, plugin.getType()) && Objects.equals(deviceModule.deviceModule, plugin.getModule())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both parts must match exactly, so zh_CN gives true while zh_TW or a bare zh locale gives
     * false.
     */
    public static boolean isChineseMainland() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage().equals("zh") && "CN".equals(locale.getCountry());
    }

    /**
     * Shows the loading indicator before the request; UnsubscribeCallback hides it again on either
     * outcome.
     */
    private static void sendUnsubscribeEmail(BaseActivity activity, String token, int serviceType, int eventType, View v) {
        activity.showLoading();
        RecoverUnsubscribeMailSender recoverUnsubscribeMailSender = new RecoverUnsubscribeMailSender(activity, new UnsubscribeCallback(activity));
        recoverUnsubscribeMailSender.sendRecoverUnsubscribeMail(token, serviceType, eventType);
    }

    /**
     * Wraps the callback-based geocoder in an Observable that emits one (name, address) pair and
     * completes. A null or unsuccessful result ends it with an error instead. The geocode manager
     * is fetched when this method is called, but the lookup starts only on subscription.
     */
    private static Observable<Pair<String, String>> geocodeLocation(double latitude, double longitude) {
        TrackingCallback manager = BaseApplication.fromContext(BaseApplication.getAppContext()).getMapManager().getGeocodeManager(BaseApplication.getAppContext());
        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<String, String>> emitter) throws Exception {
                manager.onLocationStart(latitude, longitude, new GeocodeCallback() {
                    @Override
                    public void onResult(GeocodeResult result) {
                        if (result != null && result.isSuccess()) {
                            Pair<String,String> item = new Pair<>(result.getName(), result.getAddress());
                            emitter.onNext(item);
                            emitter.onComplete();
                            return;
                        }
                        emitter.onError(new Exception("geocode fail"));
                    }
                });
            }
        });
    }

    /**
     * Toggles masking of the field's text. Here visible is true when the field is currently
     * masked, so masking is removed; otherwise the password transformation is applied.
     */
    public static void togglePasswordVisible(EditText et) {
        int currentSelectionEnd = et.getSelectionEnd();
        boolean visible = et.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (visible) {
            et.setTransformationMethod(null);
        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // The earlier selection end is reapplied so the cursor does not move when the
        // transformation changes.
        et.setSelection(currentSelectionEnd);
    }

    public static int checkEmailFormat(String email) {
        String format = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+\\.){1,63}[a-z0-9]+$";
        email = email.toLowerCase();
        if (email.matches(format)) {
            return 1;
        } else {
            return -1;
        }
    }

    public static int checkAccountType(String account) {
         /*
                1 账号为邮箱
                2 账号为手机
                -1 其他
                */
        int ret = -1;
        // Same pattern as checkEmailFormat; both copies need changing together.
        String email = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+\\.){1,63}[a-z0-9]+$";
        // Exactly eleven ASCII digits with nothing else, so 12345678901 gives 2 while 1234567890
        // or +12345678901 gives -1.
        String mobile = "\\d{11}";
        account = account.toLowerCase();
        boolean isEmail = account.matches(email);
        boolean isMobile = account.matches(mobile);
        if (isEmail || isMobile) {
            // The e-mail test is checked first; an account cannot match both patterns, since the
            // mobile pattern has no @.
            if (isEmail) {
                ret = 1;
            } else if (isMobile) {
                ret = 2;
            }
        }
        return ret;
    }

    // Reports plugins one after another; a plugin that does not start a report is skipped.
    private static void reportOfflineDevices(int index, final List<IPlatformPlugin> platformPlugins, final ResultCallback<Boolean, String> callback) {
        // Recursion on index advances the chain. The first plugin that reports false stops it and
        // passes its failReason to the caller. Running past the last plugin, or a null or empty
        // list, reports true with a null reason.
        if (platformPlugins != null && index < platformPlugins.size()) {
            if (!platformPlugins.get(index).reportOfflineLocalDevice(new ResultCallback<Boolean, String>() {
                @Override
                public void onResult(Boolean result, String failReason) throws Exception {
                    if (result) {
                        reportOfflineDevices(index + 1, platformPlugins, callback);
                    } else {
                        try {
                            callback.onResult(false, failReason);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            })) {
                // reportOfflineLocalDevice returned false, meaning no callback will come from it,
                // so the chain moves on here instead.
                reportOfflineDevices(index + 1, platformPlugins, callback);
            }
            return;
        }
        try {
            callback.onResult(true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the plugin map's values into a list so the chain can step through them by index; the
     * order follows the map's iteration order.
     */
    public static void reportOfflineLocalDevices(Context context, ResultCallback<Boolean, String> callback) {
        Map<String, IPlatformPlugin> platformPluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
        List<IPlatformPlugin> platformPlugins = new ArrayList<>();
        for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
            platformPlugins.add(platformPlugin);
        }
        reportOfflineDevices(0, platformPlugins, callback);
    }

    /**
     * Picks the Uri kind by platform level. Below N a plain file Uri is sent without a chooser.
     * From N to below O a file Uri is tried first, and a FileUriExposedException triggers a retry
     * with a content Uri from getMediaUri. From O on, the content Uri is used straight away. Start
     * failures are printed, not rethrown.
     */
    public static void shareFile(Activity context, File file, String mimeType) {
        Intent intents = new Intent();
        intents.setAction(Intent.ACTION_SEND);
        intents.setType(mimeType);
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intents.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            try {
                context.startActivity(intents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intents.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            try {
                context.startActivity(Intent.createChooser(intents, ""));
            } catch (FileUriExposedException e) {
                e.printStackTrace();
                Uri uri = getMediaUri(context, mimeType, file);
                // The content Uri needs the read grant so the receiving app can open it.
                intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intents.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    context.startActivity(Intent.createChooser(intents, ""));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = getMediaUri(context, mimeType, file);
            intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                context.startActivity(Intent.createChooser(intents, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Formats expireDate with the localized date pattern into the message; confirming starts the
     * unsubscribe mail request through sendUnsubscribeEmail.
     */
    public static void showUnsubscribeDialog(BaseActivity activity, long expireDate, final String token, final int serviceType, final int eventType) {
        final SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.date_format_yyyyMMdd));
        String date = format.format(expireDate);

        ActionDialog unsubscriptionDialog = new ActionDialog(activity);
        unsubscriptionDialog.setTitle(activity.getString(R.string.email_unsubscribe_title));
        unsubscriptionDialog.setMessage(activity.getString(R.string.email_unsubscribe_message, date));
        unsubscriptionDialog.setLeftButton(activity.getString(R.string.cancel), null);
        unsubscriptionDialog.setRightButton(activity.getString(R.string.confirm), v -> sendUnsubscribeEmail(activity, token, serviceType, eventType, v));
        unsubscriptionDialog.show();
    }


    /**
     * Works as a deny list: a feature is supported unless it equals, exactly and with case, an
     * entry of the unsupport_features array; an empty array allows everything.
     */
    public static boolean isFeatureSupported(Context context, String feature) {
        String[] unsupport_features = context.getResources().getStringArray(R.array.unsupport_features);
        if (unsupport_features != null && unsupport_features.length > 0) {
            for (String unsupport_feature : unsupport_features) {
                if (feature.equals(unsupport_feature)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads metadata from the file at the item's path and updates the item: EXIF for type 1,
     * MediaMetadataRetriever and MediaExtractor for type 0. It then saves the item and emits that
     * same instance. Any failure is printed and the item is still emitted, with whatever fields
     * were set before the failure. The work runs on the io scheduler and delivers on the main
     * thread.
     */
    public static Observable<DBLocalMediaItem> extractMediaInfo(final DBLocalMediaItem mediaItem) {

        Observable<DBLocalMediaItem> o = Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(ObservableEmitter<DBLocalMediaItem> emitter) throws Exception {
                try {
                    // The flag is set before any reading, so an item is marked as extracted even
                    // when the reads fail, and resolveMediaLocation will not extract it again.
                    mediaItem.setHasExtInfo(true);
                    if (mediaItem.getType() == 1) {
                        androidx.exifinterface.media.ExifInterface exifInterface = new androidx.exifinterface.media.ExifInterface(mediaItem.getPath());
                        double[] latlng;
                        // GPS position and capture time are taken from EXIF only for device types
                        // of 42 and above; the size is read for all images.
                        if (mediaItem.getDeviceType() != null && mediaItem.getDeviceType() >= 42) {
                            latlng = exifInterface.getLatLong();
                            if (latlng != null) {
                                // a position near 0,0 on both axes is treated as missing
                                boolean nowhere = latlng[0] > -1.017 && latlng[0] < 1.017;
                                boolean noplace = latlng[1] > -1.017 && latlng[1] < 1.017;
                                if (!nowhere || !noplace) {
                                    mediaItem.setLatitude(String.valueOf(latlng[0]));
                                    mediaItem.setLongitude(String.valueOf(latlng[1]));
                                }
                            }
                            String dateTime = exifInterface.getAttribute("DateTime");
                            if (!TextUtils.isEmpty(dateTime)) {
                                mediaItem.setPhotoDateTime(dateTime);
                            }
                        }

                        String width = exifInterface.getAttribute(androidx.exifinterface.media.ExifInterface.TAG_IMAGE_WIDTH);
                        String height = exifInterface.getAttribute(androidx.exifinterface.media.ExifInterface.TAG_IMAGE_LENGTH);
                        // Sizes that are empty or the string 0 are treated as unknown, so the
                        // stored width and height stay as they were.
                        if (!TextUtils.isEmpty(width) && !"0".equals(width) && !TextUtils.isEmpty(height) && !"0".equals(height)) {
                            mediaItem.setWidth(width);
                            mediaItem.setHeight(height);
                        }
                    } else if (mediaItem.getType() == 0) {
                        // As with images, the capture date is read only for device types of 42 and
                        // above; it is stored even when the retriever returns null.
                        if (mediaItem.getDeviceType() != null && mediaItem.getDeviceType() >= 42) {
                            MediaMetadataRetriever retriever = null;
                            try {
                                retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(mediaItem.getPath());
                                String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                                mediaItem.setPhotoDateTime(date);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    retriever.release();
                                } catch (Exception e) {
                                }
                            }
                        }

                        MediaExtractor extractor = null;
                        try {
                            extractor = new MediaExtractor();
                            extractor.setDataSource(mediaItem.getPath());
                            int count = extractor.getTrackCount();
                            int maxW = 0, maxH = 0;
                            int fps = 0;
                            long duration = 0;
                            MediaFormat format;
                            // Keeps the video track with the largest pixel area. With a 1920x1080
                            // track followed by a 1280x720 one, the second has 921600 pixels, not
                            // more than 2073600, so it is skipped and its frame rate and duration
                            // are ignored. A track without size keys still overwrites fps and
                            // duration.
                            for (int i = 0; i < count; i++) {
                                format = extractor.getTrackFormat(i);
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("video/")) {
                                    if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                                        int w = format.getInteger(MediaFormat.KEY_WIDTH);
                                        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
                                        if (w * h <= maxW * maxH) {
                                            continue;
                                        }
                                        maxW = w;
                                        maxH = h;
                                    }

                                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                        fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                    }

                                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                        // MediaFormat durations are in microseconds; dividing by
                                        // 1000 stores milliseconds, so 12,345,678 becomes 12345.
                                        duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                                    }
                                }
                            }
                            if (maxW > 0 && maxH > 0) {
                                mediaItem.setWidth(String.valueOf(maxW));
                                mediaItem.setHeight(String.valueOf(maxH));
                            }
                            if (fps > 0) {
                                mediaItem.setFps((float) fps);
                            }
                            if (duration > 0) {
                                mediaItem.setDuration(duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                extractor.release();
                            } catch (Exception e) {
                            }
                        }

                        if (!TextUtils.isEmpty(mediaItem.getExtFile())) {
                            deleteExtFile(mediaItem.getExtFile());
                        }
                    }

                    LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(mediaItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A disposed subscriber gets nothing, though the item has already been saved by
                // then.
                if (emitter.isDisposed()) return;
                emitter.onNext(mediaItem);
                emitter.onComplete();
            }
        });
        return o.compose(RxSchedulers.ioToMainTransformer());
    }

    private static void deleteExtFile(String extFile) {
    }

    /**
     * Fills in the item's POI name and address from its GPS position. Items that already have an
     * address are returned at once. Items not yet extracted go through extractMediaInfo first.
     * Coordinates are parsed, reverse geocoded, stored and the item is saved. A missing position
     * or a failed geocode ends the stream with an error.
     */
    public static Observable<DBLocalMediaItem> resolveMediaLocation(final DBLocalMediaItem mediaItem) {
        if (!TextUtils.isEmpty(mediaItem.getPoiAddress())) {
            return Observable.just(mediaItem);
        }
        return (mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo() ? Observable.just(mediaItem) : extractMediaInfo(mediaItem))
                .flatMap(new Mapper<DBLocalMediaItem, ObservableSource<Pair<Double,Double>>>() {
                    @Override
                    public ObservableSource<Pair<Double,Double>> apply(DBLocalMediaItem item) throws Exception {
                        // Latitude or longitude strings that are null or do not parse stay at 0,
                        // so an item with no stored position reaches the both-zero check below.
                        double lat = 0;
                        double lon = 0;
                        try {
                            lat = Double.parseDouble(item.getLatitude());
                        } catch (Exception e) {}
                        try {
                            lon = Double.parseDouble(item.getLongitude());
                        } catch (Exception e) {}
                        if (lat == 0 && lon == 0) {
                            return Observable.error(new Exception("no gps"));
                        }
                        Pair<Double,Double> latLon = new Pair<>(lat, lon);
                        return Observable.just(latLon);
                    }
                })
                .flatMap(new Mapper<Pair<Double,Double>, ObservableSource<Pair<String,String>>>() {
                    @Override
                    public ObservableSource<Pair<String,String>> apply(Pair<Double,Double> latlon) throws Exception {
                        return geocodeLocation(latlon.first, latlon.second);
                    }
                })
                .flatMap(new Mapper<Pair<String,String>, ObservableSource<DBLocalMediaItem>>() {
                    @Override
                    public ObservableSource<DBLocalMediaItem> apply(Pair<String,String> name) throws Exception {
                        // Writes to the outer mediaItem; extractMediaInfo emits that same
                        // instance, so both branches update one object.
                        mediaItem.setPoiName(name.first);
                        mediaItem.setPoiAddress(name.second);
                        LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(mediaItem);
                        return Observable.just(mediaItem);
                    }
                });
    }

    /**
     * Clears preferences, cached database rows, plugin caches and the cache directories, but first
     * reads back the debug flag, last version and three guide flags so they survive. The login
     * token is restored only when clearCache is false; otherwise the data repository is cleared as
     * well. File deletion and the callback run on a new background thread, so the callback is not
     * on the main thread.
     */
    public static void resetAppData(Context context, boolean clearCache, Callable callback) {
        // clearUserToken hands back the token it removed, which is what allows it to be saved
        // again below.
        UserToken userToken = LoginManager2.getInstance().clearUserToken();
        // These reads must come before clearDefaultPreferences, or the defaults would be written
        // back instead.
        int isUserDebug = (int) PreferenceUtils.getDefaultValue(context, "saved.isUserDebug", -1);
        String saved_last_version = (String) PreferenceUtils.getDefaultValue(context, "saved.last.app.version", "");

        boolean saved_welcome_finish_flag = (boolean) PreferenceUtils.getDefaultValue(context, "saved.welcome.finsh", false);
        boolean saved_myzone_guide_flag = (boolean) PreferenceUtils.getDefaultValue(context, "saved.myzone.guide", false);
        boolean saved_main_zone_guide_flag = (boolean) PreferenceUtils.getDefaultValue(context, "saved.main.zone.guide", false);
        PreferenceUtils.clearDefaultPreferences(context);

        // delete cached car services
        DbService.getInstance(context).deleteCarserviceAccountcars();

        // delete cached stream tips
        DbService.getInstance(context).deleteAccountHomeStreamTips();

        // clear plugin data
        Map<String, IPlatformPlugin> platformPluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
        for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
            if (platformPlugin != null)
                platformPlugin.clearCache(context);
        }

        if (!clearCache) {
            LoginManager2.getInstance().saveUserToken(userToken);
        } else {
            DataRepository.getInstance(context).clearAll();
        }

        PreferenceUtils.putDefaultValue(context, "saved.isUserDebug", isUserDebug);
        PreferenceUtils.putDefaultValue(context, "saved.last.app.version", saved_last_version);

        PreferenceUtils.putDefaultValue(context, "saved.welcome.finsh", saved_welcome_finish_flag);
        PreferenceUtils.putDefaultValue(context, "saved.myzone.guide", saved_myzone_guide_flag);
        PreferenceUtils.putDefaultValue(context, "saved.main.zone.guide", saved_main_zone_guide_flag);

        // Deletion errors are ignored so the callback still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtil.deleteRecursively(context.getCacheDir());
                    FileUtil.deleteFileByPath(FileUtil.getExternalCacheDirPath());
                } catch (Exception e) {
                }

                try {
                    if (callback != null) {
                        callback.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Like resetAppData with a full clear, but only the debug flag and last version survive; the
     * guide flags and login token are dropped and the repository is always cleared. Everything
     * runs on the calling thread.
     */
    public static void resetUserState(Context context) {
        LoginManager2.getInstance().clearUserToken();
        int isUserDebug = (int) PreferenceUtils.getDefaultValue(context, "saved.isUserDebug", -1);
        String saved_last_version = (String) PreferenceUtils.getDefaultValue(context, "saved.last.app.version", "");


        PreferenceUtils.clearDefaultPreferences(context);

        // delete cached car services
        DbService.getInstance(context).deleteCarserviceAccountcars();

        // delete cached stream tips
        DbService.getInstance(context).deleteAccountHomeStreamTips();

        // clear plugin data
        Map<String, IPlatformPlugin> platformPluginMap = BaseApplication.fromContext(context).getPlatformPlugins();
        for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
            if (platformPlugin != null)
                platformPlugin.clearCache(context);
        }

        DataRepository.getInstance(context).clearAll();

        PreferenceUtils.putDefaultValue(context, "saved.isUserDebug", isUserDebug);
        PreferenceUtils.putDefaultValue(context, "saved.last.app.version", saved_last_version);

    }


    /*
     * 使用%%做消息的分隔符
     * */

    public static String getPrefixBeforeDelimiter(String text) {
        // Returns the trimmed text before the first %%, for example Title %% body gives Title;
        // text without %% is returned untouched and untrimmed.
        String prefix = text;
        if (text.contains("%%")) {
            prefix = text.split("%%")[0].trim();
        }
        return prefix;
    }

    /**
     * Removes only the first %% and trims the ends, so Title %% body becomes Title  body with two
     * inner spaces kept.
     */
    public static String removeDelimiter(String text) {
        String newString = text;
        if (text.contains("%%")) {
            newString = text.replaceFirst("%%", "").trim();
        }
        return newString;
    }

    /**
     * The size is the bitmap's uncompressed pixel byte count in KB. At 32 KB or more the bitmap is
     * PNG-encoded with quality round(32 / size * 100): a 100x100 ARGB_8888 bitmap is 40000 bytes,
     * or 39.06 KB, giving 82. Smaller bitmaps go to BitmapUtils.bitmapToByteArray.
     */
    public static byte[] bitmapToBytes(Bitmap scaledBitmap) {
        final float maxSize = 32.0F;
        float imageSize = scaledBitmap.getByteCount() / 1024.0F;
        byte[] result;
        if (imageSize >= maxSize) {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.PNG,  Math.round(maxSize / imageSize * 100.0F), arrayOutputStream);
            result = arrayOutputStream.toByteArray();
        } else{
            result = BitmapUtils.bitmapToByteArray(scaledBitmap);
        }
        return result;
    }

    /**
     * The context is not used. Locale.ENGLISH keeps month and day names in English whatever the
     * device language.
     */
    public static String formatDate(Context context, Long time, String format){
        return new SimpleDateFormat(format, Locale.ENGLISH).format(time);
    }

    /**
     * Returns null for a null context or when the label lookup throws.
     */
    public static String getAppName(Context context) {
        if (context == null) return null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the regions.json asset fully in 4 KB chunks and parses it into a list of RegionModel.
     * It returns null on any read or parse failure.
     */
    public static List<RegionModel> loadRegions(final Context context) {
        List<RegionModel> regionList = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("regions.json");
            bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024 * 4];
            int nRead = -1;
            while ((nRead = is.read(buff)) != -1) {
                bos.write(buff, 0, nRead);
            }
            // toString uses the platform default charset.
            String jsonData = bos.toString();
            regionList = JsonUtils.fromJson(jsonData, new TypeToken<List<RegionModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
            }
        }
        return regionList;
    }

    /**
     * Renders the view through its drawing cache. A view that has not been laid out yet is first
     * measured at the display width, with unspecified height, and laid out so it has a size to
     * draw. Returns null when no cache could be built.
     */
    public static Bitmap captureView(Context context, View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            view.measure(View.MeasureSpec.makeMeasureSpec(wm.getDefaultDisplay().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
        }
        Bitmap viewBitmap = null;
        if (view.getDrawingCache() != null) {
            // The cache is copied before caching is turned off, so the returned bitmap is not the
            // view's own cache object.
            viewBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        }
        return viewBitmap;
    }

    /**
     * Same calendar year and at most 24 hours in the past gives a relative text; other times in
     * the same year, including future ones, use the month format, and other years the year format.
     * For a now value, null means the current time.
     */
    public static String formatCommentTime(Date sDate, Date nowDate, Context context) {
        Date now = (nowDate == null? new Date() : nowDate);
        SimpleDateFormat df1 = new SimpleDateFormat(context.getString(R.string.my_zone_comment_year_format));
        SimpleDateFormat df2 = new SimpleDateFormat(context.getString(R.string.my_zone_comment_month_format));
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(sDate);
        if (nowCalendar.get(Calendar.YEAR) == tempCalendar.get(Calendar.YEAR)) {
            if (nowCalendar.getTimeInMillis() - tempCalendar.getTimeInMillis() > 0 && nowCalendar.getTimeInMillis() - tempCalendar.getTimeInMillis() <= 24 * 60 * 60 * 1000) {
                long diff = nowCalendar.getTimeInMillis() - tempCalendar.getTimeInMillis();
                // Whole units are floored: 90 minutes ago shows 1 hour, 30 minutes shows 30, and
                // one minute or less shows the just-now text.
                if (diff >= 60 * 60 * 1000) {
                    return context.getString(R.string.my_zone_comment_time_hour, (diff /(60 * 60 * 1000)));
                } else if(diff > 60 * 1000){
                    return context.getString(R.string.my_zone_comment_time_min, (diff /(60 * 1000)));
                } else{
                    return context.getString(R.string.my_zone_comment_time_now);
                }

            }
            return df2.format(sDate);
        }
        return df1.format(sDate);
    }

    /**
     * Start of the month containing aLong in the default time zone, for example any moment in
     * March gives 1 March at 00:00:00.000.
     */
    public static Long getMonthStart(Long aLong) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(aLong));
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }

    /**
     * getActualMaximum gives the real last day, so February in a leap year ends on the 29th at
     * 23:59:59.999.
     */
    public static Long getMonthEnd(Long aLong) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(aLong));
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.MILLISECOND,999);
        return calendar.getTimeInMillis();
    }

    /**
     * Labels sDate relative to nowDay: today if at or after it, yesterday if up to 24 hours
     * before, the day before yesterday if 24 to 48 hours before, otherwise the time format.
     * Exactly 24 hours matches yesterday first. A parse failure returns an empty string.
     */
    public static String formatRelativeDay(Date sDate, Date nowDate, Context context) {
        Date now = (nowDate == null? new Date() : nowDate);
        SimpleDateFormat df1 = new SimpleDateFormat(context.getString(R.string.my_zone_compare_format));
        SimpleDateFormat df2 = new SimpleDateFormat(context.getString(R.string.my_zone_time_format));
        String nowText = df1.format(now);
        Date nowDay = null;
        try {
            // Formatting now with the compare pattern and parsing it back drops every field that
            // pattern leaves out, and the result is the reference point for the comparisons.
            nowDay = df1.parse(nowText);
            if (nowDay.getTime() - sDate.getTime() <= 0) {
                return context.getString(R.string.today);
            } else if (nowDay.getTime() - sDate.getTime() > 0 && nowDay.getTime() - sDate.getTime() <= 24 * 60 * 60 * 1000) {
                return context.getString(R.string.yesterday);
            } else if (nowDay.getTime() - sDate.getTime() >= 24 * 60 * 60 * 1000 && nowDay.getTime() - sDate.getTime() <= 2 * 24 * 60 * 60 * 1000) {
                return context.getString(R.string.my_zone_day_befor_yesterday);
            }
            return df2.format(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Compares calendar fields rather than elapsed time. The same day gives today plus HH:mm, one
     * day earlier gives yesterday, and 2 to 7 days earlier in the same month gives the weekday
     * name. For example, today the 15th and a target on the 10th gives 5 days and a weekday. Later
     * targets in the month fall through to MM-dd.
     */
    public static String formatRecentTime(Context context, long timestamp) {
        final String[] WEEK_DAYS = new String[] {
                context.getResources().getString(R.string.sunday),
                context.getResources().getString(R.string.monday),
                context.getResources().getString(R.string.tuesday),
                context.getResources().getString(R.string.wednesday),
                context.getResources().getString(R.string.thursday),
                context.getResources().getString(R.string.friday),
                context.getResources().getString(R.string.saturday)};

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timestamp);

        int currentY = currentCalendar.get(Calendar.YEAR);
        int targetY = targetCalendar.get(Calendar.YEAR);
        int currentM = currentCalendar.get(Calendar.MONTH) + 1;
        int targetM = targetCalendar.get(Calendar.MONTH) + 1;
        int currentD = currentCalendar.get(Calendar.DATE);
        int targetD = targetCalendar.get(Calendar.DATE);

        int targetH = targetCalendar.get(Calendar.HOUR_OF_DAY);
        int targetMin = targetCalendar.get(Calendar.MINUTE);

        if (targetY == currentY) {
            if (targetM == currentM) {
                if (targetD == currentD) {
                    return String.format(Locale.ENGLISH, "%s %02d:%02d", context.getString(R.string.today), targetH, targetMin);
                }
                int day = currentD - targetD;
                if (day == 1) {
                    return String.format(Locale.ENGLISH, "%s %02d:%02d", context.getString(R.string.yesterday), targetH, targetMin);
                }
                if (day > 1 && day <= 7) {
                    // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes WEEK_DAYS,
                    // which starts with Sunday.
                    int weekDay = targetCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if (weekDay < 0) {
                        weekDay = 0;
                    }
                    return String.format(Locale.ENGLISH, "%s %02d:%02d", WEEK_DAYS[weekDay], targetH, targetMin);
                }
                // > 7 day
                return String.format(Locale.ENGLISH, "%02d-%02d", targetM, targetD);
            }
            // diff month
            return String.format(Locale.getDefault(), "%02d-%02d", targetM, targetD);
        }
        // diff year
        return String.format(Locale.getDefault(), "%04d-%02d-%02d  %02d:%02d", targetY, targetM, targetD, targetH, targetMin);
    }

    /**
     * Returns the first platform plugin in map order whose supportList contains the device type,
     * or null when none does.
     */
    public static IPlatformPlugin findPluginForDevice(Context context, DeviceType deviceType) {
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(context).getPlatformPlugins();
        for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
            if (platformPlugin.supportList().contains(deviceType)) {
                return platformPlugin;
            }
        }
        return null;
    }

    /**
     * Pixel width and height of the default display, as first and second.
     */
    public static Pair<Integer, Integer> getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return Pair.create(dm.widthPixels, dm.heightPixels);
    }

    /**
     * For video types, looks in MediaStore for a row whose file path ends with the file name or
     * whose display name equals it, and uses the first row's id. Otherwise, or if the lookup
     * throws (a null cursor included), it builds a FileProvider Uri with the package name plus
     * .fileprovider as the authority.
     */
    private static Uri getMediaUri(Context c, String type, File file) {
        Uri uri = null;
        try {
            if(type.startsWith("video") || type.startsWith("VIDEO")){
                String selection = "_data like ? OR " + MediaStore.Video.Media.DISPLAY_NAME + "=?";
                String[] selectionArgs = {"%" + file.getName(), file.getName()};
                Cursor cursor = c.getContentResolver().query(MediaStore.Video.Media.getContentUri("external"), null, selection, selectionArgs, null);
                try {
                    if(cursor.moveToFirst()){
                        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                        if(columnIndex >= 0){
                            int id = cursor.getInt(columnIndex);
                            if(id > 0){
                                uri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), id);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(uri == null){
            uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
        }

        return uri;
    }

    /**
     * Each catalogue entry adds the first platform plugin supporting its device type, in catalogue
     * order. A platform plugin that supports several entries therefore appears once per entry.
     */
    public static List<IPlatformPlugin> getSupportedPlugins(Context context) {
        List<IPlatformPlugin> platformPlugins = new ArrayList<>();
        Map<String, IPlatformPlugin> platformPluginMap = MiDrive.getFromContext(context).getPlatformPlugins();
        if (platformPluginMap != null && platformPluginMap.size() > 0) {
            PluginList pluginList = loadPluginList(context);
            for (PluginList.Plugin plugin : pluginList.getPluginList()) {
                for (IPlatformPlugin platformPlugin : platformPluginMap.values()) {
                    if (platformPlugin.supportList().contains(plugin.getDeviceType())) {
                        platformPlugins.add(platformPlugin);
                        break;
                    }
                }
            }
        }
        return platformPlugins;
    }

    /**
     * The link and text are inserted as given into the anchor markup.
     */
    public static String buildLink(String link, String text) {
        return String.format("<a href=\"%1$s\">%2$s</a>", link, text);
    }

    /**
     * False only for channels 2001001 and 2001002; every other channel counts as standard.
     */
    public static boolean isStandardModel() {
        long appChannel = MiDrive.getFromContext(BaseApplication.getAppContext()).getChannelCode();
        return appChannel != 2001001L && appChannel != 2001002L;
    }

    public static boolean isRtlLayout() {
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Strict comparison: 32001001 itself gives false and 32001002 gives true; null gives false.
     */
    public static boolean isAfterVersion(Long version) {
        if (version == null) {
            return false;
        } else {
            return version > 32001001;
        }
    }

    /**
     * Joins with one slash and no normalising, so a and b give a/b while a/ and b give a//b.
     */
    public static String joinPath(String text1, String text2) {
        return String.format(Locale.ENGLISH,"%1$s/%2$s", text1, text2);
    }

    /**
     * Starts from the saved region. When isNeedSet is true the saved value is passed through
     * unchanged. Otherwise the bundled regions are loaded and the server's country code is matched
     * against them. A match is saved to preferences and returned. A failed or incomplete response
     * gives an empty RegionModelSP that is not saved. A missing or empty region list ends the
     * stream with an error.
     */
    public static Observable<RegionModelSP> getRegionSettings(Context context) {
        return loadSavedRegion(context)
                .flatMap(new Mapper<RegionModelSP, ObservableSource<RegionModelSP>>() {
                    @Override
                    public ObservableSource<RegionModelSP> apply(RegionModelSP sp) throws Exception {
                        if (sp.isNeedSet()) {
                            return Observable.just(sp);
                        }
                        final List<RegionModel> regions = loadRegions(context);
                        if (regions == null || regions.size() == 0) {
                            return Observable.error(new Exception("no found region json"));
                        }
                        return MiDriveApi.getCountryCodes()
                                .map(new Mapper<MaiCommonResult<CountryCode>, RegionModelSP>() {
                                    @Override
                                    public RegionModelSP apply(MaiCommonResult<CountryCode> result) throws Exception {
                                        RegionModelSP sp = new RegionModelSP();
                                        if (!result.isSuccess()) return sp;
                                        if (result.resultBodyObject == null) return sp;
                                        if (result.resultBodyObject.getResponseType() == null) return sp;
                                        if (result.resultBodyObject.getCountryCode() == null) return sp;
                                        for (RegionModel region : regions) {
                                            if (region.getCountry_code().equals(result.resultBodyObject.getCountryCode())) {
                                                Integer type = result.resultBodyObject.getResponseType();
                                                // Only response type 2 marks the region as set by
                                                // the user.
                                                sp.setUserSet(type != null && type == 2);
                                                sp.setRegionModel(region);
                                                PreferenceUtils.putDefaultValue(context, "saved.app.region", JsonUtils.toJson(sp));
                                                break;
                                            }
                                        }
                                        return sp;
                                    }
                                } );

                    }
                });
    }

    public static int[] getLimitedChannels(Resources resources) {
        return resources.getIntArray(R.array.limited_device_channel_list);
    }

    /**
     * Reads the saved region JSON on each subscription. An empty or unparsable value gives a new
     * RegionModelSP.
     */
    public static Observable<RegionModelSP> loadSavedRegion(Context context) {
        return Observable.create(new ObservableOnSubscribe<RegionModelSP>() {
            @Override
            public void subscribe(ObservableEmitter<RegionModelSP> emitter) throws Exception {
                String json = (String) PreferenceUtils.getDefaultValue(context, "saved.app.region", "");
                RegionModelSP sp = new RegionModelSP();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        sp = JsonUtils.fromJson(json, RegionModelSP.class);
                    } catch (Exception e) {
                    }
                }
                emitter.onNext(sp);
                emitter.onComplete();
            }
        });
    }
}
