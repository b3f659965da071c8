@file:OptIn(ExperimentalMaterialApi::class)

package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A page (content) with a bottom sheet (sheetContent) over a dimmed scrim while the sheet is
 * open. The state is sheetState or scaffoldState; the scrim shows while openDialog or isShowScrim
 * says so, else while the sheet is expanded. A tap on the scrim runs onScrimClick, onClickScrim,
 * onDismiss or showSheet(false).
 */
@Composable
fun BottomSheetScaffoldWithScrim(
    sheetState: BottomSheetScaffoldState? = null,
    scaffoldState: BottomSheetScaffoldState? = null,
    openDialog: MutableState<Boolean>? = null,
    isShowScrim: MutableState<Boolean>? = null,
    showSheet: ((Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier,
    onScrimClick: (() -> Unit)? = null,
    onClickScrim: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    sheetContent: @Composable ColumnScope.() -> Unit,
    content: @Composable () -> Unit,
) {
    val state = sheetState ?: scaffoldState ?: rememberBottomSheetScaffoldState()
    BottomSheetScaffold(
        sheetContent = sheetContent,
        modifier = modifier,
        scaffoldState = state,
        sheetPeekHeight = 0.dp,
        sheetBackgroundColor = Color.Transparent,
        sheetElevation = 0.dp,
        backgroundColor = Color.Transparent,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            content()
            if (openDialog?.value ?: isShowScrim?.value ?: state.bottomSheetState.isExpanded) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0x66000000))
                        .clickable(interactionSource = MutableInteractionSource(), indication = null) {
                            onScrimClick?.invoke() ?: onClickScrim?.invoke() ?: onDismiss?.invoke() ?: showSheet?.invoke(false)
                        }
                )
            }
        }
    }
}

/** Whether the sheet is moving between its states. */
val BottomSheetState.isAnimationRunning: Boolean
    get() = currentValue != targetValue
