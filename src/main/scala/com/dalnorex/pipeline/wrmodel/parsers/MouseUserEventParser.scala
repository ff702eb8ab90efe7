/*
 * Parses the mouse codes "f" to "j" into move, down and up events. For "g", "h" and "j" the button
 * and key state is read before the coordinates. Coordinates arrive as deltas and become absolute
 * through running totals held on the parser instance, so one instance must see the events in
 * order, and ResetPredictionState clears the totals.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils
import com.dalnorex.pipeline.wrmodel.userevents.{MouseUserEvent_MouseEvents, MouseUserEvent}
import System.CsRef

@UserEventCode(codes = Array("f","g","h","i","j"))
class MouseUserEventParser extends CTUserEventParser[MouseUserEvent] {

  /**
   * These hold the last absolute x and y. They start at 0, so the first delta after a reset is
   * taken as absolute.
   */
  private var mXPrediction : Int = _;
  private var mYPrediction : Int = _;

  override def ParseEventSpecificData(eventString: String, parserContext: ParserContext, p: CsRef[Int]): Unit = {
    val x,y,b,k = new CsRef(0);

    super.ParseEventSpecificData(eventString, parserContext, p)

    parserContext.ActionCode match
    {
      case "f" =>
        Retval.eventType = MouseUserEvent_MouseEvents.MouseMove
        ParsingUtils.FetchE2(eventString, p,x,y)
      case "g" =>
        ParsingUtils.FetchEbk(eventString, p, b,k)
        ParsingUtils.FetchE2(eventString, p,x,y)
        Retval.eventType = MouseUserEvent_MouseEvents.MouseMove
        Retval.buttonsState = b.Value
        Retval.keyState = k.Value
      case "h" =>
        ParsingUtils.FetchEbk(eventString, p,b,k)
        ParsingUtils.FetchE2(eventString, p,x,y)
        Retval.eventType = MouseUserEvent_MouseEvents.MouseDown
        Retval.buttonsState = b.Value
        Retval.keyState = k.Value
      case "i" =>
        Retval.eventType = MouseUserEvent_MouseEvents.MouseUp
        ParsingUtils.FetchE2(eventString, p,x,y)
      case "j" =>
        ParsingUtils.FetchEbk(eventString, p,b,k)
        ParsingUtils.FetchE2(eventString, p,x,y)
        Retval.eventType = MouseUserEvent_MouseEvents.MouseUp
        Retval.buttonsState = b.Value
        Retval.keyState = k.Value
      // An unknown code leaves eventType unset and x, y at 0, so the event repeats the previous
      // position.
      case _ =>
    }

    // Coordinates are sent relative to the previous position
    Retval.x = x.Value + mXPrediction
    // For example, a previous position of (100, 50) with deltas (5, -3) gives (105, 47), which
    // becomes the new prediction.
    Retval.y = y.Value + mYPrediction

    mXPrediction = Retval.x;
    mYPrediction = Retval.y;
  }

  override def ResetPredictionState (scope : Int) :  Unit  = {
    // Every other scope keeps the running totals.
    if (scope==PredictionScopes.Message || scope == PredictionScopes.Session)
    {
      mXPrediction = 0;
      mYPrediction = 0;
    }
  }

  override def Create(): MouseUserEvent = new MouseUserEvent();

}
