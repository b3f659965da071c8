/*
 * Sets the Boolean state to false, then runs the action; nothing here limits how often.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

class DismissAndRunOnceAction(
    private val state: MutableState<Boolean>,
    private val action: () -> Unit
) : () -> Unit {

    override fun invoke() {
        state.value = false
        action()
    }
}
