package com.mibetro.powerstation.ui.compose.widget

/** Returns the held value, or the result of [action] when nothing is held. */
inline fun <T> SealedBase<T>.resolve(
    action: () -> T,
): T = when (this) {
    is Absent -> action()
    is Present -> value
}

/** Holds the result of [action] when the receiver is true, else nothing. */
inline fun <T> Boolean.valueIf(
    action: () -> T,
): SealedBase<T> = if (this) Present(action()) else Absent
