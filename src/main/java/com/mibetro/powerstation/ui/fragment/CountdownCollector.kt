/*
 * Renders each countdown value into the fragment's scan info text: the localized message followed
 * by "(Ns)...", with the number coloured by the shared span. One builder is reused for every
 * emission.
 */
package com.mibetro.powerstation.ui.fragment

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.mibetro.powerstation.R
import kotlinx.coroutines.flow.FlowCollector

class CountdownCollector(
    private val builder: SpannableStringBuilder,
    private val fragment: BleScanFragment,
    private val span: ForegroundColorSpan
): FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        showCountdown(value)
    }

    private fun showCountdown(i: Int) {
        val s = "(${i}s)..."
        builder.append(fragment.getString(R.string.ps_ble_scan_info))
        builder.append(s)
        // For 12 the text ends in "(12s)...", so the span covers "12s". The first "(" in the whole
        // text is used, so this relies on the message having no parentheses.
        val start: Int = builder.indexOf("(")
        builder.setSpan(
            span, start + 1, builder.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        fragment.scanInfoView?.setText(builder);
        // The builder is cleared so the next value does not append onto this one.
        builder.clear()
    }
}
