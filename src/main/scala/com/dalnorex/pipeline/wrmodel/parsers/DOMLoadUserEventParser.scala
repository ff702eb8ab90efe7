/*
 * Registers action code z; Create supplies a new DOMLoadUserEvent for EventWithoutDataParser to
 * fill.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.DOMLoadUserEvent

@UserEventCode(codes = Array("z"))
class DOMLoadUserEventParser extends EventWithoutDataParser[DOMLoadUserEvent] {
  override def Create(): DOMLoadUserEvent = new DOMLoadUserEvent()
}
