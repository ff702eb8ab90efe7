/*
 * Wraps a raw JSON text message as a timed user event, turning it either into a schema record or,
 * through ModelParser, into a session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents
import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.JsonMessageSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class JSONMessageUserEvent extends CTUserEvent with ITimedUserEventConvertible[JSONMessageUserEventType] {
  var jsonText: String = ""

  def convert(context: RecordingSerializationContext): JSONMessageUserEventType = {
    val userEvent = createWithTime[JSONMessageUserEventType](() => new JSONMessageUserEventType())
    // The text is stored as a one-element array, so an unset message yields an array holding the
    // empty string.
    userEvent.Text = Array(this.jsonText)
    userEvent
  }
  
  override def convertToSessionEvent: JsonMessageSessionEvent = {
    ModelParser.parseJSONMessageUserEvent(this)
  }

}
