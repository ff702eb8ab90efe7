/*
 * Parses action code P into an exec event. After the common fields, a single URI-escaped tag read
 * from the shared cursor p becomes the code field, with no version checks.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import scala.collection.JavaConversions._

@UserEventCode(codes = Array("P"))
class ExecUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.ExecUserEvent] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.ExecUserEvent = {
    new com.dalnorex.pipeline.wrmodel.userevents.ExecUserEvent()
  }
  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext,p)
    Retval.code=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
  }

}
