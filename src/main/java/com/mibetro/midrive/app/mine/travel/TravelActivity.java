/*
 * Hosts the travel pages as fragments inside R.id.root, loading NoTripsFragment as the root only
 * when none was restored. Activity results are passed on only when the top fragment is a
 * TravelAnimationFragment. DayGroup, TripItem and ItemBase are the list items for trip lists: a
 * TripItem adds itself to its DayGroup when built, and the type field records TYPE_DAY or
 * TYPE_TRIP.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.fragmentation.FragmentHelper;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

//旅行记录
@Route(path = "/app/travel", extras = 1)
public class TravelActivity extends BaseActivity implements View.OnClickListener, TripShareFragment.ShareListener {
    /**
     * Item type codes stored in ItemBase.type: DayGroup always passes TYPE_DAY and TripItem
     * TYPE_TRIP.
     */
    public static final int TYPE_DAY = 0;
    public static final int TYPE_TRIP = 1;

    private static final String TAG = TravelActivity.class.getSimpleName();

    //是否有行程记录
    public boolean hasTravelRecords() {
        // True when the local database holds GPS records not yet uploaded for the user whose ID is
        // read from the current login token.
        return !DbService.getInstance(this).getNotUploadedGpsInfos(LoginManager2.getInstance().getUserToken().userID).isEmpty();
    }

    //将结果转交给当前顶部的轨迹动画页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentHelper fragmentHelper = getTopFragment();
        if (fragmentHelper instanceof TravelAnimationFragment) {
            ((TravelAnimationFragment) fragmentHelper).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page root; the trip animation posts its recording start on it. */
    public View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_travel);
        StatusBarUtils.setTranslucentStatus(this, true);
        hideAppBar();
        contentView = findViewById(R.id.root);
        // After recreation the fragment manager may already hold a NoTripsFragment; looking it up
        // first keeps a second root from being loaded.
        NoTripsFragment noTripsFragment = findFragment(NoTripsFragment.class);
        if (noTripsFragment == null) {
            noTripsFragment = NoTripsFragment.newInstance(true);
            loadRootFragment(R.id.root, noTripsFragment);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onShareTarget(int target) {
        LogUtils.e(TAG + "888", "onShare: ");
    }


    // 按照天分组
    public static class DayGroup extends ItemBase {

        public String date;
        /**
         * Filled only through addTrip, which the TripItem constructor calls.
         */
        public List<TripItem> trips = new ArrayList<>();
        private final Context context;

        public DayGroup(Context context, Long timeStamp) {
            super(TYPE_DAY);
            this.context = context;
            // Trips share a group when this formatted string is equal, so the day boundary depends
            // only on the date_format_yyyyMMdd pattern passed to AppUtils.formatDate.
            this.date = AppUtils.formatDate(context, timeStamp, context.getString(R.string.date_format_yyyyMMdd));
        }

        public void addTrip(TripItem trip) {
            trips.add(trip);
        }

        public int getTripCount() {
            return trips.size();
        }

        public String getDate() {
            return date;
        }
    }

    // 单趟行程
    public static class TripItem extends ItemBase {
        DayGroup group;
        WheelPathReDesignBean.ListBean trip;

        public TripItem(DayGroup group, WheelPathReDesignBean.ListBean trip) {
            super(TYPE_TRIP);
            this.group = group;
            this.trip = trip;
            // Registering in the constructor means every TripItem built is already listed in its
            // group's trips.
            group.addTrip(this);
        }

        public WheelPathReDesignBean.ListBean getTrip() {
            return trip;
        }
    }

    public static class ItemBase {
        int type;

        public ItemBase(int type) {
            this.type = type;
        }
    }
}
