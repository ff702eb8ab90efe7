/*
 * Parses the event registered under code "o": after the inherited fields, it reads one URI-escaped
 * tag from the string into the event's content.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.TagUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@UserEventCode(codes=Array("o"))
class TagUserEventParser extends CTUserEventParser[TagUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]){
    super.ParseEventSpecificData(eventString,parserContext,p)
    this.Retval.content = FetchUriEscapedTag(eventString,p)
  }
  override def Create(): TagUserEvent={
    return new TagUserEvent
  }
}
