/*
 * A clickable text span that paints its text in one fixed colour without an underline, and passes
 * each click on to a ClickListener given at construction. The constructor is package-private, so
 * instances are created from within this package.
 */
package com.mibetro.midrive.app.utils.hyperlink;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class HyperlinkSpan extends ClickableSpan {

    private ClickListener listener;
    @ColorInt
    private int color;

    HyperlinkSpan(@ColorInt int color, ClickListener listener) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The super call applies the default link colour and underline first; the two lines after
        // it override both.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The listener is called without a null check, so the constructor must receive a non-null
        // listener.
        listener.onClick2(widget);
    }

    public interface ClickListener {
        void onClick2(View widget);
    }

}
