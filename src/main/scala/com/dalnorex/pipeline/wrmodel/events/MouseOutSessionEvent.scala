/*
 * Represents a MouseOut session event that holds only its two timestamps.
 */
package com.dalnorex.pipeline.wrmodel.events

case class MouseOutSessionEvent(override val eventTime: Long, override val  activeEventTime: Long) extends MouseSessionEventBase(eventTime, activeEventTime, SessionEventTypes.MouseOut)
