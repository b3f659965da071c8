/*
 * Turns an OTA record's description text into a RecyclerView list: one heading row followed by one
 * row per description line. The constructor splits the description on newlines. Only when at least
 * one line results does it prepend a label item, whose text comes from a string resource. An empty
 * or null description leaves the list empty, with no heading. Each item carries its own view type,
 * which getItemViewType hands to RecyclerView; onCreateViewHolder inflates the matching layout,
 * and the holder's bind casts the item back to its class.
 */
package com.mibetro.powerstation.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.powerstation.R;
import com.mibetro.powerstation.model.DBDevice;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.OtaItemViewHolder> {

    private Context context;
    /**
     * Public field whose order is display order; getItemCount treats null as zero rows.
     */
    public List<OtaItem> items;

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;

    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo otaInfo) {
        this.context = context;
        this.items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        if (!TextUtils.isEmpty(otaInfo.getDesc())) {
            // String.split drops trailing empty strings but keeps inner ones, so "Fix A\n\nFix
            // B\n" yields "Fix A", "" and "Fix B", which with the label gives four items.
            String[] lines = otaInfo.getDesc().split("\n");
            if (lines != null) {
                for (String line : lines) {
                    remarks.add(line);
                }
            }
        }
        if (remarks.size() > 0) {
            this.items.add(new OtaLabelItem(context.getString(R.string.ps_device_ota_remark_label)));
        }
        for (String remark : remarks) {
            this.items.add(new OtaRemarkItem(remark));
        }
    }

    // Falls back to the plugin name plus characters taken from the end of the device id
    private String getDisplayName(DBDevice device) {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        } else {
            String deviceId = device.getDeviceId();
            String suffix = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return context.getString(R.string.ps_mai_plugin_name) + "-" + suffix;
        }
    }


    @Override
    public OtaRemarkAdapter.OtaItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case TYPE_LABEL:
                return new OtaItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ps_item_ota_label, viewGroup, false));
            case TYPE_REMARK:
                return new OtaItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.ps_item_ota_remark, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final OtaRemarkAdapter.OtaItemViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    public class OtaItemViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public OtaItemViewHolder(View itemView) {
            super(itemView);
            // Both the label and remark layouts must contain a TextView with id name, since one
            // holder class serves both.
            textView = itemView.findViewById(R.id.name);
        }

        public void bind(OtaItem item) {
            // The holder's view type is the one it was created for, and it matches the item at
            // this position because each item subclass fixes its type in its constructor, so the
            // cast matches.
            switch (getItemViewType()) {
                case TYPE_LABEL: {
                    OtaLabelItem labelItem = (OtaLabelItem) item;
                    textView.setText(labelItem.text);
                    break;
                }
                case TYPE_REMARK: {
                    OtaRemarkItem remarkItem = (OtaRemarkItem) item;
                    textView.setText(remarkItem.text);
                    break;
                }
            }

        }

    }

    public class OtaItem {
        /**
         * Set only by the subclass constructors, TYPE_LABEL for OtaLabelItem and TYPE_REMARK for
         * OtaRemarkItem; getItemViewType returns it unchanged.
         */
        int viewType;

        public OtaItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class OtaLabelItem extends OtaItem {
        String text;

        public OtaLabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }
    }

    public class OtaRemarkItem extends OtaItem {
        String text;

        public OtaRemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }
    }
}
