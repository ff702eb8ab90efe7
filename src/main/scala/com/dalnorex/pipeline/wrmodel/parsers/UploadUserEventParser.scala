/*
 * Parses code "O" events up to version 11, reading one value into Count after the inherited
 * fields. UploadStreamUserEventParser declares the same code from version 12.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.UploadUserEvent
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import System.CsRef

@ValidUntilVersion(version=11)
@UserEventCode(codes=Array("O"))
class UploadUserEventParser extends CTUserEventParser[UploadUserEvent] {

    override def Create(): UploadUserEvent={
        return new UploadUserEvent
    }
    
    override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int])={
        super.ParseEventSpecificData(eventString, parserContext, p);
        this.Retval.Count= FetchE1(eventString, p)
    }
}
