/*
 * A RecyclerView adapter lists the device setup-guide settings and lets the user change them. Each
 * row's view type comes from its item type: 5 is a switch, 0 is an option picker and 1 is an
 * action row. A row whose controlling switch is off becomes type 7, an empty zero-size
 * placeholder. A tap goes through the view holder's onClick to a toggle, an option dialog or the
 * PTZ/ADAS flow, and each of these ends in saveSetting. saveSetting writes the value through the
 * presenter, and the result handler refreshes the affected rows. The presenter is the shared
 * state: switch states and display values are read from it at bind time and at click time.
 */
package com.mibetro.calverel.ui.activity.firstguide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.Mai2200HisiCalveRel;
import com.mibetro.calverel.Mai2200HisiCalveRelIntl;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.AdjustPositionModel;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.activity.menusetting.ptz.AdjustPositionFragment;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingAdasActivity;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceGuideSettingAdapter extends RecyclerView.Adapter<DeviceGuideSettingAdapter.SettingItemViewHolder> {
    /**
     * Filled only through addItem and emptied through clearItems; neither notifies the
     * RecyclerView, so the caller must call a notify method after changing the list.
     */
    private final List<SettingMenuItem> menuItems = new ArrayList<>();
    private final DeviceGuideActivity activity;
    private final BaseDeviceGuidePresenter presenter;
    /**
     * Run after a successful save of a highlighted item, just before the whole list is rebound.
     */
    private final Runnable refreshCallback;

    public DeviceGuideSettingAdapter(DeviceGuideActivity activity, Runnable refreshCallback) {
        this.activity = activity;
        // The presenter is captured once here, so the activity must already return it when the
        // adapter is built; every bind, click and save uses this reference.
        this.presenter = activity.getPresenter();
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceGuideSettingAdapter.SettingItemViewHolder holder, int position) {
        // A type 7 holder wraps a bare View with none of the layout's children, so bindView would
        // fail on its null child views; skipping the bind avoids that.
        if (getDisplayType(position) == 7) {
            return;
        }
        holder.bindView(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on presenter state at the moment it is asked for, so switching a parent
        // setting turns its dependent rows between hidden (7) and visible once the list is
        // rebound.
        return getDisplayType(position);
    }

    @NonNull
    @Override
    public DeviceGuideSettingAdapter.SettingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 7 items are hidden: use an empty zero-size view
        if (viewType == 7) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return new SettingItemViewHolder(view);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_set_stationary_car, parent, false);
        return new SettingItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    /**
     * Shows the wire-open dialog with two callbacks: one does nothing, and the other switches the
     * setting to its opposite state through toggleSetting.
     */
    private void confirmOrRedirect(SettingMenu settingMenu, boolean highlight) {
        AlertDialogs.showWireOpenDialog(activity,
                () -> noOp(),
                () -> toggleSetting(settingMenu, highlight));
    }

    /**
     * Always dismisses the progress dialog first. On success, setting
     * EVNET_DETECT_COMMON_FOUR_SENSITIVITY to "4" also shows the high-temperature tip. A
     * highlighted item then rebinds every row, which also updates dependent rows; any other item
     * rebinds only the rows for its own menu.
     */
    private void onModifyResult(SettingMenu settingMenu, String newValue, boolean highlight, Boolean success) throws Exception {
        activity.dismissProgressDialog();
        if (success) {
            if(settingMenu == SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY){
                if("4".equals(newValue))
                AlertDialogs.showOverHighTempTip(activity);
            }
            if (highlight) {
                refreshCallback.run();
                notifyDataSetChanged();
            } else {
                notifyMenuChanged(settingMenu);
            }
            showMessage(getStringRes(R.string.modify_success));
        } else {
            showMessage(getStringRes(R.string.modify_fail));
        }
    }

    /* 按钮设置修改方法 */
    private void toggleSwitch(SettingMenu settingMenu, boolean isShowHighlightIntro) {
        // Finds the value for the opposite state. For example, if the switch is enabled,
        // getDefaultIndex(menu, false) picks the index for "off", and getValueAt turns that index
        // into the value to save.
        boolean isEnable = presenter.isMenuEnabled(settingMenu);
        int targetIndex = presenter.getDefaultIndex(settingMenu, !isEnable);
        saveSetting(settingMenu, presenter.getValueAt(settingMenu, targetIndex), isShowHighlightIntro);
    }

    private void toggleSetting(SettingMenu settingMenu, boolean isShowHighlightIntro) {
        int targetIndex = presenter.getDefaultIndex(settingMenu, !presenter.isMenuEnabled(settingMenu));
        saveSetting(settingMenu, presenter.getValueAt(settingMenu, targetIndex), isShowHighlightIntro);
    }

    /**
     * The throwable is ignored; the user sees only the generic failure message.
     */
    private void onModifyError(Throwable e) throws Exception {
        activity.dismissProgressDialog();
        showMessage(getStringRes(R.string.modify_fail));
    }

    /* 选项设置修改方法及回调 */
    private void showOptionDialog(SettingMenu settingMenu, boolean highlight, String name, String introduce) {
        // The index is captured when the dialog opens, and onOptionSelected compares the chosen
        // index against this value rather than the current one.
        int currentIdx = presenter.getValueIndex(settingMenu);
        List<String> items = presenter.getDisplayValues(settingMenu);
        CalveRelUtils.showSingleChoiceDialog(activity, name, introduce,
                currentIdx, items.toArray(new String[]{}), settingMenu,
                selectedIdx -> onOptionSelected(currentIdx, settingMenu, highlight, selectedIdx));
    }

    private void onOptionSelected(int originIndex, SettingMenu settingMenu, boolean highlight, int newIndex) {
        // Picking the current option saves nothing but still reports success. If the presenter has
        // no value for the new index, nothing is saved and no message is shown.
        if (newIndex != originIndex) {
            String newValue = presenter.getValueAt(settingMenu, newIndex);
            if (newValue != null) {
                saveSetting(settingMenu, newValue, highlight);
            }
        } else {
            showMessage(getStringRes(R.string.modify_success));
        }
    }

    private void showAdjustPosition() {
        // When the fragment reports a save, onAdjustSaved pops it off the activity's stack.
        AdjustPositionFragment fragment = AdjustPositionFragment.newInstance(
                new AdjustPositionModel(1, "", getStringRes(R.string.common_save)),
                () -> onAdjustSaved());
        activity.startFragment(fragment);
    }


    /* 其他功能辅助方法 */
    private void showStationaryParkTip() {
        ActionDialog dialog = new ActionDialog(activity);
        dialog.setMessage(getStringRes(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_dialog_centent));
        dialog.setSingleButton(getStringRes(R.string.dc_know), null);
        dialog.show();
    }

    private void showMessage(String msg) {
        activity.showSnack(msg);
    }

    /**
     * Returns 7 when the item depends on a switch that is off. For example, an item that depends
     * on a disabled switch gives 7; otherwise the item's own type is used, which is 5 for any
     * ExtendedSettingMenuItem built with withSwitch.
     */
    private int getDisplayType(int position) {
        SettingMenuItem item = menuItems.get(position);
        if (item.getDependOnSwtich4Display() != null) {
            if (!presenter.isMenuEnabled(item.getDependOnSwtich4Display())) {
                return 7;
            }
        }
        return item.getType();
    }

    private String getStringRes(@StringRes int id) {
        return activity.getString(id);
    }

    private String getFormattedString(@StringRes int id, Object... args) {
        // The extra arguments are passed on to the string resource's format placeholders.
        return activity.getString(id, args);
    }

    private void saveSetting(SettingMenu settingMenu, String newValue, boolean highlight) {
        // The progress dialog shown here is dismissed in both the success and the error callback,
        // so any new exit path must dismiss it too.
        activity.showDefaultProgressDialog();
        // The subscription is handed to the activity through addDisposable, which holds it
        // together with the activity's other disposables.
        activity.addDisposable(presenter
                .setMenuValue(settingMenu, newValue)
                .subscribe(success -> onModifyResult(settingMenu, newValue, highlight, success),
                        e -> onModifyError(e)));
    }

    private void onPtzWatchClicked(SettingMenu menu) {
        // Only PTZ_WATCH reacts; any other type 1 menu does nothing when tapped.
        if (menu == SettingMenu.PTZ_WATCH) {
            showAdasConflictDialog(x -> onAdasDialogResult(x),
                    getStringRes(R.string.dc_ptz_stop_guard_position));
        }
    }

    /**
     * A true result opens the ADAS settings screen with the device id and the presenter's settings
     * JSON; false opens the position adjustment fragment. Cancelling the conflict dialog calls
     * neither branch.
     */
    private void onAdasDialogResult(Boolean x) {
        if (x) {
            SettingAdasActivity.start(activity, activity.getDevice().getDeviceId(), presenter.getSettingsJson());
        } else {
            showAdjustPosition();
        }
    }

    private void notifyMenuChanged(SettingMenu settingMenu) {
        // All matching indexes are collected first because several rows can share one menu, and
        // each of those rows is then rebound.
        List<Integer> changedIndex = new ArrayList<>();
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getSettingMenu().equals(settingMenu)) {
                changedIndex.add(i);
            }
        }
        for (Integer i : changedIndex) {
            notifyItemChanged(i);
        }
    }

    // listener方法
    private static void onDialogConfirm(Consumer<Boolean> callback, View v) {
        callback.accept(true);
    }

    private void onAdjustSaved() {
        activity.pop();
    }

    /* ADAS冲突弹窗 */
    //假如adas功能没有打开
    private void showAdasConflictDialog(Consumer<Boolean> callback, String funcName) {
        // If ADAS has no current value or is switched off, there is no conflict to warn about, so
        // the callback gets false at once and no dialog is shown.
        if (presenter.getCurrentValue(SettingMenu.ADAS) == null ||
                !presenter.isMenuEnabled(SettingMenu.ADAS)) {
            callback.accept(false);
            return;
        }

        ActionDialog dialog = new ActionDialog(activity);
        dialog.setTitle(getStringRes(R.string.dc_please_note));
        dialog.setMessage(getFormattedString(R.string.dc_ptz_note_adas_open, funcName));
        dialog.setLeftButton(getStringRes(R.string.cancel), null);
        // Only the right button reports back; the left button has no listener and just closes the
        // dialog.
        dialog.setRightButton(getStringRes(R.string.setting), c -> onDialogConfirm(callback, c));
        dialog.show();
    }

    private static void noOp() throws Exception {
    }

    public void addItem(SettingMenuItem settingMenuItem) {
        this.menuItems.add(settingMenuItem);
    }

    public void clearItems() {
        this.menuItems.clear();
    }

    /**
     * A single onClick serves both the whole row and the switch icon, because both register this
     * holder as their listener.
     */
    public class SettingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, valueView;
        View arrowView, dividerView;
        ImageView iconView, switchView;
        TextView explainView;
        View settingLayout;
        View spaceView;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            iconView = itemView.findViewById(R.id.dc_item_set_stationary_car_iv);
            dividerView = itemView.findViewById(R.id.divide);
            explainView = itemView.findViewById(R.id.setting_explain);
            settingLayout = itemView.findViewById(R.id.setting_ll);
            spaceView = itemView.findViewById(R.id.layout_space);
        }

        public void bindView(int position) {
            SettingMenuItem item = menuItems.get(position);
            // Holders are recycled, so each bind sets visibility on the divider, spacer,
            // explanation and icon explicitly to avoid keeping another row's state.
            dividerView.setVisibility(View.GONE);
            nameView.setText(item.getMenuName());
            settingLayout.setOnClickListener(this);

            // For the two Mai2200 device classes the background is never set here, so those rows
            // keep whatever background they already have.
            if (!(activity.getCalveRel() instanceof Mai2200HisiCalveRel || activity.getCalveRel() instanceof Mai2200HisiCalveRelIntl)) {
                if (item.getmDirection() == SettingMenuItem.Direction.TOP) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.drawable_white_radius_top_round_8dp));
                } else if (item.getmDirection() == SettingMenuItem.Direction.CENTER) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.drawable_white_radius_0dp));
                } else if (item.getmDirection() == SettingMenuItem.Direction.BOTTOM) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.drawable_white_radius_bottom_round_8dp));
                } else if (item.getmDirection() == SettingMenuItem.Direction.ROUND) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.drawable_white_radius_round_8dp));
                } else if (item.getmDirection() == SettingMenuItem.Direction.NORMAL) {
                    // NORMAL clears the background. The constructor that takes a type gives items
                    // this direction.
                    settingLayout.setBackground(null);
                }
            }

            //分割线
            spaceView.setVisibility(View.GONE);
            if (item.getDependOnSwtich4Display() != null) {
                // The spacer shows only when the item asks for a divider line and its controlling
                // switch is on.
                spaceView.setVisibility(item.ismShowDivideLine() && presenter.isMenuEnabled(item.getDependOnSwtich4Display()) ? View.VISIBLE : View.GONE);
            }
            if (!TextUtils.isEmpty(item.getIntroduce())) {
                // An item marked isSwitchChanged hides its explanation while its own switch is on
                // and shows it while the switch is off.
                if (item.isSwitchChanged() && presenter.isMenuEnabled(item.getSettingMenu())) {
                    explainView.setVisibility(View.GONE);
                } else {
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(item.getIntroduce());
                }
            } else {
                explainView.setVisibility(View.GONE);
            }

            // iconRes is a nullable Integer, so an extended item without withIconRes shows no
            // icon.
            if (item instanceof ExtendedSettingMenuItem && ((ExtendedSettingMenuItem) item).iconRes != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setBackgroundResource(((ExtendedSettingMenuItem) item).iconRes);
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (item.getType() == 5) {
                if (item.isSwitchChanged()) {
                    if (!(activity.getCalveRel() instanceof Mai2200HisiCalveRel) && !(activity.getCalveRel() instanceof Mai2200HisiCalveRelIntl)) {
                        // While on, the row uses a top-rounded shape so that the rows shown
                        // beneath it look joined to it; while off, it is rounded on all corners
                        // because it stands alone.
                        settingLayout.setBackground(ContextCompat.getDrawable(activity, presenter.isMenuEnabled(item.getSettingMenu()) ? R.drawable.drawable_white_radius_top_round_8dp : R.drawable.drawable_white_radius_round_8dp));
                    }
                }
                arrowView.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                valueView.setText("");
                switchView.setImageResource(presenter.isMenuEnabled(item.getSettingMenu()) ? R.mipmap.ic_switch_open :
                        R.mipmap.ic_switch_close);
                // Touching the switch replaces the row background's state with a set that has no
                // pressed state, so the row does not look pressed. Returning false still lets the
                // click reach onClick.
                switchView.setOnTouchListener((v, k) -> {
                    if (settingLayout.getBackground() != null)
                        settingLayout.getBackground().setState(new int[]{0});
                    return false;
                });
                switchView.setOnClickListener(this);
            } else if (item.getType() == 0) {
                arrowView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                valueView.setText(presenter.getDisplayValue(item.getSettingMenu()));
            } else if (item.getType() == 1) {
                arrowView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                valueView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // The holder can be tapped while its position is pending or removed; in that case the
            // tap is ignored.
            int adapterPosition = getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            SettingMenuItem item = menuItems.get(adapterPosition);
            SettingMenu settingMenu = item.getSettingMenu();
            String menuName = item.getMenuName();
            String menuExplain = "";
            boolean isShowHighlightIntro = false;
            // Extended items replace the name and explanation passed to the option dialog, and
            // both default to an empty string unless withNameAndIntro was called.
            if (item instanceof ExtendedSettingMenuItem) {
                menuName = ((ExtendedSettingMenuItem) item).overrideName;
                menuExplain = ((ExtendedSettingMenuItem) item).overrideIntroduce;
                isShowHighlightIntro = ((ExtendedSettingMenuItem) item).highlighted;
            }
            // When either of these two menus is off, every tap first goes to the wire-open dialog
            // instead of the row's normal action, whatever the row type.
            if (settingMenu == SettingMenu.TIME_LAPSE || settingMenu == SettingMenu.EVENT_DETECTION) {
                if (!presenter.isMenuEnabled(settingMenu)) {
                    confirmOrRedirect(settingMenu, isShowHighlightIntro);
                    return;
                }
            }
            if (item.getType() == 5) {
                toggleSwitch(settingMenu, isShowHighlightIntro);
            } else if (item.getType() == 0) {
                showOptionDialog(settingMenu, isShowHighlightIntro, menuName, menuExplain);
            } else if (item.getType() == 1) {
                onPtzWatchClicked(settingMenu);
            }
        }
    }

    /**
     * Adds optional display settings to a menu item through chained with methods, each of which
     * returns the same instance.
     */
    public static class ExtendedSettingMenuItem extends SettingMenuItem {
        @DrawableRes
        Integer iconRes;
        boolean useSwitch;
        boolean highlighted;
        String overrideName = "";
        String overrideIntroduce = "";

        public ExtendedSettingMenuItem withNameAndIntro(String name, String introduce) {
            this.overrideName = name;
            this.overrideIntroduce = introduce;
            return this;
        }

        @Override
        public int getType() {
            // withSwitch forces switch type 5 whatever type the constructor was given, which
            // changes the row's view type, its binding and its click behaviour.
            if (this.useSwitch) return 5;
            return super.getType();
        }

        public ExtendedSettingMenuItem(SettingMenu settingMenu) {
            super(settingMenu);
        }

        public ExtendedSettingMenuItem(SettingMenu settingMenu, Direction direction) {
            super(settingMenu, direction);
        }

        public ExtendedSettingMenuItem(SettingMenu settingMenu, boolean isMediaItem, Direction direction) {
            super(settingMenu, isMediaItem, direction);
        }

        public ExtendedSettingMenuItem(SettingMenu settingMenu, String introduce, Direction direction) {
            super(settingMenu, introduce, direction);
        }

        public ExtendedSettingMenuItem(SettingMenu settingMenu, int type) {
            // The direction is fixed to NORMAL, so bindView clears this row's background on
            // non-Mai2200 devices.
            super(settingMenu, type, Direction.NORMAL);
        }

        public ExtendedSettingMenuItem withIconRes(@DrawableRes Integer iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ExtendedSettingMenuItem withHighlight() {
            this.highlighted = true;
            return this;
        }

        public ExtendedSettingMenuItem withSwitch() {
            this.useSwitch = true;
            return this;
        }
    }
}
