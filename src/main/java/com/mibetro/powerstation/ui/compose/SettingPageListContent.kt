/*
 * Shows the settings list as a composable callback: when the Compose runtime calls it, it either
 * skips recomposition or emits a LazyColumn. The list's content comes from a
 * SettingPageListBuilder that receives all eight constructor values unchanged, so the view model,
 * text states, scope, bottom sheet state and dialog and error states are shared with it.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.layout.a2_2
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel

/**
 * Implementing Function2 over Composer and Int lets an instance be passed where a composable
 * lambda taking the composer and its change flags is expected.
 */
internal class SettingPageListContent(
    private val viewModel: SettingViewModel,
    private val titleState: MutableState<String>,
    private val subtitleState: MutableState<String>,
    private val hintState: MutableState<String>,
    private val scope: CoroutineScope,
    private val scaffoldState: ModalBottomSheetState,
    private val dialogVisible: MutableState<Boolean>,
    private val errorState: MutableState<String>
) : Function2<Composer, Int, Unit> {

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    override fun invoke(p1: Composer, p2: Int) {
        // Skip recomposition when the inputs are unchanged and the composer allows skipping
        if ((p2 and 0xb) == 2 && p1.skipping) {
            // Leaves the content emitted earlier in place rather than rebuilding it.
            p1.skipToGroupEnd()
        } else {
            if (isTraceInProgress())
                // Only runs while tracing is active; the matching traceEventEnd below uses the
                // same check, so start and end stay paired.
                traceEventStart(
                    1718071733,
                    p2,
                    -0x1,
                    "com.mibetro.powerstation.ui.compose.SettingPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingPage.kt:330)"
                )
            // Receives the same composer p1, with the builder as its content.
            LazyColumn(
                a2_2.l(
                    Modifier,
                    0.0f,
                    0x1,
                    null
                ), null, null, false, null, null,
                null, false,
                SettingPageListBuilder(
                    viewModel,
                    titleState,
                    subtitleState,
                    hintState,
                    scope,
                    scaffoldState,
                    dialogVisible,
                    errorState
                ), p1, 0x6, 0xfe
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
