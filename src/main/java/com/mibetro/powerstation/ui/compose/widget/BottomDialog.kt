package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.Composable

/**
 * The settings sheet's dialog (SettingPageKt): a title, the content, a cancel and an ensure button
 * (a null label hides it); backgroundClose shows the close icon, which runs onClickReset.
 */
@Composable
fun BottomDialog(
    title: String?,
    cancel: String? = null,
    ensure: String? = null,
    onClickCancel: (() -> Unit)? = null,
    onClickEnsure: (() -> Unit)? = null,
    onClickReset: (() -> Unit)? = null,
    backgroundClose: Boolean = false,
    content: @Composable () -> Unit,
) = DialogContent(title = title, cancelText = cancel, confirmText = ensure, onNegative = onClickCancel,
    onPositive = onClickEnsure, closeButton = onClickReset, hasCloseButton = backgroundClose, content = content)
