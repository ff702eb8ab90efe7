/*
 * Holds a fetch source and a location, both empty by default, and converts only to a session event
 * through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.FetchSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class FetchFromUserEvent extends CTUserEvent {
   var fetchFrom: String = ""
    var location: String = ""

  override def convertToSessionEvent: FetchSessionEvent = ModelParser.parseFetchFromUserEvent(this)

}
