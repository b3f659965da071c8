/*
 * Writes its fixed index into the shared selection state, so rows comparing against that state
 * recompose.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

class SelectItemAction(
    private val selected: MutableState<Int>,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        selected.value = index
    }
}
