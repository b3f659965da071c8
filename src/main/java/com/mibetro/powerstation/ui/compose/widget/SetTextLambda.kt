/*
 * Wraps a MutableState so that invoke replaces its text, and readers of that state recompose.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

private class SetTextJob(private val textState: MutableState<String>) {
    fun invoke(text: String) {
        textState.value = text
    }
}
