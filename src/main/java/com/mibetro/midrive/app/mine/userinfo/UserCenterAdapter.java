/*
 * Builds the user center list from the string keys in R.array.user_center_list: a header row with
 * the account's avatar and name, spacer rows, and one row per feature key. getItemViewType and
 * onCreateViewHolder turn each key into one of four layouts. UserCenterViewHolder.bind then
 * switches on the key again to fill the row and set its click handling, and onClick looks the key
 * up once more when the row is tapped. After reading the keys, the constructor starts a user info
 * request whose response rebinds the header. The message and device mark flags come from outside
 * through setters that store the flag and rebind only the rows that show it.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.app.device.PluginSelecterActivity;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.mine.notifymsg.old.NotifyMsgActivity;
import com.mibetro.midrive.app.mine.prakmonitor.ParkMonitorActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import account.service.AllUserInfoService;
import callback.ResultCallback;
import functions.ThrowingRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心列表，条目由 R.array.user_center_list 决定
 */
public class UserCenterAdapter
        extends RecyclerView.Adapter<UserCenterAdapter.UserCenterViewHolder> {

    /**
     * Keys are matched exactly against the strings in R.array.user_center_list, so a row appears
     * only when its key text is in that array. A key in the array that has no case in bind still
     * gets an item layout, but bind sets nothing on it.
     */
    public static final String HEADER_KEY = "header";
    public static final String HEADER_MESSAGE_KEY = "header_message";
    public static final String DEVICES_KEY = "devices";
    public static final String VEHICLES_KEY = "vehicles";
    public static final String PARK_MONITOR_KEY = "park_monitor";
    public static final String LOCALE_GALLERY_KEY = "locale_gallery";
    public static final String WHEEL_PATH_KEY = "wheel_path";
    public static final String MESSAGE_KEY = "message";
    public static final String HELPER_KEY = "helper";
    public static final String SETTING_KEY = "setting";
    public static final String ZONE_KEY = "zone";
    public static final String SPACE_KEY = "space";
    public static final String OAUTH_CENTER_KEY = "oauth_center";
    public static final String BBS_KEY = "bbs";
    /**
     * getItemViewType returns these values and onCreateViewHolder tests them. RecyclerView only
     * reuses a holder for a row of the same type, so header, header-with-message, spacer and
     * feature rows never share holders.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_HEADER_MESSAGE = 1;
    public static final int VIEW_TYPE_SPACE = 2;
    public static final int VIEW_TYPE_ITEM = 3;

    /**
     * Acts as the Context for string resources and data services, and as the starting point of
     * every screen a row opens.
     */
    private MainActivity activity;

    /**
     * Row keys in display order: the row at position n is items.get(n), and getItemCount is the
     * list's size.
     */
    private List<String> items = new ArrayList<>();

    /**
     * The header reads the account from here each time it binds and each time it is tapped, so it
     * shows whatever account is held at that moment.
     */
    private DataRepository userInfoService;
    private ImageDisplayer imageLoader;


    /**
     * Read by bind. messageMarked picks the message icon in the header-message row and shows the
     * mark dot in the message row; devicesMarked shows the dot in the devices row.
     */
    private boolean messageMarked;
    private boolean devicesMarked;

    @Override
    public int getItemViewType(int position) {
        String key = items.get(position);
        if (HEADER_KEY.equals(key)) {
            return VIEW_TYPE_HEADER;
        } else if (HEADER_MESSAGE_KEY.equals(key)) {
            return VIEW_TYPE_HEADER_MESSAGE;
        } else if (SPACE_KEY.equals(key)) {
            return VIEW_TYPE_SPACE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * activity must be set before loadItems, which reads the resource array from it and passes it
     * to the user info request.
     */
    public UserCenterAdapter(MainActivity activity) {
        super();
        this.activity = activity;
        userInfoService = DataRepository.getInstance(activity);
        imageLoader = ServiceProvider.getImageDisplayer(activity);
        loadItems();
    }

    /**
     * Adds every array entry to the end of items, in order, without replacing what is already
     * there. It then asks AllUserInfoService for the account info, and a response rebinds only the
     * header row.
     */
    public void loadItems() {
        for (String item : activity.getResources().getStringArray(R.array.user_center_list)) {
            items.add(item);
        }
        AllUserInfoService service = new AllUserInfoService(activity, new ResultCallback<AllUserInfo>() {
            @Override
            public void onResponse(AllUserInfo obj) {
                // refreshItem does nothing if the list has no HEADER_KEY row.
                refreshItem(HEADER_KEY);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        service.getAllUserInfo();
    }

    /**
     * Rebinds the first row whose key equals key. indexOf returns -1 for a key not in the list,
     * and that case does nothing, so callers may name keys the array might not contain. Example:
     * with items [header, devices, message], refreshItem("message") notifies position 2.
     */
    public void refreshItem(String key) {
        int p = items.indexOf(key);
        if (p >= 0) {
            notifyItemChanged(p);
        }
    }

    /**
     * Both rows that show message state are refreshed, because the array may hold the message row,
     * the header-message row, or both.
     */
    public void setMessageMarked(boolean marked) {
        messageMarked = marked;
        refreshItem(MESSAGE_KEY);
        refreshItem(HEADER_MESSAGE_KEY);
    }

    public void setDevicesMarked(boolean marked) {
        devicesMarked = marked;
        refreshItem(DEVICES_KEY);
    }

    @Override
    public UserCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new UserCenterViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user_header, parent, false));
        } else if (viewType == VIEW_TYPE_HEADER_MESSAGE) {
            return new UserCenterViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user_header_message, parent, false));
        } else if (viewType == VIEW_TYPE_SPACE) {
            return new UserCenterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false));
        }
        return new UserCenterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Same as refreshItem(HEADER_KEY), so callers outside this class can rebind the header without
     * knowing the key.
     */
    public void refreshHeader() {
        refreshItem(HEADER_KEY);
    }

    @Override
    public void onBindViewHolder(UserCenterViewHolder holder, int position) {
        // All filling happens in bind, which reads the key for this position from items.
        holder.bind(position);
    }

    /**
     * Serves every row type. For feature rows it is also the row's click listener.
     */
    public class UserCenterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private View actionView;
        private ImageView notifyMarkView;
        private ImageView messageView;

        /**
         * Looks up the five views once per holder, so binding a recycled holder needs no further
         * lookups.
         */
        public UserCenterViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            actionView = itemView.findViewById(R.id.btn);
            notifyMarkView = itemView.findViewById(R.id.notify_mark);
            messageView = itemView.findViewById(R.id.message);
        }

        /**
         * A feature-row holder can be rebound to any feature key. That is why each feature case
         * sets the icon, name, mark visibility, click listener and action button visibility,
         * overwriting whatever the previous key left.
         */
        public void bind(int position) {
            String key = items.get(position);
            switch (key) {
                case HEADER_KEY:
                case HEADER_MESSAGE_KEY:
                    // Without an account user, the avatar and name stay as the layout or an
                    // earlier bind left them.
                    if (userInfoService.getAccountUser() != null) {
                        String avatarUrl = userInfoService.getAccountUserInfo().getFaceImageUrl();
                        String nickName = userInfoService.getAccountUser().getNickName();
                        String name = userInfoService.getAccountUser().getUserName();
                        // A null or empty avatar URL keeps the current image.
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            LogUtils.e("Fregmentuser", "avatarUrl = " + avatarUrl);
                            imageLoader.redisplayImage(avatarUrl, iconView, false);
                        }
                        // The nick name wins. The user name is shown only when the nick name is
                        // empty, and if both are empty the text is not changed.
                        if (!TextUtils.isEmpty(nickName)) {
                            nameView.setText(nickName);
                        } else if (!TextUtils.isEmpty(name)) {
                            nameView.setText(name);
                        }
                    }
                    // The account check runs at click time, so tapping before an account exists
                    // opens nothing.
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userInfoService.getAccountUser() != null) {
                                ActivityNavigator.startActivity(activity, UserInfoEditActivity.class, null);
                            }
                        }
                    });
                    nameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (userInfoService.getAccountUser() != null) {
                                ActivityNavigator.startActivity(activity, UserInfoEditActivity.class, null);
                            }
                        }
                    });

                    // Only HEADER_MESSAGE_KEY rows set the message icon and its listener; plain
                    // header rows leave messageView untouched.
                    if (HEADER_MESSAGE_KEY.equals(key)) {
                        if (messageMarked) {
                            messageView.setImageResource(R.drawable.ic_usercenter_message_new);
                        } else {
                            messageView.setImageResource(R.drawable.ic_usercenter_message);
                        }
                        messageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.startActivity(activity, NotifyMsgActivity.class, null);
                            }
                        });
                    }

                    break;
                case DEVICES_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_device);
                    nameView.setText(activity.getString(R.string.my_device));
                    if (devicesMarked) {
                        notifyMarkView.setVisibility(View.VISIBLE);
                    } else {
                        notifyMarkView.setVisibility(View.GONE);
                    }
                    // Tapping the row opens DevicesActivity through onClick, while the action
                    // button opens PluginSelecterActivity, so the row and its button lead to
                    // different screens.
                    itemView.setOnClickListener(this);
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, PluginSelecterActivity.class));
                        }
                    });
                    // Devices is the only case that shows actionView. Every other feature case
                    // hides it again, because the holder may have been a devices row before.
                    actionView.setVisibility(View.VISIBLE);
                    break;
                case VEHICLES_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_vehicle);
                    nameView.setText(activity.getString(R.string.my_car));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case PARK_MONITOR_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_park_monitor);
                    nameView.setText(activity.getString(R.string.park_monitor));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case LOCALE_GALLERY_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_locale_gallery);
                    nameView.setText(activity.getString(R.string.usercenter_locale_gallery));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case WHEEL_PATH_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_wheel_path);
                    nameView.setText(activity.getString(R.string.wheel_path));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case MESSAGE_KEY:
                    notifyMarkView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.mipmap.ic_usercenter_notify_msg);
                    nameView.setText(activity.getString(R.string.usercenter_notify_msg));
                    if (messageMarked) {
                        notifyMarkView.setVisibility(View.VISIBLE);
                    } else {
                        notifyMarkView.setVisibility(View.GONE);
                    }
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case HELPER_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_user_help);
                    nameView.setText(activity.getString(R.string.usercenter_help));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case SETTING_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_setting);
                    nameView.setText(activity.getString(R.string.setting));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case ZONE_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_zone);
                    nameView.setText(activity.getString(R.string.my_zone));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case BBS_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_bbs);
                    nameView.setText(activity.getString(R.string.usercenter_bbs));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case OAUTH_CENTER_KEY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_oauth_center);
                    nameView.setText(activity.getString(R.string.usercenter_oauth_center));
                    notifyMarkView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                // SPACE_KEY and keys without a case bind nothing.
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so the key matches the row as it stands now, even
            // if the list changed after binding.
            String key = items.get(getAdapterPosition());
            switch (key) {
                case WHEEL_PATH_KEY:
                    //隐式Action调用轨迹界面
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("name://70mai/wheelpath"));
                    activity.startActivity(intent);
                    break;
                case VEHICLES_KEY:
                    ActivityNavigator.startActivity(activity, VehiclesActivity.class, null);
                    break;
                case PARK_MONITOR_KEY:
                    ActivityNavigator.startActivity(activity, ParkMonitorActivity.class, null);
                    break;
                case LOCALE_GALLERY_KEY:
                    // The gallery is not started directly. The activity's runWithPermissions
                    // receives the launch as a ThrowingRunnable, together with the storage write
                    // permission, and running it is left to that method.
                    activity.runWithPermissions(new ThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            ActivityNavigator.startActivity(activity, LocalGalleryActivity.class, null);
                        }
                    }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    break;
                case DEVICES_KEY:
                    ActivityNavigator.startActivity(activity, DevicesActivity.class, null);
                    break;
                case MESSAGE_KEY:
                    ActivityNavigator.startActivity(activity, NotifyMsgActivity.class, null);
                    break;
                case SETTING_KEY:
                    ActivityNavigator.startActivity(activity, SettingsActivity.class, null);
                    break;
                // Navigates through RouteNavigator using a route path instead of an activity
                // class.
                case OAUTH_CENTER_KEY:
                    RouteNavigator.navigateToWithActivity("/app_second/app/mi_internet", activity);
                    break;
                case HELPER_KEY:
                case ZONE_KEY:
                case BBS_KEY:
                default:
                    break;
            }
        }
    }
}
