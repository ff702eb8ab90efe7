/*
 * Parser for action code A, marked valid from version 11. It adds no fields of its own beyond the
 * element ID its base class reads, and Create builds the empty right-click event.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import scala.collection.JavaConversions._

@UserEventCode(codes = Array("A"))
@com.dalnorex.pipeline.wrmodel.parsers.ValidFromVersion(version = 11)
class ElementRightClickedUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.EventWithElementIDParser[com.dalnorex.pipeline.wrmodel.userevents.ElementRightClickedUserEvent] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.ElementRightClickedUserEvent = {
    new com.dalnorex.pipeline.wrmodel.userevents.ElementRightClickedUserEvent
  }
}
