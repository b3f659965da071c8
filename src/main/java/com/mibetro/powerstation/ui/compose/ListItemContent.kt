/*
 * Draws one row of a lazy list, with the item's text at the start and a tick image at the end on
 * the selected row only. A tap anywhere on the row reports its index through onItemClick and shows
 * a ripple.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

/**
 * selectedIndex is a plain Int fixed when the instance is built, so moving the tick to another row
 * needs a new instance.
 */
private class ListItemContent(
    private val items: List<String>,
    private val onItemClick: (Int) -> Unit,
    private val changed: Int,
    private val selectedIndex: Int,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is outside items.
        val item = items[index]
        val interactionSource = MutableInteractionSource()
        val indication = ripple()
        // Each row is 54 dp tall with 24 dp of horizontal padding, and SpaceBetween pushes the
        // tick to the far end from the text.
        Row(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = indication,
                ) { onItemClick(index) }
                .fillMaxWidth()
                .height(54.dp)
                .padding(vertical = 0.dp, horizontal = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = item,
                fontSize = 16.sp
            )
            // Only the row whose index equals selectedIndex shows the tick, so a selectedIndex
            // outside the list, such as -1, leaves every row unmarked.
            if (selectedIndex == index) {
                Image(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    painter = painterResource(id = R.drawable.base_ic_select_tick),
                    contentDescription = "",
                )
            }
        }

    }
}
