/*
 * Models a horizontal scroll session event, handing its timestamps and scrolling distance to the
 * scroll base together with the ScrollHorizontal type and Horizontal direction.
 */
package com.dalnorex.pipeline.wrmodel.events

case class ScrollHorizontalSessionEvent(
    override val eventTime: Long,
    override val activeEventTime: Long,
    override val scrollingDistance: Int)
    extends ScrollSessionEventBase(
      eventTime,
      activeEventTime,
      SessionEventTypes.ScrollHorizontal,
      ScrollDirectionTypes.Horizontal,
      scrollingDistance)
