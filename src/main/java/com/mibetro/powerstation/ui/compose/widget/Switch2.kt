/*
 * Draws a toggle switch as a filled rounded track with a white circular thumb, flipping its own
 * checked state on tap and passing the new value to the callback. That state is rebuilt whenever
 * the checked argument changes, and the thumb's horizontal center animates toward a target chosen
 * from it. Taps do nothing while enabled holds false.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@SuppressLint("UnrememberedMutableState")
@Composable
fun Switch2(
    checked: Boolean = false,
    scale: Float = 1f,
    width: Dp = 48.dp,
    height: Dp = 26.dp,
    enabled: MutableState<Boolean> = mutableStateOf(true),
    checkedTrackColor: Color = Color(0xFF0D84FF),
    uncheckedTrackColor: Color = Color(0xFFE9E9EA),
    gapBetweenThumbAndTrackEdge: Dp = 6.dp,
    modifier: Modifier = Modifier,
    onCheckChange: ((checked: Boolean) -> Unit)? = null,
) {
    // Keyed on checked, so a new argument discards any local toggles, while taps between argument
    // changes update only this local state.
    val checkedState = remember(checked) { mutableStateOf(checked) }
    val thumbRadius = 8.dp

    // Thumb center moves between the right and left ends of the track
    val thumbPosition = animateFloatAsState(
        targetValue = if (checkedState.value) {
            // With the defaults, 48 - 8 - 6 = 34 dp, leaving a 6 dp gap between the thumb's right
            // edge and the track's right end.
            with(LocalDensity.current) { (width - thumbRadius - gapBetweenThumbAndTrackEdge).toPx() }
        } else {
            // With the defaults, 8 + 6 = 14 dp, mirroring the checked position from the left end.
            with(LocalDensity.current) { (thumbRadius + gapBetweenThumbAndTrackEdge).toPx() }
        }
    )

    Canvas(
        modifier = modifier
            .size(width = width, height = height)
            .scale(scale)
            .pointerInput(checkedState) {
                detectTapGestures(onTap = {
                    if (enabled.value) {
                        // The state is flipped before the callback, so the callback receives the
                        // new value.
                        checkedState.value = !checkedState.value
                        onCheckChange?.invoke(checkedState.value)
                    }
                })
            }
    ) {
        // Fills the whole canvas; the 13 dp corner radius is half the default 26 dp height, which
        // gives fully round ends.
        drawRoundRect(
            color = if (checkedState.value) checkedTrackColor else uncheckedTrackColor,
            cornerRadius = CornerRadius(13.dp.toPx(), 13.dp.toPx())
        )
        // Centered vertically at half the canvas height, with its horizontal position read from
        // the animated value.
        drawCircle(
            color = Color.White,
            radius = thumbRadius.toPx(),
            center = Offset(thumbPosition.value, size.height / 2)
        )
    }
}
