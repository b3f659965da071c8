/*
 * Builds the settings screen as a RecyclerView over settingItems, an ordered list of string keys
 * loaded from the setting_list array. onCreate prunes that list, starts the region lookup and
 * observes region changes on LiveDataBus; initViews then creates the adapter, and every region
 * update rebinds the REGION row with the new name. SettingsAdapter picks a holder type from each
 * key: SPACE gets an empty spacer, VIDEO gets the autoplay switch, and all other keys get an
 * ItemViewHolder that sets the title and detail in bind and navigates in onClick. The exit button
 * is shown only when logged in; it asks for confirmation and then logs out, sending a server
 * request first when the application allows the "UUID-token" scheme.
 */
package com.mibetro.midrive.app.mine.set;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppPreferences2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.CacheUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.DrawableUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import callback.ResultCallback;
import io.reactivex.functions.Consumer;
import account.service.LogoutRequest;

@Route(group = "app_second", path = "/app_second/app/setting")
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys are matched against the entries of the setting_list array; SPACE and VIDEO choose the
     * view type in getItemViewType, and the rest select a case in ItemViewHolder.bind and onClick.
     */
    public static final String SPACE = "space";
    public static final String VIDEO = "video";
    public static final String MAIL_SERVICE = "mail_service";
    public static final String REGION = "region";
    public static final String DATA_MIGRATION = "data_migration";
    public static final String CLEAR_DATA = "clear_data";
    public static final String VERSION = "version";
    public static final String FEED_BACK = "feed_back";
    public static final String ABOUT = "about";
    public static final String PROTOCOL = "protocol";
    public static final String POLICY = "policy";
    public static final String USER_RIGHT_CENTER = "user_right_center";
    public static final String MESSAGE = "message";
    private RecyclerView recyclerView;

    /**
     * Parsed in onCreate from the "saved.ota.info" preference only when that string is non-empty;
     * otherwise it stays null.
     */
    private AppOtaInfo otaInfo;
    private SettingsAdapter adapter;
    private View exitButton;
    private DBAccountUser account;
    private String pendingKey;
    /**
     * Shared by every SwitchViewHolder: read in initViews from AppPreferences2, then flipped and
     * written back on each switch click.
     */
    private boolean videoSwitchOn;
    /**
     * Region name in Chinese or English according to isChineseLocale; when it is empty or null,
     * the REGION row hides its detail text.
     */
    private String regionName;
    /**
     * Adapter positions are indices into this list, so any add or remove has to be followed by the
     * matching adapter notification.
     */
    private List<String> settingItems = new ArrayList<>();
    private boolean isChineseLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided once per creation; both region paths use it to pick the Chinese or the English
        // name.
        isChineseLocale = AppUtils.isChineseMainland();
        setContentView(R.layout.activity_settings);
        setTitle(R.string.app_setting);

        // The default "" makes a missing preference behave like an empty one, so parsing is
        // skipped.
        String savedOtaJson = (String) PreferenceUtils.getDefaultValue(this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(savedOtaJson)) {
            this.otaInfo = JSON.parseObject(savedOtaJson, AppOtaInfo.class);
        }
        account = DataRepository.getInstance(this).getAccountUser();
        // Arrays.asList gives a fixed-size list; copying it into an ArrayList is what allows the
        // remove below.
        List<String> stringArray = Arrays.asList(getResources().getStringArray(R.array.setting_list));
        settingItems = new ArrayList<>(stringArray);

        // The data migration row stays only for special-region apps.
        if (settingItems.contains(DATA_MIGRATION)) {
            if (!AppUtils.isSpecialRegionApp(this)) {
                settingItems.remove(DATA_MIGRATION);
            }
        }
        loadRegion();
        // Each value published under "app_region" is taken as it comes: its region name is read
        // directly and the REGION row is rebound.
        LiveDataBus.getInstance()
                .with("app_region", RegionModelSP.class)
                .observe(this, new Observer<RegionModelSP>() {
                    @Override
                    public void onChanged(RegionModelSP regionModelSP) {
                        regionName = isChineseLocale ? regionModelSP.getRegionModel().getCn_name() : regionModelSP.getRegionModel().getEn_name();
                        adapter.notifyItemChanged(settingItems.indexOf(REGION));
                    }
                });

        initViews();
    }

    /**
     * Reads the stored region on an io thread and delivers it on the main thread. The name is used
     * only when the user set it and a region model is present. Errors are ignored, leaving
     * regionName unset. The subscription is registered through addDisposable.
     */
    private void loadRegion() {
        addDisposable(AppUtils.getRegionSettings(this)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<RegionModelSP>() {
                    @Override
                    public void accept(RegionModelSP value) throws Exception {
                        if (value != null && value.isUserSet() && value.getRegionModel() != null) {
                            regionName = isChineseLocale ? value.getRegionModel().getCn_name() : value.getRegionModel().getEn_name();
                            adapter.notifyItemChanged(settingItems.indexOf(REGION));
                        }
                    }
                }, RxSchedulers.ignoreErrorConsumer)
        );

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The adapter holds no data of its own; it reads settingItems directly.
        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);

        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        // Visibility is set once here; nothing else in this class changes it.
        exitButton.setVisibility(LoginManager2.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        videoSwitchOn = AppPreferences2.getInstance().isFeedVideoAutoplayMobile();
    }

    /**
     * With the "UUID-token" scheme allowed, logout tells the server first and clears the local
     * login only on success; otherwise the local login is cleared at once.
     */
    private void onExitClick(View view) {
        if (BaseApplication.fromContext(this).isAllowedScheme("UUID-token")) {
            logout();
        } else {
            LoginManager2.getInstance().logout();
        }
    }

    /**
     * On error the user stays logged in and only sees the message.
     */
    private void logout() {
        showLoading();
        LogoutRequest logoutRequest = new LogoutRequest(this, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideLoading();
                LoginManager2.getInstance().logout();
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }
        });
        logoutRequest.logout();
    }

    /**
     * Posts "auto_refresh" on LiveDataBus before resetting app data, then shows a loading message
     * until resetAppData calls back. The callback hides the loading message and shows success
     * through handler, so those UI calls run on the handler's thread whichever thread invokes the
     * Callable.
     */
    private void clearCache() {
        LiveDataBus.getInstance()
                .with("auto_refresh", String.class)
                .postValue("auto_refresh");
        showLoadingWithMessage(getString(R.string.setting_clear_cache_progress_msg));
        AppUtils.resetAppData(this, false, new Callable() {
            @Override
            public Object call() throws Exception {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showSnack(getString(R.string.setting_clear_cache_success));
                    }
                });
                // The Callable's value is not used here, so null is returned.
                return null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            ActionDialog exitDialog = new ActionDialog(this);
            exitDialog.setMessage(getString(R.string.usercenter_logout_confirm));
            exitDialog.setLeftButton(getString(R.string.cancel), null);
            // Only confirm leads to onExitClick; cancel has no listener and just closes the
            // dialog.
            exitDialog.setRightButton(getString(R.string.confirm), v1 -> onExitClick(v1));
            exitDialog.show();
        }
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Toggles the autoplay-on-mobile preference; the on/off state lives in the activity's
     * videoSwitchOn rather than in the holder.
     */
    class SwitchViewHolder extends RecyclerView.ViewHolder {
        ImageView switchView;

        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            switchView = itemView.findViewById(R.id.ivVideoSwitch);
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // videoSwitchOn and getOuterActivity().videoSwitchOn name the same outer
                    // field, so the icon shows the value just flipped.
                    videoSwitchOn = !videoSwitchOn;
                    switchView.setImageResource(getOuterActivity().videoSwitchOn ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                    AppPreferences2.getInstance().setFeedVideoAutoplayMobile(videoSwitchOn);
                }
            });
        }

        /**
         * The position is not used; the icon follows videoSwitchOn only.
         */
        public void bindView(int position) {
            switchView.setImageResource(videoSwitchOn ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
        }

        final SettingsActivity getOuterActivity() {
            return SettingsActivity.this;
        }

    }

    /**
     * Row for every key other than SPACE and VIDEO. bind picks the background from the position
     * and the texts from the key, and the click listener sends the key to a screen, a web page or
     * a dialog.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, detailView;
        ImageView arrowView, notifyView;
        View dividerView, spaceView;
        StateListDrawable topBackground, middleBackground, bottomBackground, secondBackground;
        StateListDrawable[] backgrounds;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The array from DrawableUtils is read by index: 0 middle, 1 top, 2 second, 3 bottom.
            this.backgrounds = DrawableUtils.getItemBackgrounds(SettingsActivity.this);

            this.middleBackground = backgrounds[0];
            this.topBackground = backgrounds[1];
            this.secondBackground = backgrounds[2];
            this.bottomBackground = backgrounds[3];

            titleView = (TextView) itemView.findViewById(R.id.title);
            arrowView = (ImageView) itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            notifyView = (ImageView) itemView.findViewById(R.id.notify);
            detailView = (TextView) itemView.findViewById(R.id.detail);
            spaceView = itemView.findViewById(R.id.vSpace);

            itemView.setOnClickListener(this);
        }

        /**
         * The background depends on position and list size. With two or fewer items every row gets
         * the top background; otherwise position 0 is top, 1 is a shape drawable in
         * windowBackgroundColor with a 16dp value, 2 is second, the last index is bottom and the
         * rest are middle. Example: six items give top, shape, second, middle, middle, bottom.
         * With three items, position 2 matches before the last-index test and gets second, not
         * bottom. The adapter parameter is not used.
         */
        public void bind(SettingsAdapter adapter, int position) {
            int size = settingItems.size();
            if (size <= 2) {
                itemView.setBackground(topBackground);

            } else if (position == 0) {
                itemView.setBackground(topBackground);

            } else if (position == 1) {
                GradientDrawable shape = DrawableUtils.createShapeDrawable(itemView.getContext(), R.color.windowBackgroundColor, 1, DensityUtils.dp2px(16));
                itemView.setBackground(shape);

            } else if (position == 2) {
                itemView.setBackground(secondBackground);

            } else if (position == settingItems.size() - 1) {
                itemView.setBackground(bottomBackground);

            } else {
                itemView.setBackground(middleBackground);
            }

            // Keys with no case here leave the row's views as the layout or an earlier binding set
            // them.
            final String key = settingItems.get(position);
            switch (key) {
                case FEED_BACK:
                    titleView.setText(R.string.setting_feedback);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case ABOUT:
                    titleView.setText(R.string.about);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case CLEAR_DATA:
                    titleView.setText(R.string.setting_clear_data);
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    // Only CLEAR_DATA, DATA_MIGRATION and REGION hide spaceView; the other cases
                    // leave it as it is.
                    spaceView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    // The cache size is read at each bind, so rebinding this row shows the current
                    // figure.
                    detailView.setText(CacheUtils.getCacheSize(SettingsActivity.this));
                    break;
                case DATA_MIGRATION:
                    titleView.setText(getString(R.string.app_data_migration));
                    detailView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    break;
                case REGION:
                    titleView.setText(R.string.app_region);
                    if (TextUtils.isEmpty(regionName)) {
                        detailView.setVisibility(View.GONE);
                    } else {
                        detailView.setText(regionName);
                        detailView.setVisibility(View.VISIBLE);
                    }
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    break;
                case USER_RIGHT_CENTER:
                    titleView.setText(R.string.user_right_center);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case PROTOCOL:
                    titleView.setText(R.string.privacy_user_protocol);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case POLICY:
                    titleView.setText(R.string.privacy_user_policy);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case MAIL_SERVICE:
                    titleView.setText(R.string.app_mail_service);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case MESSAGE:
                    titleView.setText(R.string.notify_setting);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {

            // getBindingAdapterPosition gives the row's current index into settingItems at click
            // time.
            final String key = settingItems.get(getBindingAdapterPosition());
            switch (key) {
                case FEED_BACK:
                    RouteNavigator.navigateToWithActivity("/app_third/feedback", SettingsActivity.this);
                    break;

                case DATA_MIGRATION:
                    // The email stays null when there is no account or the account has no email,
                    // and it is still put into the params under "email".
                    String email = null;
                    if (account != null && account.getEmail() != null) {
                        email = account.getEmail();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);

                    AppConfigs appConfigs = AppConfigManager.getInstance().getAppConfigs();

                    // The page opens only when the configs, their param list and the transfer URL
                    // are all present; otherwise the click does nothing.
                    if (appConfigs != null &&
                            appConfigs.appParamList != null &&
                            appConfigs.appParamList.h5AccountTransfer != null) {

                        ActivityNavigator.openWebUrl(
                                SettingsActivity.this,
                                appConfigs.appParamList.h5AccountTransfer,
                                params
                        );
                    }
                    break;
                case ABOUT:
                    RouteNavigator.navigateToWithActivity("/app_third/about", SettingsActivity.this);
                    break;
                case CLEAR_DATA:
                    ActionDialog dialog = new ActionDialog(SettingsActivity.this);
                    dialog.setMessage(getString(R.string.setting_clear_cache_alert), Gravity.CENTER_HORIZONTAL);
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearCache();
                            // Rebinds this row so its detail text is read again from CacheUtils.
                            adapter.notifyItemChanged(getAdapterPosition());
                        }
                    });
                    dialog.show();
                    break;
                case USER_RIGHT_CENTER:
                    RouteNavigator.navigateToWithActivity("/app_third/user_right", SettingsActivity.this);
                    break;
                case PROTOCOL:
                case POLICY:
                    // Without configs the click does nothing; otherwise the agreement screen gets
                    // the URL and title for the chosen key.
                    AppConfigs configs = AppConfigManager.getInstance().getAppConfigs();
                    if (configs == null) {
                        break;
                    }

                    Bundle bundle = new Bundle();

                    if (key.equals(PROTOCOL)) {
                        bundle.putString("url", configs.appParamList.h5protocol);
                        bundle.putString("page_initial_title", SettingsActivity.this.getString(R.string.privacy_user_protocol));
                    } else {
                        bundle.putString("url", configs.appParamList.h5policy);
                        bundle.putString("page_initial_title", SettingsActivity.this.getString(R.string.privacy_user_policy));
                    }
                    RouteNavigator.navigateToWithBundle("/app_third/agreement", SettingsActivity.this, bundle);
                    break;
                case MESSAGE:
                    RouteNavigator.navigateToWithActivity("/app_third/msg_setting", SettingsActivity.this);
                    break;
                case MAIL_SERVICE:
                    RouteNavigator.navigateToWithActivity("/app_third/mai_service", SettingsActivity.this);
                    break;
                case REGION:
                    RouteNavigator.navigateToWithActivity("/app_third/region", SettingsActivity.this);
                    break;
            }
        }
    }

    /**
     * Maps each key to a view type: getItemViewType gives SPACE and VIDEO their own holders and
     * everything else TYPE_ITEM, and onCreateViewHolder inflates the matching layout.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public static final int TYPE_SWITCH = 0;
        public static final int TYPE_SPACE = 1;
        public static final int TYPE_ITEM = 2;

        @Override
        public int getItemViewType(int position) {
            String key = settingItems.get(position);
            if (key.equals(SPACE)) {
                return TYPE_SPACE;
            } else if (key.equals(VIDEO)) {
                return TYPE_SWITCH;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the key so each cast matches the holder that
            // onCreateViewHolder built for that type; spacer rows need no binding.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_SPACE:
                    break;
                case TYPE_ITEM:
                    ((ItemViewHolder) holder).bind(this, position);
                    break;
                case TYPE_SWITCH:
                    ((SwitchViewHolder) holder).bindView(position);
                    break;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Stays null only for a type other than the three above, and getItemViewType returns
            // none other.
            RecyclerView.ViewHolder viewHolder = null;
            View itemView = null;
            if (viewType == TYPE_SPACE) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_space, parent, false);
                viewHolder = new SpaceViewHolder(itemView);
            } else if (viewType == TYPE_ITEM) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
                viewHolder = new ItemViewHolder(itemView);
            } else if (viewType == TYPE_SWITCH) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);
                viewHolder = new SwitchViewHolder(itemView);
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // The count follows settingItems, spacer and switch rows included.
            return settingItems.size();
        }
    }
}
