/*
 * Lists EdogStatus entries in a titled section, flagging rows whose version differs from the one
 * held in EdogStatusStore for the same adcode and forwarding a row's status to an UpdateListener
 * when its more icon is tapped. Construction inflates the shared section layout and attaches a
 * vertical RecyclerView with the inner DownloadFinishAdapter. setData swaps in a caller's list by
 * reference, getDataList hands back that live list, and updateStatus edits it in place before
 * rebinding every row. The version check calls the store during each bind, so its result reflects
 * the store at the time a row is drawn.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.text.TextUtils;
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
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogDownloadFinishView extends LinearLayout {
    private CustomRecycleView recycleView;
    private DownloadFinishAdapter adapter;
    private Context context;

    private UpdateListener updateListener;

    public void setOnUpdateElectronicDogDataListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Entries with the same adcode are removed and the new status is appended, so an updated entry
     * moves to the bottom; when none matches, the status is simply added.
     */
    public void updateStatus(EdogStatus status) {
        List<EdogStatus> list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            EdogStatus entry = list.get(i);
            if (entry.getAdcode() == status.getAdcode()) {
                list.remove(entry);
            }
        }
        list.add(status);
        // A full refresh is used because removing and appending can shift the positions of several
        // rows.
        adapter.notifyDataSetChanged();
    }

    public ElectronicDogDownloadFinishView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ElectronicDogDownloadFinishView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogDownloadFinishView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.electronic_dog_download_finish);
        recycleView = view.findViewById(R.id.innerList);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DownloadFinishAdapter(context);
        recycleView.setAdapter(adapter);
    }

    /**
     * 获取已下载完成适配器数据
     */
    public List<EdogStatus> getDataList(){
        // Returns the adapter's own list, not a copy; changing it alters the rows without
        // notifying the adapter.
        return adapter.getData();
    }

    public void setData(List<EdogStatus> datas) {
        // The list reference is kept as given, so a null list makes getItemCount throw.
        adapter.setData3(datas);
    }

    private class DownloadFinishAdapter extends RecyclerView.Adapter<DownloadFinishAdapter.DownloadFinishViewHolder> {
        private List<EdogStatus> data = new ArrayList<>();
        private Context context;

        public DownloadFinishAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadFinishViewHolder holder, int p) {
            EdogStatus status = data.get(p);
            int adcode = status.getAdcode();
            double size = status.getSize();
            String version = status.getVersion();
            holder.provinceText.setText(CalveRelUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Size is treated as bytes, e.g. 1,572,864 shows "1.5MB", formatted in the default
            // locale.
            holder.versionSizeText.setText(context.getString(R.string.electronic_dog_version) + ": " + version + "  " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / (1024 * 1024)) + "MB");
            EdogStatusStore edogStatusStore = EdogStatusStore.getInstance(context);
            // The stored status for this adcode is read with argument 2. A null result leaves the
            // icon hidden.
            EdogStatus edogStatus = edogStatusStore.getStatus(String.valueOf(adcode), 2);
            // Hidden first because holders are recycled; it is shown only when the stored version
            // is non-empty and differs from the row's, e.g. row "1.2" with stored "1.3" shows it,
            // while stored "" or "1.2" does not.
            holder.notifyIcon.setVisibility(GONE);
            if (edogStatus != null) {
                String versionName = edogStatus.getVersion();
                if (!TextUtils.isEmpty(versionName) && !versionName.equals(version)) {
                    holder.notifyIcon.setVisibility(VISIBLE);
                }
            }
            // The lambda captures this row's status; onItemClick ignores the view it is given.
            holder.moreIcon.setOnClickListener(v-> onItemClick(status, v));
        }

        private void onItemClick(EdogStatus status, View v) {
            // The listener is checked at tap time, so taps before
            // setOnUpdateElectronicDogDataListener is called do nothing.
            if (updateListener != null) {
                updateListener.onUpdate(status);
            }
        }

        public void setData3(List<EdogStatus> datas) {
            this.data = datas;
            notifyDataSetChanged();
        }

        public List<EdogStatus> getData() {
            return data;
        }

        @NonNull
        @Override
        public DownloadFinishViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edog_privince_download_finish, viewGroup, false);
            return new DownloadFinishViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class DownloadFinishViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText;
            private TextView versionSizeText;
            private ImageView notifyIcon;
            private ImageView moreIcon;

            public DownloadFinishViewHolder(View view) {
                super(view);
                provinceText = view.findViewById(R.id.tv_province);
                versionSizeText = view.findViewById(R.id.tv_version_size);
                notifyIcon = view.findViewById(R.id.iv_notify);
                moreIcon = view.findViewById(R.id.iv_more);
            }
        }
    }

    public interface UpdateListener {
        void onUpdate(EdogStatus edogStatus);
    }
}
