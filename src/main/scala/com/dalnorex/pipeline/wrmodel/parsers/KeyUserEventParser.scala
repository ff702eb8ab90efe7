/*
 * Parses key events for two action codes: t for key down and u for key up. Both codes read the
 * same FetchE3 pair after the common fields, and only the event type differs.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.userevents._
import com.dalnorex.pipeline.wrmodel.parsingutils._
import scala.collection.JavaConversions._

@UserEventCode(codes = Array("t", "u"))
class KeyUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.KeyUserEvent ]{
  override def  Create():KeyUserEvent = {
    new KeyUserEvent()
  }

  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString,parserContext,p)

    var k = new CsRef[Int](0)
    var kc = new CsRef[Int](0)
    parserContext.ActionCode match
    {
      case "t" =>
        ParsingUtils.FetchE3(eventString, p, k, kc)
        Retval.eventType=KeyUserEvent_KeyEvents.Down
      case "u"=>
        ParsingUtils.FetchE3(eventString, p, k, kc)
        Retval.eventType=KeyUserEvent_KeyEvents.Up
      // Any other action code reads nothing, so keyCode and controlState stay at zero.
      case _ =>
    }
    Retval.keyCode=kc.Value
    Retval.controlState =k.Value
  }
}
