/*
 * Base for user events that carry a time and an active time, which each subclass converts into a
 * session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.SessionEventBase
import com.dalnorex.pipeline.wrmodel.schema._

abstract class CTUserEvent {
  var time: Long = 0
  var activeTime: Long = 0

  /**
   * The view bound lets `t` be set through an implicit conversion to `TimedUserEventType`,
   * stamping the new event with this `time`.
   */
  def createWithTime[TEventType <% TimedUserEventType](ctor: () => TEventType): TEventType = {
    val userEvent = ctor()
    userEvent.t = time
    userEvent
  }

  def convertToSessionEvent: SessionEventBase

}
