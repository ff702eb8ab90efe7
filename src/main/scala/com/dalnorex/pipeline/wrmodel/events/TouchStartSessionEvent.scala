/*
 * Models a touch-start on a DOM element as a session event, adding a touch id, a touch count and a
 * grid point.
 */
package com.dalnorex.pipeline.wrmodel.events

case class TouchStartSessionEvent(
  override val eventTime: Long,
  override val activeEventTime: Long,
  override val domElementId: Int,
  val touchId: Int,
  val touchCount: Int,
  val gridPoint: Point) extends DOMElementSessionEventBase(eventTime, activeEventTime, SessionEventTypes.TouchStart, domElementId)
