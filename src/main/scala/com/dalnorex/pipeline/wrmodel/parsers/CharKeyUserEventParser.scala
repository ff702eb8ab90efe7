/*
 * Parses action codes M, N and v into CharKeyUserEvent char codes. M and N are delta coded against
 * mCharCodePrediction, the last char code this parser produced, so events must be parsed in stream
 * order. ResetPredictionState clears the prediction at message and session boundaries. A v event
 * carries an absolute value and leaves the prediction untouched.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.CharKeyUserEvent
import System.CsRef
@UserEventCode(codes = Array("M", "N", "v"))
class CharKeyUserEventParser extends CTUserEventParser[CharKeyUserEvent] {
  override def ParseEventSpecificData(eventString : String,
                                      parserContext : ParserContext,
                                      p : CsRef[Int]) : Unit = {
    super.ParseEventSpecificData(eventString,
                                 parserContext,
                                 p)
    parserContext.ActionCode match {
      // "M" and "N" carry a positive or negative delta from the previous char code
      case "M" => {
        Retval.charCode = FetchE1(eventString,
                                  p) + mCharCodePrediction
        // Example: with prediction 65, M with 2 gives 67, and 67 becomes the base for the next
        // delta.
        mCharCodePrediction = Retval.charCode
      }
      case  "N" => {
        Retval.charCode = - FetchE1(eventString,
                                  p) + mCharCodePrediction
        mCharCodePrediction = Retval.charCode
      }
      // "v" packs the char code with the control state in the lowest two bits
      case "v" => {
        val w = FetchE1(eventString,
                        p)
        // For w = 29 this gives charCode 7 and controlState 1.
        val kc = w / 4
        val k = w % 4
        Retval.charCode = kc
        Retval.controlState = k
      }
      case _ => {
      }
    }
  }

  /**
   * Last char code decoded from M or N; it starts at 0 as the Int default.
   */
  private var mCharCodePrediction : Int = _
  /**
   * Other scopes keep the prediction as it is.
   */
  override def ResetPredictionState(scope : Int) : Unit = {
    scope match {
      case PredictionScopes.Message => {
        mCharCodePrediction = 0
      }
      case PredictionScopes.Session => {
        mCharCodePrediction = 0
      }
      case _ => {
      }
    }
  }

  override def Create(): CharKeyUserEvent = new CharKeyUserEvent()
}
