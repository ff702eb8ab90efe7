/*
 * Records a failed submit that may be tied to an element: convert builds a timestamped
 * SubmitFailUserEventType and sets the element id only when it is non-zero, and
 * convertToSessionEvent delegates to ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.SubmitFailureSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{SubmitFailUserEventType, TimedUserEventType}

class SubmitFailUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var elementId: Int = _

  def convert(context : RecordingSerializationContext) : TimedUserEventType = {
    val userEvent = super.createWithTime(() => new SubmitFailUserEventType())
    // The element id is optional here; it is only marked as specified when known
    userEvent.eidSpecified = false
    // For example, elementId 42 yields eid 42 with eidSpecified true, while elementId 0 leaves
    // eidSpecified false and eid unset.
    if (this.elementId != 0) {
      userEvent.eidSpecified = true
      userEvent.eid = this.elementId
    }
    return userEvent
  }

  override def convertToSessionEvent : SubmitFailureSessionEvent = ModelParser.parseSubmitFailUserEvent(this)
}
