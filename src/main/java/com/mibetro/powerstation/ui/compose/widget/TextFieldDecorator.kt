/*
 * Draws the decoration around a text field's editor: a full-width, light, rounded row that holds
 * the editor, a hint while the shared text state is empty, and a clear icon while it is not. The
 * caller supplies innerTextField, and invoke places it inside the row. Tapping the icon writes an
 * empty string to textState, so on the next recomposition the icon goes away and the hint comes
 * back.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

private class TextFieldJob(
    private val textState: MutableState<String>,
    private val hint: String
) {
    @Composable
    operator fun invoke(
        innerTextField: @Composable () -> Unit
    ) {
        // SpaceBetween pushes the clear icon to the far end of the row, and the 15dp horizontal
        // padding keeps the text and the icon away from the rounded edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = colorResource(id = R.color.auxiliary_neutral_f7f7f7),
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // CenterStart stacks the hint and the editor at the same start position, so the hint
            // sits where the first typed character will appear.
            Box(
                contentAlignment = Alignment.CenterStart
            ) {
                val raw = textState.value
                // While the text is empty the hint is drawn beneath innerTextField, which is always
                // composed so the field can take focus and its first character.
                if (raw.isNullOrEmpty()) {
                    Text(
                        text = hint,
                        fontSize = 15.sp,
                        color = colorResource(id = R.color.textColorHint)
                    )
                }
                innerTextField()
            }
            // The text is read again here so that the icon follows the same state as the hint: ""
            // hides the icon, and any character, for example "a", shows it.
            val raw = textState.value
            if (!raw.isNullOrEmpty()) {
                Icon(
                    modifier = Modifier.clickable { textState.value = "" },
                    imageVector = Icons.Default.Clear, contentDescription = null,
                    tint = colorResource(id = R.color.textColorHint)
                )
            }
        }
    }
}
