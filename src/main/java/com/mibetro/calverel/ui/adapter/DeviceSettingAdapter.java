package com.mibetro.calverel.ui.adapter;

import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

import java.util.List;

/**
 * Settings list of the Bluetooth settings screen. Rows, values and dialogs are those of the Hisi
 * list (SettingMenuAdapter4); this class only gives them the names the BLE presenter uses.
 */
public class DeviceSettingAdapter extends SettingMenuAdapter4 {

    /**
     * Gets every change from the list: value is the device string chosen in a dialog, or null when
     * the row was activated with nothing to choose (route rows, confirmed reset or format).
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(String value, SettingMenu menu);
    }

    public DeviceSettingAdapter(BaseDeviceActivity activity) {
        super(activity);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        setListener(listener == null ? null : listener::onMenuItemClick);
    }

    /**
     * The presenter rebuilds this same list in place on every load, so it is stored once; the
     * rows follow it on the next notify.
     */
    public void setMenuItems(List<SettingMenu> items) {
        setMenus(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces the device values and attributes and rebinds every row. Over Bluetooth the Wi-Fi
     * password is not read, so the password dialog opens without a current value; the device is
     * the host activity's, so deviceId is not needed here.
     */
    public void setMenuData(HisiMenu hisiMenu, HisiDeviceAttr deviceAttr, String deviceId) {
        setMenuAndAttr(hisiMenu, deviceAttr, null);
    }
}
