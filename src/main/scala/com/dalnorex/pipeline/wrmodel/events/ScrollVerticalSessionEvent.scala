/*
 * Records a vertical scroll by fixing the event type to ScrollVertical and the direction to
 * Vertical, and passes the distance to the shared scroll base.
 */
package com.dalnorex.pipeline.wrmodel.events

case class ScrollVerticalSessionEvent(override val eventTime:Long,override val  activeEventTime:Long,override val  scrollingDistance:Int) extends ScrollSessionEventBase(eventTime,activeEventTime,SessionEventTypes.ScrollVertical,ScrollDirectionTypes.Vertical,scrollingDistance)
