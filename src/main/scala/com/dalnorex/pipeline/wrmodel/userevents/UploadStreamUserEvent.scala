/*
 * Converts an upload-stream event into an UploadStreamUserEventTypeV12 record carrying only the
 * stream id, or into an UploadStreamSessionEvent via ModelParser.
 */
package com.dalnorex.pipeline.wrmodel.userevents

import com.dalnorex.pipeline.wrmodel.schema._
import com.dalnorex.pipeline.wrmodel.parsers.model.ModelParser
import com.dalnorex.pipeline.wrmodel.events.UploadStreamSessionEvent

class UploadStreamUserEvent extends CTUserEvent with ITimedUserEventConvertibleBase {
  /**
   * Defaults to 0 when never assigned; the value passes through to the record unchanged.
   */
  var streamId: Int = _;

  override def convert(context: RecordingSerializationContext): TimedUserEventType = {
    val userEvent = super.createWithTime[UploadStreamUserEventTypeV12] {
      () => new UploadStreamUserEventTypeV12()
    }
    userEvent.streamId = streamId
    userEvent
  }

  override def convertToSessionEvent: UploadStreamSessionEvent = ModelParser.parseUploadStreamUserEvent(this)
}
