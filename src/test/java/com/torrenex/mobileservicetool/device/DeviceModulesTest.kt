/*
 * Robolectric tests that create the device, helper and network-state native modules from their
 * packages, call their methods with a TestPromise, and check what each promise resolves or rejects
 * with, what reaches the log, what lands in shared preferences and what is emitted to JavaScript.
 * BiometricAnswer replaces the platform BiometricManager so that canAuthenticate returns whatever
 * its companion field holds. The helper answers() writes five results into that field one after
 * another and collects one outcome per result, in order, so the expected lists line up index by
 * index.
 */
package com.torrenex.mobileservicetool.device

import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.biometric.BiometricManager
import com.torrenex.mobileservicetool.DebugLog.debugLog
import com.torrenex.mobileservicetool.TestPromise
import com.torrenex.mobileservicetool.ble.logChunked
import com.torrenex.mobileservicetool.helper.Helper
import com.torrenex.mobileservicetool.helper.HelperPackage
import com.torrenex.mobileservicetool.reactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork

/** The phone's biometric answer, which Robolectric's own shadow gives only as success or no hardware. */
@Implements(android.hardware.biometrics.BiometricManager::class)
class BiometricAnswer {
  /**
   * Ignores the authenticators it is asked about and returns the answer current at call time.
   */
  @Implementation
  fun canAuthenticate(authenticators: Int): Int = answer

  companion object {
    /**
     * Written by answers() before every call, so it is left holding the last of the five results.
     */
    var answer = BiometricManager.BIOMETRIC_SUCCESS
  }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricAnswer::class])
class DeviceModulesTest {
  private val app = RuntimeEnvironment.getApplication()
  private val reactContext = reactContext()

  /**
   * A fresh promise per call, returned so a test can read its value or its code.
   */
  private fun call(method: (TestPromise) -> Unit) = TestPromise().also(method)

  /**
   * Order matters: success, none enrolled, no hardware, hardware unavailable, then security update
   * required.
   */
  private fun answers(method: (TestPromise) -> Unit) =
    listOf(BiometricManager.BIOMETRIC_SUCCESS, BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED,
      BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
      BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED)
      .map { BiometricAnswer.answer = it; call(method).outcome() }

  @Test
  fun biometricsExistOnlyWhenEnrolledAndAvailable() {
    val device = DevicePackage().createNativeModules(reactContext).single() as Device

    // The fifth result has no name of its own here and falls through to the generic
    // "BIOMETRIC_ERROR".
    assertEquals(listOf(true, "BIOMETRIC_ERROR_NONE_ENROLLED", "BIOMETRIC_ERROR_NO_HARDWARE", "BIOMETRIC_ERROR_HW_UNAVAILABLE",
      "BIOMETRIC_ERROR"),
      answers { device.biometricExists(it) })
  }

  @Test
  fun fingerprintNeedsTheFeatureAndHardwareEnrolledOrNot() {
    val device = DevicePackage().createNativeModules(reactContext).single() as Device

    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
    // With the feature present, both success and none enrolled give "Fingerprint"; the three
    // hardware-side errors reject with FEATURE_FINGERPRINT.
    assertEquals(listOf("Fingerprint", "Fingerprint", "FEATURE_FINGERPRINT", "FEATURE_FINGERPRINT", "FEATURE_FINGERPRINT"), answers { device.getSupportedBiometryType(it) })

    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false)
    // Without the feature, every one of the five results gives FEATURE_FINGERPRINT.
    assertEquals(List(5) { "FEATURE_FINGERPRINT" }, answers { device.getSupportedBiometryType(it) })
  }

  @Test
  fun helperLogsAndCrashesAfterAnswering() {
    val helper = HelperPackage().createNativeModules(reactContext).single() as Helper

    assertEquals(true, call { helper.logToNative("from JS", it) }.value())
    assertEquals("from JS", ShadowLog.getLogsForTag("Helper").single().msg)

    val crash = TestPromise()
    // forceCrash resolves its promise before it throws, so crash.value() is still true afterwards.
    assertThrows(RuntimeException::class.java) { helper.forceCrash(crash) }
    assertEquals(true, crash.value())
  }

  @Test
  fun expensiveLoggingIsStoredAndGatesDebugLogging() {
    val helper = HelperPackage().createNativeModules(reactContext).single() as Helper

    assertEquals(true, call { helper.toggleExpensiveLogging(true, it) }.value())
    logChunked("On", "x".repeat(2500))
    // 2500 characters are split into pieces of at most 1000: 1000, 1000 and 500.
    assertEquals(listOf(1000, 1000, 500), ShadowLog.getLogsForTag("On").map { it.msg.length })
    // The default false can only be beaten by a stored true.
    assertTrue(app.getSharedPreferences("logging", 0).getBoolean("logging", false))

    call { helper.toggleExpensiveLogging(false, it) }.value()
    // The message lambda throws if it is ever run, so this passes only if debugLog skips building
    // it while logging is off.
    debugLog("Off") { throw AssertionError("built while logging is off") }
    logChunked("Off", "x")
    assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("Off"))
    // The default true shows that false was written, not just left unset.
    assertEquals(false, app.getSharedPreferences("logging", 0).getBoolean("logging", true))
  }

  @Test
  fun networkChangesReachJavaScriptWhileRegistered() {
    val module = NetworkStateChangePackage().createNativeModules(reactContext).single() as NetworkStateChangeModule
    val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    assertEquals(true, call { module.registerChangeListener(it) }.value())
    // Registering adds exactly one network callback; the test drives it directly.
    val callback = connectivity.networkCallbacks.single()
    val (wifi, mobile) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
    callback.onAvailable(wifi)
    callback.onAvailable(mobile)
    // Wi-Fi goes while mobile data stays: there is still internet until mobile data goes too.
    callback.onLosing(wifi, 1000)
    // Neither onLosing nor the Wi-Fi loss emits anything, so the three events come from the two
    // onAvailable calls and the final onLost.
    callback.onLost(wifi)
    callback.onLost(mobile)
    val (has, none) = listOf("emit", "networkStateChange", "HAS_INTERNET") to listOf("emit", "networkStateChange", "NO_INTERNET")
    assertEquals(listOf(has, has, none), reactContext.jsCalls)

    // A network lost while unregistered is not counted once registered again.
    callback.onAvailable(wifi)
    // Wi-Fi was available when unregistering; after registering again, losing mobile still reports
    // NO_INTERNET.
    assertEquals(true, call { module.unregisterChangeListener(it) }.value())
    assertTrue(connectivity.networkCallbacks.isEmpty())
    call { module.registerChangeListener(it) }.value()
    callback.onAvailable(mobile)
    callback.onLost(mobile)
    assertEquals(listOf(has, has, none, has, has, none), reactContext.jsCalls)
    connectivity.setStrictUnregistration(true)
    val neverRegistered = NetworkStateChangePackage().createNativeModules(reactContext).single() as NetworkStateChangeModule
    // With strict unregistration, unregistering a callback that was never registered fails, and
    // the promise is rejected with code NetworkStateChange.
    assertEquals("NetworkStateChange", call { neverRegistered.unregisterChangeListener(it) }.code())
  }
}
