/*
 * Parses code "O" events from version 12 on, reading one value into streamId after the inherited
 * fields. UploadUserEventParser declares the same code, marked valid until version 11.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.UploadStreamUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@ValidFromVersion(version=12)
@UserEventCode(codes=Array("O"))
class UploadStreamUserEventParser extends CTUserEventParser[UploadStreamUserEvent] {

    override def Create(): UploadStreamUserEvent={
        return new UploadStreamUserEvent
    }
    
    override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int])={
        super.ParseEventSpecificData(eventString, parserContext, p);
        this.Retval.streamId= FetchE1(eventString, p)
    }
}
