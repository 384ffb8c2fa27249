package com.torrenex.mobileservicetool

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

fun reactContext() = ReactApplicationContext(RuntimeEnvironment.getApplication())

/** The JavaScript side of one call: the rejection's code (null when resolved), then the value or message. */
class TestPromise : Promise {
  private val settled = CompletableFuture<Pair<String?, Any?>>()

  val isSettled get() = settled.isDone

  override fun resolve(value: Any?) {
    settled.complete(null to value)
  }

  override fun reject(code: String, message: String) {
    settled.complete(code to message)
  }

  override fun reject(code: String, message: String, throwable: Throwable?) {
    settled.complete(code to message)
  }

  override fun reject(throwable: Throwable) {
    settled.complete(throwable.javaClass.simpleName to throwable.message)
  }

  private fun settlement() = settled.get(20, TimeUnit.SECONDS)

  fun code(): String? = settlement().first

  /** The value when resolved, else the rejection's code. */
  fun outcome(): Any? = settlement().let { (code, value) -> code ?: value }

  fun value(): Any? {
    val (code, value) = settlement()
    assertNull("rejected: $value", code)
    return value
  }
}

/**
 * Robolectric keeps a library's statics from one test to the next: each test's MainApplication meets TrustKit (which
 * refuses a second start) and the LocalBroadcastManager as a new process does.
 */
class FreshLibraries : TestEnvironmentLifecyclePlugin {
  override fun onSetupApplicationState() {
    for ((owner, field) in listOf(TrustKit::class.java to "trustKitInstance", TrustManagerBuilder::class.java to "baselineTrustManager",
        LocalBroadcastManager::class.java to "mInstance")) {
      owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
  }
}
