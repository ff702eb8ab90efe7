/*
 * Holds an uploaded location string and passes the whole event to ModelParser to build a
 * LocationUploadSessionEvent.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class LocationUploadUserEvent extends CTUserEvent {
  var location: String = ""

  def convertToSessionEvent(): LocationUploadSessionEvent = ModelParser.parseLocationUploadUserEvent(this)
}
