/*
 * Parses a caret user event, code "U", from version 11 on. The base parser reads the common fields
 * first. Three more values are then read from the shared position p and stored on Retval as start,
 * end and length.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.CaretUserEvent
import System.CsRef
@UserEventCode(codes = Array("U"))
@ValidFromVersion(version = 11)
class CaretUserEventParser extends CTUserEventParser[CaretUserEvent] {
    override def ParseEventSpecificData(eventString : String,
                                        parserContext : ParserContext,
                                        p : CsRef[Int]) : Unit = {
      // This must run first so that p has moved past the common fields before the caret values are
      // read. Otherwise the deltas would come from the wrong offsets.
      super.ParseEventSpecificData(eventString, parserContext, p)
      // Each value is a delta on the one before: start 10, then 5 and 3, give end 15 and length
      // 18.
      Retval.start = FetchE1(eventString, p)
      Retval.end = Retval.start + FetchE1(eventString, p)
      Retval.length = Retval.end + FetchE1(eventString, p)
    }

    override def Create(): CaretUserEvent = new CaretUserEvent()
}
