/*
 * Base parser that turns one encoded event string into an event object through a fixed template.
 * Parse calls Create to make Retval. BeginParse skips the action code and returns the read
 * position. ParseEventSpecificData lets subclasses read their fields from that position, and
 * EndParse reads the time delta. The read position and the running time live in the shared
 * ParserContext, so each step writes the position back before the next step reads it.
 */
package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.core.IUserEventParser
import com.dalnorex.pipeline.wrmodel.parsingutils.ParsingUtils._
import com.dalnorex.pipeline.wrmodel.userevents.{CTUserEvent, ExitPauseEventBase}
import System.CsRef

abstract class CTUserEventParser[TUserEvent <% CTUserEvent] extends IUserEventParser {
    def Create() : TUserEvent
    /**
     * Event under construction; Parse replaces it on every call, so subclass hooks and ParseTime
     * see only the event currently being parsed.
     */
    var Retval : TUserEvent = _

    override def ParseUserEvent(eventString : String,
                                parserContext : ParserContext) : CTUserEvent = {
      return Parse(eventString, parserContext)
    }

    /**
     * No prediction state by default; subclasses that keep some override this.
     */
    override def ResetPredictionState(scope : Int) : Unit = {
    }

    def ParseEventSpecificData(eventString : String,
                               parserContext : ParserContext,
                               p : CsRef[Int]) : Unit = {
    }

    def Parse(eventString : String,
              parserContext : ParserContext) : CTUserEvent = {
      Retval = Create()
      val p = new CsRef[Int](BeginParse(eventString, parserContext))
      ParseEventSpecificData(eventString,
                             parserContext,
                             p)
      // Stores the position advanced by the subclass fields, because EndParse reads the position
      // back from the context, not from p.
      parserContext.Position = p.Value
      EndParse(eventString,
               parserContext)
      return Retval
    }

    def ParseTime(eventString : String,
                  parserContext : ParserContext,
                  userEvent : CTUserEvent,
                  p : CsRef[Int]) : Unit = {
      val deltaTime = FetchE1(eventString,
                              p)
      // Times are delta encoded: a delta of 250 after a context time of 1000 gives 1250, which
      // then becomes the base for the next event.
      userEvent.time = parserContext.Time + deltaTime
      // Exit-pause events also add their pause length, so the running time moves past the pause.
      if (userEvent.isInstanceOf[ExitPauseEventBase]) {
        userEvent.time = userEvent.time + userEvent.asInstanceOf[ExitPauseEventBase].ExitPause.Milliseconds
      }
      parserContext.Time = userEvent.time
    }

    def BeginParse(eventString : String,
                   parserContext : ParserContext) : Int = parserContext.SkipActionCode()

    def EndParse(eventString : String,
                 parserContext : ParserContext) : Int = {
      val p = new CsRef[Int](parserContext.Position)
      ParseTime(eventString,
                parserContext,
                Retval,
                p)
      parserContext.Position = p.Value
      return parserContext.Position
    }

}
