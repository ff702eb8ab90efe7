/*
 * Serializes focus on an element as a timed FocusUserEventTypeV11 that carries the element id.
 * Conversion to a session event goes through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.DOMFocusSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{FocusUserEventTypeV11, TimedUserEventType}

class FocusUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val retval = super.createWithTime(() => new FocusUserEventTypeV11())
    // 0, the default when elementId is never set, makes convert throw instead of emitting an event
    // with no element.
    if (elementId == 0) throw new IllegalArgumentException()
    retval.id = elementId
    retval
  }
  var elementId: Int = _

  override def convertToSessionEvent: DOMFocusSessionEvent = ModelParser.parseFocusUserEvent(this)
}
