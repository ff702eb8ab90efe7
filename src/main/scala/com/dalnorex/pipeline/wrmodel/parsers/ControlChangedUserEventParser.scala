/*
 * Parses a control-changed user event, code "V", from version 11 on. The element-ID base parser
 * reads its fields first. One further value, read from the same position p, becomes the event's
 * index.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.ControlChangedUserEvent
import System.CsRef
@UserEventCode(codes = Array("V"))
@ValidFromVersion(version = 11)
class ControlChangedUserEventParser extends EventWithElementIDParser[ControlChangedUserEvent] {
  override def ParseEventSpecificData(eventString : String,
                                      parserContext : ParserContext,
                                      p : CsRef[Int]) : Unit = {
    // Calling super first leaves p just after the base fields. The index value is therefore read
    // from the right offset in eventString.
    super.ParseEventSpecificData(eventString,
                                 parserContext,
                                 p)
    // The encoded index is one-based. A stored 1 gives index 0, and a stored 0 gives -1.
    Retval.index = FetchE1(eventString, p) - 1
  }

  override def Create(): ControlChangedUserEvent = new ControlChangedUserEvent()
}
