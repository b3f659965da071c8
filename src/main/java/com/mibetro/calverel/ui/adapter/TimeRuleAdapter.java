/*
 * Binds each TimePart to a TimeRuleView row, passing an adapter-wide scale (60 by default) and an
 * optional rect height. None of the setters notify the RecyclerView, so callers must refresh it
 * themselves after changing the list, the scale or the rect height.
 */
package com.mibetro.calverel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.TimePart;
import com.mibetro.calverel.ui.view.TimeRuleView;

import java.util.List;

import androidx.annotation.NonNull;

public class TimeRuleAdapter extends RecyclerView.Adapter<TimeRuleAdapter.TimeRuleViewHolder> {

    List<TimePart> timeParts;
    int scale = 60;
    @LayoutRes
    int itemLayout = R.layout.ds_item_timeline_time;
    int rectHeight;

    public TimeRuleAdapter(List<TimePart> timeParts) {
        this.timeParts = timeParts;
    }

    public TimeRuleAdapter(List<TimePart> timeParts, int scale) {
        this.timeParts = timeParts;
        this.scale = scale;
    }

    public TimeRuleAdapter(List<TimePart> timeParts, int scale, @LayoutRes int layoutId) {
        this.timeParts = timeParts;
        this.scale = scale;
        this.itemLayout = layoutId;
    }

    @NonNull
    @Override
    public TimeRuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeRuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    public void clearTimeParts() {
        // Empties the list object the adapter holds, which is the caller's own list, without
        // notifying the RecyclerView.
        timeParts.clear();
    }

    public List<TimePart> getTimeParts() {
        // Returns the list object the adapter holds, not a copy, so changes to it affect the rows.
        return timeParts;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeRuleViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return timeParts.size();
    }

    public void setTimeParts(List<TimePart> timeParts) {
        this.timeParts = timeParts;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }


    public class TimeRuleViewHolder extends RecyclerView.ViewHolder {
        TimeRuleView ruleView;

        public TimeRuleViewHolder(@NonNull View itemView) {
            super(itemView);
            ruleView = itemView.findViewById(R.id.timeRule);
            // rectHeight is applied only when a holder is created, so rows that already exist keep
            // their old height; 0 leaves the view's own height unchanged.
            if(rectHeight != 0){
                ruleView.setRectHeight(rectHeight);
            }
        }

        public void bindView(int position) {
            // The scale is read at bind time, so a new scale shows on the next rebind.
            ruleView.setTimePart(timeParts.get(position), scale);
        }

    }
}
