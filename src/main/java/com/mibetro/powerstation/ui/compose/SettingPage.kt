/*
 * Draws the settings page: a list of rows and one modal bottom sheet whose content depends on the
 * key of the row that opened it. settingPage keeps an index, text and message state for voltage,
 * frequency and screen rest time. It asks the view model for settings once, then copies
 * powerSettings and screen into these states whenever either changes. The list
 * (SettingPageListBuilder) and the sheet body (SettingPageItemContent) share these states along
 * with type, the current key. toggleVisibility is where type is set and the sheet is shown or
 * hidden. settingTitle maps keys to titles, and SettingPageItem and showDialogContent draw the
 * rows and option lists.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.DialogContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The unit's settings (route "setting"): a row per setting key; a row opens the bottom sheet with
 * its options (SettingPageItemContent), whose handlers send the choice to the unit.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun settingPage(viewModel: SettingViewModel) {
    // The sheet's show and hide suspend, so they run in this scope, which is tied to the page's
    // composition.
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)
    // Kept alongside the sheet: set true before showing and false before hiding.
    val dialogVisible = remember { mutableStateOf(false) }
    // Holds the key of the sheet last opened and picks the sheet's title, buttons and body.
    val type = remember { mutableStateOf("") }
    // Voltage and frequency indexes are 0-based positions in the view model's lists.
    val voltageIndex = remember { mutableStateOf(0) }
    val voltageText = remember { mutableStateOf<String?>(null) }
    val voltageMessage = remember { mutableStateOf<String?>(null) }
    val frequencyIndex = remember { mutableStateOf(0) }
    val frequencyText = remember { mutableStateOf<String?>(null) }
    val frequencyMessage = remember { mutableStateOf<String?>(null) }
    // The rest-time index is used directly as a position in screenRestTimeList.
    val restIndex = remember { mutableStateOf(0) }
    val restText = remember { mutableStateOf<String?>(null) }
    val restMessage = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the request is made once each time the page enters composition.
    LaunchedEffect(Unit) { viewModel.requestSettings() }
    // the unit's values (1-based for voltage and frequency) as the rows' positions and texts
    LaunchedEffect(viewModel.powerSettings, viewModel.screen) {
        viewModel.powerSettings?.let {
            // The unit reports these values 1-based. For example, voltage 2 gives index 1 and the
            // text voltageList[1], while voltage 0 gives -1, and getOrNull turns that into a null
            // text, so the row shows no value.
            voltageIndex.value = it.voltage - 1
            voltageText.value = viewModel.voltageList.getOrNull(it.voltage - 1)
            frequencyIndex.value = it.frequency - 1
            frequencyText.value = viewModel.frequencyList.getOrNull(it.frequency - 1)
        }
        viewModel.screen?.let {
            // Unlike voltage, screenCloseTime is not shifted; a value past the list's end leaves
            // the text null.
            restIndex.value = it.screenCloseTime
            restText.value = viewModel.screenRestTimeList.getOrNull(it.screenCloseTime)
        }
    }

    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetContent = {
            DialogContent(
                title = settingTitle(type.value),
                cancelText = if (type.value == "SCREEN_LIGHT") null else stringResource(R.string.cancel),
                confirmText = if (type.value == "RECOVER") stringResource(R.string.confirm) else null,
                onNegative = RefreshAction(scope, sheetState, viewModel, dialogVisible, type),
                onPositive = RecoverAction(viewModel, type, scope, sheetState, dialogVisible),
                closeButton = SaveAction(scope, sheetState, viewModel, dialogVisible, type),
                hasCloseButton = type.value == "SCREEN_LIGHT",
            ) {
                // SettingPageItemContent returns a composable lambda, which the trailing
                // parentheses call right away.
                SettingPageItemContent(
                    viewModel, type, voltageIndex, voltageText, voltageMessage, scope, sheetState, dialogVisible,
                    frequencyIndex, frequencyText, frequencyMessage, restIndex, restText, restMessage
                )()
            }
        }
    ) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
            // Back goes through SettingPageNavigateBack with the view model.
            AppBar(title = stringResource(R.string.ps_setting_title), backAction = SettingPageNavigateBack(viewModel))
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = SettingPageListBuilder(
                    viewModel, voltageText, frequencyText, restText, scope, sheetState, dialogVisible, type
                )
            )
        }
    }
}

/**
 * Opens the sheet for the key given while it is hidden; any other call hides it. Opening the
 * screen's brightness reads the unit's screen settings again.
 */
@OptIn(ExperimentalMaterialApi::class)
fun toggleVisibility(
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
    viewModel: SettingViewModel,
    visibleState: MutableState<Boolean>,
    actionState: MutableState<String>,
    type: String = "",
) {
    // A coroutine is needed because show and hide suspend until the animation ends.
    scope.launch {
        // The sheet opens only while it is hidden and a key is given. For example, tapping VOLTAGE
        // sets type to VOLTAGE and shows the sheet, while any call made while the sheet is visible
        // hides it, whatever the key.
        if (!sheetState.isVisible && type != "") {
            actionState.value = type
            // The screen settings are requested again before the brightness sheet opens.
            if (type == "SCREEN_LIGHT") {
                viewModel.requestSettings()
            }
            visibleState.value = true
            sheetState.show()
        } else {
            visibleState.value = false
            sheetState.hide()
        }
    }
}

/** The title of a setting key's row and sheet; empty for an unknown key. */
@Composable
fun settingTitle(type: String): String = when (type) {
    "FREQUENCY" -> stringResource(R.string.ps_work_rate)
    "VOLTAGE" -> stringResource(R.string.ps_work_voltage)
    "SCREEN_LIGHT" -> stringResource(R.string.ps_screen_brightness)
    "RESET_TIME" -> stringResource(R.string.ps_screen_rest_time)
    "RECOVER" -> stringResource(R.string.ps_recovery_title)
    else -> ""
}

/** A setting's row: its title, its value if it has one, and an arrow. */
@Composable
fun SettingPageItem(title: String, text: String?, onClick: () -> Unit) {
    // Each row is clickable across its full width at a fixed 60 dp height, with horizontal padding
    // inside the click area.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(start = 16.dp, end = 16.dp).height(60.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, color = colorResource(R.color.textColorPrimary), fontSize = 16.sp,
            modifier = Modifier.weight(1f))
        // A setting with no value, such as recovery, shows only its title and arrow.
        if (text != null) {
            Text(text = text, color = colorResource(R.color.textColorTertiary), fontSize = 16.sp)
        }
        Icon(painterResource(R.drawable.ps_right_arrow), contentDescription = null, tint = colorResource(R.color.hint))
    }
}

/** The options of a sheet, the selected one marked; a tap hands on the option's position. */
@Composable
fun showDialogContent(options: List<String>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    Column(modifier = Modifier.padding(top = 20.dp)) {
        // Hands the option's position to onSelect, not its text; a selectedIndex outside the list,
        // such as -1, marks no option.
        options.forEachIndexed { index, option ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onSelect(index) }
                    .padding(vertical = 11.dp, horizontal = 24.dp)
            ) {
                Text(text = option, color = colorResource(R.color.textColorPrimary))
                Spacer(modifier = Modifier.weight(1f))
                if (index == selectedIndex) {
                    Image(painterResource(R.drawable.ps_radio_select), contentDescription = null)
                }
            }
        }
    }
}
