/*
 * Renders the power-station settings screen. It reads AC frequency, voltage, LED auto-close time
 * and rest time from the SettingViewModel, shows them as rows, and lets the user change them
 * through a single bottom sheet whose content is chosen by a type string. On first composition
 * SettingPage queries any value still missing, then registers a push listener that routes device
 * messages by sequence number back into the view model. Local indices and display texts are seeded
 * once from the view model and refreshed by an effect keyed on its values. A selection updates
 * local state first, then sends the 1-based value through the view model and closes the sheet.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.DeviceProto.DeviceEnvelope
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.BottomDialog
import com.mibetro.powerstation.ui.compose.widget.BottomSheetScaffoldWithScrim
import com.mibetro.powerstation.ui.compose.widget.StatusPage

@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun SettingPage(vm: SettingViewModel) {
    // The context is captured here because the reconnect click lambda runs outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    // Routes pushed envelopes by sequence number: 25 carries the LED close time, 34 the battery
    // level and 29 the AC setting; any other sequence is ignored.
    val onPush: (DeviceEnvelope) -> Unit = { msg ->
        when (msg.sequence) {
            25 -> vm.onAutoCloseLed(
                msg.system.autoCloseLed.ledCloseTime
            )

            34 -> vm.onDeviceStatus(msg.system.deviceStatus.batteryLevel)
            29 -> vm.onPowerSettings(msg.system.acSetting)
        }
    }
    // Keyed on Unit, so this runs once each time the page enters composition. Only values that are
    // still null are queried, so returning to the page with cached values sends no repeat queries.
    LaunchedEffect(Unit) {
        if (vm.acSetting == null) {
            vm.queryAcSetting()
        }
        if (vm.autoCloseLedTime == null) {
            vm.queryAutoCloseLedTime()
        }
        if (vm.restTime == null) {
            vm.queryRestTime()
        }
        // The listener is set only after a one-second wait. If vm.device is null at that moment,
        // no listener is registered during this composition.
        delay(1000L)
        val baseDevice = vm.device
        if (baseDevice != null) {
            baseDevice.setNotifyListener { onPush(it) }
        }
    }

    // Holds the type of the open sheet, one of "FREQUENCY", "VOLTAGE", "SCREEN_LIGHT",
    // "RESET_TIME" or "RECOVER"; an empty value selects no title and no content.
    var dialogText by remember { mutableStateOf("") }
    // The state object itself is handed to the scaffold, so the scaffold reads the current scrim
    // visibility rather than a snapshot.
    val isVisible = remember { mutableStateOf(false) }
    val modalState = rememberBottomSheetScaffoldState()
    val scope = rememberCoroutineScope()
    // Reruns whenever the sheet finishes opening or closing. When expanded it shows the scrim;
    // otherwise it hides the scrim and clears dialogText, so the next open starts from a blank
    // type.
    LaunchedEffect(modalState.bottomSheetState.isExpanded) {
        if (modalState.bottomSheetState.currentValue.name == BottomSheetValue.Expanded.name) {
            isVisible.value = true
        } else {
            if (!modalState.bottomSheetState.isExpanded) {
                dialogText = ""
            }
            isVisible.value = false
        }
    }

    // Opens the sheet for the given dialog type, or closes it when the type is empty or the sheet is open
    fun showHide(type: String = "") {
        scope.launch {
            // Opens only from a collapsed sheet with a non-empty type; every other call, including
            // showHide() with no argument, collapses it. dialogText is set before expand() so the
            // content is already present while the sheet animates in, and each SCREEN_LIGHT open
            // re-queries the rest time.
            if (modalState.bottomSheetState.isCollapsed && type != "") {
                dialogText = type
                if (type == "SCREEN_LIGHT") {
                    vm.queryRestTime()
                }
                modalState.bottomSheetState.expand()
            } else {
                isVisible.value = false
                modalState.bottomSheetState.collapse()
            }
        }
    }

    // freqType and volType are 0-based list indices derived from the device's 1-based values; for
    // example, frequency 2 becomes index 1. remember seeds them once, and the effect below keeps
    // them current.
    var freqType by remember {
        mutableStateOf(
            if (vm.acSetting != null) vm.acSetting!!.frequency - 1 else 0
        )
    }
    var volType by remember {
        mutableStateOf(
            if (vm.acSetting != null) vm.acSetting!!.voltage - 1 else 0
        )
    }
    // Looks up the label for autoCloseLedTime in ledTimeMap, then finds that label's position in
    // ledTimeList. This assumes the time is a key in the map, because [0] of an empty list throws.
    var ledIndex by remember {
        mutableStateOf(
            if (vm.autoCloseLedTime != null) {
                vm.ledTimeList.indexOf(
                    vm.ledTimeMap.filterKeys { key -> key == vm.autoCloseLedTime!! }.values.toList()[0]
                )
            } else {
                0
            }
        )
    }
    // These row texts start empty and are filled only by the effect below or by a selection in the
    // sheet.
    var freqText by remember { mutableStateOf("") }
    var voltageText by remember { mutableStateOf("") }
    var autoCloseLedText by remember { mutableStateOf("") }

    // The *Temp values are computed once, at first composition, and serve only as fallbacks when
    // an index falls outside its list.
    val voltageTextTemp by remember {
        mutableStateOf(
            if (vm.acSetting != null) {
                vm.voltageList.getOrElse(vm.acSetting!!.voltage - 1) { "" }
            } else {
                ""
            }
        )
    }
    val freqTextTemp by remember {
        mutableStateOf(
            if (vm.acSetting != null) {
                vm.frequencyList.getOrElse(vm.acSetting!!.frequency - 1) { "" }
            } else {
                ""
            }
        )
    }
    // The label for the LED time as known at first composition, or "" if that time was null.
    val autoCloseLedTitle by remember {
        mutableStateOf(
            vm.autoCloseLedTime?.let {
                vm.ledTimeMap.filterKeys { key -> key == vm.autoCloseLedTime }[vm.autoCloseLedTime]
            } ?: ""
        )
    }
    // Reruns when any of the three view-model values differs between recompositions, copying AC
    // and LED values into local state. restTime is a key even though no text is set from it here,
    // because the rest-time row reads vm.restTime directly.
    LaunchedEffect(vm.acSetting, vm.autoCloseLedTime, vm.restTime) {
        vm.acSetting?.let {
            // Example: voltage 3 gives index 2. If voltageList has only two entries, getOrElse
            // returns voltageTextTemp instead of throwing.
            freqText = vm.frequencyList.getOrElse(it.frequency - 1) { freqTextTemp }
            voltageText =
                vm.voltageList.getOrElse(it.voltage - 1) { voltageTextTemp }
            freqType = it.frequency - 1
            volType = it.voltage - 1
        }
        if (vm.autoCloseLedTime != null) {
            autoCloseLedText = vm.autoCloseLedTime?.let {
                vm.ledTimeMap.filterKeys { key -> key == vm.autoCloseLedTime }[vm.autoCloseLedTime]
            } ?: ""
            // first() here, like [0] in the seed above, requires the current time to match a key
            // in ledTimeMap.
            ledIndex = vm.ledTimeList.indexOf(vm.ledTimeMap.filterKeys { key ->
                key == vm.autoCloseLedTime
            }.values.first())
        }
        LogUtils.d("===> \u7535\u538b\u9891\u7387\u53d8\u5316\u4e86 frequency::${if (vm.acSetting?.frequency == 1) "50HZ" else "60HZ"} voltage::${vm.acSetting?.voltage} autoCloseLedTime::${vm.autoCloseLedTime}")
    }

    BottomSheetScaffoldWithScrim(
        scaffoldState = modalState,
        isShowScrim = isVisible,
        sheetContent = {
            BottomDialog(
                title = getTitle(dialogText),
                cancel = if (dialogText == "SCREEN_LIGHT") null else stringResource(R.string.cancel),
                ensure = if (dialogText == "RECOVER") stringResource(R.string.confirm) else null,
                onClickCancel = { showHide() },
                onClickEnsure = {
                    vm.recover()
                    showHide()
                },
                onClickReset = { showHide() },
                backgroundClose = dialogText == "SCREEN_LIGHT",
                content = {
                    when (dialogText) {
                        "FREQUENCY" -> DialogContent(vm.frequencyList, freqType) { index ->
                            freqType = index
                            // Index and text are updated locally before the view model call so the
                            // row changes at once, and index + 1 converts back to the 1-based
                            // value the view model takes.
                            freqText = vm.frequencyList.getOrElse(index) { freqTextTemp }
                            vm.selectFrequency(index + 1)
                            showHide()
                        }

                        "VOLTAGE" -> DialogContent(vm.voltageList, volType) { index ->
                            volType = index
                            voltageText = vm.voltageList.getOrElse(index) { voltageTextTemp }
                            vm.selectVoltage(index + 1)
                            showHide()
                        }

                        "SCREEN_LIGHT" -> DialogContent(vm.ledTimeList, ledIndex) { index ->
                            ledIndex = index
                            // Falls back to the label captured at first composition if the index
                            // is outside ledTimeList.
                            autoCloseLedText = vm.ledTimeList.getOrElse(index) { autoCloseLedTitle }
                            // The unit takes the label's key in ledTimeMap, e.g. 4 for always on.
                            vm.selectScreenRestTime(vm.ledTimeMap.keys.elementAt(index))
                            showHide()
                        }
                    }
                }
            )
        },
        onClickScrim = {
            showHide()
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
        ) {
            AppBar(title = stringResource(R.string.ps_setting_title), onBack = {
                vm.onBack()
            })
            // BLE connection state of the device
            when (vm.device?.bleState?.value) {
                // Values 0 and 3 show the failure page, whose button calls reconnect with the
                // context captured above.
                0, 3 -> {
                    LogUtils.i("SettingPage", "page ble status changed connected ${vm.device?.bleState?.value}")
                    val message = stringResource(R.string.ps_guide_bind_connect_fail)
                    val subMessage = stringResource(R.string.ps_confirm_device_area)
                    val btnText = stringResource(R.string.ps_guide_connect_retry)
                    StatusPage(
                        message = message,
                        subMessage = subMessage,
                        phase = false,
                        iconRes = R.mipmap.ps_ic_status_warn,
                        btnText = btnText,
                        onClick = { vm.reconnect(context) }
                    )
                }

                // Value 1 shows the progress page, which has no button.
                1 -> {
                    LogUtils.e("SettingPage", "page ble status changed connecting")
                    StatusPage(
                        phase = true,
                        message = stringResource(R.string.ps_connecting),
                        subMessage = stringResource(R.string.ps_confirm_device_area)
                    )
                }

                // Only value 4 shows the settings list; any other value, or a null device, leaves
                // the area under the app bar empty.
                4 -> {
                    LogUtils.e("SettingPage", "page ble status changed connected")
                    Column(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // Providing null here removes the overscroll effect for everything inside
                        // this scope.
                        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                            Spacer(modifier = Modifier.height(18.dp))
                            SettingItem(
                                title = stringResource(R.string.ps_work_rate),
                                rightText = freqText,
                                itemClick = {
                                    showHide("FREQUENCY")
                                },
                            )
                            Divider(
                                modifier = Modifier.padding(start = 16.dp),
                                thickness = 0.5.dp
                            )
                            SettingItem(
                                title = stringResource(R.string.ps_work_voltage),
                                rightText = voltageText,
                                itemClick = {
                                    showHide("VOLTAGE")
                                },
                            )
                            Divider(
                                modifier = Modifier.padding(start = 16.dp),
                                thickness = 0.5.dp
                            )
                            SettingItem(
                                title = stringResource(R.string.ps_screen_brightness),
                                rightText = autoCloseLedText,
                                itemClick = {
                                    showHide("SCREEN_LIGHT")
                                }
                            )
                            Divider(
                                modifier = Modifier.padding(start = 16.dp),
                                thickness = 0.5.dp
                            )
                            SettingItem(
                                title = stringResource(R.string.ps_screen_rest_time),
                                rightText = if (vm.restTime == 0) stringResource(R.string.ps_non_dormant) else "${vm.restTime ?: ""}min",
                                itemClick = {
                                    showHide("RESET_TIME")
                                }
                            )
                            Spacer(modifier = Modifier.height(18.dp))

                            // This row passes no rightText, so SettingItem lays it out with
                            // SpaceBetween and the arrow sits at the far end.
                            SettingItem(
                                title = stringResource(R.string.ps_recovery_title),
                                itemClick = {
                                    showHide("RECOVER")
                                }
                            )
                        }
                    }
                }

                else -> {

                }
            }
        }
    }
}

@Composable
private fun DialogContent(
    dataList: List<String>,
    selectPosition: Int,
    onClick: (Int) -> Unit
) {
    // Lists one row per label, with the radio image only on the row whose index equals
    // selectPosition.
    LazyColumn(
        modifier = Modifier
            .padding(top = 20.dp, bottom = 0.dp)
    ) {
        // The index comes from indexOf, so duplicate labels all resolve to the first occurrence's
        // index, both for the click and for the selection check.
        items(
            items = dataList,
            itemContent = {
                val index = dataList.indexOf(it)
                val selected = selectPosition == index
                Row(
                    modifier = Modifier
                        .clickable { onClick.invoke(index) }
                        .padding(vertical = 11.dp, horizontal = 24.dp),
                ) {
                    Text(text = it, color = colorResource(id = R.color.textColorPrimary))
                    Spacer(modifier = Modifier.weight(1F))
                    if (selected) {
                        Image(
                            painter = painterResource(id = R.drawable.ps_radio_select),
                            contentDescription = null
                        )
                    }
                }
            }
        )
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SettingItem(
    title: String,
    rightText: String? = null,
    itemClick: (() -> Unit)? = null,
) {
    // Used to cap the title width. For example, a 360dp screen gives a maximum of about 197.5dp,
    // and the title is never narrower than the 100dp minimum.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // The Surface handles the click, so with a null itemClick the row still reacts to taps but
    // does nothing.
    Surface(
        onClick = { itemClick?.invoke() },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp)
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = if (rightText == null) Arrangement.SpaceBetween else Arrangement.Start
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .widthIn(min = 100.dp, max = screenWidth * 0.548718f),
                color = colorResource(id = R.color.textColorPrimary),
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            if (rightText != null) {
                Text(
                    text = rightText,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Right,
                    color = colorResource(id = R.color.textColorTertiary),
                    fontSize = 16.sp
                )
            }
            Icon(
                painterResource(id = R.drawable.ps_right_arrow),
                contentDescription = null,
                tint = colorResource(id = R.color.hint),
            )
        }
    }
}

/**
 * Maps a sheet type to its header string. An empty or unknown type gives "", which is what the
 * sheet shows once dialogText has been cleared.
 */
@Composable
private fun getTitle(type: String): String = when (type) {
    "FREQUENCY" -> stringResource(R.string.ps_work_rate)
    "VOLTAGE" -> stringResource(R.string.ps_work_voltage)
    "SCREEN_LIGHT" -> stringResource(R.string.ps_screen_brightness)
    "RECOVER" -> stringResource(R.string.ps_recovery_title)
    "RESET_TIME" -> stringResource(R.string.ps_screen_rest_time)
    else -> ""
}
