/*
 * Records a request being opened with its url and numeric method code, passing the timestamps,
 * request id and XmlHttpRequestOpen type to the base.
 */
package com.dalnorex.pipeline.wrmodel.events
case class XmlHttpRequestOpenSessionEvent(override val eventTime:Long,
                                               override val activeEventTime:Long,
                                               override val xmlHttpRequestId:Int,
                                               url:String,
                                               method:Int) extends
 XmlHttpRequestSessionEventBase(eventTime,activeEventTime, SessionEventTypes.XmlHttpRequestOpen,xmlHttpRequestId)
