package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import kotlinx.coroutines.flow.MutableSharedFlow

/** Asks the Capturable it is given to, to hand over an image of what it draws (the share poster). */
class CaptureController {
    internal val requests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun capture() {
        requests.tryEmit(Unit)
    }
}

@Composable
fun rememberCaptureController(): CaptureController = remember { CaptureController() }

/**
 * Draws content through a graphics layer; on each controller.capture() the layer's current drawing
 * goes to onCaptured as an ImageBitmap (or the error that stopped it).
 */
@Composable
fun Capturable(
    controller: CaptureController,
    modifier: Modifier = Modifier,
    onCaptured: (ImageBitmap?, Throwable?) -> Unit,
    content: @Composable () -> Unit,
) {
    val layer = rememberGraphicsLayer()
    LaunchedEffect(controller) {
        controller.requests.collect {
            val result = runCatching { layer.toImageBitmap() }
            onCaptured(result.getOrNull(), result.exceptionOrNull())
        }
    }
    Box(modifier.drawWithContent {
        layer.record { this@drawWithContent.drawContent() }
        drawLayer(layer)
    }) {
        content()
    }
}
