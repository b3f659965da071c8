/*
 * Chooses, once at construction, which presenter handles auto-sync toggles, and seeds the switch
 * state shown by the settings screen. When the menu carries an autosync flag, a
 * ContextActionPresenter built from the renderer and list runnables is used. Otherwise an
 * AutoSyncSwitchPresenter wraps the first runnable, and the state comes from the stored
 * preference. toggleAutoSync then asks the chosen presenter to apply the opposite of the current
 * state.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import android.text.TextUtils;

import com.mibetro.calverel.model.SynPathModel;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import contract.ContextActionCallback;
import functions.ThrowingRunnable;

public class AutoSyncController {
    public AutoSyncController(BaseDeviceActivity activity, HisiMenu hisiMenu, ThrowingRunnable com_mibetro_calverel_auto_synchronize_syncRunnable, ThrowingRunnable syncSettingsRenderer, ThrowingRunnable syncList) {
        this.activity = activity;
        // the menu's autosync flag wins; without it the switch state comes from local preferences
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAutosync_enable())) {
            autoSyncPresenter = new ContextActionPresenter(syncSettingsRenderer,syncList);
            syncPathModel.setSwitchOpen(CalveRelUtils.isEqualOne(hisiMenu.getAutosync_enable()));
        } else {
            autoSyncPresenter = new AutoSyncSwitchPresenter(com_mibetro_calverel_auto_synchronize_syncRunnable);
            syncPathModel.setSwitchOpen((Boolean) PreferenceUtils.getDefaultValue(activity, "com.mibetro.calverel.auto_synchronize", Boolean.FALSE));
        }
    }

    BaseDeviceActivity activity;
    ContextActionCallback autoSyncPresenter;
    /**
     * Field initializers run before the constructor body, so this model already exists when the
     * constructor calls setSwitchOpen, even though it is declared below.
     */
    SynPathModel syncPathModel = new SynPathModel();

    public void toggleAutoSync() {
        autoSyncPresenter.scheduleAutoSync(activity,CalveRelUtils.getSwitchValue(!syncPathModel.isSwitchOpen()));
    }

    public SynPathModel getSyncPathModel() {
        return syncPathModel;
    }

}
