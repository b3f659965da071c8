/*
 * Shows a device's solar charging statistics over a cropped background: a title bar with share and
 * back actions, a statistics row picked by the plugin name, a carbon-reduction pill, and an
 * optional last-update time at the bottom. Every figure is read from the view model's
 * deviceStatisticsState, which may be null; each place that reads it falls back to zero text or
 * hides its element. The view model is created through Koin with the device id as parameter, and
 * its onStart is launched once when the page first composes. The two private row composables share
 * the same energy scaling rule at a threshold of 1000.
 */
package com.mibetro.powerstation.ui.compose

import android.annotation.SuppressLint
import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.SharePosterViewModel
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.utils.DateUtils

import java.math.BigDecimal
import java.util.Locale

import org.koin.androidx.compose.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * The lint suppression covers the mutableStateOf(true) passed to AppBar, which builds a fresh
 * state object, always true, on each recomposition instead of being remembered.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
fun StatisticsPage(
    plugin: String,
    did: String?,
    vm: SharePosterViewModel = getViewModel { parametersOf(did) },
    onShare: () -> Unit = {}
) {

    // Keyed on Unit, so vm.onStart runs once when the page enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) {
        vm.onStart()
    }

    // The back action casts this context to BaseProjectActivity, so the page must be hosted by
    // such an activity or pressing back throws.
    val context = LocalContext.current as Context
    // The Box centres its children, so both images and the Column are laid over each other in that
    // order, with the Column drawn on top.
    Box(modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Cropped to fill the whole page behind everything else.
        Image(
            painter = painterResource(id = R.mipmap.ps_statistics_bg),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Full width only, so its height comes from the image and it is centred by the Box
        // alignment.
        Image(
            painter = painterResource(id = R.mipmap.ps_statistics_bg_bottom),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth(),
            contentScale = ContentScale.Crop
        )
        // Title bar, statistics row, carbon pill, a weighted spacer and the update time are
        // stacked top to bottom.
        Column(modifier = Modifier.fillMaxSize()) {
            // 添加分享
            AppBar(stringResource(id = R.string.ps_statistics_title),
                showMoreIcon = true,
                moreIconRes = R.mipmap.nav_share_normal,
                moreIconEnable = mutableStateOf(true),
                clickMoreAction = {
                    onShare.invoke()
                },
                backAction = {
                    (context as BaseProjectActivity).finish()
                })
            // Only these two plugin names get a statistics row; any other value leaves the carbon
            // pill directly under the title bar.
            when (plugin) {
                "MaiPowerStation1001" -> Ps1001Statistics(vm)
                "MaiPowerStation" -> Ps2001Statistics(vm)
            }
            // 减少碳排放
            Row(
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp, top = 20.dp)
                    .fillMaxWidth()
                    .height(80.dp)
                    .background(
                        color = Color(0xFFF0F6FD),
                        shape = RoundedCornerShape(40.dp)
                    )
            ) {
                // Leaf icon at the left of the 80dp pill, vertically centred.
                Image(
                    painter = painterResource(id = R.mipmap.ps_statistics_leaf),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .size(40.dp, 40.dp)
                        .align(Alignment.CenterVertically)
                )
                // The text is built from three spans: a label, a number and a unit, each with its
                // own colour and size.
                Text(
                    text = buildAnnotatedString {
                        // Plain black label span.
                        withStyle(
                            style = SpanStyle(
                                color = Color.Black,
                                fontSize = 16.sp
                            )
                        ) {
                            // Carbon label text from resources.
                            append(stringResource(id = R.string.ps_reduce_carbon_emissions))
                        }
                        // Number span, larger and shifted slightly down so it sits on the label
                        // baseline.
                        withStyle(
                            style = SpanStyle(
                                color = Color(0xFF6ECC5F),
                                fontSize = 24.sp,
                                fontFamily = FontFamily(Font(R.font.roboto_medium)),
                                fontStyle = FontStyle.Normal,
                                baselineShift = BaselineShift(-0.2f)
                            )
                        ) {
                            // tc decides kilograms or grams: the charged total divided by 1000 and
                            // scaled by 0.96; it is null when there is no statistics state yet.
                            val tc = vm.deviceStatisticsState?.let { it.sunChargingTotalCount / 1000 * 0.96 }
                            // Strictly greater than 1, so a tc of exactly 1 still shows grams.
                            // Example: a total of 5000 gives 5 times 0.96, 4.8, shown as "4.80"
                            // kg.
                            if (tc != null && tc > 1) {
                                // Recomputes the same value and rounds it half-up to two decimals
                                // for display.
                                val value = vm.deviceStatisticsState?.let {
                                    BigDecimal.valueOf(it.sunChargingTotalCount / 1000 * 0.96)
                                        .setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                                }?:"0.00"
                                // Appends the kilogram figure.
                                append(value)
                            } else {
                                // Gram branch, also taken when state is null (then "0"). Example:
                                // a total of 800 gives 800 times 0.96, 768, truncated toward zero
                                // by toInt and shown as "768".
                                val value = vm.deviceStatisticsState?.let { (it.sunChargingTotalCount * 0.96).toInt() }?.toString() ?: "0"
                                // Appends the gram figure.
                                append(value)
                            }
                        }
                        // Unit span, smaller than the number with a smaller downward shift.
                        withStyle(
                            style = SpanStyle(
                                color = Color(0xFF6ECC5F),
                                fontSize = 16.sp,
                                fontFamily = FontFamily(Font(R.font.roboto_medium)),
                                fontStyle = FontStyle.Normal,
                                baselineShift = BaselineShift(-0.1f)
                            )
                        ) {
                            // Same tc formula and threshold as the number span, so the unit always
                            // matches the branch chosen above; any change to one must be made to
                            // both.
                            val tc = vm.deviceStatisticsState?.let { it.sunChargingTotalCount / 1000 * 0.96 }
                            if (tc != null && tc > 1) {
                                // Matches the rounded two-decimal branch.
                                append("kg")
                            } else {
                                // Null state also lands here, giving "0g".
                                append("g")
                            }
                        }
                    },
                    modifier = Modifier
                        .padding(start = 12.dp, end = 20.dp)
                        .align(Alignment.CenterVertically),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }

            // Takes all remaining height, pushing the update time to the bottom of the page.
            Spacer(modifier = Modifier.weight(1f))

            // 更新时间
            val updateTime = vm.deviceStatisticsState?.updateTime
            // The update line is left out entirely while state or its updateTime is null.
            updateTime?.let {
                // The resource string is a format pattern filled with the timestamp formatted by
                // DateUtils, using the default locale.
                Text(
                    text = String.format(
                        Locale.getDefault(), context.getString(
                            R.string.ps_statistics_update_time
                        ), vm.deviceStatisticsState?.let { de -> DateUtils.formatTimestamp(de.updateTime) }
                    ), modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 44.dp)
                        .align(Alignment.CenterHorizontally),
                    color = Color(0x99FFFFFF),
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * Two equal-width columns split by a short divider: solar charging time on the left, charged
 * energy on the right.
 */
@OptIn(ExperimentalTextApi::class)
@Composable
private fun Ps1001Statistics(vm: SharePosterViewModel) {
    // Fixed 80dp height holds both stacked number and label texts, centred in the row.
    Row(
        modifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // 阳光充电时间
        Column(
            modifier = Modifier
                .padding(start = 16.dp)
                .fillMaxSize()
                .weight(1f)
        ) {
            // Big number: the time total divided by 60.0 and rounded half-up to one decimal, e.g.
            // 95 becomes 1.583 and shows as "1.6"; null state shows "0".
            Text(
                text = vm.deviceStatisticsState?.let {
                    // BigDecimal with an explicit scale keeps a trailing decimal such as "2.0" in
                    // the text.
                    BigDecimal.valueOf(it.sunChargingTotalTime / 60.0)
                        .setScale(1, BigDecimal.ROUND_HALF_UP).toString()
                } ?: "0", modifier = Modifier
                    .padding(top = 14.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black, fontSize = 30.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
            // includeFontPadding off and centred line height trim the extra font padding, keeping
            // the 30sp number and 13sp label tight within the 80dp row.
            Text(
                text = stringResource(R.string.ps_solar_charger_hour),
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black, fontSize = 13.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
        }

        // 分割线
        Divider(
            modifier = Modifier.size(1.dp, 40.dp),
            color = colorResource(R.color.black_10_transparent)
        )

        // 充电电量
        Column(
            modifier = Modifier
                .padding(end = 16.dp)
                .fillMaxSize()
                .weight(1f)
        ) {
            // Big energy number, scaled to match the unit label below.
            Text(
                text = vm.deviceStatisticsState?.let {
                    // Totals of 1000 or more are divided by 1000 once, e.g. 3000 shows "3";
                    // smaller totals are shown as they are.
                    var count = it.sunChargingTotalCount
                    if (count >= 1000) {
                        count /= 1000
                    }
                    // Zero or negative results show "0".
                    if (count <= 0) "0" else count.toString()
                } ?: "0", modifier = Modifier
                    .padding(top = 14.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black, fontSize = 30.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
            // Label unit follows the same 1000 threshold as the number: under 1000 it shows
            // watt-hours, otherwise kilowatt-hours; null state falls back to watt-hours.
            Text(
                text = vm.deviceStatisticsState?.sunChargingTotalCount?.let {
                    if (it < 1000) {
                        // Label built as energy text followed by the unit in parentheses.
                        stringResource(R.string.ps_energy) + "(" + stringResource(R.string.ps_energy_watt_hour) + ")"
                    } else {
                        // Kilowatt-hour label for totals of 1000 and above.
                        stringResource(R.string.ps_energy) + "(" + stringResource(R.string.ps_energy_kilowatt_hour) + ")"
                    }
                } ?: stringResource(R.string.ps_energy) + "(" + stringResource(R.string.ps_energy_watt_hour) + ")",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Black, fontSize = 13.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
        }
    }
}

/**
 * Single full-width column showing only the charged energy, with the same scaling and unit rule as
 * the left-and-right row.
 */
@OptIn(ExperimentalTextApi::class)
@Composable
private fun Ps2001Statistics(vm: SharePosterViewModel) {
    // Same 80dp centred row as the other statistics layout.
    Row(
        modifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // 充电电量
        Column(modifier = Modifier.fillMaxWidth()) {
            // Energy number without top padding; only this text gets the tightened font-padding
            // style.
            Text(
                text = vm.deviceStatisticsState?.let {
                    // Same rule: 1000 or more is divided by 1000 once, e.g. 3000 shows "3".
                    var count = it.sunChargingTotalCount
                    if (count >= 1000) {
                        count /= 1000
                    }
                    // Zero or negative totals show "0".
                    if (count <= 0) "0" else count.toString()
                } ?: "0", modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color.Black, fontSize = 30.sp,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                        )
                    )
                )
            )
            // Unit label with the same threshold and null fallback as the number, using the
            // default text style and 2dp top padding.
            Text(
                text = vm.deviceStatisticsState?.sunChargingTotalCount?.let {
                    if (it < 1000) {
                        // Watt-hour label for totals under 1000.
                        stringResource(R.string.ps_energy) + "(" + stringResource(R.string.ps_energy_watt_hour) + ")"
                    } else {
                        stringResource(R.string.ps_energy) + "(" + stringResource(R.string.ps_energy_kilowatt_hour) + ")"
                    }
                } ?: stringResource(R.string.ps_energy) + "(" + stringResource(R.string.ps_energy_watt_hour) + ")",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 2.dp),
                color = Color.Black, fontSize = 13.sp
            )
        }
    }
}
