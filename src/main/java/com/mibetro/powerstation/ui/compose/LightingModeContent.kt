/*
 * Renders the bottom sheet body chosen by mode. "light" shows two three-step bars for brightness
 * and colour temperature, indexed from the latest device status. "DC" and "AC" show a number
 * picker bound to dcIndex or acIndex, with labels built from the matching label state. Bar
 * selections go to ACSelectionHandler and DCSelectionHandler together with the view model and
 * status. Any other mode value renders an empty padded column.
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
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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

internal class LightingModeContent(
    private val mode: MutableState<String>,
    private val acIndex: MutableState<Int>,
    private val dcIndex: MutableState<Int>,
    private val status: MutableState<DeviceProto2.DeviceMessage?>,
    private val viewModel: MainViewModel,
    private val lightSelection: MutableState<String>,
    private val acLabel: MutableState<String>,
    private val context: Context,
    private val dcLabel: MutableState<String>,
) : (Composer, Int) -> Unit {
    @Composable
    @ComposableTarget(
        applier = "androidx.compose.ui.UiComposable"
    )
    public override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the change mask reports nothing changed and the composer
        // allows skipping. For example, changed = 0b0010 gives (0b0010 and 0b1011) xor 0b0010 = 0,
        // so the body can skip; 0b0011 gives 1, so the body runs.
        if ((((changed and 0b1011) xor 0b0010) != 0) || !composer.skipping) {
            // The trace start here must be matched by the traceEventEnd after the column, so both
            // checks must stay paired.
            if (isTraceInProgress()) {
                traceEventStart(-1866293851, changed, -1, "com.mibetro.powerstation.ui.compose.MainPage.<anonymous>.<anonymous> (MainPage.kt:312)")
            }
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
                when ((mode.value)){
                    "light" -> {
                        Text(text = stringResource(R.string.ps_light_brightness), fontSize = 16.sp, color = colorResource(R.color.black_85_transparent), modifier = Modifier.padding(vertical = 19.dp),)
                        //灯光亮度
                        StepBar(
                                steps = listOf(stringResource(R.string.ps_led_low), stringResource(R.string.ps_led_mid), stringResource(R.string.ps_led_high)),
                                index = 
                                    
                                        run {
                                            // A missing status, light or brightness gives index 0,
                                            // the low step.
                                            status.value?.deviceStatus
                                        }?.light?.brightness?:0,
                                needCornerRadius = true,
                                onSelect = ACSelectionHandler(viewModel, lightSelection, status),
                        )
                    
                        //色温
                        Text(text = stringResource(R.string.ps_color_temperature), fontSize = 16.sp, color = colorResource(R.color.black_85_transparent), modifier = Modifier.padding(top =39.dp,bottom=19.dp),)
                        // No needCornerRadius is passed here, so this bar uses the StepBar
                        // default.
                        StepBar(
                                steps = listOf(stringResource(R.string.ps_color_temperature_cold), stringResource(R.string.ps_color_temperature_mid), stringResource(R.string.ps_color_tempeature_warm)),
                                index = 
                                    
                                        run {
                                            // A missing status or light gives index 0, the cold
                                            // step.
                                            status.value?.deviceStatus?.light
                                        }?.colorTemperature?:0,
                        
                                onSelect = DCSelectionHandler(viewModel, lightSelection, status)
                            
                        )
                        Spacer(modifier = Modifier.height(30.dp))
                        
                    }
                    "DC" -> {
                        // In DC mode the picker is bound to dcIndex, and DelayLabelFormatter
                        // builds its labels from dcLabel and the context.
                        NumberPicker(
                            labels = DelayLabelFormatter(dcLabel, context),
                            index = dcIndex,
                        )
                    }
                    "AC" -> {
                        NumberPicker(
                            labels = CountdownLabelFormatter(acLabel, context),
                            index = acIndex,
                        )
                    }
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipping, the previous output of the whole group is kept unchanged.
            composer.skipToGroupEnd()
        }
    }
}
