/*
 * Lists not-yet-uploaded trips by day, using the same header layout as TripAdapter and
 * TripAdapter.bindTrip for the rows, with an upload button added to each row. setItems copies the
 * groups into the adapter's own list, which the count and bind callbacks read; the empty view is
 * set separately through setEmptyVisible. A click on a row's button passes that row's trip to the
 * listener set by setOnUploadClickListener.
 */
package adapter;

import android.content.Context;

import androidx.core.util.Consumer;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.TravelActivity;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Trips not yet uploaded, grouped by day. Each row has an upload button that hands its trip to
 * the upload click listener.
 */
public class UploadTripsAdapter extends GroupedRecyclerViewAdapter {

    private final Context context;
    private final List<TravelActivity.DayGroup> groups = new ArrayList<>();
    /**
     * Null until setOnUploadClickListener is called; clicks made while it is null do nothing.
     */
    private Consumer<WheelPathReDesignBean.ListBean> uploadClickListener;

    public UploadTripsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setItems(List<TravelActivity.DayGroup> items) {
        groups.clear();
        if (items != null) {
            groups.addAll(items);
        }
        // Unlike TripAdapter.setGroups this leaves the empty view alone, so the caller decides it
        // with setEmptyVisible.
        notifyDataChanged();
    }

    public void setEmptyVisible(boolean visible) {
        showEmptyView(visible);
    }

    public void setOnUploadClickListener(Consumer<WheelPathReDesignBean.ListBean> listener) {
        this.uploadClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        return R.layout.item_upload_trip;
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
        WheelPathReDesignBean.ListBean trip = groups.get(groupPosition).trips.get(childPosition).getTrip();
        TripAdapter.bindTrip(context, holder, trip);
        // The listener is read at click time, so one set after binding still gets clicks; each
        // bind replaces the button's previous click handler, so a recycled row sends its current
        // trip.
        holder.get(R.id.tvUpload).setOnClickListener(v -> {
            if (uploadClickListener != null) {
                uploadClickListener.accept(trip);
            }
        });
    }
}
