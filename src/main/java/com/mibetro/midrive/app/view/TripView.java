/*
 * Builds the trip peek panel: the first trip of a list is shown in a header, and the remaining
 * trips appear day by day in a grouped RecyclerView. A separate row appears while the local
 * database holds GPS records not yet uploaded for the logged-in user. setListData drives the flow:
 * bindTrip fills the header, initTripState refreshes the upload row, and buildGroups turns the
 * rest into DayGroups that both the adapter and the child click handler read. Row clicks and item
 * clicks go to Consumer listeners set by the host. On gaining window focus the view reports a peek
 * height computed from the header and the upload row.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.TripAdapter;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TripView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = TripView.class.getSimpleName();

    private Context context;
    private CircleImageView avatarView;
    private TextView deviceNameView;
    private TextView mileageView;
    private TextView userNameView;
    private TextView dateTimeView;
    private TextView averageSpeedView;
    private TextView durationView;
    private TextView highSpeedView;
    private TextView startAddressView;
    private TextView endAddressView;
    private ConstraintLayout addressLayout;
    private TextView distanceDescView;
    private Group gradientGroup;
    private TextView tipsView;
    private RelativeLayout tripLayout;
    private RelativeLayout tripUploadLayout;
    private TripAdapter tripAdapter;
    /**
     * One list shared by buildGroups, the adapter and the child click handler, so group positions
     * from the adapter index it directly.
     */
    private final List<TravelActivity.DayGroup> tripGroups = new ArrayList<>();
    private Consumer<Boolean> allTripsListener, uploadTripsListener;
    private Consumer<WheelPathReDesignBean.ListBean> tripClickListener;
    private Consumer<Integer> peekHeightListener;
    private ConstraintLayout topLayout;
    /**
     * Set by initTripState from the database; setListData reads it right after refreshing it.
     */
    private List<DBGpsInfo> gpsInfoList;


    public TripView(@NonNull Context context) {
        this(context, null);
    }

    public TripView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_trip_peek_view, this);
        bindViews(view);
    }

    /**
     * Groups runs of consecutive trips with the same date, so input order matters: dates A, A, B,
     * A give three groups (A with two trips, then B, then A). The new TripItem is given the
     * current group and is not stored here.
     */
    private void buildGroups(List<WheelPathReDesignBean.ListBean> trips) {
        tripGroups.clear();
        TravelActivity.DayGroup group = null;
        for (WheelPathReDesignBean.ListBean dbTripData : trips) {
            // A DayGroup is built for every trip only to get its date key, and is kept only when
            // it starts a new run.
            TravelActivity.DayGroup thisGroup = new TravelActivity.DayGroup(context, dbTripData.getStartTs());
            String key = thisGroup.getDate();
            if (group == null || !group.getDate().equals(key)) {
                tripGroups.add(thisGroup);
                group = thisGroup;
            }
            new TravelActivity.TripItem(group, dbTripData);
        }
    }
    public static String formatDateRange(Long start, Long end) {
        Context context = BaseApplication.getAppContext();
        String startDate = AppUtils.formatDate(context, start, context.getString(R.string.date_format_yyyyMMdd));
        String endDate = AppUtils.formatDate(context, end, context.getString(R.string.date_format_yyyyMMdd));
        String startTime = AppUtils.formatDate(context, start, "HH:mm");
        String endTime = AppUtils.formatDate(context, end, "HH:mm");
        // A trip within one day fits one line: the date, then the start and end times. A trip
        // crossing days puts the end date and time on a second line after the dash.
        if (startDate.equals(endDate)) {
            return startDate + " " + startTime + " - " + endTime;
        } else {
            return startDate + " " + startTime + "-\n" + endDate + " " + endTime;
        }
    }

    public static String formatTimeRange(Long start, Long end) {
        Context context = BaseApplication.getAppContext();
        String startTime = AppUtils.formatDate(context, start, "HH:mm");
        String endTime = AppUtils.formatDate(context, end, "HH:mm");
        // In right-to-left layouts the string is built with the end time first.
        return ActivityNavigator.isRtl() ? endTime + "-" + startTime : startTime + "-" + endTime;
    }

    private void bindViews(View view) {
        avatarView = view.findViewById(R.id.ivAvatar);
        deviceNameView = view.findViewById(R.id.tvDeviceName);
        mileageView = view.findViewById(R.id.tv_mileage);
        userNameView = view.findViewById(R.id.tvUserName);
        dateTimeView = view.findViewById(R.id.tv_date_time);
        averageSpeedView = view.findViewById(R.id.tv_average_speed);
        durationView = view.findViewById(R.id.tv_duration);
        highSpeedView = view.findViewById(R.id.tv_high_speed);
        startAddressView = view.findViewById(R.id.tvStartAddress);
        endAddressView = view.findViewById(R.id.tvEndAddress);
        addressLayout = view.findViewById(R.id.clAddress);
        distanceDescView = view.findViewById(R.id.tvDistanceDesc);
        gradientGroup = view.findViewById(R.id.groupGradient);
        tripUploadLayout = view.findViewById(R.id.rlTripUpload);
        tipsView = view.findViewById(R.id.tvTips);
        tripLayout = view.findViewById(R.id.rlTrip);

        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        tripAdapter = new TripAdapter(context);
        recyclerView.setAdapter(tripAdapter);
        // Runs after tripLayout and tripUploadLayout are bound, since it reads both.
        initTripState();

        tripAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // Positions come from the adapter, which setListData gives this same tripGroups
                // list, so the group and its trip are looked up here by index.
                TravelActivity.DayGroup dayGroup = tripGroups.get(groupPosition);
                TravelActivity.TripItem item = dayGroup.trips.get(childPosition);

                if (tripClickListener != null) {
                    tripClickListener.accept(item.getTrip());
                }

            }
        });

        tripUploadLayout.setOnClickListener(this);
        tripLayout.setOnClickListener(this);
        topLayout = view.findViewById(R.id.top);
    }

    private void initTripState() {
        // Queried on every call, so the upload row follows the database each time setListData
        // runs.
        gpsInfoList = DbService.getInstance(context).getNotUploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID);
        LayoutParams params = (LayoutParams) tripLayout.getLayoutParams();
        // The upload row shows while trips wait for upload; the trip row's top margin is set to 0 on every call.
        tripUploadLayout.setVisibility(gpsInfoList.isEmpty() ? GONE : VISIBLE);
        params.topMargin = 0;
    }

    public void bindTrip(WheelPathReDesignBean.ListBean trip) {
        DataRepository repository = DataRepository.getInstance(context);
        DBAccountUserInfo dbAccountUserInfo = repository.getAccountUserInfo();
        String name = null;
        String nickName = null;
        String avatar = dbAccountUserInfo != null ? repository.getAccountUserInfo().getFaceImageUrl() : null;
        if (repository.getAccountUser() != null) {
            nickName = repository.getAccountUser().getNickName();
        }
        if (repository.getAccountUser() != null) {
            name = repository.getAccountUser().getUserName();
        }
        // The avatar is loaded only when a URL exists; otherwise the image already in avatarView
        // stays.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader2.loadUrlWithPlaceholder(avatarView, avatar, R.mipmap.ic_avatar_default);
        }
        // The nickname wins over the user name; with neither, the field is cleared to an empty
        // string.
        if (!TextUtils.isEmpty(nickName)) {
            userNameView.setText(nickName);
        } else if (!TextUtils.isEmpty(name)) {
            userNameView.setText(name);
        } else {
            userNameView.setText("");
        }
        DeviceType type = new DeviceType();
        type.setType(trip.getDeviceType());
        type.setModule(trip.getDeviceModule());
        IPlatformPlugin plugin = AppUtils.findPluginForDevice(context, type);
        // Uses the plugin's device name when a plugin matches the type and module. Otherwise it
        // shows a generic name for category 1, 2 or 3, and any other category leaves the previous
        // text.
        if (plugin != null) {
            deviceNameView.setText(plugin.getDeviceNameById(Long.valueOf(trip.getDeviceChannel()), trip.getDeviceId()));
        } else {
            switch (trip.getDeviceCategory()) {
                case 1:
                    deviceNameView.setText(context.getString(R.string.dash_cam));
                    break;
                case 2:
                    deviceNameView.setText(context.getString(R.string.smart_electrocar));
                    break;
                case 3:
                    deviceNameView.setText(context.getString(R.string.plugin_select_device_type_smartmirror));
                    break;
            }
        }
        // Distance arrives in meters and is shown in kilometres with one decimal and a dot
        // separator, so 12345 becomes "12.3".
        double distance = trip.getDistance() / 1000.0;
        mileageView.setText(String.format(Locale.ENGLISH, "%.1f", distance));


        long start = trip.getStartTs();
        long end = trip.getEndTs();
        LogUtils.error(TAG, " " + formatDateRange(start, end));
        dateTimeView.setText(formatDateRange(start, end));
        // The average is the kilometre distance divided by hoursBetween, cast down to an int, so
        // 12.345 km over 0.5 h gives 24.
        int averageSpeed = (int) (distance / DateUtils.hoursBetween(start / 1000, end / 1000));
        averageSpeedView.setText(String.valueOf(averageSpeed));
        durationView.setText(DateUtils.formatDuration(start, end));
        // The address block is shown only when both start and end points are present; otherwise
        // its visibility is left as it was.
        if (!(TextUtils.isEmpty(trip.getStartPoi()) || TextUtils.isEmpty(trip.getEndPoi()))) {
            addressLayout.setVisibility(VISIBLE);
            startAddressView.setText(trip.getStartPoi());
            endAddressView.setText(trip.getEndPoi());
        }
    }

    /**
     * 调整提示文字的margin值
     */
    public void adjustTipsMargin() {
        LayoutParams params = (LayoutParams) tipsView.getLayoutParams();
        // Setting the params again through setLayoutParams makes the new top margin take effect at
        // the next layout.
        params.topMargin = DensityUtils.dp(19);
        tipsView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Both rows forward true to their listener; a click with no listener set does nothing.
        switch (v.getId()) {
            case R.id.rlTripUpload:
                if (uploadTripsListener != null) {
                    uploadTripsListener.accept(true);
                }
                break;
            case R.id.rlTrip:
                if (allTripsListener != null) {
                    allTripsListener.accept(true);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The height is topLayout plus 44 dp, plus the upload row height and 12 dp more when that
        // row shows. At density 3, a top of 200 px and an upload row of 60 px give 200 + 60 + 36 +
        // 132 = 428, or 332 without the row.
        if (hasWindowFocus) {
            if (peekHeightListener != null) {
                int peekViewHeight = topLayout.getMeasuredHeight();
                if (tripUploadLayout.getVisibility() == VISIBLE) {
                    int uploadHeight = tripUploadLayout.getMeasuredHeight();
                    LogUtils.error("888", "onWindowFocusChanged: tripUploadHeight-->" + uploadHeight);
                    peekViewHeight = peekViewHeight + uploadHeight + DensityUtils.dp(12) + DensityUtils.dp(44);
                } else peekViewHeight = peekViewHeight + DensityUtils.dp(44);
                peekHeightListener.accept(peekViewHeight);
                LogUtils.error("888", "onWindowFocusChanged: " + peekViewHeight);
            }
        }
    }


    /**
     * data里面第一条数据由avatar view展示
     */

    public void setListData(List<WheelPathReDesignBean.ListBean> data) {
        // An empty list leaves the view unchanged.
        if (!data.isEmpty()) {
            LogUtils.error(TAG, "===> ");
            bindTrip(data.get(0));
            initTripState();
            // The first trip belongs to the header, so only a copy without it feeds the grouped
            // list, and the caller's list is left unmodified.
            List<WheelPathReDesignBean.ListBean> newList = new ArrayList<>(data);
            newList.remove(0);
            tripLayout.setVisibility(newList.isEmpty() ? GONE : VISIBLE);
            // When the header trip is the only one and the upload row shows, the tips text gets
            // its larger top margin.
            if (newList.isEmpty() && !gpsInfoList.isEmpty() && tripUploadLayout.getVisibility() == VISIBLE){
                adjustTipsMargin();
            }
            buildGroups(newList);
            tripAdapter.setGroups(tripGroups);
        }
    }

    public void setHighSpeed(float speed) {
        // The float is truncated toward zero, so 23.9 shows as "23". "%1d" only sets a minimum
        // width of one.
        highSpeedView.setText(String.format(Locale.ENGLISH, "%1d", (int) speed));
    }

    /**
     * Each listener setter stores one Consumer and replaces any earlier one. Null clears it, as
     * every use checks for null first.
     */
    public void setAllTripsListener(Consumer<Boolean> allTripsListener) {
        this.allTripsListener = allTripsListener;
    }

    public void setOnTripItemClickListener(Consumer<WheelPathReDesignBean.ListBean> tripClickListener) {
        this.tripClickListener = tripClickListener;
    }

    public void setPeekHeightConsume(Consumer<Integer> peekHeightListener) {
        this.peekHeightListener = peekHeightListener;
    }

    public void setUploadTripsListener(Consumer<Boolean> uploadTripsListener) {
        this.uploadTripsListener = uploadTripsListener;
    }
}
