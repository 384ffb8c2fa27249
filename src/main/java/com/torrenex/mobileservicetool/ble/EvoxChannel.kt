package com.torrenex.mobileservicetool.ble

import android.os.SystemClock
import com.facebook.react.bridge.Promise
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * One request on a channel of its own: sends message, gathers the response, and settles the promises of those who
 * wait for it.
 */
class EvoxChannel(id: Byte, val message: ByteArray, var window: Int) : OutgoingPacket(id) {
  /** How many more bytes the controller takes on this channel, as its last FLOW_CONTROL said. */
  @Volatile
  var remoteLimit = 0

  val promises = mutableListOf<Promise>()

  @Volatile
  private var sent = 0

  @Volatile
  private var stopped = false

  private val response = ByteArrayOutputStream()

  @Volatile
  private var lastActivity = SystemClock.uptimeMillis()

  override val isFinished: Boolean
    get() = stopped || sent >= message.size

  /** The message bytes that the next chunk carries after its channel byte. */
  private fun nextChunkSize(mtu: Int) = minOf(mtu - 1, message.size - sent)

  override fun isOutOfQuota(mtu: Int): Boolean = remoteLimit < nextChunkSize(mtu)

  override fun nextChunk(mtu: Int): ByteArray? {
    val size = nextChunkSize(mtu)
    if (size <= 0) {
      return null
    }
    val chunk = byteArrayOf(id) + message.copyOfRange(sent, sent + size)
    sent += size
    remoteLimit -= size
    lastActivity = SystemClock.uptimeMillis()
    return chunk
  }

  override fun rollback(chunk: ByteArray) {
    sent -= chunk.size - 1
    remoteLimit += chunk.size - 1
  }

  fun addPromise(promise: Promise) {
    synchronized(promises) { promises.add(promise) }
  }

  /** Hands each waiting promise to settle once: they leave the list as they are handed over. */
  fun settlePromises(settle: (Promise) -> Unit) {
    val waiting = synchronized(promises) { promises.toList().also { promises.clear() } }
    waiting.forEach(settle)
  }

  fun appendPayload(payload: ByteArray) {
    synchronized(response) { response.write(payload, 0, payload.size) }
    window -= payload.size
    lastActivity = SystemClock.uptimeMillis()
  }

  /** The response gathered so far, gunzipped, as text; null when it can't be read, as when the gzip is cut short. */
  val resultValue: String?
    get() =
      try {
        String(gunzip(synchronized(response) { response.toByteArray() }), Charsets.UTF_8)
      } catch (e: IOException) {
        null
      }

  /** Nothing more is sent on the channel. */
  fun stop() {
    stopped = true
  }

  /** True when nothing has gone either way for TIMEOUT_MILLIS. */
  val isTimedOut: Boolean
    get() = SystemClock.uptimeMillis() - lastActivity > TIMEOUT_MILLIS

  companion object {
    const val TIMEOUT_MILLIS = 30_000L
  }
}
