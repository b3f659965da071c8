/*
 * Lists the user's bound devices in a RecyclerView with swipe-to-delete and paging. Two
 * DeviceListPipeLine buffers, one for card devices and one for offline devices, hold server pages
 * of PAGE_SIZE. DeviceListManager merges them into the displayed list through fillPage and answers
 * the per-position queries the adapter makes. A full load first reports offline local devices
 * through AppUtils, then requests the first page of both lists with DeviceListRequest; when either
 * step fails it falls back to deviceList.collectDevices. The host activity sets needsReload
 * through requestReload, and onResume acts on it. onRefresh pulls further pages, and row deletions
 * go through deviceList.deleteDevice.
 */
package com.mibetro.midrive.app.device;

import android.content.Intent;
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

import functions.ResultCallback;
import refresh.RefreshLayout;
import account.service.DeviceListRequest;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.RefreshListFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;
import com.mibetro.midrive.base.utils.DensityUtils;

@Deprecated
public class FragmentDevices extends RefreshListFragment {

    /**
     * Used both as the size of each server request and as the number of items fillPage adds per
     * call.
     */
    private static final int PAGE_SIZE = 30;

    private SwipeTouchHandler swipeManager;
    private DeviceAdapter deviceAdapter;

    private DeviceListPipeLine cardDevices;
    private DeviceListPipeLine offlineDevices;
    private DeviceListManager deviceList;

    /**
     * Starts true so the first onResume loads; requestReload sets it again.
     */
    private boolean needsReload = true;
    private DevicesActivity activity;
    /**
     * Set after each successful load or page; deleteDevice reads it to decide whether to show the
     * empty view.
     */
    private boolean endOfList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cardDevices = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevices = new DeviceListPipeLine(PAGE_SIZE);
        // The manager reads from these two pipelines, so later setData or appendData calls change
        // what fillPage can draw from.
        deviceList = new DeviceListManager(getActivity(), true, cardDevices, offlineDevices);

        // The cast requires DevicesActivity as host; any other activity makes it throw
        // ClassCastException.
        activity = (DevicesActivity) getActivity();

        deviceAdapter = new DeviceAdapter();
        swipeManager = new SwipeTouchHandler();
        // The activity forwards touches to this handler, which tracks the currently opened swipe
        // row.
        activity.addTouchHandler(swipeManager);

        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new DeviceItemDecoration());
        setAdapter(deviceAdapter);
        disableMotionSplitting();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any row left swiped open is closed when the screen returns.
        swipeManager.closeOpenLayout();

        if (needsReload) {
            needsReload = false;
            loadDevices();
        } else {
            // Without a reload, rows are only rebound from the manager's current data, with no
            // network request.
            deviceAdapter.notifyDataSetChanged();
        }
    }

    public void requestReload() {
        needsReload = true;
    }

    /**
     * Sequence: show progress, disable refresh, report offline local devices, and only on success
     * request the first page of both lists; if the report fails, the list is rebuilt from
     * collectDevices instead.
     */
    public void loadDevices() {
        showCircleProgress();
        setRefreshEnabled(false);
        AppUtils.reportOfflineLocalDevices(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String message) throws Exception {
                if(result) {
                    new DeviceListRequest(getActivity(), new callback.ResultCallback<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            hideCircleProgress();
                            // setData replaces each buffer, and clear followed by fillPage
                            // rebuilds the visible list from its first item.
                            cardDevices.setData(response.getCardeviceserviceCardeviceList());
                            offlineDevices.setData(response.getOfflinedeviceserviceDeviceList());

                            deviceList.clear();
                            deviceList.fillPage(PAGE_SIZE);
                            if (deviceList.getCount() > 0) {
                                setListVisibility(View.VISIBLE);
                                activity.showContent();
                                hideFullScreenError();

                                // Load-more fetches the next page here (see onRefresh), so
                                // it is enabled only while the pipelines still hold data.
                                if (deviceList.hasPendingData()) {
                                    setRefreshEnabled(true);
                                    endOfList = true;
                                } else {
                                    endOfList = false;
                                }
                                deviceAdapter.notifyDataSetChanged();
                            } else {
                                // No devices from the server: the list is hidden and the
                                // activity's empty page is shown.
                                setListVisibility(View.INVISIBLE);
                                activity.showEmptyView();
                                hideFullScreenError();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideCircleProgress();
                            // If earlier data is still shown, it is kept and only a snackbar
                            // appears; otherwise the list is rebuilt from collectDevices with
                            // paging left off.
                            if (deviceList.getCount() == 0) {
                                deviceList.collectDevices();
                                if (deviceList.getCount() > 0) {
                                    setListVisibility(View.VISIBLE);
                                    activity.showContent();
                                    hideFullScreenError();
                                    deviceAdapter.notifyDataSetChanged();
                                    setRefreshEnabled(false);
                                } else {
                                    setListVisibility(View.INVISIBLE);
                                    activity.showContent();
                                    showFullScreenError(0);
                                }
                            } else {
                                activity.showSnack(message);
                            }
                        }
                    }).getAllDeviceForUserByTime(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    //异常处理
                    hideCircleProgress();
                    // The snackbar appears only when an earlier list was on screen; the list is
                    // then rebuilt from collectDevices either way.
                    if (deviceList.getCount() > 0) {
                        activity.showSnack(message);
                    }
                    deviceList.clear();
                    deviceList.collectDevices();
                    if (deviceList.getCount() > 0) {
                        setListVisibility(View.VISIBLE);
                        activity.showContent();
                        hideFullScreenError();
                        deviceAdapter.notifyDataSetChanged();
                        setRefreshEnabled(false);
                    } else {
                        // Nothing collected locally either: the list is hidden and the full-screen
                        // error replaces it.
                        setListVisibility(View.INVISIBLE);
                        activity.showContent();
                        showFullScreenError(0);
                    }
                }
            }
        });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Each pipeline says whether it needs another server page; if so, its last bind time
        // becomes the cursor and PAGE_SIZE the size, and otherwise the cursor stays null and the
        // size 0. Example: if only the card list needs more and its last bind time is T, the
        // request is (T, 30, null, 0).
        boolean needsNextCardDevice = cardDevices.needLoadNextPage();
        Long lastCardBindTime = null;
        int cardDeviceSize = 0;
        if (needsNextCardDevice) {
            lastCardBindTime = cardDevices.getLastBindTime();
            cardDeviceSize = PAGE_SIZE;
        }

        boolean needsNextDevice = offlineDevices.needLoadNextPage();
        Long lastOfflineBindTime = null;
        int offlineDeviceSize = 0;
        if (needsNextDevice) {
            lastOfflineBindTime = offlineDevices.getLastBindTime();
            offlineDeviceSize = PAGE_SIZE;
        }

        // With neither list needing the server, the items still buffered are enough, so fillPage
        // shows the next page locally.
        if (cardDeviceSize == 0 && offlineDeviceSize == 0) {
            deviceList.fillPage(PAGE_SIZE);
            deviceAdapter.notifyDataSetChanged();
            if (!deviceList.hasPendingData()) {
                setRefreshEnabled(false);
            }
            finishRefreshing();
        } else {
            // The sizes are copied into finals so the callback can tell which lists were actually
            // requested.
            final int cardPageSize = cardDeviceSize;
            final int offlinePageSize = offlineDeviceSize;
            DeviceListRequest request = new DeviceListRequest(getActivity(), new callback.ResultCallback<AccountDeviceDataPage>() {
                @Override
                public void onResponse(AccountDeviceDataPage response) {
                    // Only the lists that were requested are appended, so a list asked with size 0
                    // adds nothing even if the response carries it.
                    if (cardPageSize > 0) {
                        cardDevices.appendData(response.getCardeviceserviceCardeviceList());
                    }
                    if (offlinePageSize > 0) {
                        offlineDevices.appendData(response.getOfflinedeviceserviceDeviceList());
                    }

                    deviceList.fillPage(PAGE_SIZE);
                    deviceAdapter.notifyDataSetChanged();
                    // When both buffers are drained, refresh is switched off so no more paging
                    // requests are made.
                    if (!deviceList.hasPendingData()) {
                        setRefreshEnabled(false);
                        endOfList = true;
                    } else {
                        endOfList = false;
                    }
                    finishRefreshing();
                }

                @Override
                public void onError(int code, String message) {
                    // On error the list and buffers are unchanged; only the refresh indicator is
                    // stopped.
                    showMessage(message);
                    finishRefreshing();
                }
            });
            request.getAllDeviceForUserByTime(lastCardBindTime, cardDeviceSize, lastOfflineBindTime, offlineDeviceSize);
        }
    }

    @Override
    public void onLoadMore(final  RefreshLayout refreshlayout) {
        setRefreshEnabled(false);
        AppUtils.reportOfflineLocalDevices(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String message) throws Exception {
                if(result) {
                    DeviceListRequest request = new DeviceListRequest(getActivity(), new callback.ResultCallback<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            setListVisibility(View.VISIBLE);
                            activity.showContent();
                            hideFullScreenError();
                            setFooterEnabled(false);
                            cardDevices.setData(response.getCardeviceserviceCardeviceList());
                            offlineDevices.setData(response.getOfflinedeviceserviceDeviceList());

                            deviceList.clear();
                            deviceList.fillPage(PAGE_SIZE);
                            if (deviceList.getCount() <= 0) {
                                setListVisibility(View.INVISIBLE);
                                activity.showEmptyView();
                            } else {
                                if (deviceList.hasPendingData()) {
                                    setRefreshEnabled(true);
                                    endOfList = true;
                                } else {
                                    endOfList = false;
                                }
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            activity.showSnack(message);
                            setFooterEnabled(false);
                        }
                    });
                    request.getAllDeviceForUserByTime(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    activity.showSnack(message);
                    setFooterEnabled(false);
                }
            }
        });
    }

    public class DeviceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 10 dp is converted to pixels once, when the decoration is created.
         */
        private int spacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10.0f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the item at position 0 gets top spacing, so the gap sits above the list and not
            // between rows.
            outRect.top = (parent.getChildPosition(view) == 0) ? spacing : 0;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView nameView;
        private TextView actionView;
        private SwipeLayout swipeLayout;
        private View content;
        private View divider;
        private ImageView notifyMark;

        /**
         * Both the row body and the delete action use this holder as click listener; onClick
         * dispatches on the view id.
         */
        public DeviceViewHolder(View itemView, int viewType) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            icon = (ImageView) swipeLayout.findViewById(R.id.icon);
            nameView = (TextView) swipeLayout.findViewById(R.id.name);
            divider = swipeLayout.findViewById(R.id.divider);
            content = swipeLayout.findViewById(R.id.content);
            actionView = (TextView) swipeLayout.findViewById(R.id.action);
            notifyMark = (ImageView) swipeLayout.findViewById(R.id.notify_mark);

            content.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        public void bindView(int position) {
            // Each bind attaches this row's swipe layout to the handler, so recycled rows stay
            // tracked.
            swipeManager.attachLayout(swipeLayout);

            // Rows the manager says cannot be deleted cannot be swiped to reveal the delete
            // action.
            swipeLayout.setSwipeEnabled(deviceList.canDeleteDevice(position));
            icon.setImageResource(deviceList.getSmallIcon(position));
            PlatformDevice device = deviceList.getDevice(position);
            // Devices whose plugin key is "unkown" show a generic name, and taps on them are
            // ignored in onClick.
            if ("unkown".equals(device.getPlugin())) {
                nameView.setText(R.string.unknow_device);
            } else {
                nameView.setText(device.getName());
            }

            if (deviceList.hasOta(position)) {
                notifyMark.setVisibility(View.VISIBLE);
            } else {
                notifyMark.setVisibility(View.GONE);
            }
            // The first row has no divider above it.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // R.id.action is the delete button revealed by swiping; R.id.content is the row body
            // that opens the detail screen.
            if (v.getId() == R.id.action) {
                ActionDialog deleteConfirm = new ActionDialog(getContext());
                deleteConfirm.setMessage(getString(R.string.device_delete_confirm));
                deleteConfirm.setLeftButton(getString(R.string.cancel), null);
                deleteConfirm.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when confirm is pressed, so it reflects any list
                        // changes made while the dialog was open.
                        deleteDevice(getAdapterPosition());
                    }
                });
                deleteConfirm.show();
            } else if (v.getId() == R.id.content) {
                PlatformDevice device = deviceList.getDevice(getAdapterPosition());
                if (device == null || "unkown".equals(device.getPlugin())) {
                    return;
                }
                // The device travels as the "device" extra that DeviceDetailActivity reads, and
                // the request code lets the host reload after a deletion there.
                Intent intent  = new Intent(activity, DeviceDetailActivity.class);
                intent.putExtra("device", device);
                activity.startActivityForResult(intent, DevicesActivity.REQUEST_CODE_DEVICE_DETAIL);
            }
        }

    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // The count comes from the manager, so notifyDataSetChanged after fillPage picks up
            // the new size.
            return deviceList.getCount();
        }

    }

    /**
     * Shows progress while the manager deletes the device at the given position. On success it
     * posts "auto_refresh" like the detail screen does, animates the row's removal and detaches
     * the open swipe layout. On failure the manager's message is shown in a snackbar.
     */
    public void deleteDevice(final int position) {
        showCircleProgress();
        deviceList.deleteDevice(position, new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String message) throws Exception {
                hideCircleProgress();
                if (result) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    // getItemCount reads deviceList, so the manager must already be one item
                    // shorter when this is called, or RecyclerView's counts disagree.
                    deviceAdapter.notifyItemRemoved(position);
                    swipeManager.detachLayout();

                    // The empty view is shown only when the list is now empty and endOfList is
                    // false.
                    if (deviceList.getCount() == 0) {
                        if (!endOfList) {
                            setListVisibility(View.INVISIBLE);
                            activity.showEmptyView();
                            hideFullScreenError();
                        }
                    }
                } else {
                    activity.showSnack(message);
                }
            }
        });
    }

}
