package com.dalnorex.pipeline.wrmodel.parsers

import com.dalnorex.pipeline.wrmodel.userevents.ElementPositionChangedUserEvent

/**
 * Action code "I"; all parsing is done in ElementPositionUserEventParserBase.
 */
@UserEventCode(codes = Array("I"))
class ElementPositionChangedUserEventParser extends ElementPositionUserEventParserBase[ElementPositionChangedUserEvent] {
  override def Create(): ElementPositionChangedUserEvent = new ElementPositionChangedUserEvent()
}
