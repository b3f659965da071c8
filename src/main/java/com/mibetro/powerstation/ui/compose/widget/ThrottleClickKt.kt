/*
 * Adds a Modifier.throttleClick extension that works like clickable with no visual indication.
 * Each click goes to a Throttler remembered for the given timeout, not straight to onClick.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.NoInspectorInfo
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.semantics.Role

fun Modifier.throttleClick(
    timeout: Int = 100,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    interactionSource: MutableInteractionSource = MutableInteractionSource(),
    onClick: () -> Unit,
) = composed(
    inspectorInfo = if (isDebugInspectorInfoEnabled) {
        {
            name = "throttleClick"
            properties["timeout"] = timeout
            properties["enabled"] = enabled
            properties["onClickLabel"] = onClickLabel
            properties["role"] = role
            properties["onClick"] = onClick
        }
    } else {
        NoInspectorInfo
    },
) {
    // Keyed on timeout, so the same Throttler survives recompositions; a new one is made only when
    // the timeout changes, for example from 100 to 300.
    val throttler = remember(timeout) { Throttler(timeout) }
    // indication = null gives no press feedback, while enabled, onClickLabel and role pass
    // straight through to clickable.
    Modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = {
            throttler.throttle(onClick)
        })
}
