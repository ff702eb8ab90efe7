/*
 * Holds a code string that convert wraps in a timed ExecUserEventType. ModelParser produces the
 * execution session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.ExecutionSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{ExecUserEventType, TimedUserEventType}

class ExecUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
    var code: String = ""

    override def convert(context: RecordingSerializationContext): TimedUserEventType = {
       val userEvent = super.createWithTime(() => new ExecUserEventType())
      // The schema's Text is an array, so the code becomes its only element. The empty default
      // still yields one empty entry.
      userEvent.Text = Array[String](code)
      userEvent
    }

  override def convertToSessionEvent: ExecutionSessionEvent = ModelParser.parseExecUserEvent(this)

}
