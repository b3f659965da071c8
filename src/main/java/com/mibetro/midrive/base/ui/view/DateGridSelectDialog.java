/*
 * Shows a scrollable month picker. setYearRange builds a flat list with one header per year
 * followed by its twelve months, and setupWindow lays that list out in a four-column grid where
 * each header spans the whole row. setYearRange must run before the window is set up, because the
 * span lookup, the adapter and the first scroll all read the items list. setSelectedDate should
 * also run first so the grid can scroll to that month and highlight it. Tapping an enabled month
 * updates the shared selectedYear, selectedMonth and selectedPosition fields, redraws the affected
 * cells and reports the choice to the listener, and the dialog stays open.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月份选择
 */

public class DateGridSelectDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private View closeButton;
    private DateAdapter adapter;
    /**
     * Months run from 1 to 12 throughout, matching MonthItem.month. selectedYear and selectedMonth
     * stay 0 until set, and 0 matches no item.
     */
    private int startYear, endYear, selectedYear, selectedMonth;
    private final Calendar calendar = Calendar.getInstance();
    private final int currentYear;
    private final int currentMonth;
    /**
     * Adapter position of the highlighted month. 0 means none is highlighted, since position 0
     * always holds the first year header.
     */
    private int selectedPosition;

    private static final int TYPE_YEAR = 1;
    private static final int TYPE_MONTH = 2;

    /**
     * Filled by setYearRange in year order: the header of the i-th year sits at position 13*i and
     * its months at 13*i+1 through 13*i+12.
     */
    public List<Item> items;
    private OnDateSelectListener dateListener;
    private LabelFormatter labelFormatter;

    public DateGridSelectDialog(Context context) {
        super(context);
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare against the 1-based months stored
        // in MonthItem.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
    }

    @Override
    public void setupWindow(Window window) {
        recyclerView = window.findViewById(R.id.recyclerView);
        // The grid has a fixed 540dp height, so it scrolls inside the dialog instead of growing
        // with the number of years.
        recyclerView.getLayoutParams().height = DensityUtils.dpToPx(540);
        closeButton = window.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(items.get(position).viewType==TYPE_YEAR){
                    return 4;
                }else{
                    return 1;
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                final int spanCount = layoutManager.getSpanCount();
                int position = parent.getChildAdapterPosition(view);
                int density = DensityUtils.dpToPx(50);
                int cha = density * (spanCount-1) / spanCount ;
                if (adapter.getItemViewType(position) == TYPE_MONTH) {
                    // Subtracting the year index and one removes the headers before this cell,
                    // which leaves 12*year + month - 1. Because 12 is a multiple of 4, the result
                    // mod 4 is (month-1)%4, so months 1, 5 and 9 always land in column 0.
                    int index = (position- adapter.getYearIndex(position)-1) % spanCount;
                    final int left = cha * index / (spanCount-1);
                    final int right = cha - left;
                    outRect.left = left;
                    outRect.right = right;
                    outRect.top = 0;
                    // Rows of months are spaced 20dp apart, and year headers get no offsets at
                    // all.
                    outRect.bottom = DensityUtils.dpToPx(20);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DateAdapter();
        recyclerView.setAdapter(adapter);

        // Looks for the MonthItem that matches the preset selection. item is reset to null after
        // each miss, so it is non-null only on a match.
        MonthItem item = null;
        for (Item it:items) {
            if(!(it instanceof MonthItem)){
                continue;
            }
            item =  (MonthItem) it;
            if(item.year==selectedYear && item.month==selectedMonth){
                break;
            }
            item = null;
        }
        if(item!=null){
            // The position is recorded so that the first tap on another month can redraw this cell
            // without its highlight.
            selectedPosition = items.indexOf(item);
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    public void setSelectedDate(int year,int month){
        this.selectedYear = year;
        this.selectedMonth = month;
    }

    /**
     * Rebuilds items from scratch with both ends inclusive, so a range of two consecutive years
     * gives 26 entries. If endYear is below startYear, the list is empty.
     */
    public void setYearRange(int startYear,int endYear){
        this.startYear = startYear;
        this.endYear = endYear;

        this.items = new ArrayList<>();
        int yearCount = endYear - startYear;
        for (int i = 0; i <= yearCount; i++) {
            YearItem yi = new YearItem(startYear+i);
            this.items.add(yi);
            for (int m = 1; m <=12 ; m++) {
                MonthItem mi = new MonthItem(startYear+i,m);
                this.items.add(mi);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_grid_data_select;
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    class DateAdapter extends RecyclerView.Adapter<DateViewHolder> {

        /**
         * Valid only for month positions, since it casts to MonthItem. It returns the zero-based
         * year block the month belongs to, which is one less than the number of headers before it.
         */
        public int getYearIndex(int position){
            return ((MonthItem) items.get(position)).year - startYear;
        }

        @Override
        public void onBindViewHolder(@NonNull DateViewHolder vh, int position) {
            if(getItemViewType(position)==TYPE_YEAR){
                vh.bindYear(position);
            }else{
                vh.bindMonth(position);
            }
        }

        @NonNull
        @Override
        public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if(viewType==TYPE_YEAR){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_select_tip_year,parent,false);
            }else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_select_tip_month,parent,false);
            }
            return new DateViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items !=null ?items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is read from the item itself, so onCreateViewHolder and the span lookup
            // agree on which positions are headers.
            return items.get(position).viewType;
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {

        private TextView yearText;
        private TextView monthText;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            yearText = (TextView) itemView.findViewById(R.id.yearText);
            monthText = (TextView) itemView.findViewById(R.id.monthText);

            // Only the month layout has monthText, so only month holders get a click handler and
            // year headers cannot be clicked.
            if(monthText!=null){
                monthText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time,
                        // because holders are recycled across positions.
                        int adapterPosition = getAbsoluteAdapterPosition();
                        MonthItem item = (MonthItem) items.get(adapterPosition);
                        // Tapping the month that is already selected does nothing.
                        if(selectedYear!= item.year || selectedMonth != item.month){
                            if(dateListener!=null){
                                dateListener.onDateSelected(item.year,item.month);
                            }
                            // Redraws the previously highlighted cell. selectedPosition 0 is
                            // skipped because it means no month has been highlighted yet.
                            if(selectedPosition>0){
                                selectedYear = 0;
                                selectedMonth = 0;
                                adapter.notifyItemChanged(selectedPosition);
                            }
                            // The tapped month becomes the shared selection that bindMonth
                            // compares against, and its own cell is then redrawn.
                            selectedPosition = adapterPosition;
                            selectedYear = item.year;
                            selectedMonth = item.month;
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    }
                });
            }
        }

        public void bindMonth(int position){
            MonthItem item = (MonthItem) items.get(position);
            // Only months after the current month within the current year are dimmed and made
            // unclickable, because the check requires the year to equal currentYear.
            if(item.year == currentYear && item.month>currentMonth){
                itemView.setAlpha(0.2f);
                monthText.setEnabled(false);
                // Both branches set the alpha, background and enabled state, because recycled
                // holders would otherwise keep another month's look.
                monthText.setBackgroundResource(R.color.transparent);
            }else{
                // The selection highlight wins over the current-month marker when both apply to
                // the same cell.
                if(item.month==selectedMonth && item.year==selectedYear){
                    monthText.setBackgroundResource(R.drawable.bg_date_select_months);
                    monthText.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                }else if(item.year==currentYear && item.month==currentMonth){
                    monthText.setBackgroundResource(R.drawable.bg_date_start_months);
                    monthText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorAccent));
                }else{
                    monthText.setBackgroundResource(R.color.transparent);
                    monthText.setTextColor(ContextCompat.getColor(getContext(),R.color.textColorPrimary));
                }
                monthText.setEnabled(true);
                itemView.setAlpha(1.0f);
            }

            // Without a formatter, the cell shows the bare month number, from 1 to 12.
            if(labelFormatter!=null){
                monthText.setText(labelFormatter.formatMonth(item.year,item.month));
            }else{
                monthText.setText(String.valueOf(item.month));
            }
        }

        public void bindYear(int position){
            YearItem item  = (YearItem) items.get(position);
            if(labelFormatter!=null){
                yearText.setText(labelFormatter.formatYear(item.year));
            }else{
                yearText.setText(String.valueOf(item.year));
            }
            yearText.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.textColorPrimary));
        }
    }

    public void setDateListener(OnDateSelectListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Optional hook that replaces the default numeric labels on year headers and month cells.
     */
    public interface LabelFormatter {
        String formatYear(int year);
        String formatMonth(int year, int month);
    }

    /**
     * Receives the 1-based month of a newly tapped cell. It is not called when the already
     * selected month is tapped again.
     */
    public interface OnDateSelectListener {
        void onDateSelected(int year, int month);
    }

    /**
     * Base type for the grid entries. viewType is TYPE_YEAR or TYPE_MONTH and decides both the
     * inflated layout and the span size.
     */
    public static class Item {
        public int viewType;
    }

    public static class MonthItem extends Item {
        public int month;
        public int year;
        public long timeStamp;

        MonthItem(int year, int month) {
            this.month = month;
            this.year = year;
            this.viewType = TYPE_MONTH;
        }
    }
    public static class YearItem extends Item {
        public int year;
        YearItem(int year) {
            this.year = year;
            this.viewType = TYPE_YEAR;
        }
    }
}
