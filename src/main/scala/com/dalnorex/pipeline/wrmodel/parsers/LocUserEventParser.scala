/*
 * Parses the "J" location event. After the base fields it reads one tag and stores it
 * URI-unescaped as Retval.location, so "a%20b" becomes "a b".
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.LocationUserEvent
import System.{Uri, CsRef}

@UserEventCode(codes = Array("J"))
class LocUserEventParser extends CTUserEventParser[LocationUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {

    super.ParseEventSpecificData(eventString, parserContext, p)
    Retval.location = Uri.UnescapeDataString(ParsingUtils.FetchTag(eventString,p))

  }
  override def Create(): LocationUserEvent =  new LocationUserEvent();
}
