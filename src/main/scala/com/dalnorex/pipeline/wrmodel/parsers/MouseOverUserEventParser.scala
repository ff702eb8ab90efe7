/*
 * Maps the "l" mouse-over code, valid from version 11, to MouseOverUserEvent; all parsing comes
 * from EventWithElementIDParser.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.MouseOverUserEvent

@UserEventCode(codes = Array("l"))
@ValidFromVersion(version = 11)
class MouseOverUserEventParser  extends EventWithElementIDParser[MouseOverUserEvent]  {
  override def Create(): MouseOverUserEvent = new MouseOverUserEvent();
}
