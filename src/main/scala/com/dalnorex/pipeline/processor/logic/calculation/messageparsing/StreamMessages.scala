/*
 * Decodes a stream's message bodies into text, taking the flag word and protocol version from the
 * caller rather than from the messages. The companion's implicit class supplies the bit test used
 * for each flag.
 */
package com.dalnorex.pipeline.processor.logic.calculation.messageparsing

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.RecordingMessage
import com.dalnorex.pipeline.common.utils.Deflate
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.StreamMessages._

class StreamMessages(streamId: Int,
                     dataFlags: Int,
                     protocolVersion: Int,
                     messages: Traversable[RecordingMessage]) {

  lazy val isResetCompressionDictionary: Boolean = {
    // Bit 4 counts only from protocol version 12; below that this is false whatever the flags
    // hold.
    protocolVersion >= 12 && dataFlags.isFlagEnabled(resetMessageFlag)
  }

  lazy val isDeflateCompression: Boolean = dataFlags.isFlagEnabled(deflateCompressionFlag)

  lazy val isBinary: Boolean = dataFlags.isFlagEnabled(binaryDataFlag)

  lazy val byteArray: Array[Byte] = messages.flatMap(m => m.body).toArray

  lazy val message: String = {
    if (!isBinary) throw new Exception("Not Supported Non Binary Messages")

    // Unlike RecordingStream, all bodies are joined first and Base64-decoded as one block before
    // inflating. Example: flags 96 are 64 + 32, so binary and deflated.
    if (isDeflateCompression)
       new String(Deflate.decompress(Deflate.decodeBase64(byteArray)))
    else
       new String(byteArray)
  }
}

object StreamMessages
{
  implicit class FlagComparison(flag: Int)
  {
    def isFlagEnabled(byte: Int) = (flag & byte) != 0
  }

  final val resetMessageFlag = 4

  final val deflateCompressionFlag = 32

  final val binaryDataFlag = 64
}
