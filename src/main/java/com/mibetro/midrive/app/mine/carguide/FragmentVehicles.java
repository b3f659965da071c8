/*
 * Lists the account's cars in a swipeable RecyclerView, keeps the local DbService cache in step
 * with what the server returns, and lets the user unbind a car or open its detail screen.
 * loadVehicles and refreshVehicles first call AppUtils.reportOfflineLocalDevices and fetch the
 * first page with a null cursor only when it reports true. loadMoreVehicles fetches the next page
 * with the id of lastVehicle as cursor. Each page rebuilds or extends the shared vehicles list,
 * which the adapter reads directly, and updates hasMore and the refresh state. The host must be a
 * VehiclesActivity, which gets the empty, content and snack calls and shares the
 * SwipeTouchHandler.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.service.car.AccountCarListService;
import app.service.car.DeleteAccountCarService;

import functions.BiCallback;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.RefreshListFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

public class FragmentVehicles extends RefreshListFragment {

    /**
     * True when the last page held 30 or more cars; unbindVehicle shows the empty view only when
     * this is false.
     */
    private boolean hasMore;
    private VehicleAdapter adapter;
    /**
     * Backing list for VehicleAdapter. Load paths either clear and refill it or replace the
     * reference with the cached list, and the adapter always reads the current field.
     */
    private List<DBCarserviceAccountcar> vehicles = new ArrayList<>();
    /**
     * Last car added from a server page. Its id is the cursor for loadMoreVehicles and the lower
     * bound for the next cache range deletion. It is reset to null before each first-page rebuild.
     */
    private DBCarserviceAccountcar lastVehicle;
    private DbService vehicleService;
    private VehiclesActivity activity;
    /**
     * Tracks the row that is swiped open; the same instance is handed to the host activity in
     * onCreate.
     */
    private SwipeTouchHandler swipeHelper;
    /**
     * Starts true so the first onResume loads; setNeedRefresh arms it again.
     */
    private boolean needRefresh = true;

    /**
     * Asks the server to delete the car at the given adapter position and, on success, removes it
     * from the local cache, the list and the adapter. The car id is read before the request so the
     * database delete uses the tapped car, while the list removal uses the position captured at
     * call time.
     */
    public void unbindVehicle(final int position) {
        showCircleProgress();
        final long carId = vehicles.get(position).getId();
        new DeleteAccountCarService(getActivity(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                activity.showSnack(msg);
            }

            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                activity.showSnack(getString(R.string.debind_success));
                vehicleService.deleteCarserviceAccountcarByKey(carId);
                vehicles.remove(position);
                adapter.notifyItemRemoved(position);
                // The removed row's swipe layout is detached from the handler only after the
                // adapter has been told of the removal.
                swipeHelper.detachLayout();
                // The empty view appears only when nothing is left and no further page exists;
                // with hasMore true, more cars may still come from the server.
                if (vehicles.size() == 0 && !hasMore) {
                    setListVisibility(View.INVISIBLE);
                    activity.showEmptyView();
                    hideFullScreenError();
                }
                // Posts to the LiveDataBus channel keyed "auto_refresh" so observers of that key
                // learn that the car list changed.
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }
        }).deleteAccountCar(carId);
    }

    /**
     * Full first load behind a progress indicator. Pull-to-refresh is switched off up front and
     * switched back on only when a full page arrives. If reportOfflineLocalDevices returns false,
     * or the request fails while the list is empty, cached cars from DbService are shown instead,
     * and with nothing cached a full-screen error appears. When the list already holds cars, a
     * failure only shows a snack.
     */
    public void loadVehicles() {
        showCircleProgress();
        this.setRefreshEnabled(false);
        AppUtils.reportOfflineLocalDevices(getContext(), new BiCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean aBoolean, String s) throws Exception {
                if (aBoolean) {
                    new AccountCarListService(getActivity(), new ResultCallback<List<DBCarserviceAccountcar>>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideCircleProgress();
                            if (vehicles.size() == 0) {
                                // fall back to the cars cached in the database
                                List<DBCarserviceAccountcar> accountcars = vehicleService.getCarserviceAccountcars();
                                if (null != accountcars && accountcars.size() > 0) {
                                    // Replaces the list reference rather than copying into it; the
                                    // adapter reads the field, so it sees the cached cars. Refresh
                                    // stays disabled for cached data.
                                    vehicles = accountcars;
                                    setListVisibility(View.VISIBLE);
                                    activity.showContent();
                                    hideFullScreenError();

                                    adapter.notifyDataSetChanged();
                                    setRefreshEnabled(false);
                                } else {
                                    setListVisibility(View.INVISIBLE);
                                    activity.showContent();
                                    showFullScreenError(0);
                                }
                            } else
                                activity.showSnack(msg);
                            // Any failure ends paging.
                            hasMore = false;
                        }

                        @Override
                        public void onResponse(List<DBCarserviceAccountcar> response) {
                            hideCircleProgress();
                            // Clearing lastVehicle makes the first range deletion start at id 0.
                            // Example: if the server returns ids 5, 9 and 12 in that order, cached
                            // ids 0–4, 6–8 and 10–11 are deleted and each returned car is saved.
                            // Cached ids above 12 are left alone by this loop.
                            vehicles.clear();
                            lastVehicle = null;
                            if (response != null && response.size() > 0) {
                                for (DBCarserviceAccountcar accountcar : response) {
                                    vehicles.add(accountcar);
                                    // drop cached cars whose ids lie between the previous car and this one
                                    vehicleService.deleteCarserviceAccountcarsInIdRange((lastVehicle != null ? lastVehicle.getId() + 1 : 0), accountcar.getId() - 1);
                                    vehicleService.saveCarserviceAccountcar(accountcar);
                                    lastVehicle = accountcar;
                                }
                            }
                            if (vehicles.size() > 0) {
                                setListVisibility(View.VISIBLE);
                                activity.showContent();
                                hideFullScreenError();
                                // a full page of 30 means more cars may follow
                                if (null != response && response.size() >= 30) {
                                    // Only a full page turns refresh back on; otherwise it stays
                                    // off from the start of this method.
                                    setRefreshEnabled(true);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                setListVisibility(View.INVISIBLE);
                                activity.showEmptyView();
                                hideFullScreenError();
                            }
                        }
                    }).getAccountCarList(null);
                } else {
                    // The offline-device report failed. This takes the same cache fallback as
                    // onError, but the snack shows the report's message s.
                    hideCircleProgress();
                    if (vehicles.size() == 0) {
                        List<DBCarserviceAccountcar> accountcars = vehicleService.getCarserviceAccountcars();
                        if (null != accountcars && accountcars.size() > 0) {
                            vehicles = accountcars;
                            setListVisibility(View.VISIBLE);
                            activity.showContent();
                            hideFullScreenError();
                            adapter.notifyDataSetChanged();
                            setRefreshEnabled(false);
                        } else {
                            setListVisibility(View.INVISIBLE);
                            activity.showContent();
                            showFullScreenError(0);
                        }
                    } else {
                        activity.showSnack(s);
                    }
                    hasMore = false;
                }
            }
        });


    }

    /**
     * Appends the next page after lastVehicle, so it expects an earlier load to have set
     * lastVehicle. The cache range deletion carries on from lastVehicle.getId() + 1, and the page
     * size decides whether paging stays on. There is no progress indicator, and finishRefreshing
     * ends the layout's loading state after a response.
     */
    public void loadMoreVehicles() {
        new AccountCarListService(getActivity(), new ResultCallback<List<DBCarserviceAccountcar>>() {
            @Override
            public void onError(int errorCode, String msg) {
                showMessage(msg);
            }

            @Override
            public void onResponse(List<DBCarserviceAccountcar> response) {
                if (response != null && response.size() > 0) {
                    for (DBCarserviceAccountcar accountcar : response) {
                        vehicles.add(accountcar);
                        vehicleService.deleteCarserviceAccountcarsInIdRange((lastVehicle != null ? lastVehicle.getId() + 1 : 0), accountcar.getId() - 1);
                        vehicleService.saveCarserviceAccountcar(accountcar);
                        lastVehicle = accountcar;
                    }
                    adapter.notifyDataSetChanged();
                }
                // Unlike the first load, a short page explicitly disables refresh here.
                if (null != response && response.size() >= 30) {
                    setRefreshEnabled(true);
                    hasMore = true;
                } else {
                    setRefreshEnabled(false);
                    hasMore = false;
                }
                finishRefreshing();
            }
        }).getAccountCarList(lastVehicle.getId());
    }

    /**
     * Reloads the first page without the circle progress. The footer is switched off on every
     * outcome. On success the list is made visible before the size check and then switched to the
     * empty view if no cars came back. On failure the existing data stays and only a snack
     * appears.
     */
    public void refreshVehicles() {

        setRefreshEnabled(false);
        AppUtils.reportOfflineLocalDevices(getContext(), new BiCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean aBoolean, String error) throws Exception {
                if (aBoolean) {
                    new AccountCarListService(getActivity(), new ResultCallback<List<DBCarserviceAccountcar>>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            activity.showSnack(msg);
                            setFooterEnabled(false);
                        }

                        @Override
                        public void onResponse(List<DBCarserviceAccountcar> response) {
                            setListVisibility(View.VISIBLE);
                            activity.showContent();
                            hideFullScreenError();
                            setFooterEnabled(false);
                            vehicles.clear();
                            lastVehicle = null;
                            if (response != null && response.size() > 0) {
                                for (DBCarserviceAccountcar accountcar : response) {
                                    vehicles.add(accountcar);
                                    vehicleService.deleteCarserviceAccountcarsInIdRange((lastVehicle != null ? lastVehicle.getId() + 1 : 0), accountcar.getId() - 1);
                                    vehicleService.saveCarserviceAccountcar(accountcar);
                                    lastVehicle = accountcar;
                                }
                            }
                            if (vehicles.size() <= 0) {
                                setListVisibility(View.INVISIBLE);
                                activity.showEmptyView();
                            } else {
                                if (null != response && response.size() >= 30) {
                                    setRefreshEnabled(true);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }).getAccountCarList(null);
                } else {
                    activity.showSnack(error);
                    setFooterEnabled(false);
                }
            }
        });
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new VehicleItemDecoration());
        setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties the fragment to a VehiclesActivity host; any other host throws
        // ClassCastException here.
        activity = (VehiclesActivity) getActivity();
        adapter = new VehicleAdapter();
        swipeHelper = new SwipeTouchHandler();
        // The activity and this fragment share one handler instance.
        activity.setSwipeTouchHandler(swipeHelper);
        vehicleService = DbService.getInstance(getContext());
        this.disableMotionSplitting();
    }

    @Override
    public void onRefresh(refresh.RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(refresh.RefreshLayout refreshLayout) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A row left swiped open is closed whenever the screen comes back.
        swipeHelper.closeOpenLayout();
        // Loads once per arming, so returning from another screen reloads only if setNeedRefresh
        // was called.
        if (needRefresh) {
            needRefresh = false;
            loadVehicles();
        }
    }

    public void setNeedRefresh() {
        needRefresh = true;
    }

    /**
     * Row built around a SwipeLayout with a content area that opens details and an action view
     * that unbinds; both clicks route to onClick.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private View dividerView;
        private View contentView;
        private TextView actionView;
        private SwipeLayout swipeLayout;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            iconView = swipeLayout.findViewById(R.id.icon);
            nameView = swipeLayout.findViewById(R.id.name);
            dividerView = swipeLayout.findViewById(R.id.divider);
            contentView = swipeLayout.findViewById(R.id.content);
            actionView = swipeLayout.findViewById(R.id.action);
            contentView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        public void bindView(int pos) {
            // Each bind registers this row's swipe layout with the shared handler.
            swipeHelper.attachLayout(swipeLayout);
            DBCarserviceAccountcar vehicle = vehicles.get(pos);
            nameView.setText(vehicle.getCarName());
            // The first row hides its divider; the item decoration gives it the top spacing.
            if (pos == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action) {
                // getAdapterPosition gives the row's current position, which can differ from the
                // one it was bound with.
                unbindVehicle(getAdapterPosition());
            } else if (view.getId() == R.id.content) {
                Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
                intent.putExtra("carId", vehicles.get(getAdapterPosition()).getId());
                // Started through the host activity with request code 1, so the result goes to the
                // activity's onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {
        @Override
        public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false));
        }

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return vehicles.size();
        }
    }

    public class VehicleItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Computed once when the decoration is built, from DensityUtils.dp2px with 10.0F and the
         * host activity's resources.
         */
        private int itemSpacing = (int) DensityUtils.dp2px(getActivity().getResources(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the view for which parent.getChildAdapterPosition returns 0 gets the top spacing; every other row
            // gets none.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? itemSpacing : 0;
        }
    }
}
