/*
 * Records a request's numeric ready state; the base constructor gets the timestamps, request id
 * and the XmlHttpRequestState type tag.
 */
package com.dalnorex.pipeline.wrmodel.events

case class XmlHttpRequestStateSessionEvent(override val eventTime:Long,
                                               override val activeEventTime:Long,
                                               override val xmlHttpRequestId:Int,
                                               readyState:Int) extends
 XmlHttpRequestSessionEventBase(eventTime,activeEventTime, SessionEventTypes.XmlHttpRequestState,xmlHttpRequestId)
