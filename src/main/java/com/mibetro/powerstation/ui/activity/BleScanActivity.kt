/*
 * Hosts device scanning for the plugin named by the "plugin" intent extra: it resolves that
 * plugin, titles the screen with its display name and loads a ScanDeviceFragment into ll_root.
 */
package com.mibetro.powerstation.ui.activity

import android.os.Bundle
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.fragment.ScanDeviceFragment
import com.mibetro.powerstation.utils.DeviceUtils

class BleScanActivity: BaseProjectActivity() {

    /**
     * Nullable, so code reading it must handle a failed plugin lookup.
     */
    var plugin: IPlatformPlugin? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ps_activity_scan_device)
        plugin = DeviceUtils.getPluginByName(this, intent.getStringExtra("plugin"))

        title = getString(R.string.ps_add_device, DeviceUtils.getPluginDisplayName(this, intent.getStringExtra("plugin")))

        // Skips loading when a ScanDeviceFragment is already present, as after recreation, so only
        // one is added.
        if (findFragment(ScanDeviceFragment::class.java) == null) {
            loadRootFragment(R.id.ll_root, ScanDeviceFragment.newInstance())
        }
    }
}
