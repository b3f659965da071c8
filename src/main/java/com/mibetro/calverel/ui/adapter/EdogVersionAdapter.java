/*
 * Lists the entries of a HisiEdogVersion in a RecyclerView, one row per entry in getDatas(), each
 * showing a province name, a version with a size in MB, and a red delete label. setEdogVersion
 * replaces the whole data set and rebinds every row; until it is called the list is empty. Tapping
 * the delete label passes the entry list and the row index to the listener set through
 * setOnDeleteListener. The adapter itself removes nothing.
 */
package com.mibetro.calverel.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiEdogVersion;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.List;

public class EdogVersionAdapter extends RecyclerView.Adapter<EdogVersionAdapter.EdogVersionViewHolder> {

    private Context context;
    /**
     * Null until setEdogVersion runs, and getItemCount treats that as an empty list.
     */
    private HisiEdogVersion edogVersion;//当前版本信息
    private OnEdogDeleteListener listener;

    public EdogVersionAdapter(Context context) {
        this.context = context;
    }

    @Override

    public void onBindViewHolder(@NonNull EdogVersionViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Visibilities are reset on every bind because holders are recycled; the download icon is
        // always hidden in this list.
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.stateView.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);

        String province = edogVersion.getDatas().get(position).getAdcode();//省份
        String version = edogVersion.getDatas().get(position).getVersion();//当前版本
        // The size string is parsed as a byte count and must be numeric, otherwise parseDouble
        // throws during the bind.
        double size = Double.parseDouble(edogVersion.getDatas().get(position).getSize());//文件大小
        holder.provinceView.setText(CalveRelUtils.getEdogAdName(context, province));//设置对应的省份名称
        // Example: a size of 3670016 gives 3670016 / 1024 / 1024 = 3.5, shown as "3.5MB";
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        holder.sizeView.setText(context.getString(R.string.electronic_dog_version) + ": " + version + " " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / 1024 / 1024) + "MB");//设置版本号和文件大小
        holder.stateView.setText(R.string.electronic_dog_delete);//设置状态
        holder.stateView.setTextColor(Color.parseColor("#FF3B30"));

        // The click handler captures the position as it was at bind time, which is what the
        // SuppressLint annotation on the parameter permits.
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(edogVersion.getDatas(), position);
                }
            }
        });
    }

    /**
     * Replaces the data and rebinds all rows through notifyDataSetChanged, with no per-item diff.
     */
    public void setEdogVersion(HisiEdogVersion edogVersion) {
        this.edogVersion = edogVersion;
        notifyDataSetChanged();
    }

    @NonNull

    @Override
    public EdogVersionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EdogVersionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_province, parent, false));
    }


    public void setOnDeleteListener(OnEdogDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A set version must return a non-null getDatas(), since its size is read here.
        return edogVersion != null && edogVersion.getDatas().size() != 0 ? edogVersion.getDatas().size() : 0;
    }

    public static class EdogVersionViewHolder extends RecyclerView.ViewHolder {
        private ImageView downloadIcon;
        private TextView provinceView;
        private TextView sizeView;

        private TextView stateView;

        public EdogVersionViewHolder(@NonNull View view) {
            super(view);
            provinceView = view.findViewById(R.id.tv_province);
            sizeView = view.findViewById(R.id.tv_size);
            stateView = view.findViewById(R.id.tv_state);
            downloadIcon = view.findViewById(R.id.iv_download);
        }

    }

    /**
     * Receives the adapter's entry list plus the tapped index, so the implementer can locate the
     * entry, remove it and push a new version back.
     */
    public interface OnEdogDeleteListener {
        void onDelete(List<HisiEdogVersion.DatasBean> items, int position);
    }
}
