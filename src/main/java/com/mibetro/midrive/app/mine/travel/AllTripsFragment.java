/*
 * Shows the user's trips as a list grouped by day. lazyInit and every
 * notify_wheel_path_head_or_list bus event call refreshTrips, which asks loadTrips for the first
 * page and routes it through onFirstPage to showPathDetails with hasPage false; a true hasPage
 * appends a page instead. showPathDetails feeds each page to addTripsToGroups, which rebuilds or
 * extends the shared dayGroups list, then finishes the refresh layout and hands dayGroups to the
 * adapter. The child click listener indexes the same dayGroups to open a trip's details, or to
 * fetch a cloud track first. bindViews must have run before the others, since they use the adapter
 * and refresh layout it creates.
 */
package com.mibetro.midrive.app.mine.travel;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import adapter.TripAdapter;

//行程列表页
public class AllTripsFragment extends AbstractTravelFragment {


    /**
     * Day groups in display order, shared by addTripsToGroups, showPathDetails and the click
     * listener; the click listener treats the adapter's groupPosition as an index into this list.
     */
    private List<TravelActivity.DayGroup> dayGroups = new ArrayList<>();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * newInstance puts no values under ARG_PARAM1 or ARG_PARAM2, so onCreate leaves both fields
     * null for fragments made there.
     */
    private String mParam1;
    private String mParam2;
    private TripAdapter adapter;
    private MainRefreshFooter footer;
    private ImageView backButton;
    /**
     * Last trip of the most recent non-empty page; an empty or null page leaves it unchanged.
     */
    private WheelPathReDesignBean.ListBean lastBean;
    private SmartRefreshLayout refreshLayout;

    public AllTripsFragment() {
        // Required empty public constructor
    }

    /**
     * Groups trips by comparing each trip's formatted day with the current last group only, so a
     * new group starts whenever the day changes: days A, A, B give two groups, but A, B, A give
     * three. With isAddMore true the list is kept and the first trip can join the existing last
     * group; otherwise the list is cleared first.
     */
    private void addTripsToGroups(List<WheelPathReDesignBean.ListBean> list, boolean isAddMore) {
        TravelActivity.DayGroup lastGroup = null;

        if (isAddMore) {
            if (dayGroups.size() > 0) {
                lastGroup = dayGroups.get(dayGroups.size() - 1);
            }
        } else {
            dayGroups.clear();
        }

        for (WheelPathReDesignBean.ListBean tripItem : list) {
            // Built for every trip to get its formatted day; it is kept only when that day differs
            // from the last group's.
            TravelActivity.DayGroup tempGroup = new TravelActivity.DayGroup(requireContext(), tripItem.getStartTs());

            String it = tempGroup.getDate();

            if (lastGroup == null) {
                lastGroup = tempGroup;
                dayGroups.add(lastGroup);
            } else {
                if (!lastGroup.getDate().equals(it)) {
                    lastGroup = tempGroup;
                    dayGroups.add(lastGroup);
                }
            }
            // The TripItem constructor adds itself to lastGroup, so no reference needs keeping
            // here.
            new TravelActivity.TripItem(lastGroup, tripItem);
        }
    }

    public static AllTripsFragment newInstance() {
        AllTripsFragment fragment = new AllTripsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showPathDetails(WheelPathReDesignBean bean, boolean hasPage) {
        // A null response changes no groups and skips setGroups; it only ends the pending refresh
        // or load-more.
        if (bean == null) {
            if (hasPage) {
                footer.setMore(false);
                footer.onFinish(refreshLayout, true);
                refreshLayout.finishLoadMore(100, true, true);
            } else {
                refreshLayout.finishRefresh();
            }
            return;
        }
        List<WheelPathReDesignBean.ListBean> list = bean.getList();
        // Groups change when the page has trips. A null or empty first page clears dayGroups; a
        // null or empty later page leaves them as they were.
        if (list != null && list.size() > 0) {
            lastBean = list.get(list.size() - 1);

            addTripsToGroups(list, hasPage);
        } else if (!hasPage) {
            dayGroups.clear();
        }


        if (!hasPage) {

            // The empty view is shown only for a non-null empty list; a null list leaves it
            // untouched.
            if (list != null && list.isEmpty()) {
                adapter.showEmptyView(true);
            }

            refreshLayout.finishRefresh(100);
        } else {

            // Ten or more trips count as a full page, so more may follow: a page of 12 keeps
            // load-more on and reports more data, while 7 turns it off and passes noMoreData true.
            footer.setMore(list != null && list.size() >= 10);
            footer.onFinish(refreshLayout, true);
            refreshLayout.finishLoadMore(100, true, list == null || list.size() >= 10 ? false : true);
        }

        // Runs for every non-null response, so a cleared first page also reaches the adapter as an
        // empty group list.
        adapter.setGroups(dayGroups);
    }

    @Override
    public void initListeners() {
        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter groupedAdapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                // Without internet access the tap is ignored and nothing opens.
                if (!WifiNetworkUtils.hasInternetAccess()) {
                    return;
                }
                // Guards against a groupPosition past the end of dayGroups.
                if (groupPosition < dayGroups.size()) {
                    WheelPathReDesignBean.ListBean tripItem = dayGroups.get(groupPosition).trips.get(childPosition).getTrip();

                    tripItem.getStoreType();
                    // A cloud trip has no track file on the phone: fetchTrackUrl asks the cloud for
                    // its address, and showResult downloads it and then opens the details.
                    if (tripItem.getFilePath() == null) {
                        presenter.fetchTrackUrl(tripItem);
                        return;
                    }
                    start(TravelDetailsFragment.newInstance(tripItem));
                }
            }
        });

        // Any value on this event reloads the first page; observing with the view lifecycle owner
        // ties the subscription to the fragment's view.
        LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class)
                .observe(getViewLifecycleOwner(), this::onRefreshNotify);
        backButton.setOnClickListener(this::onBackClick);
    }

    @Override
    public void bindViews(View view) {
        backButton = view.findViewById(R.id.ivBack);
        refreshLayout = view.findViewById(R.id.smartLayout);
        // Both pull-to-refresh and load-more gestures start disabled here.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        RecyclerView recyclerView = view.findViewById(R.id.recycleView);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TripAdapter(requireContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_trips;
    }


    @Override
    public int getTitleBarId() {
        return R.id.topBar;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        refreshTrips(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void onRefreshNotify(Integer type) {
        refreshTrips(-1);
    }

    private void onBackClick(View view) {
        pop();
    }

    /**
     * Errors from loadTrips reach this handler, which does nothing, so a failed load leaves
     * dayGroups and the adapter as they were.
     */
    private static void logError(String throwable) {
    }

    /**
     * Passing hasPage false makes the page replace the groups rather than append to them.
     */
    private void onFirstPage(WheelPathReDesignBean bean) {
        showPathDetails(bean, false);
    }

    private void refreshTrips(int itemPosition) {

        loadTrips(itemPosition, this::onFirstPage, AllTripsFragment::logError);
    }
}
