/*
 * Shows the release notes of a firmware update as a list: the constructor splits the OTA
 * description into lines and builds a flat item list with one label row followed by one row per
 * line. Each item carries its own view type, which getItemViewType passes to onCreateViewHolder to
 * pick a layout and which bind then uses to cast the item back. For a description "Fix A\nFix B"
 * the list becomes [label, "Fix A", "Fix B"]. An empty or missing description yields no items at
 * all.
 */
package com.mibetro.tirepressure.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.RemarkViewHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;
    /**
     * Display order of the rows; the label, when present, is always at index 0.
     */
    public List<OtaItem> items;
    private Context context;

    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo dbDeviceOtaInfo) {
        this.context = context;
        items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        if (!TextUtils.isEmpty(dbDeviceOtaInfo.getDesc())) {
            // String.split drops trailing empty strings but keeps inner ones, so "A\n\nB" gives
            // three remarks with an empty middle row, while "A\n" gives only "A".
            String[] s = dbDeviceOtaInfo.getDesc().split("\n");
            if (s != null) {
                for (String i : s) {
                    remarks.add(i);
                }
            }
        }

        // The label is added only when there is at least one remark, so an empty description
        // leaves the list empty instead of showing a lone header.
        if (remarks.size() > 0) {
            items.add(new LabelItem(context.getString(R.string.tp_device_ota_remark_label)));
        }

        for (String remark : remarks) {
            items.add(new RemarkItem(remark));
        }

    }

    private String getDisplayName(DBDevice device) {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String deviceId = device.getDeviceId();
        String last = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);

        return context.getString(R.string.tp_mai_plugin_name)+"-"+last;
    }

    @Override
    public RemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain a TextView with id name, because the holder binds through that
        // single view for either type.
        switch (viewType) {
            case TYPE_LABEL:
                return new RemarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_ota_label, parent, false));
            case TYPE_REMARK:
                return new RemarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_ota_remark, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RemarkViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read from the same item that bind later receives, so the cast in bind
        // always matches the item's subclass.
        return items.get(position).type;
    }

    public class RemarkViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public RemarkViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        public void bind(OtaItem item) {
            // Dispatches on the holder's own view type, which RecyclerView sets from
            // getItemViewType before binding.
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    LabelItem labelItem = (LabelItem) item;
                    nameView.setText(labelItem.text);
                    break;
                case TYPE_REMARK:
                    RemarkItem remarkItem = (RemarkItem) item;
                    nameView.setText(remarkItem.text);
                    break;
            }
        }

    }

    public class OtaItem {

        int type;

        public OtaItem(int type) {
            this.type = type;
        }

    }

    public class LabelItem extends OtaItem {

        String text;

        public LabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }

    }

    public class RemarkItem extends OtaItem {

        String text;

        public RemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }

    }
}
