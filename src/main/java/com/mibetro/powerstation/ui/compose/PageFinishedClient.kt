/*
 * Pushes the shared records into the page once it finishes loading by calling its setData
 * JavaScript function; the result callback ignores the returned value.
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.google.accompanist.web.AccompanistWebViewClient

class PageFinishedClient(
    private val records: MutableState<Array<String>>
) :
    AccompanistWebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Records ["3", "5"] become "javascript:setData([3, 5])", with elements written unquoted.
        view?.evaluateJavascript(
            "javascript:setData(${records.value.contentToString()})",
            ::onJsResult
        )
    }

    private fun onJsResult(it: String?) {

    }

}
