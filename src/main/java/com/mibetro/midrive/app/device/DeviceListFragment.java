/*
 * Shows the signed-in user's devices as a list, with pull-to-refresh and paged load-more. A
 * refresh first reports offline local devices and then requests the first page of two server
 * streams, card devices and offline devices. Each stream is buffered in its own
 * DeviceListPipeLine, and DeviceListManager merges them into one ordered list for
 * DeviceListAdapter2. When a request fails, devices cached by the plugins are shown instead.
 * Login, logout and auto-refresh bus events only set pendingRefresh; the refresh runs when the
 * fragment is resumed or next becomes visible.
 */
package com.mibetro.midrive.app.device;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppBaseFragment;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import functions.ResultCallback;
import refresh.RefreshLayout;
import account.service.DeviceListRequest;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends AppBaseFragment {

    /**
     * Refresh steps for loadStep: a pull refresh always starts at STEP_REPORT_OFFLINE, and only a
     * successful report moves on to STEP_LOAD_HOME_PAGE.
     */
    public final static int STEP_REPORT_OFFLINE = 0;
    public final static int STEP_LOAD_HOME_PAGE = 1;
    /**
     * Used both as the per-stream request size and as the number of merged devices added to the
     * list by each fillPage call.
     */
    private final static int PAGE_SIZE = 30;
    private static final String TAG = DeviceListFragment.class.getSimpleName();

    /**
     * Set in onCreate by casting the host, which happens before createView, so initViews and the
     * adapter receive a non-null activity.
     */
    private MainActivity activity;
    private View titleBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView addDeviceButton;
    private ImageView scanQrcodeButton;
    private DeviceListAdapter2 adapter;

    /**
     * Updated whenever a refresh request ends, whether it succeeded or failed, and read by
     * onPullRefresh to throttle pulls.
     */
    private long lastRefreshTime;
    /**
     * The two pipelines are created here but are also held by deviceManager, so data set or
     * appended here is what fillPage reads.
     */
    private DeviceListPipeLine cardDevicePipeLine;
    private DeviceListPipeLine offlineDevicePipeLine;
    private DeviceListManager deviceManager;

    /**
     * Set by requestRefresh and cleared only once refreshIfVisible has acted on it, so an event
     * that arrives while hidden is not lost.
     */
    private boolean pendingRefresh;


    public static DeviceListFragment newInstance() {
        Bundle args = new Bundle();
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));
        addDeviceButton = view.findViewById(R.id.iv_nav_add_device);
        scanQrcodeButton = view.findViewById(R.id.iv_nav_scan_qrcode);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        // Adds 24dp above the first item only, 16dp on both sides and 12dp below every item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = (int) DensityUtils.dpToPx(getResources(), 24f);
                }
                outRect.left = (int) DensityUtils.dpToPx(getResources(), 16f);
                outRect.right = (int) DensityUtils.dpToPx(getResources(), 16f);
                outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 12f);
            }
        });
        // The pipelines must exist before the manager is built, because the manager keeps these
        // same references. Passing true enables plugin syncing in the manager.
        cardDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        deviceManager = new DeviceListManager(getActivity(), true, cardDevicePipeLine, offlineDevicePipeLine);
        adapter = new DeviceListAdapter2(activity);
        recyclerView.setAdapter(adapter);
        adapter.attachTo(recyclerView);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container);
        LogUtils.e(TAG, "createView ");
        initViews(view);
        initListeners();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        LogUtils.e(TAG, "lazyInit ");
        startInitialRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) _mActivity;
        LiveDataBus.getInstance()
                .with("auto_refresh", String.class)
                .observe(this, this::onAutoRefreshEvent);
        LiveDataBus.getInstance()
                .with("user_login_in", String.class)
                .observe(this, this::onLoginInEvent);
        LiveDataBus.getInstance()
                .with("user_login_out", String.class)
                .observe(this, this::onLoginOutEvent);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        LogUtils.e(TAG, "onVisible ");
        refreshIfVisible();
    }

    /**
     * Runs a refresh only for a signed-in user, with load-more turned off until a first page
     * arrives. Otherwise both gestures are disabled and the empty state is shown.
     */
    private void startInitialRefresh() {
        if (LoginManager2.getInstance().isLoggedIn()) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.autoRefresh(100, 500, 1F, false);
        }else {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            adapter.showEmptyState();
        }
    }

    private void initListeners() {
        addDeviceButton.setOnClickListener(this::onAddDeviceClick);
        scanQrcodeButton.setOnClickListener(this::onScanQrcodeClick);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMoreEvent);
    }

    private void onLoadMoreEvent(@NonNull RefreshLayout refreshLayout1) {
        loadMore();
    }

    private void onPullRefresh(RefreshLayout refreshLayout) {
        // Ignores a pull that comes within 3000 ms of the last finished refresh. For example, a
        // refresh that ended at t=10000 blocks pulls until t=13000 and only closes the spinner.
        if (System.currentTimeMillis() - lastRefreshTime <= 3000) {
            this.refreshLayout.finishRefresh();
            return;
        }
        loadStep(DeviceListFragment.STEP_REPORT_OFFLINE);
    }

    private void onAddDeviceClick(View v) {
        RouteNavigator.navigateToWithActivity("/app_second/plugin/select", activity);
    }

    private void onScanQrcodeClick(View v) {
        // The scanner opens only through runWithPermissions with the CAMERA permission.
        activity.runWithPermissions(this::openQrcodeScanner, null, Manifest.permission.CAMERA);
    }

    private void openQrcodeScanner() throws Exception {
        RouteNavigator.navigateToWithActivity("/app_second/qrcode", activity);
    }

    private void onAutoRefreshEvent(String str) {
        // Each bus handler acts only when the payload equals its own key.
        if (str.equals("auto_refresh")) {
            LogUtils.e(TAG, "AppBusKey.AUTOREFRESH ");
            requestRefresh();
        }
    }

    private void onLoginInEvent(String str) {
        if (str.equals("user_login_in")) {
            LogUtils.e(TAG, "AppBusKey.LOGIN_IN ");
            requestRefresh();
        }
    }

    private void onLoginOutEvent(String str) {
        if (str.equals("user_login_out")) {
            LogUtils.e(TAG, "AppBusKey.LOGIN_OUT ");
            // Stops any progress and running refresh first. The refresh that follows finds no
            // login, so it clears the manager and shows the empty state.
            hideCircleProgress();
            refreshLayout.finishRefresh();
            requestRefresh();
        }
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing unless the view exists and a refresh was requested. The list is scrolled to the
     * top so the refresh header can show.
     */
    private void refreshIfVisible() {
        if (recyclerView != null && pendingRefresh) {
            LogUtils.e(TAG, "refresh ");
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            }
            if (LoginManager2.getInstance().isLoggedIn()) {
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.autoRefresh(100, 500, 1F, false);
            }else {
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                // Drops the previous user's devices and the manager's pending items, so a later
                // login starts from an empty list.
                deviceManager.clear();
                adapter.showEmptyState();
            }
            pendingRefresh = false;
        }
    }

    private void requestRefresh() {
        // Both branches set pendingRefresh. When the fragment is not resumed, onVisible applies it
        // later through refreshIfVisible.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            pendingRefresh = true;
            refreshIfVisible();
        } else {
            pendingRefresh = true;
        }
    }

    private void loadStep(int step) {
        if (step == STEP_REPORT_OFFLINE) {
            LogUtils.e(TAG, "STEP_REPORT_OFFLINE");
            // On failure the second callback argument is shown as the toast text, and already
            // displayed or plugin-cached devices are kept.
            AppUtils.reportOfflineLocalDevices(activity, new ResultCallback<Boolean, String>() {
                @Override
                public void onResult(Boolean b, String offlineDeviceSn) throws Exception {
                    if (b) {
                        loadStep(STEP_LOAD_HOME_PAGE);
                    } else {
                        lastRefreshTime = System.currentTimeMillis();
                        refreshLayout.finishRefresh();
                        showToast(offlineDeviceSn);
                        showCachedDevices();
                    }
                }
            });
        } else if (step == STEP_LOAD_HOME_PAGE) {
            LogUtils.e(TAG, "STEP_GET_HOME_PAGE_STREAM");
            // Null bind times with PAGE_SIZE for both streams ask for the first page of each
            // stream.
            new DeviceListRequest(activity, new callback.ResultCallback<AccountDeviceDataPage>() {
                @Override
                public void onFailure(int errorCode, String errMsg) {
                    lastRefreshTime = System.currentTimeMillis();
                    refreshLayout.finishRefresh();
                    showToast(errMsg);
                    showCachedDevices();
                }

                @Override
                public void onResponse(AccountDeviceDataPage dataPage) {
                    lastRefreshTime = System.currentTimeMillis();
                    // A new first page replaces both buffers, and the manager is cleared before
                    // the merge so old rows and pending items are not reused.
                    cardDevicePipeLine.setData(dataPage.getCardeviceserviceCardeviceList());
                    offlineDevicePipeLine.setData(dataPage.getOfflinedeviceserviceDeviceList());
                    deviceManager.clear();
                    deviceManager.fillPage(PAGE_SIZE);
                    // When neither stream returned anything, load-more is disabled and the empty
                    // state replaces the list.
                    if (deviceManager.getCount() <= 0) {
                        refreshLayout.setEnableLoadMore(false);
                        adapter.showEmptyState();
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        List<PlatformDevice> devices = new ArrayList<>();
                        // Copies all merged devices, at most PAGE_SIZE after one fillPage, into a
                        // new list that replaces the adapter's contents.
                        for (int i = 0; i < deviceManager.getCount(); i++) {
                            devices.add(deviceManager.getDevice(i));
                        }
                        adapter.replaceDevices(devices);
                        // No-more-data is set only when no pending item remains and both pipelines
                        // are complete.
                        if (!deviceManager.hasPendingData()) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                    refreshLayout.finishRefresh();
                }
            }).getAllDeviceForUserByTime(null, PAGE_SIZE, null,
                    PAGE_SIZE);
        }
    }

    /**
     * Used after a failed refresh. An already filled list is left alone; otherwise devices cached
     * by each plugin are loaded, sorted by bind time.
     */
    private void showCachedDevices() {
        if (deviceManager.getCount() > 0) {
            return;
        }
        deviceManager.collectDevices();
        List<PlatformDevice> devices = new ArrayList<>();
        for (int i = 0; i < deviceManager.getCount(); i++) {
            devices.add(deviceManager.getDevice(i));
        }
        adapter.replaceDevices(devices);
    }

    private void showToast(String msg) {
        ToastManager.makeErrorToast(activity, msg);
    }

    /**
     * Fetches a new page only for the pipelines that report they need one, using each one's last
     * bind time as the cursor. A stream that is not asked for gets a null time and size 0.
     */
    public void loadMore() {
        Long cardBindTime = null;
        int cardPageSize = 0;
        Long offlineBindTime = null;
        int offlinePageSize = 0;
        if (cardDevicePipeLine.needLoadNextPage()) {
            cardBindTime = cardDevicePipeLine.getLastBindTime();
            cardPageSize = PAGE_SIZE;
        }
        if (offlineDevicePipeLine.needLoadNextPage()) {
            offlineBindTime = offlineDevicePipeLine.getLastBindTime();
            offlinePageSize = PAGE_SIZE;
        }
        // When neither stream needs the server, the next page is merged from data already
        // buffered, with no request.
        if (cardPageSize == 0 && offlinePageSize == 0) {
            int lastCount = deviceManager.getCount();
            deviceManager.fillPage(PAGE_SIZE);
            List<PlatformDevice> devices = new ArrayList<>();
            for (int i = lastCount; i < deviceManager.getCount(); i++) {
                devices.add(deviceManager.getDevice(i));
            }
            adapter.addDevices(devices);
            if (!deviceManager.hasPendingData()) {
                refreshLayout.setNoMoreData(true);
            }
            refreshLayout.finishLoadMore();
            return;
        }
        // Copies are needed because the anonymous callback can only capture effectively final
        // locals, and the page sizes above are reassigned.
        int finalCardPageSize = cardPageSize;
        int finalOfflinePageSize = offlinePageSize;
        new DeviceListRequest(activity, new callback.ResultCallback<AccountDeviceDataPage>() {
            @Override
            public void onFailure(int errorCode, String errMsg) {
                refreshLayout.finishLoadMore();
                Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(AccountDeviceDataPage dataPage) {
                // Appends only to the streams that were requested, so a stream sent with size 0
                // never has data appended.
                if (finalCardPageSize > 0) {
                    cardDevicePipeLine.appendData(dataPage.getCardeviceserviceCardeviceList());
                }
                if (finalOfflinePageSize > 0) {
                    offlineDevicePipeLine.appendData(dataPage.getOfflinedeviceserviceDeviceList());
                }
                // The count is taken before fillPage so that only the newly merged devices are
                // passed to addDevices.
                int lastCount = deviceManager.getCount();
                deviceManager.fillPage(PAGE_SIZE);
                List<PlatformDevice> devices = new ArrayList<>();
                for (int i = lastCount; i < deviceManager.getCount(); i++) {
                    devices.add(deviceManager.getDevice(i));
                }
                adapter.addDevices(devices);
                if (!deviceManager.hasPendingData()) {
                    refreshLayout.setNoMoreData(true);
                }
                refreshLayout.finishLoadMore();
            }
        }).getAllDeviceForUserByTime(cardBindTime, cardPageSize,
                offlineBindTime, offlinePageSize);
    }

}
