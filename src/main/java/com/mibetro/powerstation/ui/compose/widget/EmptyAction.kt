/*
 * Declares a private EmptyJob whose invoke takes no arguments and does nothing.
 */
package com.mibetro.powerstation.ui.compose.widget

private class EmptyJob {
    fun invoke() {
    }
}
