/*
 * Records an error's message, url and line, each defaulting to an empty string. convert copies
 * them into a timed ErrorUserEventType, and ModelParser turns the event into an ErrorSessionEvent.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.ErrorSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{ErrorUserEventType, TimedUserEventType}

class ErrorUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
   var message: String = ""
    var url: String = ""
    // The line number is kept as text and passed through to the schema unchanged.
    var line: String = ""
    override def convert(context: RecordingSerializationContext): TimedUserEventType = {
      val userEvent = super.createWithTime(() => new ErrorUserEventType())
      userEvent.msg = message
      userEvent.line = line
      userEvent.url = url
      userEvent
    }

  override def convertToSessionEvent: ErrorSessionEvent = ModelParser.parseErrorUserEvent(this)

}
