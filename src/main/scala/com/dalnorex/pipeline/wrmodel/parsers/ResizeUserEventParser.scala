/*
 * Parses resize events with code k, whose sizes arrive as differences from the previous resize
 * event handled by the same parser instance. Each value read is added to its stored prediction,
 * and the sum is both set on the event and kept as the new prediction, so events must be parsed in
 * stream order. Protocol V13 and later also carry scroll size and the layout viewport.
 * ResetPredictionState zeroes every prediction, so the next event's values are taken as absolute.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.core.ProtocolVersions
import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.ResizeUserEvent

@UserEventCode(codes = Array("k"))
class ResizeUserEventParser() extends CTUserEventParser[ResizeUserEvent] {
 /**
  * Running last-seen values, one per dimension; each starts at 0, so the first event after
  * construction or a reset stores exactly what it reads.
  */
 private var mPredictionWidth : Int = 0
 private var mPredictionHeight : Int = 0
 private var mPredictionClientWidth : Int = 0
 private var mPredictionClientHeight : Int = 0
 private var mPredictionScrollWidth : Int = 0
 private var mPredictionScrollHeight : Int = 0
 private var mPredictionLayoutWidth : Int = 0
 private var mPredictionLayoutHeight : Int = 0

 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
  val x = new CsRef[Int](0)
  val y = new CsRef[Int](0)

  ParsingUtils.FetchE2(eventString, p, x, y)
  // Example: with mPredictionWidth at 1024, a read x of -24 gives a width of 1000, which becomes
  // the prediction for the next event.
  Retval.width = (x.Value + mPredictionWidth)
  mPredictionWidth = Retval.width
  Retval.height = (y.Value + mPredictionHeight)
  mPredictionHeight = Retval.height

  ParsingUtils.FetchE2(eventString, p, x, y)
  Retval.clientWidth = (x.Value + mPredictionClientWidth)
  mPredictionClientWidth = Retval.clientWidth
  Retval.clientHeight = (y.Value + mPredictionClientHeight)
  mPredictionClientHeight = Retval.clientHeight

  // Older protocol versions stop after the client size, leaving the scroll and layout fields and
  // their predictions untouched.
  if (parserContext.ProtocolVersion >= ProtocolVersions.V13)
  {
   val sw = new CsRef[Int](0)
   val sh = new CsRef[Int](0)

   // Scroll size is read with FetchE4 rather than FetchE2, but it is added onto its predictions in
   // the same way.
   ParsingUtils.FetchE4(eventString, p, sw, sh)
   Retval.scrollWidth = (sw.Value + mPredictionScrollWidth)
   mPredictionScrollWidth = Retval.scrollWidth
   Retval.scrollHeight = (sh.Value + mPredictionScrollHeight)
   mPredictionScrollHeight = Retval.scrollHeight

   Retval.orientedLayout = ParsingUtils.FetchOrientedLayout(eventString, p)
   // Only the viewport width and height of the fetched layout are delta-decoded; any other fields
   // of orientedLayout are stored as read.
   Retval.orientedLayout.layoutViewportWidth = Retval.orientedLayout.layoutViewportWidth + mPredictionLayoutWidth
   mPredictionLayoutWidth = Retval.orientedLayout.layoutViewportWidth
   Retval.orientedLayout.layoutViewportHeight = Retval.orientedLayout.layoutViewportHeight + mPredictionLayoutHeight
   mPredictionLayoutHeight = Retval.orientedLayout.layoutViewportHeight

  }
 }

 /**
  * Both known scopes clear all eight predictions; any other scope value leaves them in place.
  */
 override def ResetPredictionState(scope: Int): Unit = {
  scope match {
   case PredictionScopes.Message | PredictionScopes.Session =>
    mPredictionWidth = 0
    mPredictionHeight = 0
    mPredictionClientWidth = 0
    mPredictionClientHeight = 0
    mPredictionScrollWidth = 0
    mPredictionScrollHeight = 0
    mPredictionLayoutWidth = 0
    mPredictionLayoutHeight = 0
   case _ =>
  }
 }
 override def Create(): ResizeUserEvent = {
  return new ResizeUserEvent()
 }
}
