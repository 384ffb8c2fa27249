package com.torrenex.mobileservicetool.ble

import java.util.concurrent.LinkedBlockingDeque

/**
 * Channel 0, which carries the op packets. Each loaded ReactPacket already starts with the channel byte 0, and is
 * sent as it is, one a chunk, in the order loaded.
 */
class ControlPacket : OutgoingPacket(0) {
  private val packets = LinkedBlockingDeque<ByteArray>()

  fun load(packet: ReactPacket) {
    packets.add(packet.packet)
  }

  override val isFinished: Boolean
    get() = packets.isEmpty()

  override fun nextChunk(mtu: Int): ByteArray? = packets.poll()

  override fun rollback(chunk: ByteArray) {
    packets.addFirst(chunk)
  }
}
