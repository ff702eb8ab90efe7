/*
 * Records a DOM reset of one element, always tagged with the fixed DOMReset event type.
 */
package com.dalnorex.pipeline.wrmodel.events


case class DOMResetSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val domElementId:Int) extends
  DOMElementSessionEventBase(eventTime, activeEventTime, SessionEventTypes.DOMReset, domElementId)
