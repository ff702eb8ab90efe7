/*
 * Parses the "H" link event, valid from protocol version 11, into an element ID and a URI-escaped
 * URL read after the base fields.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.LinkUserEvent
import System.CsRef

@UserEventCode(codes = Array("H"))
@ValidFromVersion(version = 11)
class LinkUserEventParser extends CTUserEventParser[LinkUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext, p)

    // The base fields must be read first, because every read here shares the one cursor p.
    Retval.elementId = ParsingUtils.FetchE1(eventString, p)
    Retval.url = ParsingUtils.FetchUriEscapedTag(eventString, p)

  }

  override def Create(): LinkUserEvent = new LinkUserEvent();
}
