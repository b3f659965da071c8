package com.mibetro.midrive.base.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Shrinks a bitmap to a size limit for share thumbnails.
 */
public class BitmapCompressor {

    private static final String TAG = "BitmapCompressor";

    /**
     * Scales the bitmap to fit maxWidth x maxHeight (never enlarging), then encodes it as JPEG,
     * lowering the quality until the bytes fit maxSizeKb. Runs on an IO thread and hands the
     * bytes to callback on the main thread; on failure callback gets an empty array.
     */
    public static void compressAsync(final Bitmap bitmap, final float maxWidth, final float maxHeight,
                                     final float maxSizeKb, final Consumer<byte[]> callback) {
        Single.fromCallable(() -> compress(bitmap, maxWidth, maxHeight, maxSizeKb))
                .onErrorReturn(throwable -> {
                    LogUtils.error(TAG, throwable);
                    return new byte[0];
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                    if (callback != null) {
                        callback.accept(bytes);
                    }
                }, throwable -> LogUtils.error(TAG, throwable));
    }

    public static byte[] compress(Bitmap bitmap, float maxWidth, float maxHeight, float maxSizeKb) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new byte[0];
        }
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        Bitmap scaled = bitmap;
        if (scale < 1f) {
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        long maxBytes = (long) (maxSizeKb * 1024);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() > maxBytes && quality > 10) {
            quality -= 10;
            output.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return output.toByteArray();
    }
}
