/*
 * Session event tagged Caret, adding start, end and length integers to the inherited timestamps.
 */
package com.dalnorex.pipeline.wrmodel.events

case class CaretSessionEvent (
    override val eventTime: Long,
    override val activeEventTime: Long,
    val start: Int,
    val end: Int,
    val length: Int
) extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Caret) {
}
