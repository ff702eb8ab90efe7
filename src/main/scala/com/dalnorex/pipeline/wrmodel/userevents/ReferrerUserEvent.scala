/*
 * Carries a referrer string, null until it is set, and becomes a referrer session event through
 * ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.ReferrerSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class ReferrerUserEvent extends CTUserEvent {
  var referrer: String = null

  override def convertToSessionEvent: ReferrerSessionEvent = {
    ModelParser.parseReferrerUserEvent(this)
  }

}
