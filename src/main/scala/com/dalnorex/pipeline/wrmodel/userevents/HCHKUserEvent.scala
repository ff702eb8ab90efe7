/*
 * Serializes the checksum inherited from ChecksumUserEvent as a timed HTMLChecksumUserEventType.
 * Conversion to a session event goes through ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.HtmlChecksumSessionEvent
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.{HTMLChecksumUserEventType, TimedUserEventType}

class HCHKUserEvent extends ChecksumUserEvent with ITimedUserEventConvertibleBase {
    override def convert(context: RecordingSerializationContext): TimedUserEventType = {
      val userEvent = super.createWithTime(() => new HTMLChecksumUserEventType())
      // The checksum is written in its toString form as the single Text entry.
      userEvent.Text = Array[String](checksum.toString)
      userEvent
    }

  override def convertToSessionEvent: HtmlChecksumSessionEvent = ModelParser.parseHCHKUserEvent(this)

}
