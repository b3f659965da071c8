/*
 * Lets the user pick either the app itself or one of their account's devices for feedback, and
 * returns the choice to FeedBackDevicesActivity as an Intent extra. Every load first calls
 * AppUtils.reportOfflineLocalDevices, and only on success asks DeviceListRequest for card and
 * offline devices. Those lists feed two DeviceListPipeLine buffers, which DeviceListManager merges
 * into pages of PAGE_SIZE. The adapter reads devicePager directly, so each pager change is
 * followed by notifyDataSetChanged. onViewCreated must build the pipelines, pager and adapter
 * before loadDevices runs, because every callback dereferences them.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.RefreshListFragment;
import com.mibetro.midrive.base.service.PlatformDevice;

import account.service.DeviceListRequest;

import callback.ResultCallback;

import functions.BiCallback;

import refresh.RefreshLayout;

public class FeedbackDevicesFragment extends RefreshListFragment {
    public static final String EXTRA_DEVICE = "FragmentFeedbackDevices_extra_device";
    /**
     * Used as the request limit for each device list, as each pipeline's page size and as the size
     * of each fillPage call.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Shared with DeviceLoadCallback and the adapter, which read and update these fields directly;
     * they are null until onAttach or onViewCreated sets them.
     */
    DeviceListManager devicePager;
    DeviceListPipeLine cardPipeLine;
    DeviceListPipeLine offlinePipeLine;
    FeedBackDevicesActivity activity;
    FeedbackDevicesAdapter adapter;

    public static FeedbackDevicesFragment newInstance() {
        FeedbackDevicesFragment fragment = new FeedbackDevicesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Paging stays off while the first load is in flight; only a response with pending data turns
     * it back on.
     */
    public void loadDevices() {
        showCircleProgress();
        setRefreshEnabled(false);

        FeedbackDevicesFragment fragment = this;
        AppUtils.reportOfflineLocalDevices(getContext(), (result, msg) -> fragment.handleDevicesResult(result, msg));
    }

    /**
     * On a failed report this follows the same path as DeviceLoadCallback.onError: it falls back
     * to collectDevices only when the list is empty, and otherwise keeps the rows and shows the
     * message.
     */
    private void handleDevicesResult(Boolean result, String msg) throws Exception {
        if (result) {
            DeviceListRequest request = new DeviceListRequest(getActivity(), new DeviceLoadCallback(this));
            // Both lists start from a null bind time, which asks for their first PAGE_SIZE
            // entries.
            request.getAllDeviceForUserByTime(null, PAGE_SIZE, null, PAGE_SIZE);
        } else {
            hideCircleProgress();
            if (devicePager.getCount() == 0) {
                devicePager.collectDevices();
                if (devicePager.getCount() > 0) {
                    adapter.notifyDataSetChanged();
                    setRefreshEnabled(false);
                }
            } else {
                activity.showSnack(msg);
            }
        }

    }

    /**
     * Requests more only from the pipelines whose needLoadNextPage is true, continuing each one
     * from its last bind time. A pipeline that is not asked gets a null time and a limit of 0. For
     * example, if only the offline list needs more, the call is (null, 0, lastOfflineTime, 30).
     */
    public void loadNextPage() {
        Long cardBindTime = null;
        int cardLimit = 0;
        Long offlineBindTime = null;
        int offlineLimit = 0;

        if (cardPipeLine.needLoadNextPage()) {
            cardBindTime = cardPipeLine.getLastBindTime();
            cardLimit = PAGE_SIZE;
        }
        if (offlinePipeLine.needLoadNextPage()) {
            offlineBindTime = offlinePipeLine.getLastBindTime();
            offlineLimit = PAGE_SIZE;
        }

        if (cardLimit != 0 || offlineLimit != 0) {
            // The callback gets copies of the limits so that it appends only to the pipelines that
            // were actually requested.
            final int cardCount = cardLimit;
            final int offlineCount = offlineLimit;
            DeviceListRequest request = new DeviceListRequest(getActivity(), new ResultCallback<AccountDeviceDataPage>() {
                @Override
                public void onError(int errorCode, String msg) {
                    showMessage(msg);
                }

                @Override
                public void onResponse(AccountDeviceDataPage response) {
                    if (cardCount > 0) {
                        cardPipeLine.appendData(response.getCardeviceserviceCardeviceList());
                    }
                    if (offlineCount > 0) {
                        offlinePipeLine.appendData(response.getOfflinedeviceserviceDeviceList());
                    }

                    // The pager then takes up to PAGE_SIZE more from the buffered data; once
                    // nothing is pending, further paging is switched off.
                    devicePager.fillPage(PAGE_SIZE);

                    if (!devicePager.hasPendingData()) {
                        setRefreshEnabled(false);
                    }

                    adapter.notifyDataSetChanged();
                    finishRefreshing();
                }
            });

            request.getAllDeviceForUserByTime(cardBindTime, cardLimit, offlineBindTime, offlineLimit);
        } else {
            // When no request is needed, the next page comes from data already buffered in the
            // pipelines.
            devicePager.fillPage(PAGE_SIZE);

            if (!devicePager.hasPendingData()) {
                setRefreshEnabled(false);
            }

            adapter.notifyDataSetChanged();
            finishRefreshing();
        }

    }

    /**
     * Reloads from the first page and replaces both pipelines' data, as the initial load does. On
     * a failed report, though, it only shows the message and does not fall back to collectDevices.
     * The footer is switched off on every outcome.
     */
    public void refreshDevices() {
        setRefreshEnabled(false);
        AppUtils.reportOfflineLocalDevices(getContext(), new BiCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String msg) throws Exception {
                if (result) {
                    DeviceListRequest request = new DeviceListRequest(getActivity(), new ResultCallback<AccountDeviceDataPage>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            activity.showSnack(errorMsg);
                            setFooterEnabled(false);
                        }

                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            setFooterEnabled(false);
                            cardPipeLine.setData(response.getCardeviceserviceCardeviceList());
                            offlinePipeLine.setData(response.getOfflinedeviceserviceDeviceList());

                            devicePager.clear();
                            devicePager.fillPage(PAGE_SIZE);
                            if (devicePager.getCount() > 0) {
                                if (devicePager.hasPendingData()) {
                                    setRefreshEnabled(true);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                    request.getAllDeviceForUserByTime(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    activity.showSnack(msg);
                    setFooterEnabled(false);
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a FeedBackDevicesActivity.
        activity = (FeedBackDevicesActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pipelines must exist before the pager, which is built on them.
        cardPipeLine = new DeviceListPipeLine(PAGE_SIZE);
        offlinePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        devicePager = new DeviceListManager(getActivity(), true, cardPipeLine, offlinePipeLine);
        adapter = new FeedbackDevicesAdapter();

        setLayoutManager(new LinearLayoutManager(activity));
        setAdapter(adapter);
        disableMotionSplitting();
        loadDevices();
    }

    /**
     * The refresh gesture pages forward, and the load-more gesture reloads from the start.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadNextPage();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        refreshDevices();
    }

    public class FeedbackDevicesAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // One extra row holds the app itself at position 0 and the devices follow it, so row 3
            // shows device 2.
            return devicePager.getCount() + 1;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView valueText;

        public DeviceViewHolder(View view) {
            super(view);
            valueText = (TextView) view.findViewById(R.id.value);
            view.setOnClickListener(this);
        }

        public void bindView(int position) {
            if (position == 0) {
                valueText.setText(getString(R.string.app_name));
            } else {
                valueText.setText(devicePager.getDeviceName(position - 1));
            }
        }

        @Override
        public void onClick(View v) {
            PlatformDevice platformDevice;
            if (getAdapterPosition() == 0) {
                // 应用本身
                platformDevice = new PlatformDevice();
                platformDevice.setName(getString(R.string.app_name));
            } else {
                // The adapter position is shifted by one to skip the app row, as bindView does.
                platformDevice = devicePager.getDevice(getAdapterPosition() - 1);
                if (TextUtils.isEmpty(platformDevice.getPlugin()) || "unkown".equals(platformDevice.getPlugin())) {
                    // 没有已知插件的设备不允许选择
                    return;
                }
            }

            // The chosen device goes back as EXTRA_DEVICE with RESULT_OK and the activity closes;
            // a rejected device leaves the screen open with no result.
            Intent result = new Intent();
            result.putExtra(EXTRA_DEVICE, platformDevice);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
