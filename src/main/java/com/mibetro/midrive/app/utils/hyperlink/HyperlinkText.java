/*
 * Turns an HTML string into styled text in which each HTML link becomes a HyperlinkSpan, drawn in
 * a given colour or the colorAccent resource. buildLinkedText parses the HTML, then applyLinkSpan
 * swaps each URLSpan for a HyperlinkSpan over the same range. When a link is clicked, openUrl
 * starts WebViewActivity with the URL in a "url" extra, then notifies the optional listener.
 */
package com.mibetro.midrive.app.utils.hyperlink;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.ColorInt;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class HyperlinkText {

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }


    /**
     * Reads colorAccent through the application context, so the colour does not depend on any
     * activity theme.
     */
    public static CharSequence linkify(String htmlString) {
        return buildLinkedText(htmlString, BaseApplication.getAppContext().getResources().getColor(R.color.colorAccent), null);
    }

    public static CharSequence linkifyWithColor(String htmlString, @ColorInt int color) {
        return buildLinkedText(htmlString, color, null);
    }

    public static CharSequence linkifyWithListener(String htmlString, OnLinkClickListener onLinkClickListener) {
        return buildLinkedText(htmlString, BaseApplication.getAppContext().getResources().getColor(R.color.colorAccent), onLinkClickListener);
    }

    public static CharSequence buildLinkedText(
            String htmlString,
            @ColorInt int linkColor,
            OnLinkClickListener onLinkClickListener) {

        // Anchor tags in the HTML become URLSpans here, so only those links are restyled below.
        Spanned spannedFromHtml = Html.fromHtml(htmlString);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannedFromHtml);
        // getSpans returns a new array, so the loop can remove spans from the builder without
        // disturbing its own iteration.
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannedFromHtml.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            applyLinkSpan(spannableStringBuilder, span, linkColor, onLinkClickListener);
        }

        return spannableStringBuilder;
    }

    /**
     * Navigation always happens before the listener runs, so the listener is told about the click
     * but cannot stop WebViewActivity from opening.
     */
    private static void openUrl(URLSpan urlSpan, OnLinkClickListener onLinkClickListener, View widget) {
        String url = urlSpan.getURL();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ActivityNavigator.startActivity(
                BaseApplication.getAppContext(),
                WebViewActivity.class,
                bundle
        );
        if (onLinkClickListener != null) {
            onLinkClickListener.onLinkClick(url);
        }
    }
    private static void applyLinkSpan(
            SpannableStringBuilder spannableStringBuilder,
            URLSpan span,
            @ColorInt int linkColor,
            OnLinkClickListener onLinkClickListener) {
        // Start and end must be read before removeSpan, because a span that has been removed no
        // longer has a position in the builder.
        int start = spannableStringBuilder.getSpanStart(span);
        int end = spannableStringBuilder.getSpanEnd(span);

        // The lambda captures the original URLSpan, so its URL is still readable on click even
        // though the span itself is removed from the text below.
        HyperlinkSpan hyperlinkSpan = new HyperlinkSpan(linkColor, widget -> openUrl(span, onLinkClickListener, widget));
        // A NORMAL StyleSpan is placed over the same range, so the link text keeps a plain style.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(hyperlinkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Removing the URLSpan stops its own click handling and link styling from acting alongside
        // the HyperlinkSpan.
        spannableStringBuilder.removeSpan(span);
    }
}
