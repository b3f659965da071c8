/*
 * A shared handler that accepts any string, including null, and does nothing.
 */
package com.mibetro.powerstation.ui.compose

internal val NoOpStringAction: (String?) -> Unit = { _ -> }
