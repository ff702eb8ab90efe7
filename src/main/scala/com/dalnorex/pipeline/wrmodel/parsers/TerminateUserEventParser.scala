/*
 * Binds event code "y" to a new TerminateUserEvent, with all reading inherited from
 * ExitPauseEventParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.TerminateUserEvent

@UserEventCode(codes=Array("y"))
class TerminateUserEventParser extends ExitPauseEventParser[TerminateUserEvent] {
  override def Create(): TerminateUserEvent={
    return new TerminateUserEvent
  }

}
