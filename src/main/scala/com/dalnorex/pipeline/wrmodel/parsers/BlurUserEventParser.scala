/*
 * Registers a parser for action code R, marked valid from version 11, whose Create supplies a new
 * BlurUserEvent.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.BlurUserEvent

@UserEventCode(codes = Array("R"))
@ValidFromVersion(version = 11)
class BlurUserEventParser extends EventWithoutDataParser[BlurUserEvent] {
  override def Create(): BlurUserEvent = new BlurUserEvent()
}
