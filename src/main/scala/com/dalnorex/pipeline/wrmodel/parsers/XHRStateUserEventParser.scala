/*
 * Parses event strings tagged ZD, format version 12 and later, into an XHRStateUserEvent carrying
 * an XHR id and a ready state.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.XHRStateUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@ValidFromVersion(version=12)
@UserEventCode(codes=Array("ZD"))
class XHRStateUserEventParser extends CTUserEventParser[XHRStateUserEvent] {

    override def Create(): XHRStateUserEvent={
        return new XHRStateUserEvent
    }

    /**
     * The XHR id and ready state follow the base fields, in that order.
     */
    override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int])={
        super.ParseEventSpecificData(eventString, parserContext, p);
        // Both reads share the cursor p and move it forward, so the id has to be read before the
        // ready state.
        this.Retval.XHRID = FetchE1(eventString, p);
        this.Retval.ReadyState = FetchE1(eventString, p);
    }
        
}
