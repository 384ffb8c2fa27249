/*
 * Starts the app as Robolectric builds it from the manifest and checks the state the start leaves
 * behind. Most tests run MainActivity through its full lifecycle with setup() before asserting.
 * FreshLibraries resets the TrustKit and LocalBroadcastManager statics between tests, so each test
 * meets them as on a first start.
 */
package com.torrenex.mobileservicetool

import android.Manifest
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.PinningValidationResult
import com.datatheorem.android.trustkit.reporting.BackgroundReporter
import com.datatheorem.android.trustkit.reporting.PinningFailureReport
import com.facebook.common.logging.FLog
import com.facebook.react.modules.core.PermissionListener
import com.reactnativenavigation.utils.isDebug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app get() = RuntimeEnvironment.getApplication() as MainApplication

  @Test
  fun startsTheApplicationAndActivityFromTheManifest() {
    // The logging flag is committed before the activity starts, and the test later expects
    // LoggingSettings to report it as on. commit() writes synchronously, so the value is stored
    // before the start.
    app.getSharedPreferences("logging", 0).edit().putBoolean("logging", true).commit()

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    assertNotNull(TrustKit.getInstance())
    val primary = TypedValue().also { activity.theme.resolveAttribute(R.attr.colorPrimary, it, true) }
    assertEquals(0xFF1E4F8A.toInt(), primary.data)
    assertTrue(LoggingSettings.instance.isLoggingEnabled)
    // Log.WARN is the level AppUtils.getLogLevel returns when BuildConfig.DEBUG is false. The test
    // expects FLog's minimum to be set to that level.
    assertEquals(Log.WARN, FLog.getMinimumLoggingLevel())
    assertNotNull((activity.createSplashLayout().getChildAt(0) as ImageView).drawable)
  }

  @Test
  fun logsAPinningFailureReport() {
    // The report is built through its single declared constructor, made accessible by reflection.
    // The arguments follow its parameter order and include host example.com on port 443 with a
    // FAILED result.
    val report = PinningFailureReport::class.java.declaredConstructors.single().apply { isAccessible = true }
      .newInstance("app", "1.1.6", "vendor", "example.com", 443, "example.com", true, false, listOf<String>(),
        listOf<String>(), Date(), setOf<Any>(), PinningValidationResult.FAILED)

    // sendBroadcastSync delivers to registered receivers before it returns, so the log can be read
    // straight after.
    LocalBroadcastManager.getInstance(app).sendBroadcastSync(
      Intent(BackgroundReporter.REPORT_VALIDATION_EVENT).putExtra(BackgroundReporter.EXTRA_REPORT, report as PinningFailureReport))

    val logged = ShadowLog.getLogsForTag("PinningFailureReport").single()
    assertEquals(Log.ERROR, logged.type)
    assertTrue(logged.msg.contains("example.com"))
  }

  @Test
  fun forwardsPermissionResultsUntilTheListenerHandlesOne() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val answers = mutableListOf<Int>()
    // The listener records each request code and returns true only on its second call, which marks
    // that result as handled.
    val listener = PermissionListener { code, _, _ -> answers.add(code); answers.size == 2 }

    activity.requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN), 7, listener)
    // Three results arrive, but only two reach the listener, because it is not called again after
    // it returns true.
    repeat(3) { activity.onRequestPermissionsResult(7, arrayOf(Manifest.permission.BLUETOOTH_SCAN), intArrayOf(0)) }

    assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
    assertEquals(listOf(7, 7), answers)
  }

  @Test
  fun hostRegistersTheModulesAndViewManagersUnderTheirJsNames() {
    val reactContext = app.reactNativeHost.reactInstanceManager.createReactContext()

    // The assertions compare lists, so they check the order of the JS names as well as the names
    // themselves.
    assertEquals(listOf("EvoxBleClient", "Device", "Helper", "NetworkStateChangeModule"), reactContext.nativeModules.keys.toList())
    assertEquals(listOf("RCTLoginScreenView", "RCTControllerLoginScreenView"), reactContext.viewManagers.keys.toList())
  }

  @Test
  fun isDebugAnswersTheHostsDeveloperSupport() {
    // The host's developer support is expected to be off in this build.
    assertFalse(app.isDebug())
  }
}
