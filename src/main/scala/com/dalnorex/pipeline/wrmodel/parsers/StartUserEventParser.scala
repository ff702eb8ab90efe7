/*
 * Registers the parser for event code w, which builds StartUserEvent; the parsing itself comes
 * from EventWithoutDataParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.StartUserEvent

@UserEventCode(codes = Array("w"))
class StartUserEventParser() extends EventWithoutDataParser[StartUserEvent] {
 override def Create(): StartUserEvent = {
  return new StartUserEvent()
 }
}
