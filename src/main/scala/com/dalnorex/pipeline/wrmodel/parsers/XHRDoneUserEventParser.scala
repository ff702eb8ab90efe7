/*
 * Turns an event string tagged ZE, from format version 12 on, into an XHRDoneUserEvent. The base
 * parser reads the common fields, then this parser reads its own fields through the shared cursor
 * p.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.XHRDoneUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@ValidFromVersion(version=12)
@UserEventCode(codes=Array("ZE"))
class XHRDoneUserEventParser extends CTUserEventParser[XHRDoneUserEvent] {

    override def Create(): XHRDoneUserEvent={
        return new XHRDoneUserEvent
    }

    /**
     * Field order after the base fields: XHR id, status, escaped status text, stream id.
     */
    override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int])={
        super.ParseEventSpecificData(eventString, parserContext, p);
        this.Retval.XHRID = FetchE1(eventString, p);
        this.Retval.Status = FetchE1(eventString, p);
        // Status text goes through the escaped-tag fetch rather than FetchE1. Reordering these
        // reads would shift every later field.
        this.Retval.StatusText= FetchUriEscapedTag(eventString, p)
        this.Retval.streamId= FetchE1(eventString, p)
    }
        
}
