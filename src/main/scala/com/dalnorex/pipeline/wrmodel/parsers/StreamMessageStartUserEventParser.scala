/*
 * Parses stream message start events with code ZA, protocol 12 and later, reading a stream id and
 * a message id after the base fields.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.StreamMessageStartUserEvent

@UserEventCode(codes = Array("ZA"))
@ValidFromVersion(version=12)
class StreamMessageStartUserEventParser() extends CTUserEventParser[StreamMessageStartUserEvent] {
 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
  // Stream id comes first and message id second; both are decoded by FetchE1 at the current
  // position p.
  Retval.streamId = ParsingUtils.FetchE1(eventString, p)
  Retval.messageId = ParsingUtils.FetchE1(eventString, p)
 }
 override def Create(): StreamMessageStartUserEvent = {
  return new StreamMessageStartUserEvent()
 }
}
