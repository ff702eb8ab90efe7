/*
 * Contract each action-code parser meets: parse one event at the context's position, and clear
 * prediction state by scope.
 */
package com.dalnorex.pipeline.wrmodel.core

import com.dalnorex.pipeline.wrmodel.parsers.ParserContext
import com.dalnorex.pipeline.wrmodel.userevents.CTUserEvent

trait IUserEventParser {

  def ParseUserEvent(eventString: String, context:ParserContext) : CTUserEvent

  def ResetPredictionState(scope:Int)

}
