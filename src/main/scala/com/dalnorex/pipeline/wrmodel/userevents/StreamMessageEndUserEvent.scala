/*
 * Marks the end of a message within a data stream: convert builds a timestamped
 * StreamMessageEndUserEventTypeV12 carrying the stream and message ids, and convertToSessionEvent
 * delegates to ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.StreamMessageEndSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{TimedUserEventType, StreamMessageEndUserEventTypeV12}

class StreamMessageEndUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasDataStreamID {
  var streamId: Int = _
  var messageId: Int = _

  def convert(context : RecordingSerializationContext) : TimedUserEventType = {
    val userEvent = super.createWithTime(() => new StreamMessageEndUserEventTypeV12())
    userEvent.streamId = streamId
    // messageId maps onto the differently cased messageID field of the schema type.
    userEvent.messageID = messageId
    return userEvent
  }

  override def convertToSessionEvent : StreamMessageEndSessionEvent = ModelParser.parseStreamMessageEndUserEvent(this)
}
