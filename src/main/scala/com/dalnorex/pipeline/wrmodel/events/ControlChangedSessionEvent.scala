/*
 * Session event of type ControlChanged, carrying an optional element id and an index.
 */
package com.dalnorex.pipeline.wrmodel.events

case class ControlChangedSessionEvent(override val eventTime:Long, override val activeEventTime:Long, elementId:Option[Int], index:Int)
  extends SessionEventBase(eventTime, activeEventTime,SessionEventTypes.ControlChanged)
