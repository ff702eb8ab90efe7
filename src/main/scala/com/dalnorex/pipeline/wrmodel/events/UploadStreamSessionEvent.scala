/*
 * Models an upload-stream session event whose streamId is passed to the stream-event base with the
 * UploadStream type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class UploadStreamSessionEvent(
  override val eventTime: Long,
  override val activeEventTime: Long,
  override val streamId: Int) extends StreamSessionEventBase(eventTime, activeEventTime, SessionEventTypes.UploadStream, streamId)
