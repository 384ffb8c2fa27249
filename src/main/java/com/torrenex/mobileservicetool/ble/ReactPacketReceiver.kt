package com.torrenex.mobileservicetool.ble

/**
 * The receiving end of the channels. A channel request lets the controller send maxWords bytes before the client
 * grants more with FLOW_CONTROL: the same window that EvoxBleClient keeps for each channel.
 */
class ReactPacketReceiver {
  companion object {
    val maxWords: Int = OutgoingPacket.Window.size
  }
}
