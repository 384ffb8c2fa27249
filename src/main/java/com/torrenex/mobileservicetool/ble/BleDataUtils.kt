package com.torrenex.mobileservicetool.ble

import android.util.Log

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import java.util.zip.ZipException

/**
 * Each byte becomes two uppercase hex digits with a colon before it, so {0x0A, 0xFF} gives
 * ":0A:FF". A null array gives "".
 */
fun toHexString(bytes: ByteArray?): String {
  var s = ""
  bytes?.let {
    s = bytes
        .asIterable()
        .map { b -> "%02X".format(b) }
        .fold("") { acc, el -> "$acc:$el" }
  }
  return s
}

/**
 * Input that is not gzip is returned unchanged, so callers get raw bytes back instead of an error.
 * Input too short for a gzip header, or a gzip stream cut short, throws EOFException, which
 * EvoxChannel.resultValue takes as a response that can't be read.
 */
fun gunzip(compressed: ByteArray): ByteArray {
  val text =
      try {
        val bais = ByteArrayInputStream(compressed)
        GZIPInputStream(bais).bufferedReader().use(BufferedReader::readText)
      } catch (e: ZipException) {
        Log.d("EvoxBleClient", "Unable to decompress: ${toHexString(compressed)}")
        return compressed
      }
  // readText and toByteArray both use UTF-8 here, so the result is the decompressed text
  // re-encoded as UTF-8.
  return text.toByteArray()
}
