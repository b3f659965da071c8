/*
 * Base for setting items that act as calibration steps, holding the device activity they work in
 * and an item type number.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

abstract class AbstractSettingItem implements CalibrationStep {

    BaseDeviceActivity activity; //界面activity
    public int itemType;

    public AbstractSettingItem(BaseDeviceActivity activity) {
        this.activity = activity;
    }

}
