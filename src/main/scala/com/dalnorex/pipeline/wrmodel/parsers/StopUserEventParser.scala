/*
 * Registers the parser for event code x, which builds StopUserEvent and takes its parsing from
 * ExitPauseEventParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.StopUserEvent

@UserEventCode(codes = Array("x"))
class StopUserEventParser() extends ExitPauseEventParser[StopUserEvent] {
 override def Create(): StopUserEvent = {
  return new StopUserEvent()
 }
}
