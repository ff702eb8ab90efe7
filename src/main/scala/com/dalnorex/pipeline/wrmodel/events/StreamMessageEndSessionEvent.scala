/*
 * Event for the end of one message in a stream; the base always receives StreamMessageEnd, so
 * callers never set the type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class StreamMessageEndSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val streamId: Int, override val messageId: Int)
  extends StreamMessageSessionEventBase(eventTime, activeEventTime, SessionEventTypes.StreamMessageEnd, streamId, messageId)
