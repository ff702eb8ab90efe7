/*
 * Start marker event: convert yields a timestamped StartUserEventType through the base
 * createWithTime, and convertToSessionEvent hands this object to ModelParser for its session-event
 * form.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.StartSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{TimedUserEventType, StartUserEventType}

class StartUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  def convert(context : RecordingSerializationContext) : TimedUserEventType = super.createWithTime(() => new StartUserEventType())

  override def convertToSessionEvent : StartSessionEvent = ModelParser.parseStartUserEvent(this)
}
