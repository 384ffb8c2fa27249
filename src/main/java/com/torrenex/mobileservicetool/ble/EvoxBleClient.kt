/*
 * Exposes Bluetooth LE to React Native: it scans for devices, connects through a GattConnection,
 * and carries many request/response transactions over one GATT characteristic, each tagged with a
 * one-byte channel id. JS registers a message with createEvox, which resolves with an id, then
 * calls start. A channel slot from the peer lets an add-channel request go out, the add-channel
 * response moves the channel onto packetQueue, and a sender thread writes chunks no larger than
 * mtu, waiting on sendPermits between writes. Incoming channel-0 packets are control ops (slots
 * and MTU, channel allocation, quota, drop); other packets are payload for a transaction. All
 * per-connection state lives in c, which finalizeDisconnect replaces after rejecting every pending
 * promise.
 */
package com.torrenex.mobileservicetool.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torrenex.mobileservicetool.ble.ReactPacket.ChannelCloseReason
import com.torrenex.mobileservicetool.DebugLog.debugLog
import com.torrenex.mobileservicetool.ble.ShortMath.min
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit

class EvoxBleClient(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  val context: ReactApplicationContext? = context
  val TAG = "EvoxBleClient"
  val TAG_COMM = "EvoxBleClientComm"

  companion object {
    private const val TAG_TIMING = "BleTiming"
    /**
     * Shared by every instance. elapsedMillis counts from the last markStart call, which connect
     * makes; before any call it is plain uptime, because startTime is 0.
     */
    var startTime = 0L

    val elapsedMillis: Long
      get() = SystemClock.uptimeMillis() - startTime

    val tag: String
      get() = TAG_TIMING

    fun markStart() {
      startTime = SystemClock.uptimeMillis()
    }
  }

  /**
   * Every queue, counter and map of the current connection. finalizeDisconnect swaps in a new
   * object, and the sender loop re-reads c on each pass, so after a disconnect it sees the fresh
   * state.
   */
  var c = ConnectionState()
  var VERSION_ANDROID12 = Build.VERSION_CODES.S

  /**
   * Subtracted from the MTU the peer reports to get the chunk size: a reported 247 gives 241 on
   * Android 12 (API S) and later, and 244 otherwise.
   */
  var OFFSET_ANDROID12_LENGTH = 6

  var OFFSET_LENGTH = 3


  override fun getName(): String {
    return "EvoxBleClient"
  }

  init {
    if (context != null) {
      context.addLifecycleEventListener(object : LifecycleEventListener {
        override fun onHostResume() {}
        override fun onHostPause() {}
        // Drops the link when the React host is destroyed, so a GATT connection does not outlive
        // it.
        override fun onHostDestroy() {
          doDisconnect()
        }
      })
    }
  }

  /**
   * Only asks the pending and the established connection to disconnect. State is cleared later,
   * when onDisconnected runs finalizeDisconnect.
   */
  fun doDisconnect() {
    c.connecting?.disconnect()
    (c.connection)?.disconnect()
  }

  /**
   * Rejects the promises of every known transaction with DISCONNECT, then replaces c, discarding
   * queues, slots, MTU and counters together.
   */
  fun finalizeDisconnect() {
    c.transactions.forEach {
      it.value.settlePromises {
        it.reject(ConnectionError.DISCONNECT.toString(), "Bluetooth Disconnected")
      }
    }

    c = ConnectionState()
  }

  @Synchronized
  fun processUnstartedChannels() {
    // Each slot granted by NEW_CHANNEL_SLOT lets one waiting transaction ask for a channel. The
    // short poll keeps this from blocking if the queue drains between the size check and the poll.
    // start and the slot packet call this from two threads, so it takes one at a time.
    while ((c.waitingForSlots.size > 0) && (c.channelSlots > 0)) {
      val r = c.waitingForSlots.poll(1, TimeUnit.MICROSECONDS)
      if (r != null) {
        // A slot is used up the moment its add-channel request is sent, so channelSlots counts
        // grants not yet spent.
        c.channelSlots--


        // Prepare to get a response, and send the request for the channel
        c.awaitingChannelResponse.put(r.id, r)
        sendOpPacket(ReactPacket.Companion.addChannelRequest(r.id))
      }
    }
  }

  /**
   * Looks up each of the 256 possible byte keys instead of iterating the map, so entries can be
   * removed inside the loop. i.toByte() wraps 128..255 to negative bytes, which covers every key.
   */
  fun pruneTimedOutTransactions() {
    synchronized(c.transactions) {
      for (i in 0..255) {
        val tx = c.transactions[i.toByte()]
        if ((tx != null) && (tx.isTimedOut)) {
          Log.w(TAG_COMM, "Request timed out (while pruning): " + tx.id + ", promises to reject: " + tx.promises.size)
          // Removes the transaction from both pre-send queues, so no channel is later requested
          // for it.
          c.awaitingChannelResponse.remove(tx.id)
          c.waitingForSlots.remove(tx)

          tx.settlePromises { promise ->
            Log.d(TAG, "Rejecting a promise")
            promise.reject(ConnectionError.TIMEOUT.toString(), "The request has timed out while receiving")
          }

          c.transactions.remove(tx.id)
          // Tells the peer the channel closed for IDLE_TIMEOUT. Promises are settled and the map
          // entry removed before this, so later packets for the id are ignored.
          sendOpPacket(ReactPacket.Companion.dropChannel(tx.id, ChannelCloseReason.IDLE_TIMEOUT.code))
          tx.close()
        }
      }
    }
  }

  /**
   * Starts a new sender thread and makes it the current one. An older thread leaves its loop at
   * its next check once c.sendThread is no longer itself. The thread that writes a chunk clears
   * c.sendThread and exits after that pass, and onWriteResult starts its successor.
   */
  fun sendNextPacket() {
    val sendThread = object : Thread() {
      override fun run() {
        var loopCount = 0

        while (c.sendThread == this) {
          // Permits are given back by onWriteResult, by a failed write below, and by each pass
          // that writes nothing (an empty queue, no quota, no characteristic, no chunk). Each pass
          // therefore waits until the previous write has been answered.
          c.sendPermits.acquire()

          // Get an item from the queue, waiting at most 5s so the idle processing below can run when it is empty.
          val r = c.packetQueue.poll(5, TimeUnit.SECONDS)

          debugLog(TAG) { "Request to process: " + r }
          // A null (the poll timed out), closed or already finished item takes the idle branch. A
          // closed or finished item is not put back, so it leaves the queue here.
          if ((r != null) && (r.isOpen) && (!r.isFinished)) {
            // Process the packet
            if (!r.isOutOfQuota(c.mtu)) {
              val msg = r.nextChunk(c.mtu)
              if (msg != null) {
                // Logs at most the first 10 bytes in hex. A 25-byte chunk shows 10 bytes followed
                // by "...".
                Log.d(TAG, "Sending Packet  >>> " + toHexString(msg.sliceArray(0 until min(msg.size.toShort(), 10.toShort()))) + if (msg.size > 10) "..." else "")
                FirebaseCrashlytics.getInstance().log("Sending Packet  >>> " + toHexString(msg.sliceArray(0 until min(msg.size.toShort(), 10.toShort()))) + if (msg.size > 10) "..." else "")

                debugLog(TAG) {
                  // Channel-0 chunks are binary control ops, so they are shown as hex. Other
                  // chunks are shown as text after the channel-id byte.
                  if (msg[0] == 0.toByte()) {
                    "Sending (ch:" + msg[0] + ") (" + msg.size + "b): |" + toHexString(msg) + "|"
                  } else {
                    "Sending (ch:" + msg[0] + ") (" + msg.size + "b): |" + String(msg.sliceArray(1..(msg.size - 1))) + "|"
                  }
                }
                val s = c.connection?.gatt?.getService(GattConnection.SERVICE)
                val channel = s?.getCharacteristic(GattConnection.CHARACTERISTIC)
                if (channel != null) {
                  // Clearing this before writing hands the sender role to whichever thread
                  // onWriteResult starts, so this thread ends after the current pass.
                  c.sendThread = null

                  channel.setValue(msg)

                  // Send the data
                  var success = false
                  var i = -1
                  // writeCharacteristic returns false when the write cannot be started. With i
                  // starting at -1, this makes up to 1001 attempts, sleeping 1 ms after each
                  // failure.
                  while ((i < 1000) && !success) {
                    success = c.connection?.gatt?.writeCharacteristic(channel) ?: false

                    i++
                    if (!success) // Wait and try again
                    {
                      Thread.sleep(1)
                    }
                  }

                  // On failure, give the permit back and roll the chunk back so it is sent again. No
                  // write is in flight, so no onWriteResult starts a thread: this one carries on.
                  if (!success) {
                    c.sendPermits.release()
                    r.rollback(msg)
                    // Takes the sender role back only if no other thread has claimed it and the
                    // link is still up. Otherwise this thread ends after the pass.
                    if (c.sendThread == null && c.connection != null) {
                      c.sendThread = this
                    }
                  } else {
                    // Counters grow only for writes that were accepted.
                    c.packetsSent++
                    c.bytesSent += msg.size
                  }
                } else {
                  Log.d(TAG, "Characteristic was null")
                  c.sendPermits.release()
                }
              } else {
                Log.d(TAG, "The packet was null")
                c.sendPermits.release()
              }
            } else {
              Log.d(TAG, "Out of quota")
              c.sendPermits.release()
            }

            // Put the item back on the queue (if we're not connected, don't bother putting it back)
            if (!r.isFinished && c.connection != null) {
              c.packetQueue.put(r)
            } else if (r.isFinished && r.id != 0.toByte()) {
              // A finished transaction channel is closed with NORMAL. Id 0 is excluded, since
              // channel 0 carries the control ops and is never dropped.
              sendOpPacket(ReactPacket.Companion.dropChannel(r.id, ChannelCloseReason.NORMAL.code))
              r.close()
              Log.d(tag, "Sent last packet, " + r.id + ", " + elapsedMillis)
            }
          } else {
            // No channels in the queue.
            Log.d(TAG, "No channels in the queue, waiting on " + c.transactions.size + " responses, " + c.channelSlots + " channels available, waitingForChannelSlots: " + c.waitingForSlots.size + ", waitingForChannelResponse: " + c.awaitingChannelResponse.size)

            // See if any of the items in the channel have timed out
            pruneTimedOutTransactions()

            for (e in c.transactions.entries) {
              Log.d(TAG, "    r:" + e.value)
              // Math.min(size, 10) - 1 gives an empty range for an empty message, so nothing is
              // sliced out of bounds.
              debugLog(TAG) { "    bits:" + toHexString(e.value.message.sliceArray(0..(Math.min(e.value.message.size, 10) - 1))) }
            }
            c.sendPermits.release()
          }

          // Pruning in the idle branch only runs when the queue has nothing usable. This forces a
          // prune every 500 passes even under steady traffic.
          if (++loopCount >= 500) {
            // See if any of the items in the channel have timed out
            pruneTimedOutTransactions()
            loopCount = 0
          }

          // If the connection is broken, disconnect
          if (c.connection == null) {
            doDisconnect()
          }
        }
      }
    }

    // Set before start so that the loop condition holds on the first pass.
    c.sendThread = sendThread
    sendThread.start()
  }

  /**
   * Every control op is routed through the single c.controlPacket object. The object is added to
   * the queue only when the queue does not already hold it, so a new op loaded while it is still
   * waiting travels with that queued entry.
   */
  fun sendOpPacket(packet: ReactPacket) {
    c.controlPacket.load(packet)
    if (c.controlPacket !in c.packetQueue) {
      c.packetQueue.add(c.controlPacket)
    }
  }

  @ReactMethod
  fun scanDevices(_services: ReadableArray, timeoutMillis: Int, promise: Promise) {
    if (context == null) {
      promise.reject(BleScanError.SCAN_ERROR.toString(), "Unable to scan, no context")
      return
    }

    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    if (bluetoothAdapter == null) {
      promise.reject(BleScanError.NO_BLUETOOTH.toString(), "Your device does not have bluetooth capability")
      return
    } else if (!bluetoothAdapter.isEnabled) {
      promise.reject(BleScanError.BLUETOOTH_DISABLED.toString(), "Bluetooth on your phone is currently turned off.  Please turn it back on")
      return
    } else if (bluetoothAdapter.bluetoothLeScanner == null) {
      promise.reject(BleScanError.NO_BLE.toString(), "Your device does not have bluetooth LE, or Bluetooth is turned off")
      return
    }

    doDisconnect()

    Log.d(TAG, "Request to scan for devices for " + timeoutMillis + " ms with services:")

    val services = mutableListOf<String>()
    // An empty array gives the range 0..-1, so the loop does not run. Null entries are skipped.
    for (i in 0..(_services.size() - 1)) {
      val service = _services.getString(i)
      Log.d(TAG, "    uuid:" + service)
      if (service != null) {
        services.add(service)
      }
    }

    val scannedDevices = mutableListOf<BleDeviceSummary>()

    class CustomScanCallback : ScanCallback() {
      override fun onScanResult(callbackType: Int, result: ScanResult) {
        val device = result.device

        var deviceName = device.name
        if (deviceName == null) {
          deviceName = "Acme Controller"
        }


        Log.d(TAG, "Scanned device " + deviceName + " " + device.address)

        // A device is recorded only the first time its address is seen, so the name from the first
        // result is kept.
        val dups = mutableListOf<BleDeviceSummary>()
        scannedDevices.forEach {
          if (it.address == device.address) {
            dups.add(it)
          }
        }

        if (dups.isEmpty()) {
          scannedDevices.add(BleDeviceSummary(deviceName, device.address))
        }

      }

      override fun onBatchScanResults(results: MutableList<ScanResult>) {}
      // Scan failures reject the scan promise with the platform error code in the message.
      override fun onScanFailed(errorCode: Int) {
        promise.reject(BleScanError.BLE_SCAN_FAILED.toString(), "Ble Error Code: $errorCode")
      }
    }

    val scanCallback = CustomScanCallback()

    Log.d(TAG, "Starting device scan")

    val filters = mutableListOf<ScanFilter>()

    // One service-UUID filter per entry. With no services given, the list is empty and the scan is
    // not narrowed by service.
    for (s in services) {
      val parcelUUID = ParcelUuid(UUID.fromString(s))

      val filter = ScanFilter.Builder().setServiceUuid(parcelUUID).build()
      filters.add(filter)
    }

    val settings = ScanSettings.Builder().build()
    when (bluetoothAdapter.state) {
      BluetoothAdapter.STATE_CONNECTED -> Log.d(TAG, "scanDevices Ble State is CONNECTED")
      BluetoothAdapter.STATE_CONNECTING -> Log.d(TAG, "scanDevices Ble State is CONNECTING...")
      BluetoothAdapter.STATE_DISCONNECTED -> Log.d(TAG, "scanDevices Ble State is DISCONNECTED")
      BluetoothAdapter.STATE_DISCONNECTING -> Log.d(TAG, "scanDevices Ble State is DISCONNECTING...")
      BluetoothAdapter.STATE_ON -> Log.d(TAG, "scanDevices Ble State is ON")
      BluetoothAdapter.STATE_OFF -> Log.d(TAG, "scanDevices Ble State is OFF")
      BluetoothAdapter.STATE_TURNING_ON -> Log.d(TAG, "scanDevices Ble State is TURNING ON")
      BluetoothAdapter.STATE_TURNING_OFF -> Log.d(TAG, "scanDevices Ble State is TURNING OFF")
      else -> Log.d(TAG, "scanDevices Ble State is this ${bluetoothAdapter.state}")
    }
    // Each timer below runs on the thread that created its Handler. The nested delays give the
    // total timing described above.
    bluetoothAdapter.bluetoothLeScanner.startScan(filters, settings, scanCallback)

    val handler = Handler()
    handler.postDelayed({
      bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)

      val finalHandler = Handler()
      finalHandler.postDelayed({

        val finalHandler2 = Handler()
        finalHandler2.postDelayed({
          bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)

          val bluetoothDevices = Arguments.createArray()
          for (device in scannedDevices) {
            bluetoothDevices.pushMap(device.toWritableMap())
          }

          promise.resolve(bluetoothDevices)

          Log.d(TAG, "Stopped device scan")


        }, timeoutMillis.toLong())

      }, 250)
    }, timeoutMillis.toLong())


  }

  @ReactMethod
  fun connect(address: String, _connectPromise: Promise) {
    Log.d(TAG, "Starting connect")
    debugLog(TAG) { "Expensive logging is on" }
    markStart()

    var connectPromise: Promise? = _connectPromise

    // Disconnect in case we're already connected, or still connecting
    if (c.connection != null || c.connecting != null) {
      doDisconnect()
    }

    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    if (bluetoothAdapter == null) {
      connectPromise?.reject(ConnectError.NO_BLE.toString(), "Bluetooth does not exist on this device")
      connectPromise = null
      return
    }

    val device = bluetoothAdapter.getRemoteDevice(address)

    val connection = GattConnection(device)
    // Recorded so that doDisconnect can cancel an attempt still in progress.
    c.connecting = connection
    connection.connect(
      context!!,
      object : GattCallback {
        override fun onConnected() {
          Log.d(TAG, "The connection has been established")
        }

        // Status 0 is GATT success. Each completed write, failed or not, releases a permit and
        // starts the next send pass; a failed chunk is not sent again.
        override fun onWriteResult(status: Int) {
          c.sendPermits.release()

          if (status != 0) { // error
            Log.w(TAG, "Unable to send packet: $status")
          }
          sendNextPacket()
        }

        override fun onDisconnected() {
          if (c.connecting == connection) {
            c.connecting = null
          }

          finalizeDisconnect()

          // A pending connect promise means no packet ever arrived, so the connect fails.
          // Otherwise JS is sent a bleDisconnect event with an empty map.
          if (connectPromise != null) {
            Log.d(TAG, "Rejecting connection promise")

            connectPromise?.reject(ConnectError.DISCONNECT_WHILE_CONNECTING.toString(), "Unable to connect to the bluetooth device")
            connectPromise = null
          } else {
            Log.d(TAG, "Disconnected from BLE.  Sending message to JS")

            val params = Arguments.createMap()
            context?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("bleDisconnect", params)
          }

        }

        override fun onPacketReceived(bytes: ByteArray) {
          Log.d(TAG, "Received Packet <<< " + toHexString(bytes.sliceArray(0 until min(bytes.size.toShort(), 10.toShort()))) + (if (bytes.size > 10) "..." else ""))
          FirebaseCrashlytics.getInstance().log("Received Packet <<< " + toHexString(bytes.sliceArray(0 until min(bytes.size.toShort(), 10.toShort()))) + (if (bytes.size > 10) "..." else ""))

          // The first packet promotes the pending connection to c.connection and starts the sender
          // thread.
          if (connectPromise != null) {
            c.connection = connection
            c.connecting = null

            // Transmit the next packet
            sendNextPacket()

            // On success, resolve the connection promise with an empty string. It is cleared first,
            // so that a disconnect asked for as soon as it resolves is not taken for a failed connect.
            val connected = connectPromise
            connectPromise = null
            connected?.resolve("")
          }

          // Byte 0 is the channel id and the rest is the payload. For example, [00, op, ...] is a
          // control op, and [05, ...] is data for transaction 5.
          val channelId = bytes[0]
          val payload = bytes.sliceArray(1..(bytes.size - 1))

          c.packetsReceived++
          c.bytesReceived += bytes.size
          logChunked(TAG, "Incoming Packet (" + bytes.size + " bytes): " + toHexString(bytes))

          if (channelId == 0.toByte() && payload.isNotEmpty()) {

            // Op packets
            val buffer = ByteBuffer.allocate(payload.size).put(payload)
            if ((payload[0] == PacketType.NEW_CHANNEL_SLOT.value) && (payload.size >= 7)) {
              // New Channel Slot response
              val newChannels = buffer.getShort(1)
              synchronized(this@EvoxBleClient) { c.channelSlots += newChannels }

              val mtu = buffer.getShort(5)
              val calcOffset =
                if (Build.VERSION.SDK_INT >= VERSION_ANDROID12) OFFSET_ANDROID12_LENGTH else OFFSET_LENGTH

              c.mtu = mtu - calcOffset
              // New slots may let transactions that are waiting in waitingForSlots request their
              // channels.
              processUnstartedChannels()
            } else if ((payload[0] == PacketType.ADD_CHANNEL_RESPONSE.value) && (payload.size >= 2)) {
              // Channel Allocated
              val txId = payload[1]

              // Only ids that had a channel request outstanding are queued. A response for any
              // other id is ignored.
              val channel = c.awaitingChannelResponse.remove(txId)

              // Move the channel to the queue (it's not closing so no need to re-add to the waitingForChannelSlots list)
              if (channel != null) {
                c.packetQueue.offer(channel)
              }

            } else if ((payload[0] == PacketType.FLOW_CONTROL.value) && (payload.size >= 4)) {
              // Update the quota
              val txId = payload[1]
              // Read as unsigned, so bytes FF FF give 65535 rather than -1. An unknown id is
              // ignored.
              val quota = buffer.getShort(2).toUShort().toInt()
              c.transactions[txId]?.remoteLimit = quota
            } else if ((payload[0] == PacketType.DROP_CHANNEL.value) && (payload.size >= 4)) {
              val txId = payload[1]
              // Signed short. Reasons 1000 to 1999 mean normal completion.
              val closeReason = buffer.getShort(2)


              val channel = c.transactions[txId]

              // Mark the channel for closure immediately
              if (channel != null) {
                // Stopped before the promises are settled.
                channel.stop()
              }

              // Check the close reason.
              if ((channel != null) && ((closeReason >= 1000) && (closeReason < 2000))) {
                // Normal Completion
                val response = channel.resultValue


                if (response != null) {
                  channel.settlePromises { promise -> promise.resolve(response) }
                } else {
                  channel.settlePromises { promise -> promise.reject(ConnectionError.BAD_ENCODING.toString(), "Unable to decompress the response") }
                }
              } else if (channel != null) {
                // Unexpected Completion
                channel.settlePromises { promise -> promise.reject(ConnectionError.CLOSED_BY_SERVER.toString(), "The connection was closed by the server") }
              }

              // Let the server know that we know that the channel is closed
              if ((channel != null) && (channel.isOpen)) {
                // Acknowledged with code 3008 only while the channel is still open, so a channel
                // already closed locally does not get a second drop.
                sendOpPacket(ReactPacket.Companion.dropChannel(txId, 3008.toShort()))
                channel.close()
              }

              synchronized(c.transactions) {
                c.transactions.remove(txId)
              }
            } else {
              debugLog(TAG) { "Unable to handle opcode " + payload[0] + " for packet " + toHexString(payload) }
            }
          } else if (channelId != 0.toByte()) {
            // A message from a communication channel -- the channel will arbitrate the payload
            c.transactions[channelId]?.let {
              it.appendPayload(payload)

              // Update our quota if needed.
              if (it.window < (OutgoingPacket.Window.size / 2)) {
                sendOpPacket(ReactPacket.Companion.flowControl(channelId, OutgoingPacket.Window.size.toShort()));
                it.window += OutgoingPacket.Window.size
              }
            }
          } else {
            Log.d(TAG, "Unknown packet type")
          }
        }
      }
    )
  }

  /**
   * Ids advance round-robin modulo 256 and skip 0, which is the control channel, and any id still
   * in use. From 255, the next candidate is 256 % 256 = 0, which is skipped, giving 1. The inner
   * loop always ends, because the size check leaves at least one of 1..255 free.
   */
  fun getNextId(): Int? {
    // Ids 1..255 allow up to 255 transactions, so with 255 open no id is free
    synchronized(c.transactions) {
      if (c.transactions.size == 255) {
        return null
      }

      val bigDecimal = BigDecimal(c.transactionId + 1)

      c.transactionId = (bigDecimal.remainder(BigDecimal(256)).intValueExact())

      while ((c.transactionId == 0) || ((c.transactions.containsKey(c.transactionId.toByte())))) {
        c.transactionId = ((BigDecimal(c.transactionId + 1)).remainder(BigDecimal(256)).intValueExact())
      }

      return c.transactionId
    }
  }


  /**
   * An id is taken even when the call then fails because there is no connection; it is simply not
   * stored. On success the promise resolves with the id, which JS then passes to start.
   */
  fun create(message: ByteArray, promise: Promise): Int? {
    val id = getNextId()
    Log.d(TAG_COMM, "Creating transaction " + id + ", existing pending requests: " + c.waitingForSlots.size + ", waiting on channel response: " + c.awaitingChannelResponse.size + ", sending requests: " + c.packetQueue.size + ", existing pending transactions: " + c.transactions.size + ", thread state: " + (c.sendThread != null) + ", using mtu " + c.mtu)

    if ((c.connection != null) && (id != null)) {
      synchronized(c.transactions) {
        // Each transaction starts with c.defaultWindow as its window.
        c.transactions.put(id.toByte(), EvoxChannel(id.toByte(), message, c.defaultWindow))
      }

      promise.resolve(id)

      c.transactionCount++
    } else {
      val error: String
      val msg: String

      if (id == null) {
        error = SendError.QUEUE_FULL.toString()
        msg = "Cannot send the message right now.  The queue is full."
      } else {
        error = SendError.NOT_CONNECTED.toString()
        msg = "You are not yet connected to the bluetooth device"
      }

      promise.reject(error, msg)
    }

    return id
  }

  /**
   * Builds an HTTP-style message: the headers, a blank line, then the body, encoded as UTF-8. The
   * result or the error reaches JS through the promise settled in create.
   */
  @ReactMethod
  fun createEvox(headers: String, body: String, compressed: Boolean, variableName: String?, promise: Promise) {
    // Combine the header and body
    if ((compressed)) {
      throw NotImplementedError("Compression is not implemented correctly.  The ContentLength must be modified to reflect the change in size of the compressed data.")
    }

    val payload = headers + "\r\n\r\n" + body

    val message = payload.toByteArray(Charsets.UTF_8)


    // Get the first line of the header
    val name = variableName ?: headers.substring(0, headers.indexOf("HTTP") - 1)

    var ms = elapsedMillis
    Log.d(tag, "createEvox(" + name + ":" + message.size.toString() + "), 0, " + ms.toString() + ", compressed: " + compressed)

    val id = create(message = message, promise = promise)

    ms = elapsedMillis
    Log.d(tag, "createEvox(" + name + ") copy done, " + id + ", " + ms)
    Log.d(TAG_COMM, "Creating new EVOX request (" + id + ")")
  }

  @ReactMethod
  fun start(transactionId: Int, promise: Promise) {
    val channelId = transactionId.toByte()

    var channel: EvoxChannel? = null

    // Get the channel or return an error
    synchronized(c.transactions) {
      channel = c.transactions[channelId]
    }

    if (channel != null) {
      // Add the promise to the list so it can be notified
      channel?.addPromise(promise)

      // Add the response to the queue, and let the thread know that we have data waiting to be sent
      if ((c.waitingForSlots.offer(channel))) {
        processUnstartedChannels()

        if (c.sendThread == null) {
          sendNextPacket()
        }
      } else {
        // Couldn't place the response on the send queue.  Something crazy, don't bother retrying.

        synchronized(c.transactions) {
          c.transactions.remove(channelId)
        }

        channel?.settlePromises { promise ->
          promise.reject(ConnectionError.CANNOT_QUEUE_REQUEST.toString(), "Unable to put the request on the send queue")
        }
      }
    } else {
      // The transaction wasn't found
      promise.reject(ConnectionError.BAD_TX_ID.toString(), "The transaction with id $transactionId does not exist")
    }
  }

  @ReactMethod
  fun createCancel(transactionId: Int, promise: Promise) {
    val channelId = transactionId.toByte()
    val channel = c.transactions[channelId]

    if (channel != null) {
      sendOpPacket(ReactPacket.Companion.dropChannel(channelId, ChannelCloseReason.CANCEL.code))
      channel.close()

      promise.resolve("")
    } else {
      promise.reject(ChannelError.CHANNEL_NOT_FOUND.toString(), "The channel was not found")
    }
  }

  @ReactMethod
  fun disconnect(promise: Promise) {
    doDisconnect()
    promise.resolve(null)
  }

  @ReactMethod
  fun isConnected(promise: Promise) {
    promise.resolve((c.connection != null))
  }

  @ReactMethod
  fun openBluetoothSettings(promise: Promise) {
    val currentActivity = currentActivity
    if (currentActivity != null) {
      try {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        val cn = ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings")
        intent.component = cn
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK


        currentActivity.startActivity(intent)
        promise.resolve("")
        return
      } catch (ex: ActivityNotFoundException) {

      }
    }

    promise.reject("NO_CONTEXT", "No context is available")
  }

  @ReactMethod
  fun getBondedBluetoothDevices(promise: Promise) {
    try {
      val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
      val output = WritableNativeArray()

      for (bd in bluetoothAdapter.bondedDevices) {
        output.pushMap(ShortBleDevice(bd.name, bd.address).toWritableMap())
      }

      promise.resolve(output)
    } catch (ex: Exception) {
      promise.reject(ex)
    }
  }

  @ReactMethod
  fun deleteOldestBluetoothDevice(address: String, promise: Promise) {
    try {
      val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()


      // Look through the list of bonded devices, and find the one that matches the address
      val matchingBd = bluetoothAdapter.bondedDevices.firstOrNull { it.address == address }

      if (matchingBd != null) {
        val method = matchingBd.javaClass.getMethod("removeBond")
        method.invoke(matchingBd)

        promise.resolve(true)
      } else {
        promise.reject("DEVICE_NOT_FOUND", "The device was not found, so it was not deleted")
      }
    } catch (ex: Exception) {
      promise.reject(ex)
    }
  }

  @ReactMethod
  fun unpair(address: String, promise: Promise) {
    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    if (bluetoothAdapter == null) {
      promise.reject(BleOperationError.NO_BLE.toString(), "Bluetooth does not exist on this device")
      return
    }

    val device = bluetoothAdapter.getRemoteDevice(address)

    val result = GattConnection.unpair(device)

    if (result) {
      promise.resolve(true)
    } else {
      promise.reject(BleOperationError.UNPAIR_FAILED.toString(), "Unpairing failed")
    }
  }
}
