/*
 * Parses the "b" load event into browser, client and document sizes, and also an oriented layout
 * for protocol V13 and later. Every read shares the cursor p, so the order of the calls must
 * follow the order of the fields in the string.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.core.ProtocolVersions
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.LoadUserEvent
import System.CsRef

@UserEventCode(codes = Array("b"))
class LoadUserEventParser extends CTUserEventParser[LoadUserEvent] {
  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {

    super.ParseEventSpecificData(eventString, parserContext, p)

    val h,w,ch,cw,sw,sh = new CsRef[Int](0)

    // In each FetchE2 pair the first reference becomes a height and the second a width, while the
    // FetchE4 pair is mapped width first.
    ParsingUtils.FetchE2(eventString, p,h,w)
    ParsingUtils.FetchE2(eventString, p,ch,cw)
    ParsingUtils.FetchE4(eventString, p,sw,sh)

    Retval.browserWidth = w.Value
    Retval.browserHeight = h.Value
    Retval.clientWidth = cw.Value
    Retval.clientHeight = ch.Value
    Retval.documentWidth = sw.Value
    Retval.documentHeight = sh.Value

    // Below V13, orientedLayout is left unset and nothing more is read.
    if (parserContext.ProtocolVersion >= ProtocolVersions.V13) {
      Retval.orientedLayout = ParsingUtils.FetchOrientedLayout(eventString, p)
    }
  }

  override def Create(): LoadUserEvent = new LoadUserEvent();
}
