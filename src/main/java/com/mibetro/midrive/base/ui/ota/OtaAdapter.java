/*
 * Shows a RecyclerView list of OTA rows of three kinds: labels, remarks, and devices with a
 * version. Subclasses supply the item list and whether remark rows show a dot. Each item carries
 * its row type, which chooses the inflated layout and, through getItemViewType in the holder, the
 * cast that bind applies, so an item's type must match its subclass.
 */
package com.mibetro.midrive.base.ui.ota;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;

import java.util.List;

public abstract class OtaAdapter extends RecyclerView.Adapter<OtaAdapter.OtaViewHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;
    private static final int TYPE_DEVICE = 2;

    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OtaViewHolder holder = null;
        // An unknown viewType leaves holder null.
        switch (viewType) {
            case TYPE_LABEL:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ota_label, parent, false));
                break;
            case TYPE_REMARK:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ota_remark, parent, false));
                break;
            case TYPE_DEVICE:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ota_device, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Read again on every count, type lookup and bind rather than cached; only getItemCount treats
     * null as an empty list.
     */
    protected abstract List<OtaItem> getItems();

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        holder.bind(getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItems().get(position).type;
    }

    /**
     * The item classes are inner, not static, so they are built from an adapter instance, for
     * example adapter.new LabelItem(text).
     */
    public class OtaItem {

        /**
         * One of the TYPE_ constants, set by the subclass constructors.
         */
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

    public class DeviceItem extends OtaItem {

        public String name;
        public String version;

        public DeviceItem(String name, String version) {
            super(TYPE_DEVICE);
            this.name = name;
            this.version = version;
        }

    }

    protected abstract boolean isDotVisible();

    /**
     * All three views are looked up in every layout; each row type uses only the ones it needs.
     */
    public class OtaViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView versionView;
        ImageView dotView;

        public OtaViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            versionView = itemView.findViewById(R.id.version);
            dotView = itemView.findViewById(R.id.dot);
        }

        /**
         * Casts by the holder's view type, not by instanceof: a DeviceItem at a position gives
         * type 2, which selects the device branch and its layout's version view.
         */
        public void bind(OtaItem otaItem) {
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    nameView.setText(((LabelItem) otaItem).text);
                    break;
                case TYPE_REMARK:
                    // Set on every remark bind, so recycled rows pick up the current isDotVisible
                    // value.
                    dotView.setVisibility(isDotVisible() ? View.VISIBLE : View.GONE);
                    nameView.setText(((RemarkItem) otaItem).text);
                    break;
                case TYPE_DEVICE:
                    nameView.setText(((DeviceItem) otaItem).name);
                    versionView.setText(((DeviceItem) otaItem).version);
                    break;
            }
        }
    }
}
