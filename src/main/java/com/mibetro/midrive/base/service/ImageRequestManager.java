/*
 * Implements ImageDisplayer with Volley on top of one process-wide RequestQueue and ImageLoader.
 * The private constructor builds the queue with a disk cache, a single network dispatcher and an
 * HTTP stack whose user agent names the app, then starts it and pairs it with an in-memory LRU
 * bitmap cache. getInstance creates all of that once. Each view is tagged with the URL it should
 * show, which lets displayImage skip repeat requests and lets the placeholder listener ignore late
 * responses for a rebound view. The refresh operations are rejected, while loadBitmap reduces
 * Volley errors to integer reasons.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.AndroidHttpClient;
import android.util.LruCache;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import callbacks.ImageLoadListener;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.android.volley.VolleyError;
import com.mibetro.midrive.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageRequestManager implements ImageDisplayer {

    private static ImageRequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private final static String logTag = "d";

    private ImageRequestManager(Context ctx) {
        File cacheDir = StorageUtils.getCacheDirectory(ctx.getApplicationContext(), true);
        File devImageCacheDir = new File(cacheDir, "imDeviceCache");
        // Kept as the user agent only when the package lookup throws; otherwise replaced by the
        // package name, a slash and versionCode.
        String userAgent = "volley/0";
        try {
            String pkg = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(pkg, 0);
            userAgent = pkg + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        BasicNetwork network = new BasicNetwork(new HttpClientStack(AndroidHttpClient.newInstance(userAgent)));
        // A thread pool size of 1 gives a single network dispatcher, so image downloads run one at
        // a time, while disk-cached hits go through the queue's cache dispatcher.
        requestQueue = new RequestQueue(new DiskBasedCache(devImageCacheDir), network, 1);
        // start() launches the dispatcher threads; without it, queued image requests would never
        // run.
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new MemoryImageCache());
    }

    /**
     * Created lazily from the application context so no Activity is retained; later calls ignore
     * their context argument.
     */
    protected static ImageRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageRequestManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void displayImage(String url, final ImageView imageView) {
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        // A view already tagged with this URL gets no new request, even if its earlier load
        // failed.
        if ((tag == null) || (!(tag.equals(url)))) {
            imageView.setTag(R.integer.image_url_tag, url);
            // Resource ids 0 mean no default and no error image; 480 by 800 caps the decoded
            // bitmap size.
            imageLoader.get(url,
                    ImageLoader.getImageListener(imageView, 0, 0), 480, 800);
        }
    }

    @Override
    public void displayImageWithPlaceholder(String url, final ImageView imageView) {
        String tag = (String) imageView.getTag(R.integer.image_url_tag);
        if ((tag == null) || (!(tag.equals(url)))) {
            final ColorDrawable placeholder = new ColorDrawable(imageView.getContext().getResources().getColor(R.color.image_default_color));
            final String requestUrl = url;
            imageView.setTag(R.integer.image_url_tag, url);
            // Decoded bitmaps here are capped at 720 by 1280, and the color placeholder comes from
            // image_default_color.
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Drops the result when the view has since been tagged with another URL, e.g.
                    // a recycled list row now bound to a different image.
                    if (!requestUrl.equals(imageView.getTag(R.integer.image_url_tag))) {
                        return;
                    }
                    // For an image not in the memory cache, ImageLoader first calls onResponse at
                    // once with a null bitmap, so the placeholder shows until the real bitmap
                    // arrives.
                    if (imageContainer.getBitmap()!=null) {
                        imageView.setImageBitmap(imageContainer.getBitmap());
                    } else {
                        imageView.setImageDrawable(placeholder);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!requestUrl.equals(imageView.getTag(R.integer.image_url_tag))) {
                        return;
                    }
                    imageView.setImageDrawable(placeholder);
                }
            }, 720, 1280);
        }
    }

    @Override
    public void displayImageWithRefresh(String imageUri, ImageView imageView, boolean refreshCache) {
        // Refresh is not supported here: this method and the two below throw, so callers must not
        // route refresh requests to this implementation.
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void loadBitmapWithRefresh(String url, final ImageLoadListener listener, boolean refreshCache) {
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void redisplayImage(String imageUri, ImageView imageView, boolean refreshCache) {
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void loadBitmap(final String url, final ImageLoadListener listener) {
        // Width and height 0 ask Volley for the bitmap at full size.
        imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure reasons given to the listener: 2 for unknown-host,
                        // no-connection, network and auth errors, 1 for parse errors, 0 for
                        // timeouts and server errors, and 4 for anything else.
                        if (error instanceof UnknownHostError
                                || error instanceof NoConnectionError
                                || error instanceof NetworkError
                                || error instanceof AuthFailureError) {
                            listener.onLoadFailed(url, null, 2);
                        } else if (error instanceof ParseError) {
                            listener.onLoadFailed(url, null, 1);
                        } else if (error instanceof TimeoutError || error instanceof ServerError) {
                            listener.onLoadFailed(url, null, 0);
                        } else {
                            listener.onLoadFailed(url, null, 4);
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        // Skips the immediate null-bitmap call made for uncached images, so the
                        // listener only hears about a loaded bitmap.
                        if (imageContainer.getBitmap()!=null)
                            listener.onLoadingComplete(url, null, imageContainer.getBitmap());
                    }
                },
                0, 0);
    }

    /**
     * Memory layer that ImageLoader checks before queueing; the url argument is really
     * ImageLoader's cache key, which also encodes the requested size.
     */
    public class MemoryImageCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> bitmapCache;

        public MemoryImageCache() {
            // The budget is counted in bytes because sizeOf returns row bytes times height: 30 MiB
            // is 31,457,280 bytes, and a 720x1280 ARGB_8888 bitmap takes 2880 x 1280 = 3,686,400,
            // so about eight fit.
            bitmapCache = new LruCache<String, Bitmap>(30 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return bitmapCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            bitmapCache.put(url, bitmap);
        }

    }
}
