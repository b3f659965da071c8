/*
 * Shows media categories as cards, each with a cover thumbnail, a name, an item count and an
 * optional video badge, and reports a tap on a card to a registered listener. Each
 * GalleryMediaType is a plain holder filled by the caller. setItems swaps the list without
 * notifying RecyclerView, so the caller has to refresh it. Covers are loaded through the
 * ImageDisplayer obtained from ServiceProvider in the constructor. Cards without a cover get a
 * fallback background colour and, when one is set, a centred placeholder drawable.
 */
package com.mibetro.calverel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.GalleryVideoType;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;

import java.util.ArrayList;
import java.util.List;

public class GalleryMediaTypeAdapter extends RecyclerView.Adapter<GalleryMediaTypeAdapter.GalleryMediaViewHolder> {

    /**
     * Data for one card; a placeholderRes of 0 means no placeholder, and a null or empty coverPath
     * means no cover image.
     */
    public static class GalleryMediaType {
        public String name;
        public String coverPath;
        @DrawableRes
        public int placeholderRes;
        public boolean hasVideo;
        public int count;
        public GalleryVideoType type;
    }

    private Context context;
    private List<GalleryMediaType> items = new ArrayList<>();
    private OnMediaTypeClickListener listener;

    /**
     * Obtained once per adapter and shared by every holder.
     */
    private final ImageDisplayer imageLoader;

    public GalleryMediaTypeAdapter(Context context) {
        this.context = context;
        imageLoader = ServiceProvider.getImageDisplayer(context);
    }

    @Override
    public GalleryMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryMediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryMediaViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Lets setItems(null) show an empty list instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default, so every row uses the same view type and layout.
        return super.getItemViewType(position);
    }

    public class GalleryMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnailView;
        ImageView videoIconView;
        TextView typeNameView;
        TextView typeCountView;

        /**
         * Item from the last bind; onClick reads it so a tap reports the card this recycled holder
         * currently shows.
         */
        GalleryMediaType item;

        public GalleryMediaViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_video);
            videoIconView = (ImageView) itemView.findViewById(R.id.iv_gallery_video);
            typeNameView = (TextView) itemView.findViewById(R.id.tv_media_type_name);
            typeCountView = (TextView) itemView.findViewById(R.id.tv_media_type_count);
        }

        public void bindView(int position) {
            item = items.get(position);

            // INVISIBLE rather than GONE keeps the badge's layout space reserved whether or not
            // the card has video.
            videoIconView.setVisibility(item.hasVideo ? View.VISIBLE : View.INVISIBLE);
            typeNameView.setText(item.name);
            typeCountView.setText(String.valueOf(item.count));

            // Both background and drawable are cleared first so a recycled holder never keeps the
            // previous card's image or colour.
            thumbnailView.setBackground(null);
            thumbnailView.setImageDrawable(null);
            // A non-empty coverPath is loaded with the loader's placeholder and cropped to fill;
            // otherwise the fallback colour shows, plus placeholderRes centred and unscaled if it
            // is non-zero.
            if (!TextUtils.isEmpty(item.coverPath)) {
                imageLoader.displayImageWithPlaceholder(item.coverPath, thumbnailView);
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                thumbnailView.setBackgroundColor(ContextCompat.getColor(context, R.color.dc_bg_color_f5f57f5));
                if (0 != item.placeholderRes) {
                    thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                    thumbnailView.setImageResource(item.placeholderRes);
                }
            }

            // The holder itself is the click listener and reports the item stored by this bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * Stores the reference without notifyDataSetChanged; null is accepted and getItemCount then
     * returns 0.
     */
    public void setItems(List<GalleryMediaType> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnMediaTypeClickListener listener) {
        this.listener = listener;
    }

    public interface OnMediaTypeClickListener {
        void onItemClick(GalleryMediaType item);
    }

}
