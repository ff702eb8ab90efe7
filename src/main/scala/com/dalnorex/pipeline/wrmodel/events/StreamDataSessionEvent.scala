/*
 * Carries stream text by fixing the type to StreamData, passing streamId to the stream base and
 * keeping content only here.
 */
package com.dalnorex.pipeline.wrmodel.events

 case class StreamDataSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val streamId: Int,val content:String)  extends StreamSessionEventBase(eventTime,activeEventTime,SessionEventTypes.StreamData,streamId)
