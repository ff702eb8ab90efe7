/*
 * Holds one stream's messages and turns their bodies into a single decoded string on first access.
 */
package com.dalnorex.pipeline.processor.logic.calculation.messageparsing

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.RecordingMessage
import com.dalnorex.pipeline.common.utils.Deflate
import com.dalnorex.pipeline.wrmodel.events.StreamDeclarationSessionEvent

class RecordingStream(val streamId: Int, val streamDeclarationSessionEvent: Option[StreamDeclarationSessionEvent], val messages: Traversable[RecordingMessage])
{
  final val DEFLATE_COMPRESSION_FLAG = 32
  lazy val decodedContent: String = {
    if (Nil == messages)
      ""
    else {
      // Only the first message's flags are checked: with flags 33, 33 & 32 is 32, so deflate is
      // used, while a value without that bit throws. Each body is Base64-decoded on its own, then
      // all the bytes are joined and inflated as one block.
      val isDeflate = (messages.head.dataFlags.toInt & DEFLATE_COMPRESSION_FLAG) != 0
      if (!isDeflate) throw new Exception("Unknown data")
      val decompressedBytes = Deflate.decompress(messages.view.map(m => Deflate.decodeBase64(m.body)).foldLeft(Array.empty[Byte]) { (stack, partial) => stack ++ partial })
      new String(decompressedBytes)
    }

  }
}
