package com.mibetro.powerstation.ui.compose.widget

/**
 * Sealed class base for some entity class which has a definitely closed subclasses set
 * */
sealed class SealedBase<out T>
