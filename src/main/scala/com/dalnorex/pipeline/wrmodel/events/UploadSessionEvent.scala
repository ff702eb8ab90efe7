/*
 * Models an upload session event that carries only a count, tagged with the Upload type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class UploadSessionEvent(
  override val eventTime: Long,
  override val activeEventTime: Long,
  val count: Int) extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Upload)
