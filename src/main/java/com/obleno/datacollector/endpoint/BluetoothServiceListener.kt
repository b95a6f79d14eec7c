package com.obleno.datacollector.endpoint

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import com.obleno.datacollector.internal.model.BluetoothDeviceModel
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class BluetoothServiceListener(private val devices: ArrayList<BluetoothDeviceModel>,
                               private val adapter: BluetoothAdapter,
                               private val latch: Ref.ObjectRef<CountDownLatch?>,) : BluetoothProfile.ServiceListener {
    /**
     * Marks each known device as connected when an address connected on this profile contains its
     * address, recording the profile name, then closes the proxy.
     */
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        devices.forEach { bluetoothDeviceModel ->
            for (connectedDevice in proxy.connectedDevices) {
                if (connectedDevice.address.contains(bluetoothDeviceModel.address)) {
                    bluetoothDeviceModel.isConnected = true
                    bluetoothDeviceModel.profile = DeviceInfoHelper.bluetoothProfileToString(profile)
                    // Stops at the first match, so each device gets at most one profile from this
                    // callback.
                    break
                }
        }
        }
        adapter.closeProfileProxy(profile, proxy);
        // Counts down after the proxy is closed so a thread waiting on the latch sees the updated
        // devices; a null latch is skipped.
        latch.element?.countDown()

    }

    override fun onServiceDisconnected(profile: Int) {
    }
}
