/*
 * Ignores the tick value, including null, and runs the callback.
 */
package com.mibetro.powerstation.ui.compose

class TimerTickHandler(private val callback: () -> Unit) : (Long?) -> Unit {
    override fun invoke(tick: Long?) {
        callback()
    }
}
