/*
 * Holds an error's message, URL and line number under the fixed Error event type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class ErrorSessionEvent(override val eventTime: Long, override val activeEventTime: Long, message: String, url: String, lineNumber: String)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Error)
