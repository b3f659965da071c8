/*
 * Shows one date cell per group of time parts, each keyed by a yyyyMMdd string, and tracks a
 * single selected date. A date from the current year is shown as MM-dd, today's date is replaced
 * by the "today" text, and a date from another year is shown as yyyy-MM-dd. Tapping a date scrolls
 * the list to it, selects it, and then passes the raw date string and its position to the
 * listener.
 */
package com.mibetro.calverel.ui.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.TimePart;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

import androidx.annotation.NonNull;

public class TimelineDateAdapter extends RecyclerView.Adapter<TimelineDateAdapter.DateViewHolder> {
    private final List<Pair<String, List<TimePart>>> dateGroups;
    /**
     * Defaults to 0, so the first date starts selected.
     */
    int selectedIndex;
    RecyclerView recyclerView;
    OnDateSelectedListener listener;

    public TimelineDateAdapter(List<Pair<String, List<TimePart>>> timeParts, RecyclerView recyclerView) {
        dateGroups = timeParts;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_timeline_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        holder.bindDate(dateGroups.get(position).first, position);
    }

    @Override
    public int getItemCount() {
        return dateGroups.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        // An unchanged index skips the refresh; a change rebinds every row, which clears the old
        // selection state.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    public List<Pair<String, List<TimePart>>> getDateGroups() {
        return dateGroups;
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        int padding;
        int itemWidth;

        public DateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            int timelineWidth = (int) itemView.getResources().getDimension(R.dimen.dc_timeline_item_date);
            padding = (int) itemView.getResources().getDimension(R.dimen.dc_5dp);
            int displayWidth = CalveRelUtils.getDisplayWidth(itemView.getContext());
            // Half the width left after the timeline and padding: with a display of 1080, a
            // timeline of 200 and padding of 10, this gives (1080 - 200 - 10) / 2 = 435.
            itemWidth = (displayWidth - timelineWidth - padding) / 2;
        }

        public void bindDate(String dateStr, int position) {
            String today = DateUtils.format(System.currentTimeMillis(), "MM-dd");
            // The year is taken from the first four characters, so dateStr must have at least
            // four. For example, "20231105" gives "2023-11-05" in another year, or "11-05" in
            // 2023.
            String pattern = !String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(dateStr.substring(0, 4)) ? "yyyy-MM-dd" : "MM-dd";
            String item = DateUtils.convert(DateUtils.parse(dateStr, "yyyyMMdd"), pattern);
            // Only a current-year date can match, since a date from another year is formatted with
            // its year and never equals the MM-dd string for today.
            if (item.equals(today)) {
                dateView.setText(R.string.dc_timeline_date_today);
            } else {
                dateView.setText(item);
            }
            // The lambda captures this bind's position, which is refreshed when setSelectedIndex
            // rebinds the rows.
            dateView.setOnClickListener(v -> onDateClicked(position, dateStr, v));
            dateView.setSelected(selectedIndex == position);
        }

        private void onDateClicked(int position, String dateStr, View v) {
            // Scrolling and selection happen before the listener runs, so the listener sees the
            // new selectedIndex.
            recyclerView.smoothScrollToPosition(position);
            setSelectedIndex(position);
            if (listener != null) {
                listener.onDateSelected(dateStr, position);
            }
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date, int position);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
