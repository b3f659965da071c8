// Stand-in for MPAndroidChart (com.github.mikephil.charting): only what the app calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/** Unit conversion and text measuring helpers. */
public final class Utils {
    private static final Rect textBounds = new Rect();

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float calcTextWidth(Paint paint, String text) {
        return text == null ? 0f : paint.measureText(text);
    }

    public static float calcTextHeight(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return 0f;
        }
        synchronized (textBounds) {
            paint.getTextBounds(text, 0, text.length(), textBounds);
            return textBounds.height();
        }
    }

    /** Height of one line of text in the paint's font. */
    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }
}
