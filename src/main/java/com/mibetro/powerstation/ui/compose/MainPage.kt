/*
 * Draws the main control screen for one power station and holds the helpers that turn a
 * DeviceProto2.DeviceMessage into flags and display strings. MainPage keeps remembered string
 * flags ("selected"/"un_selected" plus a power-state key), and messageCallBack refreshes them from
 * each accepted device message. The composables below read these flags to pick icons, texts and
 * the background gradient. On first composition the page binds the view model's actions to the
 * activity, registers a notification listener and starts a one-second Rx interval that resends a
 * status request whose replies reach the same callback. One bottom sheet, driven by dialogType
 * through showOrHideDialog, hosts the AC, DC and light dialogs, and the nullable-receiver
 * extensions let every reader tolerate a null message.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package com.mibetro.powerstation.ui.compose

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.CommandProto
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.BottomSheetScaffoldWithScrim
import com.mibetro.powerstation.ui.compose.widget.DialogContent
import com.mibetro.powerstation.ui.compose.widget.EcoTimeSelector
import com.mibetro.powerstation.ui.compose.widget.StatusPage
import com.mibetro.powerstation.ui.compose.widget.TabBar
import com.mibetro.powerstation.ui.compose.widget.UnitText
import com.mibetro.powerstation.ui.compose.widget.isAnimationRunning
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.google.accompanist.web.rememberWebViewState
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * Composes MainPage with a fixed device id string and a freshly constructed MainViewModel instead
 * of values supplied by a caller.
 */
@Composable
fun preViewMain() {
    MainPage("ddd", MainViewModel())
}

/**
 * Builds the whole screen for one device: state holders first, then the effects that feed them,
 * then the scaffold whose body switches on the connection state held by
 * vm.actions().connectStateLd.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun MainPage(
    deviceId: String,
    viewModel: MainViewModel
) {
    // did is only read by the issue-tip banner, which passes it to IssueTipsAction when the user
    // taps the error row.
    val did = deviceId
    val vm = viewModel
    // The chart page is loaded from the app's bundled assets. webView starts as null, and the same
    // MutableState is shared with PowerSummaryContent, SolarRecordHandler and NotificationHandler.
    val webViewState = rememberWebViewState(url = "file:///android_asset/chart/index.html")
    val webView = remember { mutableStateOf<WebView?>(null) }
    val context = LocalContext.current
    // This scope belongs to the composition and is cancelled when MainPage leaves it, so sheet
    // animations launched through showOrHideDialog stop with the page.
    val scope = rememberCoroutineScope()

    val scrollState = rememberScrollState()

    //主界面状态
    val powerStatusFlag = remember {
        // Holds one of the keys produced by copyStatus. It starts as "power_off", so the gradient
        // and the large status icon show the off state until the first message is accepted.
        mutableStateOf("power_off")
    }

    //开关机
    val powerOnFlag = remember {
        // Each switch flag from here on holds one of the two strings switchStatus returns,
        // "selected" or "un_selected", and stays unselected until messageCallBack accepts a
        // message.
        mutableStateOf("un_selected")
    }

    //灯光
    val lightFlag = remember {
        mutableStateOf("un_selected")
    }

    //交流电
    val acStatusFlag = remember {
        mutableStateOf("un_selected")
    }

    //超越快充
    val superChargeFlag = remember {
        mutableStateOf("un_selected")
    }

    //直流电
    val dcStatusFlag = remember {
        mutableStateOf("un_selected")
    }

    // SOS flag: messageCallBack fills it from isSosMode or isLightSosMode, depending on the
    // plugin's light type, and the SOS selector uses it as its curFlag.
    val ledFlag = remember {
        mutableStateOf("un_selected")
    }

    // isSos is true while ledFlag is "un_selected" and is handed to the light selector as
    // switchStateFlag. remember alone would freeze the first value, so the LaunchedEffect keyed on
    // ledFlag recomputes it on every change.
    val isSos = remember {
        mutableStateOf(ledFlag.value == "un_selected")
    }

    LaunchedEffect(ledFlag.value) {
        isSos.value = ledFlag.value == "un_selected"
    }
    //交流电
    val acOn = remember {
        // Holds display text, not a switch state: messageCallBack writes the AC countdown sentence
        // from getCountDownText here. dcOn holds the DC sentence from getDcCountDownText.
        mutableStateOf("")
    }

    val dcOn = remember {
        mutableStateOf("")
    }
    // Initial state for the power selector. It is also handed to EcoTimeSelectionChange, so that
    // action can change it.
    val powerChecked = remember {
        mutableStateOf(true)
    }

    // Picks the two gradient colours from the power-state key. Every branch uses 0xFFF7F7F7 as the
    // second colour. Normal and discharge share a first colour, and both low states share another.
    // "power_off" and any unknown key give a flat background.
    val colors = when (powerStatusFlag.value) {
        "power_status_normal" -> listOf(
            Color(0xFFB2D8FF),
            Color(0xFFF7F7F7)
        )
        "power_lower" -> listOf(
            Color(0xFFFFCAB3),
            Color(0xFFF7F7F7)
        )
        "power_off" -> listOf(
            Color(0xFFF7F7F7),
            Color(0xFFF7F7F7)
        )
        "power_status_discharge" -> listOf(
            Color(0xFFB2D8FF),
            Color(0xFFF7F7F7)
        )
        "power_lower_discharge" -> listOf(
            Color(0xFFFFCAB3),
            Color(0xFFF7F7F7)
        )
        "power_status_charging" -> listOf(
            Color(0xFFB3FFFC),
            Color(0xFFF7F7F7)
        )
        else -> listOf(
            Color(0xFFF7F7F7),
            Color(0xFFF7F7F7)
        )
    }

    // Drives BottomSheetScaffoldWithScrim. The LaunchedEffect keyed on its animation state keeps
    // openDialog and dialogType in step with it.
    val sheetState = rememberBottomSheetScaffoldState()

    val openDialog = remember { mutableStateOf(false) }

    // getDialogTitle and the sheet content recognise "AC", "DC" and "light". The empty string
    // means no dialog, and showOrHideDialog treats "" as a request to close.
    val dialogType = remember { mutableStateOf("") }

    val status = remember {
        // Last message shown on screen, seeded from the view model's cached message.
        // messageCallBack sets it to null while the device reports power off, so every reader goes
        // through the null-tolerant extensions and sees an all-off device.
        mutableStateOf(vm?.deviceMessage())
    }

    // Both states start at 0 and are shared by SelectionApplyAction, LightingModeContent and
    // MainPowerContent, so a choice made in the sheet is still there when the confirm action runs.
    val chargeState = remember {
        mutableStateOf(0)
    }

    val dischargeState = remember {
        mutableStateOf(0)
    }
    // Becomes true only after the startup effect has registered the notification listener. Until
    // then the sheet content is not composed at all.
    val loadPageSucc = remember {
        mutableStateOf(false)
    }

    // Shared chart-update buffer. It starts empty and is passed to PageFinishedClient,
    // SolarRecordHandler and NotificationHandler, which all receive this same MutableState.
    val needUpdateChart = remember {
        mutableStateOf(arrayOf<String>())
    }

    // Mirrors status.isPowerOn() for the AppBar. It is written at the end of each accepted
    // message.
    val powerOn = remember {
        mutableStateOf(false)
    }

    // Remembered so the same client, holding the same needUpdateChart state, survives
    // recompositions instead of being rebuilt each time.
    val pageFinishedClient: PageFinishedClient = remember {
        PageFinishedClient(needUpdateChart)
    }

    // Throttles incoming messages against vm.actions().lastTickMillis, which counts as 0 when
    // missing, so the first message always passes. Example: with lastTickMillis at 10,000 ms, a
    // message at 10,800 ms (800 ms later) is dropped outright, not deferred, while one at 11,001
    // ms is applied.
    val messageCallBack: (DeviceProto2.DeviceMessage?) -> Unit = { device ->

        val currentTimp = System.currentTimeMillis()

        if (currentTimp - (vm?.actions()?.lastTickMillis ?: 0L) > 1000L) {
            //正在连接中的设备标记为准备就绪
            vm?.connecting?.value = false

            // The raw device goes to the view model even when it is powered off. The screen-side
            // fields below read status.value, which is null in that case.
            vm?.updateStatus(device)

            // Computed from device rather than status.value, because status.value has not been
            // updated yet at this point. A powered-off or null device gives "power_off".
            powerStatusFlag.value = device.copyStatus()

            powerOnFlag.value = device.isPowerOn().switchStatus()

            // Nulling the status while powered off makes every flag below come out "un_selected",
            // and makes both countdown texts fall back to the unset string.
            status.value = if (!device.isPowerOn()) null else device

            LogUtils.d("===>亮度：${device?.status?.light?.brightness} 色温：${device?.status?.light?.colorTemperature}  sos mode ${status.value?.isSosMode()} light on ${status.value?.status?.lamp?.mode}")

            // The plugin decides which part of the message describes the light. isLedOn reads
            // status.light, and isLightOn reads status.lamp. Both count SOS mode as on.
            lightFlag.value = (if (vm?.plugin()?.isLedLight() == true) {
                status.value.isLedOn()
            } else {
                status.value.isLightOn()
            }).switchStatus()

            acStatusFlag.value = status.value.isAcOutputOn().switchStatus()

            dcStatusFlag.value =
                status.value.isDcOutputOn().switchStatus()

            superChargeFlag.value =
                status.value.isSuperCharging().switchStatus()

            // SOS comes from the same part of the message that the light flag used: light.mode for
            // LED plugins, lamp.mode otherwise.
            ledFlag.value =
                (if (vm?.plugin()?.isLedLight() == true)
                    status.value.isSosMode()
                else
                    status.value.isLightSosMode()).switchStatus()

            //直流电
            dcOn.value =
                status.value.getDcCountDownText(context)
            // Both countdown texts are rebuilt from status.value on every accepted message, so
            // they change as soon as the timer minutes or output state change.
            acOn.value =
                status.value.getCountDownText(context)

            // A missing status or runMode is reported as run mode 0.
            vm?.updateRunMode(status.value?.status?.runMode?.value ?: 0)

            //标记主电是否是打开的状态
            powerOn.value = status.value.isPowerOn()

        }
    }

    // Sends a status request with the fixed type and cmd values and the true flag. Replies are
    // wrapped in MessageCallbackHandler and delivered to messageCallBack. It does nothing while
    // vm.actions() is null, and the startup interval calls it once per second.
    val listenStatus: () -> Unit = {
        vm?.actions()?.let { actions ->
            val request = CommandProto.Request()
            request.type = 2
            request.cmd = 1
            actions.sendRequest(request, true, MessageCallbackHandler(messageCallBack))
        }
    }

    // Same request shape with a different cmd. Replies go to SolarRecordHandler together with the
    // chart buffer and the WebView, and only the connect-state effect calls it.
    val listenSolarRecord: () -> Unit = {
        vm?.actions()?.let { actions ->
            val request = CommandProto.Request()
            request.type = 2
            request.cmd = 39
            actions.sendRequest(request, true, SolarRecordHandler(needUpdateChart, webView))
        }
    }

    // Passing "" as the type makes showOrHideDialog take its collapse branch whatever the sheet's
    // current state is.
    val close: () -> Unit = {
        showOrHideDialog(false, dialogType, "", sheetState, openDialog, scope)
    }
    // Keyed on isAnimationRunning, so it reruns when a sheet animation starts and again when it
    // stops. dialogType is cleared only after the animation has stopped, so the title and content
    // keep their type while the sheet slides away. openDialog is true only in the expanded state.
    LaunchedEffect(sheetState.bottomSheetState.isAnimationRunning) {
        if (sheetState.bottomSheetState.currentValue.name == BottomSheetValue.Expanded.name) {
            openDialog.value = true
        } else {
            if (!sheetState.bottomSheetState.isAnimationRunning) {
                dialogType.value = ""
            }
            openDialog.value = false
        }
    }

    // Reruns whenever the connect state value changes. Each change to 4 (connected) on a plugin
    // with a solar trend sends one solar-record request.
    LaunchedEffect(vm?.actions()?.connectStateLd?.value) {
        // 4: connected
        if (vm?.actions()?.connectStateLd?.value == 4) {
            if (vm?.plugin()?.hasSolarTrend() == true) {
                listenSolarRecord()

            }
        }
    }
    // Runs once when MainPage enters composition. The context must be a CustomActivity, because
    // the cast throws otherwise. The cached message is applied first, subject to the callback's
    // throttle. The listener is registered after a 200 ms pause. Any earlier interval subscription
    // is disposed before a new one is stored, so returning to the page never leaves two status
    // pollers running.
    LaunchedEffect(key1 = Unit, block = {
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        vm?.actions()?.bind(context as CustomActivity)
        vm?.deviceMessage()?.let { messageCallBack(it) }
        delay(200)
        vm?.actions()?.listen(NotificationHandler(messageCallBack, needUpdateChart, vm, status, webView))
        loadPageSucc.value = true
        vm?.subscription()?.dispose()
        vm?.setSubscription(io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // The first tick comes one second after subscribing, on the main thread. Whether a
                // reply changes the screen still depends on messageCallBack's 1000 ms check.
                listenStatus()
            })
    })

    // endY receives 1000.dp.value, the plain float 1000, so the gradient ends 1000 pixels down
    // whatever the screen density.
    BottomSheetScaffoldWithScrim(
        sheetState = sheetState,
        openDialog = openDialog,
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors = colors, endY = 1000.dp.value)),
        sheetContent = {
            if (loadPageSucc.value)
                DialogContent(
                    title = getDialogTitle(
                        dialogType.value,
                        status.value,
                        acStatusFlag,
                        dcStatusFlag
                    ),
                    right = if (dialogType.value != "light") {
                        // The light dialog gets no confirm or cancel labels. It sets isContent,
                        // shows LightingModeContent and closes through contentAction. The AC and
                        // DC dialogs confirm through SelectionApplyAction with the shared charge
                        // and discharge states.
                        stringResource(id = R.string.confirm)
                    } else null,
                    isContent = dialogType.value == "light",
                    left = if (dialogType.value != "light") {
                        stringResource(id = R.string.cancel)
                    } else null,
                    leftAction = {
                        close()
                    },
                    rightAction = SelectionApplyAction(
                        dialogType,
                        vm,
                        chargeState,
                        acStatusFlag,
                        acOn,
                        context,
                        dischargeState,
                        dcStatusFlag,
                        dcOn,
                        close,
                        status
                    ),
                    contentAction = {
                        close()
                    },
                    contentText = {
                        LightingModeContent(
                            dialogType,
                            chargeState,
                            dischargeState,
                            status,
                            vm,
                            lightFlag,
                            acStatusFlag,
                            context,
                            dcStatusFlag
                        )
                    }
                )
        }, onScrimClick = {
            close()
        },
        content = {
            Column {
                // The "connected" subtitle appears only for state 4. A null title from the view
                // model becomes an empty string.
                AppBar(
                    title = vm?.title() ?: "",
                    subTitle = if (vm?.actions()?.connectStateLd?.value == 4) stringResource(
                        id = R.string.ps_connected
                    ) else null,
                    initLeftColor = true,
                    powerOn = powerOn,
                    rightAction = OpenSettingAction(vm),
                    leftAction = FinishActivityAction(context),
                )

                // Only states 0, 1, 3 and 4 draw anything below the app bar. State 2, null and any
                // other value leave the area empty.
                when (vm?.actions()?.connectStateLd?.value) {
                    // connection failed
                    0, 3 -> {
                        // Failure page with a retry button wired to ShowDialogAction.
                        StatusPage(
                            title = stringResource(id = R.string.ps_guide_bind_connect_fail),
                            subTitle = stringResource(id = R.string.ps_confirm_device_area),
                            false,
                            R.mipmap.ps_ic_status_warn,
                            stringResource(id = R.string.ps_guide_connect_retry),
                            ShowDialogAction(vm, context)
                        )
                    }
                    // connecting
                    1 -> {
                        StatusPage(
                            title = stringResource(id = R.string.ps_connecting),
                            subTitle = stringResource(id = R.string.ps_confirm_device_area),
                            connecting = true
                        )
                    }
                    // connected
                    4 -> {
                        //标记是否显示正在连接中
                        if (vm?.connecting?.value == true) {
                            // vm.connecting stays true until messageCallBack accepts its first
                            // message, so a freshly connected device keeps showing the connecting
                            // page until real status data arrives.
                            StatusPage(
                                title = stringResource(id = R.string.ps_connecting),
                                subTitle = stringResource(id = R.string.ps_confirm_device_area),
                                connecting = true
                            )
                        } else {
                            Column(
                                modifier = Modifier
                                    .verticalScroll(scrollState)
                                    .fillMaxSize()
                                    .padding(horizontal = 16.dp)
                            ) {
                                //alert in the status of connection
                                if ((status.value?.status?.errorCode ?: 0) != 0) {
                                    // Shown only for a non-zero errorCode. A null status, as while
                                    // powered off, counts as 0 and hides the banner.
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(top = 13.dp)
                                            .background(Color(0xFFFFECEE), RoundedCornerShape(8.dp))
                                            .padding(horizontal = 16.dp, vertical = 11.dp)
                                            .clickable(onClick = IssueTipsAction(context, did, status)),
                                        horizontalArrangement = Arrangement.SpaceBetween
                                    ) {
                                        Text(
                                            text = stringResource(id = R.string.ps_issue_tips),
                                            modifier = Modifier
                                                .padding(end = 20.dp)
                                                .weight(2f),
                                            color = Color(0xFFFF4657),
                                            fontSize = 13.sp
                                        )
                                        Icon(
                                            painter = painterResource(id = R.drawable.ps_right_arrow),
                                            contentDescription = "",
                                            modifier = Modifier.align(Alignment.CenterVertically),
                                            tint = Color(0xFFFF4657)
                                        )
                                    }
                                }

                                //Power Status
                                Box(
                                    modifier = Modifier
                                        .width(300.dp)
                                        .height(300.dp)
                                        .padding(top = 20.dp)
                                        .align(Alignment.CenterHorizontally)
                                ) {
                                    // Looks the status icon up by the power-state key and falls
                                    // back to the shutdown image when the map is missing or has no
                                    // entry for that key.
                                    val drawable = vm?.iconMap()?.get(powerStatusFlag.value)
                                        ?: androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.mipmap.ps_ic_power_shutdown)
                                    Image(
                                        painter = rememberDrawablePainter(drawable),
                                        contentDescription = "",
                                        modifier = Modifier.fillMaxSize()
                                    )
                                    // The charging badge sits over the status icon and switches
                                    // between super and normal charging art. A null status, as
                                    // while powered off, never shows it.
                                    if (status.value.isCharging()) {
                                        Image(
                                            painter = painterResource(
                                                id = if (status.value.isSuperCharging())
                                                    R.drawable.ps_ic_super_charging
                                                else R.drawable.ps_ic_normal_charging
                                            ),
                                            contentDescription = "",
                                            modifier = Modifier
                                                .padding(top = 70.dp)
                                                .align(Alignment.TopCenter)
                                                .size(24.dp)
                                        )
                                    }
                                    Column(modifier = Modifier.align(Alignment.Center)) {
                                        // While the device is off, defaultText shows the
                                        // ps_power_default string instead of the level. Otherwise
                                        // a missing level reads "0".
                                        Text(
                                            text = status.value?.status?.battery?.level.defaultText(status.value),
                                            modifier = Modifier.align(Alignment.CenterHorizontally),
                                            color = colorResource(id = R.color.black_80),
                                            fontSize = 60.sp
                                        )
                                        Text(
                                            text = stringResource(id = R.string.ps_power_left),
                                            modifier = Modifier.width(130.dp),
                                            color = colorResource(id = R.color.black_60_transparent),
                                            fontSize = 16.sp,
                                            textAlign = TextAlign.Center,
                                            maxLines = 2
                                        )
                                    }
                                }

                                Row(
                                    modifier = Modifier
                                        .padding(top = 10.dp)
                                        .height(80.dp)
                                ) {
                                    // The temperature column and its divider appear only when the
                                    // plugin reports battery temperature. The degree sign is added
                                    // only while the device is on.
                                    if (vm?.plugin()?.hasBatteryTemperature() == true) {
                                        Column(
                                            modifier = Modifier
                                                .align(Alignment.CenterVertically)
                                                .weight(1f)
                                        ) {
                                            UnitText(
                                                status.value?.status?.batteryTemperature.defaultText(status.value),
                                                30.sp,
                                                if (status.value.isPowerOn()) "\u00b0" else null,
                                                18.sp,
                                                true,
                                                Modifier.align(Alignment.CenterHorizontally)
                                            )
                                            Text(
                                                text = stringResource(id = R.string.ps_battey_temperature),
                                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                                color = colorResource(id = R.color.color_999),
                                                fontSize = 13.sp
                                            )
                                        }
                                        Box(
                                            modifier = Modifier
                                                .align(Alignment.CenterVertically)
                                                .height(40.dp)
                                                .width(1.dp)
                                                .background(Color(0xFFE6E6E6))
                                        )
                                    }
                                    Column(
                                        modifier = Modifier
                                            .align(Alignment.CenterVertically)
                                            .weight(1f)
                                    ) {
                                        // Shows charge minutes while charging and discharge
                                        // minutes otherwise, capped through formatMinutes at 99
                                        // hours. Example: 135 minutes reads "02:15", and 6000
                                        // minutes (hour 100) reads "99:59".
                                        Text(
                                            text = if (status.value.isCharging()) {
                                                status.value?.status?.battery?.charge?.minutes
                                                    .formatMinutes(99, status.value, context)
                                            } else {
                                                status.value?.status?.battery?.discharge?.minutes
                                                    .formatMinutes(99, status.value, context)
                                            },
                                            modifier = Modifier.align(Alignment.CenterHorizontally),
                                            color = Color.Black,
                                            fontSize = 30.sp
                                        )
                                        Text(
                                            text = stringResource(
                                                id = if (status.value.isCharging()) R.string.ps_charge_timing
                                                else R.string.ps_available_time_new
                                            ),
                                            modifier = Modifier.align(Alignment.CenterHorizontally),
                                            color = colorResource(id = R.color.color_999),
                                            fontSize = 13.sp
                                        )
                                    }
                                }

                                //主电调节器
                                Row {
                                    // Power switch. Changes go through EcoTimeSelectionChange,
                                    // which is also given messageCallBack and the scope.
                                    EcoTimeSelector(
                                        images = mapOf(
                                            "un_selected" to R.drawable.ps_ic_device_status_close,
                                            "selected" to R.drawable.ps_ic_device_status_open
                                        ),
                                        texts = mapOf(
                                            "un_selected" to stringResource(R.string.ps_open_device),
                                            "selected" to stringResource(R.string.ps_close_device)
                                        ),
                                        initState = powerChecked.value,
                                        curFlag = powerOnFlag,
                                        modifier = Modifier
                                            .padding(top = 12.dp, end = 6.dp)
                                            .weight(1f),
                                        onValueChangeListener = EcoTimeSelectionChange(
                                            vm,
                                            powerOnFlag,
                                            messageCallBack,
                                            scope,
                                            status,
                                            powerChecked
                                        )
                                    )
                                    // SOS switch: it shows ledFlag, starts from the current power
                                    // state, and on change passes both lightFlag and ledFlag to
                                    // SelectionChangeAction. The light switch that follows uses
                                    // isSos as its side switch and opens the light dialog through
                                    // LightClickAction.
                                    EcoTimeSelector(
                                        images = mapOf(
                                            "un_selected" to R.mipmap.ps_ic_light_sos_close,
                                            "selected" to R.mipmap.ps_ic_light_sos
                                        ),
                                        texts = stringResource(id = R.string.ps_light_sos),
                                        initState = status.value.isPowerOn(),
                                        curFlag = ledFlag,
                                        modifier = Modifier
                                            .padding(start = 6.dp, top = 12.dp)
                                            .weight(1f),
                                        onValueChangeListener = SelectionChangeAction(
                                            vm,
                                            lightFlag,
                                            ledFlag,
                                            status
                                        )
                                    )
                                }

                                //灯光调节器
                                EcoTimeSelector(
                                    images = mapOf(
                                        "un_selected" to R.drawable.ps_ic_light_close,
                                        "selected" to R.drawable.ps_ic_light_open
                                    ),
                                    texts = stringResource(id = R.string.ps_led_light),
                                    subTitleText = if (vm?.plugin()?.isLedLight() == true)
                                        getLightValue(status.value) else null,
                                    initState = status.value.isPowerOn(),
                                    showSwitch = true,
                                    switchStateFlag = isSos,
                                    curFlag = lightFlag,
                                    modifier = Modifier
                                        .padding(top = 12.dp),
                                    onValueChangeListener = LightClickAction(
                                        openDialog,
                                        vm,
                                        dialogType,
                                        sheetState,
                                        scope,
                                        status
                                    ),
                                    longClickListener = LedLightAction(vm, status)
                                )
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    // Two tabs, power input and power output. selectedIndex 1
                                    // refers to the second pair, the output tab.
                                    TabBar(
                                        data = listOf(
                                            Pair(
                                                stringResource(id = R.string.ps_power_input),
                                                @Composable {
                                                    // A new PowerSummaryContent is built on each
                                                    // composition of this tab. The chart's WebView
                                                    // state, WebView holder and page-finished client all
                                                    // pass through it.
                                                    PowerSummaryContent(
                                                        vm,
                                                        webViewState,
                                                        webView,
                                                        pageFinishedClient,
                                                        superChargeFlag,
                                                        status
                                                    ).renderPowerSummary()
                                                }
                                            ),
                                            Pair(
                                                stringResource(id = R.string.ps_power_out),
                                                @Composable {
                                                    // Receives the countdown texts, output flags and
                                                    // bottom-sheet controls, so its AC and DC cards open
                                                    // the same sheet that MainPage renders.
                                                    MainPowerContent(
                                                        acOn,
                                                        acStatusFlag,
                                                        dcOn,
                                                        dcStatusFlag,
                                                        vm,
                                                        status,
                                                        dialogType,
                                                        sheetState,
                                                        openDialog,
                                                        scope,
                                                        context,
                                                        chargeState,
                                                        dischargeState
                                                    )
                                                }
                                            )
                                        ),
                                        modifier = Modifier.padding(top = 12.dp),
                                        selectedIndex = 1
                                    )
                                }
                                Spacer(modifier = Modifier.height(40.dp))
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    )

}


/**
 * Default arguments are evaluated in order, so label can default to subTitle. Passing only
 * subTitle shows it under the number, and leaving both null hides the caption. A null value is
 * drawn as "0".
 */
@Composable
fun PowerValueText(
    value: Int?,
    subTitle: String? = null,
    unit: String? = stringResource(id = R.string.ps_charge_unit),
    modifier: Modifier = Modifier,
    label: String? = subTitle
) {
    Column(
        modifier = modifier
    ) {
        UnitText(value = "${value ?: 0}", numberTextSize = 30.sp, unit = unit)
        if (label != null)
            Text(
                text = label,
                modifier = Modifier
                    .padding(top = 4.dp),
                color = colorResource(id = R.color.color_999),
                fontSize = 13.sp
            )
    }
}

/** The input rows' form: power and label, placed by background. */
@Composable
fun PowerValueText(power: Int?, label: String? = null, background: Modifier = Modifier) =
    PowerValueText(value = power, subTitle = label, modifier = background)

/** The issue tip: opens the unit's fault page. */
internal fun IssueTipsAction(context: Context, did: String, status: MutableState<DeviceProto2.DeviceMessage?>): () -> Unit =
    OpenFaultAction(context, did, status)

/** The power button: the unit's output switch (SelectionChangeAction's power form). */
internal fun EcoTimeSelectionChange(
    viewModel: MainViewModel,
    selected: MutableState<String>,
    onSelect: (DeviceProto2.DeviceMessage?) -> Unit,
    scope: CoroutineScope,
    status: MutableState<DeviceProto2.DeviceMessage?>,
    flag: MutableState<Boolean>
): (String) -> Unit = SelectionChangeAction(viewModel, selected, onSelect, scope, status, flag)

/**
 * Returns the AC countdown sentence only when the AC timer mode is 3 or 4 and its minutes are
 * above 0. Otherwise, including null or 0 minutes, it returns the unset string. Example: mode 3,
 * 90 minutes, AC on gives ps_count_down_close filled with "01:30".
 */
fun DeviceProto2.DeviceMessage?.getCountDownText(
    context: Context
): String {
    return if (isCountDownMode() && (this?.status?.timePlanAc?.minutes
            ?: 0) > 0
    ) {
        context.getString(
            if (isAcOutputOn()) R.string.ps_count_down_close else R.string.ps_count_down_open,
            this?.status?.timePlanAc?.minutes.formatMinutes(99, system = this, context)
        )
    } else context.getString(R.string.ps_dis_charger_time_unset)
}


/**
 * Emits 0 to count-1 one second apart; the values are not used, only the elapsed time is.
 * onCompletion also runs if the returned Job or the scope is cancelled, so onFinish fires on early
 * cancellation too. With the default count of 5, onFinish runs after about 5 seconds; with count 0
 * it runs at once.
 */
fun countDownFlow(
    scope: CoroutineScope,
    count: Int = 5,
    onFinish: () -> Unit
): Job = flow {
    repeat(count) {
        emit(it)
        delay(1000)
    }
}
    .flowOn(Dispatchers.Main)
    .onCompletion { onFinish() }
    .launchIn(scope)

/**
 * DC counterpart of getCountDownText, reading timePlanDc and the DC output state with the same
 * mode 3 or 4 and minutes above 0 rule.
 */
fun DeviceProto2.DeviceMessage?.getDcCountDownText(
    context: Context
): String {
    return if (isDcCountDownMode() && (this?.status?.timePlanDc?.minutes
            ?: 0) > 0
    ) {
        context.getString(
            if (isDcOutputOn()) R.string.ps_count_down_close else R.string.ps_count_down_open,
            this?.status?.timePlanDc?.minutes.formatMinutes(99, system = this, context)
        )
    } else context.getString(R.string.ps_dis_charger_time_unset)
}

/** The DC output's countdown text, as the output card names it. */
fun DeviceProto2.DeviceMessage?.getSecondaryCountDownText(context: Context): String = getDcCountDownText(context)

/**
 * The power check comes before the number, so a powered-off or null message shows ps_power_default
 * even when a value is present. Example: device on, level null gives "0".
 */
@Composable
fun Int?.defaultText(
    system: DeviceProto2.DeviceMessage?
): String {
    return if (!system.isPowerOn()) {
        stringResource(id = R.string.ps_power_default)
    } else {
        "${this ?: 0}"
    }

}

/**
 * The power check comes first, then null, which gives a bare "0" rather than "00:00". Hours come
 * from integer division and are zero-padded only below 10. Example: 605 gives hour 10 and 5
 * minutes, so "10:05". Any hour above max returns the fixed "99:59".
 */
fun Int?.formatMinutes(
    max: Int,
    system: DeviceProto2.DeviceMessage?,
    context: Context
): String {
    if (!system.isPowerOn()) return context.getString(R.string.ps_power_default)
    if (this == null) return "0"
    val hour = (this / 60)
    return if (hour > max) "99:59" else {
        (if (hour >= 10) "$hour" else "0$hour") + if (this % 60 >= 10) ":${this % 60}" else ":0${this % 60}"
    }
}

/**
 * For AC and DC, the title reflects the current output flag: a "selected" (on) output gets the
 * countdown-shutdown title, otherwise the countdown-open title. An unknown type gives an empty
 * title.
 */
@Composable
fun getDialogTitle(
    type: String,
    system: DeviceProto2.DeviceMessage?,
    acStatus: MutableState<String>,
    dcStatus: MutableState<String>
): String {
    return when (type) {
        "DC" -> {
            if (dcStatus.value == "selected") stringResource(id = R.string.ps_countdown_shutdown_dc_output)
            else stringResource(id = R.string.ps_countdown_open_dc_output)
        }
        "AC" -> {
            if (acStatus.value == "selected") stringResource(id = R.string.ps_countdown_shutdown_ac_output)
            else stringResource(id = R.string.ps_countdown_open_ac_output)
        }
        "light" -> {
            stringResource(id = R.string.ps_new_light)
        }
        else -> ""
    }
}

/**
 * SOS is always reported as 100. Otherwise brightness is snapped near the three preset levels: 0
 * to 10 shows 10, 49 to 50 shows 50, 98 to 100 shows 100, and anything else, such as 73, is shown
 * as is. A missing brightness counts as 0 and shows 10.
 */
@Composable
fun getLightValue(system: DeviceProto2.DeviceMessage?): String {
    return if (system?.isSosMode() == true) {
        stringResource(R.string.ps_led_brightness, 100)
    } else {
        val light = system?.status?.light?.brightness ?: 0
        when (light) {
            in 0..10 -> stringResource(R.string.ps_led_brightness, 10)
            in 49..50 -> stringResource(R.string.ps_led_brightness, 50)
            in 98..100 -> stringResource(R.string.ps_led_brightness, 100)
            else -> stringResource(R.string.ps_led_brightness, light)
        }
    }
}

/**
 * Launched in the scope because expand and collapse are suspending. It opens only when the sheet
 * is collapsed and type is non-empty, and it sets dialogType before expanding so the sheet content
 * is right when it appears. Any other call, including one with a type while the sheet is expanded,
 * clears openDialog and collapses.
 */
fun showOrHideDialog(
    show: Boolean,
    dialogType: MutableState<String>,
    type: String,
    sheetState: BottomSheetScaffoldState,
    openDialog: MutableState<Boolean>,
    scope: CoroutineScope
) {
    scope.launch {
        if (sheetState.bottomSheetState.isCollapsed && type != "") {
            dialogType.value = type
            sheetState.bottomSheetState.expand()
        } else {
            openDialog.value = false
            sheetState.bottomSheetState.collapse()
        }
    }
}

/**
 * The checks run in priority order: off, charging, low with an output on, low, idle, discharging.
 * Examples for a powered device that is not charging: level 15 with AC on gives
 * "power_lower_discharge", level 15 with both outputs off gives "power_lower", and level 60 with
 * both off gives "power_status_normal".
 */
fun DeviceProto2.DeviceMessage?.copyStatus(): String {
    if (!isPowerOn()) return "power_off"
    if (isCharging()) return "power_status_charging"
    if (isLowPower() && (isAcOutputOn() || isDcOutputOn())) return "power_lower_discharge"
    if (isLowPower()) return "power_lower"
    if (!isAcOutputOn() && !isDcOutputOn()) return "power_status_normal"
    return "power_status_discharge"
}

/**
 * Both null and false map to "un_selected".
 */
fun Boolean?.switchStatus(): String {
    return if (this == true) "selected" else "un_selected"
}

/**
 * Charging when either the AC or the DC charge state equals 1.
 */
fun DeviceProto2.DeviceMessage?.isCharging(): Boolean =
    this?.status?.battery?.acChargeState == 1 || this?.status?.battery?.dcChargeState == 1

/**
 * An output counts as on when its state field equals 0. A null message or missing field counts as
 * off.
 */
fun DeviceProto2.DeviceMessage?.isAcOutputOn(): Boolean =
    this?.status?.battery?.acOutputState == 0

fun DeviceProto2.DeviceMessage?.isDcOutputOn(): Boolean =
    this?.status?.battery?.dcOutputState == 0

fun DeviceProto2.DeviceMessage?.isPowerOn(): Boolean =
    this?.status?.power?.enabled == true

/**
 * Countdown mode is AC timer mode 3 or 4. The DC check below uses timePlanDc with the same two
 * modes.
 */
fun DeviceProto2.DeviceMessage?.isCountDownMode(): Boolean =
    this?.status?.timePlanAc?.mode == 3 || this?.status?.timePlanAc?.mode == 4

fun DeviceProto2.DeviceMessage?.isDcCountDownMode(): Boolean =
    this?.status?.timePlanDc?.mode == 3 || this?.status?.timePlanDc?.mode == 4

/**
 * Reads the lamp part of the message, and lamp SOS (mode 2) also counts as on. isSosMode and
 * isLedOn below apply the same 1 and 2 modes to the light part.
 */
fun DeviceProto2.DeviceMessage?.isLightOn(): Boolean =
    this?.status?.lamp?.mode == 1 || isLightSosMode()

fun DeviceProto2.DeviceMessage?.isSosMode(): Boolean =
    this?.status?.light?.mode == 2

fun DeviceProto2.DeviceMessage?.isLightSosMode(): Boolean =
    this?.status?.lamp?.mode == 2

fun DeviceProto2.DeviceMessage?.isLedOn(): Boolean =
    this?.status?.light?.mode == 1 || isSosMode()

/**
 * Low at a level of 20 or below. A missing level counts as 0, so a null message reads as low
 * power, which copyStatus never reaches because its power check comes first.
 */
fun DeviceProto2.DeviceMessage?.isLowPower(): Boolean =
    (this?.status?.battery?.level ?: 0) <= 20

fun DeviceProto2.DeviceMessage?.isSuperCharging(): Boolean =
    this?.status?.superCharge?.enabled == true

/**
 * Adds the four charge inputs, treating each missing field as 0. Example: acWatt 200, dcWatt 50,
 * usbWatt 10 and typeCWatt missing give 260.
 */
fun DeviceProto2.DeviceMessage?.chargeSumWatt(): Int =
    (this?.status?.battery?.charge?.acWatt ?: 0) +
            (this?.status?.battery?.charge?.dcWatt ?: 0) +
            (this?.status?.battery?.charge?.usbWatt ?: 0) +
            (this?.status?.battery?.charge?.typeCWatt ?: 0)
