/*
 * Logs a long string through debugLog as consecutive pieces of at most 1000 characters, all under
 * one tag.
 */
package com.torrenex.mobileservicetool.ble

import com.torrenex.mobileservicetool.DebugLog.debugLog

fun logChunked(
  tag: String,
  str: String,
) {
  val chunkSize = 1000
  for (i in 0 until str.length step chunkSize) {
    val end = minOf(i + chunkSize, str.length)
    debugLog(tag) { str.substring(i, end) }
  }
}
