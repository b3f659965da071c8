package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.midrive.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.security.MessageDigest;

/**
 * Description: image loading helpers built on Glide
 */
public class ImageLoader2 {

    public static final int defaultImage = R.drawable.bg_default_image;

    /**
     * Load image from file to a Bitmap
     * @param context The context
     * @param file The file
     * @param width The width
     * @param height The height
     * @param callback The callback
     */
    public static void loadFileToBitmap(Context context, File file, int width, int height, Consumer<Bitmap> callback) {
        // Passes true, so disk caching is disabled.
        loadFileToBitmapWithStrategy(context, file, width, height, callback, true);
    }

    /**
     * Load image from file to a Bitmap with a chosen disk cache strategy
     * @param context
     * @param file
     * @param width
     * @param height
     * @param callback
     * @param disableCache
     */
    public static void loadFileToBitmapWithStrategy(Context context, File file, int width, int height, Consumer<Bitmap> callback, boolean disableCache) {
        RequestOptions requestOptions = new RequestOptions();
        com.bumptech.glide.request.target.CustomTarget<Bitmap> bitmapTarget;
        
        // Both sizes must be non-zero to request a fixed size. If either is 0, the no-argument
        // target is used, which in Glide asks for the original size.
        if (0 != width && 0 != height) {
            bitmapTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) {
                        callback.accept(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                    // No-op for bitmap loading
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            };
        } else {
            bitmapTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) {
                        callback.accept(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                    // No-op for bitmap loading
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            };
        }
        // frame(0L) picks the first frame when the file is a video. The flag only chooses between
        // the two disk cache strategies.
        RequestOptions options = requestOptions.frame(0L)
                .diskCacheStrategy(disableCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);
        // Bound to the given context's lifecycle, so the callback may never fire if that host
        // stops first.
        Glide.with(context)
                .asBitmap()
                .load(file)
                .apply(options)
                .into(bitmapTarget);
        
    }

    /**
     * Load a bitmap from URL
     * @param context The context
     * @param url The URL
     * @param width The width
     * @param height The height
     * @param callback The callback
     */
    public static void loadUrlToBitmap(Context context, String url, int width, int height, Consumer<Bitmap> callback) {
        //检索图片
        RequestOptions requestOptions = new RequestOptions();
        com.bumptech.glide.request.target.CustomTarget<Bitmap> bitmapTarget;
        if (0 != width && 0 != height) {
            bitmapTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) {
                        callback.accept(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                    // No-op for bitmap loading
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            };
        } else {
            bitmapTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (callback != null) {
                        callback.accept(resource);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                    // No-op for bitmap loading
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            };
        }
        RequestOptions options = requestOptions
                .frame(0L);
        //传递Bitmap对象的时候，不能取其他的，只能是asBitmap()
        Glide.with(context)
                .asBitmap()
                .load(TextUtils.isEmpty(url) ? url : new UrlWithoutQuery(url))
                .apply(options)
                .into(bitmapTarget);
    }

    /**
     * Load a bitmap from URL, using a second URL as thumbnail
     * @param context The context
     * @param url The URL
     * @param placeholderUrl The thumbnail URL
     * @param placeholder The placeholder
     * @param callback The callback
     */
    public static void loadUrlToBitmapWithPlaceholder(Context context, String url, String placeholderUrl, @DrawableRes int placeholder, Consumer<Bitmap> callback) {
        com.bumptech.glide.request.target.CustomTarget<Bitmap> bitmapTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.accept(resource);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
                // No-op for bitmap loading
            }

            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        };
        // The thumbnail request is built on its own and gets none of the options below.
        RequestBuilder<Bitmap> imageRequestBuilder = Glide.with(context)
                .asBitmap()
                .load(TextUtils.isEmpty(placeholderUrl) ? placeholderUrl : new UrlWithoutQuery(placeholderUrl));
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .frame(0L);
        //传递Bitmap对象的时候，不能取其他的，只能是asBitmap()
        Glide.with(context)
                .asBitmap()
                .apply(options)
                .thumbnail(imageRequestBuilder)
                .load(TextUtils.isEmpty(url) ? url : new UrlWithoutQuery(url))
                .into(bitmapTarget);
    }


    public static void loadCircleUrl(ImageView imageView, String url, @DrawableRes int placeholder) {
        RequestOptions options = new RequestOptions()
                .dontAnimate();
        // A placeholder id of 0 means none, as in the other loaders.
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);
        // Binding to the view ties the request to the lifecycle of the view's host.
        Glide.with(imageView)
                .load(TextUtils.isEmpty(url) ? url : new UrlWithoutQuery(url))
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new CircleCropTransformation()))
                .into(imageView);
    }

    /**
     * Load image from resource with placeholder and radius
     * @param imageView The image view
     * @param resId The resource ID
     * @param placeholder The placeholder
     * @param radius The radius
     */
    public static void loadResourceWithPlaceholderAndRadius(ImageView imageView, @DrawableRes int resId, @DrawableRes int placeholder, int radius) {
        RequestOptions options = new RequestOptions().dontAnimate();
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(resId)
                .apply(options);

        // A radius of 0 or less skips the corner transformation entirely.
        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    /**
     * Load image from resource to an image view
     * @param imageView The image view
     * @param resId The resource ID
     */
    public static void loadResource(ImageView imageView, @DrawableRes int resId) {
        loadResourceWithPlaceholderAndRadius(imageView, resId, 0, 0);
    }

    /**
     * load image from resource to an image view with radius
     * @param imageView The image view
     * @param resId The resource ID
     * @param radius The radius
     */
    public static void loadResourceWithRadius(ImageView imageView, @DrawableRes int resId, int radius) {
        loadResourceWithPlaceholderAndRadius(imageView, resId, 0, radius);
    }

    /**
     * load image from bitmap to an image view
     * @param imageView The image view
     * @param bitmap The bitmap
     */
    public static void loadBitmapWithRadius(ImageView imageView, Bitmap bitmap, @DrawableRes int placeholder, int radius) {
        RequestOptions options = new RequestOptions().dontAnimate();
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(bitmap)
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    /**
     * Load image from file with a scale type and radius
     * @param imageView The image view
     * @param file The file
     * @param placeholder The placeholder
     * @param radius The radius
     * @param scaleType The scale type
     */
    public static void loadFileWithScale(ImageView imageView, File file, @DrawableRes int placeholder, int radius, ImageView.ScaleType scaleType) {
        // Only CENTER_CROP and CENTER_INSIDE add an option. Every other scale type leaves the
        // options untouched here.
        RequestOptions options = new RequestOptions();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                options = options.centerCrop();
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                options = options.centerInside();
            }
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(file)
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    public static void loadFile(ImageView imageView, File file, @DrawableRes int placeholder) {
        // Passes true, so the AUTOMATIC disk cache strategy is used.
        loadFileWithCacheStrategy(imageView, file, placeholder, 0, true);
    }

    /**
     * Load image from file with a chosen disk cache strategy
     * @param imageView The image view
     * @param file The file
     * @param placeholder The placeholder
     * @param radius The radius
     * @param forceLoadFromFile Selects the disk cache strategy
     */
    public static void loadFileWithCacheStrategy(ImageView imageView, File file, @DrawableRes int placeholder, int radius, boolean forceLoadFromFile) {
        RequestOptions options = new RequestOptions().dontAnimate();
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L)
                .diskCacheStrategy(forceLoadFromFile ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(file)
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);

    }


    public static void loadFileWithDrawable(ImageView imageView, File file, Drawable placeholder, int radius) {
        RequestOptions options = new RequestOptions().dontAnimate();
        // A null drawable means no placeholder is set.
        if (null != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(file)
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);

    }

    public static void loadFileWithDrawableOnly(ImageView imageView, File file, Drawable placeholder) {
        loadFileWithDrawable(imageView, file, placeholder, 0);
    }

    /**
     * Load image from URL with placeholder and radius
     * @param imageView The image view
     * @param url The URL
     * @param placeholder The placeholder
     * @param radius The radius
     */
    public static void loadUrlWithPlaceholderAndRadius(ImageView imageView, String url, @DrawableRes int placeholder, int radius) {
        RequestOptions options = new RequestOptions().dontAnimate();
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(TextUtils.isEmpty(url) ? url : new UrlWithoutQuery(url))
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    public static void loadUrlWithPlaceholder(ImageView imageView, String url, @DrawableRes int placeholder) {
        loadUrlWithPlaceholderAndRadius(imageView, url, placeholder, 0);
    }

    /**
     * Load image from URL with resize and radius.
     * @param imageView The image view
     * @param url The URL
     * @param width The width
     * @param height The height
     * @param placeholder The placeholder
     * @param radius The radius
     */
    public static void loadUrlResizedWithRadius(ImageView imageView, String url, int width, int height, @DrawableRes int placeholder, int radius) {
        // The size comes from the arguments rather than from the view's measured size.
        RequestOptions options = new RequestOptions()
                .override(width, height);
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);

        // The URL is passed as given, not wrapped in UrlWithoutQuery, so its query stays part of
        // the request.
        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(url)
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    public static void loadUrlResized(ImageView imageView, String url, int width, int height, @DrawableRes int placeholder) {
        loadUrlResizedWithRadius(imageView, url, width, height, placeholder, 0);
    }

    /**
     * Load image from URL with a scale type and radius
     * @param imageView The image view
     * @param url The URL
     * @param placeholder The placeholder
     * @param radius The radius
     * @param scaleType The scale type
     */
    public static void loadUrlWithScale(ImageView imageView, String url, @DrawableRes int placeholder, int radius, ImageView.ScaleType scaleType) {
        RequestOptions options = new RequestOptions();
        // Only CENTER_CROP and CENTER_INSIDE add an option. Every other scale type leaves the
        // options untouched here.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            options = options.centerCrop();
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            options = options.centerInside();
        }
        
        if (0 != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(TextUtils.isEmpty(url) ? url : new UrlWithoutQuery(url))
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    /**
     * Load image from URL with drawable and radius
     * @param imageView The image view
     * @param url The URL
     * @param placeholder The placeholder
     * @param radius The radius
     */
    public static void loadUrlWithDrawable(ImageView imageView, String url, Drawable placeholder, int radius) {
        RequestOptions options = new RequestOptions().dontAnimate();
        if (null != placeholder) {
            options = options.placeholder(placeholder);
        }
        options = options.frame(0L);

        RequestBuilder<android.graphics.drawable.Drawable> requestBuilder = Glide.with(imageView)
                .load(TextUtils.isEmpty(url) ? url : new UrlWithoutQuery(url))
                .apply(options);

        if (radius > 0) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(
                    new RoundedCornersTransformation(radius)));
        }

        requestBuilder.into(imageView);
    }

    public static void loadUrlWithDrawableOnly(ImageView imageView, String url, Drawable placeholder) {
        loadUrlWithDrawable(imageView, url, placeholder, 0);
    }

    /**
     * Rounded corners transformation
     */

    public static class RoundedCornersTransformation extends BitmapTransformation {
        private int radius;

        public RoundedCornersTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return applyRoundedCorners(pool, toTransform);
        }

        private Bitmap applyRoundedCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
            if (source == null) {
                return null;
            }
            
            // The output keeps the source's own size; outWidth and outHeight are not used.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP tiling is never visible because the rectangle matches the source bounds
            // exactly.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
            // The radius is in pixels of the source bitmap, not of the view. A large source shows
            // smaller corners once scaled down.
            canvas.drawRoundRect(rect, radius, radius, paint);
            
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update((RoundedCornersTransformation.class.getSimpleName() + radius).getBytes());
        }
    }


    public static class CircleCropTransformation extends BitmapTransformation {
        @Override
        protected Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return applyCircleCrop(pool, toTransform);
        }

        private Bitmap applyCircleCrop(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
            if (source == null) {
                return null;
            }

            // The centred square side is the shorter edge. For 300x200: size 200, x offset
            // (300-200)/2 = 50, y offset 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

            // Falls back to a new bitmap if nothing comes back, so a result always exists.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The circle fills the square exactly. With size 200 it is centred at (100, 100) with
            // radius 100, and the area outside it is left undrawn.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(CircleCropTransformation.class.getSimpleName().getBytes());
        }
    }

    /**
     * Wraps a URL string so that getCacheKey() yields it without its query. Only built for non-empty
     * strings; callers pass null or "" through unwrapped.
     */
    public static class UrlWithoutQuery extends GlideUrl {

        /**
         * getCacheKey() works on this copy of the exact string given to the constructor.
         */
        private String url;

        public UrlWithoutQuery(String url) {
            super(url);
            this.url = url;
        }

        // Strips the query part of the URL
        @Override
        public String getCacheKey() {
            // Everything from the first "?" on is dropped, so "a/b.jpg?t=1" and "a/b.jpg?t=2" both
            // give "a/b.jpg". A URL without "?" is returned whole.
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                return url.substring(0, url.indexOf("?"));
            }
            return url;
        }
    }

    /** load the image contents from base64 **/
    public static Bitmap decodeDataUri(String src) {
        // A null input gives a null bitmap with no decoding attempted.
        if (src == null) {
            return null;
        }
        final String code = "data:image/jpeg;base64,";
        // Only the JPEG data-URI prefix is removed. Any other prefix stays and reaches the Base64
        // decoder as is.
        if (src.startsWith(code)) {
            // replace removes every match, but ':' and ';' are not in the Base64 alphabet, so only
            // the prefix can match.
            src = src.replace(code, "");
        }
        // Android's Base64.decode throws IllegalArgumentException on malformed input.
        // BitmapFactory returns null when the bytes are not a decodable image.
        final byte[] decodedString = Base64.decode(src, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
