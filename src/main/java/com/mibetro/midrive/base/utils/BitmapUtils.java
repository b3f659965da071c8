package com.mibetro.midrive.base.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import io.reactivex.functions.Consumer;

public class BitmapUtils {

    /** Lossless PNG encoding of the bitmap. */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    public static byte[] toByteArray(Bitmap bitmap) {
        return bitmapToByteArray(bitmap);
    }

    /**
     * Builds share thumbnail bytes no larger than maxWidth x maxHeight and maxSizeKb kilobytes,
     * off the main thread; the bytes reach callback on the main thread.
     */
    public static void createThumbData(Bitmap bitmap, float maxWidth, float maxHeight, float maxSizeKb,
                                       Consumer<byte[]> callback) {
        BitmapCompressor.compressAsync(bitmap, maxWidth, maxHeight, maxSizeKb, callback);
    }
}
