/*
 * Converts a click on an element into a time-stamped click record whose id is the element id
 * written as text.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{ClickUserEventTypeV11, TimedUserEventType}

class ElementClickedUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase with IHasElementID {
  var elementId: Int = _

  def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = this.createWithTime(() => new ClickUserEventTypeV11)
    // Zero is rejected with an IllegalArgumentException, so an unset elementId never reaches the
    // record; for example, 42 is written as "42".
    if(this.elementId != 0) userEvent.id = this.elementId.toString
    else throw new IllegalArgumentException
    userEvent
  }

  override def convertToSessionEvent: DOMElementClickedSessionEvent = ModelParser.parseElementClickedUserEvent(this)
}
