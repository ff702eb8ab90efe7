/*
 * Converts byte arrays to and from Base64 and to and from raw deflate data. Compression and
 * decompression each write the whole input through a stream into an in-memory buffer. The `using`
 * helper closes that stream, and the `finally` block ends the Deflater or Inflater so its native
 * memory is released even when writing fails.
 */
package com.dalnorex.pipeline.common.utils

import java.io.ByteArrayOutputStream
import java.util.zip.{Deflater, DeflaterOutputStream, Inflater, InflaterOutputStream}

object Deflate {
  import Using._
  import org.apache.commons.codec.binary.Base64

  def decodeBase64(base64ByteArray:Array[Byte]) : Array[Byte] = {
    Base64.decodeBase64(base64ByteArray)
  }
  def decodeBase64(base64String:String) : Array[Byte] = {
    Base64.decodeBase64(base64String)
  }
  def encodeBase64(byteArray:Array[Byte]) : Array[Byte] = {
    Base64.encodeBase64(byteArray)
  }
  def encodeBase64ToString(byteArray:Array[Byte]) : String = {
    new String(encodeBase64(byteArray), java.nio.charset.StandardCharsets.US_ASCII)
  }

  /**
   * Decodes each string on its own and joins the results in argument order, so calling it with no
   * arguments returns an empty array.
   */
  def decodeMultipleBase64(base64Strings:String*) : Array[Byte] = {
    var buffer = Array.empty[Byte]
    base64Strings.foreach(base64String => {
      buffer = buffer ++ decodeBase64(base64String)
    })
    buffer
  }

  // Raw deflate data without zlib header (nowrap)
  def decompress(compressed: Array[Byte]): Array[Byte] = {
    val byteArrayOutputStream = new ByteArrayOutputStream()
    val decompresser = new Inflater(true)
    // The stream does not end an inflater it was given, so its native memory is freed here.
    try using(new InflaterOutputStream(byteArrayOutputStream, decompresser))(_.write(compressed))
    finally decompresser.end()
    byteArrayOutputStream.toByteArray
  }

  def compress(uncompressed: Array[Byte]): Array[Byte] = {
    val stream = new ByteArrayOutputStream
    // The `true` flag leaves out the zlib header and checksum, which matches the `Inflater(true)`
    // used in `decompress`.
    val compresser = new Deflater(Deflater.BEST_COMPRESSION,true)
    try using(new DeflaterOutputStream(stream,compresser))(_.write(uncompressed))
    finally compresser.end()
    // The buffer is read only after `using` has closed the stream, because closing finishes the
    // deflate data and flushes its last bytes.
    stream.toByteArray
  }
}
