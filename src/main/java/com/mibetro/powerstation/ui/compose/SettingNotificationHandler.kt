package com.mibetro.powerstation.ui.compose

import com.mibetro.midrive.base.utils.LogUtils
import com.mibetro.powerstation.protobuf.nano.DeviceProto

// The first commit's NotificationHandler.2.kt: another class named NotificationHandler (the
// settings page's logging one), given its own name.
private class SettingNotificationHandler(
    private val callback: (DeviceProto.DeviceEnvelope) -> Unit,
) : (DeviceProto.DeviceEnvelope) -> Unit {

    /**
     * Logs each envelope's sequence before forwarding that same envelope, so the log line is
     * written even if `callback` throws.
     */
    override fun invoke(notification: DeviceProto.DeviceEnvelope) {
        LogUtils.e("SettingPage", "ble notification ${notification.sequence}")
        callback(notification)
    }
}
