/*
 * Turns a recorded submit-success event into a timed serialization record that carries its element
 * id only when one is set, and hands itself to the model parser to become a session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.SubmitSuccessSessionEvent

class SubmitSuccessUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var elementId: Int = _

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
      // The base method is given a factory function rather than an instance, so it creates the
      // record itself.
      val userEvent = super.createWithTime[SubmitSuccessUserEventType] {
        () => new SubmitSuccessUserEventType()
      }

      // An elementId of 0, the default, counts as no element: eidSpecified stays false and eid is
      // left unwritten.
      userEvent.eidSpecified = false
      if (elementId != 0) {
        userEvent.eidSpecified = true
        userEvent.eid = elementId
      }

      userEvent
    }

  /**
   * The session event's content is built entirely by ModelParser from this object's fields.
   */
  override def convertToSessionEvent: SubmitSuccessSessionEvent = ModelParser.parseSubmitSuccessUserEvent(this)
}
