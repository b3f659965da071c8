/*
 * Guide presenter for one device family that keeps a cached MenuSettings snapshot and sends each
 * setting to the device through its own interactor class. The snapshot comes from the saved bundle
 * or the launch intent, and is fetched lazily by the ensure methods when absent. It is written
 * back into the saved state and into the next step's arguments. Setters wrap each request in an Rx
 * Single and, on success, patch the matching field of the snapshot, so later getCurrentValue reads
 * reflect the change without another fetch. The ensure and fetch methods hide their progress
 * dialog on both outcomes and then call the consumer either way.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.cardvapi.ArgOkPrefixCommand;
import com.mibetro.calverel.interactor.cardvapi.GetMenuSettingsInteractor;
import com.mibetro.calverel.interactor.cardvapi.ParamBoolCommandB;
import com.mibetro.calverel.interactor.cardvapi.SetOptionBoolRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionStringRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionWRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionYRequest;
import com.mibetro.calverel.interactor.cardvapi.SetOptionZRequest;
import com.mibetro.calverel.interactor.cardvapi.StringValueRequest;
import com.mibetro.calverel.interactor.cardvapi.TimelapseInteractor;
import com.mibetro.calverel.interactor.cardvapi.ToggleInteractor;
import com.mibetro.calverel.interactor.cardvapi.VideoModeSwitcher;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.presenter.impl.PresenterCallback;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.PresenterHolder;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class MstarGuidePresenter extends BaseDeviceGuidePresenter {

    private static final String MSTAR_LOG_TAG = "MstarGuidePresenterImpl";
    /**
     * Cached device menu snapshot; null until it is restored or fetched. The getters read it and
     * the setters patch it.
     */
    MenuSettings settings;
    /**
     * Set once the video mode switch completes, so ensureLanguageListLoaded stops repeating it.
     */
    private boolean accLineFetched;

    /**
     * A non-null bundle (recreation) takes precedence over the intent extra even when it lacks the
     * key. settings stays null when neither source holds a non-empty string.
     */
    public MstarGuidePresenter(DeviceGuideActivity activity, Bundle bundle) {
        super(activity);
        if (null != bundle) {
            if (!TextUtils.isEmpty(bundle.getString("mstar_menu"))) {
                settings = JSON.parseObject(bundle.getString("mstar_menu"), MenuSettings.class);
            }
        } else {
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("mstar_menu"))) {
                settings = JSON.parseObject(activity.getIntent().getStringExtra("mstar_menu"), MenuSettings.class);
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (settings != null) {
            outState.putString("mstar_menu", JSON.toJSONString(settings));
        }
    }

    /**
     * The consumer receives the JSON whether or not the fetch succeeded, so it may get a stale
     * snapshot or null.
     */
    @Override
    public void fetchSettingsJson(Consumer<String> callback) {
        showProgress();
        addDisposable(fetchSettingsCompletable()
                .subscribe(() -> sendSettingsJson(callback), error -> sendSettingsJsonError(callback, error)));
    }

    /**
     * An empty string keeps the existing snapshot instead of clearing it.
     */
    @Override
    public void restoreState(String savedJson) {
        if (!TextUtils.isEmpty(savedJson)) {
            settings = JSON.parseObject(savedJson, MenuSettings.class);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public Single<Boolean> setPowerOfMove(boolean enabled) {
        return Single.create(emitter -> setPowerOfMoveValue(enabled, emitter));
    }

    @Override
    public Single<Boolean> setParkMonitoring(boolean enabled) {
        // The resource array is read when this method is called, not on subscribe. Enabling sends
        // entry 0 and disabling sends entry 2, so the array needs at least three entries.
        String[] values = activity.getResources().getStringArray(R.array.park_monitoring_values);
        return Single.create(emitter -> setParkMonitoringValue(enabled, values, emitter));
    }

    @Override
    public Single<Boolean> setMenuValue(SettingMenu menu, String newValue) {
        return Single.create(emitter -> setMenuValueInternal(menu, newValue, emitter));
    }

    @Override
    public Completable prepareSettings() {
        // Work mode 3 skips the parking status request and completes at once.
        if (getCalveRel().getGuideWorkMode() == 3) {
            return Completable.complete();
        }
        // fetchParkingStatus completes on both response and error, so a device error does not fail
        // this Completable.
        return Completable.create(this::fetchParkingStatus);
    }

    /**
     * Copies values from the cached snapshot into the device record before it is saved.
     */
    @Override
    public void applyDeviceInfo(DBDeviceInfo deviceInfo) {
        CalveRelUtils.updateDeviceInfo(deviceInfo, settings);
        activity.getDeviceManager().saveDeviceInfo(deviceInfo);
    }

    /**
     * The consumer gets whether the snapshot has a non-empty park-monitoring value. If the fetch
     * leaves settings null, this is false.
     */
    @Override
    public void ensureSettingsLoaded(Consumer<Boolean> callback) {
        if (settings != null) {
            callback.accept(hasParkMonitoring());
        } else {
            showProgress();
            addDisposable(fetchSettingsCompletable()
                    .subscribe(() -> onSettingsReady(callback), error -> onSettingsError(callback, error)));
        }
    }

    @Override
    public void ensureSpeechSensLoaded(Consumer<Boolean> callback) {
        // "MAICalveRel" always reports true without loading settings.
        if ("MAICalveRel".equals(getModel())) {
            callback.accept(true);
        } else {
            // Other models report whether the snapshot holds a non-empty speech sensitivity value,
            // fetching it first when nothing is cached.
            if (settings != null) {
                callback.accept(hasSpeechSens());
            } else {
                showProgress();
                addDisposable(fetchSettingsCompletable()
                        .subscribe(() -> onSpeechReady(callback), error -> onSpeechError(callback, error)));
            }
        }
    }

    /**
     * With the flag set, prepareSettings runs first and the total switch is then set to FALSE;
     * otherwise only the switch request is sent. A device error on that request arrives as false,
     * so onUserGuideCompleted(false) runs. An exception thrown while sending reaches
     * onCompleteError, which ends the same way.
     */
    @Override
    public void completeUserGuide(boolean enablePowerOfMove) {
        showProgress();
        Single<Boolean> flow = enablePowerOfMove
                ? prepareSettings().andThen(setTotalSwitchFalseSingle())
                : setTotalSwitchFalseSingle();
        addDisposable(flow.subscribe(response -> onCompleteSuccess(response), error -> onCompleteError(error)));
    }

    @Override
    public void ensureLanguageListLoaded(Consumer<Pair<List<String>, String>> callback) {
        if (settings != null) {
            callback.accept(buildLanguageList());
        } else {
            showProgress();
            addDisposable(fetchSettingsCompletable()
                    .subscribe(() -> onLanguageReady(callback), error -> onLanguageError(callback, error)));
        }
        // The video mode switch is retried on each call until it completes once. Its errors are
        // ignored and leave the flag false.
        if (!accLineFetched) {
            addDisposable(new VideoModeSwitcher(activity)
                    .subscribe(() -> markAccLineFetched(), RxSchedulers.ignoreErrorConsumer));
        }
    }

    @Override
    public String[] getRecordTimeValues() {
        // Returns an empty array rather than null when settings or its hour list is missing, which
        // makes getDisplayValues fall back to the static labels.
        String[] values = new String[0];
        if (settings != null) {
            String[] parkingLimitHoursList = settings.getParkingLimitHoursList();
            if (parkingLimitHoursList != null && parkingLimitHoursList.length > 0) {
                values = parkingLimitHoursList;
            }
        }
        return values;
    }

    @Override
    public String[] getValues(SettingMenu menu) {
        // Record time options come from the device snapshot; every other menu uses the values
        // defined on the menu constant.
        if (SettingMenu.PARK_MONITOR_RECORD_TIME == menu) {
            return settings.getParkingLimitHoursList();
        }
        return menu.getMstarValues();
    }

    /**
     * Hands the current snapshot to the next step's arguments.
     */
    @Override
    public Bundle buildNextBundle() {
        return DeviceGuideActivity.buildArguments(activity, activity.getDevice(), settings, null, null);
    }

    @Override
    public String getSettingsJson() {
        if (settings == null) {
            return null;
        }
        return JSON.toJSONString(settings);
    }

    @Override
    public Object getCurrentValue(SettingMenu settingMenu) {
        return CalveRelUtils.getMenuValue(settingMenu, null, settings);
    }

    @Override
    public Single<Boolean> setApkLanguage(String key) {
        return Single.create(emitter -> setApkLanguageValue(key, emitter));
    }

    @Override
    public Single<Boolean> isAccLineEnabled() {
        return Single.create(emitter -> fetchAccLine(emitter));
    }

    /**
     * Always accepts; this device family has no verification step.
     */
    @Override
    public void verifyDevice(Consumer<Boolean> callback) {
        callback.accept(Boolean.TRUE);
    }


    @Override
    public String getHint() {
        return null;
    }

    @Override
    public FlowDialog createStepView(PresenterCallback callback) {
        return null;
    }

    /**
     * Errors are reported as success(false), so the Single built on this does not fail from a
     * device error.
     */
    private void setTotalSwitchFalse(SingleEmitter<Boolean> emitter) throws Exception {
        new SetOptionWRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                emitter.onSuccess(response);
            }

            @Override
            public void onError(int statusCode, String error) {
                Boolean response = Boolean.FALSE;
                emitter.onSuccess(response);
            }
        }).sendRequest("FALSE");
    }

    /**
     * The cached language is updated on any response, true or false, and an error emits false
     * instead of failing.
     */
    private void setApkLanguageValue(String key, SingleEmitter<Boolean> emitter) throws Exception {
        new ArgOkPrefixCommand(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (settings != null) {
                    settings.setApkLanguage(key);
                }
                emitter.onSuccess(response);
            }

            @Override
            public void onError(int statusCode, String error) {
                Boolean response = Boolean.FALSE;
                emitter.onSuccess(response);
            }
        }).send(key);
    }

    private void setParkMonitoringValue(boolean enabled, String[] values, SingleEmitter<Boolean> emitter) throws Exception {
        new SetOptionStringRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                emitter.onSuccess(response);
            }

            @Override
            public void onError(int statusCode, String error) {
                emitter.onError(new Exception("ApiSetParkMonitoring error"));
            }
        }).sendRequest(enabled ? values[0] : values[2]);
    }

    /**
     * Enabling sends 20MIN and disabling sends OFF. Unlike the total switch request, an error here
     * fails the Single.
     */
    private void setPowerOfMoveValue(boolean enabled, SingleEmitter<Boolean> emitter) throws Exception {
        new ParamBoolCommandB(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                emitter.onSuccess(response);
            }

            @Override
            public void onError(int statusCode, String error) {
                emitter.onError(new Exception("ApiSetPowerofMove error"));
            }
        }).send(enabled ? "20MIN" : "OFF");
    }

    /**
     * When the check reports unavailable, the progress dialog is hidden and a failure dialog is
     * shown. The Single still succeeds with TRUE, so the caller's chain does not treat it as an
     * error, and no value is sent to the device in that case.
     */
    private void onParkMonitoringConfirmed(String newValue, SingleEmitter<Boolean> emitter, Boolean enabled) throws Exception {
        if (enabled) {
            setParkEnable(newValue, emitter);
        } else {
            hideProgress();
            AlertDialogs.showParkMonitorFail(activity);
            emitter.onSuccess(Boolean.TRUE);
        }
    }

    /**
     * Turning the total switch off is sent directly; any other value first waits on the
     * availability check. Record time, crash strategy and time lapse each send their own request
     * and, through SettingCallback, patch the snapshot before success is emitted. Any other menu
     * fails the Single.
     */
    private void setMenuValueInternal(SettingMenu menu, String newValue, SingleEmitter<Boolean> emitter) throws Exception {
        switch (menu) {
            case PARK_MONITOR_TOTAL_SWITCH: {
                if (CalveRelConstants.STATE_OFF.equals(newValue)) {
                    setParkEnable(newValue, emitter);
                } else {
                    activity.addDisposable(new PresenterHolder(2, activity).observeAvailable().subscribe(enabled -> {
                        onParkMonitoringConfirmed(newValue, emitter, enabled);
                    }));
                }
            }
            break;
            case PARK_MONITOR_RECORD_TIME: {
                new SetOptionZRequest(activity, new SettingCallback(emitter, () -> saveParkingLimit(newValue))).sendRequest(newValue);
            }
            break;
            case CRASH_RESPONSE_STRATEGY: {
                new SetOptionYRequest(activity, new SettingCallback(emitter, () -> saveCrashStrategy(newValue))).sendRequest(newValue);
            }
            break;
            case TIME_LAPSE: {
                new TimelapseInteractor(activity, new SettingCallback(emitter, () -> saveTimelapse(newValue))).sendRequest(newValue);
            }
            break;
            default: {
                emitter.onError(new Exception("setSettingValue " + menu.getNameString() + " fail!"));
            }
        }
    }

    /**
     * The response value is not inspected; both outcomes complete the emitter.
     */
    private void fetchParkingStatus(CompletableEmitter emitter) throws Exception {
        new ToggleInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                //不需要成功，有就转交过去
                emitter.onComplete();
            }

            @Override
            public void onError(int statusCode, String error) {
                emitter.onComplete();
            }
        }).request();
    }

    /**
     * A null response or an error keeps the previous snapshot and still completes. A failed fetch
     * therefore shows only as settings staying null or unchanged.
     */
    private void fetchMenuSettings(CompletableEmitter emitter) throws Exception {
        new GetMenuSettingsInteractor(activity, new ResultCallback<MenuSettings>() {
            @Override
            public void onResponse(MenuSettings response) {
                if (response != null) {
                    settings = response;
                }
                //不需要成功，有就转交过去
                emitter.onComplete();
            }

            @Override
            public void onError(int statusCode, String error) {
                emitter.onComplete();
            }
        }).request();
    }

    private void setParkEnable(String newValue, SingleEmitter<Boolean> emitter) {
        new SetOptionBoolRequest(activity, new SettingCallback(emitter, () -> saveParkEnable(newValue)))
                .sendRequest(newValue);
    }

    /**
     * Blank entries are dropped, and when none remain the result is null, so consumers must handle
     * null. Example: list {A, "", B} with current B gives ([A, B], B).
     */
    private Pair<List<String>, String> buildLanguageList() {
        List<String> languages = new ArrayList<>();
        MenuSettings menuSettings = settings;
        if (menuSettings != null && menuSettings.getApkLanguageList() != null) {
            for (String language : menuSettings.getApkLanguageList()) {
                if (!TextUtils.isEmpty(language)) {
                    languages.add(language);
                }
            }
        }
        if (languages.size() > 0) {
            return new Pair<>(languages, menuSettings.getApkLanguage());
        }
        return null;
    }

    /**
     * True only for the exact response YES; any other string, including null, gives false, while a
     * request error fails the Single.
     */
    private void fetchAccLine(SingleEmitter<Boolean> emitter) throws Exception {
        new StringValueRequest(activity, new ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                emitter.onSuccess("YES".equals(response));
            }

            @Override
            public void onError(int statusCode, String error) {
                emitter.onError(new Exception("ApiApkGetAccLine error"));
            }
        }).sendRequest();

    }

    private void onSettingsReady(Consumer<Boolean> callback) throws Exception {
        hideProgress();
        callback.accept(hasParkMonitoring());
    }

    /**
     * Same as the success handler: it hides progress and reports from whatever snapshot is cached,
     * which may be null after a failed fetch.
     */
    private void onSettingsError(Consumer<Boolean> callback, Throwable throwable) throws Exception {
        hideProgress();
        callback.accept(hasParkMonitoring());
    }

    private void onSpeechReady(Consumer<Boolean> callback) throws Exception {
        hideProgress();
        callback.accept(hasSpeechSens());
    }

    private void onSpeechError(Consumer<Boolean> callback, Throwable throwable) throws Exception {
        hideProgress();
        callback.accept(hasSpeechSens());
    }

    /**
     * The device's boolean answer decides the outcome, so a false response takes the failure
     * branch of onUserGuideCompleted.
     */
    private void onCompleteSuccess(Boolean response) throws Exception {
        hideProgress();
        onUserGuideCompleted(response);
    }

    private void onCompleteError(Throwable error) throws Exception {
        hideProgress();
        onUserGuideCompleted(false);
    }

    private void onLanguageReady(Consumer<Pair<List<String>, String>> callback) throws Exception {
        hideProgress();
        callback.accept(buildLanguageList());
    }

    private void onLanguageError(Consumer<Pair<List<String>, String>> callback, Throwable throwable) throws Exception {
        hideProgress();
        callback.accept(buildLanguageList());
    }

    private void sendSettingsJson(Consumer<String> callback) throws Exception {
        hideProgress();
        callback.accept(getSettingsJson());
    }

    private void sendSettingsJsonError(Consumer<String> callback, Throwable throwable) throws Exception {
        hideProgress();
        callback.accept(getSettingsJson());
    }

    /**
     * These writers run from SettingCallback only after the device answered, keeping the snapshot
     * in step with what was sent.
     */
    private void saveParkEnable(String newValue) {
        settings.setParkingEn(newValue);
    }

    private void saveParkingLimit(String newValue) {
        settings.setParkingLimitHours(newValue);
    }

    private void saveCrashStrategy(String newValue) {
        settings.setParkRespStrategy(newValue);
    }

    private void saveTimelapse(String newValue) {
        settings.setTimelapse(newValue);
    }

    private Single<Boolean> setTotalSwitchFalseSingle() {
        return Single.create(emitter -> setTotalSwitchFalse(emitter));
    }

    /**
     * The field is read into a local, so the null check and the getter call use the same
     * reference.
     */
    private boolean hasParkMonitoring() {
        MenuSettings menuSettings = settings;
        return menuSettings != null && !TextUtils.isEmpty(menuSettings.getParkMonitoring());
    }

    private boolean hasSpeechSens() {
        MenuSettings menuSettings = settings;
        return menuSettings != null && !TextUtils.isEmpty(menuSettings.getApkGetSpeechSens());
    }


    /**
     * Each subscription sends a new menu request and replaces settings on a non-null response.
     */
    private Completable fetchSettingsCompletable() {
        return Completable.create(this::fetchMenuSettings);
    }

    private void markAccLineFetched() throws Exception {
        accLineFetched = true;
    }
}
