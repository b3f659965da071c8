// Measurer is only published for the library's inline functions
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.Composable
import androidx.constraintlayout.compose.Measurer

/**
 * Wraps composable content so that the measurer's design elements are created first within the
 * same composition.
 */
internal class ConstrainedContentWrapper(
    private val measurer: Measurer,
    private val content: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Runs before content() each time this lambda is composed or recomposed.
        measurer.createDesignElements()
        content()
    }
}
