/*
 * Builds an XHROpenUserEvent from an event string tagged ZC, format version 12 and later. Create
 * supplies the empty event and ParseEventSpecificData fills it field by field.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.XHROpenUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@ValidFromVersion(version=12)
@UserEventCode(codes=Array("ZC"))
class XHROpenUserEventParser extends CTUserEventParser[XHROpenUserEvent] {

    override def Create(): XHROpenUserEvent={
        return new XHROpenUserEvent
    }

    /**
     * Field order after the base fields: XHR id, escaped URL, method.
     */
    override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int])={
        // This call must run first, so that p has moved past the base fields before the XHR id is
        // read.
        super.ParseEventSpecificData(eventString, parserContext, p);
        this.Retval.XHRID = FetchE1(eventString, p);
        this.Retval.URL = FetchUriEscapedTag(eventString, p);
        this.Retval.Method = FetchE1(eventString, p);
    }
        
}
