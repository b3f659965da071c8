package com.mibetro.calverel.ui.adapter;

import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

import java.util.List;

/**
 * The settings list of a device reached over Bluetooth: the same rows as the Wi-Fi settings list
 * (SettingMenuAdapter4), filled from the menu and attributes read over BLE.
 */
public class DeviceSettingAdapter extends SettingMenuAdapter4 {

    /** Receives the value chosen in a row, or null when the row only opens something. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(String value, SettingMenu menu);
    }

    public DeviceSettingAdapter(BaseDeviceActivity activity) {
        super(activity);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        setListener(listener == null ? null : listener::onMenuItemClick);
    }

    /** The rows to show; values come with the next setMenuData. */
    public void setMenuItems(List<SettingMenu> menus) {
        setMenus(menus);
        notifyDataSetChanged();
    }

    /** The device id stands where the Wi-Fi list keeps its device key (the password dialog's key). */
    public void setMenuData(HisiMenu hisiMenu, HisiDeviceAttr deviceAttr, String deviceId) {
        setMenuAndAttr(hisiMenu, deviceAttr, deviceId);
    }
}
