/*
 * Sets the Boolean state to false, then calls the action, which therefore already sees false.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

class DismissAndRunAction(
    private val state: MutableState<Boolean>,
    private val action: () -> Unit
) : () -> Unit {

    override fun invoke() {
        state.value = false
        action()
    }
}
