/*
 * Turns an action string into user events. At the shared context's position it reads an action
 * code, which is one character, or two when the first is 'Z'. It hands the whole string and the
 * context to the parser picked for that code and version, and that parser must advance Position.
 * Parsers are cached per code across calls.
 */
package com.dalnorex.pipeline.wrmodel.core

import com.dalnorex.pipeline.wrmodel.events.SessionEventBase
import com.dalnorex.pipeline.wrmodel.parsers.{ParserContext, PredictionScopes}
import com.dalnorex.pipeline.wrmodel.userevents.CTUserEvent

import scala.collection.mutable
import scala.collection.mutable.ListBuffer

class CTMessageParser {

  private val mParserInstances: mutable.Map[String,IUserEventParser] = mutable.Map[String,IUserEventParser]()
  private val mParserContext = new ParserContext()

  def parseActionString(actionString:String, protocolVersion:Int): Traversable[SessionEventBase] =
  {
    val legacyActions = ParseRawActionString(actionString, protocolVersion)
    legacyActions.map(_.convertToSessionEvent)
  }

  def ParseRawActionString(actionString:String, protocolVersion:Int): Traversable[CTUserEvent] =
  {
    val userEvents = new ListBuffer[CTUserEvent]()

    //Loop over parsers and reset their scope
    mParserInstances.values.foreach(_.ResetPredictionState(PredictionScopes.Message))

    mParserContext.ProtocolVersion = protocolVersion
    mParserContext.Position = 0
    mParserContext.Time = 0

    while (mParserContext.Position < actionString.length)
    {
      val actionCode = new StringBuffer(actionString.charAt(mParserContext.Position).toString)

      // A 'Z' starts a two-character code, e.g. "ZQ..." yields code "ZQ"; other codes are one
      // character.
      if (actionCode.charAt(0) == 'Z')
        actionCode.append(actionString.charAt(mParserContext.Position + 1).toString)

      mParserContext.ActionCode = actionCode.toString

      val parser = GetExistingParserForUserEventCode(mParserContext.ActionCode, protocolVersion)

      val userEvent = parser.ParseUserEvent(actionString, mParserContext)
      userEvents += userEvent
    }

    userEvents
  }

  def GetExistingParserForUserEventCode(actionCode:String, protocolVersion:Int ) : IUserEventParser = {

    mParserInstances.getOrElse(actionCode, {
      val clazz = UserEventRegistrar.GetParserTypeForUserEventCode(actionCode, protocolVersion)
      // Codes mapped to the same class share one instance, so they also share prediction state.
      val parser = mParserInstances.values.find(_.getClass.getName == clazz.getName).getOrElse(clazz.newInstance().asInstanceOf[IUserEventParser])
      mParserInstances.put(actionCode, parser)
      parser
    })
  }
}
