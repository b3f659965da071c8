/*
 * Sets the shared flag to true when invoked; SelectionChangeAction passes it as a countdown's
 * onFinish.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState

internal class SetFlagAction(private val flag: MutableState<Boolean>) : () -> Unit {
    public override fun invoke() {
        setFlag()
    }

    private fun setFlag() {
        flag.value = true
    }
}
