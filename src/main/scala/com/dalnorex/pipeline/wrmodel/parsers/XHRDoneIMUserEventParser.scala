/*
 * Extends XHR-done parsing for code "ZP" from version 14. Before the inherited end parsing, it
 * reads a fetch URL and a rewrite flag at the context position and stores them on the event.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.XHRFetchData
import System.{CsRef, Uri}

@ValidFromVersion(version=14)
@UserEventCode(codes=Array("ZP"))
class XHRDoneIMUserEventParser extends XHRDoneUserEventParser {

  override def EndParse(eventString: String, parserContext: ParserContext): Int ={
    // reads the fetch URL and the rewrite flag before the base end parsing
    val p= new CsRef[Int](parserContext.Position)
    val fetchData= new XHRFetchData()

    fetchData.FetchURL = new Uri(ParsingUtils.FetchUriEscapedTag(eventString, p));
    // Any nonzero value counts as true.
    fetchData.ApplyRewriteRulesInFetcher = ParsingUtils.FetchE1(eventString, p)!=0;
    this.Retval.XHRFetchData=fetchData

    // Writes the moved cursor back, so the base EndParse resumes after the two new fields.
    parserContext.Position=p.Value
    return super.EndParse(eventString, parserContext)
  }

}
