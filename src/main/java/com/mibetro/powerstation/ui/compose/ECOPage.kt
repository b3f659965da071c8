/*
 * Compose screen for the eco mode setting, whose body depends on the view model's connection mode.
 * Modes 0 and 3 show a warning page with a retry that calls connect, mode 1 shows a progress page,
 * and mode 4 shows the eco switch plus, if the plugin supports it, an effective-time row. Tapping
 * that row opens a bottom sheet listing three durations, and picking one sends its one-based
 * position to setEcoTime. The helper showActionTime keeps enabledState and the sheet's expansion
 * in step, and every open or close goes through it.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.BottomSheetScaffoldWithScrim
import com.mibetro.powerstation.ui.compose.widget.DialogContent
import com.mibetro.powerstation.ui.compose.widget.EcoTimeSelector
import com.mibetro.powerstation.ui.compose.widget.StatusPage
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ECOPage(viewModel: MainViewModel? = null) {
    val vm = viewModel
    val enabledState = remember { mutableStateOf(false) }
    // Rebuilt on each composition from the number plus the unit string. The list order matters
    // because a row's position plus one is what setEcoTime receives.
    val timeOptions = listOf(
        "30" + stringResource(id = R.string.minute),
        "1" + stringResource(id = R.string.hour),
        "2" + stringResource(id = R.string.hour),
    )
    // The view model holds a one-based index, and a null view model or a value of 0 or less falls
    // back to the first option. For example, vm.selectedIndex = 3 gives 2, the "2" hour entry.
    // Because of remember, this is read only on first composition.
    val selectedIndex = remember { mutableStateOf(if ((vm?.selectedIndex ?: 0) > 0) vm!!.selectedIndex - 1 else 0) }
    // A second copy of the choice that drives the label on the effective-time row. The sheet's
    // click handler updates it together with selectedIndex.
    val indexState = remember { mutableStateOf(selectedIndex.value) }

    val scope = rememberCoroutineScope()
    val sheetState = rememberBottomSheetScaffoldState()

    val context = LocalContext.current

    // Sets enabledState synchronously, then expands or collapses the sheet in the composition
    // scope.
    val showActionTime: (Boolean) -> Unit = { toShow ->
        enabledState.value = toShow
        scope.launch {
            // expand and collapse are suspending calls, so they must run inside the launched
            // coroutine.
            if (toShow) sheetState.bottomSheetState.expand() else sheetState.bottomSheetState.collapse()
        }
    }

    BottomSheetScaffoldWithScrim(
        sheetState = sheetState,
        showSheet = showActionTime,
        sheetContent = {
            DialogContent(
                title = stringResource(id = R.string.ps_eco_effective_time),
                cancelText = stringResource(id = R.string.cancel),
                onDismiss = { showActionTime(false) },
                onConfirm = {},
            ) {
                // Scrolling is disabled because the list always holds exactly the three
                // timeOptions rows.
                LazyColumn(
                    modifier = Modifier.padding(top = 20.dp),
                    userScrollEnabled = false,
                ) {
                    // Each row is keyed by its position, so keys stay unique and stable for the
                    // fixed list.
                    items(timeOptions.size, key = { it }) { index ->
                        Row(
                            modifier = Modifier
                                .clickable(
                                    interactionSource = MutableInteractionSource(),
                                    indication = ripple(),
                                ) {
                                    // The order is: record the tap, mirror it into the row label,
                                    // send it to the device, then close the sheet. Tapping the
                                    // second row (index 1) calls setEcoTime(2).
                                    selectedIndex.value = index
                                    indexState.value = selectedIndex.value
                                    vm?.activityActions?.setEcoTime(selectedIndex.value + 1)
                                    showActionTime(false)
                                }
                                .fillMaxWidth()
                                .height(54.dp)
                                .padding(horizontal = 24.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(
                                text = timeOptions[index],
                                modifier = Modifier.align(Alignment.CenterVertically),
                                fontSize = 16.sp,
                            )
                            // Only the row matching the current selection gets the tick image.
                            if (selectedIndex.value == index) {
                                Image(
                                    painter = painterResource(id = R.drawable.base_ic_select_tick),
                                    contentDescription = "",
                                    modifier = Modifier.align(Alignment.CenterVertically),
                                )
                            }
                        }
                    }
                }
            }
        },
        onDismiss = { showActionTime(false) }
    ) {
        // White full-size column holding the app bar and the mode-dependent body, drawn beneath
        // the sheet scaffold.
        Column(modifier = Modifier.background(Color.White).fillMaxSize()) {
            AppBar(
                title = stringResource(id = R.string.ps_power_eco_mode),
                onBack = {
                    vm?.navController?.popBackStack()
                },
            )

            // Any other value, including 2, a null mode or a null view model, leaves only the app
            // bar on screen.
            when (vm?.activityActions?.mode?.value) {
                0, 3 -> {
                    StatusPage(
                        title = stringResource(id = R.string.ps_guide_bind_connect_fail),
                        subtitle = stringResource(id = R.string.ps_confirm_device_area),
                        showProgress = false,
                        iconRes = R.mipmap.ps_ic_status_warn,
                        actionText = stringResource(id = R.string.ps_guide_connect_retry),
                        onAction = { vm.activityActions?.connect(context as CustomActivity) },
                    )
                }

                1 -> {
                    StatusPage(
                        title = stringResource(id = R.string.ps_connecting),
                        subtitle = stringResource(id = R.string.ps_confirm_device_area),
                        showProgress = true,
                    )
                }

                4 -> {
                    // Passes enabled = false and an empty options map, and reflects vm.switchState
                    // as the toggle state.
                    EcoTimeSelector(
                        options = emptyMap(),
                        title = stringResource(id = R.string.ps_power_eco_mode),
                        showSwitch = true,
                        switchState = vm.switchState,
                        switchColor = colorResource(R.color.colorAccent),
                        enabled = false,
                        onSwitchChange = {
                            // The switch toggles away from its current "selected" state
                            vm?.activityActions?.setEcoMode(vm.switchState.value != "selected")
                            vm?.enabled?.value = vm.switchState.value != "selected"
                        }
                    )
                    // Explanatory tip text shown under the eco switch in mode 4.
                    Text(
                        text = stringResource(R.string.ps_eco_mode_tips),
                        fontSize = 13.sp,
                        color = colorResource(R.color.black_40_transparent),
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )

                    val plugin = vm.plugin
                    // A null plugin or one without eco time support hides the effective-time row
                    // entirely.
                    if (plugin?.hasEcoTime() == true) {
                        // Shows the label chosen in the sheet, and both click callbacks open the
                        // sheet.
                        EcoTimeSelector(
                            options = emptyMap(),
                            title = stringResource(id = R.string.ps_eco_effective_time),
                            selected = timeOptions[indexState.value],
                            modifier = Modifier.padding(top = 16.dp),
                            onClick = { showActionTime(true) },
                            onSelect = { showActionTime(true) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Calls the page with no view model, so the mode check matches nothing and only the app bar
 * renders.
 */
@Composable
fun previewECO() {
    ECOPage()
}
