/*
 * A Tag-typed session event that carries a content string and no DOM element id.
 */
package com.dalnorex.pipeline.wrmodel.events

case class TagSessionEvent(override val eventTime: Long, override val activeEventTime: Long, content: String)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Tag)
