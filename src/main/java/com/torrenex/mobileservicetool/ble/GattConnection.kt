package com.torrenex.mobileservicetool.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import java.util.UUID

/**
 * One GATT link to a controller. Both ways go through one characteristic: the client writes packets to it, and the
 * controller's packets arrive as its notifications.
 */
class GattConnection(val device: BluetoothDevice) {
  var gatt: BluetoothGatt? = null
    private set

  fun connect(context: Context, callback: GattCallback) {
    gatt = device.connectGatt(context, false, object : BluetoothGattCallback() {
      override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
          callback.onConnected()
          // The services are looked up once the MTU is settled.
          gatt.requestMtu(MTU)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
          gatt.close()
          callback.onDisconnected()
        }
      }

      override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        gatt.discoverServices()
      }

      override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val characteristic = gatt.getService(SERVICE)?.getCharacteristic(CHARACTERISTIC)
        val clientConfig = characteristic?.getDescriptor(CLIENT_CONFIG)
        // A device without the characteristic and its notifications is no controller, so the link is dropped.
        if (clientConfig == null || !gatt.setCharacteristicNotification(characteristic, true)) {
          Log.w("GattConnection", "The device does not serve the controller's characteristic")
          gatt.disconnect()
          return
        }
        clientConfig.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(clientConfig)
      }

      override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        callback.onWriteResult(status)
      }

      // Before Android 13.
      @Deprecated("Android 13 passes the value apart")
      override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        callback.onPacketReceived(characteristic.value)
      }

      // From Android 13 the value comes apart from the characteristic, which the client's own writes change too.
      override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        callback.onPacketReceived(value)
      }
    }, BluetoothDevice.TRANSPORT_LE)
  }

  fun disconnect() {
    gatt?.disconnect()
  }

  companion object {
    val SERVICE: UUID = UUID.fromString("00000700-0000-1000-8000-00805f9b34fb")
    val CHARACTERISTIC: UUID = UUID.fromString("cf0b1551-9f8b-405a-96a7-4403c85ae3ab")
    val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    const val MTU = 247

    /**
     * Removes the device's bond. removeBond is not part of the public BluetoothDevice API, so it is called
     * through reflection; false when it fails or can't be called.
     */
    fun unpair(device: BluetoothDevice): Boolean =
      try {
        device.javaClass.getMethod("removeBond").invoke(device) as Boolean
      } catch (e: ReflectiveOperationException) {
        Log.w("GattConnection", "Unable to unpair " + device.address, e)
        false
      }
  }
}
