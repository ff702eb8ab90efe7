/*
 * Parses the two-character action code ZQ into a JSON message event. After the common fields, one
 * URI-escaped tag from the shared cursor p becomes jsonText. The text is not parsed as JSON here.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import scala.collection.JavaConversions._
import com.dalnorex.pipeline.wrmodel.userevents.JSONMessageUserEvent

@UserEventCode(codes = Array("ZQ"))
class JSONMessageEventParser extends CTUserEventParser[JSONMessageUserEvent ] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.JSONMessageUserEvent = {
    new com.dalnorex.pipeline.wrmodel.userevents.JSONMessageUserEvent()
  }

  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]):Unit= {
    super.ParseEventSpecificData(eventString, parserContext,p)
    Retval.jsonText=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
  }
}
