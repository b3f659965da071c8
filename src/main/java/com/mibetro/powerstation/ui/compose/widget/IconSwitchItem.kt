/*
 * Draws one row whose icon follows the string held in selected ("selected" counts as on, any other
 * string as off). A tap never changes that state itself: the row and its switch hand alterState
 * the state as it was before the tap, and the icon hands it to action, so the caller must write
 * the new value into selected for the row to update.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
 * A row with an icon by state (map, the state in selected), a title and, with type, a switch.
 * The switch (the row) runs alterState with the state before the tap, the icon runs action;
 * title_de false disables the row.
 */
@Composable
fun IconSwitchItem(
    map: Map<String, Int>,
    title: String,
    title_de: Boolean = true,
    type: Boolean = true,
    selected: MutableState<String>,
    spacing: Dp = 12.dp,
    action: (String) -> Unit = {},
    alterState: (String) -> Unit = {},
    background: Modifier = Modifier,
) {
    // Read once per composition, so every callback below gets this same value even if selected
    // changes before the tap is handled.
    val state = selected.value
    // The row only toggles when title_de and type are both true; with type false it is a plain row
    // with no switch.
    Row(
        modifier = background
            .fillMaxWidth()
            .toggleable(value = state == "selected", enabled = title_de && type, role = Role.Switch) { alterState(state) }
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A state missing from map draws no icon and no spacer, so the title moves to the start.
        map[state]?.let {
            Image(painter = painterResource(id = it), contentDescription = "",
                modifier = Modifier.size(40.dp).clickable(enabled = title_de) { action(state) })
            Spacer(modifier = Modifier.width(spacing))
        }
        Text(text = title, color = colorResource(R.color.black_80), fontSize = 16.sp, modifier = Modifier.weight(1f))
        if (type) {
            // The switch routes through alterState like the row, so either tap gives the caller
            // the same single call.
            Switch2(checked = state == "selected", enabled = remember { mutableStateOf(true) }.apply { value = title_de },
                onCheckChange = { alterState(state) })
        }
    }
}
