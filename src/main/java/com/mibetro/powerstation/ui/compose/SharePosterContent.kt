/*
 * Composable poster body that reads the view model's charging statistics and renders carbon saved,
 * charging time and energy, plus an optional QR image and the device name. Each element carries a
 * layoutId string so that an enclosing constraint layout can place it. The carbon value is
 * computed first because its text, font size and unit label all depend on it. When the statistics
 * state is null, every value falls back to 0 and the energy unit falls back to watt-hour.
 */
package com.mibetro.powerstation.ui.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel
import java.math.BigDecimal

internal class SharePosterContent(
    private val viewModel: SharePosterViewModel,
    private val bitmap: MutableState<Bitmap?>,
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        // The count is divided by 1000 and scaled by 0.96; a result of at least 1 selects the
        // kilogram display.
        val creditsValue: Double? = viewModel.deviceStatisticsState?.let { (it.sunChargingTotalCount / 1000) * 0.96 }
        // Example: a count of 5000 gives 5 × 0.96 = 4.8, shown as 4.80 after half-up rounding to
        // two places. A count of 500 gives less than 1, so the else branch shows 500 × 0.96 = 480
        // truncated by toInt, labelled in grams.
        val saveCo2: String = if (creditsValue != null && creditsValue >= 1) {
            viewModel.deviceStatisticsState?.let {
                val co2 = (it.sunChargingTotalCount / 1000) * 0.96
                co2.toInt().toString()
                BigDecimal.valueOf(co2).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            } ?: "0:00"
        } else {
            ((viewModel.deviceStatisticsState?.let { it.sunChargingTotalCount * 0.96 }?.toInt())?: 0).toString()
        }
        Image(
            painter = painterResource(id = R.mipmap.ps_statistics_share_bg_top),
            contentDescription = null,
            modifier = Modifier.layoutId("imgBgTop"),
        )
        Image(
            painter = painterResource(id = R.mipmap.ps_statistics_share_bg_bottom),
            contentDescription = null,
            modifier = Modifier.layoutId("imgBgBottom"),
        )
        // Longer values get a smaller font: 1234.56 has seven characters and gets 24sp, while 4.80
        // stays at 30sp.
        Text(
            // 减碳
            text = saveCo2,
            modifier = Modifier.layoutId("tvEnergyWeight"),
            color = Color(0xFF000000),
            fontSize = if (saveCo2.length > 6)  24.sp else 30.sp,
            fontStyle = FontStyle.Normal,
            fontFamily = FontFamily(Font(R.font.roboto_medium)),
        )
        // The unit suffix repeats the threshold test on creditsValue, so it matches the branch
        // chosen for saveCo2.
        Text(
            text = stringResource(R.string.ps_reduce_carbon_emissions) + if (creditsValue != null && creditsValue >= 1) {
                "(kg)"
            } else {
                "(g)"
            },
            modifier = Modifier.layoutId("tvReduceCarbonEmissionsDesc"),
            color = Color(0x99000000),
            fontSize = 11.sp,
        )
        // Total time is divided by 60 and rounded half up to one decimal, so 95 shows as 1.6.
        Text(
            //总时长
            text = viewModel.deviceStatisticsState?.let { BigDecimal.valueOf(it.sunChargingTotalTime.toDouble() / 60).setScale(1, BigDecimal.ROUND_HALF_UP).toString() } ?: "0",
            modifier = Modifier.layoutId("tvTime"),
            color = Color(0xFF000000),
            fontSize = 24.sp,
        )
        Text(
            text = stringResource(R.string.ps_solar_charger_hour),
            modifier = Modifier.layoutId("tvTimeUnit"),
            color = Color(0x99000000),
            fontSize = 11.sp,
        )
        // Counts of 1000 or more are shown divided by 1000, pairing with the kilowatt-hour unit
        // below; zero or negative results show as 0.
        Text(
            //总电量
            text = viewModel.deviceStatisticsState?.let {
                (if(it.sunChargingTotalCount >= 1000) {
                    it.sunChargingTotalCount/1000
                } else {
                    it.sunChargingTotalCount
                }).run {
                    if (this <= 0) {
                        "0"
                    } else {
                        this.toString()
                    }
                }
            }?: "0",
            modifier = Modifier.layoutId("tvEnergy"),
            color = Color(0XFF000000),
            fontSize = 24.sp,
        )
        Text(
            text = viewModel.deviceStatisticsState?.let {
                // Uses the same 1000 boundary as the energy value, so a count of 800 pairs with
                // the watt-hour string.
                stringResource(
                    if (it.sunChargingTotalCount < 1000) {
                        R.string.ps_energy_watt_hour
                    } else {
                        R.string.ps_energy_kilowatt_hour
                    }
                )
            }?: stringResource(R.string.ps_energy_watt_hour),
            modifier = Modifier.layoutId("tvEnergyUnit"),
            color = Color(0x99000000),
            fontSize = 11.sp,
        )
        // The QR image is composed only while the bitmap state holds a value, and appears on
        // recomposition once it is set.
        bitmap.value?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier
                    .layoutId("icQrCode")
                    .size(32.dp),
            )
        }
        // A null device name shows as empty; long names wrap to at most two lines and end with an
        // ellipsis.
        Text(
            text = viewModel.deviceName.orEmpty(),
            modifier = Modifier.layoutId("tvDeviceName"),
            color = Color(0xFF94D5B5),
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
