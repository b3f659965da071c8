/*
 * Shows the BLE devices passed in at creation and lets later scan results replace them. The
 * adapter and the row click both index the one devices list by position, so that list must only
 * change together with notifyDataSetChanged. A tap on a row starts BindActivity with the device's
 * type, model and address, the refresh button leaves through pop(), and an empty-state view shows
 * while the list is empty.
 */
package com.mibetro.powerstation.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.activity.BindActivity
import com.mibetro.powerstation.utils.DeviceUtils
import com.xiaomi.miot.core.bluetooth.ble.BleDevice

/**
 * The devices a scan round found, as BleScanResultActivity lists them: a tap binds the device
 * (BindActivity with its type, model and MAC); refresh goes back to the scan for a new round.
 */
class DeviceListFragment : BaseStackFragment() {

    /**
     * Filled from the arguments in onCreate and replaced in setDevices.
     */
    private val devices = ArrayList<BleDevice>()
    /**
     * Set only between onCreateView and onDestroyView, so updateEmptyView does nothing outside
     * that span.
     */
    private var emptyView: View? = null
    /**
     * Created with the fragment, so the same adapter is attached again each time the view is
     * rebuilt.
     */
    private val adapter = DeviceAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or none under this key, the list starts empty and the empty view
        // shows.
        arguments?.getParcelableArrayList<BleDevice>(ARG_DEVICES)?.let { devices.addAll(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ps_activity_ble_scan_result, container, false)
        // These lookups throw if the layout lacks the ids.
        val list = view.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // A missing plugin name is put into the label as an empty string.
        view.findViewById<TextView>(R.id.label)!!.text =
            getString(R.string.ps_ble_scan_result_label, arguments?.getString(ARG_PLUGIN_NAME) ?: "")
        emptyView = view.findViewById(R.id.ln_empty)
        view.findViewById<View>(R.id.refresh)!!.setOnClickListener { pop() }
        // Applies the empty state for devices already loaded from the arguments.
        updateEmptyView()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view here keeps a later setDevices from touching a destroyed view.
        emptyView = null
    }

    /** The scan found more devices while this list is shown. */
    fun setDevices(list: List<BleDevice>) {
        // Clearing first makes each call a replacement, not an append.
        devices.clear()
        devices.addAll(list)
        // The whole list is redrawn because a replacement can change every position.
        adapter.notifyDataSetChanged()
        updateEmptyView()
    }

    private fun updateEmptyView() {
        emptyView?.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
    }

    private inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.name)!!
        val iconView: ImageView = itemView.findViewById(R.id.icon)!!

        init {
            itemView.setOnClickListener {
                // The position can be NO_POSITION while the adapter is being updated; the tap is
                // ignored then instead of indexing with it.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val device = devices[position]
                val intent = Intent(requireContext(), BindActivity::class.java)
                intent.putExtra("ble_device_type", device.deviceType)
                intent.putExtra("ble_device_model", device.deviceModel)
                intent.putExtra("ble_device_mac", device.address)
                startActivity(intent)
            }
        }
    }

    private inner class DeviceAdapter : RecyclerView.Adapter<DeviceViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
            DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ps_item_scan, parent, false))

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val device = devices[position]
            holder.nameText.text = device.name
            // A device whose type and model match no plugin keeps whatever icon the view already
            // had.
            val plugin = DeviceUtils.getPluginByType(holder.itemView.context, DeviceType(device.deviceType, device.deviceModel))
            if (plugin != null) {
                holder.iconView.setImageResource(plugin.pluginSimpleIcon)
            }
        }

        override fun getItemCount(): Int = devices.size
    }

    companion object {
        private const val ARG_DEVICES = "devices"
        private const val ARG_PLUGIN_NAME = "plugin_name"

        fun newInstance(devices: List<BleDevice>, pluginName: String?): DeviceListFragment {
            val fragment = DeviceListFragment()
            val args = Bundle()
            // Copied into an ArrayList because the Bundle stores Parcelable lists only in that
            // form.
            args.putParcelableArrayList(ARG_DEVICES, ArrayList(devices))
            args.putString(ARG_PLUGIN_NAME, pluginName)
            fragment.arguments = args
            return fragment
        }
    }
}
