/*
 * Records a change to a control's selected index on one element. The event converts either into a
 * time-stamped ControlChangedUserEventTypeV11, carrying the element id as id and the index as v,
 * or into a session event through the model parser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{ControlChangedUserEventTypeV11, TimedUserEventType}

class ControlChangedUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var index: Int = _
  var elementId: Int = _

  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = this.createWithTime(() => new ControlChangedUserEventTypeV11)
    userEvent.id = this.elementId
    userEvent.v = this.index
    userEvent
  }

  override def convertToSessionEvent: ControlChangedSessionEvent = ModelParser.parseControlChangedUserEvent(this)

}
