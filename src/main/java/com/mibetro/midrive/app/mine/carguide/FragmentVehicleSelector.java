/*
 * Shows the account's cars for the device held by VehicleSelectorActivity, lets the user pick one
 * or none, and then binds or unbinds the device. Car pages come from AccountCarListService and are
 * mirrored into the DbService cache, which is shown if a first load fails. selectedId is the
 * shared state: it is seeded from the device's current car in onViewCreated, toggled by
 * onItemSelected, and read by the rows, confirmBind and BindCallback. Every successful bind or
 * unbind posts "auto_refresh" on LiveDataBus before the activity closes.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.view.RefreshListFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.service.car.AccountCarListService;
import app.service.car.AccountDeviceService;

public class FragmentVehicleSelector extends RefreshListFragment {
    private static final String TAG = FragmentVehicleSelector.class.getSimpleName();

    /**
     * Set in onCreate and read by BindCallback and the dialog listeners; it supplies the device
     * being bound.
     */
    VehicleSelectorActivity activity;

    /**
     * The adapter's backing list, kept in server order; its last entry's id is the paging cursor
     * for onRefresh.
     */
    private List<DBCarserviceAccountcar> vehicles = new ArrayList<DBCarserviceAccountcar>();
    private com.mibetro.midrive.app.service.DbService accountCarService;
    private boolean pendingRefresh = false;

    /**
     * The id of the chosen car, or null when no car is chosen.
     */
    Long selectedId;

    private VehicleAdapter adapter;

    public void confirmBind() {
        // A selectedId that matches no loaded car leaves selectedCar null, so it is treated as no
        // selection.
        DBCarserviceAccountcar selectedCar = null;
        if (selectedId != null) {
            for (int i = 0; i < vehicles.size(); i++) {
                if (selectedId.equals(vehicles.get(i).getId())) {
                    selectedCar = vehicles.get(i);
                    break;
                }
            }
        }
        //空选绑定  或者 id相同
        if ((selectedCar == null && activity.getDevice().getAccountCarId() == null) || (selectedCar != null && activity.getDevice().getAccountCarId() != null && activity.getDevice().getAccountCarId().equals(selectedCar.getId()))) {
            activity.finish();
            return;
        }
        Map<String, IPlatformPlugin> pluginMap = MiDrive.getFromContext(getContext()).getPlatformPlugins();
        // Without a plugin for the device there is no way to bind, so the screen simply closes.
        if (pluginMap == null || pluginMap.get(activity.getDevice().getPlugin()) == null) {
            activity.finish();
            return;
        }
        showCircleProgress();
        // The device had a car and the user cleared the choice, so the current car is unbound.
        if (activity.getDevice().getAccountCarId() != null && selectedCar == null) {
            showCircleProgress();
            pluginMap.get(activity.getDevice().getPlugin()).debindDeviceAccountCar(activity.getDevice().getAccountCarId(), activity.getDevice(), new functions.ResultCallback<Boolean, String>() {
                @Override
                public void onResult(Boolean result, String resultString) throws Exception {
                    hideCircleProgress();
                    if (result) {
                        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                        activity.finish();
                    } else {
                        activity.showSnack(resultString);
                    }
                }
            });
        } else if (activity.getDevice().getBindAblity() != null && activity.getDevice().getBindAblity() > 0) {
            new AccountDeviceService(getContext(), new BindCallback(this, pluginMap)).getDevicesByAccountCarAndBindType(selectedId, activity.getDevice().getBindAblity());
        } else {
            // No bind ability, so the bind uses type 0 with no replace check.
            bindDevice(0, pluginMap.get(activity.getDevice().getPlugin()), activity.getDevice(), selectedId);
        }
    }

    /**
     * Loads the first page (a null cursor), replacing the list and rebuilding the cache.
     */
    public void loadVehicles() {
        showCircleProgress();
        // Paging stays off until a response shows a full page.
        setRefreshEnabled(false);
        new AccountCarListService(getActivity(), new callback.ResultCallback<List<DBCarserviceAccountcar>>() {

            @Override
            public void onResponse(List<DBCarserviceAccountcar> dbCarserviceAccountcars) {
                hideCircleProgress();
                vehicles.clear();
                if (dbCarserviceAccountcars != null && dbCarserviceAccountcars.size() > 0) {
                    DBCarserviceAccountcar lastills = null;
                    for (DBCarserviceAccountcar ills : dbCarserviceAccountcars) {
                        vehicles.add(ills);
                        // Cached rows between the previous car's id and this car's id are deleted,
                        // then this car is saved. For ids 3 and 7 this deletes 0..2, saves 3,
                        // deletes 4..6 and saves 7. The scheme relies on ascending ids, and cached
                        // ids above the last returned one stay.
                        accountCarService.deleteCarserviceAccountcarsInIdRange(lastills != null ? lastills.getId() + 1 : 0, ills.getId() - 1);
                        accountCarService.saveCarserviceAccountcar(ills);
                        lastills = ills;
                    }
                }
                if (vehicles.size() > 0) {
                    setListVisibility(View.VISIBLE);
                    activity.hideProgress();
                    activity.showContent();
                    hideFullScreenError();
                    // 30 is used as the page size: a page of 30 or more may have more behind it,
                    // so paging is enabled.
                    if (dbCarserviceAccountcars != null && dbCarserviceAccountcars.size() >= 30) {
                        setRefreshEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    setListVisibility(View.INVISIBLE);
                    activity.showEmptyView();
                    hideFullScreenError();
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideCircleProgress();
                // The cache is used only when nothing is on screen. Otherwise the current list
                // stays and only a snack shows the error.
                if (vehicles.size() == 0) {
                    List<DBCarserviceAccountcar> ills = accountCarService.getCarserviceAccountcars();
                    if (ills != null && ills.size() > 0) {
                        for (DBCarserviceAccountcar i : ills) {
                            vehicles.add(i);
                        }
                        setListVisibility(View.VISIBLE);
                        activity.hideProgress();
                        activity.showContent();
                        hideFullScreenError();
                        adapter.notifyDataSetChanged();
                        // Cached rows carry no server cursor, so paging stays off.
                        setRefreshEnabled(false);
                    } else {
                        setListVisibility(View.INVISIBLE);
                        activity.hideProgress();
                        showFullScreenError(0);
                    }
                } else {
                    activity.showSnack(errorMessage);
                }
            }
        }).getAccountCarList(null);
    }

    /**
     * autoRefresh drives the refresh layout, which ends up calling onRefresh.
     */
    public void requestRefresh() {
        pendingRefresh = true;
        refreshLayout.autoRefresh();
    }

    public void onItemSelected(int position) {
        // -1 means the current selection is not among the loaded rows.
        int selected = -1;
        if (selectedId != null) {
            for (int i = 0; i < vehicles.size(); i++) {
                if (selectedId.equals(vehicles.get(i).getId())) {
                    selected = i;
                    break;
                }
            }
        }
        // Tapping the selected row clears the choice. Tapping another row moves it, redrawing only
        // the old and new rows. With row 2 selected, tapping 5 redraws 2 and 5; tapping 5 again
        // clears it and redraws 5.
        if (selected == position) {
            selectedId = null;
            adapter.notifyItemChanged(position);
        } else {
            selectedId = vehicles.get(position).getId();
            // Skips the redraw when there was no previous row, that is when selected is -1.
            if (selected >= 0 && selected < vehicles.size()) {
                adapter.notifyItemChanged(selected);
            }
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The car list loads here rather than in onCreate.
        loadVehicles();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment assumes its host is VehicleSelectorActivity; any other host fails this
        // cast.
        activity = (VehicleSelectorActivity) _mActivity;
        adapter = new VehicleAdapter();
        accountCarService = com.mibetro.midrive.app.service.DbService.getInstance(getContext());
        setLayoutManager(new LinearLayoutManager(getContext()));
        // Must come after the host is known, because the decoration reads resources from
        // getActivity() when it is built.
        setItemDecoration(new SpacingItemDecoration());
        setAdapter(adapter);
        disableMotionSplitting();
    }

    @Override
    public void onRefresh(refresh.RefreshLayout refreshLayout) {
        new AccountCarListService(getActivity(), new callback.ResultCallback<List<DBCarserviceAccountcar>>() {

            @Override
            public void onResponse(List<DBCarserviceAccountcar> dbCarserviceAccountcars) {
                if (dbCarserviceAccountcars != null && dbCarserviceAccountcars.size() > 0) {
                    DBCarserviceAccountcar lastAccount = vehicles.get(vehicles.size() - 1);
                    for (DBCarserviceAccountcar ills : dbCarserviceAccountcars) {
                        vehicles.add(ills);
                        // Cache syncing continues from the last shown car, so deletion starts just
                        // past its id instead of at 0.
                        accountCarService.deleteCarserviceAccountcarsInIdRange(lastAccount != null ? lastAccount.getId() + 1 : 0, ills.getId() - 1);
                        accountCarService.saveCarserviceAccountcar(ills);
                        lastAccount = ills;
                    }
                    adapter.notifyDataSetChanged();
                }

                // Unlike the first load, a short page also switches paging off, marking the end of
                // the list.
                if (dbCarserviceAccountcars != null && dbCarserviceAccountcars.size() >= 30) {
                    setRefreshEnabled(true);
                } else {
                    setRefreshEnabled(false);
                }
                finishRefreshing();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showMessage(errorMessage);
            }
        }).getAccountCarList(vehicles.get(vehicles.size() - 1).getId());
    }

    @Override
    public void onLoadMore(refresh.RefreshLayout refreshLayout) {
        setRefreshEnabled(false);
        new AccountCarListService(getActivity(), new callback.ResultCallback<List<DBCarserviceAccountcar>>() {

            @Override
            public void onResponse(List<DBCarserviceAccountcar> dbCarserviceAccountcars) {
                setListVisibility(View.VISIBLE);
                activity.hideProgress();
                hideFullScreenError();
                // The footer is switched off on both the success and error paths.
                setFooterEnabled(false);
                vehicles.clear();
                if (dbCarserviceAccountcars != null && dbCarserviceAccountcars.size() > 0) {
                    DBCarserviceAccountcar lastills = null;
                    for (DBCarserviceAccountcar ills : dbCarserviceAccountcars) {
                        vehicles.add(ills);
                        accountCarService.deleteCarserviceAccountcarsInIdRange(lastills != null ? lastills.getId() + 1 : 0, ills.getId() - 1);
                        accountCarService.saveCarserviceAccountcar(ills);
                        lastills = ills;
                    }
                }

                if (vehicles.size() <= 0) {
                    setListVisibility(View.INVISIBLE);
                    activity.showEmptyView();
                } else {
                    activity.showContent();
                    if (dbCarserviceAccountcars != null && dbCarserviceAccountcars.size() >= 30) {
                        setRefreshEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                activity.showSnack(errorMessage);
                setFooterEnabled(false);
            }
        }).getAccountCarList(null);
    }

    /**
     * Shared by confirmBind, BindCallback and both dialog listeners. bindType is 0 or the device's
     * bind ability; the caller must already have shown the progress indicator, which the result
     * hides.
     */
    final void bindDevice(int bindType, IPlatformPlugin plugin, PlatformDevice device, long accountCarId) {
        plugin.deviceBindVehicle(accountCarId, device, bindType, new functions.ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String resultString) throws Exception {
                hideCircleProgress();
                if (result) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    ActionDialog dialog = new ActionDialog(getContext());
                    dialog.setTitle(getString(R.string.bind_success));
                    dialog.setMessage(getString(R.string.vehicle_selector_bind_success_info));
                    dialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                    // The dialog cannot be cancelled, so the button is the only way out, and it
                    // closes the activity.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    activity.showSnack(resultString);
                }
            }
        });
    }

    /**
     * Adds a 10dp gap above the first row only.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = (int) DensityUtils.dp2px(getActivity().getResources(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {

        @NonNull
        @Override
        public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_selector, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {

            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return vehicles.size();
        }
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View divider;
        private TextView nameView;

        private ImageView checkBox;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            DBCarserviceAccountcar vehicle = vehicles.get(position);
            nameView.setText(vehicle.getCarName());
            checkBox.setVisibility(View.VISIBLE);
            // The first row has no divider above it.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // A row is checked only when its car id equals selectedId, so at most one row is
            // checked.
            boolean selected = selectedId != null && selectedId.equals(vehicle.getId());
            LogUtils.e(TAG, position + "--- " + selected);
            checkBox.setImageResource(selected ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_unchecked);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position so that selection matches the row that
            // was tapped.
            onItemSelected(getAdapterPosition());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Preselects the car the device is bound to now, or nothing if it has no car, so
        // confirmBind can detect an unchanged choice.
        selectedId = activity.getDevice().getAccountCarId();
    }
}
