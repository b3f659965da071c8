/*
 * Renders the body of the settings bottom sheet and picks its layout by the string held in
 * typeState. Three keys show an option list from the view model through showDialogContent. Each of
 * those is wired to its own select handler, which receives the matching index, title and message
 * states plus the coroutine scope, sheet state, dialog flag and typeState itself. The brightness
 * key shows a ScreenLight slider whose drag end goes to DragEndHandler, and the recover key shows
 * fixed text. All state belongs to the caller and is only read or passed on here.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.ui.compose.widget.ScreenLight
import kotlinx.coroutines.CoroutineScope
import kotlin.math.roundToInt

/**
 * Holds the caller's states in three groups of index, title and message, one group for each list
 * setting. The scope, sheet state, dialog flag and typeState are shared by all three handlers.
 */
class SettingPageItemContent(
    private val viewModel: SettingViewModel,
    private val typeState: MutableState<String>,
    private val voltageState: MutableState<Int>,
    private val voltageTitle: MutableState<String?>,
    private val voltageMessage: MutableState<String?>,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val dialogVisible: MutableState<Boolean>,
    private val frequencyState: MutableState<Int>,
    private val frequencyTitle: MutableState<String?>,
    private val frequencyMessage: MutableState<String?>,
    private val resetState: MutableState<Int>,
    private val resetTitle: MutableState<String?>,
    private val resetMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Any key other than the five listed falls through and emits nothing, which leaves the
        // sheet body empty.
        when (typeState.value) {
            "VOLTAGE" -> {
                // voltageState is passed as selectedIndex, so it holds a position in
                // voltageList, not a voltage value.
                showDialogContent(
                    options = viewModel.voltageList,
                    selectedIndex = voltageState.value,
                    onSelect = VoltageSelectHandler(
                        viewModel, voltageState, voltageTitle,
                        voltageMessage, scope,
                        sheetState, dialogVisible, typeState
                    )
                )
            }

            "SCREEN_LIGHT" -> {
                // A null brightness is shown as 0. Example: 8 gives 8 / 15 = 0.533, times 100 =
                // 53.3, which rounds to 53. A value of 15 gives 100, and coerceIn clamps anything
                // outside 0..15 to 0 or 100.
                val value = viewModel.brightness() ?: 0
                Row(
                    modifier = Modifier
                        .padding(start = 20.dp, top = 20.dp, bottom = 54.dp, end = 20.dp)
                ) {
                    // Brightness ranges over 0..15; the widget works in percent.
                    ScreenLight(
                        startProgress = ((value / 15f) * 100f).roundToInt().coerceIn(0, 100),
                        onDragEnd = DragEndHandler(viewModel = viewModel)
                    )
                }
            }

            "FREQUENCY" -> {
                // frequencyState is also an index, here into frequencyList.
                showDialogContent(
                    options = viewModel.frequencyList,
                    selectedIndex = frequencyState.value,
                    onSelect = FrequencySelectHandler(
                        viewModel, frequencyState, frequencyTitle,
                        frequencyMessage, scope,
                        sheetState, dialogVisible, typeState
                    )
                )
            }

            "RESET_TIME" -> {
                // resetState is an index into screenRestTimeList.
                showDialogContent(
                    options = viewModel.screenRestTimeList,
                    selectedIndex = resetState.value,
                    onSelect = ScreenRestTimeSelectHandler(
                        viewModel, resetState, resetTitle,
                        resetMessage, scope,
                        sheetState, dialogVisible, typeState
                    )
                )
            }

            "RECOVER" -> {
                // Recover has no selectable options and only shows centered explanation text, with
                // no bottom padding.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(R.string.ps_recovery_content),
                        color = colorResource(id = R.color.textColorPrimary),
                        fontSize = 15.sp
                    )
                }
            }
        }

    }
}
