/*
 * Parses referrer events with code B, reading one URI-escaped tag as the referrer after the base
 * class has read its fields.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.ReferrerUserEvent

@UserEventCode(codes = Array("B"))
class ReferrerUserEventParser() extends CTUserEventParser[ReferrerUserEvent] {
 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
   // Leading and trailing whitespace is trimmed from the fetched tag before it is stored as the
   // referrer.
   Retval.referrer = ParsingUtils.FetchUriEscapedTag(eventString, p).trim
}
 override def Create(): ReferrerUserEvent = {
  return new ReferrerUserEvent()
 }
}
