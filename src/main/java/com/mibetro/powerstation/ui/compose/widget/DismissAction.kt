/*
 * When invoked, sets the held Boolean MutableState to false and does nothing else.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

class DismissAction(

    private val state: MutableState<Boolean>

) : () -> Unit {

    override fun invoke() {

        state.value = false
    }
}
