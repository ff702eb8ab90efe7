/*
 * Converts a mouse move, down or up event into the matching timed schema record, which carries the
 * position and optional button and key states; session conversion goes through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema._

class MouseUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var eventType: Int = 0
  var x:Int = 0
  var y: Int = 0
  var buttonsState: Int = 0
  var keyState: Int = 0

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent: PositionedUserEventWithKeyStatesType =

    // The event code picks the record class; any other code throws ArrayIndexOutOfBoundsException.
    this.eventType match {
      case MouseUserEvent_MouseEvents.MouseMove => super.createWithTime(() => new MouseMoveUserEventType)
      case MouseUserEvent_MouseEvents.MouseDown => super.createWithTime(() => new MouseDownUserEventType)
      case MouseUserEvent_MouseEvents.MouseUp => super.createWithTime(() => new MouseUpUserEventType)
      case _ => throw new ArrayIndexOutOfBoundsException()
    }

    userEvent.x = this.x
    userEvent.y = this.y
    // A zero state leaves b and bSpecified unset; the same rule applies to k below.
    if (buttonsState != 0)
    {
      userEvent.b = buttonsState
      userEvent.bSpecified = true
    }
    if (keyState != 0)
    {
      userEvent.k = keyState
      userEvent.kSpecified = true
    }
    userEvent
  }

  def convertToSessionEvent(): MouseExtendedSessionEventBase = ModelParser.parseMouseUserEvent(this)
}
