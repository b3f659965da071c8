/*
 * Describes one dash-cam model to the rest of the app as a process-wide singleton. Callers read
 * its answers to decide what to offer for this device: capability flags, firmware name, resource
 * ids, Wi-Fi SSID prefix and the supported device type. The constructor also initializes
 * BluetoothManager with a logger that forwards BLE messages to LogUtils. Apart from the singleton
 * reference, the only stored state is the channel written by setDeviceChannel and read by
 * getChannel. Voice-help text is built from getVoiceArr by the two voice-string methods, both
 * through CalveRelUtils.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.DR1500SettingConfig;
import app.calverel.menu.SettingMenuProvider2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.LogUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 1500 海思平台  calverel 类
 */
public class Mai1500HisiCalveRelIntl extends CalveRel {

    /**
     * Log tag for this class.
     */
    private static final String TAG = "Mai1500HisiDashCamIntl";

    /**
     * Created lazily by getInstance and never cleared, so the one instance, and the Bluetooth
     * setup its constructor performs, last for the life of the process.
     */
    private static Mai1500HisiCalveRelIntl sInstance;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     * Only the first call's context is used; context arguments on later calls are ignored.
     */
    public static synchronized Mai1500HisiCalveRelIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1500HisiCalveRelIntl(context);
        }
        return sInstance;
    }

    /**
     * Holds the channel last passed to setDeviceChannel. It is null until that method is first
     * called and is overwritten on every call.
     */
    private Long mChannel;


    /**
     * Private, so getInstance is the only way to build the object, and this class calls
     * BluetoothManager.init at most once.
     */
    private Mai1500HisiCalveRelIntl(Context context) {
        super(context);
        // Bluetooth setup runs once, inside the singleton constructor. Any exception is logged
        // and the instance is still created, and BLE calls may then fail later.
        try {
            //noinspection ConstantConditions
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
            LogUtils.error(TAG, "Bluetooth init failed: " + e);
        }
    }


    @Override
    public boolean support4G() {
        return false;
    }

    @Override
    public int getCalveRelCategory() {
        return 1;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1500";
    }

    /**
     * Builds a new one-element list on each call, so a caller that edits the result does not
     * change what later callers receive.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(42002);
        type.setType(42);
        supportList.add(type);
        return supportList;
    }

    /**
     * The deviceType argument is not consulted; each call simply replaces the stored channel.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1500HisiDashCamIntl";
    }

    //插件图
    @Override
    public int getPluginIcon() {
        return 0;
    }

    //插件名
    @Override
    public String getPluginName() {
        // The display name is looked up from the key returned by getPlugin, so changing that key
        // changes which name is found.
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    //插件简单图标
    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1500_intl;
    }

    //插件插图
    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1500_intl;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public SettingMenuProvider2 getSettingConfig() {
        return new DR1500SettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1500_snapshot_device_intl;
    }
    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M500_"};
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;

    }


    @Override
    public String[] getVoiceArr() {
        // The strings are fetched through the context on every call, so they follow the resource
        // configuration in effect at that moment. The array always has six entries.
        String[] voiceArr = new String[]{mContext.getString(R.string.dc_voice_info_2_en_ver2),
                mContext.getString(R.string.dc_voice_info_3_en),
                mContext.getString(R.string.dc_voice_info_4_en),
                mContext.getString(R.string.dc_voice_info_5_en),
                mContext.getString(R.string.dc_voice_info_6_en),
                mContext.getString(R.string.dc_voice_info_7_en),


        };
        return voiceArr;
    }

    @Override
    public String getVoiceString(String voiceFlag) {
        // The voiceFlag argument is not used; the text depends only on getVoiceArr and the plugin
        // name.
        String[] voiceArr = getVoiceArr();
        return CalveRelUtils.buildVoiceExplain(mContext, voiceArr, getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        // Uses the same six strings as getVoiceString but joins them with a pipe-based helper
        // instead of building an explanation text.
        String[] voiceArr = getVoiceArr();
        return CalveRelUtils.joinWithPipe(mContext, voiceArr);
    }

    @Override
    public boolean supportOfflineWheelPath() {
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
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportTirePress() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

}
