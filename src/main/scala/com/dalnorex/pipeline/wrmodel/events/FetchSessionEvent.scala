/*
 * Records a fetch's source and location strings under the fixed Fetch event type.
 */
package com.dalnorex.pipeline.wrmodel.events

case class FetchSessionEvent(override val eventTime: Long, override val activeEventTime: Long,  fetchFrom: String, location: String)
  extends SessionEventBase(eventTime, activeEventTime, SessionEventTypes.Fetch)
