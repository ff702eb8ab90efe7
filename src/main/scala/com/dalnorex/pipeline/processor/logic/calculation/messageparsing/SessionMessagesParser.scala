/*
 * Splits a session's recorded messages into session-level ones (stream id 0) and stream ones, and
 * decodes each session message into an action string. It parses those strings into events and
 * stores both indexes, plus a reset tracking state, in the shared metadata container. Decoding
 * takes one of three paths: an empty body reads the text from the query string, a body flagged as
 * binary becomes Base64, and any other body is read as text lines.
 */
package com.dalnorex.pipeline.processor.logic.calculation.messageparsing

import java.io.{BufferedReader, ByteArrayInputStream, InputStreamReader}
import java.util.Base64

import com.dalnorex.pipeline.common.dal.SessionsRepositoryDefs.{RecordingMessage, SessionDetails}
import com.dalnorex.pipeline.common.dal.usertracking.TrackingState
import com.dalnorex.pipeline.common.utils.Using
import com.dalnorex.pipeline.processor.logic.calculation.{Calculator, MetadataContainer}
import com.dalnorex.pipeline.wrmodel.core.CTMessageParser
import org.apache.commons.lang3.StringUtils

class SessionMessagesParser extends Calculator {

  override val calculatedType: Class[_] = classOf[IndexedSessionEvents]
  /**
   * Bit 64 of the query string's trailing flags field marks a binary body.
   */
  final val MessageFlagsBinaryData: Int = 64

  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val sessionDetails = metadataContainer[SessionDetails]
    val (sessionEvents, streamEvents) = sessionDetails.messages.partition(_.streamId == 0)
    val indexedSessionEvents = parseSessionEvents(sessionEvents.sortBy(_.streamMessageId))
    // The stream index is built from the finished session index, so it must come after parsing.
    val indexedStreamEvents = new IndexedStreamEvents(streamEvents, indexedSessionEvents)

    metadataContainer.put(indexedSessionEvents)
    metadataContainer.put(indexedStreamEvents)
    metadataContainer.put(TrackingState.NotSet)
  }

  def parseSessionEvents(recordingMessages: Traversable[RecordingMessage]) = {
    val indexedSessionEvents = new IndexedSessionEvents()
    val messageParser = new CTMessageParser()
    // Sums the decoded string lengths, so bodies decoding to 10 and 25 characters give 35; binary
    // bodies count their Base64 length.
    val totalDataLength = recordingMessages.foldLeft(0)((acc, msg) => {
      val dataString = decodeToRequestDataStringWithoutMetadata(msg)
      messageParser.parseActionString(dataString, msg.protocolVersion).foreach(indexedSessionEvents.add)
      acc + dataString.length
    })
    indexedSessionEvents.totalDataLength = totalDataLength
    indexedSessionEvents
  }

  def decodeToRequestDataStringWithoutMetadata(message: RecordingMessage) = message.body match {
    case Array() =>
      // empty body: the action string is taken from the query string itself
      val actionStringStartIndex = StringUtils.ordinalIndexOf(message.queryString, "&", 7) + 1
      val actionStringEndIndex = message.queryString.lastIndexOf('&')
      message.queryString.substring(actionStringStartIndex, actionStringEndIndex)
    case bs =>
      val builder = new StringBuilder

      if (isBinaryMessagePost(message.queryString)) {
        builder.append(Base64.getEncoder.encodeToString(bs))
      }
      else {
        Using.using(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bs)))) {
          br =>
            // readLine strips line terminators, so the lines are joined with no separator.
            Stream
              .continually(br.readLine)
              .takeWhile(_ != null)
              .foreach(builder.append)
        }
      }
      builder.toString()
  }

  def isBinaryMessagePost(queryString: String) = {
    try {
      // With trailing "65", 65 & 64 is nonzero, so the body is binary; with "1" it is not.
      val recorderFlagsString = queryString.substring(queryString.lastIndexOf('&') + 1)
      val recorderFlags = recorderFlagsString.toInt
      (recorderFlags & MessageFlagsBinaryData) != 0
    }
    catch {
      case ex: NumberFormatException => throw new Exception("Could not parse WR message flags", ex)
    }

  }

}
