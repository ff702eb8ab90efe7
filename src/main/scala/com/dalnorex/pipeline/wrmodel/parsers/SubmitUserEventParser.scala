/*
 * Parses submit events with code S, protocol 13 and later: after the base fields it reads an
 * element id, then a URI-escaped URL.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.SubmitUserEvent

@UserEventCode(codes = Array("S"))
@ValidFromVersion(version=13)
class SubmitUserEventParser() extends CTUserEventParser[SubmitUserEvent] {
 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
  Retval.elementId = ParsingUtils.FetchE1(eventString, p)
  // The URL is stored exactly as fetched, with no trimming.
  Retval.url = ParsingUtils.FetchUriEscapedTag(eventString, p)
 }
 override def Create(): SubmitUserEvent = {
  return new SubmitUserEvent()
 }
}
