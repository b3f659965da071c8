/*
 * Guide page for parking monitoring, with two alternative layouts held in ViewStubs. On creation
 * it asks the presenter whether the ACC line is enabled: true inflates the "on" stub holding a
 * settings list, while false or an error inflates the "off" stub holding only a Next button.
 * refreshMenuItems builds the list from the presenter's settings JSON, parsed as MenuSettings when
 * the presenter type is 2 and as HisiMenu otherwise. A default parking-monitor threshold may first
 * be written through the presenter, and the list is rebuilt once that write ends. Both Next
 * buttons hand control back to the guide flow keyed by StationaryCarGuideBuilder.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.Mai2200HisiCalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRelIntl;
import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem.Direction;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideSettingAdapter;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

public class StationaryCarGuideFragment extends BaseGuideFragment {
    private static final String TAG = "StationaryCarFragment";

    /**
     * A ViewStub can be inflated only once. Each result path of the ACC query inflates one of
     * these two stubs.
     */
    private ViewStub onContainerStub;
    private ViewStub offContainerStub;

    /**
     * Both fields are assigned only in the "on" path, so they stay null when the "off" layout is
     * shown.
     */
    RecyclerView stationaryCarList;
    DeviceGuideSettingAdapter adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_device_guide_set_sationary_car, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar starts white and may be switched to the light grey color once the ACC answer is
        // known.
        setPageBackground(R.color.white);

        onContainerStub = view.findViewById(R.id.on_container);
        offContainerStub = view.findViewById(R.id.off_container);

        // The answer from isAccLineEnabled decides which of the two layouts is inflated.
        addDisposable(getPresenter().isAccLineEnabled().subscribe(
                this::onParkMonitorChanged,
                this::onParkMonitorError
        ));
    }

    /**
     * The title changes only when the host is a DeviceGuideActivity whose camera category is 3.
     */
    private void onParkMonitorChanged(Boolean parked) throws Exception {
        if (_mActivity instanceof DeviceGuideActivity &&
                ((DeviceGuideActivity) _mActivity).getCalveRel().getCalveRelCategory() == 3) {

            setActivityTitle(getString(parked ?
                    R.string.dc_guard_pattern :
                    R.string.dc_praking_monitor_title
            ));
        }
        // This branch casts the host without an instanceof check, so it requires the host to be a
        // DeviceGuideActivity. The two Mai2200Hisi camera classes keep the white bar and get a
        // white list background in showOnContainer; every other camera gets the grey bar.
        if (parked) {
            if (!(((DeviceGuideActivity) _mActivity).getCalveRel() instanceof Mai2200HisiCalveRel) &&
                    !(((DeviceGuideActivity) _mActivity).getCalveRel() instanceof Mai2200HisiCalveRelIntl)) {

                setPageBackground(R.color.dc_bg_color_f7f7f7);
            }
            showOnContainer();

        } else {
            // The "off" path hides the presenter's progress, while the error path below hides the
            // circle progress instead.
            getPresenter().hideProgress();
            showOffContainer();
        }
    }

    /**
     * An error is handled as if monitoring were off, so the user can still continue with Next.
     */
    private void onParkMonitorError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showOffContainer();
    }

    private void showOffContainer() {
        View offContainer = offContainerStub.inflate();
        offContainer.findViewById(R.id.next).setOnClickListener(this::onOffNextClick);

    }

    private void showOnContainer() {
        View onContainer = onContainerStub.inflate();

        View rvParent = onContainer.findViewById(R.id.rv_parent);
        if (((DeviceGuideActivity) _mActivity).getCalveRel() instanceof Mai2200HisiCalveRel ||
                ((DeviceGuideActivity) _mActivity).getCalveRel() instanceof Mai2200HisiCalveRelIntl) {
            rvParent.setBackgroundColor(ContextCompat.getColor(_mActivity, R.color.white));
        }
        onContainer.findViewById(R.id.next).setOnClickListener(this::onOnNextClick);

        stationaryCarList = onContainer.findViewById(R.id.device_guide_set_stationary_car_rv);
        stationaryCarList.setLayoutManager(new LinearLayoutManager(_mActivity));
        stationaryCarList.setItemAnimator(new DefaultItemAnimator());
        setupList();
    }

    private void setPageBackground(int colorId) {
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).applyBarBackgroundColor(getResources().getColor(colorId));
        }
    }

    private void setupList() {
        // The adapter is given refreshMenuItems as a callback, so it can ask for the list to be
        // rebuilt.
        adapter = new DeviceGuideSettingAdapter(getGuideActivity(), this::refreshMenuItems);
        // Items are filled before the adapter is attached, so the first layout pass already has
        // them.
        refreshMenuItems();
        stationaryCarList.setAdapter(adapter);

        // The default threshold is written in every case except a DeviceGuideActivity whose camera
        // is a Mai4800HisiCalveRel. The list is rebuilt once the write ends.
        if ((!(_mActivity instanceof DeviceGuideActivity))
                || !(((DeviceGuideActivity) _mActivity).getCalveRel() instanceof Mai4800HisiCalveRel)) {
            addDisposable(prepareSettings().subscribe(this::onSettingsSaved, this::onSettingsSaveError));
        }
    }

    /**
     * Failure and success end the same way: the list is rebuilt from whatever settings the
     * presenter now holds.
     */
    private void onSettingsSaveError(Throwable throwable) throws Exception {
        getPresenter().hideProgress();
        refreshMenuItems();
        adapter.notifyDataSetChanged();
    }

    private void onSettingsSaved() throws Exception {
        getPresenter().hideProgress();
        refreshMenuItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Items are cleared first so that repeated calls replace the list rather than append to it.
     */
    void refreshMenuItems() {
        adapter.clearItems();
        // THRESHOLD_4 is replaced by the total switch when the presenter type is 2, or when the
        // parsed HisiMenu has a non-empty collision_detection_enable. For example, a non-2
        // presenter whose JSON has no such field keeps THRESHOLD_4.
        SettingMenu menu = SettingMenu.PARK_MONITOR_THRESHOLD_4;

        String menuJson = getPresenter().getSettingsJson();
        HisiMenu hisiMenu = null;
        MenuSettings menuSetting = null;
        if (2 == getPresenterType()) {
            menu = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
            menuSetting = JSON.parseObject(menuJson, MenuSettings.class);
        } else {
            hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
                menu = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
            }
        }
        // At most one of hisiMenu and menuSetting is parsed. The record-time row appears only when
        // that parsed object has a non-empty default duration or parking limit.
        if (((hisiMenu != null) && !TextUtils.isEmpty(hisiMenu.getDefault_duration())) ||
                ((menuSetting != null) && !TextUtils.isEmpty(menuSetting.getParkingLimitHours()))) {
            adapter.addItem(
                    new DeviceGuideSettingAdapter.ExtendedSettingMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, Direction.ROUND)
                            .withNameAndIntro(getString(R.string.dc_park_monitor_record_time), "")
                            .addIntroduce(getString(R.string.dc_timed_shutdown_to_save_power))
            );

        }

        // The main crash-detection row is always added, using whichever menu was chosen above.
        adapter.addItem(new DeviceGuideSettingAdapter.ExtendedSettingMenuItem(menu, Direction.TOP)
                .withSwitch().withHighlight()
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_detect_crash_title))
                .addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));
        // The crash-response row appears only when the presenter reports the chosen menu enabled.
        // When that menu is a switch, the row's display is tied to that switch.
        if (getPresenter().isMenuEnabled(menu)) {
            DeviceGuideSettingAdapter.ExtendedSettingMenuItem alarmResponse =
                    new DeviceGuideSettingAdapter.ExtendedSettingMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, Direction.BOTTOM);
            if (menu.isSwitch()) {
                alarmResponse.dependOnSwtich4Display(menu);
            }
            adapter.addItem(alarmResponse.withNameAndIntro(getString(R.string.dc_setting_park_monitor_crash_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc))
                    .showDivideLine(true)
                    .addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));
        }

        // The time-lapse row is always added last.
        adapter.addItem(new DeviceGuideSettingAdapter.ExtendedSettingMenuItem(SettingMenu.TIME_LAPSE, true, Direction.ROUND)
                .withHighlight()
                .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
    }

    /**
     * A default threshold is written only when the threshold menu is not enabled. Otherwise the
     * Completable finishes at once, and the list is still rebuilt in onSettingsSaved.
     */
    Completable prepareSettings() {
        if (!getPresenter().isMenuEnabled(SettingMenu.PARK_MONITOR_THRESHOLD_4)) {
            return fetchSetting(SettingMenu.PARK_MONITOR_THRESHOLD_4);
        }
        return Completable.complete();
    }

    Completable fetchSetting(SettingMenu parkMonitorThreshold) {
        // When reached from prepareSettings the second argument is always true, because that path
        // runs only for a menu that is not enabled. The chosen index is turned into the value that
        // gets written.
        int idx = getPresenter().getDefaultIndex(parkMonitorThreshold, !getPresenter().isMenuEnabled(parkMonitorThreshold));
        String value = getPresenter().getValueAt(parkMonitorThreshold, idx);
        // The Boolean from setMenuValue is dropped, so a false write still completes normally.
        // Only an error reaches onSettingsSaveError.
        return getPresenter().setMenuValue(parkMonitorThreshold, value).flatMapCompletable(StationaryCarGuideFragment::ignoreResult);
    }

    private static CompletableSource ignoreResult(Boolean result) throws Exception {
        return Completable.complete();
    }

    private void onOffNextClick(View v) {
        showGuide(StationaryCarGuideBuilder.class);
    }

    private void onOnNextClick(View v) {
        showGuide(StationaryCarGuideBuilder.class);
    }

    /**
     * This builder adds no arguments beyond buildArgs, since the page gets everything it needs
     * from the presenter.
     */
    public static class StationaryCarGuideBuilder extends GuideItem<StationaryCarGuideFragment> {

        @NonNull
        @Override
        public StationaryCarGuideFragment createView() {
            StationaryCarGuideFragment fragment = new StationaryCarGuideFragment();
            Bundle bundle = buildArgs();

            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Ready only once the fetched settings JSON is non-null and non-empty, which
         * refreshMenuItems then parses.
         */
        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter,
                      Consumer<Boolean> callback) {
            presenter.fetchSettingsJson(
                    res -> callback.accept(!TextUtils.isEmpty(res))
            );
        }

        /**
         * Overridden only to return this builder type for chaining.
         */
        @Override
        public StationaryCarGuideBuilder setTitle(String s) {
            super.setTitle(s);
            return this;
        }
    }


}
