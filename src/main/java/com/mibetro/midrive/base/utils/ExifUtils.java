/*
 * Reads a photo's EXIF orientation tag and, when the photo is stored rotated, decodes it, rotates
 * the pixels by that angle and writes them back over the same file as JPEG at quality 100.
 * readPictureDegree turns the tag into degrees, and correctOrientation and its two aliases use it
 * to decide whether any rewrite is needed. A failed EXIF read counts as no rotation, so the file
 * is left untouched.
 */
package com.mibetro.midrive.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * EXIF orientation of photos taken by the camera app.
 */
public class ExifUtils {

    private static final String TAG = "ExifUtils";

    /** Rotation in degrees (0, 90, 180 or 270) recorded in the photo's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Any other tag value, including the flip and transpose orientations, is
                    // treated as upright.
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return 0;
        }
    }

    /**
     * Rewrites the JPEG at path upright when its EXIF data says it is rotated. Returns true when
     * the file was rewritten.
     */
    public static boolean correctOrientation(String path) {
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return false;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // With filter true the rotated pixels are smoothed; for 90 or 270 degrees width and height
        // swap, so a 4000x3000 photo becomes 3000x4000.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return false;
        } finally {
            // createBitmap may hand back the source itself, so it is recycled only once; both
            // bitmaps are freed whether or not the write succeeded.
            if (rotated != source) {
                rotated.recycle();
            }
            source.recycle();
        }
    }

    public static boolean correctRotation(String path) {
        return correctOrientation(path);
    }

    public static boolean fixOrientation(String path) {
        return correctOrientation(path);
    }
}
