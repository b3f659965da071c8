package com.mibetro.powerstation.ui.compose.widget

/** A value that is held. */
class Present<out T>(val value: T) : SealedBase<T>()

/** No value held. */
object Absent : SealedBase<Nothing>()
