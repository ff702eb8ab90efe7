/*
 * Records a JSON message on a data stream identified by streamId. convert copies the id into a
 * time-stamped ExternJSONMessageUserEventType, and convertToSessionEvent builds a
 * DataStreamJsonExecutionSessionEvent through the model parser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.ExternJSONMessageUserEventType

class DataStreamJSONMessageUserEvent extends CTUserEvent with ITimedUserEventConvertible[ExternJSONMessageUserEventType] with IHasDataStreamID {
  var streamId: Int = _

  def convert(context: RecordingSerializationContext): ExternJSONMessageUserEventType = {
    val userEvent = this.createWithTime(() => new ExternJSONMessageUserEventType)
    userEvent.streamId = this.streamId
    userEvent
  }

  override def convertToSessionEvent: DataStreamJsonExecutionSessionEvent = ModelParser.parseDataStreamJSONMessageUserEvent(this)
}
