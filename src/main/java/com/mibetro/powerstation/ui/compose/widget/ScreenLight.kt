/*
 * Shows a brightness slider: a title, small and large icons at the two ends, and a rounded track
 * the user drags sideways to set a value from 0 to 100. ScreenLight owns the progress state and
 * hands it to ScreenLightDragView. The drag view writes that state on every drag step and reports
 * the final value through onDragEnd when the gesture ends. It keeps the thumb position in pixels
 * and converts it to and from the percentage using the canvas width, which it only learns during
 * the first draw.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import kotlin.math.roundToInt

@Composable
fun ScreenLight(
    startProgress: Int = 0,
    onDragEnd: (Int) -> Unit = {},
) {
    // Seeded once from startProgress; because of remember, a later different startProgress does
    // not reset it.
    val progress = remember { mutableStateOf(startProgress) }

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(id = R.string.ps_light_brightness),
                color = colorResource(id = R.color.black_85_transparent),
                fontSize = 16.sp
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ps_ic_screen_light_small),
                contentDescription = null
            )
            Image(
                painter = painterResource(id = R.mipmap.ps_ic_screen_light_larger),
                contentDescription = null
            )
        }
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
        )
        ScreenLightDragView(
            onProgress = progress,
            onDragEnd = onDragEnd
        )
    }
}

@Composable
fun ScreenLightDragView(
    bgColor: Color = Color(0xFFF7F7F7),
    dragColor: Color = colorResource(id = R.color.colorAccent),
    onProgress: MutableState<Int>,
    onDragEnd: (Int) -> Unit = {},
) {
    // strokeWidth sets the thumb radius, and its multiples also give the minimum filled width and
    // the thumb's inset from the track ends.
    val strokeWidth = 5.dp
    val lineHeight = 20.dp
    val radius = 10.dp

    // Canvas width in px, -1 until the first draw
    var dragOffset by remember { mutableStateOf(-1f) }
    // Current thumb position in px
    var progressOffset by remember { mutableStateOf(0f) }
    // Runs again whenever the measured width changes, turning the stored percentage back into a
    // pixel offset; for example, 40 on a 500px track gives 200px.
    LaunchedEffect(dragOffset) {
        progressOffset = onProgress.value / 100f * dragOffset
    }

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(lineHeight)
            .pointerInput(Unit) {
                // onDragEnd receives the percentage already written by the last drag step, so the
                // caller gets the same value the slider shows.
                detectHorizontalDragGestures(onDragEnd = {
                    onDragEnd(onProgress.value)
                }) { _, dragAmount ->
                    progressOffset = (progressOffset + dragAmount)
                        .coerceIn(0f, size.width.toFloat())
                    // The pixel offset is clamped to the track before converting, so dragging past
                    // either end pins the value at 0 or 100; on a 1000px track an offset of
                    // 333.4px rounds to 33.
                    onProgress.value = (progressOffset / size.width * 100).roundToInt()
                        .coerceIn(0, 100)
                }
            }
    ) {
        // Stores the width so the effect above can place the thumb; the assignment only changes
        // state when the width differs from the stored value.
        dragOffset = size.width

        drawRoundRect(
            color = bgColor,
            cornerRadius = CornerRadius(radius.toPx(), radius.toPx()),
            size = Size(size.width, lineHeight.toPx())
        )
        // The filled part never shrinks below 20dp, so its rounded corners still show at 0
        // percent.
        drawRoundRect(
            color = dragColor,
            cornerRadius = CornerRadius(radius.toPx(), radius.toPx()),
            size = Size(
                progressOffset.coerceIn((strokeWidth * 4).toPx(), size.width),
                lineHeight.toPx()
            )
        )
        // The thumb sits 10dp left of the fill's edge, clamped to at least 10dp from each end so
        // the 5dp circle stays inside the track; at 0 percent it is centred 10dp in, within the
        // 20dp minimum fill.
        drawCircle(
            color = Color.White,
            radius = strokeWidth.toPx(),
            center = Offset(
                (progressOffset - (strokeWidth * 2).toPx()).coerceIn(
                    (strokeWidth * 2).toPx(),
                    size.width - (strokeWidth * 2).toPx()
                ),
                lineHeight.toPx() / 2
            )
        )
    }
}

@Composable
fun Test() {
    val progress = remember { mutableStateOf(0) }
}
