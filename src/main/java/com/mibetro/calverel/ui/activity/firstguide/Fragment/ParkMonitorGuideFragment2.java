/*
 * Parking-monitor guide page built on StationaryCarGuideFragment. It changes which setting rows
 * are listed, which settings are fetched before the page is shown, and which builder class
 * showGuide passes up. refreshMenuItems rebuilds the adapter from empty. It uses a grouped layout
 * when the host is a DeviceGuideActivity with a Mai4800HisiCalveRel, and a flat list otherwise.
 * prepareSettings chains a fetch for each of three switches the presenter does not report as
 * enabled. The builder's checkReady reports ready once the presenter's settings JSON is non-empty.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideSettingAdapter.ExtendedSettingMenuItem;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;

import io.reactivex.Completable;

public class ParkMonitorGuideFragment2 extends StationaryCarGuideFragment {
    @Override
    void refreshMenuItems() {
        // Clearing first means that repeated refreshes rebuild the list and do not append to it.
        adapter.clearItems();
        // Only a DeviceGuideActivity host whose dash cam is a Mai4800HisiCalveRel gets the grouped
        // layout. Every other case, including another host activity, falls through to the simpler
        // list.
        if (_mActivity instanceof DeviceGuideActivity && ((DeviceGuideActivity) _mActivity).getCalveRel() instanceof Mai4800HisiCalveRel) {
            // Rows go into the adapter in call order. Each group opens with a TOP row, has CENTER
            // and BOTTOM rows under it, and stand-alone rows use ROUND.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.ROUND)
                    .withNameAndIntro(getString(R.string.dc_park_monitor_record_time), getString(R.string.dc_parking_security_explain))
                    .addIntroduce(getString(R.string.dc_timed_shutdown_to_save_power)));
            // This switch row is highlighted, renamed to the crash-detection title and marked with
            // setSwitchChanged(true). The next two rows name PARK_MONITOR_TOTAL_SWITCH in
            // dependOnSwtich4Display, which ties whether they are displayed to this switch.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                    .withHighlight()
                    .rename(getString(R.string.dc_detect_crash_title)).setSwitchChanged(true)
                    .addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));
            // The value and intro are both empty strings, so only the sensitivity name is shown.
            // The divide line separates this row from the BOTTOM row under it.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER)
                    .withNameAndIntro(getString(R.string.dc_sensitivity), "").showDivideLine(true)
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH));
            // The crash strategy row uses the same dialog description string twice: as its value
            // and as its intro.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), SettingMenuItem.Direction.BOTTOM)
                    .withNameAndIntro(getString(R.string.dc_setting_park_monitor_crash_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc))
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)
                    .addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));

            // The second group copies the first for EVENT_DETECTION: a switch, then a sensitivity
            // row and a response-strategy row, and both of those depend on the switch for display.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.EVENT_DETECTION, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true).addIntroduce(getString(R.string.dc_car_park_montor_explain)));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY, "", SettingMenuItem.Direction.CENTER)
                    .withNameAndIntro(getString(R.string.dc_sensitivity), "").showDivideLine(true)
                    .dependOnSwtich4Display(SettingMenu.EVENT_DETECTION));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), SettingMenuItem.Direction.BOTTOM)
                    .withNameAndIntro(getString(R.string.dc_setting_park_monitor_crash_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc))
                    .dependOnSwtich4Display(SettingMenu.EVENT_DETECTION)
                    .addIntroduce(getString(R.string.dc_car_park_montor_explain)));

            // In this branch PTZ_WATCH is renamed to the stop-position adjust title. The flat
            // branch uses the stop-guard title instead.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.TIME_LAPSE, true, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PTZ_WATCH, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_park_monitor_ptz_work_default_position))
                    .rename(getString(R.string.dc_ptz_adjust_stop_position)));
        } else {
            // Flat list: no row depends on another, the crash switch has an icon instead of a
            // highlight, and MONITOR_LIGHT appears only here.
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                    .withIconRes(R.mipmap.dc_ic_vehicle_care)
                    .rename(getString(R.string.dc_detect_crash_title)));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.EVENT_DETECTION, true, SettingMenuItem.Direction.BOTTOM)
                    .addIntroduce(getString(R.string.dc_car_park_montor_explain)));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.MONITOR_LIGHT, true, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_car_monitor_light_explain)));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.TIME_LAPSE, true, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
            adapter.addItem(new ExtendedSettingMenuItem(SettingMenu.PTZ_WATCH, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_park_monitor_ptz_work_default_position))
                    .rename(getString(R.string.dc_ptz_stop_guard_position)));
        }
    }

    @Override
    Completable prepareSettings() {
        // Starting from an already-completed Completable lets each check append with andThen. If
        // all three menus are enabled, the result completes without fetching anything.
        Completable completable = Completable.complete();
        if (!getPresenter().isMenuEnabled(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)) {
            // andThen subscribes to the next fetch only after the previous one completes, so an
            // error in one fetch stops the later ones. MONITOR_LIGHT is checked whichever layout
            // refreshMenuItems picks.
            completable = completable.andThen(fetchSetting(SettingMenu.PARK_MONITOR_TOTAL_SWITCH));
        }
        if (!getPresenter().isMenuEnabled(SettingMenu.EVENT_DETECTION)) {
            completable = completable.andThen(fetchSetting(SettingMenu.EVENT_DETECTION));
        }
        if (!getPresenter().isMenuEnabled(SettingMenu.MONITOR_LIGHT)) {
            completable = completable.andThen(fetchSetting(SettingMenu.MONITOR_LIGHT));
        }
        return completable;
    }

    @Override
    public void showGuide(Class theClass) {
        // The argument is ignored, so every call passes ParkMonitorGuideFragmentBuilder to the
        // base implementation.
        super.showGuide(ParkMonitorGuideFragmentBuilder.class);
    }


    /**
     * Builder that the guide uses to create this page and to decide whether the page can be shown.
     */
    public static class ParkMonitorGuideFragmentBuilder extends GuideItem<ParkMonitorGuideFragment2> {
        @Override
        public ParkMonitorGuideFragmentBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @NonNull
        @Override
        public ParkMonitorGuideFragment2 createView() {
            Bundle bundle = buildArgs();
            ParkMonitorGuideFragment2 fragment = new ParkMonitorGuideFragment2();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> observe) {
            // The answer comes through the presenter's callback, not as a return value. A null or
            // empty JSON string reports false.
            presenter.fetchSettingsJson(s -> notifyIfNotEmpty(observe, s));
        }

        private static void notifyIfNotEmpty(Consumer<Boolean> observe, String s) {
            observe.accept(!TextUtils.isEmpty(s));
        }
    }
}
