/*
 * Shows a list of parking-monitor settings built from a HisiMenu that arrives as JSON, and sends
 * each change to the device. onCreate parses the JSON and onAttach keeps the host
 * P2PMonitorActivity. createView then flattens cards and their child rows into items before wiring
 * the RecyclerView. Clicking a row either toggles a switch card, after checking queryDeviceState,
 * or opens a choice dialog. Both paths call sendSettingCommand with the item's cgiPath and cgiKey,
 * redraw the row and return the re-serialized menu through setFragmentResult, while the
 * tvEffective button separately runs a VideoStateIntQuery and reports its integer result.
 */
package com.mibetro.calverel.ui.activity.cellularnet;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.ParkingWireInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SendSettingInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.VideoStateIntQuery;
import com.mibetro.calverel.model.CustomException;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.calverel.utils.LanguageUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import callback.ResultCallback;

import listener.ChoiceListener;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class P2PSettingV2Fragment extends BaseFragment {
    private static final String TAG = "P2PSettingV2Fragment";
    /**
     * Bundle key for two things: the JSON menu given to newInstance and the updated menu returned
     * through setFragmentResult.
     */
    public static final String ARG_MENU = "menu";
    /**
     * View-type values stored in SettingItem.type; the item decoration and getItemViewType both
     * read them.
     */
    public static final int CARD_TYPE_CARD = 0;
    public static final int CARD_TYPE_CHILD = 1;

    /**
     * Set in onAttach by casting the host context; buildItems, the snack and title calls, and
     * VideoStateIntQuery all use it.
     */
    private P2PMonitorActivity monitorActivity;

    /**
     * One holder class serves both cards and children, all inflated from dc_item_setting_card;
     * binding decides which views show.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, valueView;
        public ImageView switchView;
        public View settingLayout;
        private final View roundTop;
        private final View roundBottom;
        private final View arrowView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            roundTop = itemView.findViewById(R.id.round_top);
            roundBottom = itemView.findViewById(R.id.round_bottom);

            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            settingLayout = itemView.findViewById(R.id.setting_ll);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position indexes straight into items, because the adapter
                    // mirrors that list one to one.
                    int position = getAbsoluteAdapterPosition();
                    LogUtils.e(TAG, " CardViewHolder onclick " +position);

                    SettingItem item = items.get(position);
                    onItemClick(v, item, position);
                }
            });
        }
    }

    /**
     * Row model. hisiValues and valuesDisplay are parallel arrays matched by index; options holds
     * the two switch values, and defaultValue is the one counted as on; cgiPath and cgiKey address
     * the device command.
     */
    public static class SettingItem {
        public int type;
        public SettingMenu settingMenu;
        public String cgiPath;
        public String cgiKey;
        public String title;
        public String subtitle;
        public String currentValue;
        public String[] hisiValues;
        public String[] valuesDisplay;
        public String defaultValue;
        public String[] options;
        public String displayName;
        public String warnValue;
        public String warnMessage;

        public SettingItem(int type, SettingMenu settingMenu) {
            this.type = type;
            this.settingMenu=settingMenu;
        }

        /**
         * On when currentValue equals defaultValue. Only switch cards set defaultValue, so for
         * other rows this returns false as long as currentValue is non-null.
         */
        public boolean isOn(){
            return currentValue.equals(defaultValue);
        }
    }

    public static class SettingChild extends SettingItem {
        public SettingCard parent;

        /**
         * Links both ways: the child learns its card and joins the card's children, which
         * buildItems and toggleSwitch later splice into items.
         */
        void attachTo(SettingCard parent) {
            this.parent = parent;
            parent.children.add(this);
        }

        public SettingChild(SettingMenu menu) {
            super(CARD_TYPE_CHILD,menu);
        }
    }

    public static class SettingCard extends SettingItem {
        /**
         * Children in display order; they appear in items directly after this card only while the
         * card is on.
         */
        public List<SettingChild> children = new ArrayList<>();

        public SettingCard( SettingMenu menu) {
            super(CARD_TYPE_CARD,menu);
        }
    }

    private HisiMenu hisiMenu;
    /**
     * Flat display list where each card is followed by its children while it is on; toggleSwitch
     * and bindChild depend on that adjacency.
     */
    private final List<SettingItem> items = new ArrayList<>();
    private SettingAdapter adapter;

    private void setupRecycler(View view) {
        RecyclerView recycler = view.findViewById(R.id.recycleView);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Adds 12dp above each card and nothing above children, so a card's children sit flush
        // under it as one group.
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // getChildAdapterPosition gives a negative value for a view no longer in the
                // adapter, so such a view gets no offset instead of indexing items.
                if (position >= 0) {
                    SettingItem i = items.get(position);
                    int type = i.type;
                    int height = (int) DensityUtils.dp2px(getResources(), 12.0f);
                    outRect.set(0, type == CARD_TYPE_CARD ? height : 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        adapter = new SettingAdapter();
        // With a null animator, the notifyItem calls from the click handlers redraw at once,
        // without change, insert or remove animations.
        recycler.setItemAnimator(null);
        recycler.setAdapter(adapter);

        view.findViewById(R.id.tvEffective).setOnClickListener(v -> onEffectiveClick(v));
    }

    private void onEffectiveClick(View v) {
        // The subscription is registered through addDisposable; success goes to handleSaveResponse
        // and any error to handleSaveError.
        Observable<Integer> observable = createSaveFlow();
        addDisposable(
                observable
                        .subscribe(
                                this::handleSaveResponse,
                                this::handleSaveError
                        ));
    }

    private Observable<Integer> createSaveFlow() {
        // Runs the query through RxSchedulers.ioToMainTransformer. The progress shown at subscribe
        // is hidden in doFinally after success, error or disposal.
        return Observable.<Integer>create(this::fetchSettingStatus)
                .compose(RxSchedulers.ioToMainTransformer())
                .doOnSubscribe(this::showProgress)
                .doFinally(this::hideCircleProgress);
    }

    private void fetchSettingStatus(ObservableEmitter emitter) throws Exception {
        // ResponseCallback emits the queried integer and completes, or errors with the failure
        // message.
        new VideoStateIntQuery(monitorActivity, new ResponseCallback(emitter)).fetchVideoState();
    }

    private void showProgress(Disposable disposable) throws Exception {
        showCircleProgress();
    }


    /**
     * Maps the integer: 0 and 3 show their messages and broadcast a finish for P2PMonitorActivity,
     * 2 shows the retry-later message, and any other value shows a generic error.
     */
    private void handleSaveResponse(Integer result) throws Exception {
        switch (result) {
            case 0:
                monitorActivity.showSnackById(R.string.dc_setting_is_in_effect);
                BaseProjectActivity.sendFinishActivityBroadcast(monitorActivity, true, P2PMonitorActivity.class.getName());
                break;
            case 2:
                monitorActivity.showSnackById(R.string.dc_recording_try_again_later);
                break;
            case 3:
                monitorActivity.showSnackById(R.string.dc_calverel_soon_shut_down);
                BaseProjectActivity.sendFinishActivityBroadcast(monitorActivity, true, P2PMonitorActivity.class.getName());
                break;
            default:
                monitorActivity.showSnackById(R.string.dc_error_try_again_later);
                break;
        }
    }

    /**
     * Handles query failures, including the Exception built by ResponseCallback.onFailure.
     */
    private void handleSaveError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        monitorActivity.showSnackById(R.string.dc_error_try_again_later);
    }


    private class SettingAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.dc_item_setting_card, parent, false);
            return new CardViewHolder(item);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns CARD_TYPE_CARD or CARD_TYPE_CHILD, though onCreateViewHolder inflates the
            // same layout for both.
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // Dispatches on the item's runtime class; anything that is not a SettingCard is cast
            // to SettingChild.
            int absoluteAdapterPosition = holder.getAbsoluteAdapterPosition();
            SettingItem item = items.get(absoluteAdapterPosition);
            if (item instanceof SettingCard) {
                bindCard(holder, (SettingCard) item, absoluteAdapterPosition);
            } else {
                bindChild(holder,(SettingChild) item,absoluteAdapterPosition);
            }
        }

        private void bindChild( CardViewHolder holder,  SettingChild item, int position) {

            SettingCard parent = item.parent;
            // Parent index plus child count finds the last child. Example: a card at 3 has two
            // children at 4 and 5; for position 5, 5-3 equals 2, so that row gets the
            // bottom-radius background and roundBottom.
            int parentIdx = items.indexOf(parent);
            holder.nameView.setText(item.settingMenu.getNameString());
            String value = "";
            if (item.settingMenu.getHisiValues() != null
                    && item.settingMenu.getValuesDisplay()!=null) {
                // The display text comes from matching currentValue in hisiValues and taking the
                // same index in valuesDisplay. With hisiValues {"0","1","2"} and current "1",
                // index 1 is shown.
                int valueIdx = CalveRelUtils.indexOfString(item.settingMenu.getHisiValues(),item.currentValue);
                value=item.settingMenu.getValuesDisplay()[valueIdx];
            }

            holder.valueView.setText(value);

            int bg;
            if (parent.isOn()){
                boolean isLast = position-parentIdx == parent.children.size();
                holder.itemView.setVisibility(View.VISIBLE);
                holder.roundTop.setVisibility(View.GONE);
                bg = isLast?R.drawable.item_select_white_bottom_radius:R.drawable.item_select_white;
                holder.roundBottom.setVisibility(isLast?View.VISIBLE:View.GONE);

            }else {
                // With the card off, the row is hidden and both corner caps are cleared, since a
                // recycled holder may still carry them.
                holder.itemView.setVisibility(View.GONE);
                holder.roundTop.setVisibility(View.GONE);
                holder.roundBottom.setVisibility(View.GONE);
                bg = R.drawable.item_select_white;
            }
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(bg);


        }

        private void bindCard(CardViewHolder holder, SettingCard item, int idx) {

            int bg;
            // An expanded switch card with children gets only top corners, so its children
            // continue the shape; every other card is rounded on all sides.
            if (item.isOn() && item.children.size()>0){
                bg = R.drawable.item_select_white_top_radius;
                holder.roundTop.setVisibility(View.VISIBLE);
                holder.roundBottom.setVisibility(View.VISIBLE);
            }else {
                bg=R.drawable.item_select_white_radius;
                holder.roundTop.setVisibility(View.GONE);
                holder.roundBottom.setVisibility(View.GONE);
            }

            holder.nameView.setText(item.title);
            // Switch cards show an on/off icon from isOn() and hide the arrow and value; picker
            // cards show the mapped value with an arrow.
            if (item.options != null) {
                holder.valueView.setText("");
                holder.arrowView.setVisibility(View.GONE);
                holder.switchView.setVisibility(View.VISIBLE);
                holder.switchView.setImageResource(item.isOn() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
            } else {
                String value = "";
                if (item.settingMenu.getHisiValues() != null
                        && item.settingMenu.getValuesDisplay()!=null) {
                    int valueIdx = CalveRelUtils.indexOfString(item.settingMenu.getHisiValues(),item.currentValue);
                    value=item.settingMenu.getValuesDisplay()[valueIdx];
                }

                holder.valueView.setText(value);
                holder.switchView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            holder.itemView.setBackgroundResource(bg);
        }
    }

    /**
     * The JSON is kept in the fragment arguments, which Android restores on recreation, and is
     * parsed in onCreate.
     */
    public static P2PSettingV2Fragment newInstance(String json) {
        P2PSettingV2Fragment fragment = new P2PSettingV2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_MENU, json);
        fragment.setArguments(args);
        return fragment;
    }

    private void onItemClick(View v, SettingItem item, int position) {
        // A row whose SettingMenu has no hisiValues does nothing on click.
        if (item.settingMenu.getHisiValues() == null) {
            return;
        }
        // options marks a two-state switch; any other row opens a single-choice dialog with the
        // current value preselected.
        if (item.options != null) {
            toggleSwitch(item, position);
        } else {
            int checked = CalveRelUtils.indexOfString(item.hisiValues, item.currentValue);
            CalveRelUtils.showChoiceDialog(v.getContext(), item.title, item.subtitle, checked, item.valuesDisplay, new ChoiceListener() {
                @Override
                public void onChoice(int which) {
                    // The dialog returns an index into valuesDisplay, which applyOptionChange maps
                    // back through hisiValues[which].
                    applyOptionChange(item, position, which);
                }
            });
        }
    }

    private void applyOptionChange(SettingItem item, int position, int which) {
        // Returns early when isInValid() is true or the item has no hisiValues, before any
        // progress is shown.
        if (isInValid()) return;
        if (item.hisiValues == null) return;

        showCircleProgress();
        final String value = item.hisiValues[which];


        addDisposable(
                sendSettingCommand(item, value)
                        .compose(RxSchedulers.ioToMainTransformer())
                        .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        hideCircleProgress();
                                        // Once the command emits, the row keeps the chosen value,
                                        // settingMenu.menuMap receives that value with hisiMenu,
                                        // and only this row is redrawn.
                                        item.currentValue=value;
                                        item.settingMenu.menuMap(hisiMenu,value);
                                                adapter.notifyItemChanged(position);
                                        // A value equal to warnValue opens the warning dialog;
                                        // only the child attached to the parking_activity card
                                        // sets warnValue, to "4".
                                        if (item.currentValue.equals(item.warnValue)){
                                            showWarningDialog(item.warnMessage);
                                        }
                                        showSnack(R.string.modify_success);

                                        Bundle bundle = new Bundle();
                                        // Returns the whole menu as JSON under ARG_MENU with code
                                        // 1, so the receiver gets the full state rather than a
                                        // single field.
                                        bundle.putString(ARG_MENU, JsonUtils.toJson(hisiMenu));
                                        setFragmentResult(1, bundle);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                       // Hides the progress and shows the modify_fail snack.
                                       onModifyFailed();
                                    }
                                }
                        )
        );

    }

    private void showWarningDialog(String message) {
        // Single button with a null listener, so the dialog only informs and takes no action.
        ActionDialog dialog = new ActionDialog(requireContext());
        dialog.setMessage(message);
        dialog.setSingleButton(requireContext().getString(R.string.know),null);
        dialog.show();
    }

    private void buildItems() {
        // Builds up to four cards in a fixed order: record duration, collision switch, activity
        // switch and time lapse. It returns with items unchanged if the menu, the host,
        // getCalveRel() or its sensitivity map is missing.
        List<SettingCard> tempItems = new ArrayList<>();
        if (hisiMenu == null) return;
        if (monitorActivity == null || monitorActivity.getCalveRel() == null || monitorActivity.getCalveRel().getSettingConfig().getSensitivityMenuMap() == null) {
            return;
        }

        // Entries 0 and 1 of this map supply the sensitivity children for the collision and
        // activity cards; a missing entry leaves that card without children.
        Map<Integer, SettingMenu> menuMap = monitorActivity.getCalveRel().getSettingConfig().getSensitivityMenuMap();


        //监控总时间
        if (hisiMenu.getDefault_duration() != null && hisiMenu.getParking_duration() != null) {
            // This card has no options, so it opens a picker; its display strings come from
            // LanguageUtils.formatDurations over the parking_duration values.
            SettingCard item = new SettingCard(SettingMenu.PARK_MONITOR_RECORD_TIME);
            item.currentValue=item.settingMenu.getValue(hisiMenu);
            item.cgiPath = "setparkingduration.cgi";
            item.cgiKey = "duration";
            item.title = getString(R.string.dc_park_monitor_record_time);
            item.hisiValues = hisiMenu.getParking_duration();
            item.valuesDisplay = LanguageUtils.formatDurations(hisiMenu.getParking_duration(), monitorActivity);
            item.subtitle = "";

            tempItems.add(item);
        }

        //碰撞监控
        if (hisiMenu.getCollision_detection_enable() != null) {
            SettingCard item = new SettingCard(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
            item.title = getString(R.string.dc_detect_crash_title);
            item.currentValue=item.settingMenu.getValue(hisiMenu);
            // Switch cards use {"1","0"} with "1" as the on value, so toggling alternates between
            // the two.
            item.options = new String[]{"1", "0"};
            item.defaultValue = "1";
            item.cgiPath = "setparkingenable.cgi";
            item.cgiKey = "collision_detection_enable";
            item.displayName = getString(R.string.dc_detect_crash_title);

            tempItems.add(item);


            SettingMenu sensSetting = menuMap.get(0);
            if (sensSetting != null) {
                SettingChild numberItem = new SettingChild(sensSetting);
                numberItem.currentValue=numberItem.settingMenu.getValue(hisiMenu);
                numberItem.cgiPath = "setparkingsens.cgi";
                numberItem.cgiKey = "collision_detection_sens";
                numberItem.hisiValues = numberItem.settingMenu.getHisiValues();
                numberItem.valuesDisplay = numberItem.settingMenu.getValuesDisplay();
                numberItem.title = getString(R.string.dc_sensitivity);
                numberItem.subtitle = "";

                numberItem.attachTo(item);
            }
        }

        //事件监控
        if (hisiMenu.getParking_activity_enable() != null ) {
            SettingCard item = new SettingCard(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
            item.title = getString(R.string.dc_event_detection);
            item.currentValue=item.settingMenu.getValue(hisiMenu);
            item.options = new String[]{"1", "0"};
            item.defaultValue = "1";
            item.cgiPath = "setparkingactivityenable.cgi";
            item.cgiKey = "parking_activity_enable";
            item.displayName = getString(R.string.dc_event_detection);

            tempItems.add(item);


            SettingMenu sensSetting = menuMap.get(1);
            if (sensSetting != null) {
                SettingChild numberItem = new SettingChild(sensSetting);
                numberItem.currentValue=numberItem.settingMenu.getValue(hisiMenu);
                numberItem.cgiPath = "setparkingactivitysens.cgi";
                numberItem.cgiKey = "parking_activity_sens";
                numberItem.title = getString(R.string.dc_sensitivity);
                numberItem.hisiValues = numberItem.settingMenu.getHisiValues();
                numberItem.valuesDisplay = numberItem.settingMenu.getValuesDisplay();
                numberItem.subtitle = "";
                numberItem.warnValue = "4";
                numberItem.warnMessage = getString(R.string.dc_event_detection_over_high_tip);

                numberItem.attachTo(item);
            }
        }

        if (hisiMenu.getLapserec_on()!=null){
            SettingCard item = new SettingCard(SettingMenu.TIME_LAPSE);
            item.currentValue=item.settingMenu.getValue(hisiMenu);
            item.title = getString(R.string.dc_time_lapse_title);
            item.options = new String[]{"1", "0"};
            item.defaultValue = "1";
            item.cgiPath = "setlapserecattr.cgi";
            item.cgiKey = "enable";
            item.displayName = getString(R.string.dc_time_lapse_title);

            tempItems.add(item);
        }

        // Flattens the cards: children are added only after cards that are on, which matches what
        // toggleSwitch later adds and removes.
        for (SettingCard item : tempItems) {
            items.add(item);
            if (item.isOn()){
                items.addAll(item.children);
            }

        }

    }


    /**
     * Shared failure path for both change flows.
     */
    public void onModifyFailed() {
        hideCircleProgress();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Expects a SettingCard with options set, because the cast below depends on it. onItemClick
     * calls it for switch rows.
     */
    public void toggleSwitch(SettingItem item, int position) {
        if (item.settingMenu.getHisiValues() == null) {
            return;
        }

        showCircleProgress();
        // Picks the option not currently held. With options {"1","0"} and current "1", value
        // becomes "0"; any other current value gives "1".
        String value = item.options[0].equals(item.currentValue)
                ? item.options[1] : item.options[0];

        addDisposable(
                queryDeviceState()
                        .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(@NonNull Boolean isCharged) throws Exception {
                                // When queryDeviceState emits true, no command is sent and false
                                // flows on. That shows the dc_p2p_setting_tips snack naming
                                // displayName.
                                if (isCharged) {
                                    return Observable.just(false);
                                }
                                return sendSettingCommand(item, value);

                            }
                        })
                        .compose(RxSchedulers.ioToMainTransformer())
                        .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        hideCircleProgress();
                                        if (aBoolean) {
                                            item.currentValue = value;
                                            item.settingMenu.menuMap(hisiMenu,value);
                                            SettingCard card = (SettingCard) item;
                                            adapter.notifyItemChanged(position);
                                            // Keeps items in step with the on state. Example: a
                                            // card at 2 has one child; switching it off removes
                                            // index 3 and notifies one removal at 3, and switching
                                            // it on inserts the child back at 3.
                                            if (!item.isOn()) {
                                                if (card.children.size() > 0) {
                                                    items.removeAll(card.children);
                                                    adapter.notifyItemRangeRemoved(position + 1, card.children.size());
                                                }
                                            } else {
                                                if (card.children.size() > 0) {
                                                    items.addAll(position + 1, card.children);
                                                    adapter.notifyItemRangeInserted(position + 1, card.children.size());
                                                }
                                            }

                                            showSnack(R.string.modify_success);

                                            Bundle bundle = new Bundle();
                                            bundle.putString(ARG_MENU, JsonUtils.toJson(hisiMenu));
                                            setFragmentResult(1, bundle);
                                        } else {
                                            showSnack(getString(R.string.dc_p2p_setting_tips, item.displayName));
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        hideCircleProgress();
                                        onModifyFailed();
                                    }
                                }
                        )

        );

    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so inflate returns the container, and findViewById in
        // setupRecycler searches the inflated layout inside it.
        View contentView = inflater.inflate(R.layout.fragment_p2p_setting, container, true);
        // buildItems must run before setupRecycler so the adapter's first count includes every
        // row. It needs monitorActivity from onAttach and hisiMenu from onCreate.
        buildItems();
        setupRecycler(contentView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a P2PMonitorActivity; any other context fails this cast.
        monitorActivity = (P2PMonitorActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String hisiMenuInfo = getArguments().getString(ARG_MENU);
            // Missing or empty JSON leaves hisiMenu null, and buildItems then adds no rows.
            if (!TextUtils.isEmpty(hisiMenuInfo)) {
                hisiMenu = JsonUtils.fromJson(hisiMenuInfo, HisiMenu.class);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible, it resets the host title and calls
        // hideTitleBarMore.
        monitorActivity.setTitle(getString(R.string.dc_setting));
        monitorActivity.hideTitleBarMore();
    }


    /**
     * Wraps the ParkingWireInteractor callback in an Observable that emits one Boolean and then
     * completes, or errors with a CustomException carrying the code and message.
     */
    private Observable<Boolean> queryDeviceState() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                new ParkingWireInteractor(getContext(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        emitter.onNext(aBoolean);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        emitter.onError(new CustomException(errorCode, msg));
                    }
                })

                        .requestParkingWire();
            }
        });
    }

    /**
     * Same callback bridge, here for SendSettingInteractor.request with the item's cgiPath, cgiKey
     * and the new value; nothing is sent until the Observable is subscribed.
     */
    private Observable<Boolean> sendSettingCommand(SettingItem item, final String value) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                new SendSettingInteractor(getContext(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        emitter.onNext(aBoolean);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        emitter.onError(new CustomException(errorCode, msg));
                    }
                }).request(item.cgiPath, item.cgiKey, value);
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


}
