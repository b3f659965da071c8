/*
 * Handles each file emitted by a flow: it asks the media scanner to scan the file through an
 * app-wide broadcast, logs its path, then shows a saved snackbar.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.ui.activity.StatisticsActivity
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

internal class MediaScanCollector(
    private val context: Context,
) : FlowCollector<File> {
    /**
     * Runs once per emitted file; the context must be a StatisticsActivity, or the cast before
     * showSnack throws.
     */
    override suspend fun emit(value: File) {
        // 发送广播
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = Uri.fromFile(value)
            BaseApplication.getAppContext().sendBroadcast(this)
        }
        LogUtils.d("===> sendBroadcast ${value.path}")
        (context as StatisticsActivity).showSnack("保存成功")
    }
}
