/*
 * Represents a mouse-out user event that converts either into a timed V11 schema object or,
 * through the model parser, into a session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema._

class MouseOutUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {

  /**
   * Context is unused. Only what createWithTime fills in is carried.
   */
  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    // Hands createWithTime a factory for a new V11 object and returns its result unchanged.
    super.createWithTime(() => new MouseOutUserEventTypeV11)
  }

  def convertToSessionEvent(): MouseOutSessionEvent = ModelParser.parseMouseOutUserEvent(this)
}
