/*
 * Draws a full-screen status view: a centred icon, a heading, an optional subtitle and an optional
 * full-width button pinned to the bottom. The first overload does all the drawing. The second
 * overload only resolves its many alias parameters through chained defaults and forwards them to
 * the first. When anim is true, a launched effect runs an endless 0–360 degree animation and
 * writes each frame into shared angle state, which the icon's rotate modifier reads on every
 * recomposition.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R

@Composable
fun StatusPage(
    text: String,
    subTitle : String? = null,
    anim : Boolean = false,
    drawable : Int = R.mipmap.ps_ic_connecting,
    actionTitle : String? = null,
    action : (() -> Unit)? = null) {

    // Holds the rotation in degrees and survives recomposition. It stays 0 while anim is false, so
    // the icon is drawn upright.
    val angle = remember { mutableStateOf(0f) }
    // Checked on every composition. If anim turns false, the Animatable and its effect leave
    // composition and the coroutine is cancelled, but angle keeps its last value.
    if(anim){
        // Starting from the current angle means that turning anim back on resumes from the last
        // drawn orientation.
        val animatable = remember {  Animatable(angle.value) }

        // Spins the image endlessly by feeding each animation frame into angle
        LaunchedEffect(Unit) {
            // The target is fixed when the effect launches. With Restart, each 1000 ms cycle runs,
            // for example, from 0 to 360 and then jumps back to 0, which looks seamless because
            // both are the same orientation. animateTo never returns with an infinite spec.
            animatable.animateTo(
                targetValue = angle.value + 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
            ){
                // Here this is the Animatable. Copying its value into angle is what recomposes the
                // rotated image each frame.
                angle.value = this.value
            }
        }
    }

    // The Box lets the text column pin to the top and the button pin to the bottom independently
    // of each other.
    Box(modifier = Modifier.fillMaxSize()
    ) {
        Column(modifier = Modifier
            .padding(top = 126.dp)
            .align(Alignment.TopCenter)
        ) {
            // rotate comes after size, so the icon spins about the centre of its 120 dp box.
            Image(painter = painterResource(id = drawable),
                contentDescription = "",
                modifier = Modifier
                    .size(120.dp)
                    .align(Alignment.CenterHorizontally)
                    .rotate(angle.value))
            Text(text = text,
                fontSize = 18.sp,
                color = colorResource(id = R.color.black_85_transparent),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 30.dp)
            )

            // When subTitle is null, the subtitle is skipped entirely, including its 10 dp top
            // gap.
            if(subTitle != null)
                Text(text = subTitle,
                    fontSize = 15.sp,
                    color = colorResource(id = R.color.black_60_transparent),
                    modifier = Modifier
                        .padding(top = 10.dp, start=16.dp, end=16.dp)
                        .align(Alignment.CenterHorizontally)
                )
        }

        // The button exists only when actionTitle is non-null. If action is null, tapping it does
        // nothing.
        actionTitle?.let {
            // Padding is applied before fillMaxWidth, so the button sits 20 dp in from each side
            // and 44 dp above the bottom edge.
            Button(onClick = { action?.invoke() },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(20.dp, 0.dp, 20.dp, 44.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                elevation = null,
                shape = RoundedCornerShape(24.dp),
                contentPadding = PaddingValues(0.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(
                    id = R.color.colorAccent)),
            ) {
                // it is the non-null actionTitle.
                Text(it, fontSize = 16.sp, color = Color.White, modifier = Modifier)
            }
        }


    }

}

/**
 * The main, ECO and settings (SettingPageKt: message, phase, btnText, onClick) pages' form:
 * connecting (showProgress) spins the icon; the action is the retry.
 */
@Composable
fun StatusPage(
    title: String = "",
    subTitle: String? = null,
    connecting: Boolean = false,
    icon: Int = R.mipmap.ps_ic_connecting,
    actionText: String? = null,
    action: (() -> Unit)? = null,
    subtitle: String? = null,
    showProgress: Boolean = connecting,
    iconRes: Int = icon,
    onAction: (() -> Unit)? = action,
    message: String = title,
    subMessage: String? = subTitle ?: subtitle,
    phase: Boolean = showProgress,
    btnText: String? = actionText,
    onClick: (() -> Unit)? = onAction,
) = StatusPage(text = message, subTitle = subMessage, anim = phase, drawable = iconRes,
    actionTitle = btnText, action = onClick)
