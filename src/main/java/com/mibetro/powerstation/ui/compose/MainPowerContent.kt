/*
 * Draws the output card from the device status in statusState, reading it through readStatus at
 * each point that needs it. The total power falls back to 0 when the status or any nested field is
 * null, while the separate AC and DC readings pass on as nullable values. The AC and DC option
 * items are enabled only while isPowerOn reports the device on. Their trailing clicks open the
 * same selection dialog through showOrHideDialog, tagged "AC" or "DC" and sharing acSelectState.
 * Value changes go to the view model's controller, and the ECO item only navigates to the "ECO"
 * route.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.widget.OptionItem
import kotlinx.coroutines.CoroutineScope

/**
 * Output card of the main page: total, AC and DC power readings,
 * the AC and DC output items and the ECO mode entry.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun MainPowerContent(
    acModeValue: MutableState<String>,
    countdownText: MutableState<String>,
    dcModeValue: MutableState<String>,
    dcModeState: MutableState<String>,
    viewModel: MainViewModel,
    statusState: MutableState<DeviceProto2.DeviceMessage?>,
    acSelectState: MutableState<String>,
    sheetState: BottomSheetScaffoldState,
    dialogVisibleState: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    context: Context,
    acValueState: MutableState<Int>,
    dcValueState: MutableState<Int>
) {
    // The same bottom-rounded shape is used for the background and the clip, so children cannot
    // paint past the rounded corners. Padding comes last, so the 30 dp top gap lies inside the
    // white area.
    val mainMod = Modifier
        .fillMaxWidth()
        .background(Color.White, RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp))
        .clip(RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp))
        .padding(top = 30.dp)
    Column(modifier = mainMod) {
        val innerMod = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
        Column(modifier = innerMod) {
            val statusNow = statusState.readStatus()
            // A null anywhere along the chain counts as 0 here. For example, acPower 120 with no
            // DC reading shows a total of 120.
            val acPower = statusNow?.status?.acDcInfo?.powerReadings?.acPower ?: 0
            val dcPower = statusState.readStatus()?.status?.acDcInfo?.powerReadings?.dcPower ?: 0
            PowerValueText(
                value = acPower + dcPower,
                label = stringResource(R.string.ps_total_out)
            )
            val rowMod = Modifier.padding(top = 25.dp)
            Row(modifier = rowMod) {
                // Unlike the total, the per-output values keep their nullability, so
                // PowerValueText receives null when no status or reading is available.
                val acOut = statusState.readStatus()?.status?.acDcInfo?.powerReadings?.acPower
                PowerValueText(
                    value = acOut,
                    label = stringResource(R.string.ps_ac_power),
                    modifier = Modifier.weight(1f)
                )
                val dcOut = statusState.readStatus()?.status?.acDcInfo?.powerReadings?.dcPower
                PowerValueText(
                    value = dcOut,
                    label = stringResource(R.string.ps_dc_power),
                    modifier = Modifier.weight(1f)
                )
            }
            val lineMod = Modifier.padding(top = 34.dp)
            Divider(
                modifier = lineMod,
                color = colorResource(R.color.ps_line),
                thickness = 0.5.dp
            )
        }
        // Pairs the "un_selected" and "selected" keys with the closed and open AC icons that
        // OptionItem receives.
        val optionsMap = mapOf(
            "un_selected" to R.drawable.ps_ic_ac_close,
            "selected" to R.drawable.ps_ic_ac_open
        )
        // countdownText is handed over as the MutableState itself rather than its value.
        // onValueChange builds a fresh AcModeSelectAction on each change and applies it to the new
        // value.
        OptionItem(
            optionsMap = optionsMap,
            label = stringResource(R.string.ps_charge_ac),
            value = acModeValue.value,
            enabled = isPowerOn(statusState.readStatus()),
            showProgress = true,
            secondaryLabel = countdownText,
            modifier = Modifier.padding(top = 12.dp),
            trailingMargin = 0.dp,
            trailingClick = { _ ->
                showOrHideDialog(
                    true,
                    acSelectState,
                    "AC",
                    sheetState,
                    dialogVisibleState,
                    coroutineScope
                )
            },
            onValueChange = { value ->
                AcModeSelectAction(
                    viewModel,
                    acModeValue,
                    context,
                    acValueState,
                    statusState
                )(value)
            }
        )
        val dcOptions = mapOf(
            "un_selected" to R.drawable.ps_ic_dc_close,
            "selected" to R.drawable.ps_ic_dc_open
        )
        // The DC item's trailing click opens the shared dialog tagged "DC" but still passes
        // acSelectState. Its onValueChange ignores the incoming value.
        OptionItem(
            optionsMap = dcOptions,
            label = stringResource(R.string.ps_charge_dc),
            value = dcModeValue.value,
            enabled = isPowerOn(statusState.readStatus()),
            showProgress = true,
            secondaryLabel = dcModeState,
            modifier = Modifier,
            trailingMargin = 0.dp,
            trailingClick = { _ ->
                showOrHideDialog(
                    true,
                    acSelectState,
                    "DC",
                    sheetState,
                    dialogVisibleState,
                    coroutineScope
                )
            },
            onValueChange = { _ ->
                val setting = viewModel.getController()
                if (setting != null) {
                    // Sent only when getController returns non-null. The second argument comes
                    // from the current status through isAcOutputOff, not from acModeValue. The two
                    // assignments after this block run even when no controller exists, so
                    // dcModeValue and dcValueState are reset either way.
                    setting.updateOutput(
                        0f,
                        isAcOutputOff(statusState.readStatus()),
                        false,
                        statusState.readStatus()
                    )
                }
                dcModeValue.value = statusState.readStatus().getSecondaryCountDownText(context)
                dcValueState.value = 0
            }
        )
        val lineMod2 = Modifier.padding(horizontal = 20.dp)
        Divider(
            modifier = lineMod2,
            color = colorResource(R.color.ps_line),
            thickness = 0.5.dp
        )
        // The ECO item gets an empty icon map and a description in place of a value, so it shows
        // text instead of a toggle.
        val ecoOptions = mapOf<String, Int>()
        val ecoLabel = stringResource(R.string.ps_power_eco_mode)
        val ecoWidth = 70.dp
        val ecoEnabled = isPowerOn(statusState.readStatus())
        val ecoMargin = 0.dp
        // The description is chosen from the view model's ECO flag at composition time: enabled
        // text when true, disabled text otherwise.
        val ecoText = if (viewModel.getEcoEnabled().value) {
            stringResource(R.string.ps_eco_enable)
        } else {
            stringResource(R.string.ps_eco_disabled)
        }
        // Both the body click and the trailing click navigate to "ECO". They do this only when
        // getNavController returns non-null; otherwise the click does nothing.
        OptionItem(
            optionsMap = ecoOptions,
            label = ecoLabel,
            enabled = ecoEnabled,
            description = ecoText,
            onClick = { viewModel.getNavController()?.let { it.navigate("ECO") } },
            width = ecoWidth,
            trailingMargin = ecoMargin,
            trailingClick = { _ -> viewModel.getNavController()?.let { it.navigate("ECO") } }
        )
    }
}
