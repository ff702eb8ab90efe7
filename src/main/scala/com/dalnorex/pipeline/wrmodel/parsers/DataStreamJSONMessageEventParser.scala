/*
 * Parses action code ZR: one FetchE1 value after the action code becomes the stream id, and the
 * base parser then reads the time delta.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.DataStreamJSONMessageUserEvent
import System.CsRef

@UserEventCode(codes = Array("ZR"))
class DataStreamJSONMessageEventParser extends CTUserEventParser[DataStreamJSONMessageUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext, p)
    // Must be consumed before EndParse, which expects the position to be at the time delta.
    Retval.streamId = FetchE1(eventString, p)
  }

  override def Create(): DataStreamJSONMessageUserEvent = new DataStreamJSONMessageUserEvent()
}
