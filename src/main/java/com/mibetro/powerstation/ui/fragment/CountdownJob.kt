/*
 * Shares the countdown as a StateFlow in the fragment's lifecycleScope and shows each value
 * through CountdownCollector. Collecting a StateFlow never completes, so this suspends until
 * cancelled. The initial value 29 equals the first value emitted, so 29 is shown once.
 */
package com.mibetro.powerstation.ui.fragment

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

suspend fun CountdownJob(
    fragment: BleScanFragment,
    builder: SpannableStringBuilder,
    span: ForegroundColorSpan
) {
    CountdownFlow().stateIn(
        fragment.lifecycleScope,
        SharingStarted.WhileSubscribed(5000),
        initialValue = 29
    ).collect (
        CountdownCollector(builder, fragment, span)
    )
}
