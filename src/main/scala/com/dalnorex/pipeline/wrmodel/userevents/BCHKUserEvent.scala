/*
 * Converts a body checksum user event into a timed BODYChecksumUserEventType record holding the
 * checksum, or, through ModelParser, into a session event.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.events.SessionEventBase
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.schema.BODYChecksumUserEventType

//
// Body Checksum user event
//
class BCHKUserEvent extends ChecksumUserEvent with ITimedUserEventConvertible[BODYChecksumUserEventType] {
  def convert(context: RecordingSerializationContext): BODYChecksumUserEventType = {
    val userEvent = super.createWithTime { () => new BODYChecksumUserEventType() }
    // The checksum is written as its string form into the record's Text field.
    userEvent.Text = checksum.toString
    userEvent
  }
  override def convertToSessionEvent: SessionEventBase = ModelParser.parseBCHKUserEvent(this)
}
