/*
 * Converts an upload event into an UploadUserEventType record holding its count, or into an
 * UploadSessionEvent via ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.UploadSessionEvent

class UploadUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  var Count: Int = _

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[UploadUserEventType] {
      () => new UploadUserEventType()
    }
    // The capitalised Count field fills the record's lower-case count; an unset Count writes 0.
    userEvent.count = Count
    userEvent
  }

  override def convertToSessionEvent: UploadSessionEvent = ModelParser.parseUploadUserEvent(this)
}
