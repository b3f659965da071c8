/*
 * Keeps its own copy of the page items and builds one match-parent, centre-cropped ImageView per
 * page. onBindViewHolder() attaches the click listener and hands the holder, item, position and
 * item count to the subclass's onBindView(). setDatas() replaces the copy and sends the whole-set
 * change notice, which a Banner observing the adapter forwards to its indicator.
 */
package com.mibetro.midrive.base.ui.widget.banner.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.widget.banner.holder.BannerImageHolder;
import com.mibetro.midrive.base.ui.widget.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a Banner, one full-size centre-cropped image per data item. Subclasses load the image
 * in onBindView.
 */
public abstract class BannerImageAdapter<T> extends RecyclerView.Adapter<BannerImageHolder> {

    private final List<T> datas = new ArrayList<>();
    private OnBannerListener<T> listener;

    public BannerImageAdapter(List<T> datas) {
        // Runs before any observer can be registered, so this first notice reaches no one.
        setDatas(datas);
    }

    /** Copies the items; a null list empties the banner. */
    public void setDatas(List<T> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public T getData(int position) {
        // The position must lie within 0..getRealCount() - 1, or List.get() throws.
        return datas.get(position);
    }

    public int getRealCount() {
        return datas.size();
    }

    public void setOnBannerListener(OnBannerListener<T> listener) {
        this.listener = listener;
    }

    public abstract void onBindView(BannerImageHolder holder, T data, int position, int size);

    @NonNull
    @Override
    public BannerImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // ViewPager2 requires its pages to fill it in both directions.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerImageHolder holder, int position) {
        T data = datas.get(position);
        // Set on every bind, so a recycled holder reports the item it was bound to last. The
        // position is read at click time and can be RecyclerView.NO_POSITION if the item has left
        // the adapter.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.OnBannerClick(data, holder.getBindingAdapterPosition());
            }
        });
        onBindView(holder, data, position, datas.size());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
