/*
 * Turns a mouse-over event with a nonzero element id into a timed V11 schema record, or into a
 * session event through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema._

class MouseOverUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var elementId: Int = 0

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime(() => new MouseOverUserEventTypeV11)

    // Zero is the unset default, so an event without an element id cannot be converted.
    if (elementId == 0) throw new IllegalArgumentException()
    userEvent.id = elementId
    userEvent
  }

  def convertToSessionEvent(): MouseOverSessionEvent = ModelParser.parseMouseOverUserEvent(this)
}
