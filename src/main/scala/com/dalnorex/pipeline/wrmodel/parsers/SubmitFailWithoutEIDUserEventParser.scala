/*
 * Registers the parser for code ZK, protocol 13 and later, which yields SubmitFailUserEvent with
 * no event-specific data read by this class.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitFailUserEvent

@UserEventCode(codes = Array("ZK"))
@ValidFromVersion(version = 13)
class SubmitFailWithoutEIDUserEventParser() extends EventWithoutDataParser[SubmitFailUserEvent] {
 override def Create(): SubmitFailUserEvent = {
  return new SubmitFailUserEvent()
 }
}
