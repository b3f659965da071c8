/*
 * A ClickableSpan that draws its text in a fixed color without an underline and passes clicks to
 * an OnSpanClickListener.
 */
package com.mibetro.calverel.ui.helper;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class ColorClickableSpan extends ClickableSpan {

    @ColorInt
    private int color;
    private OnSpanClickListener listener;

    public ColorClickableSpan(@ColorInt int color, OnSpanClickListener listener) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The base call applies the default link style first; the color and underline settings
        // below then override it.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onSpanClick(widget);
    }

    public interface OnSpanClickListener{
        void onSpanClick(View widget);
    }
}
