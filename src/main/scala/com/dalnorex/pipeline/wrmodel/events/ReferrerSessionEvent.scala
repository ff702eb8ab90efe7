/*
 * Models a session event that records a referrer string, tagged with the Referrer event type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class ReferrerSessionEvent(
    override val eventTime: Long,
    override val activeEventTime: Long,
    referrer: String)
    extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Referrer)
