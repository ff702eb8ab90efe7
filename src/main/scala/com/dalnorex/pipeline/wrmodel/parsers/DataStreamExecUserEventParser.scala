/*
 * Parses action code ZO: after the action code, one FetchE1 value gives the stream id, then the
 * base parser reads the time delta.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.DataStreamExecUserEvent
import System.CsRef

@UserEventCode(codes = Array("ZO"))
class DataStreamExecUserEventParser extends CTUserEventParser[DataStreamExecUserEvent] {

  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext, p)
    // Read here because the stream id comes before the time delta in the string.
    Retval.streamId = FetchE1(eventString, p)
  }

  override def Create(): DataStreamExecUserEvent = new DataStreamExecUserEvent()
}
