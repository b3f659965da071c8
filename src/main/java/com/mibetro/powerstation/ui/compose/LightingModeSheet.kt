/*
 * Draws the main page's sheet body, chosen by mode.value: "light" shows two three-step bars, "DC"
 * shows a number picker bound to dcIndex, and "AC" shows one bound to acIndex. The bars read the
 * lamp's brightness and colour temperature from the held status report. Their changes go through
 * ACSelectionHandler and DCSelectionHandler, each given the view model, lightSelection and status.
 * The pickers' labels come from formatters that get the matching label state and the context.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.widget.NumberPicker
import com.mibetro.powerstation.ui.compose.widget.StepBar

/**
 * The main page's sheet body (the source of the compiled LightingModeContent.kt, which stays out
 * of the build): the lamp's brightness and colour temperature ("light"), or the hours of the DC
 * or AC output's countdown.
 */
@Composable
fun LightingModeContent(
    mode: MutableState<String>,
    acIndex: MutableState<Int>,
    dcIndex: MutableState<Int>,
    status: MutableState<DeviceProto2.DeviceMessage?>,
    viewModel: MainViewModel?,
    lightSelection: MutableState<String>,
    acLabel: MutableState<String>,
    context: Context,
    dcLabel: MutableState<String>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
        // A mode other than these three leaves the padded column empty.
        when (mode.value) {
            "light" -> {
                Text(text = stringResource(R.string.ps_light_brightness), fontSize = 16.sp,
                    color = colorResource(R.color.black_85_transparent), modifier = Modifier.padding(vertical = 19.dp))
                // A null report, or a report without device status or light, shows step 0.
                StepBar(
                    steps = listOf(stringResource(R.string.ps_led_low), stringResource(R.string.ps_led_mid), stringResource(R.string.ps_led_high)),
                    value = status.value?.deviceStatus?.light?.brightness ?: 0,
                    valueChange = ACSelectionHandler(viewModel, lightSelection, status),
                )
                Text(text = stringResource(R.string.ps_color_temperature), fontSize = 16.sp,
                    color = colorResource(R.color.black_85_transparent), modifier = Modifier.padding(top = 39.dp, bottom = 19.dp))
                // Read like brightness, falling back to step 0 when any part of the report is
                // missing.
                StepBar(
                    steps = listOf(stringResource(R.string.ps_color_temperature_cold), stringResource(R.string.ps_color_temperature_mid),
                        stringResource(R.string.ps_color_tempeature_warm)),
                    value = status.value?.deviceStatus?.light?.colorTemperature ?: 0,
                    valueChange = DCSelectionHandler(viewModel, lightSelection, status),
                )
                // Adds room below the last bar before the sheet's edge.
                Spacer(modifier = Modifier.height(30.dp))
            }
            "DC" -> NumberPicker(format = DelayLabelFormatter(dcLabel, context), position = dcIndex)
            "AC" -> NumberPicker(format = CountdownLabelFormatter(acLabel, context), position = acIndex)
        }
    }
}
