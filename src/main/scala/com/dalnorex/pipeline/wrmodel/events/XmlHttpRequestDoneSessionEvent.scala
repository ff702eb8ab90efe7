/*
 * Records a finished request with its stream id, status code and text, and fetch data, tagged as
 * XmlHttpRequestDone for the shared base.
 */
package com.dalnorex.pipeline.wrmodel.events

/**
 * Only the two timestamps and the request id reach the base constructor; streamId, status and
 * fetch data stay on this class alone.
 */
case class XmlHttpRequestDoneSessionEvent(override val eventTime:Long,
                                               override val activeEventTime:Long,
                                               streamId:Int,
                                               override val xmlHttpRequestId:Int,
                                               statusCode: Int,
                                               statusText:String,
                                               xmlHttpRequestFetchData:XmlHttpRequestFetchData) extends
 XmlHttpRequestSessionEventBase(eventTime,activeEventTime, SessionEventTypes.XmlHttpRequestDone,xmlHttpRequestId)
