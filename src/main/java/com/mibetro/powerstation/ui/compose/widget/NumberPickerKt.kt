/*
 * Hosts a view-based number picker in Compose at full width, with its range and labels taken from
 * the parameters and its selection kept in the shared position state.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat

@Composable
fun NumberPicker(
    modifier: Modifier = Modifier,
    format: (Int) -> String,
    minValue: Int = 0,
    maxValue: Int = 24,
    position: MutableState<Int>
) {
    // The factory is rebuilt only when one of its inputs changes
    AndroidView(factory = remember(maxValue, minValue, format, position) {
        { context: Context ->
            com.mibetro.midrive.base.ui.widget.NumberPicker(context).apply {
                this.maxValue = maxValue
                this.minValue = minValue
                this.setFormatter { value ->
                    format(value)
                }
                // Blocks focus from reaching the picker's child views.
                this.descendantFocusability = android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS
                ViewCompat.setNestedScrollingEnabled(this, true)
                // Each scroll writes the new value into position, but nothing pushes later outside
                // changes of position back into an already created view.
                this.setOnValueChangedListener { picker, oldVal, newVal ->
                    position.value = newVal
                }
                // Sets the starting value last, after the range and listener.
                this.value = position.value
            }
        }
    }, modifier = modifier.fillMaxWidth())
}
