/*
 * A singleton CalveRel for a model that supports two device types (modules 29002 and 29003, type
 * 29) and two SSID prefixes. Its firmware file depends on the inherited default channel: the first
 * five decimal digits are compared with MODULE_INLAND, and a match or a null channel selects the
 * A05 file, while any other prefix selects A04. getOtaFName and getOtaConfig make the same choice,
 * and the second wraps it in an OtaConfig. It also supplies a CalveRelSettingConfig and reports
 * offline wheel-path support.
 */
package com.mibetro.calverel;

import android.content.Context;

import app.calverel.menu.CalveRelSettingConfig;
import app.calverel.menu.SettingMenuProvider2;

import com.mibetro.calverel.model.config.OtaConfig;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai10A04MstarCalveRel extends CalveRel {
    private static final String TAG = "Mai10A04MstarDashCam";

    /**
     * Matches the second module in supportList and is compared with the leading digits of the
     * default channel.
     */
    private static final String MODULE_INLAND = "29003";

    private static Mai10A04MstarCalveRel sInstance;

    /**
     * Lazily created under the class lock; later calls return the same instance.
     */
    public static synchronized Mai10A04MstarCalveRel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai10A04MstarCalveRel(context);
        }
        return sInstance;
    }

    private Mai10A04MstarCalveRel(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "Mai10A04MstarDashCam";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0010;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_mailowcost_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return CalveRelUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }


    /**
     * @return 是否支持4G
     */
    @Override
    public boolean support4G() {
        return false;
    }
    @Override
    public SettingMenuProvider2 getSettingConfig() {
        // A new settings object is built on every call, bound to this instance.
        return new CalveRelSettingConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_low_snapshot_device;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getOtaFName() {
        // The choice uses getDefaultChannel, not the mChannel that this class stores.
        Long c = getDefaultChannel();
        if (c != null) {
            // substring(0, 5) requires at least five characters; a shorter decimal string throws
            // StringIndexOutOfBoundsException. Example: 29002123 gives "29002", which is not
            // 29003, so the A04 file is chosen.
            String m = String.valueOf(c).substring(0, 5);
            if (!MODULE_INLAND.equals(m)) {
                return "FW_DR0010_A04.lzma";
            }
        }
        // Reached for a null channel or a 29003 prefix.
        return "FW_DR0010_A05.lzma";
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public OtaConfig getOtaConfig(){
        // Same selection as getOtaFName, with A05 as the starting value that a non-matching prefix
        // replaces.
        Long c = getDefaultChannel();
        String ota = "FW_DR0010_A05.lzma";
        if (c != null) {
            String m = String.valueOf(c).substring(0, 5);
            if (!MODULE_INLAND.equals(m)) {
                ota = "FW_DR0010_A04.lzma";
            }
        }
        return new OtaConfig(1,ota,false);
    }

    @Override
    public int getCalveRelCategory() {
        return 0;
    }


    @Override
    public String[] getWifiSSidPrefixs() {
        // Either prefix identifies this model.
        return new String[]{"70mai_Lite2_", "70mai_A500Lite_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call builds a new two-entry list; the second entry carries the MODULE_INLAND module
        // number.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(29002);
        deviceType.setType(29);
        deviceTypeList.add(deviceType);

        DeviceType deviceTypeLmi = new DeviceType();
        deviceTypeLmi.setModule(29003);
        deviceTypeLmi.setType(29);
        deviceTypeList.add(deviceTypeLmi);
        return deviceTypeList;
    }

    /**
     * Null until setDeviceChannel runs, and not read by the OTA selection above.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The deviceType argument is ignored, so a call for either supported module overwrites the
        // same field.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

}
