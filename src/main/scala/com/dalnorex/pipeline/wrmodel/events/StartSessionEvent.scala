/*
 * Marks a session start with only the two timestamps, and fixes the type to Start.
 */
package com.dalnorex.pipeline.wrmodel.events

case class StartSessionEvent(override val eventTime:Long,override val  activeEventTime:Long) extends SessionEventBase(eventTime,activeEventTime,SessionEventTypes.Start)
