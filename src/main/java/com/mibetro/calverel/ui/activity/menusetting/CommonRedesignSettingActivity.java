/*
 * Shows one device setting page, chosen by the presenter's numeric data type. A presenter, picked
 * from the connection type and the model code, fills a shared menu adapter. This activity wraps
 * that menu in one ConcatAdapter, with an optional header row (description and icon or a title
 * row) above it and a footer text row below it. onCreate must run initViews, then initList, then
 * initConnectKeys: the list needs the RecyclerView found in initViews, and the key step may ask
 * the presenter created in initList to refresh. The footer text is one shared
 * SpannableStringBuilder that the per-type switch builds and later refresh methods rebuild, while
 * resume, back, result and destroy events are forwarded to the presenter.
 */
package com.mibetro.calverel.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.Mai4800HisiCalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.ui.presenter.HisiSettingPresenter;
import com.mibetro.calverel.ui.presenter.BaseSettingPresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceSettingsPresenter;
import com.mibetro.calverel.ui.presenter.impl.HisiSettingPresenter2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Each instance shows the page for one value of presenter.getDataType(); the same layout, list and
 * adapters are reused for every type handled in initList's switch.
 */
public class CommonRedesignSettingActivity extends BleSettingActivity {

    /**
     * Key read in onCreate; putIntentExtras writes the same text as a literal, so the two must
     * stay equal or the flag is always read as false.
     */
    public static final String EXTRA_IS_BOTTOM_STACK = "is_bottom_stack";

    /**
     * When true: back also cancels the presenter timer, onResume calls presenter.onBack instead of
     * onDataChanged, initConnectKeys asks for a view refresh, and for OPTION_37 the connect-wifi
     * row is shown.
     */
    private boolean isBottomStack = false;

    public RecyclerView recyclerView;
    public View helpView;
    public TextView helpInfo;

    /**
     * Created once in initList; onResume, onActivityResult, back handling and onDestroy all
     * dereference it, so it must exist before any of them runs.
     */
    private BaseSettingPresenter presenter;
    private String title;
    private String description;
    /**
     * Boxed so null can mean no icon; together with description it decides whether a header row is
     * added to the list.
     */
    @DrawableRes
    private Integer iconRes;
    /**
     * Created lazily by the two append helpers and left null for types that append nothing, in
     * which case no footer row is built. updateAdasHelp and refreshVoiceFooter call clear on it,
     * so they rely on the switch having created it for their type (114 appends an empty line, 112
     * appends the voice string).
     */
    private SpannableStringBuilder footerText;
    private String helpText;
    private View.OnClickListener helpClickListener;
    private TopAdapter topAdapter;
    /**
     * Set only when footerText exists while the list is built; the refresh methods check it for
     * null before notifying.
     */
    private FootAdapter footAdapter;

    /**
     * Starts the page from the caller with request code 1; besides the shared extras it writes
     * deviceId and data_type itself, unlike startByPresenter, which leaves the base intent to the
     * presenter.
     */
    public static void start(ComRdnIntentData data) {
        Activity activity = data.getActivity();
        Intent intent = new Intent(activity, CommonRedesignSettingActivity.class);
        putIntentExtras(data, intent);
        intent.putExtra("deviceId", data.getmDeviceId());
        intent.putExtra("data_type", data.getDataType());
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The presenter in data builds the intent from this class and the data type; the shared extras
     * are then added and the page is started with request code 1.
     */
    public static void startByPresenter(ComRdnIntentData data) {
        Class clazz = CommonRedesignSettingActivity.class;
        Intent intent = data.getPresenter().createIntent(clazz, data.getDataType());
        putIntentExtras(data, intent);
        data.getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Joins entries with a newline only when something is already there: appending "A" then "B"
     * gives "A\nB". Appending "" to an empty builder keeps its length 0, so the next append still
     * adds no separator.
     */
    private void appendFooterText(String s) {
        if (footerText == null) {
            footerText = new SpannableStringBuilder();
        }
        if (footerText.length() > 0) {
            footerText.append("\n");
        }
        footerText.append(new SpannableString(s));
    }

    /**
     * Same joining rule as appendFooterText, but the whole new piece gets a colour span from 0 to
     * its length; EXCLUSIVE_EXCLUSIVE keeps text appended after it from taking the colour.
     */
    private void appendColoredFooterText(String s, @ColorInt int color) {
        if (footerText == null) {
            footerText = new SpannableStringBuilder();
        }
        if (footerText.length() > 0) {
            footerText.append("\n");
        }
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText.append(spannableString);
    }

    /**
     * Extras shared by both start paths; is_bottom_stack is read back in onCreate.
     */
    private static void putIntentExtras(ComRdnIntentData data, Intent intent) {
        intent.putExtra("is_bottom_stack", data.isBottomStack());
        intent.putExtra("con_type", data.getConType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before updateCloudDogHelp so the help text is built from the presenter's state
        // after it has handled the result.
        presenter.onActivityResult(requestCode, resultCode, data);
        // Code 3 is the request code onCloudDogAgreementClick passes, so returning from the
        // agreement page rebuilds the cloud help text.
        if (requestCode == 2 || requestCode == 3) {
            updateCloudDogHelp();
        }
    }

    /**
     * Opens the wifi connect flow with request code 3 and an empty bundle, then stops the
     * presenter timer and closes this page.
     */
    private void openWifiConnect() {
        Bundle bundle = new Bundle();
        WifiConnectActivity.startWifiConnect(this, 3, getDeviceKey(), deviceId, bundle);
        presenter.cancelTimer();
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        // The presenter is told before super handles the back press; the timer is cancelled only
        // on bottom-stack pages.
        presenter.onDataLoaded();
        if (isBottomStack) {
            presenter.cancelTimer();
        }
        super.onBackPressedSupport();
    }

    /**
     * Fills the static keys on MainActivity only while connectKey is empty. BLE devices set only
     * wifiPublicKey and leave connectKey empty, so for them this branch runs again on every
     * creation. Other devices set connectKey and clear wifiPublicKey.
     */
    private void initConnectKeys() {
        if (TextUtils.isEmpty(MainActivity.connectKey)) {
            if (getCalveRel().supportBLE()) {
                MainActivity.wifiPublicKey = getDevice().getWifiPublicKey();
            } else {
                MainActivity.connectKey = getDevice().getConnectKey();
                MainActivity.wifiPublicKey = null;
            }
        }
        if (isBottomStack) {
            // Needs the presenter created in initList, which is why onCreate calls this last.
            presenter.refreshView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because initViews and initList both branch on it.
        isBottomStack = getIntent().getBooleanExtra(EXTRA_IS_BOTTOM_STACK, false);
        // Status and navigation bars take the page background colour before the content view is
        // set.
        ImmersionBar.with(this).statusBarColor(R.color.dc_bg_color_f7f7f7).navigationBarColor(R.color.dc_bg_color_f7f7f7).init();
        applyBarTheme(true, ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));
        initViews();
        initList();
        initConnectKeys();
    }

    void initViews() {
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_setting));
        this.helpView = findViewById(R.id.help);
        this.helpInfo = (TextView) findViewById(R.id.help_info);
        this.recyclerView = (RecyclerView) findViewById(R.id.list);
        // The connect-wifi row appears only for OPTION_37 pages opened as bottom stack;
        // ClickThrottle in its handler drops quick repeat taps.
        if (conType == CalveRelConstants.OPTION_37 && isBottomStack) {
            View connectWifiView = findViewById(R.id.connect_wifi_ll);
            connectWifiView.setVisibility(View.VISIBLE);
            connectWifiView.setOnClickListener(v -> onConnectWifiClick(v));
        }
    }

    /**
     * Acts only for type 114: shows the help bar with the ADAS guide link and rebuilds the footer.
     * If ADAS is selected the footer becomes one empty line. Otherwise it is emptied and, when
     * supportRsButton holds, gets the accent-coloured switch-off note. On the first call from
     * initList footAdapter is still null, because the adapter chain is built after the switch; the
     * footer row then shows the text as it stands when it is attached.
     */
    public void updateAdasHelp() {
        if (presenter.getDataType() == 114) {
            helpView.setVisibility(View.VISIBLE);
            helpInfo.setTextSize(12);
            helpInfo.setTextColor(getResources().getColor(R.color.colorAccent));
            helpInfo.setText(R.string.dc_setting_adas_explain3);
            helpView.setOnClickListener(v -> onAdasHelpClick(v));
            if (presenter.isSelected(SettingMenu.ADAS)) {
                footerText.clear();
                appendFooterText("");
                if (footAdapter != null) {
                    footAdapter.notifyDataSetChanged();
                }
            } else {
                footerText.clear();
                if (getCalveRel().supportRsButton()) {
                    appendColoredFooterText(
                            getString(R.string.dc_setting_adas_switch_off_explain2),
                            getResources().getColor(R.color.colorAccent));
                }
                if (footAdapter != null) {
                    footAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Acts only for type 113: while the cloud option is selected the help bar shows a status text
     * followed by the agreement text, choosing the joined or not-joined status by isLocked;
     * otherwise the bar is hidden.
     */
    public void updateCloudDogHelp() {
        if (presenter.getDataType() == 113) {
            if (presenter.isSelected(SettingMenu.CLOUD_ELECTRONIC_DOG)) {
                String hadJoinedStatusTxt = getString(R.string.dc_setting_cloud_electronic_dog_had_joined_status);
                String notNotJoinStatusTxt = getString(R.string.dc_setting_cloud_electronic_dog_not_join_status);
                String agreementTxt = getString(R.string.dc_setting_cloud_electronic_dog_agreement);
                String allTxt = "";
                if (presenter.isLocked()) {
                    allTxt = hadJoinedStatusTxt + agreementTxt;
                } else {
                    allTxt = notNotJoinStatusTxt + agreementTxt;
                }

                // Highlight the agreement part of the text
                int indexBegin = allTxt.indexOf(agreementTxt);
                // indexOf finds the first match: with a status of length 10 and an agreement of
                // length 4, allTxt has length 14 and the span covers 10 to 14.
                int indexEnd = indexBegin + agreementTxt.length();
                SpannableString span = new SpannableString(allTxt);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), indexBegin, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                helpView.setVisibility(View.VISIBLE);
                helpInfo.setText(span);
                helpView.setOnClickListener(v -> onCloudDogAgreementClick(v));
            } else {
                helpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the whole footer with the current voice string from the device and redraws the
     * footer row if it exists.
     */
    public void refreshVoiceFooter() {
        footerText.clear();
        appendFooterText(getCalveRel().getVoiceString("VoiceSetModule"));
        if (footAdapter != null) {
            footAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Presenter choice: OPTION_37 gives HisiSettingPresenter; otherwise model type code 1 gives
     * HisiSettingPresenter2 and any other code gives DeviceSettingsPresenter. Each gets the same
     * menuAdapter2, which becomes the middle section of the list.
     */
    void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        SettingMenuAdapter2 menuAdapter2 = new SettingMenuAdapter2(this, isBottomStack);
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new HisiSettingPresenter(this,
                    menuAdapter2);
        } else {
            if (CalveRelUtils.getModelTypeCodeOf(getPluginName()) == 1) {
                presenter = new HisiSettingPresenter2(this, menuAdapter2);
            } else {
                presenter = new DeviceSettingsPresenter(this, menuAdapter2);
            }
        }
        TitleAdapter titleAdapter = null;
        // Title, header text, icon and footer depend on the setting type
        switch (presenter.getDataType()) {
            case 100:
            case 101:
                // 100 and 101 share description and icon and differ only in title and footer text.
                if (presenter.getDataType() == 100) {
                    title = getString(R.string.dc_wdr_title);
                } else {
                    title = getString(R.string.dc_hdr_title);
                }
                description = getString(R.string.dc_setting_hdr_explain);
                iconRes = R.mipmap.dc_ic_setting_hdr;
                if (presenter.getDataType() == 100) {
                    appendFooterText(getString(R.string.dc_setting_wdr_explain2));
                } else {
                    appendFooterText(getString(R.string.dc_setting_hdr_explain2));
                }
                break;
            case 102:
                title = getString(R.string.speed_water_mark_settings_dr1500);
                description = getString(R.string.dc_setting_speed_watermark_explain);
                iconRes = R.mipmap.dc_ic_speed_watermark;
                appendFooterText(getString(R.string.dc_setting_speed_watermark_explain2));
                break;
            case 103:
                title = getString(R.string.video_frame_rate_dr0016);
                description = getString(R.string.dc_setting_p1n_explain);
                iconRes = R.mipmap.dc_ic_p1n;
                appendFooterText(getString(R.string.dc_setting_p1n_explain2));
                break;
            case 104:
                title = getString(R.string.dc_time_lapse_title);
                description = getString(R.string.dc_setting_time_lapse_explain);
                iconRes = R.mipmap.dc_ic_time_lapse;
                appendFooterText(getString(R.string.dc_setting_time_lapse_explain2));
                break;
            case 105:
                title = getString(R.string.dc_gsensor_title);
                description = getString(R.string.dc_setting_gsensor_explain);
                iconRes = R.mipmap.dc_ic_setting_gsensor;
                appendFooterText(getString(R.string.dc_setting_gsensor_explain2));
                break;
            case 106:
                title = getString(R.string.dc_setting_volume_title);
                description = getString(R.string.dc_setting_volume_explain);
                iconRes = R.mipmap.dc_ic_turnonoff_tip;
                appendFooterText(getString(R.string.dc_setting_volume_explain2));
                break;
            case 107:
                title = getString(R.string.dc_audio_title_fromdr1500);
                description = getString(R.string.dc_setting_record_explain1);
                iconRes = R.mipmap.dc_ic_record;
                appendFooterText(getString(R.string.dc_setting_record_explain2));
                break;
            case 108:
                title = getString(R.string.dc_screen_power_down_title);
                description = getString(R.string.dc_screen_power_down_time_desc);
                iconRes = R.mipmap.dc_ic_screen_power;
                break;
            case 109:
                title = getString(R.string.dc_park_enter_time_title);
                description = getString(R.string.park_monitor_entertime_explain);
                iconRes = R.mipmap.dc_ic_park_enter_time;
                appendColoredFooterText(
                        getString(R.string.park_monitor_entertime_explain2),
                        getResources().getColor(R.color.colorAccent));
                break;
            case 110:
                title = getString(R.string.dc_praking_monitor_title);
                description = getString(R.string.dc_setting_park_monitor_explain);
                iconRes = R.mipmap.dc_ic_setting_park_monotoring;
                break;
            case 111:
                title = getString(R.string.dc_70mai_device1500_guide_videocode_title);
                // Devices whose CalveRel is a Mai4800HisiCalveRel get a different description
                // string.
                description = getString(
                        getCalveRel() instanceof Mai4800HisiCalveRel
                                ? R.string.dc_same_video_code_explain
                                : R.string.dc_setting_video_code_explain);
                iconRes = R.mipmap.dc_ic_setting_video_code;
                appendFooterText(getString(R.string.dc_setting_video_code_explain2_have_screen));
                break;
            case 112:
                title = getString(R.string.dc_speech_senser_title);
                description = getString(R.string.dc_setting_voice_control_explain1);
                iconRes = R.mipmap.dc_ic_voice_control;
                appendFooterText(getCalveRel().getVoiceString("VoiceSetModule"));
                break;
            case 113:
                title = getString(R.string.dc_setting_cloud_electronic_dog_title);
                description = getString(R.string.dc_setting_cloud_electronic_dog_explain);
                iconRes = R.mipmap.dc_ic_electronic_dog;
                // No footer is appended for 113, so footerText stays null and no footer row is
                // built; the help bar carries the extra text instead.
                updateCloudDogHelp();
                break;
            case 114:
                title = getString(R.string.dc_setting_adas_title);
                description = getString(R.string.dc_setting_adas_explain);
                iconRes = R.mipmap.dc_ic_setting_adas;
                // The empty line only creates the builder, keeping its length 0, so a footer row
                // exists and updateAdasHelp can clear it.
                appendFooterText("");
                updateAdasHelp();
                break;
            case 115:
                title = getString(R.string.dc_adas_alert);
                description = getString(R.string.dc_setting_adas_alert_explain);
                // With no icon but a non-empty description, the header condition still holds, and
                // TitleAdapter is used instead of TopAdapter.
                iconRes = null;
                titleAdapter = new TitleAdapter();
                break;
            case 116:
                title = getString(R.string.dc_setting_system_time);
                description = getString(R.string.dc_setting_system_time_explain);
                iconRes = R.mipmap.dc_ic_setting_system_time;
                break;
            case 117:
                title = getString(R.string.dc_new_wifi_setting);
                // Double quotes are stripped from the SSID, so "\"abc\"" is shown as abc.
                description = getString(R.string.dc_setting_wifi_name,
                        getDevice().getSsid().replace("\"", ""));
                iconRes = R.mipmap.dc_ic_setting_wifi;
                break;
            case 118:
                title = getString(R.string.dc_setting_sync_wheelpath_title);
                description = getString(R.string.dc_setting_sync_wheelpath_name);
                iconRes = R.mipmap.dc_ic_sync_wheelpath;
                // The tip is appended only on 4G-capable devices in non-intl builds; otherwise
                // footerText stays null and there is no footer row.
                if (getCalveRel().support4G() && !CalveRelUtils.isIntlBuild()) {
                    appendColoredFooterText(
                            getString(R.string.dc_setting_sync_wheelpath_tip),
                            getResources().getColor(R.color.colorAccent));
                }
                break;
            case 119:
            case 127:
                title = getString(R.string.dc_screen_standby_mode_title);
                description = getString(R.string.dc_screen_standby_mode_desc);
                iconRes = R.mipmap.dc_ic_screen_power;
                appendFooterText(getString(R.string.dc_screen_standby_mode_explain));
                break;
            case 120:
                title = getString(R.string.dc_turn_on_off_alert_title);
                description = getString(R.string.dc_turn_on_off_alert_desc);
                iconRes = R.mipmap.dc_ic_turnonoff_tip;
                break;
            case 121:
                title = getString(R.string.dc_event_detection);
                description = getString(R.string.dc_event_detect_explain);
                iconRes = R.mipmap.dc_ic_event_detect;
                break;
            case 122:
                title = getString(R.string.dc_monitor_light);;
                description = getString(R.string.dc_monitor_explain);
                iconRes = R.mipmap.dc_ic_monitor_light;
                appendFooterText(getString(R.string.dc_monitor_explain2));
                break;
            case 123: {
                title = getString(R.string.dc_detect_crash_title);
                description = getString(
                        R.string.dc_dr2200_parkmonitor_explain);;
                // Category 3 keeps the dr2200 explanation; any other category uses the have_screen
                // variant.
                if (3 == getCalveRel().getCalveRelCategory()) {
                    description = getString(R.string.dc_dr2200_parkmonitor_explain);
                } else {
                    description = getString(R.string.dc_parkmonitor_explain2_have_screen);
                }
                iconRes = R.mipmap.dc_ic_set_detect_crash;
                appendFooterText(getString(R.string.dc_dr2200_parkmonitor_bottom));
                break;
            }
            case 124: {
                title = getString(R.string.dc_set_battery_pro_title);;
                description = getString(R.string.dc_set_battery_pro_explain);
                iconRes = R.mipmap.ic_set_battery;
                appendFooterText(getString(R.string.dc_set_battery_pro_explain2));
                break;
            }
            case 126: {
                title = getString(R.string.dc_set_battery_pro_title);;
                description = getString(R.string.dc_set_battery_pro_explain);
                iconRes = R.mipmap.ic_set_battery;
                appendFooterText(getString(R.string.dc_set_battery_pro_explain_nine));
                break;
            }
            case 125: {
                title = getString(R.string.dc_boot_up_allow_p2p);;
                description = getString(R.string.dc_boot_up_allow_p2p_tip);
                iconRes = R.mipmap.dc_ic_allow_p2p;
                appendFooterText(getString(R.string.dc_boot_up_allow_p2p_explain));
                break;
            }
        }

        ConcatAdapter concatAdapter = new ConcatAdapter();
        // A header row is added when there is a non-empty description or an icon; for type 115 it
        // is the title row.
        if (!TextUtils.isEmpty(description) || iconRes != null) {
            if (titleAdapter != null) {
                concatAdapter.addAdapter(
                        titleAdapter);
            } else {
                concatAdapter.addAdapter(
                        new TopAdapter());
            }
        }
        concatAdapter.addAdapter(menuAdapter2);
        // The footer row exists whenever the builder was created, even at length 0, as for type
        // 114 with ADAS selected.
        if (footerText != null) {
            footAdapter = new FootAdapter();
            concatAdapter.addAdapter(footAdapter);
        }
        recyclerView.setAdapter(concatAdapter);

        // For types outside the switch title stays null and the generic setting title set in
        // initViews remains.
        if (title != null) {
            setTitle(title);
        }
        if (helpText != null) {
            helpView.setVisibility(View.VISIBLE);
            helpInfo.setText(helpText);
            if (helpClickListener != null) {
                helpView.setOnClickListener(helpClickListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resumeDelayed();
        if (this.isBottomStack) {
            presenter.onBack();
        } else {
            presenter.onDataChanged();
        }
    }

    private void onAdasHelpClick(View view) {
        // Opens the shared helper page with the ADAS guide model for this device.
        SettingCommonHelperActivity.launchWithModel(this, getDeviceIdOfDevice(), HelperModel.GUIDE_ADAS);
    }

    /**
     * Quick repeat taps are dropped so the wifi flow is not started twice.
     */
    private void onConnectWifiClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        openWifiConnect();
    }

    /**
     * Passes the current lock state and request code 3, which onActivityResult matches to rebuild
     * the help text.
     */
    private void onCloudDogAgreementClick(View view) {
        SetCloudDogAgreementAct.launchWithAnimation(
                this,
                getDeviceIdOfDevice(),
                presenter.isLocked(),
                3,
                conType);
    }

    /**
     * Single header row built from the activity's description and iconRes at bind time.
     */
    class TopAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(
                    LayoutInflater.from(CommonRedesignSettingActivity.this)
                            .inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            // Child views are looked up on each bind, since SettingViewHolder keeps no references.
            TextView textView = holder.itemView.findViewById(R.id.setting_top_tv);
            ImageView imageView = holder.itemView.findViewById(R.id.setting_top_iv);
            if (description != null) {
                textView.setText(description);
            } else {
                textView.setText("");
            }
            // The image is set only when an icon exists; with a null icon the view keeps what the
            // layout provides.
            if (iconRes != null) {
                imageView.setImageResource(iconRes);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Single footer row showing the shared footerText; redrawn through notifyDataSetChanged by the
     * refresh methods.
     */
    class FootAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(
                    LayoutInflater.from(CommonRedesignSettingActivity.this)
                            .inflate(R.layout.include_setting_foot, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.include_bottom_tv);
            if (footerText != null) {
                textView.setText(footerText);
            } else {
                textView.setText("");
            }
        }

        /**
         * Using the footer length as view type makes a length change report a different type, so
         * after a notify the row is created anew instead of rebound: an empty footer gives type 0,
         * a 42-character one gives type 42. A null footer falls back to the default type.
         */
        @Override
        public int getItemViewType(int position) {
            if (footerText != null) {
                return footerText.length();
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Single title row whose text view is always set to empty text.
     */
    class TitleAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(
                    LayoutInflater.from(CommonRedesignSettingActivity.this)
                            .inflate(R.layout.include_setting_title, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.setting_title_tv);
            textView.setText("");
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Plain holder with no cached views; each adapter finds its child views by id while binding.
     */
    static class SettingViewHolder extends RecyclerView.ViewHolder {

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
