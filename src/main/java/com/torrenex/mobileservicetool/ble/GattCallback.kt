package com.torrenex.mobileservicetool.ble

/**
 * What a GattConnection reports. Calls come on the Bluetooth stack's threads.
 */
interface GattCallback {
  fun onConnected()

  /** Status 0 is GATT success. */
  fun onWriteResult(status: Int)

  fun onDisconnected()

  /** One notified value: the channel byte, then the payload. */
  fun onPacketReceived(bytes: ByteArray)
}
