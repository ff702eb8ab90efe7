/*
 * Parses stream declaration events with code W, protocol 12 and later, reading a stream id and
 * then a size after the base fields.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.StreamDeclarationUserEvent

@UserEventCode(codes = Array("W"))
@ValidFromVersion(version=12)
class StreamDeclarationUserEventParser() extends CTUserEventParser[StreamDeclarationUserEvent] {
 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
  // Order matters: the first FetchE1 value becomes the id and the second the size, so swapping
  // these reads would swap the fields.
  Retval.id = ParsingUtils.FetchE1(eventString, p)
  Retval.size = ParsingUtils.FetchE1(eventString, p)
 }
 override def Create(): StreamDeclarationUserEvent = {
  return new StreamDeclarationUserEvent()
 }
}
