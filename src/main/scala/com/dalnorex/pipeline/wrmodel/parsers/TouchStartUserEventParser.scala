/*
 * Parses touch-start events with code "ZL" from version 13 on: after the inherited fields it reads
 * three single values, then one x/y pair, all through the same cursor p.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.TouchStartUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@ValidFromVersion(version=13)
@UserEventCode(codes = Array("ZL"))
class TouchStartUserEventParser extends CTUserEventParser[TouchStartUserEvent] {

     override def ParseEventSpecificData(eventString: String,  parserContext: ParserContext, p: CsRef[Int]):Unit={
        super.ParseEventSpecificData(eventString, parserContext, p);
        // These reads share p, so their order must match the order of the fields in the string.
        this.Retval.elementId = FetchE1(eventString, p); 
        this.Retval.touchId = FetchE1(eventString, p);
        this.Retval.touchCount = FetchE1(eventString, p); 
        // FetchE2 returns its two results through these references, and they are then copied onto
        // the event.
        val x = new CsRef[Int](0)
        val y = new CsRef[Int](0)
        FetchE2(eventString, p, x, y)
        this.Retval.x=x.Value;
        this.Retval.y=y.Value;
    }        

    override def Create():TouchStartUserEvent = new TouchStartUserEvent
    
}
