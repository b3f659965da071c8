/*
 * Configures each newly created WebView by enabling wide viewport and JavaScript and hiding the
 * vertical scrollbar. It then stores the view in shared state so later code can reach it.
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class WebViewSetup(
    private val webViewRef: MutableState<WebView?>,
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        // With a wide viewport, the page's viewport meta tag can set the layout width instead of
        // the view's own width.
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptEnabled = true
        webView.isVerticalScrollBarEnabled = false
        // The view is stored after its settings are applied.
        webViewRef.writeWebView(webView)
    }
}

/** Keeps the page's WebView, so later records reach it (SolarRecordHandler). */
internal fun MutableState<WebView?>.writeWebView(webView: WebView) {
    value = webView
}
