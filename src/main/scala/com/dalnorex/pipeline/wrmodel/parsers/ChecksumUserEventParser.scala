/*
 * Shared base for checksum events: after the common action-code handling, it reads a fixed
 * six-character field and stores its B64Dec decoding as the checksum. The time delta that follows
 * is then read by EndParse.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.ChecksumUserEvent
import System.CsRef

abstract class ChecksumUserEventParser[TEvent <% ChecksumUserEvent] extends CTUserEventParser[TEvent] {
  override def ParseEventSpecificData(eventString : String,
                                      parserContext : ParserContext,
                                      p : CsRef[Int]) : Unit = {

    super.ParseEventSpecificData(eventString,
                                 parserContext,
                                 p)
    // Exactly six characters are consumed here, before the time delta that EndParse reads.
    Retval.checksum = B64Dec(FetchN(eventString,
                                    p,
                                    6))
  }
}
