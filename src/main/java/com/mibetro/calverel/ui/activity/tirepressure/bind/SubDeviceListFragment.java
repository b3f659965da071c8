/*
 * Lists the sub-devices of the host's plugin device in a two-column grid, loading them from the
 * network and falling back to DeviceDatabase rows when the request fails. The subDevices list is
 * shared by the adapter and the callbacks: full loads clear and refill it, and fetchSubDevice
 * patches single entries. A load runs on lazyInit, on the retry button and whenever a Boolean is
 * posted under CALL_SUB_DEVICE_LIST_KEY. Tapping a cell or its details icon first refetches that
 * sub-device, then starts the Wi-Fi connect flow or opens SubDeviceDetailsFragment. The host must
 * be a ConnectedDevicesActivity.
 */
package com.mibetro.calverel.ui.activity.tirepressure.bind;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceInteractor;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceListInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import com.google.gson.reflect.TypeToken;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎压
 */
public class SubDeviceListFragment extends BaseFragment {

    /**
     * Bus key that reloads the list; the posted Boolean decides whether the spinner shows, and
     * UnbindCallback posts false for a silent refresh.
     */
    public static final String CALL_SUB_DEVICE_LIST_KEY = "call_sub_device_list";
    private TextView descText;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView addButton;
    private ImageView statusImage;
    private TextView statusText;
    /**
     * Set in onAttach and used for titles, ids, snackbars and cached lookups.
     */
    private ConnectedDevicesActivity activity;
    private SubDeviceAdapter adapter;
    /**
     * The adapter reads this same final instance; loads clear and refill it instead of replacing
     * it.
     */
    private final List<SubDevice> subDevices = new ArrayList<>();
    /**
     * True for the first load; each bus event overwrites it with the posted value.
     */
    private boolean showLoading = true;

    private void initViews(View rootView) {
        descText = rootView.findViewById(R.id.tvDesc);
        recyclerView = rootView.findViewById(R.id.recycleView);
        emptyView = rootView.findViewById(R.id.llNull);
        addButton = rootView.findViewById(R.id.tvAdd);
        statusImage = rootView.findViewById(R.id.ivStatus);
        statusText = rootView.findViewById(R.id.tvStatus);

        // 设置 RecyclerView 的布局管理器为网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // 初始化 Adapter
        adapter = new SubDeviceAdapter();

        // 设置 ItemDecoration
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // In a two-column grid, even positions are the left column, e.g. 0 and 2 left, 1
                // and 3 right.
                int position = parent.getChildAdapterPosition(view);
                // Every cell gets 15dp of bottom spacing and 15dp of left spacing, converted from
                // dp on each call.
                int halfSpace = (int) DensityUtils.dpToPx(getResources(), 15f);
                outRect.left = halfSpace;
                outRect.bottom = halfSpace;
                // Left-column cells lose their left spacing so they sit flush with the edge, which
                // leaves a single 15dp gap between the columns.
                if (position % 2 == 0) {
                    // 左列，设置 spanCount = 2 的 spaceLeft
                    outRect.left = 0;
                }
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void createView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.dc_fragment_connected_devices, viewGroup, true);
        initViews(rootView);
        // The observer is tied to the view lifecycle, so events reach it only while this
        // fragment's view exists.
        LiveDataBus.getInstance().with(CALL_SUB_DEVICE_LIST_KEY, Boolean.class).observe(getViewLifecycleOwner(), this::onBindStateChanged);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The first network load waits for lazyInit instead of running when the view is created.
        loadSubDevices();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires a ConnectedDevicesActivity host; attaching elsewhere throws
        // ClassCastException.
        activity = (ConnectedDevicesActivity) context;
    }

    private DeviceDatabase deviceDbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so requireContext has a context here.
        deviceDbManager = DeviceDatabase.getInstance(requireContext());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(activity.getPluginName());
        // The title bar action is set again each time this fragment is shown, replacing whatever
        // another screen set.
        activity.setTitleBarMoreAction(R.drawable.dc_nav_add_more, this::onAddMoreClick);
    }

    private void onAddMoreClick(View view) {
        extraTransaction().start(ConnectedDevicesFragment.newInstance(activity.getPluginDeviceId(), null));
    }

    private void onAddDeviceClick(View view) {
        extraTransaction().start(ConnectedDevicesFragment.newInstance(activity.getPluginDeviceId(), null));
    }

    private void onRetryClick(View view) {
        loadSubDevices();
    }

    /**
     * The extra bundle carries the plugin device id and the sub-device id, the latter converted to
     * a string.
     */
    private void startWifiConnect(@NonNull SubDevice subDevice) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", activity.getPluginDeviceId());
        bundle.putString("subDeviceId", String.valueOf(subDevice.getId()));
        WifiConnectActivity.startWifiConnect(activity, 2, CalveRelUtils.getDeviceKey(activity.getDevice()), activity.getPluginDeviceId(), bundle);
    }

    /**
     * The consumer always gets one call: the fresh device, a stored copy on error, or null;
     * callers act only on non-null.
     */
    private void fetchSubDevice(long subDeviceId, Consumer<SubDevice> consumer) {
        showCircleProgress();
        SubDeviceInteractor subDeviceInteractor = new SubDeviceInteractor(activity, new ResultCallback<SubDevice>() {
            @Override
            public void onResponse(SubDevice subDevice) {
                hideCircleProgress();
                // A reply counts as usable only if it has at least one content entry; otherwise
                // the snackbar shows and the consumer gets null.
                if (subDevice != null && subDevice.getContent() != null && !subDevice.getContent().isEmpty()) {

                    // Each entry with a matching id is replaced and its cell redrawn; set keeps
                    // the list size, so the loop is not disturbed.
                    for (SubDevice item : subDevices) {
                        if (item.getId() == subDevice.getId()) {
                            int index = subDevices.indexOf(item);
                            subDevices.set(index, subDevice);
                            adapter.notifyItemChanged(index);
                        }
                    }

                    consumer.accept(subDevice);
                } else {
                    activity.showSnackById(R.string.net_error);
                    consumer.accept(null);
                }
            }

            @Override
            public void onError(int i, String s) {
                hideCircleProgress();
                // On error the activity's stored copy is tried, but the network error snackbar
                // still shows even when that copy is used.
                SubDevice subDevice = activity.loadSubDevice(subDeviceId);
                if (subDevice != null && subDevice.getContent() != null && !subDevice.getContent().isEmpty()) {
                    consumer.accept(subDevice);
                } else {
                    consumer.accept(null);
                }
                activity.showSnackById(R.string.net_error);
            }
        });
        // The long id is narrowed to int for the request, as in the details screen.
        subDeviceInteractor.requestSubdevice((int) subDeviceId, activity.getPluginDeviceId());
    }

    private void loadSubDevices() {
        // The spinner appears only when showLoading is set; both callbacks call hideCircleProgress
        // either way.
        if (showLoading) {
            showCircleProgress();
        }

        // 请求网络数据
        SubDeviceListInteractor subDeviceInteractor = new SubDeviceListInteractor(activity, new ResultCallback<List<SubDevice>>() {
            @Override
            public void onResponse(List<SubDevice> subDeviceList) {
                hideCircleProgress();
                // Clearing before the check means a null or empty reply also empties the list.
                subDevices.clear();
                if (subDeviceList != null && subDeviceList.size() > 0) {
                    descText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    subDevices.addAll(subDeviceList);
                } else {
                    // An empty server list wipes the cached sub-devices and shows the add-device
                    // state, because true is passed as network available.
                    deviceDbManager.clearSubDevices();
                    showEmptyState(true);
                }
                boolean notEmpty = !subDevices.isEmpty();
                // The adapter is refreshed only when items exist; with no items the grid has
                // already been hidden.
                if (adapter != null & notEmpty) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int i, String s) {
                hideCircleProgress();
                // 网络请求失败时，尝试从数据库加载
                List<DBSubDeviceInfo> dbSubDevices = deviceDbManager.querySubDevices(activity.getPluginDeviceId());
                if (dbSubDevices != null && !dbSubDevices.isEmpty()) {
                    showCachedDevices(dbSubDevices);
                }

                // A null query result leaves the screen unchanged; an empty one shows the empty
                // state, choosing add or retry from hasInternetAccess.
                if (dbSubDevices != null && dbSubDevices.isEmpty()) {
                    showEmptyState(WifiNetworkUtils.hasInternetAccess());
                }
            }
        });
        subDeviceInteractor.requestSubdeviceList(activity.getPluginDeviceId());
    }

    private void showDetailsFragment(SubDevice subDevice) {
        // The details fragment gets the freshly fetched device as its JSON argument.
        SubDeviceDetailsFragment fragment = SubDeviceDetailsFragment.newInstance(JsonUtils.toJson(subDevice));
        extraTransaction()
                .setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit, R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                .start(fragment);
    }

    private class SubDeviceAdapter extends RecyclerView.Adapter<SubDeviceAdapter.SubDeviceViewHolder> {
        @NonNull
        @Override
        public SubDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_sub_device_connected, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SubDeviceViewHolder holder, int position) {
            SubDevice subDevice = subDevices.get(position);
            if (subDevice == null) {
                return;
            }
            // Only type 1 sets the name and icon; international builds use a different icon.
            if (subDevice.getType() == 1) {
                holder.nameText.setText(R.string.dc_tire_pressure);
                if (CalveRelUtils.isIntlBuild()) {
                    holder.iconImage.setImageResource(R.mipmap.dc_sub_device_tire_pressure_ex);
                } else {
                    holder.iconImage.setImageResource(R.mipmap.dc_sub_device_tire_pressure);
                }
            }
            // Both listeners are set again on every bind and capture this position's SubDevice.
            holder.itemView.setOnClickListener(v -> onItemClick(subDevice, v));
            holder.detailsButton.setOnClickListener(v -> onDetailsClick(subDevice, v));
        }

        private void onItemClick(SubDevice subDevice, View view) {
            // Taps that ClickThrottle reports as too fast are ignored.
            if (ClickThrottle.isFastClick()) return;
            if (subDevice.getType() == 1) {
                // The device is refreshed first; the Wi-Fi connect flow starts only if a usable
                // copy comes back.
                fetchSubDevice(subDevice.getId(), this::onConnectDevice);
            }
        }

        private void onConnectDevice(SubDevice subDevice){
            if (subDevice != null) {
                startWifiConnect(subDevice);
            }
        }

        private void onDetailsClick(SubDevice subDevice, View view) {
            if (subDevice.getType() == 1) {
                // The device is refreshed first; details open only if a usable copy comes back.
                fetchSubDevice(subDevice.getId(), this::onShowDetails);
            }
        }

        private void onShowDetails(SubDevice subDevice){
            if (subDevice != null) {
                showDetailsFragment(subDevice);
            }
        }

        @Override
        public int getItemCount() {
            return subDevices.size();
        }

        public class SubDeviceViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameText;
            private final ImageView iconImage;
            private final ImageView detailsButton;

            public SubDeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvSubDeviceName);
                iconImage = itemView.findViewById(R.id.ivSubDevice);
                detailsButton = itemView.findViewById(R.id.ivDetails);
            }
        }
    }

    public static SubDeviceListFragment newInstance() {
        SubDeviceListFragment fragment = new SubDeviceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void onBindStateChanged(Boolean notify) {
        LogUtils.e("sss", "createView: 解绑 绑定 或更新成功 ");
        // The posted value sets the spinner choice for this load and for later loads until the
        // next event.
        showLoading = notify;
        loadSubDevices();
    }

    /**
     * Hides the grid and shows the empty view: true gives the no-device art with an add button,
     * false gives the no-network art with retry.
     */
    private void showEmptyState(boolean isNetworkAvailable) {
        descText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (isNetworkAvailable) {
            statusImage.setImageResource(R.mipmap.ic_empty_no_device);
            statusText.setText(getString(R.string.device_empty));
            addButton.setText(getString(R.string.add_device));
            // The button's listener is replaced on every call, so it always matches the current
            // state.
            addButton.setOnClickListener(this::onAddDeviceClick);
        } else {
            statusImage.setImageResource(R.mipmap.ic_empty_no_network);
            statusText.setText(R.string.dc_net_error);
            addButton.setText(R.string.dc_retry);
            addButton.setOnClickListener(this::onRetryClick);
        }
    }

    /**
     * Rebuilds the list from cached rows; an empty or null list leaves the current items alone.
     */
    private void showCachedDevices(List<DBSubDeviceInfo> dbSubDevices) {
        if (dbSubDevices != null && dbSubDevices.size() > 0) {
            subDevices.clear();
            descText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            for (DBSubDeviceInfo dbSubDevice : dbSubDevices) {
                SubDevice subDevice = new SubDevice();
                subDevice.setId(dbSubDevice.getId());
                subDevice.setType(dbSubDevice.getType());
                String contentJson = dbSubDevice.getContent();
                // Content is parsed only when the column is non-empty; otherwise it stays unset,
                // which fetchSubDevice treats as unusable.
                if (!TextUtils.isEmpty(contentJson)) {
                    List<SubDevice.ContentBean> contents = JsonUtils.fromJson(contentJson, new TypeToken<List<SubDevice.ContentBean>>() {
                    }.getType());
                    subDevice.setContent(contents);
                }
                subDevice.setOfflineDeviceId(dbSubDevice.getOfflineDeviceId());
                subDevices.add(subDevice);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
