/*
 * Parses stream message end events with code ZB, protocol 12 and later, into a stream id followed
 * by a message id.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.StreamMessageEndUserEvent

@UserEventCode(codes = Array("ZB"))
@ValidFromVersion(version=12)
class StreamMessageEndUserEventParser() extends CTUserEventParser[StreamMessageEndUserEvent] {
 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
  // streamId is read before messageId; both come from FetchE1, so swapping these two reads would
  // swap the fields.
  Retval.streamId = ParsingUtils.FetchE1(eventString, p)
  Retval.messageId = ParsingUtils.FetchE1(eventString, p)
 }
 override def Create(): StreamMessageEndUserEvent = {
  return new StreamMessageEndUserEvent()
 }
}
