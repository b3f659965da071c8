package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.j_2
import androidx.compose.runtime.u_2
import androidx.constraintlayout.compose.w0_2
import kotlin.jvm.internal.Lambda

class ComposableContentLambda(
    private val `$scope`: w0_2,
    private val `$mask`: Int,
    private val `$content`: (u_2, Int) -> Unit,
    private val `$changed`: Int,
) : Lambda<Unit>(2), Function2<u_2, Int, Unit> {
    @j_2
    override fun invoke(p1: u_2, p2: Int) {
        // Compose only when the inputs changed or the composer cannot skip.
        if (((p2 and 0xb) xor 2) != 0 || !p1.n()) {
            // Keeps bits 19 to 21 of the flags. For example, 0x1C0000 gives 6 because bit 18 is
            // dropped.
            `$content`.invoke(p1, (`$changed` shr 18) and 0xe)
        } else {
            p1.Q()
        }
    }
}
