/*
 * A reset event tied to one element id. It converts into a version-11 reset schema record, or
 * through ModelParser into a DOM reset session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser

class ResetUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var elementId = 0

  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    var userEvent = super.createWithTime[ResetUserEventTypeV11](() => new ResetUserEventTypeV11())
    // Zero is the unset default, so a reset without an element id is rejected with
    // IllegalArgumentException after the timed record has been built.
    if (elementId == 0)
      throw new IllegalArgumentException
    userEvent.id = elementId
    userEvent
  }

  override def convertToSessionEvent : DOMResetSessionEvent = {
    ModelParser.parseResetUserEvent(this)
  }
}
