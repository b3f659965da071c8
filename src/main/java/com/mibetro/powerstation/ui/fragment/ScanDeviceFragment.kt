package com.mibetro.powerstation.ui.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.activity.BleScanActivity
import com.xiaomi.miot.core.bluetooth.BluetoothManager
import com.xiaomi.miot.core.bluetooth.ble.BleDevice
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The scan helpers (BleSearchCallback, CountdownJob, ...) name the scan fragment this way. */
typealias BleScanFragment = ScanDeviceFragment

/**
 * Root of BleScanActivity: one 30 s search round for the plug-in's (type, model) pairs, with the
 * seconds left counted down in the info line. The first device found opens DeviceListFragment;
 * later finds are added to it. A round that ends with nothing found opens the list empty, whose
 * refresh comes back here for a new round.
 */
class ScanDeviceFragment : BaseStackFragment() {

    lateinit var mActivity: BleScanActivity

    /** Devices of the current round, in the order found. */
    val bleDevices: ArrayList<BleDevice> = ArrayList()

    /** True until the first find of a round has opened the device list. */
    var shouldNavigate = true

    var scanInfoView: TextView? = null

    // Set at the start of a round and cleared by the first find.
    private var timedOut = false
    private var scanning = false
    private var countdown: Job? = null

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        mActivity = context as BleScanActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ps_fragment_scan_device, container, false)
        scanInfoView = view.findViewById(R.id.scan_info)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scanInfoView = null
    }

    override fun onVisible() {
        super.onVisible()
        if (!scanning) {
            startScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (scanning) {
            scanning = false
            countdown?.cancel()
            BluetoothManager.get().stopSearch()
        }
    }

    private fun startScan() {
        scanning = true
        timedOut = true
        shouldNavigate = true
        bleDevices.clear()
        val span = ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.ps_accent))
        val job = lifecycleScope.launch {
            CountdownJob(this@ScanDeviceFragment, SpannableStringBuilder(), span)
        }
        countdown = job
        val beacons = ArrayList<Pair<Int, Int>>()
        mActivity.plugin?.supportList()?.forEach {
            beacons.add(Pair(it.type, it.module))
        }
        BleSearchCoroutine(beacons, this, job)
    }

    /** A device was found in this round. */
    fun clearTimeoutFlag() {
        timedOut = false
    }

    /** The round ended (its time is up, or the scanner failed). */
    fun onScanStopped() {
        if (!scanning) {
            return
        }
        scanning = false
        countdown?.cancel()
        if (mActivity.isFinishing || mActivity.isDestroyed) {
            return
        }
        if (timedOut && shouldNavigate && isSupportVisible) {
            // Nothing found: the list opens empty, its refresh brings back a new round.
            shouldNavigate = false
            start(DeviceListFragment.newInstance(bleDevices, mActivity.plugin?.pluginName))
        }
    }

    companion object {
        fun newInstance(): ScanDeviceFragment = ScanDeviceFragment()
    }
}
