/*
 * Each call sets the Boolean state to false before calling the wrapped action, in that order.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

class DismissAndRunLastAction(
    private val state: MutableState<Boolean>,
    private val action: () -> Unit
) : () -> Unit {

    override fun invoke() {
        state.value = false
        action()
    }
}
