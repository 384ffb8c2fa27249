package com.torrenex.mobileservicetool.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

class NetworkStateChangeModule(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext) {

  companion object {
    const val NO_INTERNET = "NO_INTERNET"
    const val HAS_INTERNET = "HAS_INTERNET"
    const val TAG = "NetworkStateChange"
  }

  override fun getName(): String {
    return "NetworkStateChangeModule"
  }
  /**
   * Only networks that offer internet access are reported to the callback.
   */
  val networkRequest: NetworkRequest =
      NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
  val connectivityManager =
      (reactApplicationContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as
          ConnectivityManager)
  /**
   * One callback instance is kept for the module's life, because unregisterNetworkCallback must
   * get the same object that was registered.
   */
  private var networkCallback = NetworkChangeCallback(reactApplicationContext)

  /**
   * Failures from the system call, such as registering the same callback twice, reject the promise
   * instead of throwing into the bridge.
   */
  @ReactMethod
  fun registerChangeListener(promise: Promise) {
    try {
      connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject(TAG, "registerChangeListener failed", e)
    }
  }

  @ReactMethod
  fun unregisterChangeListener(promise: Promise) {
    try {
      connectivityManager.unregisterNetworkCallback(networkCallback)
      // A new registration hears of each network that is up anew.
      networkCallback.networks.clear()
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject(TAG, "unregisterChangeListener failed", e)
    }
  }

  /**
   * Every change is sent to JS as a "networkStateChange" event with HAS_INTERNET or NO_INTERNET;
   * a network going away is NO_INTERNET only when no other network with internet is up.
   * The event is dropped when getJSModule returns null.
   */
  class NetworkChangeCallback(private val reactContext: ReactApplicationContext) :
      ConnectivityManager.NetworkCallback() {
    /** The networks with internet that are up, such as Wi-Fi and mobile data. */
    val networks = mutableSetOf<Network>()

    override fun onAvailable(network: Network) {
      Log.d(TAG, "NetworkCallback network called from onAvailable ")
      networks.add(network)
      reactContext
          .getJSModule(RCTDeviceEventEmitter::class.java)
          ?.emit("networkStateChange", HAS_INTERNET)
    }

    override fun onUnavailable() {
      Log.d(TAG, "networkcallback called from onUnvailable")

      reactContext
          .getJSModule(RCTDeviceEventEmitter::class.java)
          ?.emit("networkStateChange", NO_INTERNET)
    }

    /**
     * The last network that is about to be lost is already reported as NO_INTERNET, before onLost
     * fires.
     */
    override fun onLosing(network: Network, maxMsToLive: Int) {
      Log.d(TAG, "networkcallback called from onLosing")
      if (networks.any { it != network }) return
      reactContext
          .getJSModule(RCTDeviceEventEmitter::class.java)
          ?.emit("networkStateChange", NO_INTERNET)
    }

    override fun onLost(network: Network) {
      Log.d(TAG, "networkcallback called from onLost")
      networks.remove(network)
      if (networks.isNotEmpty()) return
      reactContext
          .getJSModule(RCTDeviceEventEmitter::class.java)
          ?.emit("networkStateChange", NO_INTERNET)
    }
  }
}
