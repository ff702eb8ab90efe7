/*
 * Registers the parser for event code T, valid from protocol version 11, which builds
 * ResetUserEvent and takes its parsing from EventWithElementIDParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.ResetUserEvent

@UserEventCode(codes = Array("T"))
@ValidFromVersion(version=11)
class ResetUserEventParser() extends EventWithElementIDParser[ResetUserEvent] {
 override def Create(): ResetUserEvent = {
  return new ResetUserEvent()
 }
}
