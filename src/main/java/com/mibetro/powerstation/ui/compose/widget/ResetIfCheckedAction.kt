/*
 * Clears the Boolean state only if checked was true when the action was built; otherwise invoking
 * does nothing.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

class ResetIfCheckedAction(
    private val checked: Boolean,
    private val state: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        if (checked) state.value = false
    }
}
