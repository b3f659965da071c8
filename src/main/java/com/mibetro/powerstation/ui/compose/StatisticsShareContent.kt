/*
 * Wraps the share poster in a styled container: invoking the composable builds a ConstraintLayout
 * with the title constraint set, paints it with a two-color vertical gradient clipped to 12 dp
 * rounded corners, and places the poster content, built from the same view model and bitmap state,
 * inside it.
 */
package com.mibetro.powerstation.ui.compose

import android.graphics.Bitmap

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel

internal class StatisticsShareContent(
    private val viewModel: SharePosterViewModel,
    private val bitmapState: MutableState<Bitmap?>,
) {

    /**
     * Makes an instance callable like a function, so callers write StatisticsShareContent(vm,
     * state)() inside a composable.
     */
    @Composable
    operator fun invoke() {
        given()
    }

    // Poster area: gradient background with rounded corners, laid out by the title constraint set
    @Composable
    private fun given() {
        ConstraintLayout(
            constraintSet = createTitleConstraints(),
            modifier = Modifier.background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFFB2D8FF),
                        Color(0xFFF7F7F7),
                    ),
                    startY = 0f,
                    endY = 460.dp.value,
                ),
                shape = RoundedCornerShape(12.dp),
            ),
        ) {
            // The same MutableState object is handed to the inner content.
            SharePosterContent(viewModel, bitmapState)()
        }
    }
}
