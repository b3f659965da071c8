/*
 * Wraps a composable content function as a two-argument lambda that either runs it, passing flags
 * cut from a stored changed value, or tells the composer to skip to the end of its group.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.constraintlayout.compose.w0_2
import kotlin.jvm.internal.Lambda

class ComposableContentLambda(
    private val `$scope`: w0_2,
    private val `$mask`: Int,
    private val `$content`: (Composer, Int) -> Unit,
    private val `$changed`: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(p1: Composer, p2: Int) {
        // Compose only when the inputs changed or the composer cannot skip.
        if (((p2 and 0xb) xor 2) != 0 || !p1.skipping) {
            // Bits 18 and up of the stored value, masked with 0xe, become the content's flags; for
            // example 0x80000 shifts to 2 and stays 2.
            `$content`.invoke(p1, (`$changed` shr 18) and 0xe)
        } else {
            p1.skipToGroupEnd()
        }
    }
}
