/*
 * Holds an element id and turns itself into two other forms: convert builds a timed schema record
 * through the inherited createWithTime and copies the id into its eid, while convertToSessionEvent
 * hands the whole event to ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.SubmitAbortSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{SubmitAbortedUserEventType, TimedUserEventType}

class SubmitAbortedUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var elementId: Int = _

  def convert(context : RecordingSerializationContext) : TimedUserEventType = {
    // createWithTime runs before the id check, so it is still called when the id is zero, and only
    // then does the exception follow.
    val userEvent = super.createWithTime(() => new SubmitAbortedUserEventType())
    // Zero, the `= _` default, is rejected with IllegalArgumentException, so elementId must be set
    // before convert runs.
    if (this.elementId == 0) {
      throw new IllegalArgumentException()
    }

    userEvent.eid = this.elementId
    return userEvent
  }

  override def convertToSessionEvent : SubmitAbortSessionEvent = ModelParser.parseSubmitAbortedUserEvent(this)
}
