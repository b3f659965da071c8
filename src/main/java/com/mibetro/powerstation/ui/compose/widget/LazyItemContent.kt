/*
 * Draws one selectable row holding the string at an index and highlights it when that index equals
 * the shared selected value. Tapping the row stores its index through SelectItemAction. That write
 * makes every row reading the state recompose, so only the tapped row then shows as selected. For
 * example, with selected.value = 2, row 2 gets colorAccent text and a tick, while row 0 gets
 * black_85_transparent text and no icon.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibetro.powerstation.R

class LazyItemContent(
    private val list: List<String>,
    private val selected: MutableState<Int>
) {

    @Composable
    operator fun invoke(index: Int) {
        // An index outside the list throws IndexOutOfBoundsException before anything is drawn.
        val item = list[index]
        // The row is 54dp tall and spans the full width. SpaceBetween pushes the text to the start
        // and the tick to the end.
        Row(
            modifier = Modifier.fillMaxWidth().height(54.dp).selectable(
                selected = selected.value == index,
                interactionSource = MutableInteractionSource(),
                indication = ripple(),
                enabled = true,
                onClick = remember(selected, index) { SelectItemAction(selected, index) }
            ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The colour is read from selected.value on every recomposition, so it follows
            // selection changes.
            Text(
                text = item,
                color = colorResource(id = if (selected.value == index) R.color.colorAccent else R.color.black_85_transparent),
                fontSize = 16.sp
            )
            // The selected row shows a tick after its text.
            if (selected.value == index) {
                // The tick uses the same accent colour as the selected text.
                Icon(
                    painter = painterResource(id = R.drawable.base_ic_select_tick),
                    contentDescription = "",
                    tint = colorResource(id = R.color.colorAccent)
                )
            }
        }
    }
}
