/*
 * Parser for action code Q, valid from version 11. It produces a focus event that carries only the
 * common fields and element ID its base classes read.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import scala.collection.JavaConversions._

@UserEventCode(codes = Array("Q"))
@com.dalnorex.pipeline.wrmodel.parsers.ValidFromVersion(version = 11)
class FocusUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.EventWithElementIDParser[com.dalnorex.pipeline.wrmodel.userevents.FocusUserEvent] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.FocusUserEvent = {
    return new com.dalnorex.pipeline.wrmodel.userevents.FocusUserEvent
  }
}
