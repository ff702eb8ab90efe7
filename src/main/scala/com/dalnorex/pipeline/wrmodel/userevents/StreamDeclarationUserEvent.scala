/*
 * Declares a data stream: convert builds a timestamped StreamDeclarationUserEventTypeV12 from id
 * and size, and convertToSessionEvent delegates to ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.StreamDeclarationSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{TimedUserEventType, StreamDeclarationUserEventTypeV12}

class StreamDeclarationUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasDataStreamID{
  var id: Int = _
  var size: Int = _
  var streamId: Int = _

  /**
   * Only id and size are written here; streamId is not part of this serialized form.
   */
  def convert(context : RecordingSerializationContext) : TimedUserEventType = {
    val userEvent = super.createWithTime(() => new StreamDeclarationUserEventTypeV12())
    userEvent.id = id
    userEvent.size = size
    return userEvent
  }

  override def convertToSessionEvent : StreamDeclarationSessionEvent = ModelParser.parseStreamDeclarationUserEvent(this)
}
