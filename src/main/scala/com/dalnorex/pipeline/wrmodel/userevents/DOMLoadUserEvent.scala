/*
 * Marks a DOM load and has no fields of its own. convert yields only a time-stamped
 * DOMLoadUserEventType, and convertToSessionEvent passes the event to the model parser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{DOMLoadUserEventType, TimedUserEventType}

class DOMLoadUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  def convert(context: RecordingSerializationContext): TimedUserEventType = this.createWithTime(() => new DOMLoadUserEventType)

  override def convertToSessionEvent: DOMLoadSessionEvent = ModelParser.parseDOMLoadUserEvent(this)
}
