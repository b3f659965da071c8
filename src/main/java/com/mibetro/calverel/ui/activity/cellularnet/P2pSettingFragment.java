/*
 * Shows a device settings list built from a HisiMenu passed in as JSON, and sends the changes made
 * in it to the device. buildMenus turns the menu's reported fields into SettingMenu rows, and
 * SettingAdapter binds each row from that same shared menu object. Switch taps go through
 * toggleMenuSwitch, which first runs a parking-wire query and only then the matching setter.
 * Sensitivity picks go through applySensitivity to a setter callback. Each accepted change is
 * written back into menu, the list is redrawn and the menu is returned as JSON in fragment result
 * 1. The effective button queries the video state and leaves the page on some answers.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRelIntl;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.hisicardvapi.LoopSetter;
import com.mibetro.calverel.interactor.hisicardvapi.MuteSetter;
import com.mibetro.calverel.interactor.hisicardvapi.SetEventDetectionRequest;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorNine;
import com.mibetro.calverel.interactor.hisicardvapi.SetParkingActivitySensitivityRequest;
import com.mibetro.calverel.interactor.hisicardvapi.VideoStateIntQuery;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import functions.ThrowingRunnable;

public class P2pSettingFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the menu JSON and under which the updated menu is
     * sent back as the fragment result.
     */
    public static final String MENU_KEY = "menu";
    public static final int TYPE_GROUP = 0; //标题
    public static final int TYPE_DESC = 2; //tips
    public static final int TYPE_ITEM = 3; //其他

    /**
     * Host activity, cast in onAttach; a host that is not a P2PMonitorActivity fails that cast
     * with a ClassCastException.
     */
    private P2PMonitorActivity activity;
    private SettingAdapter adapter;
    /**
     * Menu parsed from the arguments in onCreate; it stays null if the argument is missing or
     * empty, and then only the description row is listed.
     */
    private HisiMenu menu;
    /**
     * Rows in display order, rebuilt by buildMenus each time the view is created; the adapter
     * reads it by position.
     */
    private List<SettingMenu> menus;

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With attachToRoot true, inflate returns the container itself, so root is the view group
        // the layout was added to.
        View root = layoutInflater.inflate(R.layout.fragment_p2p_setting, viewGroup, true);
        // Menus must exist before the adapter is created, since the adapter reads menus for its
        // item count and bindings.
        buildMenus();
        initRecyclerView(root);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set here, before onCreate and createView run, so buildMenus can ask it for the connected
        // device.
        this.activity = (P2PMonitorActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String menuStr = getArguments().getString(MENU_KEY);
            if (!TextUtils.isEmpty(menuStr)) {
                // Parsed once here; buildMenus and the adapter both read this same instance later,
                // and every accepted change is written into it.
                menu = JsonUtils.fromJson(menuStr, HisiMenu.class);
            }
        }
    }

    /**
     * Creates the fragment with the menu JSON in its arguments; onCreate parses it back into a
     * HisiMenu.
     */
    public static P2pSettingFragment newInstance(String menuStr) {
        P2pSettingFragment fragment = new P2pSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MENU_KEY, menuStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A row is added only for a field the device reported: a non-null collision flag adds both
     * park monitor rows, a non-null parking activity flag adds the event switch, a non-empty
     * parking activity sensitivity adds one event sensitivity row, and a non-null time-lapse flag
     * adds that switch. The description row is always last, so with a null menu it is the only
     * row.
     */
    private void buildMenus() {
        menus = new ArrayList<>();
        if (menu != null) {
            if (menu.getCollision_detection_enable() != null) {
                //停车监控总开关
                menus.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
                //停车监控灵敏度设置
                menus.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
            }
            if (menu.getParking_activity_enable() != null) {
                //事件侦测
                menus.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
            }
            if (!TextUtils.isEmpty(menu.getParking_activity_sens())) {
                //事件侦测灵敏度设置
                SettingMenu settingMenu = SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY;
                // With no activity attached the event sensitivity row is left out entirely, not
                // just its four-level variant.
                if (activity != null) {
                    CalveRel calveRel = activity.getCalveRel();
                    // A Mai2200HisiCalveRelIntl device uses the four-level value and label tables.
                    if (calveRel != null && calveRel instanceof Mai2200HisiCalveRelIntl) {
                        settingMenu = SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY;
                    }
                    menus.add(settingMenu);
                }
            }
            if (menu.getLapserec_on() != null) {
                //延时摄影
                menus.add(SettingMenu.TIME_LAPSE);
            }
        }
        //显示功能说明
        menus.add(SettingMenu.P2P_DESC);
    }

    private void initRecyclerView(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);

        //生效
        root.findViewById(R.id.tvEffective).setOnClickListener(v -> onEffectiveClick(v));
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Called each time the page becomes visible, so the title and the activity's setting-page
        // state are set again on every return to it.
        activity.setTitle(getString(R.string.dc_setting));
        ((P2PMonitorActivity) _mActivity).onSettingPageVisible();
    }

    private int getSwitchIcon(String value) {
        // Only a value equal to STRING_ONE shows the open icon; null or any other string shows the
        // closed one.
        return CalveRelConstants.STRING_ONE.equals(value) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close;
    }

    /**
     * Enables or disables a row's setting_ll container; a disabled view does not run its click
     * listener, so the row cannot open its dialog.
     */
    private void setItemEnabled(ItemListAdapter.ItemViewHolder itemViewHolder, boolean enable) {
        View v = itemViewHolder.getView(R.id.setting_ll);
        v.setEnabled(enable);
    }

    /**
     * Adapter over menus that binds from the fragment's shared menu; after a change the fragment
     * calls notifyDataSetChanged so every row is bound again from the new values.
     */
    private class SettingAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> {

        @Override
        public int getItemViewType(int position) {
            SettingMenu item = menus.get(position);
            switch (item) {
                case P2P_DESC:
                    return TYPE_DESC;
                case GROUP_PARK_GUARD:
                    return TYPE_GROUP;
                default:
                    return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return menus.size();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull ItemListAdapter.ItemViewHolder holder, int position) {
            SettingMenu item = menus.get(position);
            int type = getItemViewType(position);
            if (type == TYPE_GROUP) {
                if (item.equals(SettingMenu.GROUP_PARK_GUARD)) {
                    holder.setText(R.id.tv, item.getNameString());
                }
            } else if (type == TYPE_DESC) {
                ((TextView) holder.itemView).setText(R.string.dc_p2p_setting_desc2);
            } else if (type == TYPE_ITEM) {
                switch (item) {
                    case PARK_MONITOR_TOTAL_SWITCH:
                        holder.setText(R.id.name, item.getNameString());
                        if (menu != null) {
                            holder.setVisibilityState(R.id.list_arrow, View.GONE)
                                    .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                                    .setImageRes(R.id.btn_switch, getSwitchIcon(menu.getCollision_detection_enable()))
                                    .setOnClickListener(R.id.setting_ll, v -> onParkSwitchClick(v));
                        }
                        break;
                    case PARK_MONITOR_COMMON_SENSITIVITY: {
                        holder.setText(R.id.name, item.getNameString());
                        if (menu != null) {
                            // Finds the device's current collision sensitivity in the item's
                            // device value table; the same position indexes the display labels, so
                            // a value at position 2 shows label 2 and preselects choice 2 in the
                            // dialog.
                            int index = CalveRelUtils.indexOfString(item.getHisiValues(), menu.getCollision_detection_sens());
                            holder.setVisibilityState(R.id.list_arrow, View.VISIBLE)
                                    .setVisibilityState(R.id.btn_switch, View.GONE)
                                    .setText(R.id.value, item.getValuesDisplay()[index])
                                    .setOnClickListener(R.id.setting_ll, v -> showParkSensitivityDialog(index, item, v));
                            // The sensitivity row is enabled only while the park monitor switch is
                            // on, as judged by CalveRelUtils.isEqualOne.
                            setItemEnabled(holder, CalveRelUtils.isEqualOne(menu.getCollision_detection_enable()));
                        }
                        break;
                    }
                    case EVNET_DETECT_TOTAL_SWITCH:
                        holder.setText(R.id.name, item.getNameString());
                        if (menu != null) {
                            holder.setVisibilityState(R.id.list_arrow, View.GONE)
                                    .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                                    .setImageRes(R.id.btn_switch, getSwitchIcon(menu.getParking_activity_enable()))
                                    .setOnClickListener(R.id.setting_ll, v -> onEventSwitchClick(v));
                        }
                        break;
                    case EVNET_DETECT_COMMON_SENSITIVITY:
                    // Both event sensitivity variants share one binding; only their value and
                    // label tables differ.
                    case EVNET_DETECT_COMMON_FOUR_SENSITIVITY: {
                        holder.setText(R.id.name, item.getNameString());
                        if (menu != null) {
                            // Same lookup as the park row, but against the parking activity
                            // sensitivity and this item's own tables, which differ for the
                            // four-level variant.
                            int index = CalveRelUtils.indexOfString(item.getHisiValues(), menu.getParking_activity_sens());
                            holder.setText(R.id.name, item.getNameString())
                                    .setVisibilityState(R.id.list_arrow, View.VISIBLE)
                                    .setVisibilityState(R.id.btn_switch, View.GONE)
                                    .setText(R.id.value, item.getValuesDisplay()[index])
                                    .setOnClickListener(R.id.setting_ll, v -> showEventSensitivityDialog(index, item, v));
                            // Enabled only while the event detection switch is on.
                            setItemEnabled(holder, CalveRelUtils.isEqualOne(menu.getParking_activity_enable()));
                        }
                        break;
                    }
                    case TIME_LAPSE:
                        holder.setText(R.id.name, item.getNameString());
                        if (menu != null) {
                            holder.setVisibilityState(R.id.list_arrow, View.GONE)
                                    .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                                    .setImageRes(R.id.btn_switch, getSwitchIcon(menu.getLapserec_on()))
                                    .setOnClickListener(R.id.setting_ll, v -> onTimeLapseSwitchClick(v));

                        }
                        break;
                }
            }
        }

        @NonNull
        @Override
        public ItemListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // TYPE_GROUP, TYPE_DESC and TYPE_ITEM each map to one layout, and these are all the
            // types getItemViewType returns.
            int id = 0;
            switch (viewType) {
                case TYPE_GROUP:
                    id = R.layout.dc_item_p2p_setting_lable;
                    break;
                case TYPE_DESC:
                    id = R.layout.dc_item_p2p_desc;
                    break;
                case TYPE_ITEM:
                    id = R.layout.dc_item_setting;
                    break;
            }
            return new ItemListAdapter.ItemViewHolder(inflater.inflate(id, parent, false));
        }

        /**
         * Park and event picks both end in applySensitivity, which chooses the setter by item.
         */
        private void onParkSensitivityPicked(SettingMenu item, int index) {
            P2pSettingFragment.this.applySensitivity(index, item);
        }

        /**
         * Opens a single-choice dialog with a title and a description, preselecting the current
         * index; the callback receives the picked position in getValuesDisplay.
         */
        private void showParkSensitivityDialog(int index, SettingMenu item, View v) {
            CalveRelUtils.showChoiceDialog(activity,
                    getString(R.string.dc_sensitivity),
                    getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc),
                    index, item.getValuesDisplay(), it -> onParkSensitivityPicked(item, it));
        }

        private void onEventSensitivityPicked(SettingMenu item, int index) {
            P2pSettingFragment.this.applySensitivity(index, item);
        }

        /**
         * Event variant of the dialog, with a title but no description line.
         */
        private void showEventSensitivityDialog(int index, SettingMenu item, View v) {
            CalveRelUtils.showChoiceDialogNoSub(activity,
                    getString(R.string.dc_event_senser),
                    index, item.getValuesDisplay(), it -> onEventSensitivityPicked(item, it));
        }

        /**
         * Passes the current value; toggleMenuSwitch computes the flipped one from it.
         */
        private void onParkSwitchClick(View v) {
            toggleMenuSwitch(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, menu.getCollision_detection_enable());
        }

        private void onEventSwitchClick(View v) {
            toggleMenuSwitch(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, menu.getParking_activity_enable());
        }

        private void onTimeLapseSwitchClick(View v) {
            toggleMenuSwitch(SettingMenu.TIME_LAPSE, menu.getLapserec_on());
        }
    }

    /**
     * index is a position in the item's display labels, and the same position in getHisiValues
     * gives the device value to send. The park row always uses the PARK_MONITOR_COMMON_SENSITIVITY
     * table, while the event rows use the picked item's table, so the four-level variant sends its
     * own values. Progress is shown here and hidden by the setter's callback.
     */
    private void applySensitivity(int index, SettingMenu item) {
        showCircleProgress();
        switch (item) {
            case PARK_MONITOR_COMMON_SENSITIVITY:
                setCollisionSensitivity(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY.getHisiValues()[index]);
                break;
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                setParkingSensitivity(item.getHisiValues()[index]);
                break;
        }
    }

    /**
     * Flips the switch and sends it: STRING_ONE becomes STRING_ZERO, and anything else, null
     * included, becomes STRING_ONE. The parking-wire check runs first; when it emits true the
     * setter is skipped and false flows on, so applyToggleResult shows the tip instead. Results
     * arrive on the main thread, and the progress dialog is dismissed on completion or on error.
     */
    private void toggleMenuSwitch(SettingMenu item, String value) {
        activity.showDefaultProgressDialog();
        //取反当前开关值
        String v = CalveRelConstants.STRING_ONE.equals(value) ? CalveRelConstants.STRING_ZERO :
                CalveRelConstants.STRING_ONE;
        addDisposable(createDeviceCheckObservable()
                .flatMap(it -> !it ?
                        createToggleObservable(item, v) : Observable.just(false))
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(it -> applyToggleResult(item, v, it),
                        it -> onToggleError(it),
                        () -> reloadActivity()));
    }

    /**
     * On true the new value is written into the shared menu, the updated menu is published as
     * fragment result 1 (the same payload saveMenuResult builds) and the list is redrawn, so the
     * icon and the dependent sensitivity row follow. On false the menu is left unchanged and a tip
     * naming the feature is shown; the completion handler dismisses the progress dialog
     * afterwards.
     */
    private void applyToggleResult(SettingMenu item, String value, Boolean it) throws Exception {
        if (it) {
            switch (item) {
                case PARK_MONITOR_TOTAL_SWITCH:
                    menu.setCollision_detection_enable(value);
                    break;
                case EVNET_DETECT_TOTAL_SWITCH:
                    menu.setParking_activity_enable(value);
                    break;
                case TIME_LAPSE:
                    menu.setLapserec_on(value);
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putString(MENU_KEY, JsonUtils.toJson(menu));
            setFragmentResult(1, bundle);
            adapter.notifyDataSetChanged();
        } else {
            // Stays empty if item is none of the three switches, leaving the name out of the tip.
            String name = "";
            switch (item) {
                case PARK_MONITOR_TOTAL_SWITCH:
                    name = getString(R.string.dc_detect_crash_title);
                    break;
                case EVNET_DETECT_TOTAL_SWITCH:
                    name = getString(R.string.dc_event_detection);
                    break;
                case TIME_LAPSE:
                    name = getString(R.string.dc_time_lapse_title);
                    break;
            }
            activity.showSnack(String.format(Locale.getDefault(),
                    getString(R.string.dc_p2p_setting_tips), name));
            LogUtils.i("888", "controlCollision: false");
        }
    }

    /**
     * A failure of either the check or the setter ends here; completion does not follow an error,
     * so the dialog must be dismissed here as well.
     */
    private void onToggleError(Throwable it) throws Exception {
        activity.dismissProgressDialog();
        activity.showSnack(it.getMessage());
        LogUtils.i("888", "controlCollision: " + it.getMessage());
    }

    /**
     * 查询设备，结果为 true 时不执行开关修改
     */
    private Observable<Boolean> createDeviceCheckObservable() {
        // Wraps the parking-wire request so its Boolean answer can gate the toggle in
        // toggleMenuSwitch; a failure carries the device's code in a CustomException.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> emitter) throws Exception {
                new com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor(getContext(),
                        new ResultCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                emitter.onError(new CustomException(code, msg));
                            }
                        }).requestParkingWire();
            }
        });
    }

    /**
     * Completion handler of toggleMenuSwitch; it only dismisses the progress dialog.
     */
    private void reloadActivity() throws Exception {
        activity.dismissProgressDialog();
    }

    //--------------------------------effective
    private void onEffectiveClick(View v) {
        // No scheduler or progress handling is set here, because createCheckObservable adds both.
        addDisposable(createCheckObservable()
                .subscribe(it -> onCheckResult(it),
                        it -> onCheckError(it)));
    }

    /**
     * Runs the video state query on the I/O scheduler and delivers on the main thread; the circle
     * progress is shown on subscribe and hidden in doFinally, whether the query succeeds, fails or
     * the subscription is disposed.
     */
    private Observable<Integer> createCheckObservable() {
        return Observable.<Integer>create(emitter -> runCheck(emitter))
                .compose(RxSchedulers.ioToMainTransformer())
                .doOnSubscribe(it -> showProgress(it))
                .doFinally(() -> hideCircleProgress());
    }

    private void showProgress(Disposable disposable) throws Exception {
        showCircleProgress();
    }

    /**
     * EmitterResponseCallback emits the integer state and completes, or turns a failure into an
     * error carrying the message.
     */
    private void runCheck(ObservableEmitter<Integer> emitter) throws Exception {
        new VideoStateIntQuery(activity,
                new EmitterResponseCallback(this, emitter)).fetchVideoState();
    }

    /**
     * States 0 and 3 leave the page: it is popped and a broadcast asks P2PMonitorActivity to
     * finish. State 2 keeps the page open so the user can try again, and any other value shows a
     * generic error.
     */
    private void onCheckResult(Integer val) throws Exception {
        switch (val) {
            case 0:
                //设置成功 退出页面
                activity.showSnackById(R.string.dc_setting_is_in_effect);
                pop();
                BaseProjectActivity.sendFinishActivityBroadcast(activity, true, P2PMonitorActivity.class.getName());
                break;
            case 2:
                activity.showSnackById(R.string.dc_recording_try_again_later);
                break;
            case 3:
                activity.showSnackById(R.string.dc_calverel_soon_shut_down);
                pop();
                BaseProjectActivity.sendFinishActivityBroadcast(activity, true, P2PMonitorActivity.class.getName());
                break;
            default:
                activity.showSnackById(R.string.dc_error_try_again_later);
                break;
        }
    }

    /**
     * A failed query only logs and shows the generic error; the page stays open.
     */
    private void onCheckError(Throwable it) throws Exception {
        LogUtils.d("===> " + it.getMessage());
        activity.showSnackById(R.string.dc_error_try_again_later);
    }

    /**
     * Shared result handler for the sensitivity setters: r writes the picked value into menu and
     * runs only when the device answered true. After r succeeds the list is redrawn and the menu
     * returned to the previous page; if r throws, nothing is redrawn or returned and the failure
     * snack is shown.
     */
    public void onModifyResult(Boolean it, ThrowingRunnable r) {
        hideCircleProgress();
        if (it) {
            try {
                r.run();
                adapter.notifyDataSetChanged();
                showSnack(getString(R.string.modify_success));
                saveMenuResult();
            } catch (Exception e) {
                showSnack(getString(R.string.modify_fail));
                e.printStackTrace();
            }
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    /**
     * Called when a setter reports failure; menu is left unchanged.
     */
    public void onModifyFailed() {
        hideCircleProgress();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * 碰撞侦测灵敏度
     */
    public void setCollisionSensitivity(final String value) {
        // The collision sensitivity value is sent through MuteSetter; the menu field is updated
        // only once the device answers true.
        new MuteSetter(_mActivity, new ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                onModifyResult(response, () -> saveSensitivity(value));
            }

            @Override
            public void onFailure(int code, String msg) {
                onModifyFailed();
            }

            private void saveSensitivity(final String v) throws Exception {
                menu.setCollision_detection_sens(v);
            }
        }).send(value);
    }

    /**
     * 事件侦测灵敏度
     */
    public void setParkingSensitivity(final String value) {
        showCircleProgress();
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                onModifyResult(response, () -> saveSensitivity(value));
            }

            @Override
            public void onFailure(int code, String msg) {
                onModifyFailed();
            }

            // Runs only on a true answer, from inside onModifyResult, so the over-temperature tip
            // appears only after the device accepted the value "4".
            private void saveSensitivity(final String v) throws Exception {
                menu.setParking_activity_sens(v);
                if ("4".equals(v)) {
                    AlertDialogs.showOverHighTempTip(activity);
                }
            }
        };
        // The request carries the raw device value taken from the item's table.
        new SetParkingActivitySensitivityRequest(activity, callback).request(value);
    }

    /**
     * 将菜单回传给上一页面
     */
    private void saveMenuResult() {
        // Serialises the whole current menu, so the previous page receives every field, not only
        // the changed one.
        Bundle bundle = new Bundle();
        bundle.putString(MENU_KEY, JsonUtils.toJson(menu));
        setFragmentResult(1, bundle);
    }

    /**
     * 设置停车监控、延时摄影、事件侦测开关
     */
    private Observable<Boolean> createToggleObservable(final SettingMenu item, final String value) {
        // Each of the three switches has its own setter. Time-lapse and event detection emit true
        // on any response, while park monitoring passes the device's answer on. Failures become a
        // CustomException with the device code, which reaches onToggleError.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> emitter) throws Exception {
                if (item.equals(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)) {
                    new LoopSetter(_mActivity, new ResultCallback<Boolean>() {

                        @Override
                        public void onResponse(Boolean response) {
                            // The device's Boolean answer is passed on, so false counts as a
                            // refusal.
                            emitter.onNext(Boolean.TRUE.equals(response));
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            emitter.onError(new CustomException(code, msg));
                        }
                    }).send(value);
                } else if (item.equals(SettingMenu.TIME_LAPSE)) {
                    new SetFlagInteractorNine(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            emitter.onError(new CustomException(code, msg));
                        }
                    }).sendFlag(value);
                } else if (item.equals(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)) {
                    new SetEventDetectionRequest(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            emitter.onError(new CustomException(code, msg));
                        }
                    }).request(value);
                }
            }
        });
    }
}
