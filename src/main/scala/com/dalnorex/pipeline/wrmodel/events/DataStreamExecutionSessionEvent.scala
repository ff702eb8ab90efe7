/*
 * DataStreamExecution session event that hands its stream id to the stream event base.
 */
package com.dalnorex.pipeline.wrmodel.events

case class DataStreamExecutionSessionEvent(override val eventTime:Long, override val activeEventTime:Long,  override val streamId:Int)
  extends StreamSessionEventBase(eventTime, activeEventTime,  SessionEventTypes.DataStreamExecution, streamId)
