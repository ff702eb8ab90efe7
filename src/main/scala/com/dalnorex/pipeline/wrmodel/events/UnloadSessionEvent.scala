/*
 * Models an unload session event whose TimeSpan is passed to the time-event base with the Unload
 * type.
 */
package com.dalnorex.pipeline.wrmodel.events

import System.TimeSpan

case class UnloadSessionEvent(
  override val eventTime: Long,
  override val activeEventTime: Long,
  override val time: TimeSpan) extends TimeSessionEventBase(eventTime, activeEventTime, SessionEventTypes.Unload, time)
