/*
 * Runs the first-run guide for one dash-cam family. It keeps two cached objects: device attributes
 * and the settings menu. These come from saved state, from the launching Intent, or from a
 * sequential device fetch. Guide-step checks are answered from the cache, and a fetch runs first
 * only when either object is missing. Each setting change sends one device request wrapped in an
 * RxJava Single, and on success a lambda writes the same value into hisiMenu so the cache follows
 * the device. Parking-related settings first ask isAccLineEnabled, and when the wire reports false
 * they skip the request and answer false.
 */
package com.mibetro.calverel.ui.activity.firstguide.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.DeviceAttrQuery;
import com.mibetro.calverel.interactor.hisicardvapi.FormatCardRequest;
import com.mibetro.calverel.interactor.hisicardvapi.HisiEdogOptionInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.HisiMenuQuery;
import com.mibetro.calverel.interactor.hisicardvapi.LoopSetter;
import com.mibetro.calverel.interactor.hisicardvapi.MicSetter;
import com.mibetro.calverel.interactor.hisicardvapi.MuteSetter;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.ReservationSender;
import com.mibetro.calverel.interactor.hisicardvapi.ResetRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetEventDetectionRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorNine;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorSix;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivityResponseRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivitySensitivityRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagFiveCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SwitchToggler;
import com.mibetro.calverel.interactor.hisicardvapi.VoiceSetter;
import com.mibetro.calverel.manager.CardvStateManager;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.present.impl.HisiDvrStatePresenter;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.presenter.impl.PresenterCallback;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import livedata.DvrStateHolder;

public class HisiGuidePresenter extends BaseDeviceGuidePresenter {
    private static final String TAG = "HisiGuidePresenterImpl";
    /**
     * Filled by the constructor or by GetHisiDeviceAttrCallback, and null until one of them
     * succeeds.
     */
    HisiDeviceAttr hisiAttr;
    /**
     * Read by nearly every getter. The setter lambdas, getValues for the record-time menu and
     * saveCrashResponseStrategy use it without a null check, so it must be loaded before those
     * run.
     */
    HisiMenu hisiMenu;
    /**
     * Used only by onRefresh to load the current recorder state.
     */
    private HisiDvrStatePresenter dvrStateObserver;

    /**
     * A non-null Bundle wins outright: the Intent extras are then ignored even when the Bundle
     * lacks the keys. A missing or empty string leaves the field null.
     */
    public HisiGuidePresenter(DeviceGuideActivity activity, Bundle savedInstanceState) {
        super(activity);
        dvrStateObserver = new HisiDvrStatePresenter(activity);
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString("hisi_attr"))) {
                hisiAttr = JSON.parseObject(savedInstanceState.getString("hisi_attr"), HisiDeviceAttr.class);
            }
            if (!TextUtils.isEmpty(savedInstanceState.getString("hisi_menu"))) {
                hisiMenu = JSON.parseObject(savedInstanceState.getString("hisi_menu"), HisiMenu.class);
            }
        } else {
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("hisi_attr"))) {
                hisiAttr = JSON.parseObject(activity.getIntent().getStringExtra("hisi_attr"), HisiDeviceAttr.class);
            }
            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("hisi_menu"))) {
                hisiMenu = JSON.parseObject(activity.getIntent().getStringExtra("hisi_menu"), HisiMenu.class);
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (hisiAttr != null) {
            outState.putString("hisi_attr", JSON.toJSONString(hisiAttr));
        }
        if (hisiMenu != null) {
            outState.putString("hisi_menu", JSON.toJSONString(hisiMenu));
        }
    }

    @Override
    public void fetchSettingsJson(androidx.core.util.Consumer<String> consumer) {
        // Unlike the ensure methods, this always refetches. The consumer gets the menu JSON on
        // both success and error, and that JSON is null if no menu is cached.
        showProgress();
        addDisposable(fetchAllSettings().subscribe(() -> emitMenuJson(consumer), (Throwable error) -> emitMenuJsonError(consumer, error)));
    }

    @Override
    public void onReset() {
        CardvStateManager cardvStateManager = CardvStateManager.getInstance(activity);
        cardvStateManager.reset();
        cardvStateManager.resumePolling();
    }

    @Override
    public void onRefresh() {
        if (dvrStateObserver != null) {
            // The result goes to onDvrStateUpdate, which picks how long to wait before hiding
            // progress.
            this.dvrStateObserver.loadDvrState((value, dvrState) -> onDvrStateUpdate(value, dvrState));
        }
    }

    @Override
    public void restoreState(String json) {
        // Null or empty input keeps the current menu instead of clearing it.
        if (!TextUtils.isEmpty(json)) {
            hisiMenu = JSON.parseObject(json, HisiMenu.class);
        }
    }

    @Override
    public Completable prepareSettings() {
        // Guide work mode 3 and the Mai1300HisCalveRel model skip this step and complete at once.
        // Otherwise the step waits for FormatCardRequest, whose callback always completes.
        return getCalveRel().getGuideWorkMode() != 3 && !"Mai1300HisDashCam".equals(getModel()) ?
                Completable.create(emitter -> refreshDeviceSettings(emitter))
                : Completable.complete();
    }

    @Override
    public void applyDeviceInfo(DBDeviceInfo dbDeviceInfo) {
        // Either cache may still be null here; the record is saved through the device manager in
        // any case.
        CalveRelUtils.updateDeviceInfoFromAttr(dbDeviceInfo, hisiAttr);
        CalveRelUtils.updateDeviceInfoFromMenu(dbDeviceInfo, hisiMenu);

        activity.getDeviceManager().saveDeviceInfo(dbDeviceInfo);
    }

    /**
     * Message code posted to the inherited handler by onDvrStateUpdate.
     */
    private static final int MSG_HIDE_PROGRESS = 1;

    @Override
    public void ensureSettingsLoaded(androidx.core.util.Consumer<Boolean> consumer) {
        // Fetches only when either cached object is missing. The consumer gets hasParkingSettings
        // on every path, so after a failed fetch with no menu it gets false.
        if (hisiAttr == null || hisiMenu == null) {
            showProgress();
            addDisposable(fetchAllSettings().subscribe(() -> emitParkingCheck(consumer), (Throwable error) -> emitParkingCheckError(consumer, error)));
        } else {
            consumer.accept(hasParkingSettings());
        }
    }

    @Override
    public void ensureSpeechSensLoaded(androidx.core.util.Consumer<Boolean> consumer) {
        if (hisiAttr == null || hisiMenu == null) {
            showProgress();
            addDisposable(fetchAllSettings().subscribe(() -> emitVoiceCheck(consumer), (Throwable error) -> emitVoiceCheckError(consumer, error)));
        } else {
            consumer.accept(hasVoiceControl());
        }
    }

    private boolean hasParkingSettings() {
        // True when the menu reports either field. For example, an empty threshold with collision
        // detection "1" gives true.
        if (hisiMenu != null) return !TextUtils.isEmpty(hisiMenu.getParking_threshold()) || !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable());
        return false;
    }

    private void emitParkingCheck(androidx.core.util.Consumer<Boolean> consumer) throws Exception {
        hideProgress();
        consumer.accept(hasParkingSettings());
    }

    /**
     * The error is dropped and the same check runs on the cache, so the caller cannot tell a fetch
     * failure from a missing feature.
     */
    private void emitParkingCheckError(androidx.core.util.Consumer<Boolean> consumer, Throwable error) throws Exception {
        hideProgress();
        consumer.accept(hasParkingSettings());
    }

    private void emitVoiceCheck(androidx.core.util.Consumer<Boolean> consumer) throws Exception {
        hideProgress();
        consumer.accept(hasVoiceControl());
    }

    /**
     * As with the parking check, a fetch error still answers from the cache.
     */
    private void emitVoiceCheckError(androidx.core.util.Consumer<Boolean> consumer, Throwable error) throws Exception {
        hideProgress();
        consumer.accept(hasVoiceControl());
    }

    @Override
    public void completeUserGuide(boolean saveSettings) {
        // Progress stays up until onSaveDone or onSaveError hides it.
        showProgress();

        Single<Boolean> guideModeSingle = null;
        if (!saveSettings) {
            guideModeSingle = createGuideModeSingle();
        } else {
            // andThen subscribes to the work-mode request only after prepareSettings completes, so
            // the device is prepared first.
            guideModeSingle = prepareSettings().andThen(createGuideModeSingle());
        }
        // Errors, such as an exception thrown while sending, end in onUserGuideCompleted(false)
        // rather than reaching the caller.
        addDisposable(guideModeSingle.subscribe(value -> onSaveDone(value), error -> onSaveError(error)));
    }

    private void onSaveDone(Boolean value) throws Exception {
        hideProgress();
        onUserGuideCompleted(value);
    }

    private void onSaveError(Throwable error) throws Exception {
        hideProgress();
        onUserGuideCompleted(false);
    }

    @Override
    public void ensureLanguageListLoaded(androidx.core.util.Consumer<Pair<List<String>, String>> consumer) {
        // Fetches only when a cached object is missing. The consumer may get null when the menu
        // has no usable languages.
        if (hisiAttr == null || hisiMenu == null) {
            showProgress();
            addDisposable(fetchAllSettings().subscribe(() -> emitLanguageOptions(consumer), (Throwable error) -> emitLanguageOptionsError(consumer, error)));
        } else {
            consumer.accept(getLanguageOptions());
        }
    }

    private void emitLanguageOptions(androidx.core.util.Consumer<Pair<List<String>, String>> consumer) throws Exception {
        hideProgress();
        consumer.accept(getLanguageOptions());
    }

    private void emitLanguageOptionsError(androidx.core.util.Consumer<Pair<List<String>, String>> consumer, Throwable error) throws Exception {
        hideProgress();
        consumer.accept(getLanguageOptions());
    }

    /**
     * andThen starts the menu query only after the attribute query completes, so the two requests
     * never overlap. Neither callback signals an error, so a failed query leaves its field
     * unchanged instead of stopping the chain.
     */
    private Completable fetchAllSettings() {
        return Completable.create(emitter -> fetchDeviceAttr(emitter))
                .andThen(Completable.create(emitter -> fetchHisiMenu(emitter)));
    }

    private void fetchDeviceAttr(CompletableEmitter emitter) throws Exception {
        new DeviceAttrQuery(activity, new GetHisiDeviceAttrCallback(this, emitter)).send();
    }

    private void fetchHisiMenu(CompletableEmitter emitter) throws Exception {
        new HisiMenuQuery(activity, new GetHisiMenuCallback(this, emitter)).send();
    }

    private void emitMenuJson(androidx.core.util.Consumer<String> consumer) throws Exception {
        hideProgress();
        consumer.accept(getSettingsJson());
    }

    private void emitMenuJsonError(androidx.core.util.Consumer<String> consumer, Throwable error) throws Exception {
        hideProgress();
        consumer.accept(getSettingsJson());
    }

    /**
     * Blank entries are dropped. If none remain, the method writes no preference and returns null.
     * Otherwise the default language is saved to preferences, but replaced by the
     * traditional-Chinese string resource when it contains that string. The pair returned carries
     * the filtered list and the device default unchanged.
     */
    private Pair<List<String>, String> getLanguageOptions() {
        List<String> values = new ArrayList<>();
        if (hisiMenu != null && hisiMenu.getLanguage_support() != null) {
            for (String language : hisiMenu.getLanguage_support()) {
                if (!TextUtils.isEmpty(language)) values.add(language);
            }
        }
        if (!values.isEmpty()) {
            PreferenceUtils.putDefaultValue(activity, "saved.app.intl.default_language",
                    hisiMenu.getLanguage_default() != null && hisiMenu.getLanguage_default().contains(activity.getString(R.string.dc_language_traditional_chinese)) ?
                        activity.getString(R.string.dc_language_traditional_chinese) : (hisiMenu.getLanguage_default()));
            return new Pair<>(values, hisiMenu.getLanguage_default());
        } else {
            return null;
        }
    }

    @Override
    public Single<Boolean> setApkLanguage(String language) {
        return Single.create(emitter -> saveLanguageDefault(language, emitter));
    }

    private void saveLanguageDefault(String language, SingleEmitter emitter) throws Exception {
        // The callback writes the new language into hisiMenu and preferences only if the device
        // accepts it.
        new SetFlagInteractorSix(activity, new SetLanguageDefaultCallback(this, language, emitter)).sendFlag(language);
    }

    @Override
    public Single<Boolean> setParkMonitoring(boolean enable) {
        return Single.create(emitter -> saveParkingMonitorMode(enable, emitter));
    }

    private void saveParkingMonitorMode(boolean enable, SingleEmitter emitter) throws Exception {
        // Enabling sends "3" for Mai1300HisCalveRel and "1" for every other model. Disabling always
        // sends "0".
        new HisiEdogOptionInteractor(activity, new SaveParkingMonitorModeCallback(this, emitter)).applyOption(enable ?
                "Mai1300HisDashCam".equals(getModel()) ? "3" : "1"
                : "0");
    }

    @Override
    public Single<Boolean> setPowerOfMove(boolean enable) {
        return Single.create(emitter -> saveParkingEnterTime(enable, emitter));
    }

    private void saveParkingEnterTime(boolean enable, SingleEmitter emitter) throws Exception {
        // Enabling sends "20MIN" and disabling sends "0". No cached menu field is updated here.
        new VoiceSetter(activity, new SaveParkingEnterTimeCallback(this, emitter)).send(enable ? "20MIN" : "0");
    }

    @Override
    public Single<Boolean> setMenuValue(SettingMenu menu, String newValue) {
        return Single.create(emitter -> saveSettingValue(menu, newValue, emitter));
    }

    /**
     * Cases that call SettingCallback directly pass it a lambda that stores newValue in the
     * matching hisiMenu field. The four parking cases first query the wire and send their request
     * only when it reports true. Any other menu fails the Single with an exception naming the
     * menu.
     */
    private void saveSettingValue(SettingMenu menu, String newValue, SingleEmitter emitter) throws Exception {
        switch (menu) {
            case PARK_MONITOR_THRESHOLD_4:
                new HisiEdogOptionInteractor(activity, new SettingCallback(emitter, () -> setParkingThreshold(newValue)))
                        .applyOption(newValue);
                break;
            case EVENT_DETECTION:
                new SetEventDetectionRequest(activity, new SettingCallback(emitter, () -> setParkingActivityEnable(newValue)))
                        .request(newValue);
                break;
            case PARKING_ACTIVITY_RESPONSE_STRATEGY:
                // This subscription belongs to the activity, not to the presenter. A wire-query
                // error dismisses the dialog, shows the modify-failure snack and errors the
                // Single.
                activity.addDisposable(isAccLineEnabled().subscribe(value -> saveParkingActivityResponse(emitter, newValue, value), error -> {
                    showActivityResponseSaveError(error);
                    emitter.onError(error);
                }));
                break;
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                activity.addDisposable(isAccLineEnabled().subscribe(value -> saveParkingActivitySensitivity(emitter, newValue, value), error -> {
                    showSensitivitySaveError(error);
                    emitter.onError(error);
                }));
                break;
            case PARK_MONITOR_COMMON_SENSITIVITY_MAX:
            case PARK_MONITOR_COMMON_SENSITIVITY:
                activity.addDisposable(isAccLineEnabled().subscribe(value -> saveCollisionSensitivity(emitter, newValue, value), error -> {
                    showSensitivityModeSaveError(error);
                    emitter.onError(error);
                }));
                break;
            case TIME_LAPSE:
                // The time-lapse value is sent as a flag, and on success the lapse-record field of
                // the cache is updated.
                new SetFlagInteractorNine(activity, new SettingCallback(emitter, () -> setLapseRecordOn(newValue))).sendFlag(newValue);
                break;
            case CRASH_RESPONSE_STRATEGY:
                activity.addDisposable(isAccLineEnabled().subscribe(value -> saveCrashResponseStrategy(emitter, newValue, value), error -> {
                    showCrashStrategySaveError(error);
                    emitter.onError(error);
                }));
                break;
            case PARK_MONITOR_TOTAL_SWITCH:
                new LoopSetter(activity, new SettingCallback(emitter, () -> setCollisionDetectionEnable(newValue))).send(newValue);
                break;
            case MONITOR_LIGHT:
                new SettingFlagFiveCommand(activity, new SettingCallback(emitter, () -> setParkingLightEnable(newValue))).send(newValue);
                break;
            case PARK_MONITOR_RECORD_TIME:
                new MicSetter(activity, new SettingCallback(emitter, () -> setDefaultDuration(newValue))).send(newValue);
                break;
            default:
                // Menus not listed above get no device request.
                emitter.onError(new Exception("setSettingValue " + menu.getNameString() + " fail!"));
                break;
        }
    }

    /**
     * When the wire is off, no request is sent. The dialog is dismissed, the park-monitor failure
     * alert is shown, and the Single succeeds with false instead of erroring.
     */
    private void saveParkingActivityResponse(SingleEmitter emitter, String newValue, Boolean value) throws Exception {
        if (value) {
            new SetParkingActivityResponseRequest(activity, new SettingCallback(emitter, () -> setParkingActivityResStrategy(newValue))).request(newValue);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
            emitter.onSuccess(false);
        }
    }

    private void showActivityResponseSaveError(Throwable error) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Gated on the wire result in the same way as saveParkingActivityResponse.
     */
    private void saveParkingActivitySensitivity(SingleEmitter emitter, String newValue, Boolean value) throws Exception {
        if (value) {
            new SetParkingActivitySensitivityRequest(activity, new SettingCallback(emitter, () -> setParkingActivitySensitivity(newValue))).request(newValue);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
            emitter.onSuccess(false);
        }
    }

    private void showSensitivitySaveError(Throwable error) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Same wire gating. On success the collision sensitivity is cached, covering both the max and
     * the normal sensitivity menus.
     */
    private void saveCollisionSensitivity(SingleEmitter emitter, String newValue, Boolean value) throws Exception {
        if (value) {
            new MuteSetter(activity, new SettingCallback(emitter, () -> setCollisionSensitivity(newValue))).send(newValue);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
            emitter.onSuccess(false);
        }
    }

    private void showSensitivityModeSaveError(Throwable error) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Same wire gating as the other parking setters. Here hisiMenu is read before any request, so
     * it must be loaded.
     */
    private void saveCrashResponseStrategy(SingleEmitter emitter, String newValue, Boolean value) throws Exception {
        if (value) {
            // Menus that report a collision response strategy store the value there; others store it as the parking delay time.
            boolean isStrategy = !TextUtils.isEmpty(hisiMenu.getCollision_response_strategy());
            // The same isStrategy flag is given both to setSwitch and to the cache lambda.
            new SwitchToggler(activity, new SettingCallback(emitter, () -> setCrashResponseOrDelay(isStrategy, newValue)))
                    .setSwitch(newValue, isStrategy);
        } else {
            activity.dismissProgressDialog();
            AlertDialogs.showParkMonitorFail(activity);
            emitter.onSuccess(false);
        }
    }

    private void showCrashStrategySaveError(Throwable error) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * These run as SettingCallback actions from saveSettingValue, and each writes newValue
     * straight into one hisiMenu field.
     */
    private void setParkingThreshold(String newValue) {
        hisiMenu.setParking_threshold(newValue);
    }

    private void setParkingActivitySensitivity(String newValue) {
        hisiMenu.setParking_activity_sens(newValue);
    }

    private void setParkingActivityResStrategy(String newValue) {
        hisiMenu.setParking_activity_res_strategy(newValue);
    }

    private void setCollisionSensitivity(String newValue) {
        hisiMenu.setCollision_detection_sens(newValue);
    }

    private void setLapseRecordOn(String newValue) {
        hisiMenu.setLapserec_on(newValue);
    }

    /**
     * For example, when the menu has a non-empty collision response strategy, isStrategy is true
     * and the value replaces it. Otherwise the value goes to the parking delay time.
     */
    private void setCrashResponseOrDelay(boolean isStrategy, String value) {
        if (isStrategy) hisiMenu.setCollision_response_strategy(value);
        else hisiMenu.setParking_delaytime(value);
    }

    private void setCollisionDetectionEnable(String newValue) {
        hisiMenu.setCollision_detection_enable(newValue);
    }

    private void setParkingActivityEnable(String newValue) {
        hisiMenu.setParking_activity_enable(newValue);
    }

    private void setParkingLightEnable(String newValue) {
        hisiMenu.setParking_light_enable(newValue);
    }

    private void setDefaultDuration(String newValue) {
        hisiMenu.setDefault_duration(newValue);
    }

    @Override
    public Single<Boolean> isAccLineEnabled() {
        // A query failure comes out as an exception, unlike work-mode failures, which become
        // false.
        return Single.create(emitter -> requestParkingWire(emitter));
    }

    private void requestParkingWire(SingleEmitter emitter) throws Exception {
        ParkingWireInteractor interactor = new ParkingWireInteractor(activity, new GetParkingWireCallback(this, emitter));
        interactor.requestParkingWire();
    }

    @Override
    public void verifyDevice(androidx.core.util.Consumer<Boolean> consumer) {
        // Answers true at once, with no device request.
        consumer.accept(Boolean.TRUE);
    }

    private Single<Boolean> createGuideModeSingle() {
        // Single.create defers the request until subscription, so when prepareSettings is chained
        // in front, nothing is sent before that step completes.
        return Single.create(this::fetchGuideWorkMode);
    }

    private void fetchGuideWorkMode(SingleEmitter emitter) throws Exception {
        ResultCallback<Boolean> callback = new GuideWorkModeCallback(this, emitter);
        // Work mode 3 sends the reservation request and every other mode sends the reset request.
        // Both use the same callback, which turns errors into false.
        if (getCalveRel().getGuideWorkMode() == 3) {
            new ReservationSender(activity, callback).send();
        } else {
            new ResetRequest(activity, callback).send();
        }
    }

    @Override
    public Bundle buildNextBundle() {
        // Passes both cached objects, possibly null, on to the next guide screen.
        return DeviceGuideActivity.buildArguments(activity, activity.getDevice(), null, hisiAttr, hisiMenu);
    }

    @Override
    public String[] getRecordTimeValues() {
        // Returns an empty array rather than null when the menu or its duration list is missing or
        // empty.
        String[] values = new String[0];
        if (hisiMenu != null) {
            String[] parkingDurations = hisiMenu.getParking_duration();
            if (parkingDurations != null && parkingDurations.length > 0) {
                values = parkingDurations;
            }
        }
        return values;
    }

    @Override
    public String getSettingsJson() {
        // Null when no menu is cached.
        return hisiMenu != null ? JSON.toJSONString(hisiMenu) : null;
    }

    @Override
    public Object getCurrentValue(SettingMenu menuType) {
        // Passes null as the third argument, and hisiMenu may be null too.
        return CalveRelUtils.getMenuValue(menuType, hisiMenu, null);
    }

    @Override
    public String getHint() {
        return hisiMenu != null ? hisiMenu.getVideoencode() : null;
    }

    @Override
    public String[] getValues(SettingMenu menuType) {
        if (SettingMenu.PARK_MONITOR_RECORD_TIME == menuType) {
            // Only the record-time menu reads from the cache, which must be loaded first. Every
            // other menu uses the values declared on its SettingMenu constant.
            return hisiMenu.getParking_duration();
        } else {
            return menuType.getHisiValues();
        }
    }

    @Override
    public FlowDialog createStepView(PresenterCallback callback) {
        // Returns null when no menu or no video encoding is cached.
        return hisiMenu != null && hisiMenu.getVideoencode() != null ? settingHelper.createCompressionPopupView(hisiMenu.getVideoencode(), callback) : null;
    }

    private boolean hasVoiceControl() {
        // True only when the voice-control field is present and not empty.
        return hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVoicecontrolenable());
    }

    /**
     * On success a non-null state goes to the shared LiveData and hiding is delayed 3000 ms. On
     * failure the delay is 1500 ms. postValue queues the update, so this can run on any callback
     * thread.
     */
    private void onDvrStateUpdate(Boolean value, DvrState dvrState) throws Exception {
        if (value) {
            if (dvrState != null) DvrStateHolder.getLiveData().postValue(dvrState);
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 3000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1500);
        }
    }

    private void refreshDeviceSettings(CompletableEmitter emitter) throws Exception {
        // The callback completes on success and on error, so this step never fails the chain.
        new FormatCardRequest(activity, new SyncDeviceSettingsCallback(this, emitter)).send();
    }
}
