/*
 * Registers action code n, valid from version 11; Create yields a new ElementClickedUserEvent for
 * EventWithElementIDParser to fill.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.ElementClickedUserEvent
@UserEventCode(codes = Array("n"))
@ValidFromVersion(version = 11)
class ElementClickedUserEventParser extends EventWithElementIDParser[ElementClickedUserEvent] {
  override def Create(): ElementClickedUserEvent = new ElementClickedUserEvent()
}
