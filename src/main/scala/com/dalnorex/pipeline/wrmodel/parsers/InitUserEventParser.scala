/*
 * Parses action code a into an InitUserEvent holding browser, screen, window, time, language and
 * user ID data. Every value is read in a fixed order from the shared cursor p, so reordering or
 * skipping a read shifts all later fields. Fields after the two user IDs depend on the context's
 * protocol version. V12 adds recorder version and history length, V13 adds classification, layout
 * and mobile flags, and V14 adds pixel ratio and page view counters. The checks are cumulative.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.core.ProtocolVersions
import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils._
import com.dalnorex.pipeline.wrmodel.exceptions.InvalidUIDException
import scala.collection.JavaConversions._

@UserEventCode(codes = Array("a"))
class InitUserEventParser extends com.dalnorex.pipeline.wrmodel.parsers.CTUserEventParser[com.dalnorex.pipeline.wrmodel.userevents.InitUserEvent ] {
  override def Create(): com.dalnorex.pipeline.wrmodel.userevents.InitUserEvent = {
    new com.dalnorex.pipeline.wrmodel.userevents.InitUserEvent()
  }
  override def ParseEventSpecificData(eventString:String, parserContext:ParserContext,p:CsRef[Int]): Unit = {
    super.ParseEventSpecificData(eventString,parserContext,p)
    Retval.navigator=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)
    Retval.platform=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchUriEscapedTag(eventString,p)

    var scrh=new CsRef(0)
    var scrw=new CsRef(0)
    var srcx=new CsRef(0)
    var srcy=new CsRef(0)

    // FetchE2 fills its first reference first, so in these pairs height and top are passed before
    // width and left.
    ParsingUtils.FetchE2(eventString,p,scrh,scrw)
    Retval.screenWidth=scrw.Value
    Retval.screenHeight=scrh.Value

    ParsingUtils.FetchE2(eventString,p,srcy,srcx)
    Retval.browserWindowLeft=srcx.Value
    Retval.browserWindowTop=srcy.Value

    val depth=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchE1(eventString,p)
    Retval.screenDepth=depth

    // The start time arrives as one tag decoded as a base-64 long, while the time zone tag is kept
    // as read.
    Retval.initTime= com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.B64DecLong(com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchTag(eventString,p))
    Retval.timeZone=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchTag(eventString,p)
    var h=new CsRef(0)
    var w=new CsRef(0)

    ParsingUtils.FetchE2(eventString,p,h,w)
    Retval.browserWidth=w.Value
    Retval.browserHeight=h.Value

    var cw=new CsRef(0)
    var ch=new CsRef(0)

    ParsingUtils.FetchE2(eventString,p,ch,cw)
    Retval.clientWidth=cw.Value
    Retval.clientHeight=ch.Value

    // These are fixed-width reads: the mask is two base-64 characters, and the cookie flag is one
    // character left undecoded.
    Retval.eventMask=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.B64Dec(com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchN(eventString,p,2))
    Retval.cookieFlag=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchN(eventString,p,1)
    Retval.language=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchTag(eventString,p)

     // Each user ID half is six base-64 characters.
     val uid=com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.B64Dec(com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchN(eventString,p,6));
     if (uid> scala.Long.MaxValue) {
       throw new InvalidUIDException(uid);
     }
    Retval.UID1 = uid
    Retval.UID2 = com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.B64Dec(com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils.FetchN(eventString,p,6))

    if (parserContext.ProtocolVersion >= ProtocolVersions.V12) {
      Retval.recorderVersionMajor=ParsingUtils.FetchE1(eventString,p)
      Retval.recorderVersionMinor=ParsingUtils.FetchE1(eventString,p)
      Retval.historyLength=ParsingUtils.FetchE1(eventString,p)
    }

    if (parserContext.ProtocolVersion>= ProtocolVersions.V13) {
      val isClassified= ParsingUtils.FetchE1(eventString,p)
      // Flags are sent as numbers, and any value above zero counts as true.
      Retval.isClassifiedInThisSession=isClassified>0
      Retval.orientedLayout=ParsingUtils.FetchOrientedLayout(eventString,p)
      val isMobile= ParsingUtils.FetchE1(eventString,p)
      Retval.isMobile=isMobile>0
    }
    if (parserContext.ProtocolVersion>= ProtocolVersions.V14) {
      // The ratio is sent multiplied by ten, so a read of 15 gives 1.5.
      Retval.devicePixelRatio=ParsingUtils.FetchE1(eventString,p).toFloat/10.0F
      // Counters are filled in the order global, attempted, checked, recorded before the object is
      // attached to the event.
      val pageViewCounters= new  com.dalnorex.pipeline.wrmodel.userevents.WRPageviewCounters
      pageViewCounters.global=ParsingUtils.FetchE1(eventString,p)
      pageViewCounters.attempted=ParsingUtils.FetchE1(eventString,p)
      pageViewCounters.checked=ParsingUtils.FetchE1(eventString,p)
      pageViewCounters.recorded=ParsingUtils.FetchE1(eventString,p)
      Retval.pageViewCounters= pageViewCounters
    }
  }
}
