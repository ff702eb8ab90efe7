/*
 * Parses scroll events for codes d, D, e and E. Lowercase codes add the read magnitude to a
 * running per-axis position kept in this parser instance, and uppercase codes subtract it. The
 * updated position, not the value read, becomes scrollingDistance. ResetPredictionState zeroes
 * both axes.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import System.CsRef
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.ScrollUserEvent
import com.dalnorex.pipeline.wrmodel.userevents.ScrollUserEvent_ScrollingDirection

@UserEventCode(codes = Array("d","D","e","E"))
class ScrollUserEventParser() extends CTUserEventParser[ScrollUserEvent] {
 private var mXScrollPrediction : Int = 0
 private var mYScrollPrediction : Int = 0

 override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
  super.ParseEventSpecificData(eventString, parserContext, p) // Always call the base class's method first.
  var value:Int = 0
  parserContext.ActionCode match {
   case "d" =>
    Retval.direction = ScrollUserEvent_ScrollingDirection.X
    // Example: with mXScrollPrediction at 100, d reading 30 gives 130, and a following D reading
    // 50 gives 80.
    mXScrollPrediction = ParsingUtils.FetchE1(eventString, p) + mXScrollPrediction
    value = mXScrollPrediction
   case "D" =>
    Retval.direction = ScrollUserEvent_ScrollingDirection.X
    mXScrollPrediction = -ParsingUtils.FetchE1(eventString, p) + mXScrollPrediction
    value = mXScrollPrediction
   case "e" =>
    Retval.direction = ScrollUserEvent_ScrollingDirection.Y
    mYScrollPrediction = ParsingUtils.FetchE1(eventString, p) + mYScrollPrediction
    value = mYScrollPrediction
   case "E" =>
    Retval.direction = ScrollUserEvent_ScrollingDirection.Y
    mYScrollPrediction = -ParsingUtils.FetchE1(eventString, p) + mYScrollPrediction
    value = mYScrollPrediction
   // Any other action code leaves direction as it is and value at 0, so scrollingDistance becomes
   // 0 and neither prediction changes.
   case _ =>
  }

  Retval.scrollingDistance = value

 }
 /**
  * Both known scopes zero the two axes; other scope values keep them.
  */
 override def ResetPredictionState(scope: Int): Unit = {
  scope match {
   case PredictionScopes.Message | PredictionScopes.Session =>
    mXScrollPrediction = 0
    mYScrollPrediction = 0
   case _ =>
  }
 }
 override def Create(): ScrollUserEvent = {
  return new ScrollUserEvent()
 }
}
