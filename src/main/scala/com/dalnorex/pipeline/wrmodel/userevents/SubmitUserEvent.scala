/*
 * Converts a recorded form-submit event into a SubmitUserEventTypeV11 record and, separately, into
 * a SubmitSessionEvent through ModelParser; the two conversions are independent.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.SubmitSessionEvent

class SubmitUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  /**
   * Left at 0 when never assigned, and that 0 is copied into the record's id unchanged.
   */
  var elementId: Int = _
  var url: String = ""

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[SubmitUserEventTypeV11] {
      () => new SubmitUserEventTypeV11()
    }

    // The base trait's createWithTime builds the record, so only the event's own fields are filled
    // in here.
    userEvent.id = elementId
    userEvent.url = url
    userEvent
  }
  
  override def convertToSessionEvent: SubmitSessionEvent = ModelParser.parseSubmitUserEvent(this)
}
