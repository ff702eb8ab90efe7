/*
 * Holds a device orientation value and converts it into two other forms: a timed serialized event
 * built through the inherited createWithTime, and a session event produced by ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events.OrientationChangeSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class OrientationChangeUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  /**
   * Defaults to 0 when never set, and that 0 is copied into the converted event unchanged.
   */
  var orientation : Int = 0

  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    // The factory lambda lets createWithTime build and return the concrete event type, so the
    // orientation is copied only after that call.
    var userEvent = super.createWithTime[OrientationChangeUserEventType](() => new OrientationChangeUserEventType())
    userEvent.Orientation = orientation
    userEvent
  }
  override def convertToSessionEvent: OrientationChangeSessionEvent = {
    ModelParser.parseOrientationChangeUserEvent(this)
  }
}
