/*
 * Binds a list of MediaFileItem objects to zoomable PhotoView pages. Each holder loads its item's
 * download URL through the ImageDisplayer, shows the bitmap or an error image, and places a logo
 * label under the image for items that pass CalveRelUtils.isHighResNonDebug. After a load, the
 * bitmap size is passed to the size listener and written back onto the matching item in the shared
 * list. The tap and logo listeners are adapter fields read at tap time, so setting them later also
 * reaches holders that are already bound.
 */
package com.mibetro.calverel.ui.view;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.calverel.ui.adapter.PhotoPagerAdapter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.ServiceProvider;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.photoview.PhotoView;
import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.OnPhotoTapListener;
import com.photoview.OnScaleChangedListener;

import java.util.ArrayList;
import java.util.Iterator;

import callbacks.ImageLoadListener;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>{
    private static final String TAG = PhotoPagerAdapter.class.getSimpleName();

    private final Context context;
    /**
     * This is the list object the caller passed in, and item widths and heights are written into
     * it after loads.
     */
    private final ArrayList<MediaFileItem> items;
    private final ImageDisplayer imageLoader;
    private PhotoPagerAdapter.OnImageSizeListener sizeListener;

    private View.OnClickListener photoClickListener;
    private View.OnClickListener masterLogoClickListener;


    public PhotoAdapter(Context context, ArrayList<MediaFileItem> items) {
        this.context = context;
        this.items = items;
        this.imageLoader = ServiceProvider.getImageDisplayer(context);
    }

    /**
     * The label is hidden at once for items that fail the check. Otherwise, placement is posted to
     * run later on the PhotoView's queue, and then reads the image's display rectangle.
     */
    private void positionMasterLogo(MediaFileItem mediaFileItem, final PhotoView photoView, final View textView) {
        if (!CalveRelUtils.isHighResNonDebug(mediaFileItem)) {
            textView.setVisibility(View.GONE);
            return;
        }
        photoView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp(30));

                RectF displayRect = photoView.getDisplayRect();
                // The top margin is the image's bottom edge plus DensityUtils.dp(16). If the
                // bottom is 900 and dp(16) returns 48, the margin is 948.
                int topMargin = (int) (displayRect.bottom + DensityUtils.dp(16));
                // Gravity and topMargin in FrameLayout.LayoutParams take effect under a
                // FrameLayout parent.
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = topMargin;
                textView.setLayoutParams(lp);
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearSizeListener() {
        sizeListener = null;
    }

    protected class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoView photoView;
        TextView masterLogo;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_view);
            masterLogo = itemView.findViewById(R.id.add_master_logo);
            if (photoClickListener != null) {
            }
        }

        public void bind(final MediaFileItem item) {
            final String url = item.getDownloadUrl();
            // onLoadingComplete compares against the URL object set here as the tag, so a holder
            // rebound to another item drops the earlier item's late result.
            photoView.setTag(url);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    if (photoClickListener != null) {
                        photoClickListener.onClick(photoView);
                    }
                }
            });
            masterLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (masterLogoClickListener != null) {
                        masterLogoClickListener.onClick(v);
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
                    // The logo shows only when zoom is enabled, the scale is close to unzoomed
                    // (1.01 allows for float error) and the item qualifies; zooming in past that
                    // hides it.
                    if (photoView.isZoomable() && photoView.getScale() <= 1.01f && CalveRelUtils.isHighResNonDebug(item)) {
                        masterLogo.setVisibility(View.VISIBLE);
                    } else {
                        masterLogo.setVisibility(View.GONE);
                    }
                }
            });
            imageLoader.loadBitmap(url, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, int resId) {
                    photoView.setImageResource(R.mipmap.dc_ic_device_image_err);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // This is an identity comparison with the captured String, so the result
                    // applies only while the view's tag is still that same object.
                    if (photoView.getTag() != url) {
                        return;
                    }
                    photoView.setImageBitmap(loadedImage);
                    // Zoom is turned on only here, after a bitmap has arrived.
                    photoView.setZoomable(true);
                    // Sizes are reported and stored only while a size listener is set and the
                    // bitmap is non-null; after clearSizeListener, neither happens.
                    if (sizeListener != null && loadedImage != null) {
                        sizeListener.onSizeChanged(loadedImage.getWidth(), loadedImage.getHeight());
                        // Updates only the first item whose download URL equals imageUri, and a
                        // null imageUri skips every item.
                        for (MediaFileItem mediaFileItem : items) {
                            if (imageUri == null) {
                                continue;
                            }
                            if (imageUri.equals(mediaFileItem.getDownloadUrl())) {
                                mediaFileItem.setWidth(loadedImage.getWidth());
                                mediaFileItem.setHeight(loadedImage.getHeight());
                                break;
                            }
                        }
                    }
                    // Runs for every completed load that passes the tag check, whether or not a
                    // size listener is set.
                    positionMasterLogo(item, photoView, masterLogo);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        // Each bind replaces all the holder's listeners and starts a new load for the item at this
        // position.
        holder.bind(items.get(position));;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dc_item_photo_view,parent,false);
        return new PhotoViewHolder(view);
    }

    public void setSizeListener(PhotoPagerAdapter.OnImageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setMasterLogoClickListener(View.OnClickListener masterLogoClickListener) {
        this.masterLogoClickListener = masterLogoClickListener;
    }

    public void setPhotoClickListener(View.OnClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }
}
