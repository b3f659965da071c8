/*
 * Shows one recorded trip. The trip bean comes in through newInstance, and initData uses it to
 * fill the header texts: user, device, distance, time range, average speed and addresses. A map
 * view is hosted in a child container. When the map style loads, the inherited loadTrackFromFile
 * draws the track, the locate button starts following map visibility events, and a load callback
 * applies map settings and fills the high-speed field. mapReady is set only by that style callback
 * and gates later map work in onVisible and on the locate button. The menu leads to settings or to
 * deletion, which removes the trip locally or through a server call depending on
 * AppUtils.isStandardModel.
 */
package com.mibetro.midrive.app.mine.travel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppPreferences;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.DeleteMenuPopup;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.HashUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.app.mine.travel.TravelAnimationFragment;
import com.mibetro.midrive.app.mine.travel.TravelSettingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listener.LocateVisibilityListener;
import listener.MapListener;

public class TravelDetailsFragment extends AbstractTravelFragment implements View.OnClickListener {
    public static final String TAG18 = TravelDetailsFragment.class.getSimpleName();
    private static final String PATH_BEAN_KEY = "pathBean";
    private static final String PARAM2_KEY = "param2";

    private TextView dateTimeText;
    private TextView startAddressText;
    private TextView endAddressText;
    private TextView deviceNameText;
    private RelativeLayout startDetailsLayout;
    private TextView highSpeedText;
    private TextView averageSpeedText;
    private TextView totalDistanceText;
    private TextView distanceDescText;
    private TextView userNameText;
    private TextView mileageText;
    private ImageView menuButton;
    private ImageView backButton;
    ImageView locationButton;
    private ConstraintLayout addressLayout;
    private Group gradientGroup;
    private CircleImageView avatarImage;
    private View shareButton;

    /**
     * Trip shown by this screen. It is set from the arguments in onCreate and read without a null
     * check in initData, the map callbacks and the delete code, so the screen has to be created
     * through newInstance.
     */
    private WheelPathReDesignBean.ListBean pathBean;
    /**
     * Becomes true once the map style has loaded; before that, onVisible skips map settings and
     * the locate button does nothing.
     */
    private boolean mapReady;

    /**
     * The bean goes into the arguments bundle as a Serializable under PATH_BEAN_KEY, and onCreate
     * reads it back from there, so the trip comes back with the arguments when the fragment is
     * re-created.
     */
    public static TravelDetailsFragment newInstance(WheelPathReDesignBean.ListBean bean) {
        TravelDetailsFragment fragment = new TravelDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PATH_BEAN_KEY, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pathBean = (WheelPathReDesignBean.ListBean) getArguments().getSerializable(PATH_BEAN_KEY);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel_details;
    }

    @Override
    public void initData() {
        DataRepository repository = DataRepository.getInstance(activity);
        //头像
        String faceImageUrl = repository.getAccountUserInfo() != null ? repository.getAccountUserInfo().getFaceImageUrl() : null;
        String nickNmae = repository.getAccountUser() != null ? repository.getAccountUser().getNickName() : null;
        String userName = repository.getAccountUser() != null ? repository.getAccountUser().getUserName() : null;

        // The avatar is loaded only when a URL exists; otherwise the image set by the layout
        // stays.
        if (!TextUtils.isEmpty(faceImageUrl)) {
            ImageLoader2.loadUrlWithPlaceholder(avatarImage, faceImageUrl, R.mipmap.ic_avatar_default);
        }
        // The name falls back from nickname to user name to an empty string.
        if (!TextUtils.isEmpty(nickNmae)) {
            userNameText.setText(nickNmae);
        } else if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        } else {
            userNameText.setText("");
        }
        // A plugin is looked up from the trip's device type and module. With a plugin, the name
        // comes from it, using the channel as a Long and the device id. Without one, categories 1
        // to 3 each pick a fixed string, and any other category leaves the text unchanged.
        DeviceType deviceType = new DeviceType();
        deviceType.setType(pathBean.getDeviceType());
        deviceType.setModule(pathBean.getDeviceModule());
        IPlatformPlugin plugin = AppUtils.findPluginForDevice(_mActivity, deviceType);
        if (plugin != null) {
            deviceNameText.setText(plugin.getDeviceNameById(Long.valueOf(pathBean.getDeviceChannel()),
                    pathBean.getDeviceId()));
        } else {
            switch (pathBean.getDeviceCategory()) {
                case 1:
                    deviceNameText.setText(getString(R.string.dash_cam));
                    break;
                case 2:
                    deviceNameText.setText(getString(R.string.smart_electrocar));
                    break;
                case 3:
                    deviceNameText.setText(getString(R.string.plugin_select_device_type_smartmirror));
                    break;
            }
        }
        //欧公里
        double distance = pathBean.getDistance() / 1000.0;
        // The value is divided by 1000 and shown with one decimal in the English locale, so the
        // separator is a dot; for example, 12345 becomes "12.3".
        mileageText.setText(String.format(Locale.ENGLISH, "%.1f", distance));
        long startTs = pathBean.getStartTs();
        long endTs = pathBean.getEndTs();
        //时间
        dateTimeText.setText(TripView.formatDateRange(startTs, endTs));
        //时长(h)
        double duration = DateUtils.hoursBetween(startTs / 1000, endTs / 1000);
        // 12.3 km over 0.5 h gives 24.6, shown as 24 after the int cast. A zero duration gives
        // an average speed of 0.
        double averageSpeed = duration > 0 ? distance / duration : 0;

        averageSpeedText.setText(String.valueOf((int) averageSpeed));
        // This field receives the formatted trip duration from the raw start and end timestamps,
        // not a distance.
        totalDistanceText.setText(DateUtils.formatDuration(startTs, endTs));
        //地址
        if (!TextUtils.isEmpty(pathBean.getStartPoi()) && !TextUtils.isEmpty(pathBean.getEndPoi())) {
            addressLayout.setVisibility(View.VISIBLE);
            startAddressText.setText(pathBean.getStartPoi());
            endAddressText.setText(pathBean.getEndPoi());
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Map settings are reapplied each time the screen becomes visible, but only after the
        // style callback has set mapReady, so they are never applied before the style has loaded.
        if (mapReady) {
            LogUtils.e(TAG18, "===> trip details set map style");
            applyMapSetting();
        }
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        // Returning true consumes every touch on this layout, so those touches are not passed on
        // to views behind it.
        startDetailsLayout.setOnTouchListener((v, event) -> true);

        // In this class the style-loaded event is the only entry point for loading the track; no
        // map work starts until it fires.
        mapFragment.setClickListener(new MapListener() {
            @Override
            public void onStyleLoaded() {
                onMapStyleReady();
            }
        });
    }

    private void onMapStyleReady() {
        // The flag is set first so that onVisible and the locate button work from here on; then
        // the track is loaded from the bean through the inherited loader.
        mapReady = true;
        loadTrackFromFile(pathBean);
        mapFragment.setLocateVisibilityListener(new LocateVisibilityListener() {
            @Override
            public void onHide() {
                // Visibility events are ignored unless the fragment is RESUMED, so a map behind
                // another screen does not toggle this button.
                if (Lifecycle.State.RESUMED != getLifecycle().getCurrentState()) return;
                locationButton.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {
                if (Lifecycle.State.RESUMED != getLifecycle().getCurrentState()) return;
                locationButton.setVisibility(View.VISIBLE);
            }
        });

        setLoadCallback(this::onMapLoaded);
    }

    /**
     * Only a true status applies the map settings and fills the speed field.
     */
    private void onMapLoaded(Boolean status) {
        if (status) {
            LogUtils.e(TAG18, "===> trip details map load finish set map style");
            applyMapSetting();
            // totalDistance is the inherited field, cut to an int; "%1d" only sets a minimum width
            // of one, so 45.8 shows as "45".
            highSpeedText.setText(String.format(Locale.ENGLISH, "%1d", (int) totalDistance));
        }
    }

    @Override
    protected void bindViews(View view) {

        // The map view comes from the application's map manager and is placed in R.id.container
        // through the child fragment manager, which ties it to this fragment.
        mapFragment = BaseApplication.fromContext(requireContext()).getMapManager().getMapView(requireContext(), 4);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, mapFragment)
                .commit();

        deviceNameText = view.findViewById(R.id.tvDeviceName);
        avatarImage = view.findViewById(R.id.ivAvatar);
        mileageText = view.findViewById(R.id.tvMileage);
        userNameText = view.findViewById(R.id.tvUserName);
        dateTimeText = view.findViewById(R.id.tvDateTime);
        averageSpeedText = view.findViewById(R.id.tv_average_speed);
        totalDistanceText = view.findViewById(R.id.tvTotalDistance);
        highSpeedText = view.findViewById(R.id.tv_high_speed);
        startAddressText = view.findViewById(R.id.tvStartAddress);
        endAddressText = view.findViewById(R.id.tvEndAddress);
        distanceDescText = view.findViewById(R.id.tvDistanceDesc);
        gradientGroup = view.findViewById(R.id.groupGradient);
        addressLayout = view.findViewById(R.id.clAddress);
        locationButton = view.findViewById(R.id.ivLocation);
        shareButton = view.findViewById(R.id.tvShare);
        menuButton = view.findViewById(R.id.ivMenu);
        backButton = view.findViewById(R.id.ivBack);
        startDetailsLayout = view.findViewById(R.id.rlStartPathDetails);

        // The video button is wired here rather than in initListeners, and it has no field of its
        // own.
        view.findViewById(R.id.ivVideo).setOnClickListener(this);

        ((ConstraintLayout.LayoutParams) backButton.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(
                activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                pop();
                break;
            case R.id.tvShare:
                // Share and video both open the animation screen with the same trip; the boolean
                // is false for share and true for video.
                start(TravelAnimationFragment.newInstance(pathBean, false));
                break;
            case R.id.ivLocation:
                // Zooming needs a loaded style and at least two track points; with fewer points
                // the tap is ignored.
                if (!mapReady || points == null || points.size() < 2) return;
                mapFragment.zoomToSpan(points);
                break;
            case R.id.ivVideo:
                if (pathBean != null) {
                    start(TravelAnimationFragment.newInstance(pathBean, true));
                }
                break;
            case R.id.ivMenu:
                // The popup gets two callbacks: one asks for delete confirmation, the other opens
                // settings.
                new DeleteMenuPopup(requireContext(), menuButton, this::showDeleteConfirm, this::onMenuItemSelected);
                break;
            default:
                break;
        }
    }

    /**
     * The Boolean from the popup is ignored; any selection opens the settings screen.
     */
    private void onMenuItemSelected(Boolean setting) {
        start(TravelSettingFragment.newInstance());
    }

    private void showDeleteConfirm() {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setMessage(getString(R.string.sure_delete));
        // Cancel gets no listener; only confirm leads on to deleteCurrentPath.
        actionDialog.setLeftButton(getString(R.string.cancel), null);
        actionDialog.setRightButton(getString(R.string.confirm), this::onConfirmDelete);
        actionDialog.show();
    }

    private void onConfirmDelete(View v) {
        deleteCurrentPath();
    }

    private void deleteCurrentPath() {

        // The standard model deletes locally. A hashed key built from the owner id, device id and
        // start time is set to true in preferences, and the row is removed from the database.
        // Listeners on notify_wheel_path_head_or_list then get 1, and the screen closes at once.
        // Other models ask the server to delete by the trip's id and wait for the result.
        if (AppUtils.isStandardModel()) {
            LogUtils.e(TAG18, "===> delete path intl");
            Long ownerID = LoginManager2.getInstance().getUserToken().userID;
            String key = ownerID + pathBean.getDeviceId() + pathBean.getStartTs();
            key = HashUtils.hash(key);
            AppPreferences.getInstance().setDefaultBoolean(key, true);
            DbService.getInstance(_mActivity).deletePath(ownerID, pathBean.getDeviceId(), pathBean.getStartTs());
            LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(1);
            pop();
        } else {
            LogUtils.e(TAG18, "===> delete path inner");
            showCircleProgress();
            List<String> temp = new ArrayList<>();
            temp.add(pathBean.getId());
            // The single id is sent as a one-element list. The subscription is registered through
            // addDisposable, and the outcome is handled in onDeleteSuccess or onDeleteError.
            addDisposable(MiDriveApi.deleteFilesByIds(temp)
                    .subscribe(this::onDeleteSuccess, this::onDeleteError));
        }
    }

    private void onDeleteSuccess(MaiCommonResult result) throws Exception {
        // Only a success result notifies the list and closes the screen. Any other result hides
        // progress and shows an error.
        if (result.isSuccess()) {
            showSnack(getString(R.string.delete_success));
            hideCircleProgress();
            LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(1);
            pop();
            LogUtils.i("888", "deletePath: " + JsonUtils.toJson(pathBean));
        } else {
            hideCircleProgress();
            showSnack(getString(R.string.net_error));
        }
    }

    /**
     * Any error from the request hides progress and shows the network error; the screen stays open
     * with its menu still available.
     */
    private void onDeleteError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showSnack(getString(R.string.net_error));
    }

}
