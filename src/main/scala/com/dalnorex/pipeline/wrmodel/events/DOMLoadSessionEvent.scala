/*
 * Session event tagged DOMLoad that holds only the shared timestamps.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Has no element id, so it extends SessionEventBase directly.
 */
case class DOMLoadSessionEvent(/* default params */
  override val eventTime: Long, 
  override val activeEventTime: Long
)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.DOMLoad)
