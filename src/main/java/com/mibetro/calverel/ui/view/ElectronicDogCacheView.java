/*
 * Shows a titled list of EdogStatus entries, each with a push button that asks for confirmation
 * before handing the entry to a listener. All constructors chain to the three-argument one, which
 * inflates the shared section layout, sets the title and attaches a vertical RecyclerView backed
 * by the inner CacheAdapter. setData replaces the adapter's whole list, while addStatus appends to
 * that same list in place and announces only the new row. Confirming the dialog opened from a
 * row's button passes that row's status to the PushListener set through setOnPushListener.
 */
package com.mibetro.calverel.ui.view;

import android.content.Context;
import android.graphics.Color;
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

public class ElectronicDogCacheView extends LinearLayout {
    private CustomRecycleView recycleView;
    private CacheAdapter adapter;

    public ElectronicDogCacheView(Context context) {
        this(context, null);
    }

    /**
     * Read only when the dialog's confirm button is tapped, not when rows are bound, so a listener
     * set after the rows appear still gets pushes; while it is null, confirming does nothing.
     */
    private PushListener pushListener;

    public void setOnPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * 获取适配器条目数
     */
    public int getAdapterSize() {
        // Reads the adapter's list directly, so this throws if setData was last called with null;
        // an empty list gives 0.
        if (adapter.getData().size() > 0) {
            return adapter.getData().size();
        } else {
            return 0;
        }
    }

    public void addStatus(EdogStatus status) {
        // This is the same list object the adapter holds, so a list passed in through setData
        // grows as well; a null list makes the call a no-op.
        List<EdogStatus> list = adapter.getData();
        if (list != null) {
            list.add(status);
            // Only the new last position is announced, e.g. appending to three rows notifies
            // position 3 and leaves the existing rows unbound.
            adapter.notifyItemInserted(list.size() - 1);
        }
    }

    public ElectronicDogCacheView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ElectronicDogCacheView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the layout to this view, so the returned view is this
        // view and the lookups below find the section's title and inner list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.electronic_dog_cached);
        recycleView = view.findViewById(R.id.innerList);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CacheAdapter(context);
        recycleView.setAdapter(adapter);
    }

    public void setData(List<EdogStatus> datas) {
        // The adapter keeps the caller's list reference instead of copying it.
        adapter.setData2(datas);
    }

    private class CacheAdapter extends RecyclerView.Adapter<CacheAdapter.CacheViewHolder> {
        /**
         * Starts as an empty list so getItemCount, getAdapterSize and addStatus work before any
         * setData call.
         */
        private List<EdogStatus> data = new ArrayList<>();
        private Context context;

        public CacheAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull CacheViewHolder holder, int position) {
            // Holders are recycled, so visibility is reset on every bind; this section always
            // hides the download icon.
            holder.sizeText.setVisibility(VISIBLE);
            holder.stateText.setVisibility(VISIBLE);
            holder.downloadIcon.setVisibility(GONE);
            EdogStatus status = data.get(position);
            int adcode = status.getAdcode();
            String version = status.getVersion();
            double size = status.getSize();
            String name = CalveRelUtils.getEdogAdName(context, String.valueOf(adcode));
            holder.provinceText.setText(name);
            // Size is divided by 1024*1024 and shown with one decimal, e.g. 5,242,880 gives
            // "5.0MB"; String.format uses the default locale, so the decimal mark may be a comma.
            holder.sizeText.setText(context.getString(R.string.electronic_dog_version) + ": " + version + "  " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / (1024 * 1024)) + "MB");
            holder.stateText.setText(R.string.electronic_dog_push);
            holder.stateText.setTextColor(Color.parseColor("#32BAC0"));
            // A fresh listener is set on each bind, replacing the one from the holder's previous
            // row and capturing this row's status and name.
            holder.stateText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialog actionDialog = new ActionDialog(context);
                    String content = context.getString(R.string.electronic_dog_ask_push_one) + "【" + name + "】" + context.getString(R.string.electronic_dog_ask_push_two);
                    actionDialog.setMessage(content);
                    // The cancel button gets no callback, so dismissing the dialog never reaches
                    // the push listener.
                    actionDialog.setLeftButton(context.getString(R.string.cancel), null);
                    actionDialog.setRightButton(context.getString(R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pushListener != null) {
                                // status was captured at bind time, so the entry pushed is the one
                                // whose name the dialog showed.
                                pushListener.onPush(status);
                            }
                        }
                    });
                    actionDialog.show();
                }
            });
        }

        public void setData2(List<EdogStatus> datas) {
            this.data = datas;
            notifyDataSetChanged();
        }

        public List<EdogStatus> getData(){
            return data;
        }

        @NonNull
        @Override
        public CacheViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_province, parent, false);
            return new CacheViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class CacheViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText;
            private TextView sizeText;
            private TextView stateText;
            private ImageView downloadIcon;

            public CacheViewHolder(@NonNull View itemView) {
                super(itemView);
                provinceText = itemView.findViewById(R.id.tv_province);
                sizeText = itemView.findViewById(R.id.tv_size);
                stateText = itemView.findViewById(R.id.tv_state);
                downloadIcon = itemView.findViewById(R.id.iv_download);
            }
        }
    }

    public interface PushListener {
        void onPush(EdogStatus status);
    }
}
