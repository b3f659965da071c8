/*
 * Configures the international variant of the Mai4800Hisi device on top of Mai4800HisiCalveRel. It
 * overrides the plugin ID, the feature flags, the 4G cards, the supported device type and the
 * voice guide texts. The single instance is created lazily by getInstance and kept for the
 * process, so it holds the Context from the first call. support4G combines the app's channel code
 * with an optional IConfigProvide service, and getVoiceArr picks one of three string lists from a
 * saved language preference.
 */
package com.mibetro.calverel;

import android.content.Context;

import com.mibetro.calverel.ui.adapter.CardGridAdapter;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.ArrayList;
import java.util.List;

public class Mai4800HisiCalveRelIntl extends Mai4800HisiCalveRel {

    private static final String TAG = "Mai4800HisiDashCamIntl";

    /**
     * Holds the one instance, which is set once under the class lock in getInstance and never
     * cleared.
     */
    private static Mai4800HisiCalveRelIntl sInstance;

    /**
     * Synchronized so that two threads on first use cannot build two instances; the Context passed
     * on any later call is ignored.
     */
    public static synchronized Mai4800HisiCalveRelIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4800HisiCalveRelIntl(context);
        }
        return sInstance;
    }

    private Mai4800HisiCalveRelIntl(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "Mai4800HisiDashCamIntl";
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean support4G() {
        long channelCode = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelCode();
        // All three checks must pass. A null service gives false before isSupport4G is called.
        // With 4G enabled, channel 2001004 gives true while channel 2001006 gives false.
        IConfigProvide service = RouteNavigator.getService(IConfigProvide.class);
        // 4G is offered only on a few distribution channels
        return service != null && service.isSupport4G() && (channelCode == 2001004L || channelCode == 2001005L|| channelCode == 2001013L);
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // A new list is built on each call, so a caller that edits it does not change later
        // results; the order is P2P, LOC, ALARM.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.ALARM);
        return list;
    }

    @Override
    public List<DeviceType> supportList() {
        // Exactly one device type is claimed here: module 86002 of type 86, in a fresh list per
        // call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(86002);
        deviceType.setType(86);
        list.add(deviceType);
        return list;
    }

    @Override
    public String[] getVoiceArr() {
        // The stored value is compared with label text read from resources, so it matches only if
        // it equals that label exactly as the current locale renders it.
        String language = (String) PreferenceUtils.getDefaultValue(mContext, "saved.app.intl.default_language", "");
        // equals is called on the resource string, so a null read from the preference store does
        // not throw here and just falls through to the next check.
        if (mContext.getString(R.string.dc_language_japan).equals(language)) {
            // The Japanese list has fourteen entries, with items 13 and 14 placed before item 12.
            return new String[] {
                    mContext.getString(R.string.dc_voice_info_1_jp),
                    mContext.getString(R.string.dc_voice_info_2_jp),
                    mContext.getString(R.string.dc_voice_info_3_jp),
                    mContext.getString(R.string.dc_voice_info_4_jp),
                    mContext.getString(R.string.dc_voice_info_5_jp),
                    mContext.getString(R.string.dc_voice_info_6_jp),
                    mContext.getString(R.string.dc_voice_info_7_jp),
                    mContext.getString(R.string.dc_voice_info_8_jp),
                    mContext.getString(R.string.dc_voice_info_9_jp),
                    mContext.getString(R.string.dc_voice_info_10_jp),
                    mContext.getString(R.string.dc_voice_info_11_jp),
                    mContext.getString(R.string.dc_voice_info_13_jp),
                    mContext.getString(R.string.dc_voice_info_14_jp),
                    mContext.getString(R.string.dc_voice_info_12_jp)
            };
        } else if (mContext.getString(R.string.dc_language_italiano).equals(language)) {
            // The Italian list keeps the same fourteen-entry layout as the Japanese one, including
            // the 13, 14, 12 order at the end.
            return new String[] {
                    mContext.getString(R.string.dc_voice_info_1_it),
                    mContext.getString(R.string.dc_voice_info_2_it),
                    mContext.getString(R.string.dc_voice_info_3_it),
                    mContext.getString(R.string.dc_voice_info_4_it),
                    mContext.getString(R.string.dc_voice_info_5_it),
                    mContext.getString(R.string.dc_voice_info_6_it),
                    mContext.getString(R.string.dc_voice_info_7_it),
                    mContext.getString(R.string.dc_voice_info_8_it),
                    mContext.getString(R.string.dc_voice_info_9_it),
                    mContext.getString(R.string.dc_voice_info_10_it),
                    mContext.getString(R.string.dc_voice_info_11_it),
                    mContext.getString(R.string.dc_voice_info_13_it),
                    mContext.getString(R.string.dc_voice_info_14_it),
                    mContext.getString(R.string.dc_voice_info_12_it)
            };
        }
        // Any language that matches neither label gets this English list of fourteen entries,
        // which is built from a different set of string IDs than the other two.
        return new String[] {
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                mContext.getString(R.string.dc_voice_info_6_en),
                mContext.getString(R.string.dc_voice_info_7_en),
                mContext.getString(R.string.dc_voice_info_4_en),
                mContext.getString(R.string.dc_voice_info_5_en_ver2),
                mContext.getString(R.string.dc_voice_info_15_en),
                mContext.getString(R.string.dc_voice_info_16_en),
                mContext.getString(R.string.dc_voice_info_17_en),
                mContext.getString(R.string.dc_voice_info_18_en),
                mContext.getString(R.string.dc_voice_info_19_en),
                mContext.getString(R.string.dc_voice_info_10_en),
                mContext.getString(R.string.dc_voice_info_11_en),
                mContext.getString(R.string.dc_voice_info_20_en)
        };
    }
}
