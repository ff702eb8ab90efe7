/*
 * Stream declaration event that carries a size and always hands the fixed StreamDeclaration type
 * to its base.
 */
package com.dalnorex.pipeline.wrmodel.events

case class StreamDeclarationSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val streamId: Int, size: Int)
  extends StreamSessionEventBase(eventTime, activeEventTime, SessionEventTypes.StreamDeclaration, streamId)
