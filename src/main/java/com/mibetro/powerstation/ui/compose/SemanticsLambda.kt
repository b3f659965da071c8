// Measurer and designInfoProvider are the library's internal (published) API, which the
// ConstraintLayout composable itself sets this way.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.designInfoProvider
import androidx.constraintlayout.compose.Measurer
import kotlin.jvm.internal.Lambda

internal class SemanticsLambda(private val tag: Measurer) : Lambda<Unit>(1), Function1<SemanticsPropertyReceiver, Unit> {
    /**
     * Sets the stored tag as the receiver's designInfoProvider.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.designInfoProvider = tag
    }
}
