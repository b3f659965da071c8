/*
 * Shows one media source's photos or videos from a device as a three-column grid grouped under
 * date labels. It adds pull-to-refresh, load-more, a month-range filter, multi-select download and
 * delete, and opening of a viewer or player. The rows live in the presenter, which is built around
 * this fragment, its BrowserAdapter and the MediaSourcesNode; the adapter, the counts and the
 * click handlers all read rows from presenter.getSelectedItems(). Rows are DateGroup labels with
 * their FileItem children, and selecting files keeps each group's selected flag in step. Empty and
 * network-error states raised before the view exists are held in flags and shown on the next
 * resume.
 */
package com.mibetro.calverel.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.model.MediaSourcesNode;
import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.activity.PhotoViewerActivityV2;
import com.mibetro.calverel.ui.activity.VideoPlayerActivity;
import com.mibetro.calverel.ui.helper.BatchFileTask;
import com.mibetro.calverel.ui.presenter.impl.HisiFileBrowserPresenter;
import com.mibetro.calverel.ui.presenter.impl.BrowserPresenterImpl;
import com.mibetro.calverel.ui.presenter.impl.KeepScreenHelper;
import com.mibetro.calverel.ui.presenter.MediaListView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.helper.ActionItem;
import com.mibetro.midrive.base.ui.helper.SelectModeCallback;
import com.mibetro.midrive.base.ui.helper.IconImageBinder;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.DateSelectorDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the view references, filter state and select-bar items for one source; sources and plugin
 * come from arguments or saved state in onCreate and are written back in onSaveInstanceState.
 */
public class BrowserFragment extends BaseFragment {
    /**
     * Bundle keys used both for the fragment arguments and for the saved instance state, so a
     * restored fragment reads the same values it was created with.
     */
    public static final String KEY_SOURCES = "sources";
    public static final String KEY_PLUGIN = "plugin";
    private static final String LOG_TAG = "BrowserFragment";
    /**
     * Row types: ListItem.type holds one of them and getItemViewType returns it. A TYPE_LABEL row
     * spans all three grid columns, while a TYPE_FILE row takes one.
     */
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_FILE = 2;
    /**
     * Request code for the video player; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_PLAYER = 8;
    /**
     * Formats a video's file time as 24-hour hours and minutes, for example 14:05, under its
     * thumbnail.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private MediaSourcesNode sources;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Told to stop its loading indicator when an empty or error state is shown or notifyListener
     * is called; may be null.
     */
    private LoadingCallback listener;

    private GridLayoutManager layoutManager;
    private BrowserAdapter adapter;
    /**
     * Set when showNetError or showEmptyState runs before the view is created; onResume replays
     * the call and clears the flag.
     */
    private boolean netErrorPending;
    private boolean emptyPending;
    private ImageDisplayer service;
    private BrowserActivity activity;

    /**
     * Built anew in each initViews call; the implementation depends on the model type code of the
     * activity's plugin.
     */
    private MediaListView presenter;

    /**
     * True from createView until onDestroy; decides whether an empty or error state is shown now
     * or deferred.
     */
    private boolean viewCreated;
    private View rootView;
    private ActionItem downloadButton;
    private ActionItem deleteButton;
    private IconImageBinder selectModeIcon;

    private ActionDialog deleteDialog;

    private View filterView;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Bounds of the date filter, filled from a picker's month start and month end. Both must be
     * set, and the first strictly earlier, before a range is applied.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Created lazily by showDatePicker and dropped by resetFilter, so after a reset the next tap
     * builds fresh dialogs.
     */
    DateSelectorDialog startPicker;
    DateSelectorDialog endPicker;

    private ActionDialog filterDialog;

    /**
     * Created on the first player download result and reused for later ones.
     */
    private BatchFileTask downloadDialog;
    private String plugin;
    /**
     * Mirrors whether the refresh header is running, so setRefreshing only touches the layout when
     * the state really changes.
     */
    private boolean refreshing;

    /**
     * Common setup for both pickers: preselects the current time, sets the month-select title and
     * enables labels.
     */
    private void initDatePicker(DateSelectorDialog dateSelectorDialog) {
        dateSelectorDialog.setSelectedMillis(System.currentTimeMillis());
        dateSelectorDialog.setTitle(getString(R.string.dc_date_select_month));
        dateSelectorDialog.enableLabels();
    }

    /**
     * Runs as the action passed with the permission request in onDownloadClick. It hands the
     * download to the presenter through onLongClick with the fragment's root view, then leaves
     * select mode.
     */
    private void startDownload() throws Exception {
        presenter.onLongClick(getView());
        activity.exitSelectMode();
    }

    /**
     * Ignores rapid repeat taps, then asks the activity for write-storage permission and passes
     * startDownload as the action for that request.
     */
    private void onDownloadClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }

        activity.requestPermissions(this::startDownload, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Confirm action of the delete dialog. v is the delete button that opened it and is passed to
     * presenter.onViewClick; vv is the dialog button and is not used. Select mode ends afterwards.
     */
    private void onDeleteConfirmed(View v, View vv) {
        presenter.onViewClick(v);
        activity.exitSelectMode();
    }

    /**
     * Chooses the confirmation text from the media kind and the selection size. For videos,
     * selecting every file (countSelectedItems equal to countFileItems, say 4 of 4) gives
     * dc_new_video_delete_confirm, and 3 of 4 gives dc_delete_video_confirm. For photos, exactly
     * one selected gives the single-photo text and any other count gives the plural one. Each tap
     * builds a new dialog and keeps it in deleteDialog so onPause can dismiss it.
     */
    private void onDeleteClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        int messageId;
        if (sources.isVideo) {
            if (countSelectedItems() == countFileItems()) {
                messageId = R.string.dc_new_video_delete_confirm;
            } else {
                messageId = R.string.dc_delete_video_confirm;
            }
        } else {
            if (countSelectedItems() == 1) {
                messageId = R.string.dc_delete_single_photo_confirm;
            } else {
                messageId = R.string.dc_delete_photo_confirm;
            }
        }
        deleteDialog = new ActionDialog(activity);
        deleteDialog.setMessage(getString(messageId), Gravity.CENTER);
        deleteDialog.setLeftButton(getString(R.string.cancel), null);
        deleteDialog.setRightButton(getString(R.string.confirm), vv -> onDeleteConfirmed(v, vv));
        deleteDialog.show();
    }

    /**
     * Listener of startPicker. It reads that picker's month start into startDate, shows it in
     * year-month form, and passes endDate and the new startDate to endPicker.setDateRange with
     * false.
     */
    private void onEndDateSelected(int year, int month) {
        startDate = startPicker.getMonthStartDate();
        startTimeView.setText(DateUtils.format(startDate, getString(R.string.dc_date_formate_yyyyMM)));
        endPicker.setDateRange(endDate, startDate, false);
    }

    /**
     * Listener of endPicker. It reads that picker's month end into endDate, shows it in year-month
     * form, and passes startDate and the new endDate to startPicker.setDateRange with true.
     */
    private void onStartDateSelected(int year, int month) {
        endDate = endPicker.getMonthEndDate();
        endTimeView.setText(DateUtils.format(endDate, getString(R.string.dc_date_formate_yyyyMM)));
        startPicker.setDateRange(startDate, endDate, true);
    }

    /**
     * Validates the chosen range before applying it. Auto-dismiss is switched off first, so the
     * dialog stays open on each error toast: a missing start, a missing end, or a start not
     * strictly before the end (two equal dates fail). On success, the range text goes to the
     * filter title in a single-source activity; otherwise it replaces the activity title and the
     * bottom bar is hidden. The presenter then receives the range, and the filter button v flips
     * to selected, which onFilterClick reads as an active filter.
     */
    private void onFilterConfirm(View v, View vv) {
        filterDialog.setAutoDismiss(false);
        if (startDate == null) {
            ToastManager.makePlainToast(requireContext(), getString(R.string.dc_filter_select_start_time)).show();
            return;
        } else if (endDate == null) {
            ToastManager.makePlainToast(requireContext(), getString(R.string.dc_filter_select_end_time)).show();
            return;
        } else if (startDate.getTime() < endDate.getTime()) {
            filterDialog.setAutoDismiss(true);
            if (activity.isSingleSource()) {
                getBrowserActivity().showFilterTitle(String.format(getString(R.string.selection_range_from_to), startTimeView.getText(), endTimeView.getText()));
            } else {
                getBrowserActivity().setBottomBarVisible(false);
                getBrowserActivity().setTitle(String.format(getString(R.string.selection_range_from_to), startTimeView.getText(), endTimeView.getText()));
            }
            presenter.onDateRange(startDate, endDate);
            v.setSelected(!v.isSelected());
            filterDialog.dismiss();
            return;
        } else {
            ToastManager.makePlainToast(requireContext(), getString(R.string.dc_filter_date_range_error)).show();
            return;
        }
    }


    /**
     * Shows the empty picture with a photo or video message and hides the list; before the view
     * exists it only sets emptyPending for onResume.
     */
    public void showEmptyState() {
        if (viewCreated) {
            if (listener != null) {
                listener.onStopLoading();
            }
            setRecyclerVisibility(View.GONE);
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_empty), !sources.isVideo ? getString(R.string.dc_browser_photo_empty) : getString(R.string.dc_browser_video_empty), null);
        } else {
            emptyPending = true;
        }
    }

    /**
     * Starts a refresh, ends it at once and starts another, so any refresh under way is ended and
     * a new one begins.
     */
    public void resetRefreshLayout() {
        refreshLayout.autoRefresh();
        refreshLayout.finishRefresh();
        refreshLayout.autoRefresh();
    }

    /**
     * Counts TYPE_FILE rows in the presenter's list, selected or not, leaving labels out. For
     * [label, file, file, label, file] it returns 3; a null list gives 0.
     */
    public int countFileItems() {
        List<ListItem> list = presenter.getSelectedItems();
        if (list != null) {
            int size = 0;
            for (int i = 0; i < presenter.getSelectedItems().size(); i++) {
                if (presenter.getSelectedItems().get(i).type == TYPE_FILE)
                    size++;
            }
            return size;
        }
        return 0;
    }

    /**
     * Counts selected files. A selected label stands for all its children: their count is added
     * and the loop jumps over them, which relies on a group's files coming right after its label.
     * An unselected label falls through to its files one by one. For [A selected with 3 files, f,
     * f, f, B unselected, f selected, f] the result is 3 + 1 = 4.
     */
    public int countSelectedItems() {
        List<ListItem> list = presenter.getSelectedItems();
        if (list != null) {
            int size = 0;
            for (int i = 0; i < presenter.getSelectedItems().size(); i++) {
                ListItem item = presenter.getSelectedItems().get(i);
                if (item.type == TYPE_LABEL) {
                    if (item.selected) {
                        // a fully selected group counts all its files and skips over them
                        DateGroup group = (DateGroup) item;
                        int childCount = group.childCount();
                        size += childCount;
                        i += childCount;
                    }
                } else {
                    if (item.selected) {
                        size++;
                    }
                }
            }
            return size;
        }
        return 0;
    }

    /**
     * True when the presenter's list holds any row, label or file.
     */
    public boolean hasItems() {
        return (presenter.getSelectedItems() != null && presenter.getSelectedItems().size() > 0);
    }

    /**
     * Binds the refresh layout and the list. Must run after activity and sources are set, because
     * the presenter is built from sources and from the model type code of the activity's plugin.
     */
    public void initViews(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartLayout);
        CommonRefreshHeader refreshHeader = new CommonRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setEnableAutoLoadMore(true);
        CommonRefreshFooter refreshFooter = new CommonRefreshFooter(requireContext());
        refreshLayout.setRefreshFooter(refreshFooter);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
        recyclerView.setItemAnimator(null);

        // The adapter and action items are created only once and survive a view rebuild. Each
        // new list view gets its own decoration and layout manager around that adapter. The
        // presenter is rebuilt every time around the same adapter and sources.
        if (adapter == null) {
            adapter = new BrowserAdapter();

            selectModeIcon = new IconImageBinder(R.drawable.ic_selmode_unselect);

            downloadButton = new ActionItem(R.drawable.ic_home_download, R.string.download, false, this::onDownloadClick);
            deleteButton = new ActionItem(R.drawable.ic_home_delete, R.string.delete, false, this::onDeleteClick);
        }
        // Each call adds a fresh decoration to the list view just found. The grid has three
        // columns, and a label row takes all three so it sits on its own line.
        recyclerView.addItemDecoration(new SpacingDecoration());
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == TYPE_LABEL) return 3;
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Model type code 1 selects HisiFileBrowserPresenter; any other code uses
        // BrowserPresenterImpl.
        if (CalveRelUtils.getModelTypeCode(activity.getPluginName()) == 1) {
            presenter = new HisiFileBrowserPresenter(this, adapter, sources);
        } else {
            presenter = new BrowserPresenterImpl(this, adapter, sources);
        }
    }

    /**
     * Restores the start and end placeholders and forgets both dates and both pickers. The filter
     * button's selected state and the presenter's range are left as they are.
     */
    void resetFilter() {
        if (startTimeView != null) {
            startTimeView.setText(getString(R.string.base_start));
        }
        if (endTimeView != null) {
            endTimeView.setText(getString(R.string.base_end));
        }
        startPicker = null;
        endPicker = null;
        startDate = null;
        endDate = null;
    }

    /**
     * Stores the value even before the list view exists, then applies it if the view does exist.
     */
    public void setRecyclerVisibility(int visibility) {
        this.visibility = visibility;
        if (recyclerView != null) {
            recyclerView.setVisibility(visibility);
        }
    }

    private int visibility = View.VISIBLE;

    /**
     * Because inflate is called with attachToRoot true, it returns container, so rootView is the
     * container holding the inflated layout; initViews and KeepScreenHelper search that view. The
     * activity cast requires a BrowserActivity host. The presenter must exist from initViews
     * before hideEmpty and the first autoRefresh run.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_browser, container, true);
        viewCreated = true;
        activity = (BrowserActivity) getActivity();
        service = ServiceProvider.getImageDisplayer(activity);
        initViews(rootView);

        presenter.hideEmpty();
        refreshLayout.autoRefresh();
    }


    /**
     * Only a real change reaches the layout: true starts the header, false finishes it, and a
     * repeated value does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            if (refreshing) {
                refreshLayout.autoRefresh();
            } else {
                refreshLayout.finishRefresh();
            }
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onStopLoading();
        }

    }

    /**
     * Callback told that loading has stopped, either through notifyListener or when an empty or
     * network-error state is shown.
     */
    public interface LoadingCallback {
        void onStopLoading();
    }

    /**
     * Builds each picker on first use; startPicker reports to onEndDateSelected and endPicker
     * reports to onStartDateSelected. The id of the tapped view picks which dialog appears, so
     * only the two time fields open one.
     */
    void showDatePicker(TextView view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (startPicker == null) {
            startPicker = new DateSelectorDialog(requireContext());
            initDatePicker(startPicker);
            startPicker.setSelectedMillis(System.currentTimeMillis());
            startPicker.setOnDateSelectedListener(this::onEndDateSelected);
        }
        if (endPicker == null) {
            endPicker = new DateSelectorDialog(requireContext());
            initDatePicker(endPicker);
            endPicker.setOnDateSelectedListener(this::onStartDateSelected);
        }

        if (view.getId() == R.id.tv_start_time) {
            startPicker.show();
        }
        if (view.getId() == R.id.tv_end_time) {
            endPicker.show();
        }
    }

    /**
     * Shows the network-error picture and message and hides the list; before the view exists it
     * sets netErrorPending for onResume instead.
     */
    public void showNetError() {
        if (viewCreated) {
            if (listener != null) {
                listener.onStopLoading();
            }

            setRecyclerVisibility(View.GONE);
            showFullScreenError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.dc_browser_net_error));
        } else {
            netErrorPending = true;
        }
    }

    /**
     * Reset button of the filter dialog; it clears the fields but leaves an already applied range
     * in the presenter.
     */
    private void onResetClick(View v) {
        resetFilter();
    }

    private void onEndTimeClick(View view) {
        showDatePicker(endTimeView);
    }

    private void onStartTimeClick(View view) {
        showDatePicker(startTimeView);
    }

    /**
     * Acts as a toggle. When the button v is already selected, a filter is active, so the range is
     * cleared in the presenter, the filter title is hidden, the button is unselected, the fields
     * are reset and the second title-bar item is enabled again. Otherwise the dialog is built
     * once, with dismiss-on-click off so onFilterConfirm decides when it closes, and then shown.
     * The confirm lambda keeps the v from the call that built the dialog.
     */
    public void onFilterClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.isSelected()) {
            presenter.onDateRange(null, null);
            getBrowserActivity().hideFilterTitle();
            v.setSelected(!v.isSelected());
            resetFilter();
            activity.setTitleBarMore2Enabled(true);
            return;
        }

        if (filterDialog == null) {
            filterDialog = new ActionDialog(requireContext());
            filterView = getLayoutInflater().inflate(R.layout.dc_layout_filter_dialog, null, false);
            filterDialog.setCustomView(getString(R.string.dc_filter), filterView);
            filterDialog.enableClose();
            filterDialog.setDismissOnClick(false);

            startTimeView = (TextView) filterView.findViewById(R.id.tv_start_time);
            endTimeView = (TextView) filterView.findViewById(R.id.tv_end_time);

            titleView = (TextView) filterView.findViewById(R.id.tv_title);
            titleView.setText(sources.isVideo ? getString(R.string.dc_filter_video_record_time) : getString(R.string.dc_filter_photo_create_time));

            startTimeView.setOnClickListener(this::onStartTimeClick);
            endTimeView.setOnClickListener(this::onEndTimeClick);

            filterDialog.setLeftButton(getString(R.string.dc_filter_reset), this::onResetClick);
            filterDialog.setRightButton(getString(R.string.confirm), vv -> onFilterConfirm(v, vv));
        }
        filterDialog.show();
    }

    public void enterSelectionMode() {
        // Runs only when the presenter reports selection mode and the refresh layout is not
        // loading. It locks paging, refresh and load-more, starts with both action buttons off and
        // the unselect icon, and hands the activity the select-mode callbacks.
        if (presenter.isSelectionMode() && refreshLayout.getState() != constant.RefreshState.Loading) {
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
            activity.setPagingEnabled(false);
            downloadButton.setEnabled(false);
            deleteButton.setEnabled(false);

            activity.setBottomBarVisible(false);
            selectModeIcon.setIconRes(R.drawable.ic_selmode_unselect);
            activity.enterSelectMode(getString(R.string.select_item), new SelectModeCallback() {
                @Override
                public void onSelectAll() {
                    // The select-all icon is answered by the presenter's onRefresh.
                    presenter.onRefresh();
                }

                @Override
                public void onCancel() {
                    // On cancel, refresh, paging and the bottom bar come back; load-more stays off
                    // here until setRefreshEnabled turns it on.
                    activity.setPagingEnabled(true);
                    refreshLayout.setEnableRefresh(true);
                    activity.setBottomBarVisible(true);
                    activity.updateScrollState();
                    presenter.hideError();
                }
            }, selectModeIcon, downloadButton, deleteButton);
            // Rebinds every row so file rows show their checkboxes in select mode.
            if (presenter.getSelectedItems() != null && presenter.getSelectedItems().size() > 0) {
                adapter.notifyItemRangeChanged(0, presenter.getSelectedItems().size());
            }
        }
    }

    /**
     * Recomputes the select-mode bar from the two counts. Edit mode is set and the all-selected
     * icon shown when the selected count reaches the file count, and both buttons need at least
     * one selection. With 5 files and 5 selected, the title is the plural text for 5; with 0
     * selected, it is the plain select-item prompt. An empty list gives 0 >= 0, so it shows the
     * all-selected icon with both buttons off. Nothing happens outside select mode.
     */
    public void updateSelectionTitle() {
        int numberOfItem = countFileItems();
        if (activity.isSelectMode()) {
            int count = countSelectedItems();
            int itemSize = numberOfItem;
            presenter.setEditMode(count >= itemSize);
            selectModeIcon.setIconRes(count < itemSize ? R.drawable.ic_selmode_unselect : R.drawable.ic_selmode_allselect);
            downloadButton.setEnabled(count > 0);
            deleteButton.setEnabled(count > 0);
            String title;
            if (count <= 0) {
                title = activity.getString(R.string.select_item);
            } else {
                title = activity.getResources().getQuantityString(R.plurals.selectedNumberOfItems, count, count);
            }
            activity.setSelectModeTitle(title);
        }
    }

    /**
     * Handles the player's OK result. The returned media_file JSON becomes one MediaFileItem, and
     * a single-file download starts with mode 1 for photos or 0 for videos. The
     * download_with_master_logo flag, false when absent, is passed to downloadAll. The download
     * helper is made once and reused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PLAYER:
                    String rawData = (String) data.getExtras().get("media_file");
                    data.getStringExtra("download_url");
                    boolean isDownLoadDynamicSticker = data.getBooleanExtra("download_with_master_logo", false);
                    MediaFileItem item = JSON.parseObject(rawData, MediaFileItem.class);
                    if (downloadDialog == null) {
                        downloadDialog = KeepScreenHelper.createKeepScreenHelper(rootView, activity);
                    }
                    List<MediaFileItem> fileLst = new ArrayList<MediaFileItem>();
                    fileLst.add(item);
                    downloadDialog.setFiles(fileLst);
                    downloadDialog.setMode(!sources.isVideo ? 1 : 0);
                    downloadDialog.downloadAll(isDownLoadDynamicSticker);
                    break;
            }

        }
    }

    /**
     * Restored state takes priority over arguments, so sources and plugin survive recreation. The
     * local receiver registered here stays registered until onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            sources = savedInstanceState.getParcelable(KEY_SOURCES);
            plugin = savedInstanceState.getString(KEY_PLUGIN);
        } else {
            sources = getArguments().getParcelable(KEY_SOURCES);
            plugin = getArguments().getString(KEY_PLUGIN);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.delete.device.file");
        filter.addAction("action.download.device.file");
        filter.addAction("action.refresh.device.file");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, filter);
    }

    /**
     * Clears viewCreated so later states are deferred, calls presenter.onDelete and unregisters
     * the receiver added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        presenter.onDelete();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
    }

    /**
     * Calls the presenter's showError and closes any open delete dialog so it is not left over the
     * paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.showError();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    /**
     * Replays any state raised while the view was missing; each flag is cleared after its call so
     * the state shows once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (netErrorPending) {
            showNetError();
            netErrorPending = false;
        }
        if (emptyPending) {
            showEmptyState();
            emptyPending = false;
        }
    }

    /**
     * Writes sources and plugin under the same keys onCreate reads.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SOURCES, sources);
        outState.putString(KEY_PLUGIN, plugin);

    }

    /**
     * Wires the pull and load-more gestures, relying on refreshLayout having been set in
     * createView. Both gestures set the activity's selection mode to true. Load-more then calls
     * presenter.showEmpty; refresh marks refreshing and calls presenter.clear, the same call
     * refreshList makes.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(new refresh.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull refresh.RefreshLayout refreshLayout) {
                activity.setSelectionMode(true);
                presenter.showEmpty();
            }

            @Override
            public void onRefresh(@NonNull refresh.RefreshLayout refreshLayout) {
                if (!refreshing) {
                    refreshing = true;
                }
                activity.setSelectionMode(true);
                presenter.clear();
            }

        });
    }

    /**
     * Base row of the list. type is TYPE_LABEL or TYPE_FILE; selected is the checkbox state for a
     * file, or for a label whether all its files are selected.
     */
    public static class ListItem {
        public int type;
        public boolean selected;
    }

    /**
     * Date label row that owns its FileItem children; countSelectedItems expects those children to
     * follow the label in the list.
     */
    public static class DateGroup extends ListItem {

        public List<FileItem> children = new ArrayList<>();
        private final Calendar calendar;
        /**
         * Captured when the group is made, so the current year in getDateText is the year at that
         * moment.
         */
        private final Calendar nowCalendar;
        public Date date;
        private SimpleDateFormat fullDateFormat;
        private SimpleDateFormat shortDateFormat;

        public DateGroup(Date date) {
            type = TYPE_LABEL;
            this.date = date;
            calendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
        }

        /**
         * Selecting a file marks the group only when every child is now selected; unselecting any
         * file always clears it. With 3 children and 2 selected, a true call leaves the group
         * unselected, and once the third is selected it becomes selected. A group with no children
         * counts as all selected.
         */
        public void updateSelected(boolean selected) {
            if (selected) {
                boolean allSelected = true;
                for (FileItem item : children) {
                    if (!item.selected) {
                        allSelected = false;
                        break;
                    }
                }
                this.selected = allSelected;
            } else {
                this.selected = false;
            }
        }

        /**
         * Morning or afternoon text for the group's date; "--" when the date is null.
         */
        public String getAmPm(Context context) {
            if (date != null) {
                calendar.setTime(date);
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                    return context.getString(R.string.am);
                }
                return context.getString(R.string.pm);
            }
            return String.valueOf("--");
        }

        /**
         * Dates in the current year use the short month-day pattern, others the full pattern with
         * year; "----" when the date is null.
         */
        public String getDateText(Context context) {
            initFormatters(context);
            if (date != null) {
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int nowYear = nowCalendar.get(Calendar.YEAR);
                if (year == nowYear) {
                    return shortDateFormat.format(date);
                }
                return fullDateFormat.format(date);
            }
            return String.valueOf("----");
        }

        /**
         * Matches by identity, not equals, so only the exact FileItem object is found; returns -1
         * otherwise.
         */
        public int indexOfChild(FileItem item) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == item) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Builds both patterns once per group from string resources with the English locale; the
         * null check on the full pattern guards both.
         */
        public void initFormatters(Context context) {
            if (fullDateFormat == null) {
                fullDateFormat = new SimpleDateFormat(context.getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);
                shortDateFormat = new SimpleDateFormat(context.getString(R.string.dc_date_format_MMdd), Locale.ENGLISH);
            }

        }

        /**
         * Called by the FileItem constructor; calling it again for the same item would list it
         * twice.
         */
        public void addChild(FileItem item) {
            children.add(item);
        }

        public int childCount() {
            return children.size();
        }

        public void removeChild(FileItem item) {
            children.remove(item);
        }
    }

    /**
     * File row. Constructing one adds it to its group, so group must not be null.
     */
    public static class FileItem extends ListItem {

        public MediaFileItem file;
        public DateGroup group;

        public FileItem(DateGroup group, MediaFileItem item) {
            type = TYPE_FILE;
            this.file = item;
            this.group = group;
            group.addChild(this);
        }

        /**
         * Changes the row's own flag, then lets the group recompute its flag.
         */
        public void setSelected(boolean isChecked) {
            this.selected = isChecked;
            this.group.updateSelected(isChecked);
        }
    }

    /**
     * Receives the three local actions registered in onCreate. A deleted or downloaded file
     * arrives as JSON in the file extra and goes to the presenter's onFileDeleted or
     * onFileSelected; it is skipped when the extra is empty or missing. A refresh asks the
     * activity to reload its current fragment.
     */
    private  final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("action.delete.device.file".equals(intent.getAction())) {
                String json = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(json)) {
                   presenter.onFileDeleted(JSON.parseObject(json, MediaFileItem.class));
                }
            } else if ("action.download.device.file".equals(intent.getAction())) {
                String json = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(json)) {
                    presenter.onFileSelected(JSON.parseObject(json, MediaFileItem.class));
                }
            } else if ("action.refresh.device.file".equals(intent.getAction())) {
                activity.refreshCurrentFragment();
            }
        }
    };

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * One dp in pixels, truncated to an int.
         */
        private final int spacing = (int) DensityUtils.dpToPx(getResources(), 1.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // File rows get half the spacing on every side; labels get no offset. At density 3,
            // spacing is 3, each side gets 1 px and neighbouring cells end up 2 px apart. At
            // density 1, each side gets 0.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            boolean isPhoto = adapter.getItemViewType(position) == TYPE_FILE;
            if (isPhoto) {
                outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
            }
        }
    }

    /**
     * One holder class serves both the label and the file layouts; bindItem branches on the row
     * type.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        ImageView thumbView;
        View optionArea;
        ImageView typeIcon;
        TextView dateView;
        TextView timeView;
        TextView ampmView;

        CheckBox checkBox;
        ImageView playIcon;//视频item的三角播放

        /**
         * The row bound last; the click and check handlers act on it.
         */
        ListItem item;

        public FileViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            ampmView = (TextView) itemView.findViewById(R.id.ampm);
            thumbView = (ImageView) itemView.findViewById(R.id.image);
            optionArea = itemView.findViewById(R.id.file_option_area);
            timeView = (TextView) itemView.findViewById(R.id.time);
            typeIcon = (ImageView) itemView.findViewById(R.id.icon_type);
            checkBox = (CheckBox) itemView.findViewById(R.id.selector);
            playIcon = (ImageView) itemView.findViewById(R.id.img_play);
        }

        /**
         * Label rows only set the date and the morning/afternoon text. File rows register the
         * click and check listeners, and show the time and play icon only for videos. They show
         * the subscript icon when present and load the thumbnail with Glide, falling back to a
         * plain colour. The checkbox appears only in select mode.
         */
        public void bindItem(ListItem item) {
            this.item = item;
            if (item.type == TYPE_LABEL) {
                dateView.setText(DateUtils.formatGroupDate(((DateGroup) item).date.getTime(), requireContext()));
                ampmView.setText(((DateGroup) item).getAmPm(getContext()));
            } else {
                itemView.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
                MediaFileItem fileItem = ((FileItem) item).file;

                if (sources.isVideo) {
                    timeView.setText(fileItem.getFileTime() != null ? timeFormat.format(new Date(fileItem.getFileTime())) : "");
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    timeView.setText("");
                    playIcon.setVisibility(View.GONE);
                }
                if (fileItem.getSubscript() != null) {
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(fileItem.getSubscript());
                } else {
                    typeIcon.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(fileItem.getThumUrl())) {
                    Glide.with(requireContext()).load(fileItem.getThumUrl()).into(thumbView);
                } else {
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(activity, R.color.image_default_color));
                    thumbView.setImageDrawable(colorDrawable);
                }
                // Setting the checkbox here calls onCheckedChanged, but the row's flag already
                // matches, so no selection update follows.
                if (activity.isSelectMode()) {
                    optionArea.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.selected);//改变状态
                } else {
                    optionArea.setVisibility(View.GONE);//非选择模式 隐藏
                }
            }
        }

        public void recycleThumb() {
            if (thumbView != null) {
                thumbView.destroyDrawingCache();
            }
        }

        /**
         * Acts only on file rows whose flag actually changes, so checks made by bindItem are
         * ignored, and refreshes the select bar after each real change.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item.type == TYPE_FILE) {
                FileItem fileItem = (FileItem) item;
                if (fileItem.selected != isChecked) {
                    fileItem.setSelected(isChecked);
                    updateSelectionTitle();
                }
            }
        }

        /**
         * In select mode a tap toggles the checkbox, which runs onCheckedChanged. Otherwise, a
         * video with a positive size opens the player for REQUEST_PLAYER, whose result
         * onActivityResult handles, and a zero-size video shows a message. For photos, every file
         * of the list is sent in order, with the tapped file's index counted among files only. In
         * [label, f0, f1, label, f2], tapping position 4 gives index 2.
         */
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (item.type == TYPE_FILE) {
                if (activity.isSelectMode()) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    MediaFileItem mediaFile = ((FileItem) item).file;
                    if (sources.isVideo) {
                        if (mediaFile.getFileSize() > 0) {
                            Intent i = activity.createDeviceIntent(VideoPlayerActivity.class);
                            i.putExtra("media_file", JSON.toJSONString(mediaFile));
                            BrowserFragment.this.startActivityForResult(i, REQUEST_PLAYER);
                        } else {
                            activity.showSnack(getString(R.string.dc_browser_illegal_video));
                        }
                    } else {
                        ArrayList<MediaFileItem> mediaFileList = new ArrayList<>();
                        int index = 0;
                        for (int i = 0; i < presenter.getSelectedItems().size(); i++) {
                            ListItem listItem = presenter.getSelectedItems().get(i);
                            if (listItem.type == TYPE_FILE) {
                                if (i == getAdapterPosition()) {
                                    index = mediaFileList.size();
                                }
                                mediaFileList.add(((FileItem) listItem).file);
                            }
                        }
                        LogUtils.e("BrowserFragment ", "onclick" + index);
                        Intent i = activity.createDeviceIntent(PhotoViewerActivityV2.class);
                        i.putExtra("media_file_list", JSON.toJSONString(mediaFileList));
                        i.putExtra("file_index", index);
                        activity.startActivity(i);
                    }
                }
            }
        }
    }

    /**
     * Reads rows straight from the presenter's list, so the presenter must notify this adapter
     * after changing that list.
     */
    public class BrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return presenter.getSelectedItems() != null ? presenter.getSelectedItems().size() : 0;//展示真正的Item数目
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FileViewHolder) {
                ((FileViewHolder) holder).bindItem(presenter.getSelectedItems().get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Labels get the label layout and any other type gets the file layout, both wrapped in
            // FileViewHolder.
            if (viewType == TYPE_LABEL) {
                return new FileViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_file_list_label, parent, false));
            } else {
                return new FileViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_file_list, parent, false));
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof FileViewHolder) {
                ((FileViewHolder) holder).recycleThumb();
            }
        }

        /**
         * Returns the row's own type, which picks the layout and the grid span.
         */
        @Override
        public int getItemViewType(int position) {
            return presenter.getSelectedItems().get(position).type;
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

    }

    public BrowserActivity getBrowserActivity() {
        return activity;
    }

    public MediaListView getPresenter() {
        return presenter;
    }

    /**
     * Ends only the load-more footer; the pull header is ended through setRefreshing(false).
     */
    public void finishRefreshing() {
        refreshLayout.finishLoadMore();
    }

    /**
     * Only load-more is toggled; pull-to-refresh keeps its own setting.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    /**
     * Reloads through presenter.clear, the same call a pull gesture makes.
     */
    public void refreshList() {
        presenter.clear();
    }

    public void setListener(LoadingCallback listener) {
        this.listener = listener;
    }
}
