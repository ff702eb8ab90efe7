/*
 * A session event typed Ping that carries only its two timestamps.
 */
package com.dalnorex.pipeline.wrmodel.events

case class PingSessionEvent(override val eventTime:Long,override val activeEventTime:Long) extends  SessionEventBase(eventTime,activeEventTime,SessionEventTypes.Ping)
