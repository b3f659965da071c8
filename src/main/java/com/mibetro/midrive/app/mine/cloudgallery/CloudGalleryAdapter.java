/*
 * Feeds a grouped RecyclerView that shows cloud gallery files by date. When an overview object is
 * set, it fills group 0 as a single child of view type 99 with no group header, and each later
 * group maps to dateGroups at index groupPosition - 1; without an overview, groups map one to one.
 * Date groups bind a date title header and file children. Selection lives in the FileItem and
 * DateGroup flags, which binding reads and getSelectedFiles collects. setData and setOverView only
 * store references; no notify call is made here.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class CloudGalleryAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Queried at every bind to learn whether select mode is on, so checkbox visibility follows the
     * fragment's current mode.
     */
    private final BaseTitleFragment fragment;
    /**
     * When non-null it adds one leading group, which shifts the position of every date group by
     * one; all index math below subtracts 1 in that case.
     */
    private CloudGalleryOverView overView;
    private List<DateGroup> dateGroups;
    /**
     * Called when the question icon in the overview header is tapped; may stay null, in which case
     * taps do nothing.
     */
    private View.OnClickListener onHeaderClickListener;

    public CloudGalleryAdapter(BaseTitleFragment fragment) {
        // The base adapter's context comes from the fragment's activity, so the fragment has to be
        // attached when this adapter is created.
        super(fragment.getActivity());
        this.fragment = fragment;
    }


    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, final int childPosition) {
        if (getChildViewType(groupPosition, childPosition) == 99) {//头部总览
            bindHeader(holder, overView, groupPosition, childPosition);
        } else {
            bindItem(holder, dateGroups, groupPosition, childPosition);
        }

    }

    private void bindItem(BaseViewHolder holder, final List<DateGroup> groups, int groupPosition, int childPosition) {
        ImageView imgV = (ImageView) holder.get(R.id.img);
        TextView timeV = (TextView) holder.get(R.id.time_v);
        View userSpaceV = holder.get(R.id.user_spaceV);
        ImageView ivPlay = (ImageView) holder.get(R.id.iv_play);
        CheckBox selector = (CheckBox) holder.get(R.id.selector);
        // Out-of-range positions return before any view is changed, so a recycled holder keeps
        // whatever it showed last.
        if (groupPosition >= groups.size() + (overView != null ? 1 : 0)) {
            return;
        }
        // Converts the adapter group position into a dateGroups index, skipping the overview group
        // when present.
        DateGroup group = groups.get(overView != null ? groupPosition - 1 : groupPosition);
        if (childPosition >= group.getFileCount()) {
            return;
        }
        final FileItem fileItem = group.files.get(childPosition);
        ImageLoader2.loadUrlWithPlaceholder(imgV, fileItem.file.getIconUrl(), R.drawable.bg_default_image);
        // File type 1 gets a duration label, computed as end timestamp minus start timestamp and
        // formatted by formatDuration, plus the play icon below.
        if (fileItem.file.getFileType() != null && 1 == fileItem.file.getFileType() && fileItem.file.getCreateTimestamp() != null && fileItem.file.getCreateTimestamp() != null) {
            timeV.setVisibility(View.VISIBLE);
            long startTimeLong = fileItem.file.getFileStartTs();
            long duration = fileItem.file.getFileEndTs() - startTimeLong;
            timeV.setText(formatDuration(duration));
        } else {
            timeV.setVisibility(View.GONE);
        }
        if (fileItem.file.getFileType() != null && 1 == fileItem.file.getFileType()) {
            ivPlay.setVisibility(View.VISIBLE);
        } else {
            ivPlay.setVisibility(View.GONE);
        }
        // Only a userSized value of exactly 1 shows the marker; null or any other value hides it.
        if (fileItem.file.getUserSized() != null && fileItem.file.getUserSized() == 1) {
            userSpaceV.setVisibility(View.VISIBLE);
        } else {
            userSpaceV.setVisibility(View.GONE);
        }
        LogUtils.e("bind item ", " " + group.selected + "  " + childPosition + "  " + groupPosition + "  " + fileItem.file.getFileId());


        // Checkbox state is restored from the item flag on every bind, because holders are reused
        // across items.
        if (fragment.isSelectModeShowing()) {
            selector.setVisibility(View.VISIBLE);
            selector.setChecked(fileItem.selected);
        } else {
            selector.setVisibility(View.GONE);
        }
    }

    /**
     * Turns milliseconds into m:s or h:m:s text. For example, 3,725,000 ms gives 3725 s, that is
     * hour 1, minute 2, second 5, so the result is "1:02:05". 65,000 ms gives "01:05", since the
     * hour part is dropped when it is zero.
     */
    public static String formatDuration(long durationMs) {
        String result = "00:00";
        // Zero, negative, or a day or longer all fall through to "00:00", so hours never exceed
        // 23.
        if (durationMs > 0 && durationMs < DateUtils.DAY_IN_MILLIS) {
            long durationSecond = durationMs / 1000;//秒
            long second = durationSecond % 60;
            long minute = (durationSecond / 60) % 60;
            long hour = durationSecond / 3600;
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.ENGLISH);
            if (hour > 0) {
                result = mFormatter.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                result = mFormatter.format("%02d:%02d", minute, second).toString();
            }
        }
        return result;
    }

    private void bindHeader(BaseViewHolder holder, final CloudGalleryOverView overView, final int groupPosition, final int childPosition) {
        final TextView userSpace = (TextView) holder.get(R.id.user_space);
        final View spaceTotal = holder.get(R.id.space_total_p);
        final View vP = holder.get(R.id.video_p);
        final View line = holder.get(R.id.line);
        final View pL = holder.get(R.id.photo_p);
        final TextView vCount = (TextView) holder.get(R.id.video_count);
        final TextView pCount = (TextView) holder.get(R.id.photo_count);
        final TextView vSize = (TextView) holder.get(R.id.video_space_size);
        final TextView pSize = (TextView) holder.get(R.id.photo_space_size);
        final ImageView question = (ImageView) holder.get(R.id.question);
        // The view lookups come before this check, so a null overview leaves the header's previous
        // text in place.
        if (overView == null) return;

        final long totalKb = overView.getDiskSize() == null ? 0 : overView.getDiskSize();
        final long videoKb = overView.getVideoSize() == null ? 0 : overView.getVideoSize();
        final long photoKb = overView.getPicSize() == null ? 0 : overView.getPicSize();
        // The "used" figure is video plus photo only; the disk size is shown separately as the
        // total.
        long usedKb = videoKb + photoKb;

        String size = FileUtil.formatSize(usedKb, "B", 1);
        String total = FileUtil.formatSize(totalKb, "B", 0);
        userSpace.setText(userSpace.getContext().getString(R.string.cloud_gallery_space_size, size, total));

        int videoCountV = overView.getVideoCount() == null ? 0 : overView.getVideoCount();
        vCount.setText(vCount.getContext().getString(R.string.cloud_gallery_space_video_count, videoCountV));

        vSize.setText(FileUtil.formatSize(videoKb, "B", 1));


        long photoCountV = overView.getPicCount() == null ? 0 : overView.getPicCount();
        pCount.setText(pCount.getContext().getString(R.string.cloud_gallery_space_photo_count, photoCountV));

        pSize.setText(FileUtil.formatSize(photoKb, "B", 1));

        // Widths are read inside post so they are measured after layout; at bind time the
        // container can still report zero width.
        spaceTotal.post(new Runnable() {
            @Override
            public void run() {
                // The available bar width excludes the divider between the video and photo
                // segments.
                int w = spaceTotal.getWidth() - line.getWidth();
                final RelativeLayout.LayoutParams pvLp = (RelativeLayout.LayoutParams) vP.getLayoutParams();
                final RelativeLayout.LayoutParams ppLp = (RelativeLayout.LayoutParams) pL.getLayoutParams();
                LogUtils.e("CloudGalleryAdapter ", "bindHeader  w " + w);
                if (videoKb > 0 && photoKb > 0 && totalKb > 0) {
                    vP.setVisibility(View.VISIBLE);
                    pL.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    // Each segment is its share of the total, floored at 1 percent so a tiny
                    // amount stays visible. With video 30, photo 50, total 200 and w 400: vPer 15
                    // gives width 60, and pPer 25 gives width 100.
                    int vPer = Math.max((int) (videoKb * 100F / totalKb), 1);
                    pvLp.width = w * vPer / 100;
                    vP.setLayoutParams(pvLp);
                    int pPer = Math.max((int) (photoKb * 100F / totalKb), 1);
                    ppLp.width = w * pPer / 100;
                    pL.setLayoutParams(ppLp);
                    // When the two shares reach 100 or more, the photo segment fills the bar's end
                    // and takes the right-rounded background.
                    if (vPer + pPer >= 100) {
                        pL.setBackgroundResource(R.drawable.bg_cloud_gallery_progress_photo_right);
                    } else
                        pL.setBackgroundResource(R.drawable.bg_cloud_gallery_progress_photo);
                    LogUtils.e("CloudGalleryAdapter ", "bindHeader1  vP " + pvLp.width + " pL " + ppLp.width);
                } else if (videoKb > 0 && totalKb > 0) {
                    vP.setVisibility(View.VISIBLE);
                    pL.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    int vPer = Math.max((int) (videoKb * 100F / totalKb), 1);
                    pvLp.width = w * vPer / 100;
                    vP.setLayoutParams(pvLp);
                    vP.setBackgroundResource(R.drawable.bg_cloud_gallery_progress_video_left);
                    LogUtils.e("CloudGalleryAdapter ", "bindHeader2 vP " + vPer);
                } else if (photoKb > 0 && totalKb > 0) {
                    vP.setVisibility(View.GONE);
                    pL.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                    int pPer = Math.max((int) (photoKb * 100F / totalKb), 1);
                    // Same width formula as the other branches, but computed in float before
                    // truncation.
                    ppLp.width = (int) (pPer * 1F / 100 * w);
                    pL.setLayoutParams(ppLp);
                    pL.setBackgroundResource(R.drawable.bg_cloud_gallery_progress_photo_left);
                    LogUtils.e("CloudGalleryAdapter ", "bindHeader3 pP " + pPer);
                } else {
                    vP.setVisibility(View.GONE);
                    pL.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }
            }
        });

        // The listener field is read at click time, so a listener set after binding is still used.
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        // Uses the same overview offset as bindItem; mContext is the context passed to the base
        // adapter.
        if (dateGroups != null)
            holder.setText(R.id.time_title, dateGroups.get(overView != null ? groupPosition - 1 : groupPosition).formatDate(mContext));
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public int getChildLayout(int viewType) {
        // View type 99 comes from getChildViewType and marks the single overview child.
        if (viewType == 99) {
            return R.layout.item_cloud_gallery_header;
        } else {

            return R.layout.item_cloud_gallery_child;
        }
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_cloud_gallery_child_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 holds exactly one overview child; a null date group entry reports zero children
        // instead of failing.
        if (overView != null) {
            if (groupPosition == 0) {
                return 1;
            } else {
                // dateGroups must be non-null whenever the overview is set and a group past 0 is
                // requested.
                DateGroup group = dateGroups.get(groupPosition - 1);
                return group != null ? group.getFileCount() : 0;
            }
        }
        DateGroup group = dateGroups.get(groupPosition);
        return group != null ? group.getFileCount() : 0;
    }

    // 99 marks the overview header child in the first group
    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        if (overView != null && groupPosition == 0) {
            return 99;
        }
        return super.getChildViewType(groupPosition, childPosition);
    }

    @Override
    public int getGroupCount() {
        // Null data counts as zero groups, so the adapter can be shown before setData is called.
        return (overView == null ? 0 : 1) + (dateGroups == null ? 0 : dateGroups.size());
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // The overview group has no date title; date groups get a header only once dateGroups is
        // set.
        if (overView != null && groupPosition == 0)
            return false;
        return dateGroups != null;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    /**
     * Requires dateGroups to be non-null; the result matches the sum of getFileCount over all
     * groups.
     */
    public int countFiles() {
        int count = 0;
        for (int i = 0; i < dateGroups.size(); i++) {
            for (final FileItem fileItem : dateGroups.get(i).files) {
                count++;
            }
        }
        return count;
    }

    /**
     * A group flagged as selected contributes all its files without checking each item. Otherwise
     * only flagged items are added. The order follows groups, then files within each group.
     */
    public List<FileItem> getSelectedFiles() {
        List<FileItem> files = new ArrayList<>();
        for (int i = 0; i < dateGroups.size(); i++) {
            DateGroup group = dateGroups.get(i);

            if (group.selected) {
                files.addAll(group.files);
            } else {
                for (FileItem item : group.files) {
                    if (item.selected)
                        files.add(item);
                }
            }
        }
        return files;
    }


    /**
     * Stores both references as given, so later edits to the list show up here. No notify call is
     * made, so the list redraws only when a notify method is invoked.
     */
    public void setData(final CloudGalleryOverView overView, final List<DateGroup> dateGroups) {
        this.overView = overView;
        this.dateGroups = dateGroups;
    }

    public List<DateGroup> getDateGroups() {
        return dateGroups;
    }

    public CloudGalleryOverView getOverView() {
        return overView;
    }

    public void setOnHeaderClickListener(View.OnClickListener listener) {
        onHeaderClickListener = listener;
    }

    /**
     * Setting or clearing the overview changes the group count by one and shifts every date group
     * position.
     */
    public void setOverView(CloudGalleryOverView overView) {
        this.overView = overView;
    }

    public boolean hasOverView() {
        return overView != null;
    }


    /**
     * The type value is 1 for files and 2 for date groups, as set by the subclass constructors.
     */
    public static class SelectableItem {
        public int type;
        public boolean selected;
    }

    public static class FileItem extends SelectableItem {
        public CloudGalleryFile file;
        public DateGroup group;

        /**
         * Creating a FileItem adds it to its group, so building the same file twice adds it twice.
         */
        public FileItem(DateGroup group, CloudGalleryFile file) {
            type = 1;
            this.file = file;
            this.group = group;
            group.addFile(this);
        }

        /**
         * After the item flag changes, the group flag is recomputed: it becomes true only when
         * every file in the group is selected.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            group.setSelectAll(selected);
        }
    }

    public static class DateGroup extends SelectableItem {
        public List<FileItem> files = new ArrayList<>();
        public Date date;
        private SimpleDateFormat yearFormat;
        private SimpleDateFormat monthDayFormat;
        private final Calendar dateCalendar;
        /**
         * Captured when the group is built, so "today" and "yesterday" are judged against that
         * moment, not the time of display.
         */
        private final Calendar todayCalendar;

        public DateGroup(Date date) {
            this.type = 2;
            this.date = date;
            this.dateCalendar = Calendar.getInstance();
            this.todayCalendar = Calendar.getInstance();
        }

        public void addFile(FileItem item) {
            files.add(item);
        }

        public void removeFile(FileItem item) {
            files.remove(item);
        }

        public int getFileCount() {
            return files.size();
        }

        /**
         * Compares by identity, not by equals, and returns -1 when the item is absent.
         */
        public int indexOfFile(FileItem item) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i) == item)
                    return i;
            }
            return -1;
        }

        /**
         * Passing true scans all files and sets the group flag only if none is unselected; an
         * empty group becomes selected. Passing false clears the flag without a scan.
         */
        public void setSelectAll(boolean b) {
            if (b) {
                boolean all = true;
                for (FileItem item : files) {
                    if (!item.selected) {
                        all = false;
                        break;
                    }
                }
                selected = all;
            } else {
                selected = false;
            }
        }

        /**
         * A null date gives "----". Dates in another year use the full-date pattern; same-year
         * dates become today, yesterday or a month-day string.
         */
        public String formatDate(Context context) {
            initFormatters(context);
            if (null == date) {
                return "----";
            }
            dateCalendar.setTime(date);
            boolean sameYear = dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR);
            if (sameYear) {
                // A negative difference means the date is later than the captured time, so it is
                // shown as month-day.
                long diff = todayCalendar.getTimeInMillis() - dateCalendar.getTimeInMillis();
                if (diff < 0) {
                    return monthDayFormat.format(date);
                }
                // Within one day, the day of month decides. Captured time Mar 5 10:00 against Mar
                // 4 15:00 is 19 hours apart, and the days differ, so the result is yesterday.
                if (diff <= DateUtils.DAY_IN_MILLIS) {
                    if (todayCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)) {
                        return context.getString(R.string.today);
                    } else
                        return context.getString(R.string.yesterday);
                } else if (diff <= 2 * DateUtils.DAY_IN_MILLIS) {
                    // Within two days, it is yesterday only when the day of the year is one less.
                    if (todayCalendar.get(Calendar.DAY_OF_YEAR) - dateCalendar.get(Calendar.DAY_OF_YEAR) == 1) {
                        return context.getString(R.string.yesterday);
                    } else {
                        return monthDayFormat.format(date);
                    }
                }
                return monthDayFormat.format(date);
            } else {
                return yearFormat.format(date);
            }
        }

        /**
         * Created once, lazily; only yearFormat is tested, because both formatters are always
         * created together. Patterns come from string resources, parsed with an English locale.
         */
        public void initFormatters(Context context) {
            if (yearFormat == null) {
                yearFormat = new SimpleDateFormat(
                        context.getString(R.string.date_format_yyyyMMdd), Locale.ENGLISH);
                monthDayFormat = new SimpleDateFormat(context.getString(R.string.date_format_MMdd), Locale.ENGLISH);
            }
        }
    }
}
