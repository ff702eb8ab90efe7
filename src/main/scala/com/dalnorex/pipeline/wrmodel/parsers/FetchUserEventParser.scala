/*
 * Parses action code L into a fetch event. After the common fields come two URI-escaped tags: the
 * first becomes fetchFrom and the second location. Their read order on the shared cursor p decides
 * which field gets which value.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import scala.collection.JavaConversions._

@UserEventCode(codes = Array("L"))
class FetchUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.FetchFromUserEvent ]{
  override def  Create():com.dalnorex.pipeline.wrmodel.userevents.FetchFromUserEvent = {
    return new com.dalnorex.pipeline.wrmodel.userevents.FetchFromUserEvent()
  }

  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]):Unit= {
    super.ParseEventSpecificData(eventString,parserContext,p)
    Retval.fetchFrom= com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
    Retval.location= com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
  }
}
