/*
 * Converts a terminate event into a TerminateUserEventType record, or into a TerminateSessionEvent
 * via ModelParser; the pause value comes from ExitPauseEventBase, not from this class.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.TerminateSessionEvent

class TerminateUserEvent extends ExitPauseEventBase with ITimedUserEventConvertibleBase {

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[TerminateUserEventType] {
      () => new TerminateUserEventType()
    }

    // ExitPause is inherited and never set here; its total milliseconds become the record's
    // exitPause as a Long.
    userEvent.exitPause = ExitPause.TotalMilliseconds.toLong
    userEvent
  }

  override def convertToSessionEvent: TerminateSessionEvent = ModelParser.parseTerminateUserEvent(this)
}
