/*
 * Routes incoming DeviceEnvelope messages to the activity's view models according to their
 * sequence number. Passed around as a function value, invoke forwards straight to dispatchMessage,
 * so any caller expecting a (DeviceEnvelope) -> Unit can deliver envelopes. Each branch reads one
 * part of the system payload and pushes it into mainViewModel or settingViewModel.
 */
package com.mibetro.powerstation.ui.activity

import androidx.lifecycle.viewModelScope
import com.mibetro.powerstation.protobuf.nano.DeviceProto.DeviceEnvelope
import kotlinx.coroutines.launch

class MessageHandler(private val activity: PowerStationMainActivity) : (DeviceEnvelope) -> Unit{
    fun dispatchMessage(it: DeviceEnvelope) {
        // Sequences with no matching branch are ignored; mainViewModel calls use safe calls, so
        // they are skipped silently while it is null.
        when (it.sequence) {
            1 -> {
                activity.mainViewModel?.updateStatus(it.system)
                activity.mainViewModel?.loadingState?.value = false
            }
            2 -> {
                activity.mainViewModel?.sendCommand(it.system.command, activity.deviceId)
            }

            25 -> {
                activity.settingViewModel.setDcCountDown(it.system.dcOutput.a)
            }
            27 -> {
                activity.mainViewModel?.pageState?.value = it.system.charging.a
            }
            29 -> {
                activity.settingViewModel.setAcSetting(it.system.acSetting)
            }
            32 -> {
                // Runs in mainViewModel's scope, so nothing is launched if mainViewModel is null.
                activity.mainViewModel?.viewModelScope?.launch {
                    val listCraft =
                        it.system.recordStatisticList.item.firstOrNull { item -> item.type == 6 }
                    val five =
                        it.system.recordStatisticList.item.firstOrNull { item -> item.type == 8 }
                    // If no type 8 item exists, zero is passed instead; for example, items of type
                    // 6 with value 40 and no type 8 give checkPower(…, 40, 0).
                    val temPower = five?.value ?: 0
                    // checkPower is called only when an item of type 6 is present; otherwise the
                    // message has no effect.
                    listCraft?.let { its ->
                        activity.mainViewModel?.checkPower(
                            activity,
                            activity.deviceId,
                            its.value,
                            temPower
                        )
                    }
                }
            }
            34 -> {
                activity.settingViewModel.setLightState(it.system.light.a)
            }
        }
    }

    override fun invoke(it: DeviceEnvelope) {
        dispatchMessage(it)
    }
}
