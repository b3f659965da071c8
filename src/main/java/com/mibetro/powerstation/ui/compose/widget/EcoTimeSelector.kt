package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

/**
 * A card of the power station's pages: an icon by state ("selected"/"un_selected"), a title
 * (texts: one text, or the texts by state; or title), a line below it (subTitleText or
 * selected) and, with showSwitch, a switch.
 * Without a switch, a tap turns the state (onValueChangeListener gets the state before the
 * tap) or runs onClick/onSelect. With a switch, the switch is the card's toggle (onSwitchChange,
 * or longClickListener with the state), and a tap on the icon and title runs
 * onValueChangeListener. initState false disables the card, switchStateFlag false its switch.
 */
@Composable
fun EcoTimeSelector(
    images: Map<String, Int> = emptyMap(),
    options: Map<String, Int> = images,
    texts: Any? = null,
    title: String? = null,
    subTitleText: String? = null,
    selected: String? = null,
    initState: Boolean = true,
    enabled: Boolean = true,
    showSwitch: Boolean = false,
    switchState: MutableState<String>? = null,
    switchStateFlag: MutableState<Boolean>? = null,
    switchColor: Color = Color(0xFF0D84FF),
    curFlag: MutableState<String>? = null,
    modifier: Modifier = Modifier,
    onValueChangeListener: ((String) -> Unit)? = null,
    longClickListener: ((String) -> Unit)? = null,
    onSwitchChange: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    onSelect: (() -> Unit)? = null,
) {
    val state = curFlag?.value ?: switchState?.value ?: "un_selected"
    val label = (texts as? Map<*, *>)?.get(state) as? String ?: texts as? String ?: title ?: ""
    val checked = (switchState ?: curFlag)?.value == "selected"
    val card = modifier
        .fillMaxWidth()
        .background(Color.White, RoundedCornerShape(12.dp))
    val rowModifier = when {
        showSwitch -> card.toggleable(
            value = checked,
            enabled = initState && switchStateFlag?.value != false,
            role = Role.Switch
        ) { onSwitchChange?.invoke(it) ?: longClickListener?.invoke(state) }
        curFlag != null -> card.toggleable(value = checked, enabled = initState && enabled, role = Role.Switch) {
            onValueChangeListener?.invoke(state)
        }
        else -> card.clickable(enabled = initState && enabled) { (onClick ?: onSelect)?.invoke() }
    }
    Row(modifier = rowModifier.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(enabled = showSwitch && initState) { onValueChangeListener?.invoke(state) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            options[state]?.let {
                Image(painter = painterResource(id = it), contentDescription = "", modifier = Modifier.size(32.dp))
                Spacer(modifier = Modifier.width(10.dp))
            }
            Column {
                Text(text = label, color = colorResource(R.color.black_80), fontSize = 16.sp)
                (subTitleText ?: selected)?.let {
                    Text(text = it, color = colorResource(R.color.color_999), fontSize = 13.sp)
                }
            }
        }
        if (showSwitch) {
            Switch2(
                checked = checked,
                enabled = remember { mutableStateOf(true) }.apply { value = initState && switchStateFlag?.value != false },
                checkedTrackColor = switchColor,
                onCheckChange = { onSwitchChange?.invoke(it) ?: longClickListener?.invoke(state) }
            )
        }
    }
}
