package com.torrenex.mobileservicetool.ble

/**
 * What the send thread takes from the packet queue: bytes for one channel, written a chunk at a time, each chunk
 * led by the channel's id.
 */
abstract class OutgoingPacket(val id: Byte) {
  /** The receive window: how many bytes a side lets the other send on a channel before granting more. */
  object Window {
    const val size = 4096
  }

  @Volatile
  var isOpen = true
    private set

  /** True once there is nothing more to send. */
  abstract val isFinished: Boolean

  /** True when the peer's quota does not cover the next chunk. */
  open fun isOutOfQuota(mtu: Int): Boolean = false

  /** The next chunk, at most mtu bytes with the channel byte, or null when there is none. */
  abstract fun nextChunk(mtu: Int): ByteArray?

  /** Takes back a chunk that could not be written, so that it is the next to go. */
  abstract fun rollback(chunk: ByteArray)

  fun close() {
    isOpen = false
  }
}
