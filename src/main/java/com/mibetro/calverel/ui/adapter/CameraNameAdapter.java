/*
 * Shows a list of camera names with one row highlighted as selected, using a check icon, a
 * background color and a text color. The highlighted row comes from the constructor and from
 * setSelectedIndex, which redraws every row. A tap only reports the row position to the listener,
 * so the caller moves the highlight by calling setSelectedIndex.
 */
package com.mibetro.calverel.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;

import java.util.List;

import androidx.annotation.NonNull;

public class CameraNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> cameraNames;
    /**
     * Row drawn as selected; a value outside 0..size-1, such as -1, matches no position, so no row
     * is highlighted.
     */
    private int selectedIndex;
    private OnItemClickListener listener;

    public CameraNameAdapter(Context context, List<String> cameraNames, int selectedIndex) {
        this.context = context;
        this.cameraNames = cameraNames;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CameraNameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cam_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A null list gives zero rows through getItemCount, so this guard only matters if the list
        // is replaced by null without a refresh.
        if (cameraNames == null) return;
        CameraNameViewHolder cameraNameViewHolder = (CameraNameViewHolder) holder;
        // The check icon, the background and the text color all test the same condition, so the
        // three stay in step on recycled views.
        cameraNameViewHolder.checkView.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        cameraNameViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, selectedIndex == position ? R.color.cam_list_choose_bg : R.color.transparent));
        cameraNameViewHolder.nameView.setTextColor(ContextCompat.getColor(context,selectedIndex == position? R.color.colorAccent : R.color.black_85_transparent));
        cameraNameViewHolder.nameView.setText(cameraNames.get(position));
        // The lambda captures the position of this bind; it is replaced on each rebind, which the
        // full refresh in setSelectedIndex triggers.
        cameraNameViewHolder.itemView.setOnClickListener(v -> onItemClicked(position,v));
    }

    @Override
    public int getItemCount() {
        return cameraNames == null ? 0 : cameraNames.size();
    }

    /**
     * Tapping does not change selectedIndex; the highlight moves only when setSelectedIndex is
     * called.
     */
    private void onItemClicked(int position, View v) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // A full refresh rebinds every row, which clears the old highlight and draws the new one.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener{
        void onItemSelected(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    private static class CameraNameViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;
        public CameraNameViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvCamName);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }
}
