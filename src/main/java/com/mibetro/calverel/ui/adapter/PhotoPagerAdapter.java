/*
 * Pages through a list of media items, one photo per page, loading each bitmap by its download URL
 * through the image displayer service. A page stays non-zoomable until its bitmap arrives, and
 * shows an error image if loading fails. When a bitmap loads, the size listener receives its
 * dimensions and the first item with that URL records them. For items that pass
 * CalveRelUtils.isHighResNonDebug, a caption is placed just below the drawn image and is shown or
 * hidden as the zoom changes. Taps on or outside the photo, and on the caption, go to the
 * listeners set through the setters.
 */
package com.mibetro.calverel.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.OnPhotoTapListener;
import com.photoview.OnScaleChangedListener;
import com.photoview.PhotoView;

import callbacks.ImageLoadListener;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {

    private static final String TAG = "b2";

    /**
     * Held by reference, so size updates made during loading land in the caller's list.
     */
    private final ArrayList<MediaFileItem> items;
    private final ImageDisplayer imageLoader;
    private final Context context;
    private OnImageSizeListener sizeListener;
    private View.OnClickListener captionClickListener;
    private View.OnClickListener photoClickListener;

    public PhotoPagerAdapter(Context context, ArrayList<MediaFileItem> items) {
        this.context = context;
        this.items = items;
        this.imageLoader = ServiceProvider.getImageDisplayer(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
        // so pages always reflect the current items.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and then added to the container explicitly;
        // destroyItem removes it again.
        FrameLayout v = (FrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.dc_item_photo_view, null);
        container.addView(v);
        PhotoView photoView = v.findViewById(R.id.photo_view);
        TextView textView = v.findViewById(R.id.add_master_logo);
        // The caption stays hidden until positionCaption shows it after a successful load.
        textView.setVisibility(View.GONE);
        setupPhotoItem(items.get(position), photoView, textView, v);

        LogUtils.e(TAG, "instantiateItem  " + position);
        return v;
    }

    private void setupPhotoItem(MediaFileItem item, Object obj, TextView caption, FrameLayout v) {
        String url = item.getDownloadUrl();
        PhotoView photoView = (PhotoView) obj;
        // Zoom stays off until onLoadingComplete turns it on, so the scale listener below cannot
        // show the caption before the bitmap is in place.
        photoView.setZoomable(false);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (photoClickListener != null) {
                    photoClickListener.onClick(photoView);
                }
            }
        });
        caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captionClickListener != null) {
                    captionClickListener.onClick(v);
                }
            }
        });
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                if (photoClickListener != null) {
                    photoClickListener.onClick(photoView);
                }
            }
        });
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The caption is shown only near the base scale; the 1.01 bound absorbs float
                // rounding, and zooming in past it hides the caption, whose position was computed
                // for the unscaled image.
                if (photoView.isZoomable() && photoView.getScale() <= 1.01f && CalveRelUtils.isHighResNonDebug(item)) {
                    caption.setVisibility(View.VISIBLE);
                } else {
                    caption.setVisibility(View.GONE);
                }
            }
        });
        imageLoader.loadBitmap(url, new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, int pc) {
                // After a failed load, zoom stays off and the caption stays hidden.
                photoView.setImageResource(R.mipmap.dc_ic_device_image_err);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
                photoView.setZoomable(true);
                // Sizes are written back to items only when a size listener is set and the bitmap
                // is not null.
                if (sizeListener != null && bitmap != null) {
                    sizeListener.onSizeChanged(bitmap.getWidth(), bitmap.getHeight());
                    // only the first item with this url gets the size
                    for (MediaFileItem item : items) {
                        if (imageUri != null && imageUri.equals(item.getDownloadUrl())) {
                            item.setWidth(bitmap.getWidth());
                            item.setHeight(bitmap.getHeight());
                            break;
                        }
                    }
                }
                // This uses the page's own item, so the caption is placed even when no size
                // listener is set.
                positionCaption(item, photoView, caption);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void positionCaption(MediaFileItem item, PhotoView photoView, View caption) {
        if (!CalveRelUtils.isHighResNonDebug(item)) {
            return;
        }
        // Posting defers the work until after layout, so getDisplayRect reflects the bounds of the
        // newly set bitmap.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(30));
                RectF r = photoView.getDisplayRect();
                // If there is no display rect yet, the caption stays hidden.
                if (r == null) {
                    return;
                }
                // The top margin is the image bottom plus 16dp; with an image bottom at 900px and
                // a density of 2, this gives 932px, and the 30dp-high caption is centered
                // horizontally.
                int t = (int) (r.bottom + DensityUtils.dpToPx(16));
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = t;
                caption.setLayoutParams(lp);
                caption.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setSizeListener(OnImageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setCaptionClickListener(View.OnClickListener captionClickListener) {
        this.captionClickListener = captionClickListener;
    }

    public void setPhotoClickListener(View.OnClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public interface OnImageSizeListener {
        void onSizeChanged(int width, int height);
    }
}
