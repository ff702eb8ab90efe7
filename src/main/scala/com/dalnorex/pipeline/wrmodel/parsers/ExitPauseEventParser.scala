/*
 * Reads a two-character base-64 pause after the common fields and stores it as a TimeSpan of that
 * many milliseconds.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import scala.collection.JavaConversions._

abstract class ExitPauseEventParser[TEvent <% com.dalnorex.pipeline.wrmodel.userevents.ExitPauseEventBase]  extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[TEvent ] {
  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString, parserContext,p)
    val exitPause = com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.B64Dec(System.CsScala.Substring(eventString, p.Value, 2))
    // Substring does not move the cursor, so it is advanced by hand past the two characters just
    // read.
    p.Value += 2
    Retval.ExitPause= System.TimeSpan.FromMilliseconds(exitPause.toDouble)
  }
}
