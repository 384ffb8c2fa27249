package com.torrenex.mobileservicetool.ble

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.Semaphore

/**
 * Everything about one link to a controller. EvoxBleClient replaces the whole object when the link is gone.
 */
class ConnectionState {
  @Volatile
  var connection: GattConnection? = null

  @Volatile
  var connecting: GattConnection? = null

  /** Every open transaction, by its channel id. */
  val transactions: MutableMap<Byte, EvoxChannel> = ConcurrentHashMap()

  /** Started transactions that wait for the controller to grant a channel slot. */
  val waitingForSlots = LinkedBlockingQueue<EvoxChannel>()

  /** Transactions whose channel request waits for its ADD_CHANNEL_RESPONSE. */
  val awaitingChannelResponse: MutableMap<Byte, EvoxChannel> = ConcurrentHashMap()

  /** What the send thread writes: the control packet, and the channels with bytes to send. */
  val packetQueue = LinkedBlockingQueue<OutgoingPacket>()

  /** One permit, so that each write is answered before the next one is made. */
  val sendPermits = Semaphore(1)

  @Volatile
  var sendThread: Thread? = null

  val controlPacket = ControlPacket()

  /** Bytes in a chunk: the default ATT MTU of 23 less its 3-byte header, until the controller tells its own. */
  @Volatile
  var mtu = 20

  @Volatile
  var channelSlots = 0

  /** The window each new channel grants the controller, as its channel request says. */
  val defaultWindow = ReactPacketReceiver.maxWords

  var transactionId = 0
  var transactionCount = 0
  var packetsSent = 0
  var bytesSent = 0
  var packetsReceived = 0
  var bytesReceived = 0
}
