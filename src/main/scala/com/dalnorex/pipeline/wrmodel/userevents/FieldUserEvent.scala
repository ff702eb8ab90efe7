/*
 * Pairs a field name with its value and serializes them as a timed FieldUserEventType. Conversion
 * to a session event goes through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.FieldSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{FieldUserEventType, TimedUserEventType}

/**
 * Field User Event
 */
class FieldUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var fieldName: String = ""
  var fieldValue: String = ""

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime(() => new FieldUserEventType())
    userEvent.name = fieldName
    // The value becomes the only entry of the Text array, while the name goes into its own
    // attribute.
    userEvent.Text = Array[String](fieldValue)
    userEvent
  }
  override def convertToSessionEvent: FieldSessionEvent = ModelParser.parseFieldUserEvent(this)
}
