/*
 * Converts a page-unload event into a DOMUnloadUserEventType record, or into an UnloadSessionEvent
 * via ModelParser; the exit pause comes from ExitPauseEventBase.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.UnloadSessionEvent

class UnloadUserEvent extends ExitPauseEventBase with ITimedUserEventConvertibleBase {
  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[DOMUnloadUserEventType] {
      () => new DOMUnloadUserEventType()
    }

    // ExitPause is inherited, not set in this class; its total milliseconds are stored as the Long
    // exitPause.
    userEvent.exitPause = ExitPause.TotalMilliseconds.toLong

    userEvent
  }
  
  override def convertToSessionEvent: UnloadSessionEvent = ModelParser.parseUnloadUserEvent(this)
}
