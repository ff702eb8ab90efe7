/*
 * Parses action code s into an error event holding a message, a URL and a line. The three tags are
 * read in that order from the shared cursor p. The message and URL are URI-escaped tags, while the
 * line is read as a plain tag.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import scala.collection.JavaConversions._

@UserEventCode(codes = Array("s"))
class ErrorUserEventParser extends CTUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.ErrorUserEvent] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.ErrorUserEvent = {
    new com.dalnorex.pipeline.wrmodel.userevents.ErrorUserEvent();
  }
  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext,p)
    Retval.message=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
    Retval.url=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
    Retval.line=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchTag(eventString,p)
  }

}
