/*
 * Shows a fixed two-row settings list, SD status and SD format, and routes a tap on either row to
 * the matching SettingsActionListener callback. Row identity is purely positional: bindView picks
 * the label from the position, and onClick compares getAdapterPosition with the same constants.
 * The two switches and ITEM_COUNT therefore have to stay in step. Taps that ClickThrottle judges
 * too fast are dropped.
 */
package com.mibetro.calverel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.ClickThrottle;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    /**
     * Must match the positions handled in bindView and onClick, which cover 0 and 1.
     */
    private static final int ITEM_COUNT = 2;

    private SettingsActionListener listener;

    public SettingsAdapter(SettingsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return ITEM_COUNT;
    }

    protected class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Row positions, not view types: position 0 is the status row and 1 the format row.
         */
        private static final int TYPE_STATUS = 0;
        private static final int TYPE_FORMAT = 1;
        View dividerView;

        TextView nameView;
        TextView valueView;
        View arrowView;

        private SettingsActionListener listener;

        public SettingsViewHolder(View itemView, SettingsActionListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            this.listener = listener;
        }

        public void bindView(int position) {
            switch (position) {
                case TYPE_STATUS:
                    nameView.setText(R.string.dc_sd_status);
                    // Neither row shows a value, so the text is cleared on every bind of a
                    // recycled holder.
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    // Only the first row shows a divider, so nothing is drawn below the last row.
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_FORMAT:
                    nameView.setText(R.string.dc_sd_format);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    dividerView.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // A tap that ClickThrottle reports as too fast returns early, so a double tap does not
            // fire a callback twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // The position is read at click time; RecyclerView.NO_POSITION (-1) matches no case,
            // so the tap is ignored.
            switch (getAdapterPosition()) {
                case TYPE_STATUS:
                    if (null != listener) {
                        listener.onStatusClick();
                    }
                    break;
                case TYPE_FORMAT:
                    if (null != listener) {
                        listener.format();
                    }
                    break;
            }
        }
    }

    public interface SettingsActionListener {
        void onStatusClick();

        void format();
    }
}
