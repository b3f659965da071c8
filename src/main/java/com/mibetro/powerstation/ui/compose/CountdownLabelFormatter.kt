/*
 * Turns a step count into a label. Zero gives the immediate-close string when the shared selection
 * equals "selected" and the immediate-open string otherwise. Any other value is shown as half its
 * count in the countdown format.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.R
import java.util.Locale

class CountdownLabelFormatter(
    private val selection: MutableState<String>,
    private val context: Context
) : (Int) -> String {
    override fun invoke(value: Int): String {
        return if (value == 0) {
            if (selection.value == "selected") {
                context.getString(R.string.ps_immediate_close)
            } else {
                context.getString(R.string.ps_immediate_open)
            }
        } else {
            // Each step counts half: 3 gives "1.5", and 2 gives "1.0" because Double.toString
            // keeps the decimal.
            String.format(
                Locale.getDefault(),
                context.getString(R.string.ps_count_down_format),
                (value * 0.5).toString()
            )
        }
    }
}
