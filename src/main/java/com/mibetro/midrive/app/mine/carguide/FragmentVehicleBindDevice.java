/*
 * Lists the account's unbound devices so the user can pick one and bind it to the vehicle of the
 * host activity, which must be a VehicleBindDeviceActivity. Each server page holds a card-device
 * list and an offline-device list, and they feed two DeviceListPipeLine objects. Both pipelines
 * feed one DeviceListManager, and the adapter reads its row count, names and icons from that
 * manager. Loading first reports offline local devices and then requests the first page of both
 * lists. Paging asks only for lists whose pipeline needs another page, using that list's last bind
 * time as the cursor.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.app.Activity;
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

import account.service.UnboundDeviceListRequest;
import functions.ResultCallback;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.RefreshListFragment;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import refresh.RefreshLayout;

import java.util.Map;

public class FragmentVehicleBindDevice extends RefreshListFragment {
    /**
     * Used as the page size for each server list, for each pipeline and for each fillPage call on
     * the merged model.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Holds the selected row index, where -1 means no row is chosen. The adapter, selectDevice and
     * bindSelectedDevice all read it, and every rebuild of the list resets it.
     */
    private int selectedPosition = -1;
    private DeviceListManager deviceListModel;
    private VehicleDeviceAdapter deviceAdapter;
    private DeviceListPipeLine cardDevicePipeline;
    private DeviceListPipeLine offlineDevicePipeline;
    /**
     * Set by markNeedRefresh and used up once in onResume.
     */
    private boolean needRefresh = false;
    /**
     * Taken from the activity's vehicle in onCreate, and -1 until then. It is the car that a bind
     * targets and the id used to spot devices already bound to it.
     */
    private long accountCarId = -1;
    private VehicleBindDeviceActivity bindActivity;

    /**
     * Shows progress and asks the plugin to bind the device to accountCarId with the given type.
     * On success it writes the car id and type onto the device and returns the device as extra
     * "device" with RESULT_OK, then finishes the activity. On failure it shows the callback's text
     * in a snackbar and leaves the screen open.
     */
    private void bindDevice(int type, IPlatformPlugin plugin, PlatformDevice device) {
        showCircleProgress();
        plugin.deviceBindVehicle(accountCarId, device, type, new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean aBoolean, String v) throws Exception {
                hideCircleProgress();
                if (aBoolean) {
                    bindActivity.showSnack(getString(R.string.bind_success));
                    // The local object is updated so the caller gets the new binding in the result
                    // intent without reloading it.
                    device.setAccountCarId(accountCarId);
                    device.setBindType(type);
                    Intent intent = new Intent();
                    intent.putExtra("device", device);
                    bindActivity.setResult(Activity.RESULT_OK, intent);
                    bindActivity.finish();
                } else {
                    bindActivity.showSnack(v);
                }
            }
        });
    }

    /**
     * Decides how to bind the selected row. If the device is already on this car, the activity
     * just closes. A non-null, nonzero bind ability is used directly when the activity reports it
     * unused. If that ability is already in use, a dialog lets confirm bind with the ability
     * anyway while cancel still binds, with type 0. A null or zero ability binds with 0. If no
     * plugin matches the device, nothing happens and the screen stays open.
     */
    public void bindSelectedDevice() {
        // An empty model or an out-of-range selection, including -1, goes to the else branch and
        // closes the activity without binding.
        if (deviceListModel.getCount() > 0 && selectedPosition >= 0
                && selectedPosition < deviceListModel.getCount()) {
            final PlatformDevice device = deviceListModel.getDevice(selectedPosition);
            // The null check comes before the comparison because comparing the Long with a long
            // unboxes it, which would throw on null.
            if (device.getAccountCarId() != null && device.getAccountCarId() == accountCarId) {
                bindActivity.finish();
            } else {

                Map<String, IPlatformPlugin> plugins = MiDrive.getFromContext(getContext()).getPlatformPlugins();
                if (plugins != null && plugins.get(device.getPlugin()) != null) {
                    if (device.getBindAblity() != null && device.getBindAblity() != 0) {
                        if (!bindActivity.isAbilityUsed(device.getBindAblity())) {
                            bindDevice(device.getBindAblity(), plugins.get(device.getPlugin()), device);
                        } else {
                            ActionDialog dialog = new ActionDialog(getContext());
                            dialog.setMessage(getString(R.string.vehicle_bind_ablity_already_used));
                            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindDevice(device.getBindAblity(), plugins.get(device.getPlugin()), device);
                                }
                            });
                            dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindDevice(0, plugins.get(device.getPlugin()), device);
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        bindDevice(0, plugins.get(device.getPlugin()), device);
                    }

                }
            }

        } else {
            bindActivity.finish();
        }
    }

    /**
     * Full initial load, shown behind circle progress with paging off and the selection cleared.
     * If the offline report or the request fails, the list is hidden and full-screen error 0 is
     * shown. On success both pipelines are replaced and the merged model is cleared, then refilled
     * with up to PAGE_SIZE rows. An empty result shows the activity's empty view. Otherwise the
     * list and complete button appear, and paging is enabled only if the model still has buffered
     * rows.
     */
    public void loadDevices() {
        showCircleProgress();
        setRefreshEnabled(false);
        selectedPosition = -1;
        AppUtils.reportOfflineLocalDevices(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean s, String o) throws Exception {
                if (s) {
                    final UnboundDeviceListRequest listRequest = new UnboundDeviceListRequest(getActivity(),
                            new callback.ResultCallback<AccountDeviceDataPage>() {
                                @Override
                                public void onError(int code, String message) {
                                    hideCircleProgress();
                                    setListVisibility(View.INVISIBLE);
                                    bindActivity.hideEmptyView();
                                    showFullScreenError(0);
                                }

                                @Override
                                public void onResponse(AccountDeviceDataPage response) {
                                    hideCircleProgress();
                                    cardDevicePipeline.setData(response.getCardeviceserviceCardeviceList());
                                    offlineDevicePipeline.setData(response.getOfflinedeviceserviceDeviceList());
                                    deviceListModel.clear();
                                    deviceListModel.fillPage(PAGE_SIZE);
                                    if (deviceListModel.getCount() <= 0) {
                                        setListVisibility(View.INVISIBLE);
                                        bindActivity.showEmptyView();
                                        hideFullScreenError();
                                    } else {
                                        setListVisibility(View.VISIBLE);
                                        bindActivity.hideEmptyView();
                                        bindActivity.showCompleteButton();
                                        hideFullScreenError();
                                        if (deviceListModel.hasPendingData()) {
                                            setRefreshEnabled(true);
                                        }
                                        deviceAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    // Null cursors with PAGE_SIZE for both lists request the first page of each
                    // list.
                    listRequest.getUnboundDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    hideCircleProgress();
                    setListVisibility(View.INVISIBLE);
                    bindActivity.hideEmptyView();
                    showFullScreenError(0);
                }
            }
        });
    }

    /**
     * Only a pipeline whose needLoadNextPage is true gets a nonzero page size, with its last bind
     * time as the cursor. For example, if only the card list needs more, the request is
     * (cardLastBindTime, 30, null, 0). If neither needs more, the next rows come from data already
     * buffered, with no network call.
     */
    public void loadMoreDevices() {
        Long cursorBindTime = null;
        int cardPageSize = 0;
        Long offlineCursorBindTime = null;
        int offlinePageSize = 0;
        if (cardDevicePipeline.needLoadNextPage()) {
            cardPageSize = PAGE_SIZE;
            cursorBindTime = cardDevicePipeline.getLastBindTime();
        }
        if (offlineDevicePipeline.needLoadNextPage()) {
            offlinePageSize = PAGE_SIZE;
            offlineCursorBindTime = offlineDevicePipeline.getLastBindTime();
        }
        if (cardPageSize == 0 && offlinePageSize == 0) {
            deviceListModel.fillPage(PAGE_SIZE);
            // Paging turns off once the model reports nothing left to show.
            if (!deviceListModel.hasPendingData()) {
                setRefreshEnabled(false);
            }
            deviceAdapter.notifyDataSetChanged();
            finishRefreshing();
        } else {
            // Effectively final copies so the anonymous callback can tell which lists were
            // requested.
            final int cardPageSize1 = cardPageSize;
            final int offlinePageSize1 = offlinePageSize;
            final UnboundDeviceListRequest listRequest = new UnboundDeviceListRequest(getActivity(),
                    new callback.ResultCallback<AccountDeviceDataPage>() {
                        @Override
                        public void onError(int code, String message) {
                            // On error only the message is shown, and finishRefreshing is not
                            // called on this path.
                            showMessage(message);
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            // Data is appended only to the pipeline that was requested, so a list
                            // sent with page size 0 is ignored.
                            if (cardPageSize1 > 0) {
                                cardDevicePipeline.appendData(response.getCardeviceserviceCardeviceList());
                            }
                            if (offlinePageSize1 > 0) {
                                offlineDevicePipeline.appendData(response.getOfflinedeviceserviceDeviceList());
                            }
                            deviceListModel.fillPage(PAGE_SIZE);
                            if (!deviceListModel.hasPendingData()) {
                                setRefreshEnabled(false);
                            }
                            deviceAdapter.notifyDataSetChanged();
                            finishRefreshing();
                        }
                    });
            listRequest.getUnboundDevices(cursorBindTime, cardPageSize, offlineCursorBindTime, offlinePageSize);
        }
    }

    /**
     * Reloads from the first page like loadDevices, but without the circle progress or full-screen
     * error. A failure shows a snackbar and disables the footer. On success the selection is
     * cleared and the complete button disabled, then the pipelines and model are rebuilt and
     * paging is re-enabled only when rows remain buffered.
     */
    public void refreshDevices() {
        setRefreshEnabled(false);
        AppUtils.reportOfflineLocalDevices(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean s, String o) throws Exception {
                if (s) {
                    final UnboundDeviceListRequest listRequest = new UnboundDeviceListRequest(getActivity(),
                            new callback.ResultCallback<AccountDeviceDataPage>() {
                                @Override
                                public void onError(int code, String message) {
                                    bindActivity.showSnack(message);
                                    setFooterEnabled(false);
                                }

                                @Override
                                public void onResponse(AccountDeviceDataPage response) {
                                    setListVisibility(View.VISIBLE);
                                    bindActivity.hideEmptyView();
                                    hideFullScreenError();
                                    setFooterEnabled(false);
                                    // The old index would point at a different device after the
                                    // rebuild, so it is dropped.
                                    selectedPosition = -1;
                                    bindActivity.setCompleteEnabled(false);
                                    cardDevicePipeline.setData(response.getCardeviceserviceCardeviceList());
                                    offlineDevicePipeline.setData(response.getOfflinedeviceserviceDeviceList());
                                    deviceListModel.clear();
                                    deviceListModel.fillPage(PAGE_SIZE);
                                    if (deviceListModel.getCount() <= 0) {
                                        setListVisibility(View.INVISIBLE);
                                        bindActivity.showEmptyView();
                                    } else {
                                        bindActivity.showCompleteButton();
                                        if (deviceListModel.hasPendingData()) {
                                            setRefreshEnabled(true);
                                        }
                                        deviceAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    listRequest.getUnboundDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    bindActivity.showSnack(o);
                    setFooterEnabled(false);
                }
            }
        });
    }

    /**
     * Stores the new index, then redraws the old row and the new one so that only one checkbox
     * shows checked. It also enables the complete button. Selecting the same row twice simply
     * redraws it.
     */
    public void selectDevice(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        // Rebinding the previous row clears its checkbox, and the check skips this when nothing
        // was selected yet.
        if (lastPosition >= 0) {
            deviceAdapter.notifyItemChanged(lastPosition);
        }
        deviceAdapter.notifyItemChanged(selectedPosition);
        bindActivity.setCompleteEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pipelines must exist before the DeviceListManager, which is built on top of both of
        // them.
        cardDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        deviceListModel = new DeviceListManager(getActivity(), false, cardDevicePipeline, offlineDevicePipeline);
        // The cast throws if the host is another activity, and accountCarId needs the activity's
        // vehicle to be non-null.
        bindActivity = (VehicleBindDeviceActivity) getActivity();
        accountCarId = bindActivity.getVehicle().getId();
        deviceAdapter = new VehicleDeviceAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new DeviceItemSpacing());
        setAdapter(deviceAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // The flag is cleared before refreshing, so each mark triggers exactly one refresh on
            // the next resume.
            needRefresh = false;
            refreshDevices();
        }
    }

    public void markNeedRefresh() {
        needRefresh = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each time the view is created, a full load runs.
        loadDevices();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The refresh layout's onRefresh callback runs the paging path.
        loadMoreDevices();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The refresh layout's onLoadMore callback runs the full reload from the first page.
        refreshDevices();
    }

    /**
     * Adds a 10dp top offset to adapter position 0 only, and zero above every other row.
     */
    public class DeviceItemSpacing extends RecyclerView.ItemDecoration {
        private int topSpacing;

        public DeviceItemSpacing() {
            // Converted to pixels once, when the decoration is created in onCreate, while the
            // fragment has its activity.
            topSpacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            outRect.top = pos == 0 ? topSpacing : 0;
        }
    }

    /**
     * Holds no data of its own: the row count and each row's content come from deviceListModel, so
     * model changes need a notify call to show.
     */
    public class VehicleDeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_device, parent, false);
            return new DeviceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // The count covers only rows already filled into the model, not every row buffered in
            // the pipelines.
            return deviceListModel.getCount();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private ImageView checkboxView;
        private View dividerView;

        public DeviceViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            nameView = view.findViewById(R.id.name);
            checkboxView = view.findViewById(R.id.checkbox);
            dividerView = view.findViewById(R.id.divider);
            view.setOnClickListener(this);
        }

        /**
         * The divider is hidden on the first row, and the checkbox shows checked only for
         * selectedPosition. Both checkbox images are set explicitly because recycled holders keep
         * the last image.
         */
        public void bindView(int position) {
            iconView.setImageResource(deviceListModel.getSmallIcon(position));
            nameView.setText(deviceListModel.getDeviceName(position));
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            checkboxView.setVisibility(View.VISIBLE);
            if (selectedPosition == position) {
                checkboxView.setImageResource(R.mipmap.ic_checkbox_checked);
            } else {
                checkboxView.setImageResource(R.mipmap.ic_checkbox_unchecked);
            }
        }

        @Override
        public void onClick(View v) {
            // A row tap passes the holder's current adapter position to selectDevice.
            selectDevice(getAdapterPosition());
        }
    }
}
