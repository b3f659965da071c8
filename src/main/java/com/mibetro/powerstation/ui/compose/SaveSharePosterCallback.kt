/*
 * Handles the result of capturing the poster: on the main dispatcher of the given scope it
 * compresses the bitmap to a file, then shares or saves that file depending on the saved flag.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.ui.activity.StatisticsActivity
import com.mibetro.powerstation.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SaveSharePosterCallback(
    private val scope: CoroutineScope,
    private val saved: MutableState<Boolean>,
    private val context: Context,
) : (ImageBitmap?, Throwable?) -> Unit {
    override fun invoke(imageBitmap: ImageBitmap?, throwable: Throwable?) {
        scope.launch(Dispatchers.Main) {
            // A null bitmap ends the coroutine with nothing shared or saved.
            imageBitmap ?: return@launch
            runCatching {
                // A compression failure is only logged; getOrNull then gives null and neither
                // branch runs.
                compressBitmapToFile(imageBitmap.asAndroidBitmap()) to saved.value
            }.onFailure {
                LogUtils.d("===> 压缩图片 ${it.message}")
            }.getOrNull()?.let {
                val (file, actionType) = it
                // false shares the file; true saves it and collects the saving flow with a
                // MediaScanCollector.
                if (!actionType) {
                    // 分享
                    DeviceUtils.shareImage(context as StatisticsActivity, file)
                } else {
                    val mediaScanCollector = MediaScanCollector(context)
                    saveFile(file).collect(mediaScanCollector)
                }
            }
        }
    }
}
