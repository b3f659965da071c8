/*
 * Shows one device's alarms as a scrolling list grouped under date headers, with pull-to-refresh
 * and paged loading. refresh() and loadMore() request pages through DeviceAlarmListRequest.
 * Replies pass through appendAlarms into the flat items list that AlarmAdapter renders, and
 * AlarmViewHolder binds each row by its view type. The raw alarms list and lastCreateTime act as
 * the paging cursor: refresh sends a null cursor, and each load-more sends the create time of the
 * last alarm received. An empty reply or a failed request replaces every row with a single status
 * row holding an icon and a message.
 */
package com.mibetro.calverel.ui.activity.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DeviceAlarmListRequest;
import com.mibetro.calverel.model.DeviceAlarm;
import com.mibetro.calverel.ui.view.RecyclerViewStickyHeaderLayout;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;

import refresh.RefreshLayout;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the alarm list and owns the items list that the inner adapter and view holders read
 * directly.
 */
public class AlarmListFragment extends BaseFragment {
    /**
     * View-type codes that BaseItem.viewType and the adapter share; TYPE_HEADER is also handed to
     * the sticky header layout so that date rows can pin.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_ERROR = 3;

    private final static String EXTRA_DEVICE = "extra_device";
    private View rootView;
    private View titleContainer;
    private ImageView returnIcon;
    private TextView titleText;
    private RecyclerViewStickyHeaderLayout stickyHeaderLayout;
    private RecyclerView recyclerView;
    /**
     * Paging cursor for the next load-more request; refresh ignores it and always requests with
     * null.
     */
    private Long lastCreateTime;
    /**
     * Raw alarms received since the last refresh, kept so the cursor can be taken from the last
     * entry.
     */
    private List<DeviceAlarm> alarms = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private String deviceId;
    private SmartRefreshLayout refreshLayout;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Flat display rows, mixing date headers, alarms and status rows in list order; adapter
     * positions index straight into it.
     */
    private final List<BaseItem> items = new ArrayList<>();

    /**
     * Replaces all rows with one empty-state status row, turns off load-more and header pinning,
     * and ends the refresh as successful.
     */
    private void showEmptyState() {
        refreshLayout.finishRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        stickyHeaderLayout.setSticky(false);
        items.clear();
        StatusItem statusItem = new StatusItem();
        statusItem.viewType = TYPE_ERROR;
        statusItem.iconRes = R.mipmap.ic_base_msg_empty;
        statusItem.message = getString(R.string.dc_alarm_list_null);
        items.add(statusItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Converts alarms to rows and opens a new date header whenever an alarm's formatted date
     * differs from the current header's. For example, three alarms on two days in the current year
     * give header, alarm, alarm, header, alarm. Only neighbouring alarms are grouped, so a day
     * that comes back after another day gets a second header. With append set, grouping carries on
     * from the header of the last row.
     */
    private void appendAlarms(List<DeviceAlarm> deviceAlarms, boolean append) {
        DateHeaderItem header = null;
        if (append) {
            if (items.size() > 0) {
                header = ((AlarmItem) items.get(items.size() - 1)).header;
            }
        } else {
            items.clear();
        }
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            DateHeaderItem next;
            if (deviceAlarm.getCreateTime() == null) {
                next = new DateHeaderItem(null);
            } else {
                next = new DateHeaderItem(new Date(deviceAlarm.getCreateTime()));
            }

            // Headers are compared by their formatted text, so every alarm without a create time
            // shares one "----" header while they stay adjacent.
            String created = next.formatDate(_mActivity, monthDayFormat, dateFormat);
            String lastCreated = header != null ? header.formatDate(_mActivity, monthDayFormat, dateFormat) : "";
            if (header == null || !created.equals(lastCreated)) {
                header = next;
                items.add(header);
            }

            // The AlarmItem constructor also adds itself to the header's child list.
            items.add(new AlarmItem(header, deviceAlarm));
        }
    }

    /**
     * Looks up the title bar and list views, sizes the top pad to the status bar height, and
     * connects the refresh callbacks and the adapter.
     */
    private void initViews() {
        titleContainer = rootView.findViewById(R.id.title_container);
        returnIcon = rootView
                .findViewById(R.id.title_bar_return);
        ImageView bgView = rootView.findViewById(R.id.title_bg);
        ImageView moreView = rootView.findViewById(R.id.title_bar_more);
        titleText = rootView
                .findViewById(R.id.title_bar_title);
        moreView.setVisibility(View.VISIBLE);
        View pad = titleContainer
                .findViewById(R.id.pad);

        // The pad's height is set to the status bar height so the title bar content starts below
        // the status bar.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) pad.getLayoutParams();
        lp.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        pad.setLayoutParams(lp);

        refreshLayout = rootView.findViewById(R.id.refresh);
        stickyHeaderLayout = rootView.findViewById(R.id.stick_layout);
        // Rows whose view type is TYPE_HEADER are the groups that the sticky layout pins while
        // scrolling.
        stickyHeaderLayout.setGroupViewType(TYPE_HEADER);
        recyclerView = rootView.findViewById(R.id.recycleView);

        refreshLayout.setRefreshHeader(new CommonRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));
        // Pulling down calls refresh(); reaching the bottom calls loadMore().
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new AlarmAdapter();
        recyclerView.setAdapter(adapter);
        titleText.setText(getString(R.string.dc_alarm_center));
        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });
        moreView.setImageResource(R.drawable.ic_home_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a DeviceAlarmActivity for this cast. With no CalveRel,
                // the click does nothing.
                CalveRel calveRel = ((DeviceAlarmActivity) requireActivity()).getCalveRel();
                if (calveRel == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("key_param1", deviceId);
                // Passes the device id and the list from calveRel.uploadAlarmSettingList() under
                // the keys the upload fragment reads.
                bundle.putIntegerArrayList("key_param2", calveRel.uploadAlarmSettingList());
                ActivityNavigator.startFragment(requireContext(), AlarmVideoUploadFragment.class, bundle);
            }
        });
        bgView.setImageResource(R.color.transparent);
    }

    /**
     * Builds the fragment with the device id stored in its arguments; onCreate reads it back and
     * pops the fragment if no arguments are present.
     */
    public static AlarmListFragment newInstance(String deviceId) {
        final AlarmListFragment fragment = new AlarmListFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_DEVICE, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after a successful refresh. A page of fewer than 10 alarms marks the end of the data; a
     * full page moves the cursor to the last alarm. For example, 7 alarms end paging, while 10
     * alarms set lastCreateTime to the tenth alarm's create time.
     */
    private void updateLoadState() {
        if (alarms.size() < 10) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
            lastCreateTime = alarms.get(alarms.size() - 1).getCreateTime();
        }
        refreshLayout.setEnableLoadMore(true);
        stickyHeaderLayout.setSticky(true);
        refreshLayout.finishRefresh(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Swaps all rows for a network-error status row, ends the refresh as failed and turns off
     * load-more until a later refresh succeeds.
     */
    private void showNetError() {
        refreshLayout.finishRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        items.clear();
        StatusItem statusItem = new StatusItem();
        statusItem.viewType = TYPE_ERROR;
        statusItem.iconRes = R.mipmap.ic_base_net_error;
        statusItem.message = getString(R.string.net_error);
        items.add(statusItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the page after lastCreateTime and appends its rows without rebuilding the existing
     * ones.
     */
    public void loadMore() {
        new DeviceAlarmListRequest(_mActivity, new callback.ResultCallback<List<DeviceAlarm>>() {
            @Override
            public void onError(int errorCode, String msg) {
                // On failure the load is ended as failed and the message is shown; the existing
                // rows and the cursor are left unchanged.
                refreshLayout.finishLoadMore(false);
                showSnack(msg);
            }

            @Override
            public void onResponse(List<DeviceAlarm> deviceAlarms) {
                if (deviceAlarms != null && deviceAlarms.size() > 0) {
                    // Moves the cursor first, so the next load-more continues after this page.
                    lastCreateTime = deviceAlarms.get(deviceAlarms.size() - 1).getCreateTime();
                    refreshLayout.setNoMoreData(deviceAlarms.size() < 10);
                    // The row count is captured before appending so the insert notice covers
                    // exactly the new rows, headers included. For example, with 5 rows, 3 alarms
                    // on a new day add 4 rows, giving the range (5, 4).
                    int lastIndex = items.size();
                    alarms.addAll(deviceAlarms);
                    appendAlarms(deviceAlarms, true);
                    adapter.notifyItemRangeInserted(lastIndex, items.size() - lastIndex);
                } else {
                    // An empty page means the end of the data, so further load-more is turned off.
                    refreshLayout.setNoMoreData(true);
                }
                refreshLayout.finishLoadMore();
            }
        }).getAlarmList(deviceId, lastCreateTime);
    }

    /**
     * Requests the first page with a null cursor and rebuilds every row from the reply.
     */
    public void refresh() {
        new DeviceAlarmListRequest(_mActivity, new callback.ResultCallback<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> deviceAlarms) {
                if (deviceAlarms != null && deviceAlarms.size() > 0) {
                    // The reply list replaces the stored alarms, so load-more later appends onto
                    // this same list.
                    alarms = deviceAlarms;

                    appendAlarms(alarms, false);
                    updateLoadState();
                } else {
                    showEmptyState();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                showNetError();
            }
        }).getAlarmList(deviceId, null);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container, so view lookups search through the parent.
        rootView = inflater.inflate(R.layout.dc_fragment_alarm_list, container);
        initViews();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // autoRefresh runs the refresh listener, so the first data load happens here and not in
        // createView.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fragment pops itself and skips creating the date formats and
        // reading the device id.
        if (getArguments() == null) {
            pop();
            return;
        }
        // The date patterns come from string resources, while the time pattern is fixed at 24-hour
        // "HH:mm".
        dateFormat = new SimpleDateFormat(_mActivity.getString(R.string.dc_date_format_yyyyMMdd), Locale.ENGLISH);
        monthDayFormat = new SimpleDateFormat(_mActivity.getString(R.string.dc_date_format_MMdd), Locale.ENGLISH);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        deviceId = getArguments().getString(EXTRA_DEVICE);
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        deviceId = args.getString(EXTRA_DEVICE);
    }

    /**
     * Base type for every row. The two Calendar instances are scratch space that formatDate
     * overwrites on each call.
     */
    public static class BaseItem {
        public int viewType;
        public Calendar calendar = Calendar.getInstance();
        public Calendar now = Calendar.getInstance();
    }

    /**
     * Date group row; its list of children is filled as AlarmItems are constructed with it.
     */
    public static class DateHeaderItem extends BaseItem {

        public Date date;
        public List<AlarmItem> items;

        public DateHeaderItem(Date date) {
            this.items = new ArrayList<>();
            this.viewType = TYPE_HEADER;
            this.date = date;
        }

        /**
         * Returns the month and day plus weekday name when the date falls in the current year, the
         * full date for other years, and "----" when there is no date. The result depends on the
         * clock at call time, so rows bound after a new year starts can show a different label.
         */
        public String formatDate(Context context, SimpleDateFormat monthFormat, SimpleDateFormat yearFormat) {
            if (date != null) {
                calendar.setTime(date);
                now.setTime(new Date(System.currentTimeMillis()));
                if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    // current year: month and day plus weekday
                    return monthFormat.format(date) + DateUtils.getWeekdayName(date, context);
                } else {
                    // other years: full date
                    return yearFormat.format(date);
                }
            } else {
                return "----";
            }
        }

        public void addItem(AlarmItem item) {
            items.add(item);
        }

        public int getChildCount() {
            return items.size();
        }
    }

    public static class AlarmItem extends BaseItem {
        public DeviceAlarm deviceAlarm;
        public DateHeaderItem header;

        /**
         * Links the alarm to its header in both directions; the header must not be null, because
         * the constructor calls addItem on it.
         */
        public AlarmItem(DateHeaderItem header, DeviceAlarm deviceAlarm) {
            this.viewType = TYPE_ITEM;
            this.header = header;
            this.deviceAlarm = deviceAlarm;
            header.addItem(this);
        }

        /**
         * Sets only the alarm, so viewType keeps its default value and there is no header.
         */
        public AlarmItem(DeviceAlarm deviceAlarm) {
            this.deviceAlarm = deviceAlarm;
        }
    }

    public static class StatusItem extends BaseItem {
        public int iconRes;
        public String message;
    }

    /**
     * Maps each row's viewType to a layout and hands binding to the view holder.
     */
    public class AlarmAdapter extends RecyclerView.Adapter<AlarmViewHolder> {
        @NonNull
        @Override
        public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AlarmViewHolder holder;
            if (viewType == TYPE_HEADER) {
                holder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm_label, parent, false));
            } else if (viewType == TYPE_ERROR) {
                holder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm_err, parent, false));
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // Error rows fill the refresh area's current height minus 70dp. For example, 800px
                // at density 2 gives 800 - 140 = 660px.
                lp.height = (int) (refreshLayout.getHeight() - DensityUtils.dp2px(getResources(), 70.0F));
                holder.itemView.setLayoutParams(lp);
            } else {
                holder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }
    }

    /**
     * One holder class serves all three layouts, so only the views present in the inflated layout
     * are non-null and each bind method touches only its own layout's views.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View topLine;
        private final View topMark;
        private final TextView titleTv;
        private final View mark;
        private final TextView timeTv;
        private final ImageView imageIv;
        private final ImageView otherVideoIv;
        private final View playerIv;
        private final View ivPad;
        private final TextView textTv;
        private final TextView textSubTv;
        private final View pad20;
        private final View pad30;
        private final ImageView errorIcon;
        private final TextView errorMsg;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            topMark = itemView.findViewById(R.id.top_mark);
            titleTv = itemView.findViewById(R.id.title);
            mark = itemView.findViewById(R.id.mark);
            timeTv = itemView.findViewById(R.id.time_tv);
            imageIv = itemView.findViewById(R.id.img_iv);
            otherVideoIv = itemView.findViewById(R.id.other_video_iv);
            playerIv = itemView.findViewById(R.id.player_iv);
            ivPad = itemView.findViewById(R.id.iv_pad);
            textTv = itemView.findViewById(R.id.text_tv);
            textSubTv = itemView.findViewById(R.id.text_sub_tv);
            pad20 = itemView.findViewById(R.id.pad20);
            pad30 = itemView.findViewById(R.id.pad30);
            errorIcon = itemView.findViewById(R.id.error_icon);
            errorMsg = itemView.findViewById(R.id.error_msg);
            itemView.setOnClickListener(this);
        }

        /**
         * Fills an alarm row: time, thumbnail or fixed image, play and extra-video markers, then
         * title and detail text.
         */
        private void bindAlarm(AlarmItem itemAndHeader) {
            // Clearing the tag first stops an image still loading for the row's previous alarm
            // from being applied after the holder is recycled.
            imageIv.setTag(null);
            if (itemAndHeader.deviceAlarm.getCreateTime() == null) {
                timeTv.setText("");
            } else {
                timeTv.setText(timeFormat.format(new Date(itemAndHeader.deviceAlarm.getCreateTime())));
            }
            String imgUrl = null;
            // Type 106 takes its image from the picture URL; every other type, including null,
            // takes the cover URL.
            if (itemAndHeader.deviceAlarm.getAlramType() != null && 106 == itemAndHeader.deviceAlarm.getAlramType()) {
                imgUrl = itemAndHeader.deviceAlarm.getPictureUrl();
            } else {
                imgUrl = itemAndHeader.deviceAlarm.getCoverUrl();
            }

            // With no alarm type the image is hidden and the pad30 spacer is used in place of
            // pad20.
            if (itemAndHeader.deviceAlarm.getAlramType() == null) {
                imageIv.setVisibility(View.GONE);
                ivPad.setVisibility(View.GONE);
                pad20.setVisibility(View.GONE);
                pad30.setVisibility(View.VISIBLE);
            } else if (101 == itemAndHeader.deviceAlarm.getAlramType()
                    || 103 == itemAndHeader.deviceAlarm.getAlramType()
                    || 106 == itemAndHeader.deviceAlarm.getAlramType()
                    || 107 == itemAndHeader.deviceAlarm.getAlramType()) {
                // check img url
                if (!TextUtils.isEmpty(imgUrl)) {
                    imageIv.setVisibility(View.VISIBLE);
                    ivPad.setVisibility(View.VISIBLE);
                    final String boundUrl = imgUrl;
                    imageIv.setTag(boundUrl);
                    // The image loads in the background. The callback applies it only if the tag
                    // still matches this URL, and it sets the aspect ratio from the bitmap, e.g.
                    // 1280x720 gives "1280:720".
                    ImageLoader2.loadUrlToBitmap(_mActivity, imgUrl, 0, 0, new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            if (bitmap != null && boundUrl.equals(imageIv.getTag())) {
                                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageIv.getLayoutParams();
                                lp.dimensionRatio = String.format(Locale.US, "%d:%d", bitmap.getWidth(), bitmap.getHeight());
                                imageIv.setLayoutParams(lp);
                                imageIv.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    imageIv.setVisibility(View.GONE);
                    ivPad.setVisibility(View.GONE);
                }
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else if (102 == itemAndHeader.deviceAlarm.getAlramType()) {
                // Type 102 shows a bundled image at a fixed 16:9 ratio and ignores any URL.
                imageIv.setVisibility(View.VISIBLE);
                ivPad.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageIv.getLayoutParams();
                imageIv.setImageResource(R.mipmap.dc_iv_alarm_fence);
                lp.dimensionRatio = String.format(Locale.ENGLISH, "%d:%d", 16, 9);
                imageIv.setLayoutParams(lp);
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else {
                imageIv.setVisibility(View.GONE);
                ivPad.setVisibility(View.GONE);
                pad20.setVisibility(View.GONE);
                pad30.setVisibility(View.VISIBLE);
            }
            // The play marker depends only on the cover URL, whatever the alarm type.
            if (!TextUtils.isEmpty(itemAndHeader.deviceAlarm.getCoverUrl())) {
                playerIv.setVisibility(View.VISIBLE);
            } else {
                playerIv.setVisibility(View.GONE);
            }
            // The extra-video marker appears only when the row has an image URL and more than one
            // attachment.
            if (!TextUtils.isEmpty(imgUrl)) {
                if (itemAndHeader.deviceAlarm.getAttachmentList() != null && itemAndHeader.deviceAlarm.getAttachmentList().size() > 1) {
                    otherVideoIv.setVisibility(View.VISIBLE);
                } else {
                    otherVideoIv.setVisibility(View.GONE);
                }
            } else {
                otherVideoIv.setVisibility(View.GONE);
            }
            textTv.setText(itemAndHeader.deviceAlarm.getAlarmTitle(_mActivity));
            textSubTv.setText(itemAndHeader.deviceAlarm.getAlarmDetail(_mActivity));
        }

        private void bindStatus(StatusItem statusItem) {
            errorIcon.setImageResource(statusItem.iconRes);
            errorMsg.setText(statusItem.message);
        }

        /**
         * The line above the header is hidden for the very first row only.
         */
        private void bindHeader(DateHeaderItem header, int index) {
            topLine.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
            titleTv.setText(header.formatDate(_mActivity, monthDayFormat, dateFormat));
        }

        /**
         * Dispatches on the row's view type; rows of any other type are left unbound.
         */
        public void bindView(int position) {
            BaseItem itemAndHeader = items.get(position);
            if (itemAndHeader.viewType == TYPE_ITEM) {
                bindAlarm((AlarmItem) itemAndHeader);
            } else if (items.get(position).viewType == TYPE_HEADER) {
                bindHeader((DateHeaderItem) itemAndHeader, position);
            } else if (itemAndHeader.viewType == TYPE_ERROR) {
                bindStatus((StatusItem) itemAndHeader);
            }
        }

        @Override
        public void onClick(View v) {
            // Returns a negative value while the holder has no adapter position, for example
            // during a pending update, and such clicks are ignored.
            int position = getBindingAdapterPosition();
            if (position < 0) {
                //robustness for position
                return;
            }
            BaseItem item = items.get(position);
            if (item instanceof AlarmItem) {
                DeviceAlarm deviceAlarm = ((AlarmItem) item).deviceAlarm;
                // Only alarms whose canHandler() returns true open the detail screen, which
                // receives the alarm serialized as JSON together with its title.
                if (deviceAlarm.canHandler()) {
                    DeviceAlarmDetailFragment fragment = DeviceAlarmDetailFragment.newInstance(JSON.toJSONString(deviceAlarm), deviceAlarm.getAlarmTitle(_mActivity));
                    start(fragment);
                }
            }
        }
    }

    /**
     * Refresh-layout callbacks that ignore the layout argument and forward to the public load
     * methods.
     */
    private void onRefresh(RefreshLayout layout) {
        refresh();
    }

    private void onLoadMore(RefreshLayout layout) {
        loadMore();
    }
}
