/*
 * Shows the cloud gallery's file list with paging, a device and time-range filter mode, and a tip
 * row that opens the recycle bin. refresh() fetches the overview first and then the first
 * unfiltered page into the inherited groups. loadMore() continues from the create timestamp of the
 * last file received, with one cursor for the normal list and another for the filtered list. The
 * title-bar filter icon loads the device list and opens a dialog. The chosen devices and time
 * bounds set filterMode, and loadFilteredFiles() fills tempGroups. resetFilter() puts the overview
 * and groups back and clears every filter field.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.CloudGalleryFilterDialog;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.base.utils.DensityUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class CloudGalleryListFragment2 extends CloudGalleryListFragment {
    public static final String TAG13 = CloudGalleryListFragment2.class.getSimpleName();
    /**
     * A page returned with this many files is treated as possibly followed by more; a shorter page
     * marks the end.
     */
    private static final int PAGE_SIZE2 = 20;
    public static final int REQUEST_CODE_FILTER = 1;
    /**
     * Cursor for the unfiltered list: its create timestamp is sent as the anchor for the next
     * page, so a successful refresh must set it before loadMore runs.
     */
    private CloudGalleryFile normalLastFile;
    /**
     * Cursor for the filtered list; set by the first filtered page and cleared by resetFilter.
     */
    private CloudGalleryFile filterLastFile;
    private LinearLayout tipView;
    /**
     * Set to true once the recycle bin reports at least one file; resetFilter uses it to decide
     * whether the tip row comes back.
     */
    private boolean hasFiles;
    private RecyclerView labelList;
    private LabelAdapter labelAdapter;
    /**
     * Filter time bounds; null in normal mode, and -1 when they come from a result bundle without
     * the keys.
     */
    private Long startTime;
    private Long endTime;

    private FullscreenErrorView errorView;
    private ImageView imageView;
    private TextView textView;

    /**
     * Devices returned by the server, handed to the filter dialog.
     */
    private List<CloudGalleryDevice> deviceList = new ArrayList<>();
    /**
     * Devices chosen in the filter; supplies both the device ids for requests and the rows of the
     * label list.
     */
    private List<CloudGalleryDevice> selectedDevices = new ArrayList<>();

    /**
     * 筛选的点击事件
     */
    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores rapid repeat taps so the device request and dialog are not started twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (!filterMode) {
                if (!WifiNetworkUtils.hasInternetAccess()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                    return;
                }
                loadDeviceList();
            } else {
                resetFilter();
            }
        }
    };

    public static CloudGalleryListFragment2 newInstance() {
        return new CloudGalleryListFragment2();
    }
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Gives the adapter an empty overview until refresh replaces it with the server's.
        overView = new CloudGalleryOverView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void initViews(View fragmentView) {
        super.initViews(fragmentView);
        setTitleText(getString(R.string.cloud_space));
        tipView = fragmentView.findViewById(R.id.recycler_tip_view);

        labelList = fragmentView.findViewById(R.id.label_list);
        // Horizontal row of labels, one per selected device.
        labelList.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));

        labelList.addItemDecoration(new ItemSpaceDecoration());

        labelAdapter = new LabelAdapter();
        labelList.setAdapter(labelAdapter);
        // Header taps open the help page.
        adapter.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
            }
        });

        // The tip row leads to the recycle bin page.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                start(CloudGalleryRecycleFragment.newInstance());
            }
        });
        errorView = fragmentView.findViewById(R.id.fullscreen_error_root);

    }

    public void openHelpPage() {
        Intent help = new Intent(requireActivity(), WebViewActivity.class);
        // The help URL comes from the app configuration's parameter list.
        help.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5CloudGalleryHelp);
        startActivity(help);
    }

    /**
     * Passes the overview to the adapter only outside filter mode. An empty list shows either the
     * no-network message or an empty image and text, and filter mode uses the no-record variants.
     */
    public void showListOrEmpty(List<CloudGalleryAdapter.DateGroup> groups, boolean isNetworkError) {
        adapter.setData(filterMode ? null : overView, groups);
        if (hasData()) {
            errorView.setVisibility(View.GONE);
        } else {
            if (isNetworkError) {
                errorView.showMessage(ContextCompat.getDrawable(requireContext(), R.mipmap.ic_empty_no_network),
                        getString(R.string.net_error), null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), filterMode ? R.mipmap.ic_empty_no_record : R.mipmap.ic_empty_no_content);
                String text = getString(filterMode ? R.string.empty_no_recode : R.string.empty_no_content);
                errorView.showError(drawable, text, null, null, null);
            }
        }
        // The title-bar icons depend on hasData(), so they are updated after the adapter gets its
        // new data.
        adapter.notifyDataChanged();
        updateTitleBar();
    }

    @Override
    public void loadMore() {
        // Chooses the cursor for the current mode; it must be non-null.
        CloudGalleryFile lastFile = filterMode ? filterLastFile : normalLastFile;
        // Uses the same device ids and time bounds as the filtered query. In normal mode the id
        // list is empty and both bounds are null.
        addDisposable(MiDriveApi.getCloudGalleryFiles(getDeviceIds(), startTime, endTime, lastFile.getCreateTimestamp(), PAGE_SIZE2)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(final MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getFileList() != null && result.resultBodyObject.getFileList().size() > 0) {
                            // The last file of this page becomes the anchor for the next one.
                            CloudGalleryFile lastFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                            if (filterMode) {
                                filterLastFile = lastFile;
                            } else {
                                normalLastFile = lastFile;
                            }
                            showMoreData(adapter.getDateGroups(), result.resultBodyObject.getFileList());
                            // Finishes after 200 ms as a success and marks the end when the page
                            // is short, e.g. 13 files < 20 means no more data.
                            refreshLayout.finishLoadMore(200, true, (result.resultBodyObject.getFileList().size() < PAGE_SIZE2));
                        } else {
                            // A failed or empty page ends loading as a failure without marking the
                            // end.
                            refreshLayout.finishLoadMore(200, false, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.finishLoadMore(false);
                    }
                }));
    }


    @Override
    public void refresh() {
        // Chains two requests. If the overview fails, Observable.just passes that failed result
        // through, so the subscriber handles it the same way and no file request is made.
        addDisposable(MiDriveApi.getCloudGalleryOverView()
                .flatMap(new Function<MaiCommonResult<CloudGalleryOverView>, Observable<MaiCommonResult<CloudGalleryOverView>>>() {
                    @Override
                    public Observable<MaiCommonResult<CloudGalleryOverView>> apply(@NonNull MaiCommonResult<CloudGalleryOverView> firstResult) throws Exception {
                        if (firstResult.isSuccess() && firstResult.resultBodyObject != null) {
                            LogUtils.e(TAG13, " getCloudGalleryOverView " + String.valueOf(firstResult.resultBodyObject));
                            CloudGalleryListFragment2.this.overView = firstResult.resultBodyObject;
                            // No devices, no time bounds and no cursor: the first page of the
                            // unfiltered list.
                            return MiDriveApi.getCloudGalleryFiles(null, null, null, null, PAGE_SIZE2);
                        }
                        return Observable.just(firstResult);
                    }
                })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        // Groups are cleared before the rebuild, so an empty or failed response
                        // leaves the list empty.
                        groups.clear();

                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null && result.resultBodyObject.getFileList() != null && result.resultBodyObject.getFileList().size() > 0) {
                                // 最后一个文件用作下一页的起点
                                CloudGalleryFile lastFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                                normalLastFile = lastFile;
                                // For example, 20 files returned sets hasMore, and 19 clears it.
                                hasMore = result.resultBodyObject.getFileList().size() >= PAGE_SIZE2;
                                // 构建分组
                                buildGroups(groups, result.resultBodyObject.getFileList(), false);
                            }
                            // The recycle bin is checked only after a successful refresh.
                            checkRecycleHasFiles();
                        } else {
                            showError(getString(result.getDisplayErrorStringRes()));
                        }
                        showListOrEmpty(groups, false);

                        refreshLayout.finishRefresh(result.isSuccess());
                        // Load-more is enabled only when the last full page suggested more files.
                        refreshLayout.setEnableLoadMore(hasMore);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Shows the no-network variant of the empty state and disables paging.
                        showListOrEmpty(groups, true);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                    }
                }));
    }

    /**
     * Requests the first page of the recycle bin. Any file there shows the tip row, and errors are
     * ignored. Nothing here sets hasFiles back to false.
     */
    private void checkRecycleHasFiles() {
        addDisposable(MiDriveApi.getRecycleFiles(null, PAGE_SIZE2)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess() && result.resultBodyObject != null && result.resultBodyObject.getFileList() != null && result.resultBodyObject.getFileList().size() > 0) {
                            hasFiles = true;
                            showTipView();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_cloud_gallery, container);
        initViews(fragmentView);
    }

    @Override
    public boolean onBackPressedSupport() {
        if (filterMode) {
            resetFilter();
        } else if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            _mActivity.finish();
        }
        return true;
    }

    /**
     * Returns to the normal list. Filter fields are cleared before the adapter gets the overview
     * and groups again. The flags are restored after the swap: refresh and load-more, which
     * filtering disabled, and the no-more-data state left by filtered paging.
     */
    private void resetFilter() {
        errorView.setVisibility(View.GONE);
        filterMode = false;
        tempGroups.clear();
        selectedDevices.clear();
        filterLastFile = null;
        startTime = null;
        endTime = null;

        adapter.setData(overView, groups);
        adapter.notifyDataChanged();
        // Starts the restored list from the top.
        recyclerView.scrollToPosition(0);

        labelList.setVisibility(View.GONE);
        // The tip row reappears only if the recycle bin was found to hold files.
        tipView.setVisibility(hasFiles ? View.VISIBLE : View.GONE);

        updateTitleBar();
        refreshLayout.setNoMoreData(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        setTitleText(getString(R.string.cloud_space));

    }

    private void handleDeviceListResult(MaiCommonResult<List<CloudGalleryDevice>> result) throws Exception {
        // Progress started in loadDeviceList is hidden before the result is used.
        hideCircleProgress();
        if (result.isSuccess()) {
            // Replaces the previous device list with the server's.
            deviceList = result.resultBodyObject;
            showDeviceFilterDialog();
        } else {
            showSnack(result.getDisplayErrorStringRes());
        }
    }

    private void loadDeviceList() {
        // The progress indicator stays up until one of the two handlers hides it.
        showCircleProgress();
        addDisposable(MiDriveApi.getCloudGalleryDevices().subscribe(
                result -> handleDeviceListResult(result),
                throwable -> handleDeviceLoadError(throwable)
        ));
    }

    /**
     * A failed device request only hides the progress; no message is shown.
     */
    private void handleDeviceLoadError(Throwable throwable) throws Exception {
        hideCircleProgress();

    }

    private void showDeviceFilterDialog() {
        // The dialog gets the same date format that updateFilterView uses for the title.
        CloudGalleryFilterDialog filterDialog = new CloudGalleryFilterDialog((CustomActivity) _mActivity, dateFormat);
        filterDialog.setDevices(deviceList);
        filterDialog.setFilterListener(new CloudGalleryFilterDialog.FilterListener() {
            @Override
            public void onFilter(List<CloudGalleryDevice> devices, Long startTime, Long endTime) {
                selectedDevices = devices;
                filterMode = true;
                CloudGalleryListFragment2.this.startTime = startTime;
                CloudGalleryListFragment2.this.endTime = endTime;
                refreshLayout.setEnableRefresh(false);
                loadFilteredFiles();
            }
        });
        filterDialog.show();
    }


    /**
     * The tip row and the label list are not shown together.
     */
    private void showTipView() {
        tipView.setVisibility(View.VISIBLE);
        labelList.setVisibility(View.GONE);
    }

    /**
     * Filter and edit icons appear only when the list has data. In filter mode, updateFilterView
     * runs afterwards and sets the highlighted filter icon even when the list is empty.
     */
    private void updateTitleBar() {
        if (hasData()) {
            setMore1Icon(R.drawable.ic_nav_filter, filterClickListener);
            setMore2Icon(R.drawable.ic_nav_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterSelectMode();
                }
            });
        } else {
            hideMore1();
            hideMore2();
        }

    }

    private void updateFilterView() {
        setMore1Icon(R.drawable.ic_nav_filter_highlight, filterClickListener);

        // The range appears in the title only when both bounds are positive, so the -1 default
        // from a result bundle leaves the title unchanged.
        if ((endTime != null && endTime > 0L) && (startTime != null && startTime > 0L))
            setTitleText(getString(R.string.selection_range_from_to, dateFormat.format(new Date(startTime)), dateFormat.format(new Date(endTime))));

        if (selectedDevices.isEmpty()) {
            labelList.setVisibility(View.GONE);
        } else {
            labelList.setVisibility(View.VISIBLE);
            // The adapter reads selectedDevices directly, so the list must be refreshed after a
            // new selection.
            labelAdapter.notifyDataSetChanged();
        }

        tipView.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        LogUtils.e(TAG13, "  " + requestCode + "   " + resultCode);
        // Accepts a filter result only for request code 1 with result code 1 and a bundle. The
        // bundle's key_param1 to key_param3 carry devices, start and end time.
        if (requestCode == REQUEST_CODE_FILTER && resultCode == 1 && data != null) {
            selectedDevices = data.getParcelableArrayList("key_param1");
            filterMode = true;
            startTime = data.getLong("key_param2", -1);
            endTime = data.getLong("key_param3", -1);
            refreshLayout.setEnableRefresh(false);
            loadFilteredFiles();
        }
    }

    /**
     * Fetches the first filtered page with no cursor into tempGroups. Any failure shows a message
     * where one applies and returns to the normal list.
     */
    private void loadFilteredFiles() {
        showCircleProgress();
        addDisposable(MiDriveApi.getCloudGalleryFiles(getDeviceIds(), startTime, endTime, null, PAGE_SIZE2)
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(final MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        hideCircleProgress();
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null && result.resultBodyObject.getFileList() != null && result.resultBodyObject.getFileList().size() > 0) {
                                // Same rule as refresh: a full page of 20 means more may follow.
                                hasMore = result.resultBodyObject.getFileList().size() >= PAGE_SIZE2;
                                LogUtils.e(TAG13, "loadFilterData" + "  " + result.resultBodyObject.getFileList().size());
                                filterLastFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                                buildGroups(tempGroups, result.resultBodyObject.getFileList(), false);
                            } else {
                                // An empty filtered result disables load-more and falls through to
                                // the empty state.
                                hasMore = false;

                            }
                            showListOrEmpty(tempGroups, false);
                            // Must follow showListOrEmpty, whose updateTitleBar call would
                            // otherwise replace the highlighted filter icon.
                            updateFilterView();
                            refreshLayout.setEnableLoadMore(hasMore);
                        } else {
                            // A server error leaves filter mode straight away.
                            showSnack(result.errorMessage);
                            resetFilter();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideCircleProgress();
                        // The network hint is shown only when offline, but the filter is reset on
                        // any error.
                        if (!WifiNetworkUtils.hasInternetAccess()) {
                            showSnack(getString(R.string.common_hint_network_unavailable));
                        }
                        resetFilter();
                    }
                }));
    }

    /**
     * Maps the selected devices to their ids in the same order; an empty selection gives an empty
     * list.
     */
    public List<String> getDeviceIds() {
        List<String> deviceIds = new ArrayList<>();
        for (CloudGalleryDevice device : selectedDevices) {
            deviceIds.add(device.getDeviceId());
        }
        return deviceIds;
    }

    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cloud_gallery_laber_header, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            holder.bind(selectedDevices.get(position));
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, which the result bundle can supply.
            return selectedDevices != null ? selectedDevices.size() : 0;
        }
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv);
        }

        /**
         * The label defaults to the device id. If type and module are both known and a plugin
         * matches, it uses the plugin's device name, or the plugin's own name when that is missing
         * or empty.
         */
        public void bind(CloudGalleryDevice device) {
            Integer deviceType = device.getDeviceType();
            Integer deviceModule = device.getDeviceModule();

            String deviceName = device.getDeviceId();
            if (deviceType != null && deviceModule != null) {
                DeviceType type = new DeviceType();
                type.setType(deviceType);
                type.setModule(deviceModule);
                IPlatformPlugin plugin = AppUtils.findPluginForDevice(_mActivity, type);
                if (plugin != null) {
                    PlatformDevice platformDevice = plugin.getDevice(device.getDeviceId());
                    if (platformDevice != null && !TextUtils.isEmpty(platformDevice.getName())) {
                        deviceName = platformDevice.getName();
                    } else {
                        deviceName = plugin.getPluginName();
                    }
                }
            }
            labelText.setText(deviceName);
        }
    }

    private class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * 15 dp converted to pixels once, when the decoration is created.
         */
        int spacing = (int) DensityUtils.dpToPx(getResources(), 15);


        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Each label gets the spacing on both sides, so neighbours end up 30 dp apart, with 15
            // dp at the ends.
            outRect.set(spacing, 0, spacing, 0);
        }
    }

    private void showError(String message) {
        showSnack(message);
    }
}
