/*
 * Drives EvoxBleClient, taken from BlePackage on a fresh React context, against simulated
 * controllers under Robolectric. Each test turns Bluetooth on first, then calls the client's
 * JS-facing methods with a TestPromise and waits on how it settles. ControllerPeer plays the
 * controller on the far side of the GATT link. Its holdQuota, releaseQuota, rejectNextWrite and
 * busy calls steer it into the flow-control and write-failure cases. Idling the main looper moves
 * the scan and timeout clocks forward, while the send thread runs on its own, so some tests poll
 * the log.
 */
package com.torrenex.mobileservicetool.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import android.provider.Settings
import com.facebook.react.bridge.WritableNativeArray
import com.torrenex.mobileservicetool.MainActivity
import com.torrenex.mobileservicetool.TestPromise
import com.torrenex.mobileservicetool.reactContext
import controller.ControllerPeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Random
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * The one controller address shared by connect() and the bonding tests.
 */
private const val ADDRESS = "00:11:22:33:44:55"
/**
 * The request line and headers sent by every createEvox call. The tests expect the controller to
 * echo each body in a 200 response whose Content-Length is the body's length.
 */
private const val HEADERS = "POST /echo HTTP/1.1\r\nHost: controller"

@RunWith(RobolectricTestRunner::class)
class BleTest {
  private val adapter = BluetoothAdapter.getDefaultAdapter()
  private val reactContext = reactContext()
  /**
   * single() fails unless BlePackage returns exactly one module.
   */
  private val client = BlePackage().createNativeModules(reactContext).single() as EvoxBleClient

  @Before
  fun bluetoothOn() {
    shadowOf(adapter).setEnabled(true)
  }

  /**
   * Creates a fresh promise, passes it to the method, and returns it so the test can wait on its
   * outcome.
   */
  private fun call(method: (TestPromise) -> Unit) = TestPromise().also(method)

  private fun scan(vararg services: String, timeoutMillis: Int = 1000) =
    call { client.scanDevices(WritableNativeArray().apply { addAll(services) }, timeoutMillis, it) }

  private fun connect(slots: Int = 4): ControllerPeer {
    val controller = ControllerPeer(ADDRESS, "Controller", slots)
    // An empty string means the connect succeeded. value() fails the test if the promise was
    // rejected.
    assertEquals("", call { client.connect(ADDRESS, it) }.value())
    return controller
  }

  /**
   * createEvox resolves with the new transaction's id as an Int. start then sends that
   * transaction, and its promise settles with the response.
   */
  private fun create(body: String) = call { client.createEvox(HEADERS, body, false, null, it) }.value() as Int

  private fun request(body: String) = create(body).let { id -> call { client.start(id, it) } }

  @Test
  fun scanRefusesWithoutBluetoothOrLe() {
    ShadowBluetoothAdapter.setIsBluetoothSupported(false)
    // Each check restores what it changed so that the next refusal can be reached: first no
    // adapter, then adapter off, then airplane mode on, which the test expects as NO_BLE.
    assertEquals("NO_BLUETOOTH", scan().code())
    ShadowBluetoothAdapter.setIsBluetoothSupported(true)
    shadowOf(adapter).setEnabled(false)
    assertEquals("BLUETOOTH_DISABLED", scan().code())
    shadowOf(adapter).setEnabled(true)
    Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
    assertEquals("NO_BLE", scan().code())
  }

  @Test
  fun scanReportsEachControllerOnceAfterTheTimeout() {
    val named = ControllerPeer("00:11:22:33:44:01", "Controller 1", 4)
    ControllerPeer("00:11:22:33:44:02", null, 4)
    val heardAgain = ScanRecord.parseFromBytes(byteArrayOf(3, 3, 0, 7))
    // A second scan result for the named controller, so it appears only once in the list if the
    // client drops repeats.
    shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(named.device, heardAgain, -70, 1))

    val found = scan(ControllerPeer.SERVICE.toString())
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
    // The promise is still open after 2000 ms and settles within the next 250 ms, which fixes when
    // the list is reported.
    assertFalse(found.isSettled)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))

    // Comparing sets ignores order. The controller with no name of its own is expected under a
    // name the client supplies.
    assertEquals(
      setOf(mapOf("name" to "Controller 1", "address" to "00:11:22:33:44:01"),
        mapOf("name" to "Acme Controller", "address" to "00:11:22:33:44:02")),
      (found.value() as List<*>).toSet())
  }

  @Test
  fun scanKeepsToTheServicesAskedFor() {
    ControllerPeer(ADDRESS, "Controller", 4)
    // A service the controller does not advertise, so the list comes back empty.
    val found = scan("0000180d-0000-1000-8000-00805f9b34fb", timeoutMillis = 100)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
    assertEquals(emptyList<Any>(), found.value())
  }

  @Test
  fun connectsAndDisconnects() {
    connect()
    assertEquals(true, call { client.isConnected(it) }.value())

    assertNull(call { client.disconnect(it) }.value())

    assertEquals(false, call { client.isConnected(it) }.value())
    // The last call into JS is expected to emit bleDisconnect with an empty map.
    assertEquals(listOf("emit", "bleDisconnect", emptyMap<String, Any>()), reactContext.jsCalls.last())
  }

  @Test
  fun connectFailsWithoutBluetoothOrWhenTheLinkDropsWhileConnecting() {
    ShadowBluetoothAdapter.setIsBluetoothSupported(false)
    // Without Bluetooth support, connect rejects with NO_BLE, the name of ConnectError's first
    // constant.
    assertEquals("NO_BLE", call { client.connect(ADDRESS, it) }.code())
    ShadowBluetoothAdapter.setIsBluetoothSupported(true)

    // A device that is no controller: it serves another service, so the link drops before any packet.
    shadowOf(adapter.getRemoteDevice(ADDRESS)).setGattConnectionInterceptor { gatt ->
      shadowOf(gatt).addDiscoverableService(BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY))
      shadowOf(gatt).notifyConnection(ADDRESS)
    }
    // The link comes up, but discovery finds no controller characteristic, so GattConnection
    // disconnects before the client is connected.
    assertEquals("DISCONNECT_WHILE_CONNECTING", call { client.connect(ADDRESS, it) }.code())
  }

  @Test
  fun requestsAreAnsweredThroughTheChannelProtocol() {
    connect()
    // Large enough for many chunks, quota grants both ways, and a gzipped reply wider than one window.
    val random = Random(7)
    // The fixed seed keeps the text the same on every run. With 16 symbols at 4 bits each, gzip
    // cannot squeeze 20,000 characters much below 10,000 bytes, well over the 4096-byte window.
    val large = String(CharArray(20_000) { "0123456789abcdef"[random.nextInt(16)] })

    // map is eager, so both requests are started before either is awaited and they share the link
    // at the same time.
    val responses = listOf("ping", large).map { it to request(it) }

    for ((body, response) in responses) {
      assertEquals("HTTP/1.1 200 OK\r\nContent-Length: ${body.length}\r\n\r\n$body", response.value())
    }
  }

  @Test
  fun aChannelMetOutOfQuotaIsSentOnceQuotaComes() {
    val controller = connect()
    controller.holdQuota()
    val response = request("ping")

    var waited = 0
    // Polls every 10 ms, for about 20 seconds at most, until the client logs "Out of quota". Only
    // then is quota released, so the held-quota path is the one taken.
    while (ShadowLog.getLogsForTag(client.TAG).none { it.msg == "Out of quota" } && waited++ < 2000) Thread.sleep(10)
    controller.releaseQuota()

    assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nping", response.value())
  }

  @Test
  fun aConnectWhileAnotherIsConnectingDropsTheOther() {
    // A link that comes up before the client hears of it, so the first attempt is still connecting.
    val other = "00:11:22:33:44:66"
    shadowOf(adapter.getRemoteDevice(other)).setGattConnectionInterceptor { gatt ->
      val client = shadowOf(gatt).gattCallback
      // An empty callback hides the connection event from the client while it is notified, and the
      // client's own callback is then put back.
      shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {})
      shadowOf(gatt).notifyConnection(other)
      shadowOf(gatt).setGattCallback(client)
    }
    val first = call { client.connect(other, it) }

    // The second connect, to ADDRESS, arrives while the first is still connecting. The first
    // rejects, and the client ends up connected.
    connect()

    assertEquals("DISCONNECT_WHILE_CONNECTING", first.code())
    assertEquals(true, call { client.isConnected(it) }.value())
  }

  @Test
  fun sendingGoesOnAfterAWriteFails() {
    val controller = connect()
    // The controller refuses the first request's bytes; the second request is still sent.
    controller.rejectNextWrite()
    val lost = create("lost")
    val next = create("next")
    // This start's promise is never awaited, because its bytes are refused. The test checks only
    // that the next request still gets through.
    call { client.start(lost, it) }
    val response = call { client.start(next, it) }

    assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nnext", response.value())
  }

  @Test
  fun aChunkRefusedOnEveryTryIsSentOnceWritesAreTaken() {
    val controller = connect()
    val sends = { ShadowLog.getLogsForTag(client.TAG).count { it.msg.startsWith("Sending Packet") } }
    val before = sends()
    controller.busy(true)
    val response = request("ping")

    // Each send pass tries the chunk 1001 times; wait for the pass after the first refused one.
    var waited = 0
    // Two "Sending Packet" lines past the start mean a second pass has begun after the first was
    // refused on every try. The loop waits about 10 seconds at most.
    while (sends() < before + 2 && waited++ < 1000) Thread.sleep(10)
    controller.busy(false)

    assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nping", response.value())
  }

  @Test
  fun cancelClosesTheChannel() {
    // With no channel slots the request cannot get a channel, so it is still open when cancel
    // reaches it.
    connect(slots = 0)
    val id = create("ping")
    val started = call { client.start(id, it) }

    assertEquals("", call { client.createCancel(id, it) }.value())

    assertEquals("CLOSED_BY_SERVER", started.code())
  }

  @Test
  fun aRequestWithoutAnAnswerTimesOut() {
    connect(slots = 0)
    val started = request("ping")

    // Idling the main looper for TIMEOUT_MILLIS plus 1000, that is 31,000 ms, advances uptime past
    // the 30,000 ms with no activity that counts as timed out.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EvoxChannel.TIMEOUT_MILLIS + 1000))

    assertEquals("TIMEOUT", started.code())
  }

  @Test
  fun refusesWhatCannotBeSent() {
    assertEquals("NOT_CONNECTED", call { client.createEvox(HEADERS, "ping", false, null, it) }.code())
    connect()
    // 42 is an id that was never created.
    assertEquals("BAD_TX_ID", call { client.start(42, it) }.code())
    assertEquals("CHANNEL_NOT_FOUND", call { client.createCancel(42, it) }.code())

    // 255 creations yield every id from 1 to 255 once each. Together with 0, the control channel,
    // that fills all 256 values a channel byte can take.
    assertEquals((1..255).toList(), List(255) { create("ping") }.sorted())
    val full = TestPromise()
    // The 256th createEvox runs off the test thread, and its promise is expected to reject with
    // QUEUE_FULL.
    CompletableFuture.runAsync { client.createEvox(HEADERS, "ping", false, null, full) }
    assertEquals("QUEUE_FULL", full.code())
  }

  @Test
  fun listsDeletesAndUnpairsBondedDevices() {
    val device = adapter.getRemoteDevice(ADDRESS)
    shadowOf(device).setName("Controller")
    shadowOf(adapter).setBondedDevices(setOf(device))
    assertEquals(listOf(mapOf("name" to "Controller", "address" to ADDRESS)), call { client.getBondedBluetoothDevices(it) }.value())

    // Marks the shadow device as bonded, so the delete has a bond to remove.
    shadowOf(device).setCreatedBond(true)
    assertEquals(true, call { client.deleteOldestBluetoothDevice(ADDRESS, it) }.value())
    assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
    assertEquals("DEVICE_NOT_FOUND", call { client.deleteOldestBluetoothDevice("00:11:22:33:44:66", it) }.code())

    shadowOf(device).setCreatedBond(true)
    assertEquals(true, call { client.unpair(ADDRESS, it) }.value())
    // The second unpair finds no bond left and rejects with UNPAIR_FAILED.
    assertEquals("UNPAIR_FAILED", call { client.unpair(ADDRESS, it) }.code())
  }

  @Test
  fun opensTheBluetoothSettings() {
    // With no current activity on the context the client rejects with NO_CONTEXT, and onHostResume
    // then supplies one.
    assertEquals("NO_CONTEXT", call { client.openBluetoothSettings(it) }.code())

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    reactContext.onHostResume(activity)
    assertEquals("", call { client.openBluetoothSettings(it) }.value())

    // The started intent names the system Bluetooth settings screen by its class.
    assertEquals("com.android.settings.bluetooth.BluetoothSettings", shadowOf(activity).nextStartedActivity.component?.className)
  }
}
