/*
 * Wraps raw JSON text as a JsonMessage session event.
 */
package com.dalnorex.pipeline.wrmodel.events
/**
 * jsonText is kept unparsed.
 */
case class JsonMessageSessionEvent(override val eventTime: Long, override val activeEventTime: Long, jsonText: String) extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.JsonMessage)
