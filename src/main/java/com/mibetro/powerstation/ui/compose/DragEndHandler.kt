/*
 * Converts a drag-end progress value into a brightness level from 0 to 15 and passes it to the
 * view model.
 */
package com.mibetro.powerstation.ui.compose

import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal class DragEndHandler(
    private val viewModel: SettingViewModel,
) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        // Maps 0..100 onto 0..15 with rounding; for example, 50 gives 7.5, which rounds to 8, and
        // coerceIn clamps anything outside 0..15.
        val value = (progress.toFloat() / 100f * 15).roundToInt().coerceIn(0, 15)
        LogUtils.d("===> onDragEnd $value")
        viewModel.setBrightness(value)
    }
}
