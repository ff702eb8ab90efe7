/*
 * Models a session resize event that records browser and client sizes, scroll size and oriented
 * layout, tagged with the Resize type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class ResizeSessionEvent(
    override val eventTime: Long,
    override val activeEventTime: Long,
    browser: Size,
    client: Size,
    scroll: ScrollSize,
    orientedLayout: OrientedLayout)
    extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Resize)
