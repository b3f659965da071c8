/*
 * Pages through a feed's photos in a ViewPager, one PhotoView per page. instantiateItem inflates a
 * page, adds it to the container and returns the page view as its key. isViewFromObject matches
 * that key by identity, and destroyItem removes it. bindPhoto forwards taps on and outside the
 * photo to the optional PhotoClickListener. It loads a bitmap through ImageLoader2 and enables
 * zoom only once a non-null bitmap arrives.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.photoview.PhotoView;

import java.util.ArrayList;

public class FeedPhotoBrowserAdapter extends PagerAdapter {

    private ArrayList<Feed.FeedMedia> mediaList;
    private int startIndex;
    /**
     * Optional, and read at tap time, so a listener set after pages are created still receives
     * taps. While it is null, taps are ignored.
     */
    private PhotoClickListener listener;

    public FeedPhotoBrowserAdapter(ArrayList<Feed.FeedMedia> mediaList, int startIndex) {
        this.mediaList = mediaList;
        this.startIndex = startIndex;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the page is attached by the addView call that follows.
        View layout = LayoutInflater.from(container.getContext()).inflate(R.layout.item_feed_browser_photos, null);
        container.addView(layout);
        PhotoView photoView = layout.findViewById(R.id.iv);
        bindPhoto(mediaList.get(position), photoView);
        // The page view itself is the key that isViewFromObject and destroyItem receive.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem always returns the inflated View as its key.
        container.removeView((View) object);
    }

    private void bindPhoto(Feed.FeedMedia feedMedia, Object object) {

        PhotoView photoView = (PhotoView) object;
        // Taps outside the photo's drawable go to onOutsideTap, and taps on it go to onClick. Both
        // pass the PhotoView.
        photoView.setOnOutsidePhotoTapListener(new com.photoview.OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                if (listener != null) {
                    listener.onOutsideTap(photoView);
                }
            }
        });

        photoView.setOnPhotoTapListener(new com.photoview.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (listener != null) {
                    listener.onClick(photoView);
                }
            }
        });
        photoView.setOnViewDragListener(new com.photoview.OnViewDragListener() {
            @Override
            public void onDrag(float dx, float dy) {

            }
        });
        photoView.setOnScaleChangeListener(new com.photoview.OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {

            }
        });

        // With both sizes known, the compressed image is shown first and the main image replaces it
        if (!TextUtils.isEmpty(feedMedia.getCompressedUrl()) && isValidSize(feedMedia.getCompressedWidth(), feedMedia.getCompressedHeight()) &&
                !TextUtils.isEmpty(feedMedia.getMainUrl()) && isValidSize(feedMedia.getMainWidth(), feedMedia.getMainHeight())) {
            LogUtils.e("feed photo browser  ", "CompressedUrl :  " + feedMedia.getCompressedUrl() + "  : CompressedW :  " + feedMedia.getCompressedWidth() + " CompressedH : " + feedMedia.getCompressedHeight());
            LogUtils.e("feed photo browser  ",   "MainUrl :  " + feedMedia.getMainUrl() + "  : MainW  :  " + feedMedia.getMainWidth() + " MainH : " + feedMedia.getMainHeight());
            // Runs only when both the compressed and the main image have a URL and a positive
            // width and height.
            ImageLoader2.loadUrlToBitmapWithPlaceholder(photoView.getContext(), feedMedia.getMainUrl(), feedMedia.getCompressedUrl(), R.drawable.bg_default_image, new androidx.core.util.Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // A null bitmap turns zoom off and leaves whatever the page already shows. A
                    // non-null bitmap is displayed and makes the page zoomable.
                    if (bitmap == null) {
                        photoView.setZoomable(false);
                    } else {
                        photoView.setZoomable(true);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(feedMedia.getMainUrl()) && isValidSize(feedMedia.getMainWidth(), feedMedia.getMainHeight())) {
            // Reached when the paired check fails but the main URL has valid sizes. A compressed
            // URL alone, or an entry without positive sizes, loads nothing and leaves the page
            // empty.
            LogUtils.e("feed photo browser  ",   "MainUrl :  " + feedMedia.getMainUrl() + "    MainW :  " + feedMedia.getMainWidth() + "  MainH : " + feedMedia.getMainHeight());
            ImageLoader2.loadUrlToBitmap(photoView.getContext(), feedMedia.getMainUrl(), 0, 0, new androidx.core.util.Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap == null) {
                        photoView.setZoomable(false);
                    } else {
                        photoView.setZoomable(true);
                        photoView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both sizes must be non-null and positive, the same rule FeedPhotoAdapter's holder applies.
     */
    public boolean isValidSize(Integer maxWidth, Integer maxHeight) {
        return maxWidth != null && maxWidth > 0  && maxHeight != null && maxHeight > 0;
    }

    /**
     * onClick fires for taps on the photo and onOutsideTap for taps beside it, each with the
     * tapped PhotoView.
     */
    public interface PhotoClickListener {
        void onClick(View photoView);
        void onOutsideTap(View photoView);
    }
}
