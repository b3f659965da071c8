/*
 * Wraps the Universal Image Loader singleton behind the ImageDisplayer methods and configures it
 * once, when the shared instance is built. The constructor sets up the caches and three option
 * sets: stretched with placeholders, stretched without placeholders, and unscaled for view-less
 * bitmap loads. The view-based display methods store the requested URL in a view tag and skip the
 * load when the view already holds that URL. The refresh variants first drop the URL from the
 * memory and disk caches and clear that tag, so the load goes through. View-less loads forward
 * library callbacks to an ImageLoadListener and turn failure types into integer codes.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import callbacks.ImageLoadListener;

import java.io.File;
import java.io.IOException;

public class ImageLoaderManager implements ImageDisplayer{
    private static final String TAG = "j";
    private static ImageLoaderManager instance;
    private ImageLoader imageLoader;

    private DisplayImageOptions stretchedOptions, plainStretchedOptions, displayerOptions;

    /**
     * Creates the instance lazily on the first call from the application context, so later calls
     * ignore their context argument and return the same configured loader.
     */
    protected static ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Initializes the process-wide library loader, so its configuration comes only from this first
     * construction.
     */
    private ImageLoaderManager(Context context) {
        imageLoader = ImageLoader.getInstance();
        File cache = StorageUtils.getCacheDirectory(context.getApplicationContext(), true);
        File imageCacheDir = new File(cache, "imCache");
        DiskCache diskCache;
        try {
            // LRU disk cache in an imCache folder under the app cache directory, capped at 60 MB
            // and 100 files, with MD5-hashed file names.
            diskCache = new LruDiskCache(imageCacheDir, null, new Md5FileNameGenerator(), 60 * 1024 * 1024, 100);
        } catch (IOException e) {
            // Left null so the builder creates its default cache with the size and count limits below.
            diskCache = null;
        }
        // Memory-cached bitmaps are kept at up to 480x800, one size per URI, within 30 MB, and
        // three low-priority threads serve the newest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(30 * 1024 * 1024)
                .diskCacheSize(60 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(diskCache)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);

        // A single color is shown while loading, for an empty URI and on failure.
        ColorDrawable defaultColorDrawable = new ColorDrawable(context.getResources().getColor(R.color.image_default_color));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultColorDrawable)
                .showImageForEmptyUri(defaultColorDrawable)
                .showImageOnFail(defaultColorDrawable)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true);
        // Only this option set carries the placeholders; EXACTLY_STRETCHED scales the image to the
        // view's exact size, and RGB_565 uses 2 bytes per pixel instead of 4.
        stretchedOptions = builder
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Uses the same scaling and caching as stretchedOptions but sets no drawables for the
        // loading, empty-URI or failure cases.
        plainStretchedOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Used only by loadBitmap; ImageScaleType.NONE decodes the image at full size.
        displayerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Clearing the view's URL tag lets the next display call pass its same-URL check, and removing
     * both cache entries makes the next load fetch from the source.
     */
    private void clearCache(String url, ImageView refreshLoader) {
        if (refreshLoader != null) {
            refreshLoader.setTag(R.integer.image_url_tag, null);
        }
        MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        imageLoader.getDiskCache().remove(url);
    }

    @Override
    public void displayImageWithRefresh(String url, ImageView imageView, boolean refresh) {
        if (refresh) {
            clearCache(url, imageView);
        }
        displayImageWithPlaceholder(url, imageView);
    }

    @Override
    public void loadBitmapWithRefresh(String url, ImageLoadListener listener, boolean refresh) {
        if (refresh) {
            clearCache(url, null);
        }
        loadBitmap(url, listener);
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        // The tag holds the last URL requested for this view. For example, a view tagged A that is
        // asked for A again does nothing, while a request for B replaces the tag and starts a
        // load. displayImageWithPlaceholder uses the same tag key, so each method skips URLs set
        // by the other.
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if (tag == null || !tag.equals(url)) {
            imageView.setTag(R.integer.image_url_tag, url);
            imageLoader.displayImage(url, imageView, plainStretchedOptions);
        }
    }

    @Override
    public void redisplayImage(String url, ImageView imageView, boolean refresh) {
        // With refresh false this is just displayImage, which skips the load if the view already
        // has this URL.
        if (refresh) {
            clearCache(url, imageView);
        }
        displayImage(url, imageView);
    }


    @Override
    public void displayImageWithPlaceholder(String url, ImageView imageView) {
        // Runs the same tag check as displayImage but loads with the placeholder options.
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if (tag == null || !tag.equals(url)) {
            imageView.setTag(R.integer.image_url_tag, url);
            imageLoader.displayImage(url, imageView, stretchedOptions);
        }
    }


    @Override
    public void loadBitmap(String url, final ImageLoadListener listener) {
        // Loads without a target view, so the result arrives only through the listener; start,
        // completion and cancellation pass straight through.
        imageLoader.loadImage(url, displayerOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                listener.onLoadingStarted(s, view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Numeric reason codes: 0 I/O, 1 decoding, 2 network denied, 3 out of memory, 4 other
                int reason = 3;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        reason = 0;
                        break;
                    case DECODING_ERROR:
                        reason = 1;
                        break;
                    case NETWORK_DENIED:
                        reason = 2;
                        break;
                    // Out-of-memory keeps the initial value 3, and any type not listed maps to 4.
                    case OUT_OF_MEMORY:
                        break;
                    default:
                        reason = 4;
                        break;
                }
                listener.onLoadFailed(s, view, reason);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                listener.onLoadingComplete(s, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                listener.onLoadingCancelled(s, view);
            }
        });
    }
}
