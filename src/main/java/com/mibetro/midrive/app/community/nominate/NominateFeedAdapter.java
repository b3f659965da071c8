/*
 * A FeedAdapter that puts one banner row above the feed rows. Position 0 always gets
 * BANNER_VIEW_TYPE, and every other position is shifted down by getBannerCount before the base
 * adapter handles it. The banner row shows a carousel of banners plus optional left and right
 * images. A tap on any of them opens an advertisement page in WebViewActivity. setBanners stores
 * the data and rebinds only row 0, and setFeeds swaps the whole feed list.
 */
package com.mibetro.midrive.app.community.nominate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.community.feed.BaseFeedFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.widget.banner.Banner;
import com.mibetro.midrive.base.ui.widget.banner.adapter.BannerImageAdapter;
import com.mibetro.midrive.base.ui.widget.banner.holder.BannerImageHolder;
import com.mibetro.midrive.base.ui.widget.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.ui.widget.banner.listener.OnBannerListener;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class NominateFeedAdapter extends FeedAdapter {

    /**
     * Must differ from every view type the base adapter returns, or feed rows would be inflated as
     * banner rows.
     */
    private static final int BANNER_VIEW_TYPE = 10;
    private List<DBBanner> banners = new ArrayList<>();
    private DBBanner leftBanner;
    private DBBanner rightBanner;

    public NominateFeedAdapter(Activity context, FeedActionListener listener, List<BaseFeedFragment.FeedItem> feeds, int screenWidth, int screenHeight) {
        super(context, feeds, screenWidth, screenHeight, listener);
    }

    /**
     * Only row 0 is redrawn, so feed rows are not rebound when banners change.
     */
    public void setBanners(List<DBBanner> banners, DBBanner l, DBBanner r) {
        this.banners = banners;
        this.leftBanner = l;
        this.rightBanner = r;
        notifyItemChanged(0);
    }

    public void setFeeds(List<BaseFeedFragment.FeedItem> feedItems) {
        // Replaces the list reference inherited from FeedAdapter, so later changes must go to the
        // new list.
        this.feedItems = feedItems;
        notifyDataSetChanged();
    }

    @Override
    public int getBannerCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return BANNER_VIEW_TYPE;
        }
        // Feed positions shift by the single banner row: adapter position 3 maps to feed index 2.
        return super.getItemViewType(position - getBannerCount());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The type is recomputed from the position, so the cast is safe only because
        // onCreateViewHolder builds a BannerHolder for that same type.
        if (getItemViewType(i) == BANNER_VIEW_TYPE) {
            BannerHolder itemHolder = (BannerHolder) viewHolder;
            itemHolder.bindBanners();
            return;
        }
        super.onBindViewHolder(viewHolder, i - getBannerCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == BANNER_VIEW_TYPE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_hot_banner, viewGroup, false);
            return new BannerHolder(view);
        }
        return super.onCreateViewHolder(viewGroup, i);
    }

    /**
     * Holds the banner row views; its click handlers read the adapter's current left and right
     * banners at tap time.
     */
    private class BannerHolder extends RecyclerView.ViewHolder {

        private Banner banner;
        private CircleIndicator indicator;
        private BannerImageAdapter<DBBanner> adapter;
        private FeedImageView leftView;
        private FeedImageView rightView;

        public BannerHolder(View itemView) {
            super(itemView);
            LogUtils.e("hot adapter ", " BannerHolder new ");
            banner = itemView.findViewById(R.id.banner);
            indicator = itemView.findViewById(R.id.banner_indicator);
            leftView = itemView.findViewById(R.id.left_small_banner);
            rightView = itemView.findViewById(R.id.right_small_banner);
            // The carousel adapter starts with the banners list held at creation; bindBanners
            // passes the current list again through setDatas.
            adapter = new BannerImageAdapter<DBBanner>(banners) {
                @Override
                public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                    // An empty picture URL shows the default image instead of loading.
                    if (!TextUtils.isEmpty(data.getPicUrl())) {
                        ImageLoader2.loadUrlWithPlaceholderAndRadius(holder.imageView, data.getPicUrl(), R.drawable.bg_default_image, 0);
                    } else {
                        holder.imageView.setImageResource(R.drawable.bg_default_image);
                    }
                }
            };
            banner.setAdapter(adapter);
            banner.setIndicator(indicator, false);
            adapter.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {
                    openBanner((DBBanner) data);
                }
            });
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(rightBanner);
                }
            });
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(leftBanner);
                }
            });
        }

        /**
         * Ignores fast repeated taps and banners without an advertisement id. Otherwise it builds
         * the page URL from the configured host, a fixed path and the string form of a token
         * request body carrying the id and category 2.
         */
        private void openBanner(DBBanner banner) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (banner != null && !TextUtils.isEmpty(banner.getAdvertisementId())) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                TokenRequestBody requestBody = new TokenRequestBody(activity);
                requestBody.addParam("advertisementId", banner.getAdvertisementId());
                requestBody.addParam("category", 2);
                intent.putExtra("url", AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + requestBody.toString());
                activity.startActivity(intent);
            }
        }

        /**
         * The side images become visible only for non-null banners; this method never hides them.
         */
        public void bindBanners() {
            LogUtils.e("hot adapter ", " " + banners.size() + "  left " + leftBanner + "  right " + rightBanner);
            banner.setDatas(banners);
            if (leftBanner != null) {
                leftView.setVisibility(View.VISIBLE);
                ImageLoader2.loadUrlWithPlaceholderAndRadius(leftView, leftBanner.getPicUrl(), R.drawable.bg_default_image, 0);
            }
            if (rightBanner != null) {
                rightView.setVisibility(View.VISIBLE);
                ImageLoader2.loadUrlWithPlaceholderAndRadius(rightView, rightBanner.getPicUrl(), R.drawable.bg_default_image, 0);
            }
        }

        /**
         * true stops the carousel's autoplay and false restarts it.
         */
        public void setPlaying(boolean playing) {
            if (playing) {
                banner.stop();
            } else {
                banner.start();
            }
        }
    }
}
