/*
 * Describes one dash-cam model to the app through CalveRel overrides: the single device type it
 * matches, its icons, config and OTA keys, Wi-Fi SSID prefix, settings menu, detail fragment and
 * many fixed feature flags. getInstance creates one shared instance lazily, and its constructor
 * also starts the Bluetooth manager with a logger that forwards to LogUtils. The voice methods all
 * read getVoiceArr and format its strings in three ways: as a comma list, as an explanation text
 * built by CalveRelUtils, or as a pipe-joined string. The only mutable state is the channel stored
 * by setDeviceChannel.
 */
package com.mibetro.calverel;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.calverel.menu.DR2200SettingConfig;
import app.calverel.menu.SettingMenuProvider2;

import com.mibetro.calverel.model.SimPluginInfo;
import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.calverel.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2200HisiCalveRelIntl extends CalveRel {

    private static final String TAG = "Mai2200HisiDashCamIntl";

    /**
     * Lazily created singleton. Once it is set, it keeps the Context from the first getInstance
     * call for the rest of the process.
     */
    private static Mai2200HisiCalveRelIntl sInstance;

    /**
     * Channel from the last setDeviceChannel call. It is null until that call and is shared by
     * every user of the singleton.
     */
    private Long mChannel;

    /**
     * Private so that instances come only from getInstance. The Bluetooth setup below uses the
     * inherited mContext, so it runs after super(context).
     */
    private Mai2200HisiCalveRelIntl(Context context) {
        super(context);

        // Any exception from Bluetooth setup is swallowed, so the plugin is still built when
        // Bluetooth cannot start. supportBLE still reports true in that case.
        try {
            // Adapter that passes the Bluetooth library's debug, error and warn output to LogUtils
            // with the tag and message unchanged.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    LogUtils.debug(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    LogUtils.error(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    LogUtils.warn(tag, msg);
                }
            });
        } catch (Exception e) {
            // Bluetooth init failures are ignored
        }
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances. The context
     * argument only matters on the first call; later calls ignore it.
     */
    public synchronized static Mai2200HisiCalveRelIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2200HisiCalveRelIntl(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a fresh one-element list on each call, so a caller that modifies it does not
        // affect later results. Module 47002 with type 47 is the only pairing claimed here.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType device = new DeviceType();
        device.setModule(47002);
        device.setType(47);
        supportList.add(device);

        return supportList;
    }

    @Override
    public String getPlugin() {
        // Key used by getPluginName and by every check of this model ("Mai2200HisiDashCamIntl").
        return "Mai2200HisiDashCamIntl";
    }

    @Override
    public String getPluginName() {
        // Looks up the display name by the plugin key, so changing getPlugin also changes which
        // name is found.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 instead of a resource id, so no large icon is supplied for this model.
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2200;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2200;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType device, Long channel) {
        //copy 相关参数
        mChannel = channel;
    }

    @Override
    public String getConfigKey() {
        return "DR2200";
    }

    @Override
    public int getCalveRelCategory() {
        return 3;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public int getGuideWorkMode() {
        return 3;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {"70mai_X200_"};
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2200";
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // Creates a new settings provider bound to this plugin on every call, so callers do not
        // get the same provider object twice.
        return new DR2200SettingConfig(this);
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    /**
     * Joins the voice strings for the guide module. For example, "A","B","C" first become "A,B,C,"
     * and deleting the last character gives "A,B,C". A null or empty array returns "" early;
     * without that check, deleteCharAt would fail on an empty builder.
     */
    public String ctrGuideVoiceData() {
        String[] voiceArr = getVoiceArr();
        StringBuilder builder = new StringBuilder();
        if (voiceArr == null || voiceArr.length == 0) {
            return builder.toString();
        }
        for (String voiceStr : voiceArr) {
            builder.append(voiceStr);
            builder.append(",");
        }
        // 删除最后一个","
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public String ctrSetVoiceData() {
        // Passes the same voice strings and the resolved plugin name to CalveRelUtils and returns
        // the text form of its result.
        return CalveRelUtils.buildVoiceExplain(mContext, getVoiceArr(), this.getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // Eleven prompts in a fixed order, read from resources on each call so that they follow
        // the current configuration. Indexes 0 to 10 set the order for all three voice formats.
        String[] voiceStrings = new String[11];
        voiceStrings[0] = mContext.getString(R.string.dc_voice_info_8_en);
        voiceStrings[1] = mContext.getString(R.string.dc_voice_info_9_en);
        voiceStrings[2] = mContext.getString(R.string.dc_voice_info_2_en);
        voiceStrings[3] = mContext.getString(R.string.dc_voice_info_3_en);
        voiceStrings[4] = mContext.getString(R.string.dc_voice_info_10_en);
        voiceStrings[5] = mContext.getString(R.string.dc_voice_info_11_en);
        voiceStrings[6] = mContext.getString(R.string.dc_voice_info_12_en);
        voiceStrings[7] = mContext.getString(R.string.dc_voice_info_5_en);
        voiceStrings[8] = mContext.getString(R.string.dc_voice_info_4_en);
        voiceStrings[9] = mContext.getString(R.string.dc_voice_info_7_en);
        voiceStrings[10] = mContext.getString(R.string.dc_voice_info_6_en);
        return voiceStrings;
    }

    @Override
    public String getVoiceString(String module) {
        String result = "";
        // Only these two module names are recognised; any other name leaves result as "". A null
        // module throws NullPointerException, because Java's string switch does not accept null.
        switch (module) {
            case "VoiceGuideModule":
                result = ctrGuideVoiceData();
                break;
            case "VoiceSetModule":
                result = ctrSetVoiceData();
                break;
        }
        return result;
    }

    @Override
    public boolean support4G() {
        // The answer comes from the config service found through RouteNavigator. When no provider
        // is registered, the method returns false rather than failing.
        IConfigProvide configProvide = RouteNavigator.getService(IConfigProvide.class);
        return configProvide != null && configProvide.isSupport4G();
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean support4GAnalyst() {
        return true;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // New list on each call, with the cards in the order P2P, LOC, ALARM.
        List<CardGridAdapter.CardType> cardTypeList = new ArrayList<>();
        cardTypeList.add(CardGridAdapter.CardType.P2P);
        cardTypeList.add(CardGridAdapter.CardType.LOC);
        cardTypeList.add(CardGridAdapter.CardType.ALARM);
        return cardTypeList;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportVlog() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[] {R.drawable.dc_ic_4g_active_guide_common_2,
                R.drawable.dc_ic_4g_active_guide_2_dr2200,
                R.drawable.dc_ic_4g_active_guide_3_dr2200};
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // Fills a new object on each call with a localized name string and a drawable id.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public String getVoiceStringNew() {
        // Third format of the same voice array, joined through CalveRelUtils.
        return CalveRelUtils.joinWithPipe(mContext, getVoiceArr());
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2200_snapshot_device;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }
}
