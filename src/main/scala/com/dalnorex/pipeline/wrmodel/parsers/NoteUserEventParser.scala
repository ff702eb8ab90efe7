/*
 * Parses the "p" note event: after the base fields, one URI-escaped tag is read from the shared
 * cursor into Retval.content.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.NoteUserEvent
import System.CsRef

@UserEventCode(codes = Array("p"))
class NoteUserEventParser extends CTUserEventParser[NoteUserEvent]{

  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext, p)
    Retval.content = ParsingUtils.FetchUriEscapedTag(eventString, p)
  }

  override def Create(): NoteUserEvent = new NoteUserEvent();

}
