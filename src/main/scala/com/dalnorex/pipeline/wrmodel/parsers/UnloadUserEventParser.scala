/*
 * Binds event code "c" to a new UnloadUserEvent, with all reading inherited from
 * ExitPauseEventParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.UnloadUserEvent

@UserEventCode(codes=Array("c"))
class UnloadUserEventParser extends ExitPauseEventParser[UnloadUserEvent] {

  override def Create(): UnloadUserEvent={
    return new UnloadUserEvent
  }

}
