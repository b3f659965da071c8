/*
 * Shows a read-only titled list of EdogStatus entries, reusing the download-finished row layout
 * but hiding its icons so rows offer no action. Construction inflates the shared section layout
 * and attaches a vertical RecyclerView with the inner PushedAdapter. setData replaces the
 * adapter's list by reference, and getDataSize reports its count through the adapter's null-safe
 * getItemCount.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogHavePushView extends LinearLayout {
    private CustomRecycleView recycleView;
    private PushedAdapter adapter;

    public ElectronicDogHavePushView(Context context) {
        this(context, null);
    }

    public ElectronicDogHavePushView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogHavePushView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.eletronic_dog_pushed);
        recycleView = view.findViewById(R.id.innerList);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recycleView.setLayoutManager(manager);
        adapter = new PushedAdapter(context);
        recycleView.setAdapter(adapter);
    }

    /**
     * 获取已推送适配器条目个数
     */
    public int getDataSize() {
        // Goes through getItemCount, so a null list set by setData yields 0 rather than throwing.
        return adapter.getItemCount();
    }

    public void setData(List<EdogStatus> datas) {
        // The caller's list is kept without copying, so later changes to it appear only after
        // something triggers a rebind.
        adapter.setData4(datas);
    }

    private class PushedAdapter extends RecyclerView.Adapter<PushedAdapter.PushedViewHolder> {
        private Context context;
        private List<EdogStatus> data = new ArrayList<>();
        private ActionDialog messageDialog;

        public PushedAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull PushedViewHolder holder, int p) {
            // p indexes the current list; a null list never reaches here because getItemCount
            // reports 0 for it.
            EdogStatus status = data.get(p);
            int adcode = status.getAdcode();
            double size = status.getSize();
            String version = status.getVersion();
            holder.provinceText.setText(CalveRelUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Size is divided by 1024*1024 and shown with one decimal; unlike the other sections,
            // version and size are separated by a single space.
            holder.versionSizeText.setText(context.getString(R.string.electronic_dog_version) + ": " + version + " " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / (1024 * 1024)) + "MB");
            // GONE removes the more icon's space in the row, while INVISIBLE hides the notify icon
            // but keeps its space in the layout.
            holder.moreIcon.setVisibility(GONE);
            holder.notifyIcon.setVisibility(INVISIBLE);
        }

        public void setData4(List<EdogStatus> datas) {
            this.data = datas;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PushedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edog_privince_download_finish, viewGroup, false);
            return new PushedViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list passed to setData, keeping the RecyclerView and
            // getDataSize working.
            return data != null ? data.size() : 0;
        }

        public class PushedViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText;
            private TextView versionSizeText;
            private ImageView notifyIcon;
            private ImageView moreIcon;

            public PushedViewHolder(View view) {
                super(view);
                provinceText = view.findViewById(R.id.tv_province);
                versionSizeText = view.findViewById(R.id.tv_version_size);
                notifyIcon = view.findViewById(R.id.iv_notify);
                moreIcon = view.findViewById(R.id.iv_more);
            }
        }
    }
}
