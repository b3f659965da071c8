/*
 * Draws a 50dp top bar under the status bar: a back button at the left, a centered single-line
 * title with an optional subtitle, and an optional icon at the right. The first overload does all
 * the layout. The second only maps its page-style parameters onto the first: whether powerOn is
 * present decides if the icon shows, and its value decides whether the icon can be clicked.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

/**
 * backAction is the only required callback; moreIconEnable is read through its value during
 * composition, so changing that state recomposes the bar and turns icon clicks on or off.
 */
@Composable
fun AppBar(
    title: String,
    subTitle: String? = null,
    modifier: Modifier = Modifier,
    showMoreIcon: Boolean = false,
    @DrawableRes moreIconRes: Int = R.mipmap.ps_nav_more,
    moreIconEnable: MutableState<Boolean> = mutableStateOf(false),
    clickMoreAction: () -> Unit = {},
    backAction: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(50.dp)
    ) {
        // This source belongs to the back button alone, so only pressing it switches the back
        // image.
        val interactionSource = remember { MutableInteractionSource() }
        // Becomes true while a press on the back box is held and false on release or cancel,
        // causing a recomposition each time.
        val isPressed by interactionSource.collectIsPressedAsState()
        // A held press shows ic_base_back_press and release returns to ic_base_back_normal; with
        // indication set to null this image swap is the only press feedback.
        val backPressResId = if (isPressed) {
            R.mipmap.ic_base_back_press
        } else R.mipmap.ic_base_back_normal
        // The 50dp square is the touch target, larger than the 30dp image inside it, so taps near
        // the arrow still run backAction.
        Box(
            modifier = Modifier
                .width(50.dp)
                .height(50.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = true,
                    onClick = { backAction() }
                )
        ) {
            Image(
                painterResource(backPressResId),
                "",
                modifier = Modifier
                    .padding(start = 15.dp)
                    .align(Alignment.CenterStart)
                    .width(30.dp)
                    .height(30.dp)
            )
        }

        // weight(1f) gives the title column whatever width is left after the back box and the
        // right slot, so long titles are cut off between them instead of pushing them aside.
        Column(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)
                .padding(horizontal = 20.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The subtitle line appears only for a non-null subTitle; an empty string still adds
            // the line.
            subTitle?.let {
                Text(
                    subTitle,
                    color = colorResource(id = R.color.black_60_transparent),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        // This 30dp slot is laid out even when showMoreIcon is false, so the title's width and
        // position don't change when the icon is toggled.
        Row(
            modifier = Modifier
                .padding(end = 15.dp)
                .width(30.dp)
                .height(30.dp)
                .align(Alignment.CenterVertically)
        ) {
            if (showMoreIcon) {
                // When moreIconEnable is false the icon is still drawn but ignores clicks; its
                // interaction source is remembered only while the icon is shown.
                Image(
                    painterResource(moreIconRes),
                    null,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = moreIconEnable.value,
                            onClick = { clickMoreAction() }
                        )
                )
            }
        }

    }
}

/**
 * The main and ECO pages' form: the back arrow runs leftAction or onBack; with powerOn, the
 * settings icon runs rightAction while the unit is on.
 */
@Composable
fun AppBar(
    title: String,
    subTitle: String? = null,
    initLeftColor: Boolean = false,
    powerOn: MutableState<Boolean>? = null,
    rightAction: () -> Unit = {},
    leftAction: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) = AppBar(title = title, subTitle = subTitle, showMoreIcon = powerOn != null, moreIconEnable = powerOn ?: mutableStateOf(false),
    clickMoreAction = rightAction, backAction = leftAction ?: onBack ?: {})
