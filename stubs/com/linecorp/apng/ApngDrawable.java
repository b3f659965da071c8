// Stand-in for com.linecorp.apng.ApngDrawable of LINE's APNG library (com.linecorp:apng), which no registry serves: draws only the first frame.
package com.linecorp.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.linecorp.apng.decoder.ApngException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawable for an animated PNG. This replacement decodes the image's default (first) frame with
 * BitmapFactory and draws it still; start, stop, loop count and seeking keep their state but do
 * not animate.
 */
public class ApngDrawable extends Drawable implements Animatable {

    /** Kotlin companion, so Java callers write ApngDrawable.Companion.decode(...). */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Decodes a raw resource.
         *
         * @param width  drawn width in px, or null for the image's own width
         * @param height drawn height in px, or null for the image's own height
         */
        @NonNull
        public ApngDrawable decode(@NonNull Resources res, @RawRes int id, @Nullable Integer width,
                                   @Nullable Integer height) throws ApngException, IOException {
            Bitmap bitmap;
            try (InputStream in = res.openRawResource(id)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Resources.NotFoundException e) {
                throw new IOException("raw resource not found: " + id, e);
            }
            if (bitmap == null) {
                throw new ApngException("cannot decode image " + id);
            }
            return new ApngDrawable(bitmap,
                    width != null ? width : bitmap.getWidth(),
                    height != null ? height : bitmap.getHeight());
        }
    }

    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int loopCount;
    private long seekPosition;

    private ApngDrawable(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** How many times the animation plays; 0 means endless. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getLoopCount() {
        return loopCount;
    }

    /** Moves to the given time in the animation, in ms. */
    public void seekTo(long position) {
        this.seekPosition = position;
        invalidateSelf();
    }

    public long getSeekPosition() {
        return seekPosition;
    }

    /** Frames this drawable can show; the replacement decodes only the first. */
    public int getFrameCount() {
        return 1;
    }

    /** Moves to a frame of a loop; with one decoded frame the picture stays the same. */
    public void seekToFrame(int loopIndex, int frameIndex) {
        this.seekPosition = 0;
        invalidateSelf();
    }

    /** Frees the decoded bitmap; the drawable draws nothing afterwards. */
    public void recycle() {
        bitmap.recycle();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }
}
