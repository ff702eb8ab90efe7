/*
 * A user event with no data of its own, turned into a ping session event through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.PingSessionEvent

class PingUserEvent extends CTUserEvent {

  override def convertToSessionEvent: PingSessionEvent = {
    ModelParser.parsePingUserEvent(this)
  }
}
