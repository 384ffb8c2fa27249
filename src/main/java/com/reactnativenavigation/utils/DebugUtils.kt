package com.reactnativenavigation.utils

import android.content.Context
import com.facebook.react.ReactApplication

/**
 * Basic helper method to return if the application is being run in debug mode or not.
 */
fun Context.isDebug(): Boolean {
  // Throws if the application class is not a ReactApplication.
  return (applicationContext as ReactApplication).reactNativeHost.useDeveloperSupport
}
