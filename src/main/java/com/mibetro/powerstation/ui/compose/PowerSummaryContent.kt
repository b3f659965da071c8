/*
 * Builds the power summary card from top to bottom: total input, the per-source rows, a divider,
 * then optional solar trend content and a quick-charge switch chosen by plugin capabilities. Every
 * reading comes from the current statusState snapshot. The solar section hosts a WebView, which
 * WebViewSetup configures on creation and stores in webViewRef; page-load callbacks go to
 * pageFinishedClient. The quick-charge switch shares quickChargeState with
 * QuickChargeSelectAction, which reads it to decide the command.
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.widget.IconSwitchItem
import com.google.accompanist.flowlayout.FlowRow
import com.google.accompanist.web.WebViewState

internal class PowerSummaryContent(
    private val viewModel: MainViewModel,
    private val webState: WebViewState,
    private val webViewRef: MutableState<WebView?>,
    private val pageFinishedClient: PageFinishedClient,
    private val quickChargeState: MutableState<String>,
    private val statusState: MutableState<DeviceProto2.DeviceMessage?>,
) {
    @Composable
    fun renderPowerSummary() {
        // The background and the clip use the same shape with only the bottom corners rounded, so
        // the card's top edge stays square to join whatever sits above it.
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp))
                .clip(RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp))
                .fillMaxWidth()
        ) {
            // getPowerSum runs only when a status exists; with no status the total is passed as
            // null.
            PowerValueText(
                power = readStatus(statusState)?.let { getPowerSum(it) },
                label = stringResource(R.string.ps_total_input),
                background = Modifier.padding(
                    start = 20.dp,
                    top = 25.dp
                )
            )

            // crossAxisSpacing puts a 28dp gap between wrapped lines of power rows.
            FlowRow(
                modifier = Modifier.padding(
                    start = 20.dp,
                    top = 28.dp
                ),
                crossAxisSpacing = 28.dp
            ) {
                // A new PowerInputRows is created on each recomposition; it holds no state of its
                // own and only reads the view model and status.
                PowerInputRows(viewModel, statusState).renderPowerRows()
            }

            Divider(
                modifier = Modifier.padding(
                    start = 20.dp,
                    top = 20.dp
                ),
                color = colorResource(R.color.ps_line),
                thickness = 0.5.dp
            )

            // A null plugin hides the whole solar section, including the WebView.
            viewModel.plugin?.let {
                if (it.hasSolarTrend()) {
                    Text(
                        stringResource(R.string.ps_solar_charge_trend),
                        Modifier.padding(
                            start = 20.dp,
                            top = 20.dp,
                            end = 20.dp
                        ),
                        color = colorResource(R.color.black_85_transparent),
                        fontSize = 16.sp
                    )

                    PowerValueText(
                        power = readStatus(statusState)?.status?.acDcInfo?.powerReadings?.solarCharger,
                        label = stringResource(R.string.ps_solar_charger),
                        background = Modifier.padding(
                            start = 20.dp,
                            top = 10.dp
                        ),
                    )

                    // The fully qualified name picks the accompanist composable instead of the
                    // android.webkit.WebView class imported above.
                    com.google.accompanist.web.WebView(
                        state = webState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp)
                            .height(250.dp),
                        onCreated = remember(webViewRef) {
                            // Keyed on webViewRef, remember keeps the same setup callback across
                            // recompositions and builds a new one only when a different state
                            // object is passed in.
                            WebViewSetup(webViewRef)
                        },
                        client = pageFinishedClient
                    )
                }
            }

            // As with the solar section, a null plugin hides the switch.
            if (viewModel.plugin?.hasSupperCharge() == true) {
                // The "un_selected" and "selected" keys must match the value
                // QuickChargeSelectAction compares against. The action slot gets the no-op
                // handler, and the command sender is passed as alterState.
                IconSwitchItem(
                    map = mapOf(
                        "un_selected" to R.drawable.ps_ic_ac_quick_close,
                        "selected" to R.drawable.ps_ic_ac_quick_open
                    ),
                    title = stringResource(R.string.ps_charge_quick_ac),
                    title_de = isPowerOn(readStatus(statusState)),
                    type = true,
                    selected = quickChargeState,
                    spacing = 0.dp,
                    action = NoOpStringAction,
                    alterState = QuickChargeSelectAction(viewModel, quickChargeState, statusState),
                    background = Modifier.padding(top = 2.dp)
                )
            }
        }
    }
}
