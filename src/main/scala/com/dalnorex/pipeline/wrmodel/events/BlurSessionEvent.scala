/*
 * Session event tagged Blur that carries only its two timestamps.
 */
package com.dalnorex.pipeline.wrmodel.events

case class BlurSessionEvent(
    override val eventTime: Long,
    override val activeEventTime: Long
) extends SessionEventBase (eventTime, activeEventTime, SessionEventTypes.Blur) {
}
