/*
 * Base class for settings-menu providers. It holds the CalveRel and application Context that
 * subclasses use, and supplies default section getters that subclasses override one by one.
 * Besides the empty-list defaults it offers shared helpers: disabling rows that need Wi-Fi,
 * resolving string resources, checking whether offline wheel path is available, expanding a
 * SettingMenu's display values into choice rows, and attaching explanation texts. getMainMenuItems
 * defaults to getBaseItems, so a subclass that overrides neither gets null for the main screen.
 */
package app.calverel.menu;

import android.content.Context;

import androidx.annotation.StringRes;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base provider for the calverel settings screen. Each section getter returns a new empty list
 * unless a subclass overrides it, so callers can iterate the result without a null check.
 * getBaseItems is the exception and returns null here.
 */
public abstract class SettingMenuProvider2 {

    /**
     * Both patterns are zero-width: at the start of the input they succeed only when the text does
     * not begin with the listed prefix. Here "5" passes while "0", "05" and "OFF" fail; the next
     * pattern does the same for "1" and "ON", rejecting "10" and "ONE" as well.
     */
    public static final String NOT_ZERO_OR_OFF_PATTERN = "^(?!0|OFF)";
    public static final String NOT_ONE_OR_ON_PATTERN = "^(?!1|ON)";

    /**
     * Set only by the constructor here. isOfflineWheelPathEnabled calls supportOfflineWheelPath on
     * it, so it must not be null when that method reaches that check.
     */
    public CalveRel calveRel;
    /**
     * Used by isOfflineWheelPathEnabled and getString; the static getAppString fetches the
     * application context itself and does not read this field.
     */
    public Context context;

    /**
     * The context comes from the application getter, not from a parameter, so constructing a
     * provider needs only the CalveRel.
     */
    public SettingMenuProvider2(CalveRel calveRel) {
        this.context = BaseApplication.getAppContext();
        this.calveRel = calveRel;
    }

    public List<SettingMenuItem> getPowerItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getResetItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getLogItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getSystemItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getBootItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVoltageProtectItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    /**
     * Returns the item it was given either way; when isEnabled is false, that item is first
     * switched into the disabled need-Wi-Fi state.
     */
    public SettingMenuItem getEnabledItem(boolean isEnabled, SettingMenuItem enabledItem) {
        if (!isEnabled) {
            return setDisabledNeedWifi(enabledItem);
        }
        return enabledItem;
    }

    public List<SettingMenuItem> getDetectionItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getParkMonitorItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getTimeLapseItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getDataItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getGsensorItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }


    public List<SettingMenuItem> getReservedItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getBaseItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return null;
    }

    /**
     * Changes the passed item in place and returns it, so it can be used inline while adding to a
     * list. Unlike DefaultSettingMenuProvider's applyEnabledStatus, it ignores
     * isEnableAndShowValue and sets the hint in every case.
     */
    public SettingMenuItem setDisabledNeedWifi(SettingMenuItem settingMenuItem) {
        settingMenuItem.setEnabled(false);
        settingMenuItem.setStaticValueDisplay(getAppString(R.string.need_connenct_wifi));
        return settingMenuItem;
    }


    /**
     * Static, so the static helpers and any caller without a provider instance can resolve text.
     * It looks up the application context on each call.
     */
    public static String getAppString(@StringRes int stringRes) {
        return BaseApplication.getAppContext().getString(stringRes);
    }

    public boolean isOfflineWheelPathEnabled(int wpVersion) {
        // All three conditions must hold and are checked left to right, stopping at the first
        // false. With a false feature flag, supportOfflineWheelPath is never called. A wpVersion
        // of 0 or below disables the feature even when the flag and device support are present.
        return BaseApplication.fromContext(context).isFeatureEnabled("wheel-path") && calveRel.supportOfflineWheelPath() && wpVersion > 0;
    }

    public List<SettingMenuItem> getTurnOnOffAlertItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVoiceControlItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getSpeedWatermarkItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAdasItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAdasSwitchItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public Map<Integer, SettingMenu> getSensitivityMenuMap() {
        // A new map is built on each call, so a caller may change it without affecting other
        // callers. Subclasses can swap the key-1 entry for another sensitivity variant.
        Map<Integer, SettingMenu> menuMap = new HashMap<>();
        menuMap.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        menuMap.put(1, SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY);
        return menuMap;
    }


    /**
     * Produces one ROUND row per display value, passing the loop index to each row. For example,
     * three display values give rows for indices 0, 1 and 2, and a null array gives an empty list.
     * setOnlyChoice(true) is applied to the SettingMenu on every pass, and its result is what each
     * row wraps.
     */
    public static List<SettingMenuItem> buildValueItems(SettingMenu settingMenu) {
        List<SettingMenuItem> retList = new ArrayList<>();
        if (settingMenu.getValuesDisplay() != null) {
            for (int i = 0; i < settingMenu.getValuesDisplay().length; i++) {
                retList.add(new SettingMenuItem(settingMenu.setOnlyChoice(true), i, SettingMenuItem.Direction.ROUND));
            }
        }
        return retList;
    }

    public static List<SettingMenuItem> addIntroductions(List<SettingMenuItem> list, String[] explanations) {
        // Explanations are attached by position only when the list is non-empty and there are at
        // least as many texts as rows. For example, three rows with two texts leaves every row
        // untouched. The same list object is returned, including null.
        if (list != null && !list.isEmpty() && explanations != null && list.size() <= explanations.length) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).addIntroduce(explanations[i]);
            }
        }
        return list;
    }

    public List<SettingMenuItem> getCameraItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getTimeItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }


    public List<SettingMenuItem> getP2pBootItems() {
        // Unlike the versioned getters, this one takes no arguments and is not empty by default.
        // It lists the BOOT_UP_ALLOW_P2P_CHOICE values, the menu the main screen's P2P boot route
        // depends on.
        return buildValueItems(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE);
    }

    public List<SettingMenuItem> getWdrItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getLanguageItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAudioNItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getExtraItemsX(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getWheelPathItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getParkEntertimeItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getP1nItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getMonitorLightItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getElectronicDogItems(HisiMenu hisiMenu, Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }
    public List<SettingMenuItem> getCloudElectronicDogItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }


    public List<SettingMenuItem> getVoltageProtectNineItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        List<SettingMenuItem> menuItemList = new ArrayList<>();
        // Among the defaults, this is the only getter that builds a non-empty list by hand: one
        // ROUND row for VOLTAGE_PROTECT_NINE, created with an empty string argument.
        SettingMenuItem settingMenuItem = new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE, "", SettingMenuItem.Direction.ROUND);
        menuItemList.add(settingMenuItem);
        return menuItemList;
    }

    public List<SettingMenuItem> getVideoItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVideoCodeItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getDetectCrashItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getWifiSettingItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion) {
        return new ArrayList<>();
    }

    /**
     * Instance form of getAppString, for providers that resolve their texts through the context.
     */
    public String getString(@StringRes int stringRes) {
        // Relies on the context field assigned in the constructor, whereas getAppString fetches
        // the application context again on each call.
        return context.getString(stringRes);
    }

    public List<SettingMenuItem> getMainMenuItems(Integer configVersion, Integer capabilityVersion, Long menuDataVersion, boolean connected) {
        // The connected flag is dropped here; only overriding subclasses such as
        // DefaultSettingMenuProvider make use of it.
        return getBaseItems(configVersion, capabilityVersion, menuDataVersion);
    }
}
