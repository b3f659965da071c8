/*
 * Lets the user pick cloud gallery devices and a month range, then hands both to a FilterListener.
 * setDevices wraps each device in an unselected DeviceItem kept in allDevices. The adapter shows a
 * title row, then the device rows, then a date-range row, capped at five devices until the title's
 * expand button is toggled. Row taps and month pickers change the shared fields startTime,
 * endTime, expanded and each item's selected flag, then notify the adapter to redraw. The right
 * button validates, reports and dismisses; the left button clears everything.
 */
package com.mibetro.midrive.app.view;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 相册筛选对话框
 */
public class CloudGalleryFilterDialog extends BaseDialog implements View.OnClickListener {

    private FilterAdapter adapter;
    private View leftButton;
    private View rightButton;
    private RecyclerView recyclerView;
    /**
     * Every device passed to setDevices, in order, each starting unselected; device rows index
     * into it as position - 1.
     */
    private final List<DeviceItem> allDevices = new ArrayList<>();
    /**
     * Either allDevices itself or a view of its first five items, so selection flags are shared;
     * only its size is used, to count rows while collapsed.
     */
    private List<DeviceItem> visibleDevices = new ArrayList<>();

    /**
     * Flipped by the title row's expand button; when true the adapter counts all devices instead
     * of visibleDevices.
     */
    private boolean expanded = false;
    private final CustomActivity activity;
    /**
     * Month range as epoch millis, null meaning no date chosen; the pickers either leave both null
     * or fill both, because picking one end while both are null sets the other to the same month.
     */
    private Long startTime;
    private Long endTime;
    private FilterListener filterListener;
    /**
     * Supplied by the caller and used only to render the two ends in the date-range row.
     */
    private final SimpleDateFormat dateFormat;

    public CloudGalleryFilterDialog(CustomActivity activity, SimpleDateFormat dateFormat) {
        super(activity);
        this.activity = activity;
        this.dateFormat = dateFormat;
    }

    /**
     * Pairs a device with its checked state; row taps flip the flag and the left button clears it.
     */
    private static class DeviceItem {
        public CloudGalleryDevice device;
        public boolean selected;

        public DeviceItem(CloudGalleryDevice device, boolean selected) {
            this.device = device;
            this.selected = selected;
        }
    }

    /**
     * Receives the selected devices, which may be empty, and the month range, which may be null,
     * once the right button passes validation.
     */
    public interface FilterListener {
        void onFilter(List<CloudGalleryDevice> devices, Long beginTime, Long endTime);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cloud_gallery_filter_titel;
    }

    @Override
    public void setupWindow(Window window) {
        initViews(window);
    }

    /**
     * Wires the close button and both action buttons, then attaches the adapter, which reads
     * allDevices and the date fields each time a row is bound.
     */
    private void initViews(Window window) {

        window.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        leftButton = window.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = window.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        recyclerView = (RecyclerView) window.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        // 初始化RecyclerView
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        // Left button: clear both dates and every selection, then redraw all rows.
        if (view.getId() == R.id.btn_left) {
            startTime = null;
            endTime = null;
            for (DeviceItem device : allDevices) {
                device.selected = false;
            }
            adapter.notifyDataSetChanged();
        } else {
            // Compared only when both ends are set; for example, a start on the first of month 5
            // with an end in month 3 is rejected and the dialog stays open.
            if (startTime != null && endTime != null && startTime > endTime) {
                activity.showSnack(activity.getString(R.string.cloud_gallery_select_date_err));
                return;
            }

            List<CloudGalleryDevice> list = new ArrayList<>();
            for (DeviceItem item : allDevices) {
                if (item.selected) {
                    list.add(item.device);
                }
            }
            // A filter needs a date or at least one device; endTime need not be checked because
            // the pickers never leave just one end null.
            if (startTime == null && list.size() == 0) {
                activity.showSnack(activity.getString(R.string.cloud_gallery_select_one));
                return;
            }
            // The listener is optional; the dialog closes whether or not one is set.
            if (filterListener != null) {
                filterListener.onFilter(list, startTime, endTime);
            }
            dismiss();
        }
    }


    /**
     * Rebuilds the items from the given list, dropping earlier selections; with five or more
     * devices the list starts collapsed to the first five.
     */
    public void setDevices(List<CloudGalleryDevice> list) {
        allDevices.clear();
        for (CloudGalleryDevice device : list) {
            DeviceItem item = new DeviceItem(device, false);
            allDevices.add(item);
        }
        if (allDevices.size() >= 5) {
            // subList is a view backed by allDevices, so the shown items are the same objects
            // whose flags are read on confirm.
            visibleDevices = allDevices.subList(0, 5);
            expanded = false;
        } else {
            visibleDevices = allDevices;
        }
    }

    /**
     * Row 0 is the title with the expand button, the last row is the date range, and each row
     * between is the device at allDevices index position - 1.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            if (position == 0) {
                holder.updateExpandButton(allDevices.size());
            } else if (position == getItemCount() - 1) {
                holder.bindDateRange();
            } else {
                holder.bindDevice(allDevices.get(position - 1));
            }
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each view type inflates its own layout, while all rows share one holder class that
            // looks up only the views that layout contains.
            View itemView;
            if (viewType == TYPE_TITLE) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter_header, parent, false);
            } else if (viewType == TYPE_HEADER) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter, parent, false);
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_cloud_gallery_filter_bottom, parent, false);
            }
            FilterViewHolder holder = new FilterViewHolder(itemView);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Shown devices plus the title and date rows; for example, seven devices collapsed
            // give 5 + 2 = 7 rows, and expanded give 9.
            return (expanded ? allDevices : visibleDevices).size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Device rows use TYPE_HEADER; the spacing decoration and the holder's click handler
            // both test for that value.
            if (position == 0) {
                return TYPE_TITLE;
            } else if (position == getItemCount() - 1) {
                return TYPE_BOTTOM;
            } else {
                return TYPE_HEADER;
            }
        }
    }

    private static final int TYPE_HEADER = 3;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_BOTTOM = 2;

    /**
     * Serves all three row types; fields whose views are absent from a row's layout stay null, so
     * each bind method is called only for its own row type.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView expandButton;
        private final TextView titleText;
        private final TextView startText;
        private final TextView endText;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            expandButton = itemView.findViewById(R.id.expand);
            titleText = itemView.findViewById(R.id.text);
            startText = itemView.findViewById(R.id.time_start);
            endText = itemView.findViewById(R.id.time_end);
            // Listeners go only on views present in this layout; the whole row also listens so a
            // device row reacts to a tap anywhere on it.
            if (expandButton != null) {
                expandButton.setOnClickListener(this);
            }
            if (startText != null) {
                startText.setOnClickListener(this);
            }
            if (endText != null) {
                endText.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        public void bindDateRange() {
            // An unset end shows placeholder text in the tertiary colour; a set end shows the
            // formatted date in the primary colour.
            startText.setText(startTime == null ? activity.getString(R.string.base_start) : dateFormat.format(new Date(startTime)));
            startText.setTextColor(startTime == null ? ContextCompat.getColor(activity, R.color.textColorTertiary) : ContextCompat.getColor(activity, R.color.textColorPrimary));

            endText.setText(endTime == null ? activity.getString(R.string.base_end) : dateFormat.format(new Date(endTime)));
            endText.setTextColor(endTime == null ? ContextCompat.getColor(activity, R.color.textColorTertiary) : ContextCompat.getColor(activity, R.color.textColorPrimary));

        }

        public void updateExpandButton(int count) {
            // 如果设备数量不少于5，显示展开/收起按钮
            if (count >= 5) {
                expandButton.setVisibility(View.VISIBLE);
                // The arrow points up while expanded and down while collapsed.
                expandButton.setImageResource(expanded ? R.mipmap.ic_cloud_gallery_expand_up : R.mipmap.ic_cloud_gallery_expand_down);
            } else {
                expandButton.setVisibility(View.GONE);
            }
        }

        public void bindDevice(DeviceItem deviceItem) {
            // 设置标题和选中状态
            titleText.setTextColor(ContextCompat.getColor(activity, deviceItem.selected ? R.color.textColorPrimary : R.color.textColorTertiary));
            titleText.setBackgroundResource(deviceItem.selected ? R.drawable.bg_color_accent_alph10_radius_20dp : R.drawable.bg_f7f7f7_radius_20dp);
            // With both type and module known, the title is the plugin device's name, else the
            // plugin name, else empty text when no plugin matches; without them the raw device id
            // is shown.
            Integer deviceType = deviceItem.device.getDeviceType();
            Integer deviceModule = deviceItem.device.getDeviceModule();
            if (deviceType != null && deviceModule != null) {
                DeviceType type = new DeviceType();
                type.setType(deviceType);
                type.setModule(deviceModule);
                IPlatformPlugin plugin = AppUtils.findPluginForDevice(activity, type);
                String title;
                if (plugin != null) {
                    PlatformDevice media = plugin.getDevice(deviceItem.device.getDeviceId());
                    if (media != null && !TextUtils.isEmpty(media.getName())) {
                        title = media.getName();
                    } else {
                        title = plugin.getPluginName();
                    }
                } else {
                    title = "";
                }
                titleText.setText(title);
            } else {
                titleText.setText(deviceItem.device.getDeviceId());
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.expand) {
                // 处理展开/收起逻辑
                expanded = !expanded;
                // The row count changes, so the whole list is refreshed.
                adapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.time_start) {
                MonthPickerDialog dialog = new MonthPickerDialog(activity);
                dialog.setTitle(activity.getString(R.string.cloud_gallery_select_date));
                // The picker opens on the current start month, or on today's month when none is
                // set.
                dialog.setSelectedTime(startTime == null ? System.currentTimeMillis() : startTime);
                dialog.setOnDateSetListener(new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        // Picker months are 1-based and Calendar months 0-based, hence month - 1;
                        // clear() also zeroes milliseconds so the start is the month's first
                        // instant.
                        calendar.set(year, month - 1, 1, 0, 0, 0);
                        if (startTime == null) {
                            startTime = calendar.getTimeInMillis();
                            // 设置结束时间为当前月的最后一天23:59:59
                            calendar.clear();
                            // Index month is the following month; Calendar is lenient by default,
                            // so picking month 12 rolls over to January of the next year.
                            calendar.set(year, month, 1, 0, 0, 0);
                            endTime = calendar.getTimeInMillis() - 1000;
                        } else {
                            startTime = calendar.getTimeInMillis();
                        }
                        // Only the date row changes, so only this holder's position is refreshed.
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                });
                dialog.show();
            } else if (view.getId() == R.id.time_end) {
                MonthPickerDialog dialog = new MonthPickerDialog(activity);
                dialog.setTitle(activity.getString(R.string.cloud_gallery_select_date));
                dialog.setSelectedTime(endTime == null ? System.currentTimeMillis() : endTime);
                dialog.setOnDateSetListener(new MonthPickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        // Moves to the first instant of the month after the one picked, writing
                        // month 12 as January of the next year; minus 1000 ms then gives the last
                        // second of the picked month.
                        if (month == 12) {
                            calendar.set(year + 1, 0, 1, 0, 0, 0);
                        } else {
                            calendar.set(year, month, 1, 0, 0, 0);
                        }
                        // When no range existed yet, the start becomes the first instant of the
                        // same month so both ends are filled together.
                        if (endTime == null) {
                            endTime = calendar.getTimeInMillis() - 1000;
                            // 设置开始时间为当前月的第一天00:00:00
                            calendar.clear();
                            calendar.set(year, month - 1, 1, 0, 0, 0);
                            startTime = calendar.getTimeInMillis();
                        } else {
                            endTime = calendar.getTimeInMillis() - 1000;
                        }
                        adapter.notifyItemChanged(getBindingAdapterPosition());
                    }
                });
                dialog.show();
            } else {
                // The row-wide listener fires for every row type; only device rows toggle their
                // item, found at position - 1 because row 0 is the title.
                if (getItemViewType() == TYPE_HEADER) {
                    // 处理设备项点击
                    DeviceItem deviceItem = allDevices.get(getBindingAdapterPosition() - 1);
                    deviceItem.selected = !deviceItem.selected;
                    adapter.notifyItemChanged(getBindingAdapterPosition());
                }
            }
        }
    }

    /**
     * Adds 10dp above and below each device row and no space around the title or date rows.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
            final FilterAdapter adapter = (FilterAdapter) parent.getAdapter();
            // The position is -1 without a layout manager, and that case falls through to zero
            // offsets.
            final int viewPosition = lm != null ? lm.getPosition(view) : -1;
            if (lm != null && adapter != null && adapter.getItemViewType(viewPosition) == TYPE_HEADER) {
                outRect.set(0, (int) DensityUtils.dp2px(activity.getResources(), 10.0F), 0, (int) DensityUtils.dp2px(activity.getResources(), 10.0F));
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }


    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }
}
