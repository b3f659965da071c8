/*
 * Lists the four main tabs with their title, icon and page class, and maps a numeric id to a tab
 * or to a new page fragment. The ids equal declaration order, which MainTabController uses as tab
 * positions and array indexes.
 */
package com.mibetro.midrive.app.maintab.offline;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.CommunityFragment;
import com.mibetro.midrive.app.device.DeviceListFragment;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.ui.BaseFragment;

public enum MainTabType {
    Community(0, R.string.main_tab_community_name, R.drawable.selector_main_community, CommunityFragment.class),
    Discovery(1, R.string.main_tab_discovery, R.drawable.selector_main_discovery, CommunityFragment.class),
    Device(2, R.string.main_tab_device_name, R.drawable.selector_main_device, DeviceListFragment.class),
    Me(3, R.string.main_tab_me_name, R.drawable.selector_main_me, DeviceListFragment.class);

    private int titleRes;

    private int iconRes;

    private int id;

    /**
     * Package-private so MainTabController can compare page classes. Community and Discovery share
     * one class, and so do Device and Me.
     */
    Class pageClass;

    MainTabType(int id, int titleResId, int iconResId, Class pageClass) {
        this.id = id;
        this.titleRes = titleResId;
        this.iconRes = iconResId;
        this.pageClass = pageClass;
    }

    /**
     * Any id outside 0 to 3 gives null.
     */
    public static MainTabType fromIndex(int index) {
        switch (index) {
            case 0:
                return Community;
            case 1:
                return Discovery;
            case 2:
                return Device;
            case 3:
                return Me;
        }
        return null;
    }

    /**
     * Only ids 0 and 2 build a fragment. Ids 1 and 3 and any other id return null, so callers have
     * to accept empty slots.
     */
    public static BaseFragment createFragment(int index) {
        switch (index) {
            case 0:
                return CommunityFragment.newInstance();
            case 1:
                if (AppConfigManager.getInstance().getAppConfigs().mYzParam != null) {
                    String homepage = AppConfigManager.getInstance().getAppConfigs().mYzParam.homepage;
                }
                return null;
            case 2:
                return DeviceListFragment.newInstance();
            case 3:
                return null;
        }
        return null;
    }

    public Class getPageClass() {
        return pageClass;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Changing an id breaks its match with tab positions and with the icon arrays in
     * MainTabController.
     */
    public void setId(int id) {
        this.id = id;
    }

}
