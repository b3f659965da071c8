/*
 * Lays out a row in two parts: a main area of icon, label and value, and a trailing area of fixed
 * width. The main area acts as the output's toggle when optionsMap has entries, else as a plain
 * click running onClick. Both areas read the same string state from secondaryLabel and only report
 * it to their callbacks; the caller owns the change, and enabled false turns off both areas.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

/**
 * A row of the output card: with icons by state (optionsMap, the state in secondaryLabel) the
 * icon and label are the output's switch (onValueChange gets the state before the tap); value is
 * the line below the label. The trailing area (width wide, description or an arrow) runs
 * trailingClick; a row without icons runs onClick.
 */
@Composable
fun OptionItem(
    optionsMap: Map<String, Int>,
    label: String,
    value: String? = null,
    enabled: Boolean = true,
    showProgress: Boolean = false,
    secondaryLabel: MutableState<String>? = null,
    description: String? = null,
    modifier: Modifier = Modifier,
    width: Dp = 60.dp,
    trailingMargin: Dp = 16.dp,
    onClick: (() -> Unit)? = null,
    trailingClick: (String?) -> Unit = {},
    onValueChange: (String?) -> Unit = {},
) {
    // With no secondaryLabel the row reads as off: the toggle shows unchecked and callbacks get
    // "un_selected".
    val state = secondaryLabel?.value ?: "un_selected"
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = trailingMargin, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The choice depends on the map being non-empty, not on the state having an icon: a map
        // holding only "selected" still makes a toggle, which draws no icon while the state is
        // "un_selected".
        val main = if (optionsMap.isNotEmpty()) {
            Modifier.toggleable(value = state == "selected", enabled = enabled, role = Role.Switch) { onValueChange(state) }
        } else {
            Modifier.clickable(enabled = enabled) { onClick?.invoke() }
        }
        // weight(1f) gives this area the row's width left after the trailing box.
        Row(modifier = Modifier.weight(1f).then(main), verticalAlignment = Alignment.CenterVertically) {
            optionsMap[state]?.let {
                Image(painter = painterResource(id = it), contentDescription = "", modifier = Modifier.size(40.dp))
                Spacer(modifier = Modifier.width(12.dp))
            }
            Column {
                Text(text = label, color = colorResource(R.color.black_80), fontSize = 16.sp)
                // Only null hides the second line; an empty string still takes its place.
                if (value != null) {
                    Text(text = value, color = colorResource(R.color.color_999), fontSize = 13.sp)
                }
            }
        }
        // The trailing area gets the state even in a row without icons, and its width stays the
        // same whether it shows text or the arrow.
        Box(
            modifier = Modifier
                .width(width)
                .clickable(enabled = enabled) { trailingClick(state) },
            contentAlignment = Alignment.CenterEnd
        ) {
            // A description replaces the arrow.
            if (description != null) {
                Text(text = description, color = colorResource(R.color.color_999), fontSize = 13.sp)
            } else {
                Image(painter = painterResource(id = R.drawable.ps_right_arrow), contentDescription = "")
            }
        }
    }
}
