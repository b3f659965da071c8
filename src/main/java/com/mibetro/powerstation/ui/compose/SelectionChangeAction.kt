/*
 * Handles a selection on the output control in one of two forms. Built through the secondary
 * constructor, it forwards every call to a LightChangeAction. Built through the primary
 * constructor, it toggles the output switch. It then either refreshes through onSelect or clears
 * flag until a countdown ends.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.protobuf.nano.DeviceProto2
import com.mibetro.powerstation.ui.compose.vm.MainViewModel
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

internal class SelectionChangeAction(
    private val viewModel: MainViewModel,
    private val selected: MutableState<String>,
    private val onSelect: (DeviceProto2.DeviceMessage?) -> Unit,
    private val scope: CoroutineScope,
    private val status: MutableState<DeviceProto2.DeviceMessage?>,
    private val flag: MutableState<Boolean>
) : (String) -> Unit {
    /** The SOS button's form: the lamp's SOS switched, as LightChangeAction does. */
    private var sos: LightChangeAction? = null

    /**
     * The unused primary parameters get a no-op onSelect, a new MainScope and a flag of true, so
     * in this form only sos affects behaviour.
     */
    constructor(
        viewModel: MainViewModel,
        selected: MutableState<String>,
        switchState: MutableState<String>,
        status: MutableState<DeviceProto2.DeviceMessage?>
    ) : this(viewModel, selected, {}, MainScope(), status, mutableStateOf(true)) {
        sos = LightChangeAction(viewModel, selected, switchState, status)
    }

    public override fun invoke(value: String) {
        // Returning here keeps the output switch logic below from also running.
        sos?.let {
            it(value)
            return
        }
        handleMultiConnectionAndSelectChange(value)
    }

    fun handleMultiConnectionAndSelectChange(value: String) {
        val client = viewModel.deviceClient
        if (client != null) {
            setOutputSwitch(
                client,
                !(status.value?.deviceStatus?.outputSwitch?.enabled ?: false),
                status.value
            )
        }
        if (selected.value == "selected") {
            // The last operation time is set to 0 around onSelect(null), then stamped with the
            // current time after it.
            viewModel.deviceClient?.setLastOperationTime(0L)
            onSelect(null)
            viewModel.deviceClient?.setLastOperationTime(System.currentTimeMillis())
        } else {
            // Otherwise flag drops to false, and SetFlagAction is passed as the countdown's
            // onFinish, which sets flag back to true.
            flag.value = false
            scope.countDownFlow(onFinish = SetFlagAction(flag))
        }
    }
}
