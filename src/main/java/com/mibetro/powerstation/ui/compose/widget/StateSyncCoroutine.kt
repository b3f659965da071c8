/*
 * Each call to run copies the current string from sourceState into targetState; later changes to
 * the source are not followed.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.MutableState

private class StateSyncJob(
    private val sourceState: MutableState<String>,
    private val targetState: MutableState<String>
) {
    fun run() {
        val value = sourceState.value
        targetState.value = value
    }
}
