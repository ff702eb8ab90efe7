/*
 * Adds element ID parsing to the common event start. After the base BeginParse runs, one FetchE1
 * value becomes elementId and the advanced offset is returned.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils._
import scala.collection.JavaConversions._

abstract class EventWithElementIDParser[TEvent <% com.dalnorex.pipeline.wrmodel.userevents.CTUserEvent <% com.dalnorex.pipeline.wrmodel.userevents.IHasElementID] extends CTUserEventParser[TEvent] {
  override  def BeginParse(eventString:String, parserContext:ParserContext): Int = {
    // Wrapping the offset in CsRef lets FetchE1 move it in place.
    var p=new CsRef[Int](super.BeginParse(eventString, parserContext))
    Retval.elementId=ParsingUtils.FetchE1(eventString,p);
    p.Value
  }
}
