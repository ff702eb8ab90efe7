/*
 * Parses action code q into a field event holding a name and a value. Both are URI-escaped tags
 * read one after another from the shared cursor p, name first, so swapping the two lines would
 * swap the fields.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import scala.collection.JavaConversions._

@UserEventCode(codes = Array("q"))
class FieldUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.FieldUserEvent ] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.FieldUserEvent = {
    new com.dalnorex.pipeline.wrmodel.userevents.FieldUserEvent();
  }

  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]):Unit= {
    super.ParseEventSpecificData(eventString, parserContext,p)
    Retval.fieldName=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
    Retval.fieldValue=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
  }
}
