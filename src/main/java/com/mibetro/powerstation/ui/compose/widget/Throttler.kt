package com.mibetro.powerstation.ui.compose.widget

import android.os.SystemClock

/** Lets an action through at most once per [timeout] milliseconds; calls in between are dropped. */
class Throttler(private val timeout: Int) {
    private var lastRun = 0L
    private var hasRun = false

    fun throttle(action: () -> Unit) {
        val now = SystemClock.uptimeMillis()
        if (hasRun && now - lastRun < timeout) {
            return
        }
        hasRun = true
        lastRun = now
        action()
    }
}
