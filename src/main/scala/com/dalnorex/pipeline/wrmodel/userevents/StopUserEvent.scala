/*
 * Stop event that carries an exit pause: convert builds a timestamped StopUserEventType and adds
 * the pause, while convertToSessionEvent delegates to ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.StopSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{StopUserEventType, TimedUserEventType}

class StopUserEvent extends ExitPauseEventBase with ITimedUserEventConvertibleBase {
  def convert(context : RecordingSerializationContext) : TimedUserEventType = {
    val userEvent = super.createWithTime(() => new StopUserEventType())

    // The pause is written as a Long count of milliseconds.
    userEvent.exitPause = ExitPause.TotalMilliseconds.toLong

    return userEvent;
  }
  override def convertToSessionEvent : StopSessionEvent = ModelParser.parseStopUserEvent(this)
}
