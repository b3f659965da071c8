/*
 * Wraps composable content as a two-argument lambda that skips the group when nothing changed,
 * otherwise runs the content with flags taken from stored bits.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.constraintlayout.compose.w0_2
import kotlin.jvm.internal.Lambda

class ContentLambda(
    private val scope: w0_2,
    private val mask: Int,
    private val content: (Composer, Int) -> Unit,
    private val changedFlags: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @Composable
    override operator fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping.
        if (((changed and 0xb) xor 2) == 0 && composer.skipping) {
            // Reached for changed = 2, since (2 and 0xb) xor 2 = 0; changed = 3 gives 1 and runs
            // content.
            composer.skipToGroupEnd()
        } else {
            content(composer, (changedFlags shr 18) and 0xe)
        }
    }
}
