/*
 * Parses user events coded "K" into a LocationUploadUserEvent, reading the shared fields through
 * the base parser and then a URI-escaped location tag from the same cursor.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.LocationUploadUserEvent
import System.CsRef

@UserEventCode(codes = Array("K"))
class LocUUserEventParser extends CTUserEventParser[LocationUploadUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {

    // This base call runs first and moves p, so the location read below starts where the shared
    // fields end.
    super.ParseEventSpecificData(eventString, parserContext, p)
    // Unlike LocUserEventParser, the location is read with FetchUriEscapedTag rather than FetchTag
    // plus Uri.UnescapeDataString.
    Retval.location = ParsingUtils.FetchUriEscapedTag(eventString,p)

  }
  override def Create(): LocationUploadUserEvent =  new LocationUploadUserEvent();
}
