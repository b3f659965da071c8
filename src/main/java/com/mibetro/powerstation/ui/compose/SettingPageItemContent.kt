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
 * Builds the sheet body for whichever setting key typeState currently holds. The option states
 * here are Int indexes, while the list builder keeps String labels.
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
        // A key that matches none of these branches renders an empty sheet body, because this when
        // has no else branch.
        when (typeState.value) {
            "VOLTAGE" -> {
                // voltageState is passed as selectedIndex, so it holds a position in
                // voltageOptions(), not a voltage value.
                showDialogContent(
                    options = viewModel.voltageOptions(),
                    selectedIndex = voltageState.value,
                    onSelect = VoltageSelectHandler(
                        viewModel = viewModel, voltageState = voltageState, voltageTitle = voltageTitle,
                        voltageMessage = voltageMessage, scope = scope,
                        sheetState = sheetState, dialogVisible = dialogVisible, typeState = typeState
                    )
                )
            }

            "SCREEN_LIGHT" -> {
                // A null brightness falls back to level 0, which the slider shows as 0%.
                val value = viewModel.brightness() ?: 0
                // Example: level 7 becomes 7 / 15 * 100 = 46.7, rounded to 47%. coerceIn keeps any
                // out-of-range level within 0..100.
                Row(
                    modifier = Modifier
                        .padding(start = 20.dp, top = 20.dp, bottom = 54.dp, end = 20.dp)
                ) {
                    // Brightness ranges over 0..15; the widget works in percent.
                    ScreenLight(
                        value = ((value / 15f) * 100f).roundToInt().coerceIn(0, 100),
                        onDragEnd = DragEndHandler(viewModel = viewModel)
                    )
                }
            }

            "FREQUENCY" -> {
                // frequencyState is also an index, here into frequencyOptions().
                showDialogContent(
                    options = viewModel.frequencyOptions(),
                    selectedIndex = frequencyState.value,
                    onSelect = FrequencySelectHandler(
                        viewModel = viewModel, frequencyState = frequencyState, frequencyTitle = frequencyTitle,
                        frequencyMessage = frequencyMessage, scope = scope,
                        sheetState = sheetState, dialogVisible = dialogVisible, typeState = typeState
                    )
                )
            }

            "RESET_TIME" -> {
                // resetState is an index into screenRestTimeOptions().
                showDialogContent(
                    options = viewModel.screenRestTimeOptions(),
                    selectedIndex = resetState.value,
                    onSelect = ScreenRestTimeSelectHandler(
                        viewModel = viewModel, resetState = resetState, resetTitle = resetTitle,
                        resetMessage = resetMessage, scope = scope,
                        sheetState = sheetState, dialogVisible = dialogVisible, typeState = typeState
                    )
                )
            }

            "RECOVER" -> {
                // RECOVER shows only fixed text and no options, so nothing here changes state.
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

    /**
     * Gets the index picked from voltageOptions(), and holds the states and sheet handles that a
     * voltage choice affects.
     */
    private class VoltageSelectHandler(
        private val viewModel: SettingViewModel,
        private val voltageState: MutableState<Int>,
        private val voltageTitle: MutableState<String?>,
        private val voltageMessage: MutableState<String?>,
        private val scope: CoroutineScope,
        private val sheetState: ModalBottomSheetState,
        private val dialogVisible: MutableState<Boolean>,
        private val typeState: MutableState<String>
    ) : (Int) -> Unit {
        override fun invoke(p1: Int) {
        }

    }

    /**
     * Gets the index picked from frequencyOptions(), along with the frequency states and sheet
     * handles.
     */
    private class FrequencySelectHandler(
        private val viewModel: SettingViewModel,
        private val frequencyState: MutableState<Int>,
        private val frequencyTitle: MutableState<String?>,
        private val frequencyMessage: MutableState<String?>,
        private val scope: CoroutineScope,
        private val sheetState: ModalBottomSheetState,
        private val dialogVisible: MutableState<Boolean>,
        private val typeState: MutableState<String>
    ) : (Int) -> Unit {
        override fun invoke(p1: Int) {
        }

    }

    /**
     * Used as ScreenLight's onDragEnd, so p1 is on the widget's 0..100 percent scale.
     */
    private class DragEndHandler(
        private val viewModel: SettingViewModel
    ) : (Int) -> Unit {
        override fun invoke(p1: Int) {
            // This reverses the percent mapping. Example: 47% gives 0.47 * 15 = 7.05, rounded to
            // 7, so a level survives the round trip unchanged.
            viewModel.updateBrightness(((p1 / 100f) * 15f).roundToInt()){

            }
        }

    }

    /**
     * Gets the index picked from screenRestTimeOptions(), along with the reset states and sheet
     * handles.
     */
    private class ScreenRestTimeSelectHandler(
        private val viewModel: SettingViewModel,
        private val resetState: MutableState<Int>,
        private val resetTitle: MutableState<String?>,
        private val resetMessage: MutableState<String?>,
        private val scope: CoroutineScope,
        private val sheetState: ModalBottomSheetState,
        private val dialogVisible: MutableState<Boolean>,
        private val typeState: MutableState<String>
    ) : (Int) -> Unit {
        override fun invoke(p1: Int) {
        }

    }

}
