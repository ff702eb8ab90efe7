/*
 * Serializes the recording streams held in a metadata container into one XML recording document.
 * toXml takes the indexed stream events from the container and passes their streams on.
 * toStreamsDataXml writes a fixed header, one streamdata element per declaration event, and a
 * closing tag.
 */
package com.dalnorex.pipeline.processor.logic.converters.xml

import com.dalnorex.pipeline.processor.logic.calculation.MetadataContainer
import com.dalnorex.pipeline.processor.logic.calculation.messageparsing.RecordingStream
import org.apache.commons.lang3.StringEscapeUtils

object StreamsXmlConverter {
  def toXml(metadata : MetadataContainer) : String = {
    toStreamsDataXml (metadata[com.dalnorex.pipeline.processor.logic.calculation.messageparsing.IndexedStreamEvents].recordingStreamsById.values)
  }

  /**
   * Every recording attribute is fixed at zero.
   */
  private val STREAM_XML_PREFIX_AND_RECORDING_NODE_ATTRIBUTES: String = "<?xml version=\"1.0\" encoding=\"utf-8\"?><recording xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" t=\"0\" scrw=\"0\" scrh=\"0\" scrx=\"0\" scry=\"0\" scrDepth=\"0\" itime=\"0\" w=\"0\" h=\"0\" cw=\"0\" ch=\"0\" eventMask=\"0\" uid=\"0\" uid2=\"0\" length=\"0\" activeTime=\"0\" rtime=\"0\" errorCount=\"0\" messageCount=\"0\" messagesSize=\"0\" pid=\"0\" sid=\"0\" tapCount=\"0\">"
  private def toStreamsDataXml(streams : Traversable[RecordingStream]): String = {
    // No streams yields an empty string, not an empty recording element.
    if (streams.isEmpty) {
      ""
    }
    else {
      val sb = new StringBuilder(STREAM_XML_PREFIX_AND_RECORDING_NODE_ATTRIBUTES)
      for {
        stream <- streams
        // A stream with no declaration event adds nothing.
        streamDescription <- stream.streamDeclarationSessionEvent
      } {
        // Content is escaped, for example < becomes &lt;; time and id are inserted as-is.
        sb.append(s"""<streamdata t="${streamDescription.eventTime}" streamID="${streamDescription.streamId}">${StringEscapeUtils.escapeXml11(stream.decodedContent)}</streamdata>""")
      }
      sb.append("</recording>")
      sb.toString()
    }
  }
}
