/*
 * Shows trips in a grouped list with one date header per day group and one row per trip, and no
 * footers. setGroups copies the groups into the adapter's own list, which every count and bind
 * callback then reads by group and child position. The row filling lives in the static bindTrip so
 * that UploadTripsAdapter fills its rows the same way.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Trips grouped by day: a date header per DayGroup, then one row per trip with its start and end
 * place, start time, duration and distance.
 */
public class TripAdapter extends GroupedRecyclerViewAdapter {

    private final Context context;
    private final List<TravelActivity.DayGroup> groups = new ArrayList<>();

    public TripAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /** Replaces the shown groups; the list is copied. */
    public void setGroups(List<TravelActivity.DayGroup> dayGroups) {
        groups.clear();
        if (dayGroups != null) {
            groups.addAll(dayGroups);
        }
        // An empty or null input clears the rows but leaves the empty view in whatever state it
        // already had.
        if (!groups.isEmpty()) {
            showEmptyView(false);
        }
        notifyDataChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child binding reads trips by this index, so a group's trip count must not exceed the
        // size of its trips list.
        return groups.get(groupPosition).getTripCount();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_trip_day;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_trip;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.tvDate, groups.get(groupPosition).getDate());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        bindTrip(context, holder, groups.get(groupPosition).trips.get(childPosition).getTrip());
    }

    /** Fills a trip row (shared with UploadTripsAdapter). */
    static void bindTrip(Context context, BaseViewHolder holder, WheelPathReDesignBean.ListBean trip) {
        holder.setText(R.id.tvStartAddress, placeName(trip.getStartPoi(), trip.getStartAddress()));
        holder.setText(R.id.tvEndAddress, placeName(trip.getEndPoi(), trip.getEndAddress()));
        // A missing start time blanks both the clock time and the duration, since the duration is
        // measured from it.
        Long startTs = trip.getStartTs();
        holder.setText(R.id.tvTime, startTs == null ? ""
                : AppUtils.formatDate(context, startTs, "HH:mm"));
        holder.setText(R.id.tvDuration, startTs == null ? ""
                : DateUtils.formatDuration(startTs, trip.getEndTs()));
        // For example 12345.0 metres shows as 12.3km and a null distance as 0.0km; Locale.ENGLISH
        // keeps the decimal point a dot whatever the device language.
        Double distance = trip.getDistance();
        // Distances are stored in metres and shown in kilometres.
        holder.setText(R.id.tvDistance, String.format(Locale.ENGLISH, "%.1fkm",
                distance == null ? 0.0 : distance / 1000.0));
    }

    private static String placeName(String poi, String address) {
        // A non-empty POI name wins over the street address; with an empty POI and a null address
        // the row shows an empty string.
        if (!TextUtils.isEmpty(poi)) {
            return poi;
        }
        return address == null ? "" : address;
    }
}
