package com.dalnorex.pipeline.wrmodel.events

/**
 * Describes that a data stream JSON should be executed
 * @param streamId Id of the data stream
 */
case class DataStreamJsonExecutionSessionEvent (
                                                          override val eventTime: Long,
                                                          override val activeEventTime:Long,
                                                          override val streamId: Int
                                                        ) extends StreamSessionEventBase(eventTime,activeEventTime, SessionEventTypes.DataStreamJsonExecution, streamId)
