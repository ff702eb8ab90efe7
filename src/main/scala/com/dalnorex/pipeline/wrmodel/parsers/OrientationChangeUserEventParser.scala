/*
 * Parses the "ZM" orientation-change event, valid from protocol version 13, and stores a single
 * FetchE1 value as Retval.orientation after the base fields.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.OrientationChangeUserEvent
import System.CsRef

@UserEventCode(codes = Array("ZM"))
@ValidFromVersion(version = 13)
class OrientationChangeUserEventParser  extends CTUserEventParser[OrientationChangeUserEvent] {

  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext, p)
    Retval.orientation = ParsingUtils.FetchE1(eventString, p)
    }

  override  def Create(): OrientationChangeUserEvent =   new OrientationChangeUserEvent();
}
