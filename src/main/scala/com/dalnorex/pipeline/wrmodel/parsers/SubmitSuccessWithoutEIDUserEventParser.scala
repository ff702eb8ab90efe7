/*
 * Registers the parser for code ZI, protocol 13 and later, which yields SubmitSuccessUserEvent
 * with no event-specific data read by this class.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.SubmitSuccessUserEvent

@UserEventCode(codes = Array("ZI"))
@ValidFromVersion(version = 13)
class SubmitSuccessWithoutEIDUserEventParser() extends EventWithoutDataParser[SubmitSuccessUserEvent] {
 override def Create(): SubmitSuccessUserEvent = {
  return new SubmitSuccessUserEvent()
 }
}
