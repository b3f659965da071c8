/*
 * Turns the fragment's list of string keys into rows of three kinds: a header with travel and help
 * shortcuts, a spacer, and a common row whose label, icon and tap target depend on the key.
 * getItemViewType maps the header and space keys to their view types and every other key to the
 * common type; onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Most
 * taps navigate through RouteNavigator paths. Help opens a web page from app config, and the local
 * gallery asks the host activity for storage permission first. In debug builds setItems appends a
 * debug row.
 */
package com.mibetro.midrive.app.mine;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.List;

/**
 * @描述 个人中心中的内容列表适配器
 */
public class UserCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row keys are compared against the strings in the fragment's array; only some keys have a
     * case in onBindViewHolder.
     */
    public final static String headerType = "header";
    public final static String headerMessageType = "header_message";
    public final static String devicesType = "devices";
    public final static String vehiclesType = "vehicles";
    public final static String parkMonitorType = "park_monitor";
    public final static String localeGalleryType = "locale_gallery";
    public final static String wheelPathType = "wheel_path";
    public final static String messageType = "message";
    public final static String helperType = "helper";
    public final static String settingType = "setting";
    public final static String zoneType = "zone";
    public final static String spaceType = "space";
    public final static String oauthCenterType = "oauth_center";
    public final static String problemFeedbackType = "problem_feedback";
    public final static String bbsType = "bbs";
    public final static String cloudType = "cloud";
    public final static String debugType = "debug";
    /**
     * 联系客服
     */
    public final static String customerServiceType = "customer_service";
    /**
     * 头部
     */
    public final static int headerViewType = 0;
    /**
     * 分隔符
     */
    public final static int spaceViewType = 1;

    /**
     * 普通
     */
    public final static int commonViewType = 2;

    /**
     * Same list object the caller passed to setItems; it stays null until then.
     */
    private List<String> items;
    /**
     * Used for inflation, strings and navigation; the local gallery row casts it to MainActivity.
     */
    private final Activity activity;

    public UserCenterAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any viewType other than the header or spacer value inflates the common row layout.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_center_head, parent, false));
        } else if (viewType == spaceViewType) {
            return new SpaceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_setting_space, parent, false));
        } else {
            return new CommonViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_common, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int itemViewType = getItemViewType(position);
        final String item = items.get(position);
        if (itemViewType == headerViewType) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.wheelPathView.setOnClickListener(v -> openTravel(v));
            headerViewHolder.helpCenterView.setOnClickListener(this::openHelp);
        } else if (itemViewType == commonViewType) {
            CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
            // A key with no case here, such as devices or vehicles, gets no text, icon or listener
            // from this method.
            switch (item) {
                case parkMonitorType:
                    commonViewHolder.nameText.setText(R.string.park_monitor);
                    commonViewHolder.logoImage.setImageResource(R.mipmap.ic_park_monitor);
                    commonViewHolder.itemView.setOnClickListener(this::openParkMonitor);
                    break;
                case cloudType:
                    commonViewHolder.nameText.setText(R.string.cloud_space);
                    commonViewHolder.logoImage.setImageResource(R.mipmap.ic_cloud);
                    commonViewHolder.itemView.setOnClickListener(this::openCloudGallery);
                    break;
                case localeGalleryType:
                    commonViewHolder.nameText.setText(R.string.usercenter_locale_gallery);
                    commonViewHolder.logoImage.setImageResource(R.mipmap.ic_locale_gallery);
                    commonViewHolder.itemView.setOnClickListener(this::requestLocalGallery);
                    break;
                case customerServiceType:
                    commonViewHolder.nameText.setText(R.string.contact_customer_service);
                    commonViewHolder.logoImage.setImageResource(R.drawable.ic_customer_service);
                    commonViewHolder.itemView.setOnClickListener(this::openCustomerService);
                    break;
                case oauthCenterType:
                    commonViewHolder.nameText.setText(R.string.usercenter_oauth_center);
                    commonViewHolder.logoImage.setImageResource(R.mipmap.ic_oauth_center);
                    commonViewHolder.itemView.setOnClickListener(this::openOauthCenter);
                    break;
                // The debug row uses a fixed "DEBUG" label and reuses the settings icon.
                case debugType:
                    commonViewHolder.nameText.setText("DEBUG");
                    commonViewHolder.logoImage.setImageResource(R.mipmap.ic_setting);
                    commonViewHolder.itemView.setOnClickListener(this::openDebug);
                    break;
                case settingType:
                    commonViewHolder.nameText.setText(R.string.app_setting);
                    commonViewHolder.logoImage.setImageResource(R.mipmap.ic_setting);
                    commonViewHolder.itemView.setOnClickListener(this::openSetting);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        String data = items.get(position);
        if (data.equals(headerType)) {
            return headerViewType;
        } else if (data.equals(spaceType)) {
            return spaceViewType;
        }
        return commonViewType;
    }

    /**
     * Appends to the caller's list itself, so in debug builds the fragment's items list also gains
     * the debug entry. The full data-set notification then rebinds every row.
     */
    public void setItems(List<String> items) {
        this.items = items;
        if (MiDrive.getCurrent().isDebug()) {
            this.items.add(debugType);
        }
        notifyDataSetChanged();
    }

    /**
     * 打开本地相册
     */
    private void openLocalGallery() throws Exception {
        // Reached only through requestLocalGallery, after runWithPermissions is asked for the
        // storage permission.
        RouteNavigator.navigateToWithActivity("/app_second/localgallery", activity);
    }

    /**
     * The page URL comes from the app config's h5DeviceHelper parameter, and the initial title
     * comes from the help string resource.
     */
    private void openHelp(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper);
        bundle.putString("page_initial_title", activity.getString(R.string.usercenter_help));
        ActivityNavigator.startActivity(activity, WebViewActivity.class, bundle);
    }

    /**
     * 打开本地相册
     * 先请求存储权限，权限通过后再打开
     */
    private void requestLocalGallery(View v) {
        ((MainActivity) activity).runWithPermissions(() -> openLocalGallery(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 停车监控
     */
    private void openParkMonitor(View v) {
        RouteNavigator.navigateToWithActivity("/app_second/park/monitor", activity);
    }

    private void openOauthCenter(View v) {
        RouteNavigator.navigateToWithActivity("/app_second/app/mi_internet", activity);
    }

    /**
     * 打开云相册页面
     */
    private void openCloudGallery(View v) {
        RouteNavigator.navigateToWithActivity("/app_second/cloudGallery", activity);
    }

    private void openCustomerService(View v) {
        RouteNavigator.navigateToWithActivity("/app_second/app/customerService", activity);
    }

    /**
     * 打开设置页面
     */
    private void openSetting(View v) {
        RouteNavigator.navigateToWithActivity("/app_second/app/setting", activity);
    }


    /**
     * Opens through startCommonPage with no extras rather than navigateToWithActivity.
     */
    private void openDebug(View v) {
        RouteNavigator.startCommonPage(activity, "/app_second/app/debug", null);
    }

    private void openTravel(View v) {
        RouteNavigator.navigateToWithActivity("/app/travel", activity);
    }

    /**
     * Returns 0 before setItems, so an adapter without items shows an empty list.
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the travel and help shortcut containers once per inflated header.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout wheelPathView;
        RelativeLayout helpCenterView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            wheelPathView = itemView.findViewById(R.id.rl_wheel_path);
            helpCenterView = itemView.findViewById(R.id.rl_help_center);
        }
    }

    /**
     * Holds the inflated spacer layout with no child lookups.
     */
    static class SpaceViewHolder extends RecyclerView.ViewHolder {

        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the label and icon views that onBindViewHolder sets for each key.
     */
    static class CommonViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView logoImage;

        public CommonViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
            logoImage = itemView.findViewById(R.id.iv_item_logo);
        }
    }
}
