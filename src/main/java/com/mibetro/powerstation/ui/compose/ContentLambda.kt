package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.j_2
import androidx.compose.runtime.u_2
import androidx.constraintlayout.compose.w0_2
import kotlin.jvm.internal.Lambda

class ContentLambda(
    private val scope: w0_2,
    private val mask: Int,
    private val content: (u_2, Int) -> Unit,
    private val changedFlags: Int,
) : Lambda<Unit>(2), Function2<u_2, Int, Unit> {
    @j_2
    override operator fun invoke(composer: u_2, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping.
        if (((changed and 0xb) xor 2) == 0 && composer.n()) {
            composer.Q()
        } else {
            // Takes changedFlags from bit 18 up and masks it with 0xe. For example, 0x80000
            // shifted by 18 gives 2, and 2 and 0xe is 2.
            content(composer, (changedFlags shr 18) and 0xe)
        }
    }
}
