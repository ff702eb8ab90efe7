/*
 * Maps the "m" mouse-out code, valid from version 11, to an event that has no payload of its own.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.MouseOutUserEvent

@UserEventCode(codes = Array("m"))
@ValidFromVersion(version = 11)
class MouseOutUserEventParser  extends EventWithoutDataParser[MouseOutUserEvent]  {
  override def Create(): MouseOutUserEvent = new MouseOutUserEvent();
}
