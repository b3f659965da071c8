package com.mibetro.powerstation.ui.compose

/**
 * Forwards each call to the wrapped callback, like ActionWrapper.
 */
class VoidActionWrapper(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        callback.invoke()
    }
}
