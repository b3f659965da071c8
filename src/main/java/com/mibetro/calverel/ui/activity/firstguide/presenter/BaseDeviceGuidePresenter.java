/*
 * Shared base for the first-run device guide presenters. It forwards progress, snackbar and
 * disposable handling to the guide activity, and subclasses supply all device reads and writes
 * through the abstract methods. The value helpers look up a menu's current value in the subclass's
 * getValues array. Index, label and enabled checks are only correct while getValues and
 * getCurrentValue stay in step. A handler on the main looper turns MSG_REFRESH messages into
 * onRefresh calls, and SettingCallback turns a device result callback into an Rx single emitter.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.helper.CompressionSettingsHelper;
import com.mibetro.calverel.ui.presenter.impl.PresenterCallback;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.utils.LanguageUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseDeviceGuidePresenter {
    private static final String LOG_TAG = "DeviceGuidePresenter";

    public static final int MSG_REFRESH = 1;
    DeviceGuideActivity activity;
    CompressionSettingsHelper settingHelper;

    public BaseDeviceGuidePresenter(DeviceGuideActivity activity) {
        this.activity = activity;
        // This must run after activity is assigned, because getModel reads the plugin string from
        // the activity.
        settingHelper = new CompressionSettingsHelper(activity, getModel(), activity.getPluginDeviceId());
        // The handler is bound to the main looper, so onRefresh runs on the UI thread for any
        // MSG_REFRESH sent to the public handler field.
        handler = new GuideHandler(activity.getMainLooper());
    }

    /**
     * Success always binds and exits. On failure, only "MAIHisiCalveRel2" stays on the page with an
     * error; other models bind and exit anyway.
     */
    protected void onUserGuideCompleted(boolean isSuccess) {
        if (isSuccess) {
            LogUtils.e(LOG_TAG, "completeUserGuide success");
            activity.bindAndExit();
        } else {
            LogUtils.e(LOG_TAG, "completeUserGuide error");
            if ("MAIHisiDashCam2".equals(getModel())) {
                showError(activity.getString(R.string.dc_net_error));
            } else {
                activity.bindAndExit();
            }
        }
    }

    /**
     * The threshold menu is enabled unless its current value is at index 3, and the total switch
     * unless it is at index 1. Every other menu is enabled only when its current value is the
     * first entry of getValues. Example: values {A, B} with current A matches index 0, so enabled;
     * current B gives false.
     */
    public boolean isMenuEnabled(SettingMenu menu) {
        if (menu == SettingMenu.PARK_MONITOR_THRESHOLD_4) {
            return !isValueAt(menu, 3);
        }
        if (menu == SettingMenu.PARK_MONITOR_TOTAL_SWITCH) {
            return !isValueAt(menu, 1);
        }
        return isValueAt(menu, 0);
    }

    public abstract void fetchSettingsJson(Consumer<String> callback);

    public abstract Single<Boolean> setPowerOfMove(boolean enabled);

    public abstract Single<Boolean> setParkMonitoring(boolean enabled);

    public abstract Single<Boolean> setMenuValue(SettingMenu menu, String value);

    public abstract Single<Boolean> isAccLineEnabled();

    public abstract void applyDeviceInfo(DBDeviceInfo deviceInfo);

    public abstract void ensureSettingsLoaded(Consumer<Boolean> callback);

    public abstract void ensureSpeechSensLoaded(Consumer<Boolean> callback);

    public abstract Completable prepareSettings();

    public abstract void verifyDevice(Consumer<Boolean> callback);

    public abstract void completeUserGuide(boolean success);

    public abstract void ensureLanguageListLoaded(Consumer<Pair<List<String>, String>> callback);

    public abstract String[] getRecordTimeValues();

    public abstract String[] getValues(SettingMenu menu);

    public abstract String getSettingsJson();

    public abstract Object getCurrentValue(SettingMenu settingMenu);

    public abstract Single<Boolean> setApkLanguage(String key);

    public abstract void restoreState(String savedJson);

    public abstract void saveState(Bundle outState);

    public abstract Bundle buildNextBundle();

    public void onReset() {

    }

    public String getModel() {
        return activity.getPlugin();
    }

    /**
     * The threshold menu maps the flag to index 1 when set and 3 when not; every other menu maps
     * it to 0 and 1. These indices are fixed and not checked against getValues, so the subclass
     * arrays must be long enough.
     */
    public int getDefaultIndex(SettingMenu menu, boolean current) {
        if (menu == SettingMenu.PARK_MONITOR_THRESHOLD_4) {
            return current ? 1 : 3;
        } else {
            return current ? 0 : 1;
        }
    }

    public CalveRel getCalveRel() {
        return activity.getCalveRel();
    }

    /**
     * Record time prefers the device-supplied list, localized. When that list is null or empty it
     * falls back to the menu's static display labels, and to an empty list if those are absent
     * too.
     */
    public List<String> getDisplayValues(SettingMenu menu) {
        //记录时长
        if (menu == SettingMenu.PARK_MONITOR_RECORD_TIME) {
            String[] values = getRecordTimeValues();
            if (values != null && values.length > 0) {
                return Arrays.asList(LanguageUtils.localizeValues(values, activity));
            }
        }
        String[] displayValues = menu.getValuesDisplay();
        if (displayValues != null) {
            return Arrays.asList(displayValues);
        }
        return new ArrayList<>();
    }

    /**
     * This calls getValues twice and does no bounds check, so index must lie inside the array; a
     * null array yields null.
     */
    public String getValueAt(SettingMenu menu, int index) {
        if (getValues(menu) != null) {
            return getValues(menu)[index];
        }
        return null;
    }

    public int getValueIndex(SettingMenu menu) {
        return indexOfValue(getValues(menu), getCurrentValue(menu));
    }

    /**
     * Linear search using equals on each entry. A missing key or a null array returns 0, so an
     * unknown current value reads as the first option. Example: values {A, B, C} with key B
     * returns 1, and key D returns 0.
     */
    public int indexOfValue(String[] values, Object key) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if ((values[i]).equals(key)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Unlike getValueIndex, an out-of-range index or a non-matching value yields false instead of
     * falling back to the first entry.
     */
    public boolean isValueAt(SettingMenu menu, int index) {
        String[] sValues = getValues(menu);
        return sValues != null &&
                index >= 0 && index < sValues.length &&
                sValues[index].equals(getCurrentValue(menu));
    }

    /**
     * Returns the label at the same position as the current value; for record time the labels are
     * the localized forms of the device values themselves.
     */
    public String getDisplayValue(SettingMenu menu) {
        if (SettingMenu.PARK_MONITOR_RECORD_TIME == menu) {
            return findLabel(LanguageUtils.localizeValues(getValues(menu), activity), getValues(menu), getCurrentValue(menu));
        } else {
            return findLabel(menu.getValuesDisplay(), getValues(menu), getCurrentValue(menu));
        }


    }

    public abstract void onRefresh();

    /**
     * Labels and values are parallel arrays. Null input, unequal lengths or no match all return an
     * empty string. Example: labels {Off, On}, values {0, 1} and current 1 give On.
     */
    private String findLabel(String[] labels, String[] values, Object current) {
        if (labels == null || values == null || labels.length != values.length) {
            return "";
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(current)) {
                return labels[i];
            }
        }
        return "";
    }

    public abstract String getHint();

    public abstract FlowDialog createStepView(PresenterCallback callback);


    public void showProgress() {
        activity.showDefaultProgressDialog();
    }

    public void hideProgress() {
        activity.dismissProgressDialog();
    }

    public void showMessageRes(@StringRes int id) {
        activity.showSnackById(id);
    }

    public void showError(String message) {
        activity.showSnack(message);
    }


    public void addDisposable(Disposable subscription) {
        activity.addDisposable(subscription);
    }

    public GuideHandler handler;

    /**
     * Only MSG_REFRESH triggers work; other message codes reach only the default Handler
     * behaviour.
     */
    public class GuideHandler extends Handler {
        public GuideHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                onRefresh();
            }
        }
    }

    /**
     * Bridges a device callback into a Single. The optional success action runs before the emitter
     * fires, for any response value including false, so cached state is updated before subscribers
     * react. Errors drop the status code and message and emit a generic exception.
     */
    public static class SettingCallback implements ResultCallback<Boolean> {

        SingleEmitter<Boolean> emitter;
        Runnable onSuccessAction;

        SettingCallback(SingleEmitter<Boolean> emitter, Runnable onSuccessAction) {
            this.emitter = emitter;
            this.onSuccessAction = onSuccessAction;
        }

        @Override
        public void onResponse(Boolean response) {
            if (onSuccessAction != null) {
                onSuccessAction.run();
            }
            emitter.onSuccess(response);
        }

        @Override
        public void onError(int statusCode, String error) {
            emitter.onError(new Exception("setSettingValue error"));
        }
    }

}
