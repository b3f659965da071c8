/*
 * Turns a firmware update description into a flat list for a RecyclerView: one label row followed
 * by one row per line of the description. The items are built once in the constructor. Each
 * OtaItem carries its own view type, which getItemViewType returns; onCreateViewHolder uses it to
 * pick the layout and bind uses it to choose the cast.
 */
package com.mibetro.airpurifier.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.OtaRemarkViewHolder> {

    /**
     * These values double as OtaItem.type and as RecyclerView view types.
     */
    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;
    private Context context;
    public List<OtaItem> items;

    /**
     * An empty or null description produces no items at all, not even the label. For example "Fix
     * bugs\nFaster" gives a label row, then "Fix bugs", then "Faster". String.split drops trailing
     * empty strings, but a blank middle line such as "a\n\nb" still becomes an empty row.
     */
    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo otaInfo) {
        this.context = context;

        items = new ArrayList<>();
        List<String> remarkList = new ArrayList<>();
        if (!TextUtils.isEmpty(otaInfo.getDesc())) {
            String remark = otaInfo.getDesc();
            String[] remarks = remark.split("\n");
            if (null != remarks) {
                for (String r : remarks) {
                    remarkList.add(r);
                }
            }
        }

        // The label is added only when at least one remark exists, so it never appears alone.
        if (remarkList.size() > 0) {
            items.add(new OtaLabelItem(context.getString(R.string.ap_device_ota_remark_label)));
        }

        for (String r : remarkList) {
            items.add(new OtaRemarkItem(r));
        }
    }

    /**
     * Prefers the nickname. Otherwise the id needs at least five characters or substring throws.
     * For "AA:BB:CC:DD:EE:FF", substring(12, 14) gives "EE" and substring(15) gives "FF", so the
     * suffix is "EEFF".
     */
    private String buildDeviceName(DBDevice device) {
        String nickName = device.getNickName();
        String name;
        if (!TextUtils.isEmpty(nickName)) {
            name = nickName;
        } else {
            // Fallback name built from characters near the end of the device id
            String deviceId = device.getDeviceId();
            String tmp = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            name = context.getString(R.string.ap_mai_plugin_name) + "-" + tmp;
        }

        return name;
    }

    @NonNull
    @Override
    public OtaRemarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type other than the two constants leaves the holder null. The constructor only
        // ever creates those two types.
        OtaRemarkViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_LABEL:
                viewHolder = new OtaRemarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_ota_label, parent, false));
                break;
            case TYPE_REMARK:
                viewHolder = new OtaRemarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_ota_remark, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OtaRemarkViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item, so the holder later bound to this position sees
        // the same type.
        return items.get(position).type;
    }

    public class OtaItem {
        int type;

        public OtaItem(int type) {
            this.type = type;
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

    public class OtaRemarkViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public OtaRemarkViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        /**
         * The holder's view type was derived from this same item, so each cast matches the item's
         * actual class.
         */
        public void bind(OtaItem otaItem) {
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    OtaLabelItem labelItem = (OtaLabelItem) otaItem;
                    nameView.setText(labelItem.text);
                    break;
                case TYPE_REMARK:
                    OtaRemarkItem remarkItem = (OtaRemarkItem) otaItem;
                    nameView.setText(remarkItem.text);
                    break;
            }
        }
    }
}
