/*
 * Location event that passes its time, active time and location to the location base, typed
 * Location.
 */
package com.dalnorex.pipeline.wrmodel.events

case class LocationSessionEvent(override val eventTime: Long, override val activeEventTime: Long, override val location: String)
  extends LocationSessionEventBase(eventTime, activeEventTime, location, SessionEventTypes.Location)
