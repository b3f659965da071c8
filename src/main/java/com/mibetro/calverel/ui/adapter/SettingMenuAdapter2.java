/*
 * Feeds a RecyclerView of device setting rows from a list of SettingMenuItem, turning each item
 * into a numeric view type that picks the row layout, flags whether an explanation is shown, or
 * hides the row. Binding asks the presenter for current values to fill names, values, switch icons
 * and selection marks. It also uses dependent menus to decide whether a row is visible, clickable
 * or enabled. A click routes by layout type to a direct action, a confirmation dialog, a selection
 * dialog, a switch toggle or a one-of-many choice, each ending in presenter.applyValue or
 * presenter.saveValue. setPresenter and setItems must be called before rows are bound, and
 * notifyItemsDependingOn refreshes the rows tied to a menu whose value changed.
 */
package com.mibetro.calverel.ui.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.presenter.BaseSettingPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceActionUtils;
import com.mibetro.calverel.utils.LanguageUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.annotation.Nullable;

/**
 * Layout numbers used throughout: 0 value row with a selection dialog, 1 action row, 2 and 3
 * separators, 4 label, 5 switch, 6 one entry of a choice group, 7 hidden zero-height row.
 */
public class SettingMenuAdapter2 extends RecyclerView.Adapter<SettingMenuAdapter2.SettingViewHolder> {

    /**
     * Every position indexes straight into this list for view types, binding and clicks, so its
     * contents must not change without a matching notify call on the adapter.
     */
    private List<SettingMenuItem> items;// 菜单带布局数据
    /**
     * Scratch field written by getValueText and resolveSensDependence; getItemValue declares a
     * local of the same name and leaves this field alone.
     */
    private String currentValue; // 当前值
    /**
     * Set only through the two-argument constructor; the one-argument constructor leaves it false.
     */
    private boolean isReadOnly = false;//只读
    private BaseDeviceActivity activity; // 上下文
    /**
     * Source of every current value, option list and save action; must be set with setPresenter
     * before any row is bound or clicked, since binds and clicks call it without a null check.
     */
    private BaseSettingPresenter presenter;

    public SettingMenuAdapter2(BaseDeviceActivity activity) {
        this.activity = activity;
    }

    public SettingMenuAdapter2(BaseDeviceActivity activity, boolean isReadOnly) {
        this(activity);
        this.isReadOnly = isReadOnly;
    }

    /**
     * 显示确认弹窗
     * @param menu 设置菜单值
     * @param title 标题
     * @param confirmBtn 确认按钮
     */
    private void showSimpleConfirmDialog(SettingMenu menu, int title, int confirmBtn) {
        createConfirmDialog(menu, title, confirmBtn).show();
    }

    /**
     * 创建确认弹窗
     * @param menu 设置菜单值
     * @param title 标题
     * @param confirmBtn 确认按钮
     */
    private ActionDialog createConfirmDialog(SettingMenu menu, int title, int confirmBtn) {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setMessage(activity.getString(title), 1);
        actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
        // The left button gets a null listener; only the right button reaches
        // onDialogConfirmClick, carrying the same menu.
        actionDialog.setRightButton(activity.getString(confirmBtn), v -> onDialogConfirmClick(menu, v));
        return actionDialog;
    }

    /**
     * 确认弹窗点击回掉
     * @param menu 设置菜单值
     * @param v 回掉 view
     */
    private void onDialogConfirmClick(SettingMenu menu, View v) {
        // Keeps the window awake from the moment the user confirms, before the value is applied;
        // this adapter never clears the flag.
        activity.getWindow().getDecorView().setKeepScreenOn(true);
        presenter.applyValue(menu);
    }

    /**
     * 显示弹窗
     * @param menu 设置菜单值
     * @param titleResId 标题
     * @param msgResId 描述信息
     * @param btnResId 按钮
     */
    private void showMessageDialog(SettingMenu menu,int titleResId, int msgResId, int btnResId) {
        // msgResId goes in as createConfirmDialog's title argument, so the body is set first
        // through the two-argument setMessage and then again through the one-argument form, with
        // titleResId added as a separate title.
        ActionDialog actionDialog = createConfirmDialog(menu,msgResId, btnResId);
        actionDialog.setTitle(activity.getString(titleResId));
        actionDialog.setMessage(activity.getString(msgResId));
        actionDialog.show();
    }

    /**
     * 创建确认弹窗(不显示)
     * @param menu 设置菜单值
     * @param titleResId 标题
     * @param btnResId 按钮
     */
    private void showAlertDialog(SettingMenu menu,int titleResId, int btnResId) {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setMessage(activity.getString(titleResId), 1);
        actionDialog.setLeftButton(activity.getString(R.string.cancel), null);
        actionDialog.setRightButton(activity.getString(btnResId), v -> onSetupConfirmClick(menu, v));
    }

    /**
     * 确认按钮点击回掉
     * @param menu 设置菜单值
     * @param v 回掉 view
     */
    private void onSetupConfirmClick(SettingMenu menu, View v) {
        presenter.applyValue(menu);
    }

    private boolean isCloseValue(String value) {
        // True for either of the two off constants; equals is called on the constants, so a null
        // value gives false. getValueText uses it for switches other than VOLUME_SWITCH.
        return CalveRelConstants.FLAG_OFF.equals(value) || CalveRelConstants.VALUE_OFF.equals(value);
    }

    private boolean isMuteValue(String value) {
        // Same test as isCloseValue, applied only to VOLUME_SWITCH so that row reads as muted
        // rather than closed.
        return CalveRelConstants.FLAG_OFF.equals(value) || CalveRelConstants.VALUE_OFF.equals(value);
    }

    // 取第一个灵敏度依赖项的显示值
    private boolean resolveSensDependence(SettingMenuItem item) {
        // Only the first non-null sensitivity menu counts: its display text is left in
        // currentValue and true is returned, while a list with none returns false and leaves
        // currentValue as it was.
        for (SettingMenu menu : item.getDependences4ActionMenu()) {
            if (menu != null && menu.isSens()) {
                currentValue = presenter.getCurrentDisplay(menu);
                return true;
            }
        }
        return false;
    }

    private void showChoiceDialog(SettingMenuItem item, SettingMenu menu) {
        // Nothing is shown when createChoiceDialog finds no values.
        BaseDialog baseDialog = createChoiceDialog(item, menu);
        if (baseDialog != null) {
            baseDialog.show();
        }
    }

    @Nullable
    private SelectDialog createChoiceDialog(SettingMenuItem item, SettingMenu menu) {
        // A null or empty value list gives null so the caller skips the dialog instead of opening
        // one with no entries.
        List<String> values = presenter.getValuesList(menu);
        if (values == null || values.isEmpty()) {
            return null;
        }
        int defaultIndex = presenter.indexOfCurrent(menu);
        SelectDialog selectDialog = new SelectDialog(activity);
        selectDialog.setTitle(getTitle(item));
        selectDialog.setCancelShown(true);
        // These two strategies attach per-option descriptions: slot 0 gets an empty string and
        // slot 1 the item's dialog text, pairing that text with the second value. Other menus show
        // the text once as an accent-colored subtitle.
        if (menu == SettingMenu.CRASH_RESPONSE_STRATEGY || menu == SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY) {
            List<String> descriptions = new ArrayList<>();
            descriptions.add("");
            descriptions.add(item.getmDialogDesc());
            selectDialog.setSubItemsAndSelection(values, descriptions, defaultIndex);
        } else {
            selectDialog.setSubTitle(item.getmDialogDesc(), R.color.colorAccent);
            selectDialog.setItemsAndSelection(values, defaultIndex);
        }
        // The chosen index goes through applyChoice, which maps it back to a stored value before
        // saving.
        selectDialog.setOnSingleSelectListener(integer -> applyChoice(menu, integer));
        return selectDialog;
    }

    /**
     * 列表子项值改变
     * @param menu 列表子项值
     */
    public void notifyItemsDependingOn(SettingMenu menu) {
        // A null or empty list has no rows to refresh.
        if (items == null || items.size() <= 0) { // 如果没值直接返回
            return;
        }
        // Raw list of boxed positions; each is unboxed by the int cast in the loop below.
        List list= new ArrayList<>();
        for (int i = 0; i < items.size(); i++) { // 遍历列表
            SettingMenuItem toModel = items.get(i); // 列表当前项
            // The else-if chain adds a position at most once even when several links point at the
            // same menu. A row matches through its own menu, any action dependence, its display
            // switch, the menu of its display regex pair, or the menu of its no-click regex pair.
            if (toModel.getSettingMenu().equals(menu)) {//模型依赖于子模型更改
                list.add(i);
            } else if (toModel.getDependences4ActionMenu() != null && toModel.getDependences4ActionMenu().contains(menu)) {
                list.add(i);
            } else if (toModel.getDependOnSwtich4Display() != null && toModel.getDependOnSwtich4Display().equals(menu)) { //显示是否依赖于子模型的开关值
                list.add(i);
            } else if (toModel.getDependOn4Display() != null &&
                    toModel.getDependOn4Display().first.equals(menu)) {//显示模型是否依赖于子模型中某些值
                list.add(i);
            } else if (toModel.getDependOn4NoClick() != null && toModel.getDependOn4NoClick().first.equals(menu)) {//显示模型点击是否有效依赖于子模型
                list.add(i);
            }
        }
        // Each matching row is rebound and its view type recomputed, which can hide or show it as
        // well as update its value.
        for (Object i : list) { // 更新列表子项
             notifyItemChanged((int)i);
        }
    }

    /**
     * One holder class serves every layout; fields whose id is absent from the inflated layout
     * stay null, and the hidden type-7 row has all of them null.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView switchView, selectedView, syncView;
        TextView nameView, lableView, valueView, explainView, belowNameView;
        View arrowView, dividerView, settingLayout,spaceView,spaceView2;
        LinearLayout leftNameLayout;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            lableView = (TextView) itemView.findViewById(R.id.lable);
            valueView = (TextView) itemView.findViewById(R.id.value);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            selectedView = (ImageView) itemView.findViewById(R.id.selected_iv);
            explainView = (TextView) itemView.findViewById(R.id.setting_explain);
            settingLayout = itemView.findViewById(R.id.setting_ll);
            syncView = itemView.findViewById(R.id.syn_iv);
            belowNameView = itemView.findViewById(R.id.below_name_tv);
            spaceView = itemView.findViewById(R.id.layout_space);
            leftNameLayout = itemView.findViewById(R.id.left_name_ll);
            spaceView2 = itemView.findViewById(R.id.layout_space2);
        }

        /**
         * 点击回掉
         * @param v 回掉view
         */
        @Override
        public void onClick(View v) {
            // The type is recomputed from current presenter values at click time, so the click
            // follows the row's present dependences rather than the type it had when bound.
            SettingMenuItem item = items.get(getBindingAdapterPosition()); // 从adapter中取出数据对象
            SettingMenu menu = item.getSettingMenu();
            int type = resolveViewType(getBindingAdapterPosition());
            int showType = toLayoutType(type);
            // Type 1 runs an action: SD_FORMAT and RESET ask for confirmation first, and any other
            // menu is applied at once.
            if (showType == 1) {
                switch (menu) {
                    case SD_FORMAT:
                        // The format confirmation carries a separate title and alert message,
                        // while reset shows a single line of text.
                        showMessageDialog(menu, R.string.dc_execution_formatting, R.string.dc_sd_format_alert, R.string.confirm);
                        // The screen is kept on once the user confirms the format or reset dialog.
                        break;
                    case RESET:
                        showSimpleConfirmDialog(menu, R.string.dc_reset_dialog_title, R.string.confirm);
                        break;
                    default:
                        presenter.applyValue(menu);
                        break;
                }
            } else if (showType == 0) { // 选择弹窗
                // Menus with their own option sources get dedicated dialogs; every other menu goes
                // through createChoiceDialog.
                switch (menu) {
                    case LANGUAGE_SELECT:
                        showLanguageDialog();
                        break;
                    case VOICE_LANGUAGE:
                        showVoiceLanguageDialog();
                        break;
                    case VIDEO_RESOLUTION:
                    case VIDEO_RESOLUTION_AND_FPS:
                        showResolutionDialog(menu);
                        break;
                    case WDR:
                        showWdrDialog(item, menu);
                        break;
                    case PARK_MONITOR_RECORD_TIME:
                        showRecordTimeDialog(item, menu);
                        break;
                    default:
                        showChoiceDialog(item, menu);
                        break;
                }
            } else if (showType == 5) { // 开关
                // Toggle: the index for the opposite of the current state is looked up and that
                // value saved, so a selected switch saves the value at getStateIndex(menu, false).
                boolean isSelected = presenter.isSelected(menu);
                String value = presenter.getValueAt(menu, presenter.getStateIndex(menu, !isSelected));
                presenter.saveValue(menu, value);
            } else if (showType == 6) { // 类选择型，在多个独立选择项中选中其中的一项
                // Each choice row carries its own option index, so tapping it saves that option
                // for the menu the group shares.
                String value = presenter.getValueAt(menu, item.getChoiceItemIndex());
                presenter.saveValue(menu, value);
            }
        }

        //展示录制时长弹窗
        private void showRecordTimeDialog(SettingMenuItem item, SettingMenu menu) {
            // No dialog when the device has no current record time.
            Object recordTime = presenter.getCurrentValue(SettingMenu.PARK_MONITOR_RECORD_TIME);
            if (recordTime == null) {
                return;
            }
            String[] values = presenter.getDefaultValues();
            // values keeps the raw strings that get saved and i18nValues the localized labels;
            // both are read by the same position.
            String[] i18nValues = LanguageUtils.localizeValues(values, activity);
            // The index is computed before the emptiness check, from the raw values rather than
            // the localized labels.
            int index = presenter.indexOfValue(values, recordTime);
            if (i18nValues == null || i18nValues.length <= 0) {
                return;
            }
            SelectDialog selectDialog = new SelectDialog(activity);
            selectDialog.setTitle(item.getMenuName());
            selectDialog.setSubTitle(activity.getString(R.string.dc_parking_security_explain), R.color.black_40_transparent);
            selectDialog.setCancelShown(true);
            selectDialog.setItemsAndSelection(Arrays.asList(i18nValues), index);
            // The selected position is mapped back to the raw value, not the localized label.
            selectDialog.setOnSingleSelectListener(integer -> presenter.saveValue(menu, values[integer]));
            selectDialog.show();
        }


        //展示宽动态弹窗
        private void showWdrDialog(SettingMenuItem item, SettingMenu menu) {
            Object resolution = presenter.getCurrentValue(SettingMenu.VIDEO_RESOLUTION);
            Object wdr = presenter.getCurrentValue(SettingMenu.WDR);
            // Both the resolution and WDR values must be strings; otherwise the dialog is not
            // offered.
            if (!(resolution instanceof String) || !(wdr instanceof String)) {
                return;
            }
            // The generic choice dialog opens only through runIfHdrSupported with the current
            // resolution, so that check decides whether WDR can be changed from here.
            DeviceActionUtils.runIfHdrSupported(activity, (String) resolution, () -> {
                showChoiceDialog(item, menu);
            });
        }

        //展示分辨率弹窗
        private void showResolutionDialog(SettingMenu menu) {
            // The codec value only decides the tip text below.
            Object vCodec = presenter.getCurrentValue(SettingMenu.VIDEO_CODE);
            Object resolution = presenter.getCurrentValue(menu);
            if (resolution == null) {
                return;
            }
            // values holds the stored options and i18nValues the labels; the boolean passed to
            // getOptionsFor is true only for VIDEO_RESOLUTION_AND_FPS.
            String[] values = presenter.getOptions();
            String[] i18nValues = presenter.getOptionsFor(menu == SettingMenu.VIDEO_RESOLUTION_AND_FPS);
            int index = presenter.indexOfValue(values, resolution);
            String tip = "";
            // Mai4800HisiCalveRel devices never get the tip. Other devices show it only when the
            // codec value is "h264" or "H264".
            if (activity.getCalveRel() instanceof Mai4800HisiCalveRel) {
                tip = "";
            } else if ("h264".equals(vCodec)  || "H264".equals(vCodec)) {
                tip = activity.getString(R.string.dc_setting_video_resolution_tip);
            }
            // Only the combined menu passes the tip, through CalveRelUtils.showChoiceDialog; the
            // plain resolution menu builds a SelectDialog that never shows it.
            if (menu == SettingMenu.VIDEO_RESOLUTION_AND_FPS) {
                CalveRelUtils.showChoiceDialog(activity, activity.getString(R.string.dc_video_resolution_dr1500_title), tip, index, i18nValues, integer -> {
                    presenter.saveValue(menu, values[integer]);
                });
            } else {
                SelectDialog selectDialog = new SelectDialog(activity);
                selectDialog.setTitle(activity.getString(R.string.dc_video_resolution_title));
                selectDialog.setCancelShown(true);
                selectDialog.setItemsAndSelection(Arrays.asList(i18nValues), index);
                selectDialog.setOnSingleSelectListener(integer -> presenter.saveValue(menu, values[integer]));
                selectDialog.show();
            }
        }

        //展示语音语言弹窗
        private void showVoiceLanguageDialog() {
            Object language = presenter.getCurrentValue(SettingMenu.VOICE_LANGUAGE);
            String[] languageArray = presenter.getEntries();
            // Needs both a current value and a non-empty entry list.
            if (language == null || languageArray == null || languageArray.length <= 0) {
                return;
            }
            int index = presenter.indexOfValue(languageArray, language);
            SelectDialog selectDialog = new SelectDialog(activity);
            selectDialog.setTitle(activity.getString(R.string.dc_voice_language_title));
            selectDialog.setCancelShown(true);
            selectDialog.setItemsAndSelection(Arrays.asList(languageArray), index);
            // The entry string itself is saved, so each entry serves as both label and stored
            // value.
            selectDialog.setOnSingleSelectListener(integer -> presenter.saveValue(SettingMenu.VOICE_LANGUAGE, languageArray[integer]));
            selectDialog.show();
        }

        //展示语言弹窗
        private void showLanguageDialog() {
            Object language = presenter.getCurrentValue(SettingMenu.LANGUAGE_SELECT);
            String[] languageNames = presenter.getOptionNames();
            // Needs both a current value and a non-empty name list; as with voice language, the
            // chosen name is saved as the value.
            if (language == null || languageNames == null || languageNames.length <= 0) {
                return;
            }
            int index = presenter.indexOfValue(languageNames, language);
            SelectDialog selectDialog = new SelectDialog(activity);
            selectDialog.setTitle(activity.getString(R.string.dc_language_select));
            selectDialog.setCancelShown(true);
            selectDialog.setItemsAndSelection(Arrays.asList(languageNames), index);
            selectDialog.setOnSingleSelectListener(integer -> presenter.saveValue(SettingMenu.LANGUAGE_SELECT, languageNames[integer]));
            selectDialog.show();
        }

        private boolean onSwitchTouch(View v, MotionEvent event) {
            // Replaces the row background's drawable state when the switch is touched, clearing
            // states such as pressed; returning false leaves the touch to the switch's own click
            // handling.
            settingLayout.getBackground().setState(new int[]{ 0 });
            return false;
        }


        /**
         * Called once at creation for explained view types.
         */
        public void showExplain() {
            if (explainView != null) {

                explainView.setVisibility(View.VISIBLE);
            }
        }

        public void setExplainText(String value,boolean isInsideTheButton){
            // Inside-the-button text goes below the name and hides the separate explanation view;
            // otherwise empty text hides the explanation and shows the second spacer in its place.
            if(isInsideTheButton){
                if(belowNameView != null){
                    explainView.setVisibility(View.GONE);
                    belowNameView.setVisibility(View.VISIBLE);
                    belowNameView.setText(value);
                }
            }else{
                if(!TextUtils.isEmpty(value)){
                    if(explainView != null){
                        explainView.setText(value);
                    }
                }else{
                    explainView.setVisibility(View.GONE);
                    spaceView2.setVisibility(View.VISIBLE);

                }
            }

        }

        public void setBelowNameText(Pair<String,String> swtichIntroduce){
            SettingMenuItem toModel = items.get(getBindingAdapterPosition());
            if(belowNameView != null){
                explainView.setVisibility(View.GONE);
                belowNameView.setVisibility(View.VISIBLE);
                // Only the second part of the pair is shown.
                belowNameView.setText(swtichIntroduce.second);
            }
        }

        /**
         * 绑定显示项
         * @param item
         */
        public void bindDisplayItem(SettingMenuItem item) {
            // The spacer is shown only when the item asks for a divider line and its controlling
            // switch is on; items without a controlling switch leave the spacer untouched.
            if(item.getDependOnSwtich4Display() != null){
                if(item.ismShowDivideLine() && presenter.isSelected(item.getDependOnSwtich4Display())){
                    spaceView.setVisibility(View.VISIBLE);
                }else{
                    spaceView.setVisibility(View.GONE);
                }

            }
            nameView.setText(resolveTitle(item));
            // A static display string wins over the live value.
            if (item.getStaticValueDisplay() != null) {
                valueView.setText(item.getStaticValueDisplay());
            }else {
                valueView.setText(getValueText(item));
            }

            // 取第一个有值的依赖项
            Object value = null;
            // Scans action dependences until one has a current value; value stays null when none
            // does.
            if(item.getDependences4ActionMenu() != null){
                for (SettingMenu tempMenu:item.getDependences4ActionMenu()) {
                    value = presenter.getCurrentValue(tempMenu);
                    if(value != null){
                        break;
                    }
                }
            }

            // The row is clickable when it has no action dependences or at least one of them has a
            // value; the isNoClick check below can still remove the listener.
            if (item.getDependences4ActionMenu() == null || value != null) {
                settingLayout.setOnClickListener(this);
            } else {
                settingLayout.setOnClickListener(null);
            }
            if (item.isNoClick()) {
                settingLayout.setOnClickListener(null);
                arrowView.setVisibility(View.GONE);
            }else {
                arrowView.setVisibility(View.VISIBLE);
            }

            //for 时间同步
            if (item.getSettingMenu() == SettingMenu.SYSTEMTIME) {
                arrowView.setVisibility(View.GONE);
                syncView.setVisibility(View.VISIBLE);
                valueView.setText("");

                belowNameView.setVisibility(View.VISIBLE);
                belowNameView.setText(getValueText(item));
            } else if (item.getIntroduce() == null && item.getSwtichIntroduce() == null) {
                syncView.setVisibility(View.GONE);
                belowNameView.setVisibility(View.GONE);
            }
            //for 轨迹同步

            if (item.getSettingMenu() == SettingMenu.SYNC_WHEELPATH_IMMEDIATELY) {
                arrowView.setVisibility(View.GONE);
                syncView.setVisibility(View.VISIBLE);
            }
            // Each bind method hides the divider view when the layout has one.
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        public void bindChoiceItem(SettingMenuItem item) {
            SettingMenu menu = item.getSettingMenu();
            nameView.setText(resolveTitle(item));
            // A choice row is marked selected when the presenter's value for the menu equals the
            // option at this row's index; the name and explanation change color together.
            if (presenter.isValueAt(menu, item.getChoiceItemIndex())) {
                selectedView.setVisibility(View.VISIBLE);
                nameView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                explainView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            } else {
                selectedView.setVisibility(View.INVISIBLE);
                nameView.setTextColor(activity.getResources().getColor(R.color.dialog_text));
                explainView.setTextColor(activity.getResources().getColor(R.color.dialog_text_666));
            }

            // The click listener goes on the whole item view here, unlike the other types, and is
            // removed while the menu has no value.
            if (presenter.getCurrentValue(menu) == null) {
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(this);
            }
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        public void bindLabelItem(String label) {
            // Label rows show only the item's menu name in the label view.
            lableView.setText(label);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        public void bindSwitchItem(SettingMenuItem item) {
            SettingMenu menu = item.getSettingMenu();
            nameView.setText(resolveTitle(item));
            boolean open = presenter.isSelected(menu);
            switchView.setImageResource(open ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
            // Touch and click listeners are both set on the switch icon, while the row layout gets
            // the click listener only when a current value exists; both routes reach the type-5
            // toggle in onClick.
            switchView.setOnTouchListener(this::onSwitchTouch);
            switchView.setOnClickListener(this);
            if (presenter.getCurrentValue(menu) == null) {
                settingLayout.setOnClickListener(null);
            } else {
                settingLayout.setOnClickListener(this);
            }
            // Runs after onBindViewHolder applied the direction background, so for switch-changed
            // items this choice overrides it: top-rounded when on, fully rounded when off.
            if(item.isSwitchChanged()){
                if(open){
                    settingLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_top_round_8dp));
                }else{
                    settingLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_round_8dp));
                }
            }
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        /**
         * 值
         * @param item
         */
        public void bindValueItem(SettingMenuItem item) {
            // Same spacer rule as bindDisplayItem.
            if(item.getDependOnSwtich4Display() != null){
                if(item.ismShowDivideLine() && presenter.isSelected(item.getDependOnSwtich4Display())){
                    spaceView.setVisibility(View.VISIBLE);
                }else{
                    spaceView.setVisibility(View.GONE);
                }

            }
            SettingMenu menu = item.getSettingMenu();
            nameView.setText(resolveTitle(item));
            if (item.getStaticValueDisplay() != null) {
                valueView.setText(item.getStaticValueDisplay());
            } else {
                // getItemValue may call item.noClick() for the combined resolution menu, and the
                // isNoClick check below sees it in this same bind.
                valueView.setText(getItemValue(item));
            }
            // Without a current value the row cannot be tapped.
            if (presenter.getCurrentValue(menu) == null) {
                settingLayout.setOnClickListener(null);
            } else {
                settingLayout.setOnClickListener(this);
            }
            if (item.isNoClick()) {
                settingLayout.setOnClickListener(null);
                arrowView.setVisibility(View.GONE);
            }else {
                arrowView.setVisibility(View.VISIBLE);
            }

            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 获取右侧显示文本
     * @param item
     * @return
     */
    public String getValueText(SettingMenuItem item) {
        // Reset first so a row that matches no case returns an empty string rather than a value
        // left from another row.
        currentValue = "";
        //1.取值是依赖与其他值的显示且有值
        if(item.getDependences4ActionMenu() != null && item.isShowActionMenuDependenceValue()){
            SettingMenu switchMenu = null;
            SettingMenu sensMenu = null;
            SettingMenu firstMenu = null;
            List<SettingMenu> dependences = item.getDependences4ActionMenu();
            int dependenceSize = dependences.size();
            // The first entry is remembered; for switch and sensitivity menus a later entry
            // replaces an earlier one, so the last of each kind wins.
            for (int t = 0; t < dependenceSize; t++) {
                SettingMenu menu = dependences.get(t);
                if (t == 0) {
                    firstMenu = menu;
                }
                if (menu.isSwitch()) {
                    switchMenu = menu;
                } else if (menu.isSens()) {
                    sensMenu = menu;
                }
            }
            // With both kinds present the switch decides: off shows mute for VOLUME_SWITCH and
            // close for others, on shows the sensitivity display. Example: [VOLUME_SWITCH, sens]
            // with the switch at VALUE_OFF returns dc_volume_mute. With no switch the first
            // dependence is shown; with only a switch, the switch itself.
            if (switchMenu != null && sensMenu != null) {
                // Expects a String or null; a null value is neither mute nor close, so the
                // sensitivity display is returned.
                String data = (String) presenter.getCurrentValue(switchMenu);
                boolean isDefaultOpen = SettingMenu.VOLUME_SWITCH.equals(switchMenu);
                if (isDefaultOpen && isMuteValue(data)) {
                    return activity.getString(R.string.dc_volume_mute);
                } else if (!isDefaultOpen && isCloseValue(data)) {
                    return activity.getString(R.string.dc_close);
                }
                switchMenu = sensMenu;
            } else if (switchMenu == null) {
                switchMenu = firstMenu;
            }
            return presenter.getCurrentDisplay(switchMenu);
        }

        //2. 取drawerSettingMenu 对应显示值
        SettingMenu drawerSettingMenu = item.getSettingMenu();
        // Only these four menus take their text from the presenter; every other menu returns the
        // empty string.
        switch (drawerSettingMenu) {
            case SYSTEMTIME_ROUTE:
            case SYSTEMTIME:
                currentValue = presenter.getPrefix();
                break;
            case SCREEN_PROTECTION_MODE_CHOICE:
                currentValue = presenter.getSubtitle();
                break;
            case AUDIO_ROUTE:
                currentValue = presenter.getTitle();
                break;
            default:
                break;
        }
        return currentValue;
    }

    /**
     * 获取值显示文本
     * @param item
     * @return
     */
    public String getItemValue(SettingMenuItem item ) {
        String currentValue;
        SettingMenu menu = item.getSettingMenu();
        // Unlike getValueText, this writes a local currentValue and leaves the field alone.
        switch (menu) {
            case LANGUAGE_SELECT:
                Object language = presenter.getCurrentValue(SettingMenu.LANGUAGE_SELECT);
                if (language != null) {
                    // Language values are shown as stored, without formatting.
                    return (String) language;
                }
                break;
            case VOICE_LANGUAGE:
                Object voiceLanguage = presenter.getCurrentValue(SettingMenu.VOICE_LANGUAGE);
                if (voiceLanguage != null) {
                    return (String) voiceLanguage;
                }
                break;
            case PARK_MONITOR_RECORD_TIME:
                Object recordTime = presenter.getCurrentValue(SettingMenu.PARK_MONITOR_RECORD_TIME);
                if (recordTime instanceof String) {
                    // The single value is localized by wrapping it in a one-element array and
                    // taking entry 0; a non-string value falls through to the empty result.
                    return LanguageUtils.localizeValues(new String[]{(String) recordTime}, activity)[0];
                }
                break;
            case VIDEO_RESOLUTION:
                return presenter.formatValue(presenter.getCurrentValue(SettingMenu.VIDEO_RESOLUTION), false, false);
            case VIDEO_RESOLUTION_AND_FPS:
                currentValue = presenter.formatValue(presenter.getCurrentValue(SettingMenu.VIDEO_RESOLUTION_AND_FPS), true, false);
                // Once the combined menu has a value and the presenter reports no auto refresh,
                // the item is marked no-click as a side effect of reading its value.
                if(!TextUtils.isEmpty(currentValue) ){
                    if(!presenter.shouldAutoRefresh()){
                        item.noClick();
                    }

                }
                return currentValue;
            default:
                Object object = presenter.getCurrentValue(item.getSettingMenu());
                return presenter.getDisplayFor(item.getSettingMenu(), object);
        }
        return "";
    }

    /**
     * 获取标题
     * @param item
     * @return
     */
    public String resolveTitle(SettingMenuItem item) {
        // The SD format title depends on the plugin name: legacy models get the shorter format
        // string.
        if(item.getSettingMenu() == SettingMenu.SD_FORMAT){
            if(CalveRelUtils.isLegacyModel(activity.getPluginName())){
                return  activity.getString(R.string.dc_format);
            }else{
                return  activity.getString(R.string.dc_sd_format_title);
            }

        }
        // Falls back to the enum constant name when the item has no menu name.
        return item.getMenuName() != null ? item.getMenuName() : item.getSettingMenu().toString();
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SettingViewHolder settingViewHolder;
        // Decodes the packed view type: both the explanation flag and the layout number are read
        // from it.
        boolean hasExplain = hasExplain(viewType);
        int showType = toLayoutType(viewType);
        // Each layout number picks a layout file; numbers with no branch, including 0 and 1, use
        // the standard setting row.
        if (2 == showType) {
            // 空行
            settingViewHolder = new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting_line, parent, false));
        } else if (3 == showType) {
            // 空行2
            settingViewHolder = new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting_from_dr1500_divider, parent, false));
        } else if (4 == showType) {
            // label
            settingViewHolder = new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting_lable, parent, false));
        } else if (5 == showType) {
            // 开关
            settingViewHolder = new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting, parent, false));
            // Switch rows show the switch and hide the arrow at creation; no bind step changes
            // these two views afterwards.
            settingViewHolder.switchView.setVisibility(View.VISIBLE);
            settingViewHolder.arrowView.setVisibility(View.GONE);
        } else if (6 == showType) {
            // 类选择
            settingViewHolder = new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting2, parent, false));
        } else if(7 == showType){
            // Type 7 is a hidden row: a bare zero-height view whose holder fields are all null, so
            // binding skips it through showType and null checks.
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            settingViewHolder = new SettingViewHolder(view);
        }else {
            settingViewHolder = new SettingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting, parent, false));
        }
        // Explained view types are unique per position, so showing the explanation here once holds
        // for every later bind of this holder.
        if (hasExplain) {
            // 说明
            settingViewHolder.showExplain();
        }
        return settingViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        SettingMenuItem toModel = items.get(position); // 当前位置model
        int viewType = resolveViewType(position);
        boolean hasExplain = hasExplain(viewType);
        int showType = toLayoutType(viewType);

        // Explained rows with a switch introduction, or an inside-the-button introduction, get
        // 22dp top and bottom margins on the name block; all others reset to zero because holders
        // are reused.
        if (holder.leftNameLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.leftNameLayout.getLayoutParams();
            if(hasExplain && (toModel.getSwtichIntroduce() != null || (toModel.getIntroduce() != null && toModel.isInsideTheButton()))){
                layoutParams.topMargin = CalveRelUtils.dpToPx(22.0F);
                layoutParams.bottomMargin = CalveRelUtils.dpToPx(22.0F);
            }else{
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            holder.leftNameLayout.setLayoutParams(layoutParams);
        }

        // Both introduction kinds may apply to one row; the switch introduction is set second and
        // so decides the below-name text.
        if(hasExplain){
            if(toModel.getIntroduce() != null){
                holder.setExplainText(toModel.getIntroduce(),toModel.isInsideTheButton());
            }
            if(toModel.getSwtichIntroduce() != null){
                holder.setBelowNameText(toModel.getSwtichIntroduce());
            }

        }

        // Direction picks the rounded white background, put on settingLayout when the layout has
        // one and on the item view otherwise; NORMAL clears only the item view's background.
        if(toModel.getmDirection() == SettingMenuItem.Direction.TOP){
            if(holder.settingLayout == null){
                holder.itemView.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_top_round_8dp));
            }else {
                holder.settingLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_top_round_8dp));
            }
        }else if(toModel.getmDirection() == SettingMenuItem.Direction.CENTER){
            if(holder.settingLayout == null){
                holder.itemView.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_0dp));
            }else {
                holder.settingLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_0dp));
            }
        }else if(toModel.getmDirection() == SettingMenuItem.Direction.BOTTOM){
            if(holder.settingLayout == null){
                holder.itemView.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_bottom_round_8dp));
            }else {
                holder.settingLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_bottom_round_8dp));
            }
        }else if(toModel.getmDirection() == SettingMenuItem.Direction.ROUND){
            if(holder.settingLayout == null){
                holder.itemView.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_round_8dp));
            }else {
                holder.settingLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.drawable_white_radius_round_8dp));
            }
        }else if(toModel.getmDirection() == SettingMenuItem.Direction.NORMAL){
            holder.itemView.setBackground(null);
        }

        // 填数据
        if (showType == 4) {
            holder.bindLabelItem(items.get(position).getMenuName());
        } else if (showType == 5) {
            holder.bindSwitchItem(toModel);
        } else if (showType == 6) {
            holder.bindChoiceItem(toModel);
        } else if (showType == 1) {
            holder.bindDisplayItem(toModel);
        } else if (showType == 0) {
            holder.bindValueItem(toModel);
        }

        //校验是否依赖与其他
        if (holder.settingLayout != null) {
            boolean dependence_enable = false;//是否依赖于其他依赖>正则是否匹配
            Pair<SettingMenu, String> regexDependOfItem = toModel.getDependOn4NoClick();
            if (regexDependOfItem != null) {
                if (presenter.getCurrentValue(regexDependOfItem.first) != null) {
                    dependence_enable = !matchesPattern(
                            regexDependOfItem.second, (String) presenter.getCurrentValue(regexDependOfItem.first));
                }
            }
            if (toModel.getEnabled() && !dependence_enable) {
                setItemEnabled(holder, true);
            } else {
                setItemEnabled(holder, false);
            }
        }
    }

    private void setItemEnabled(SettingMenuAdapter2.SettingViewHolder holder, boolean isEnable){
        // Only settingLayout's enabled state changes; the caller has already checked that it is
        // not null.
        holder.settingLayout.setEnabled(isEnable);
    }

    /**
     *  正则校验
     * @param regex
     * @param data
     * @return
     */
    private boolean matchesPattern(String regex, String data) {
        // Compiled on each call; find succeeds on any substring match, so the regex needs anchors
        // to require a whole-value match.
        Pattern PATTERN = Pattern.compile(regex);
        Matcher matcher = PATTERN.matcher(data);
        return matcher.find();
    }

    /**
     * 转换为布局类型
     * @param viewType
     * @return
     */
    private int toLayoutType(int viewType) {
        // Reverses the packing in resolveViewType. Example: type 5 at position 3 packs to 105003,
        // and (105003 - 100000) / 1000 gives 5; integer division drops the position only while it
        // stays below 1000.
        return viewType >= 100000 ? (viewType - 100000) / 1000 : viewType;
    }

    /**
     * 是否有说明
     * @param viewType
     * @return
     */
    private boolean hasExplain(int viewType) {
        // Any value at or above the packing base marks an explained row; plain types are used as
        // they are.
        return viewType >= 100000;
    }

    /**
     * 获取view类型
     * @param position
     * @return
     */
    private int resolveViewType(int position) {
        // Display dependences are checked first and may hide the row as type 7 before the item's
        // own type is considered.
        SettingMenuItem toModel = items.get(position);
        boolean dependence_enable = false;
        Pair<SettingMenu, String> regexDependOfItem = toModel.getDependOn4Display();
        if(regexDependOfItem != null){
            // A null controlling value keeps the row visible; a present value in which the regex
            // finds nothing hides it.
            if (presenter.getCurrentValue(regexDependOfItem.first) != null) {
                dependence_enable = !matchesPattern(regexDependOfItem.second, (String) presenter.getCurrentValue(regexDependOfItem.first));
            }
            if(dependence_enable){
                return 7;
            }
        }

        // A row tied to a display switch is hidden while that switch is off.
        if(toModel.getDependOnSwtich4Display() != null){
            boolean switchValue = presenter.isSelected(toModel.getDependOnSwtich4Display());
            if (!switchValue) {
                return 7;
            }
        }

        // Rows with an introduction get a packed type of 100000 plus the type times 1000 plus the
        // position, which gives each such row its own view type. Example: type 0 at position 12
        // gives 100012.
        if (toModel.getIntroduce() != null || toModel.getSwtichIntroduce() != null) {
            return (toModel.getType() * 100000 / 100) + 100000 + position;
        } else {
            return toModel.getType();
        }
    }
     /**
     * 保存选中项
     * @param index
     */
    private void applyChoice(SettingMenu menu, int index) {
        // A null value for the index saves nothing.
        String value = presenter.getValueAt(menu, index);
        if (value != null) {
            presenter.saveValue(menu, value);
        }
    }

    public void setPresenter(BaseSettingPresenter presenter) {
        this.presenter = presenter;
    }

    public void setItems(List<SettingMenuItem> items) {
        // No notify call is made here, so the adapter must be refreshed after the list is
        // replaced.
        this.items = items;
    }

    public List<SettingMenuItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Recomputed on every call from current presenter values, so a change in a dependence can
        // change a row's type and layout.
        return resolveViewType(position);
    }

    public String getTitle(SettingMenuItem item) {
        // Same result as resolveTitle; used for the choice dialog title.
        return resolveTitle(item);
    }
}
