package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.DOMElementRightClickedSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{ContextUserEventTypeV11, TimedUserEventType}

/**
 * Serializes a right-click on an element as a ContextUserEventTypeV11 that carries the element id.
 */
class ElementRightClickedUserEvent extends  CTUserEvent with  ITimedUserEventConvertibleBase with IHasElementID {
  override def convert(context: RecordingSerializationContext) : TimedUserEventType = {
    val retval = super.createWithTime(() => new ContextUserEventTypeV11())
    // An id of 0, the default when elementId is never set, is rejected before anything is written.
    // This schema type takes the id as a string.
    if (elementId == 0) throw new IllegalArgumentException
    retval.id = elementId.toString()
    retval
  }

  var elementId: Int = _

  override def convertToSessionEvent: DOMElementRightClickedSessionEvent =ModelParser.parseElementRightClickedUserEvent(this)
}
