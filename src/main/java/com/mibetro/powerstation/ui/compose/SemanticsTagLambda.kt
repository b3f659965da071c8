/*
 * Semantics block that sets a stored Measurer as the receiver's designInfoProvider. It uses
 * library-internal members, and the file-level suppression silences the resulting visibility
 * errors.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.designInfoProvider
import androidx.constraintlayout.compose.Measurer
import kotlin.jvm.internal.Lambda

internal class SemanticsTagLambda(
    private val tag: Measurer,
) : Lambda<Unit>(1), Function1<SemanticsPropertyReceiver, Unit> {
    /**
     * Same as SemanticsLambda: the stored tag becomes the receiver's designInfoProvider.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.designInfoProvider = tag
    }
}
