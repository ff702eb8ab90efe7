/*
 * Event for the start of one message in a stream; the base always receives StreamMessageStart, so
 * callers never set the type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class StreamMessageStartSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val streamId: Int, override val messageId: Int)
  extends StreamMessageSessionEventBase(eventTime, activeEventTime, SessionEventTypes.StreamMessageStart, streamId, messageId)
