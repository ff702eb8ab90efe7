/*
 * A Terminate-typed event built on the time-based base, which receives its System.TimeSpan value
 * as given.
 */
package com.dalnorex.pipeline.wrmodel.events


case class TerminateSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val time: System.TimeSpan)
  extends TimeSessionEventBase(eventTime, activeEventTime, SessionEventTypes.Terminate, time)
