/*
 * Extends the device list adapter with one extra row at adapter position 0. That row shows a
 * carousel of banners plus up to two small side banners, and every device row moves down by one.
 * The offset is applied in getItemCount, getItemViewType and onBindViewHolder, and the insert and
 * remove notifications use the same shift of one. setBanners stores the banner data in fields that
 * the row's view holder reads when it is bound. Tapping any banner opens a web view screen for
 * that banner's key.
 */
package com.mibetro.midrive.app.maintab;

import android.content.Intent;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.device.DeviceListAdapter2;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.widget.banner.Banner;
import com.mibetro.midrive.base.ui.widget.banner.adapter.BannerImageAdapter;
import com.mibetro.midrive.base.ui.widget.banner.holder.BannerImageHolder;
import com.mibetro.midrive.base.ui.widget.banner.indicator.RoundLinesIndicator;
import com.mibetro.midrive.base.ui.widget.banner.listener.OnBannerListener;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdapter extends DeviceListAdapter2 {
    /**
     * View type of the banner row. It has to differ from every type the parent adapter returns, or
     * onCreateViewHolder would build a banner holder for a device row.
     */
    private static final int BANNER_VIEW_TYPE = 10;

    public HomeBannerAdapter(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Clips the view to a rounded rectangle. The outline is computed from the view's width and
     * height at the moment it is asked for, so the corners follow later size changes.
     */
    public static void applyRoundClip(View target, int cornerPx) {
        target.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerPx);
            }
        });
        target.setClipToOutline(true);
    }

    @Override
    public void addDevices(List<PlatformDevice> devices) {
        if (devices == null) {
            return;
        }
        // Adapter positions are item indexes plus one because of the banner row, and the size is
        // read before adding. With 3 items and 2 new devices, the insert is reported at positions
        // 4 and 5.
        int start = items.size() + 1;
        int count = devices.size();
        for (PlatformDevice device : devices) {
            addItem(device);
        }
        notifyItemRangeInserted(start, count);
    }

    @Override
    public void replaceDevices(List<PlatformDevice> devices) {
        // Old rows are reported removed starting at position 1, so the banner row at 0 stays in
        // place. When the new list is null or empty, the final insert reports zero rows.
        if (items.size() > 0) {
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(1, count);
        }
        if (devices != null) {
            for (PlatformDevice device : devices) {
                addItem(device);
            }
        }
        notifyItemRangeInserted(1, items.size());
    }

    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner leftBanner, rightBanner;

    @Override
    public void showEmptyState() {
        // Clears the device rows, then appends a single placeholder item, so exactly one row shows
        // under the banner.
        if (items.size() > 0) {
            int count = items.size();
            items.clear();
            notifyItemRangeRemoved(1, count);
        }
        items.add(new DeviceItem(4, null));
        notifyItemRangeInserted(1, 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == BANNER_VIEW_TYPE) {
            ((BannerViewHolder) holder).bind();
        } else {
            // Device rows are bound with the item index, which is one less than the adapter
            // position.
            super.onBindViewHolder(holder, position - 1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == BANNER_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_banner, parent, false);
            return new BannerViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Holds the carousel and the two side images. It reads the outer adapter's banners, leftBanner
     * and rightBanner fields when bound, so it shows whatever setBanners stored last.
     */
    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private final Banner banner;
        private final ImageView leftImage;
        private final ImageView rightImage;
        private BannerImageAdapter<DBBanner> bannerAdapter;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            // The carousel adapter gets the list held when the holder is built. Because setBanners
            // replaces that field with a new list, bind hands the current list over again through
            // setDatas.
            bannerAdapter = new BannerImageAdapter<DBBanner>(banners) {
                @Override
                public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                    ImageLoader2.loadUrlWithPlaceholder(holder.imageView, data.getPicUrl(), R.mipmap.bg_default_banner);
                }
            };
            banner.setAdapter(bannerAdapter).addBannerLifecycleObserver(activity).setBannerRound2(DensityUtils.dpToPx(8)).setIndicator(new RoundLinesIndicator(activity));
            banner.setOnBannerListener(new OnBannerListener<DBBanner>() {
                @Override
                public void OnBannerClick(DBBanner data, int position) {
                    openBanner(data);
                }
            });
            leftImage = itemView.findViewById(R.id.left_small_banner);
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftBanner != null) {
                        openBanner(leftBanner);
                    }
                }
            });
            rightImage = itemView.findViewById(R.id.right_small_banner);
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightBanner != null) {
                        openBanner(rightBanner);
                    }
                }
            });
            HomeBannerAdapter.applyRoundClip(rightImage, DensityUtils.dpToPx(8));
            HomeBannerAdapter.applyRoundClip(leftImage, DensityUtils.dpToPx(8));
        }

        /**
         * The parameter shadows the Banner view field. Taps that ClickThrottle reports as too fast
         * are dropped, and a banner without a key opens nothing. Otherwise the key is appended to
         * a fixed prefix and sent as the url extra.
         */
        private void openBanner(DBBanner banner) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (banner == null || banner.getPk() == null) {
                return;
            }
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", "app.banner.id.web" + banner.getPk());
            activity.startActivity(intent);
        }

        public void bind() {
            LogUtils.e("BannerHolder ", " " + banners + "  left " + leftBanner + "  right " + rightBanner);
            // With no banners the whole row is hidden, and the side images keep whatever state
            // they had.
            if (banners == null || banners.size() == 0) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            banner.setVisibility(View.VISIBLE);
            banner.setDatas(banners);

            // Each side image is shown only when its banner is set, so either one can be absent on
            // its own.
            if (leftBanner != null) {
                leftImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadUrlWithPlaceholderAndRadius(leftImage, leftBanner.getPicUrl(), R.mipmap.bg_default_banner,0);
            } else {
                leftImage.setVisibility(View.GONE);
            }
            if (rightBanner != null) {
                rightImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadUrlWithPlaceholderAndRadius(rightImage, rightBanner.getPicUrl(), R.mipmap.bg_default_banner,0);
            } else {
                rightImage.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Stores the list by reference and rebinds only position 0. Device rows are not refreshed.
     */
    public void setBanners(List<DBBanner> banners,
                           DBBanner leftBanner, DBBanner rightBanner) {
        this.banners = banners;
        this.leftBanner = leftBanner;
        this.rightBanner = rightBanner;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the banner, which is counted even when there are no devices; bind hides
        // it when there are no banners.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return BANNER_VIEW_TYPE;
        }
        // Later positions are shifted back by one before the parent is asked.
        return super.getItemViewType(position - 1);
    }
}
