/*
 * Draws a slider with a row of step labels, a grey track with one dot per step, and a round thumb
 * that can be tapped into place or dragged, and reports its position as a percentage through
 * valueChange. Measuring the track sets stepWidth, which places the thumb from value. Taps and
 * drags then move stepValue, and animatedOffset carries that value to the thumb's offset. While a
 * drag is running, a timer reports the position every so often; when the drag ends, the final
 * value is reported, and the thumb may first snap to the middle. The preview shows three labels
 * inside horizontal padding.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import java.util.Timer
import kotlin.concurrent.timer
import kotlin.math.roundToInt

/**
 * The value argument is read only when the track width is measured or changes. valueChange
 * receives ints from 0 to 100, or from 10 to 100 when isLight is set.
 */
@Composable
fun StepBar(
    steps: List<String>,
    value: Int = 0,
    modifier: Modifier = Modifier,
    height: Dp = 80.dp,
    centerOffset: Dp = 50.dp,
    isLight: Boolean = false,
    valueChange: ((value: Int)->Unit)? = null
) {
    // Thumb offset in pixels from the start of the track, kept between 0 and stepWidth by taps and
    // drags.
    var stepValue by remember { mutableStateOf(0f) }
    // Used as the tween duration in milliseconds: 0 during a drag so the thumb follows the finger
    // at once, and 200 for taps and snaps so the thumb glides.
    var stepIndex by remember { mutableStateOf(0) }
    // Thumb travel in pixels; it stays 0 until onSizeChanged has run.
    val stepWidth = remember { mutableStateOf(0f) }
    var stepTimer by remember {
        mutableStateOf<Timer?>(null)
    }

    var dragging by remember {
        mutableStateOf(false)
    }
    // These are plain locals, not remembered, so each recomposition starts them again at zero
    // while the timer lambda keeps the ones it captured.
    var lastValue = 0f
    var lastTime = 0L
    val density = LocalDensity.current
    // While dragging, the position is reported to valueChange at most every 200 ms
    LaunchedEffect(key1 = dragging, block = {
        if (dragging){
            // The kotlin.concurrent timer fires at once and then every 200 ms on its own
            // non-daemon thread, so valueChange is called from that thread. A report happens only
            // when the position has moved since the last report.
            stepTimer = timer(name = "countDown", daemon = false, initialDelay = 0, period = 200) {
                if (stepValue != lastValue){
                    val curTime = System.currentTimeMillis()
                    if (curTime - lastTime > 200){
                        lastTime = System.currentTimeMillis()
                        lastValue = stepValue
                        // isLight maps the position to 10..100, otherwise to 0..100
                        valueChange?.invoke(if (isLight) (stepValue / stepWidth.value * 90).toInt() + 10 else (stepValue / stepWidth.value * 100).toInt())
                    }
                }
            }
        } else {
            // The effect restarts each time dragging flips, so ending a drag lands here and stops
            // the periodic reports.
            stepTimer?.cancel()
            stepTimer = null
        }
    })
    // With a Unit key, dispose runs only when StepBar leaves composition, which stops a timer
    // still running from an unfinished drag.
    DisposableEffect(Unit) {
        onDispose {
            stepTimer?.cancel()
            stepTimer = null
        }
    }
    // Each label is as wide as the travel divided by the number of steps, for example 950 px over
    // 3 steps gives about 317 px per label.
    val textWidth = with(density) { (stepWidth.value / steps.size).toDp() }
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The first label is start-aligned with a 4 dp inset and the last is end-aligned. With
            // a single step both branches apply, and end alignment wins because it is set last.
            steps.forEachIndexed { index, step ->
                var start = 0.dp
                var end = 0.dp
                var textAlign = TextAlign.Center
                if (index == 0) {
                    textAlign = TextAlign.Start
                    start = 4.dp
                }
                if (index == steps.size - 1) {
                    end = 4.dp
                    textAlign = TextAlign.End
                }
                Text(
                    text = step,
                    modifier = Modifier
                        .padding(start = start, end = end)
                        .width(textWidth),
                    fontSize = 13.sp,
                    color = colorResource(id = R.color.black_40_transparent),
                    textAlign = textAlign
                )
            }
        }
        // Tweens the drawn offset toward stepValue over stepIndex milliseconds.
        val animatedOffset by animateFloatAsState(
            targetValue = stepValue,
            animationSpec = TweenSpec(durationMillis = stepIndex)
        )
        var dragRange by remember {
            mutableStateOf<ClosedFloatingPointRange<Float>?>(null)
        }
        // Keyed on the measured width, so this runs again once the track has been measured and
        // whenever its width changes. Later changes to value alone do not rerun it.
        LaunchedEffect(key1 = stepWidth.value) {
            // Inverse of the isLight report formula. With value 70 and a width of 900, the thumb
            // goes to 70/90*900 - 100 = 600, and 600/900*90 + 10 reports 70 again. Values from 0
            // to 10, 49 to 50 and 98 to 100 go straight to the start, middle and end.
            stepValue = if (isLight) {
                when (value) {
                    in 0..10 -> 0f
                    in 49..50 -> 0.5f * stepWidth.value
                    in 98..100 -> 1f * stepWidth.value
                    else -> value / 90f * stepWidth.value - stepWidth.value / 9f
                }
            } else {
                // For example, value 50 on a 950 px travel puts the thumb at 475.
                value / 100f * stepWidth.value
            }
            // Releasing the thumb inside this range snaps it to the middle
            dragRange = (stepWidth.value / 2 - centerOffset.value)..(stepWidth.value / 2 + centerOffset.value)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 7.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(Unit) {
                        // The tap x is measured across the whole row, which includes the thumb
                        // width, so it is clamped to the travel. The new value is reported right
                        // away with a 200 ms glide.
                        detectTapGestures(onTap = {
                            stepIndex = 200
                            stepValue = it.x.coerceIn(0f, stepWidth.value)
                            valueChange?.invoke(if (isLight) (stepValue / stepWidth.value * 90).toInt() + 10 else (stepValue / stepWidth.value * 100).toInt())
                        })
                    }
                    .background(Color(0xFFF7F7F7), RoundedCornerShape(10.dp))
                    .onSizeChanged {
                        // Track width in pixels minus the 20 dp thumb width in pixels. For example,
                        // a 1000 px row at density 2.5 gives a travel of 0..950.
                        stepWidth.value = it.width - with(density) { 20.dp.toPx() }
                    }
                    .height(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // SpaceBetween spreads one 10 dp dot per step, with the outer dots pulled 7 dp in
                // from the ends of the track.
                steps.forEachIndexed { index, _ ->
                    var start = 0.dp
                    var end = 0.dp
                    if (index == 0) {
                        start = 7.dp
                    }
                    if (index == steps.size - 1) {
                        end = 7.dp
                    }
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(start = start, end = end)
                            .size(10.dp)
                            .background(Color(0xFFDDDDDD), RoundedCornerShape(5.dp))
                    ) {}
                }
            }
            // The thumb is offset by the animated pixel value. Each drag delta is added to
            // stepValue and clamped to the travel, and the drag callbacks switch the tween
            // duration and the timer.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset { IntOffset(animatedOffset.roundToInt(), 0) }
                    .draggable(
                        state = rememberDraggableState { delta ->
                            stepValue = (stepValue + delta).coerceIn(0f, stepWidth.value)
                        },
                        orientation = Orientation.Horizontal,
                        onDragStarted = {
                            stepIndex = 0
                            dragging = true
                        },
                        onDragStopped = {
                            dragging = false
                            if (dragRange?.contains(stepValue) == true) {
                                // The snap uses the 200 ms tween, so the thumb visibly slides to
                                // the centre before the final report.
                                stepIndex = 200
                                stepValue = stepWidth.value / 2
                            }
                            valueChange?.invoke(if (isLight) (stepValue / stepWidth.value * 90).toInt() + 10 else (stepValue / stepWidth.value * 100).toInt())
                        }
                    )
                    .size(20.dp)
                    .background(colorResource(id = R.color.colorAccent), RoundedCornerShape(10.dp))
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(12.dp)
                        .background(colorResource(id = R.color.white), RoundedCornerShape(6.dp))
                ) {}
            }
        }
    }
}

/**
 * Renders StepBar with its default value and no valueChange, so the preview only shows the layout.
 */
@Preview
@Composable
fun previewStepBar(){
    Box(modifier = Modifier.padding(horizontal = 20.dp)) {
        StepBar(listOf("Low", "Miduedasd", "Highter"))
    }
}
